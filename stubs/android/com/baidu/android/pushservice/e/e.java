/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/e/f.java: the bind requests. There is no push
 * server: a bound api key is remembered, and the follow-up request answers at once.
 */
package com.baidu.android.pushservice.e;

import android.content.Context;

import java.util.HashMap;

class e {

	Context b;
	String boundKey;

	void a(String apiKey, String extra, boolean bound) {
		boundKey = bound ? apiKey : null;
	}

	static Object access$2600(e outer, String apiKey, String a, String b, o answer) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("api_key", apiKey);
		answer.a(0, result);
		return null;
	}
}
