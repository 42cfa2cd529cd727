/*
 * One evaluation: author name, uid and head picture, plus its date and text, all strings with
 * getters only.
 */
package com.tj.obj;

public class EvaluateObj {

	String name;
	String date;
	String evaluate;
	String headpic;
	String uid;

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getHeadpic() {
		return headpic;
	}

	public String getUid() {
		return uid;
	}
}
