/*
 * Stand-in for a class of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/f/q.java: the statistics sender. There is no
 * statistics server, so sending logs what would go out.
 */
package com.baidu.android.pushservice.f;

import android.content.Context;

class p {

	Context a_4;
	boolean c;

	static void access$2200(p sender, boolean force) {
		com.baidu.frontia.a.b.a.a.d("Statistics-BaseSender", "send statistics, force " + force);
	}
}
