/*
 * A Response that carries a single sid string, null until set.
 */
package com.tj.obj;

import com.tj.util.Response;

public class LoginObj extends Response{
	
	 String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	
}
