/*
 * Picture entry of a case: URL, width as a string, oid and pid, read-only.
 */
package com.tj.obj;

public class CasePicObj {

	String url;
	String p_width;
	String oid;
	String pid;

	public String getUrl() {
		return url;
	}

	public String getP_width() {
		return p_width;
	}

	public String getOid() {
		return oid;
	}

	public String getPid() {
		return pid;
	}
}
