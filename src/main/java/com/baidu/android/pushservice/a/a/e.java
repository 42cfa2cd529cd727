/*
 * Resolves bitmaps for a set of URIs through two lookup stores, b and c, keyed by a string built
 * from each URI's text, and fetches the missing ones in the background. The request method first
 * checks which URIs pass g.a and are found in neither store. If nothing is pending, it answers the
 * callback at once with the synchronous lookup. Otherwise it starts an a worker on only the
 * pending URIs, with an f callback that writes the results into b and c and then repeats the full
 * lookup. The single instance is created on the first call of a().
 */
package com.baidu.android.pushservice.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class e
{
  /**
   * Cache directory under external storage, handed to the c store's constructor.
   */
  public static final String a = Environment.getExternalStorageDirectory().getPath() + "/baidu/pushservice/imagecache/";
  private static e e_3;
  c c;
  h b = new h(20);
  /**
   * The same limit is given to the c store and to every a worker started below.
   */
  private int d = 2073600;

  private e() {
    this.c = new c(a, 1, this.d, this.b);
  }

  public static e a() {
    if (e_3 == null) {
      e_3 = new e();
    }

    return e_3;
  }

  // Looks each URI up in the memory cache first, then in the disk cache
  Bitmap[] a(Uri... uris) {
    // Output is parallel to uris; an entry stays null when g.a rejects its URI, its key is empty,
    // or neither store holds it.
    Bitmap[] bitmaps = new Bitmap[uris.length];
    for (int i = 0; i < bitmaps.length; ++i) {
      if (!g.a(uris[i])) {
        bitmaps[i] = null;
      }
      else
      {
        String str = com.baidu.frontia.a.e.e.a(uris[i].toString().getBytes(), false);
        if (TextUtils.isEmpty(str)) {
          continue;
        }
        bitmaps[i] = this.b.a(str);
        if (bitmaps[i] == null)
          bitmaps[i] = this.c.a(str);
      }
    }
    return bitmaps;
  }

  public void a(Context context, a.a_2 callback, Uri... uris)
  {
    List pending;
    // A null or empty uris array skips all lookups and calls the no-argument callback.
    if ((uris != null) && (uris.length >= 1)) {
      pending = new ArrayList();
      for (int i = 0; i < uris.length; ++i) {
        if (g.a(uris[i])) {
          String str = com.baidu.frontia.a.e.e.a(uris[i].toString().getBytes(), false);
          // A URI whose key is empty is skipped here and not fetched, so it stays null in the
          // final array.
          if ((TextUtils.isEmpty(str)) || 
            (this.b.a(str) != null) || 
            (this.c.a(str) != null))
          {
            continue;
          }
          pending.add(uris[i]);
        }

      }

      if (pending.isEmpty()) {
        callback.a(a(uris));
      } else {
        // Only the pending URIs go to the worker; f later answers with the full array in the
        // caller's original order.
        new a(this.d, new f(this, pending, callback, uris), (Uri[])pending.toArray(new Uri[pending.size()])).start();
      }

    }
    else
      callback.a();
  }
}
