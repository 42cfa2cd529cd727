/*
 * Chat message record: the uid and tid ids, the message text, its date and status, two index
 * strings, and the nickname and head picture shown with it. Every string field has both a getter
 * and a setter.
 */
package com.tj.obj;

public class ChatMessage {

	String uid;
	String tid;
	String msgs;
	String date;
	String status;
	String userIndex;
	String friendIndex;
	String nickName;
	String headpic;
	/**
	 * id is the only int field, 0 until set, and has a setter but no getter.
	 */
	int id;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(String userIndex) {
		this.userIndex = userIndex;
	}

	public String getFriendIndex() {
		return friendIndex;
	}

	public void setFriendIndex(String friendIndex) {
		this.friendIndex = friendIndex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setId(int id) {
		this.id = id;
	}
}
