/*
 * Checks DBManager's chat store on Robolectric's application context. It covers messages of two
 * owners, unread counts per friend, the newest message of each conversation, the expectation that
 * reading a conversation clears its unread count, and a delete that reaches only one owner's
 * conversation.
 */
package com.tj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.tj.obj.ChatMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * Builds a message owned by me and exchanged with friend; uid carries the friend and tid the
	 * owner, the same values as the two index fields.
	 */
	private static ChatMessage message(String me, String friend, String text, String date, String status) {
		ChatMessage msg = new ChatMessage();
		msg.setUserIndex(me);
		msg.setFriendIndex(friend);
		msg.setUid(friend);
		msg.setTid(me);
		msg.setMsgs(text);
		msg.setDate(date);
		msg.setStatus(status);
		return msg;
	}

	@Test
	public void conversationsCountUnreadUntilOpenedAndDelete() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Dates rise with each save, so "second" is the newest message of user 1's chat with 7.
		// The last row belongs to user 2 and must not show up in user 1's results.
		db.saveChatMsg(message("1", "7", "first", "1700000000001", "unread"));
		db.saveChatMsg(message("1", "7", "second", "1700000000002", "unread"));
		db.saveChatMsg(message("1", "8", "other", "1700000000003", "read"));
		db.saveChatMsg(message("2", "7", "not mine", "1700000000004", "unread"));

		assertEquals(2, db.getUnReadChatMsgByUserName("1", "7"));
		// One entry is expected per friend, holding that friend's newest text: "second" for 7 and
		// "other" for 8.
		List<ChatMessage> last = db.getMainChatMsgListByMmber("1");
		assertEquals(2, last.size());
		for (ChatMessage m : last) {
			assertEquals(m.getFriendIndex().equals("7") ? "second" : "other", m.getMsgs());
		}

		List<ChatMessage> chat = db.getChatMsgByUserName("1", "7");
		assertEquals("first", chat.get(0).getMsgs());
		assertEquals("second", chat.get(1).getMsgs());
		// Reading the conversation above is expected to drop its unread count from 2 to 0.
		assertEquals(0, db.getUnReadChatMsgByUserName("1", "7"));
		// With the extra argument 1, the test expects the first row to be "second", the newer
		// message.
		assertEquals("second", db.getChatMsgByUserName("1", "7", 1).get(0).getMsgs());

		db.deleteChatMsg("1", "7");
		assertNull(db.getLastChatMsgByfriend("1", "7"));
		// User 2's unread message with 7 outlives the delete, so deletion must match both owner
		// and friend.
		assertEquals(1, db.getUnReadChatMsgByUserName("2", "7"));
	}
}
