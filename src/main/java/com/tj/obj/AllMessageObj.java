/*
 * A Response that carries a date string and a list of MessageList entries, both null until set.
 */
package com.tj.obj;

import com.tj.util.Response;

import java.util.List;

public class AllMessageObj extends Response{
	String date;
	List<MessageList> msglist;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<MessageList> getMsglist() {
		return msglist;
	}
	public void setMsglist(List<MessageList> msglist) {
		this.msglist = msglist;
	}
}
