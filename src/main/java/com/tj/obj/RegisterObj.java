package com.tj.obj;

import com.tj.util.Response;

/**
 * Reply of Register / SetPassWD: the new session's sid on success.
 */
public class RegisterObj extends Response {

	String sid;

	public String getSid() {
		return sid;
	}
}
