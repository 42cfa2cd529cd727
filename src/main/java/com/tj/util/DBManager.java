/*
 * Stores and reads chat messages in the chatMsg table through one writable database taken from the
 * shared DBHelper. Each conversation is identified by memberId (the own user index) and friend.
 * ChatMessage fields map to columns as uid to JidFrom, tid to JidTo, msgs to body, date to
 * sendtime, status to IsRead, friendIndex to friend, nickName to FromName and headpic to fileName.
 * Status is the text 'read' or 'unread', and reading a thread marks it read.
 */
package com.tj.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tj.obj.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		// The database stays open for the manager's lifetime; closeDB must be its last call.
		db = helper.getWritableDatabase();
	}

	public void closeDB() {
		db.close();
	}

	public void saveChatMsg(ChatMessage msg) {
		// SQLite column names are case-insensitive, so jidFrom and isread match JidFrom and
		// IsRead.
		db.execSQL(
				"INSERT INTO chatMsg (memberId, jidFrom,JidTo,body,sendtime,isread,friend,FromName,fileName) VALUES(?,?,?,?, ?, ?, ?, ?,?)",
				new Object[] { msg.getUserIndex(), msg.getUid(),
						msg.getTid(), msg.getMsgs(), msg.getDate(),
						msg.getStatus(), msg.getFriendIndex(),
						msg.getNickName(), msg.getHeadpic() });
	}

	/**
	 * The insert and last_insert_rowid run in one transaction, so the id read is the row just
	 * inserted. Because _id is an INTEGER PRIMARY KEY it equals the rowid. Any exception is
	 * swallowed and msg comes back without an id; endTransaction commits only once
	 * setTransactionSuccessful has run.
	 */
	public ChatMessage saveChatMsgReturnId(ChatMessage msg) {
		try {

			db.beginTransaction();
			db.execSQL(
					"INSERT INTO chatMsg (memberId, jidFrom,JidTo,body,sendtime,isread,friend,FromName,fileName) VALUES(?,?,?,?, ?, ?, ?, ?,?)",
					new Object[] { msg.getUserIndex(), msg.getUid(),
							msg.getTid(), msg.getMsgs(), msg.getDate(),
							msg.getStatus(), msg.getFriendIndex(),
							msg.getNickName(), msg.getHeadpic() });

			Cursor c = db.rawQuery(
					"select last_insert_rowid() from chatMsg", null);
			db.setTransactionSuccessful();
			int rowId = 0;
			if (c.moveToFirst()) {

				rowId = c.getInt(0);
				c.close();

				c = db.rawQuery(
						"SELECT _id  FROM chatMsg where rowid = ? ",
						new String[] { String.valueOf(rowId) });

				while (c.moveToNext()) {
					msg.setId(c.getInt(0));
				}
				c.close();
			}

		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}

		return msg;

	}

	public void deleteChatMsg(int id) {
		db.execSQL("DELETE FROM chatMsg  where _id=?",
				new String[] { String.valueOf(id) });
	}

	public void deleteChatMsg(String memberId, String friend) {
		db.execSQL(
				"DELETE FROM chatMsg  where  friend = ? and memberId = ? ",
				new String[] { friend, memberId });
	}

	public void updateChatMsg(int id) {

		db.execSQL(
				"update chatMsg set isread='read' where _id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Marks every unread message of one conversation as read.
	 */
	public void updateChatMsg(String memberId, String friend) {

		db.execSQL(
				"update chatMsg set isread='read' where isread='unread' and  friend = ? and memberId = ? ",
				new String[] { friend, memberId });
	}

	public void updateChatMsg(ChatMessage msg) {
	}

	/**
	 * Marks the conversation read first, so its unread count drops to 0. With no size it returns
	 * all rows oldest first; with size it returns the newest size[0], newest first. Example: size
	 * 20 gives the latest 20. sendtime is text, so millisecond strings of equal length sort in
	 * time order. null is returned only if the cursor is null.
	 */
	public List<ChatMessage> getChatMsgByUserName(String memberId,
			String friend, int... size) {
		updateChatMsg(memberId, friend);
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		Cursor c2;
		if(size==null||size.length==0)
			c2 = db.rawQuery(
					"SELECT JidFrom,Jidto,body,sendtime,isRead,_id ,friend ,FromName ,fileName,memberId FROM chatMsg where friend = ? and memberId = ?   order by sendtime asc ",
					new String[] { friend, String.valueOf(memberId) });
		else
			c2 = db.rawQuery(
					"SELECT JidFrom,Jidto,body,sendtime,isRead,_id ,friend ,FromName,fileName ,memberId FROM chatMsg where friend = ? and memberId = ?  order by sendtime desc limit ?",
					new String[] { friend, String.valueOf(memberId),
							String.valueOf(size[0]) });
		if (c2 != null) {

			while (c2.moveToNext()) {
				ChatMessage msg = new ChatMessage();
				msg.setUid(c2.getString(0));
				msg.setTid(c2.getString(1));
				msg.setMsgs(c2.getString(2));
				msg.setDate(c2.getString(3));
				msg.setStatus(c2.getString(4));
				msg.setId(c2.getInt(5));
				msg.setFriendIndex(c2.getString(6));
				msg.setNickName(c2.getString(7));
				msg.setHeadpic(c2.getString(8));
				msg.setUserIndex(c2.getString(9));
				messages.add(msg);
			}

			c2.close();
		} else {
			return null;
		}
		return messages;
	}

	/**
	 * COUNT(JidFrom) skips rows whose JidFrom is null, so such unread rows are not counted.
	 */
	public int getUnReadChatMsgByUserName(String memberId, String friend) {
		int count = 0;
		Cursor c2 = db
				.rawQuery(
						"SELECT COUNT(JidFrom) FROM chatMsg where friend = ? and memberId = ? and isRead= 'unread' ",
						new String[] { friend, memberId });

		while (c2.moveToNext()) {
			count = c2.getInt(0);
		}
		c2.close();
		return count;
	}

	public int getUnReadChatMsgByMmber(String memberId) {
		int count = 0;
		Cursor c2 = db
				.rawQuery(
						"SELECT COUNT(friend) FROM chatMsg where memberId = ? and isRead='unread' ",
						new String[] { String.valueOf(memberId) });

		while (c2.moveToNext()) {
			count = c2.getInt(0);
		}
		c2.close();
		return count;
	}

	/**
	 * Returns one entry per distinct non-null friend, each holding that friend's latest message.
	 */
	public List<ChatMessage> getMainChatMsgListByMmber(String memberId) {

		List<ChatMessage> lastMessages = new ArrayList<ChatMessage>();
		Cursor c2 = db
				.rawQuery(
						"SELECT DISTINCT(friend) FROM chatMsg where memberId = ? ",
						new String[] { String.valueOf(memberId) });
		while (c2.moveToNext()) {
			if (c2.getString(0) != null) {
				lastMessages.add(getLastChatMsgByfriend(memberId,
						c2.getString(0)));
			}
		}

		c2.close();
		return lastMessages;
	}

	/**
	 * Returns null when the conversation has no rows.
	 */
	public ChatMessage getLastChatMsgByfriend(String memberId,
			String friend) {
		ChatMessage msg = null;
		Cursor c2 = db
				.rawQuery(
						"SELECT JidFrom,Jidto,body,sendtime,isRead,_id ,friend ,FromName,fileName,memberId FROM chatMsg where friend = ? and memberId = ?  order by sendtime desc limit ?",
						new String[] { friend, memberId,
								String.valueOf(1) });
		if (c2.moveToNext()) {
			msg = new ChatMessage();
			msg.setUid(c2.getString(0));
			msg.setTid(c2.getString(1));
			msg.setMsgs(c2.getString(2));
			msg.setDate(c2.getString(3));
			msg.setStatus(c2.getString(4));
			msg.setId(c2.getInt(5));
			msg.setFriendIndex(c2.getString(6));
			msg.setNickName(c2.getString(7));
			msg.setHeadpic(c2.getString(8));
			msg.setUserIndex(c2.getString(9));
		}
		c2.close();
		return msg;
	}

}
