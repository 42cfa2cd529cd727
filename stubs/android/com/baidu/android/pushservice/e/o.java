/*
 * Stand-in for a type of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/e/f.java: the answer to a bind request.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

interface o {

	void a(int errorCode, HashMap<String, String> result);
}
