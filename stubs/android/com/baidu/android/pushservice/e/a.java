/*
 * Stand-in for a type of the Baidu push SDK (the SDK can't be had), needed by the SDK piece
 * src/main/java/com/baidu/android/pushservice/e/f.java: the listener of a bind's result.
 */
package com.baidu.android.pushservice.e;

interface a {

	void a(int errorCode, String content);
}
