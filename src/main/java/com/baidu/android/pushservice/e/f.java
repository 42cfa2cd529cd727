/*
 * Handles the reply to a bind request. With a non-null result map and a listener, it sends the
 * listener a JSON string: a success object with type, error, pushToken and api_key when the code
 * is 0 and a token was built, otherwise an object with error, api_key and error_msg. On code 0 it
 * then calls access$2600 with a g holding the token. For any bind type other than 5, it first
 * calls f.a(apiKey, null, true). A null result map does nothing at all, and the listener is not
 * called.
 */
package com.baidu.android.pushservice.e;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class f
  implements o
{
  final e f;
  final a a;
  final String b;
  final int c;
  final String d;
  final boolean e_3;

  f(e outer, a listener, String apiKey, int bindType, String extra, boolean flag)
  {
    this.f = outer;
    this.a = listener;
    this.b = apiKey;
    this.c = bindType;
    this.d = extra;
    this.e_3 = flag;
  }

  @Override
  public void a(int errorCode, HashMap<String, String> result) {
    if (result != null) {
      String channelId = result.get("channel_id");
      String userId = result.get("user_id");
      String str;
      if (this.a != null)
      {
        // The token is built from the outer object's b plus the channel and user ids from the
        // reply.
        str = com.baidu.android.pushservice.util.i.c(this.f.b, channelId, userId);
        JSONObject json = new JSONObject();
        // A zero code with an empty token falls into the error branch, which still reports code 0.
        if (errorCode == 0 && !TextUtils.isEmpty(str))
        {
          try
          {
            json.put("type", "bind_light");
            json.put("error", errorCode);
            json.put("pushToken", str);
            json.put("api_key", this.b);
          }
          catch (JSONException ex)
          {
            ex.printStackTrace();
          }
          this.a.a(errorCode, json.toString());
        }
        else
        {
          try {
            json.put("error", errorCode);
            json.put("api_key", this.b);
            json.put("error_msg", result.get("error_msg"));
          }
          catch (JSONException ex) {
            ex.printStackTrace();
          }
          this.a.a(errorCode, json.toString());
        }
      }
      else {
        // Without a listener no token is built, so g receives null.
        str = null;
      }
      if (errorCode == 0)
        if (this.c == 5)
        {
          e.access$2600(this.f, this.b, null, null, new g(this, str));
        }
        else
        {
          this.f.a(this.b, null, true);
          e.access$2600(this.f, this.b, null, null, new g(this, str));
        }
    }
  }
}
