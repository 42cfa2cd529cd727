/*
 * Case record: id, uid, name, explanation, time, and browse and thumb-up counts kept as strings,
 * plus its CasePicDataObj. Only id and thumbup have setters.
 */
package com.tj.obj;

public class CaseObj {

	String id;
	String uid;
	String c_name;
	String c_explain;
	String c_time;
	String browse;
	String thumbup;
	CasePicDataObj casepicdata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public String getC_name() {
		return c_name;
	}

	public String getC_explain() {
		return c_explain;
	}

	public String getC_time() {
		return c_time;
	}

	public String getBrowse() {
		return browse;
	}

	public String getThumbup() {
		return thumbup;
	}

	public void setThumbup(String thumbup) {
		this.thumbup = thumbup;
	}

	public CasePicDataObj getCasepicdata() {
		return casepicdata;
	}
}
