/*
 * Part of the backend server's stand-in (see Backend): messages between users, each user's inbox
 * answered from the cursor the app sends, and the feedback users send.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Messages {

	private final Accounts accounts;
	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** Per user, the cursor of the last message answered. */
	private final Map<String, Long> answered = new HashMap<String, Long>();
	/** The feedback users sent, for whoever runs the service to read. */
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private long lastSeq;

	Messages(Backend backend, Accounts accounts) {
		this.accounts = accounts;
		backend.on("MessageSendTo", this::send);
		backend.on("MessageListGetFrom", this::inbox);
		backend.on("AddFeedback", this::addFeedback);
	}

	private JsonObject send(Backend.Call c) throws Backend.Refusal {
		JsonObject from = accounts.user(c);
		if (accounts.byUid(c.arg("tid")) == null) {
			throw new Backend.Refusal("用户不存在");
		}
		if (c.arg("msg") == null || c.arg("msg").isEmpty()) {
			throw new Backend.Refusal("消息不能为空");
		}
		JsonObject m = new JsonObject();
		m.addProperty("seq", ++lastSeq);
		m.addProperty("uid", from.get("uid").getAsString());
		m.addProperty("tid", c.arg("tid"));
		m.addProperty("msgs", c.arg("msg"));
		m.addProperty("gdate", c.arg("gdate"));
		messages.add(m);
		return Backend.ok();
	}

	/**
	 * The messages to the session user after the cursor olddate ("" for after the last one
	 * answered), one entry per sender with the sender's name and picture, the sender of the
	 * latest message last; date is the new cursor.
	 */
	private JsonObject inbox(Backend.Call c) throws Backend.Refusal {
		String me = accounts.user(c).get("uid").getAsString();
		String olddate = c.arg("olddate");
		long from = olddate == null || olddate.isEmpty() ? answered.getOrDefault(me, 0L)
				: Long.parseLong(olddate);
		long to = from;
		Map<String, JsonObject> bySender = new LinkedHashMap<String, JsonObject>();
		for (JsonObject m : messages) {
			long seq = m.get("seq").getAsLong();
			if (!me.equals(m.get("tid").getAsString()) || seq <= from) {
				continue;
			}
			String sender = m.get("uid").getAsString();
			JsonObject entry = bySender.get(sender);
			if (entry == null) {
				JsonObject user = accounts.byUid(sender);
				JsonObject data = new JsonObject();
				data.addProperty("uid", sender);
				data.addProperty("username", Accounts.displayName(user));
				data.addProperty("headpic", user.get("headpic").getAsString());
				JsonObject list = new JsonObject();
				list.add("msglist", new JsonArray());
				entry = new JsonObject();
				entry.addProperty("uid", sender);
				entry.addProperty("tid", me);
				entry.add("getuiddata", data);
				entry.add("getfromuid", list);
			}
			bySender.remove(sender);
			bySender.put(sender, entry);
			JsonObject msg = new JsonObject();
			msg.addProperty("uid", sender);
			msg.addProperty("tid", me);
			msg.addProperty("msgs", m.get("msgs").getAsString());
			JsonArray list = entry.getAsJsonObject("getfromuid").getAsJsonArray("msglist");
			list.add(msg);
			entry.addProperty("num", String.valueOf(list.size()));
			entry.addProperty("msgs", m.get("msgs").getAsString());
			to = Math.max(to, seq);
		}
		answered.put(me, Math.max(answered.getOrDefault(me, 0L), to));
		JsonArray msglist = new JsonArray();
		for (JsonObject entry : bySender.values()) {
			msglist.add(entry);
		}
		JsonObject r = Backend.ok();
		r.addProperty("date", String.valueOf(to));
		r.add("msglist", msglist);
		return r;
	}

	private JsonObject addFeedback(Backend.Call c) throws Backend.Refusal {
		JsonObject entry = new JsonObject();
		entry.addProperty("uid", accounts.user(c).get("uid").getAsString());
		if (c.arg("texts") == null || c.arg("texts").trim().isEmpty()) {
			throw new Backend.Refusal("请输入反馈内容");
		}
		entry.addProperty("texts", c.arg("texts"));
		feedback.add(entry);
		return Backend.ok();
	}
}
