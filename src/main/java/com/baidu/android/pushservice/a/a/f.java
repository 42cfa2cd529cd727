/*
 * Receives the worker's bitmaps, stores each non-null one in both of the loader's stores, and then
 * answers the original callback with a fresh lookup over every requested URI.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

class f
  implements a.a_2
{
  final e d;
  final List a;
  final a.a_2 b;
  final Uri[] c;

  f(e loader, List pending, a.a_2 callback, Uri[] uris)
  {
    this.d = loader;
    this.a = pending;
    this.b = callback;
    this.c = uris;
  }

  @Override
  public void a(Bitmap... bitmaps) {
    if (bitmaps != null) {
      for (int i = 0; i < bitmaps.length; ++i) {
        if (bitmaps[i] == null)
          continue;
        // Index i of bitmaps is matched to index i of the pending list, so results must arrive in
        // the pending list's order.
        String str = com.baidu.frontia.a.e.e.a(((Uri)this.a.get(i)).toString().getBytes(), false);
        this.d.c.a(str, bitmaps[i]);
        this.d.b.a(str, bitmaps[i]);
      }
    }

    this.b.a(this.d.a(this.c));
  }
}
