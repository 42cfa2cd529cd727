/*
 * One message-list entry: a count, two user ids, the message text and two date strings, plus
 * nested data for a member (MemberObj) and a UidMessageobj holding ChatMessage entries. Every
 * field is null until its setter runs.
 */
package com.tj.obj;

public class MessageList {
	String num;
	String uid;
	String tid;
	String msgs;
	String gdate;
	String date;
	MemberObj getuiddata;
	UidMessageobj getfromuid;
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getMsgs() {
		return msgs;
	}
	public void setMsgs(String msgs) {
		this.msgs = msgs;
	}
	public String getGdate() {
		return gdate;
	}
	public void setGdate(String gdate) {
		this.gdate = gdate;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * The accessor names repeat the get prefix because the field itself is named getuiddata.
	 */
	public MemberObj getGetuiddata() {
		return getuiddata;
	}
	public void setGetuiddata(MemberObj getuiddata) {
		this.getuiddata = getuiddata;
	}
	/**
	 * Returns the nested UidMessageobj, whose getMsglist gives the ChatMessage entries.
	 */
	public UidMessageobj getGetfromuid() {
		return getfromuid;
	}
	public void setGetfromuid(UidMessageobj getfromuid) {
		this.getfromuid = getfromuid;
	}
}
