/*
 * Version record with var and soft strings; only var has a setter.
 */
package com.tj.obj;

public class VersionObj {

	String var;
	String soft;

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getSoft() {
		return soft;
	}
}
