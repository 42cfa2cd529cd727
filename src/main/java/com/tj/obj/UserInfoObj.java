/*
 * A Response that carries a sid string, a MemberObj user and two plain strings, backType and
 * state. Each field is null until its setter runs.
 */
package com.tj.obj;

import com.tj.util.Response;

public class UserInfoObj extends Response{
	
	String sid;
	/**
	 * A MemberObj; getUser returns null until setUser is called.
	 */
	MemberObj user;
	String backType;
	String state;
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBackType() {
		return backType;
	}

	public void setBackType(String backType) {
		this.backType = backType;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public MemberObj getUser() {
		return user;
	}

	public void setUser(MemberObj user) {
		this.user = user;
	}

	
}
