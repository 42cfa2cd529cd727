/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/e/f.java: the answer to the follow-up of a bind,
 * which logs the push token.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

class g implements o {

	private final String token;

	g(f bind, String token) {
		this.token = token;
	}

	@Override
	public void a(int errorCode, HashMap<String, String> result) {
		com.baidu.frontia.a.b.a.a.d("BindFollowUp", "error " + errorCode + ", token " + token);
	}
}
