/*
 * Part of the backend server's stand-in (see Backend): accounts. Users by phone number, passwords
 * as the lowercase MD5 the app sends, sessions by sid, and the SMS / voice codes, which this
 * stand-in prints as the SMS gateway would deliver them.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

	/** The profile keys SetUser writes, as the app names them; a new user has them empty. */
	private static final String[] PROFILE = { "username", "gender", "birth", "city", "area",
			"companyName", "Inposition", "phone", "qq", "wechat", "phonestate", "StatesK", "StatesQ",
			"StatesS", "lightspot", "userStage" };

	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, String> uidByTel = new HashMap<String, String>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> uidBySid = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int lastUid = 1000;

	Accounts(Backend backend) {
		this.backend = backend;
		backend.on("RequestCode", c -> sendCode(c, false));
		backend.on("RequestPassWDCode", c -> sendCode(c, true));
		backend.on("Register", this::register);
		backend.on("SetPassWD", this::setPassword);
		backend.on("login", this::login);
		backend.on("UserInfo", this::userInfo);
		backend.on("SetUser", this::setUser);
		backend.on("SetChannel", this::setChannel);
		backend.on("Logout", c -> Backend.ok());
	}

	private final Backend backend;

	/** The code last sent to the phone, as its owner would read it. */
	public String codeFor(String tel) {
		synchronized (backend) {
			return codes.get(tel);
		}
	}

	/** The name others see: the nickname, or the phone's last four digits. */
	static String displayName(JsonObject user) {
		String name = user.get("username").getAsString();
		return name.isEmpty() ? user.get("tel").getAsString().substring(7) : name;
	}

	/** The user of the call's session. */
	JsonObject user(Backend.Call c) throws Backend.Refusal {
		String uid = uidBySid.get(c.arg("sid"));
		if (uid == null) {
			throw new Backend.Refusal("请先登录");
		}
		return users.get(uid);
	}

	JsonObject byUid(String uid) {
		return users.get(uid);
	}

	/** The user of the phone number, for a test to look at. */
	public JsonObject byTel(String tel) {
		synchronized (backend) {
			return users.get(uidByTel.get(tel));
		}
	}

	List<JsonObject> all() {
		return new ArrayList<JsonObject>(users.values());
	}

	private JsonObject sendCode(Backend.Call c, boolean registered) throws Backend.Refusal {
		String tel = c.arg("tel");
		if (tel == null || !tel.matches("\\d{11}")) {
			throw new Backend.Refusal("手机号码不正确");
		}
		if (registered && !uidByTel.containsKey(tel)) {
			throw new Backend.Refusal("该手机号尚未注册");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(tel, code);
		System.out.println(("2".equals(c.arg("tp")) ? "voice call to " : "SMS to ") + tel
				+ ": 验证码 " + code);
		return Backend.ok();
	}

	private void checkCode(Backend.Call c) throws Backend.Refusal {
		String code = codes.get(c.arg("tel"));
		if (code == null || !code.equals(c.arg("code"))) {
			throw new Backend.Refusal("验证码错误");
		}
	}

	private JsonObject register(Backend.Call c) throws Backend.Refusal {
		String tel = c.arg("tel");
		checkCode(c);
		if (uidByTel.containsKey(tel)) {
			throw new Backend.Refusal("该手机号已注册");
		}
		String uid = String.valueOf(++lastUid);
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid);
		user.addProperty("tel", tel);
		user.addProperty("tg", c.arg("tg") == null ? "" : c.arg("tg"));
		for (String key : PROFILE) {
			user.addProperty(key, "");
		}
		for (String key : new String[] { "phonestate", "StatesK", "StatesQ", "StatesS" }) {
			user.addProperty(key, "no");
		}
		user.addProperty("birth", "0000-00-00");
		// The default avatar's URL, which the app takes for "no avatar set yet".
		user.addProperty("headpic", "http://download.app.example/uploadimg/mb.jpg");
		user.addProperty("score", 0);
		user.addProperty("browse", "0");
		user.addProperty("piccount", "0");
		users.put(uid, user);
		uidByTel.put(tel, uid);
		passwords.put(uid, c.arg("passwd"));
		codes.remove(tel);
		return session(uid);
	}

	private JsonObject setPassword(Backend.Call c) throws Backend.Refusal {
		String uid = uidByTel.get(c.arg("tel"));
		if (uid == null) {
			throw new Backend.Refusal("该手机号尚未注册");
		}
		checkCode(c);
		passwords.put(uid, c.arg("passwd"));
		codes.remove(c.arg("tel"));
		uidBySid.values().removeIf(uid::equals);
		return Backend.ok();
	}

	private JsonObject login(Backend.Call c) throws Backend.Refusal {
		String uid = uidByTel.get(c.arg("tel"));
		if (uid == null) {
			throw new Backend.Refusal("该手机号尚未注册");
		}
		if (!passwords.get(uid).equals(c.arg("passwd"))) {
			throw new Backend.Refusal("密码错误");
		}
		if (c.arg("ChannelID") != null) {
			users.get(uid).addProperty("ChannelID", c.arg("ChannelID"));
			users.get(uid).addProperty("MsgUid", c.arg("MsgUid"));
		}
		return session(uid);
	}

	private JsonObject session(String uid) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		uidBySid.put(sid, uid);
		JsonObject r = Backend.ok();
		r.addProperty("sid", sid);
		return r;
	}

	private JsonObject userInfo(Backend.Call c) throws Backend.Refusal {
		JsonObject r = Backend.ok();
		r.addProperty("state", "online");
		r.addProperty("sid", c.arg("sid"));
		r.add("user", user(c).deepCopy());
		return r;
	}

	private JsonObject setUser(Backend.Call c) throws Backend.Refusal {
		JsonObject user = user(c);
		for (String key : PROFILE) {
			if (c.arg(key) != null) {
				user.addProperty(key, c.arg(key));
			}
		}
		for (String key : new String[] { "latitude", "longitude" }) {
			if (c.arg(key) != null) {
				user.addProperty(key, Double.valueOf(c.arg(key)));
			}
		}
		return Backend.ok();
	}

	private JsonObject setChannel(Backend.Call c) throws Backend.Refusal {
		JsonObject user = user(c);
		user.addProperty("ChannelID", c.arg("ChannelID"));
		user.addProperty("MsgUid", c.arg("MsgUid"));
		return Backend.ok();
	}
}
