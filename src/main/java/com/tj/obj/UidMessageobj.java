/*
 * Wraps a list of ChatMessage entries; MessageList holds one in getfromuid.
 */
package com.tj.obj;

import java.util.List;

public class UidMessageobj {
	List<ChatMessage> msglist;

	public List<ChatMessage> getMsglist() {
		return msglist;
	}

	public void setMsglist(List<ChatMessage> msglist) {
		this.msglist = msglist;
	}

	
}
