/*
 * Part of the backend server's stand-in (see Backend): workers. The worker list (MainList) of the
 * users who made themselves discoverable, a worker's page (ShowCareer), their careers (SetCareer),
 * experiences (GetUndergo / SetUndergo), evaluations, reports and avatar (HeadPic). Careers are
 * those of the app's own catalogue (careerDataUtil).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tj.util.careerDataUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Workers {

	static final int PAGE = 20;

	private final Backend backend;
	private final Accounts accounts;
	private final Map<String, JsonArray> evaluations = new HashMap<String, JsonArray>();
	private final Map<String, JsonArray> undergo = new HashMap<String, JsonArray>();
	/** The reports users sent, for whoever runs the service to read. */
	public final List<JsonObject> reports = new ArrayList<JsonObject>();
	private int lastId;

	Workers(Backend backend, Accounts accounts) {
		this.backend = backend;
		this.accounts = accounts;
		backend.on("MainList", this::mainList);
		backend.on("ShowCareer", this::showCareer);
		backend.on("SetCareer", this::setCareer);
		backend.on("GetUndergo", this::getUndergo);
		backend.on("SetUndergo", this::setUndergo);
		backend.on("GetEvaluateList", this::getEvaluateList);
		backend.on("AddEvaluate", this::addEvaluate);
		backend.on("AddReport", this::addReport);
		backend.on("HeadPic", this::headPic);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A worker as the list and the page show them: the profile with their first career. */
	private static JsonObject person(JsonObject user) {
		JsonObject p = user.deepCopy();
		p.remove("careerdata");
		JsonArray careers = user.has("careerdata") ? user.getAsJsonArray("careerdata") : new JsonArray();
		JsonObject first = careers.size() > 0 ? careers.get(0).getAsJsonObject() : new JsonObject();
		for (String key : new String[] { "cid", "career", "c_name", "skilled", "j_charge",
				"j_ChargeUnit", "experience" }) {
			p.addProperty(key, str(first, key));
		}
		return p;
	}

	private JsonObject mainList(Backend.Call c) {
		String city = c.arg("city"), area = c.arg("area"), career = c.arg("career");
		String skilled = c.arg("skilled"), name = c.arg("nametext"), sort = c.arg("sort");
		final Double lat = c.arg("latitude") == null ? null : Double.valueOf(c.arg("latitude"));
		final Double lng = c.arg("longitude") == null ? null : Double.valueOf(c.arg("longitude"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject user : accounts.all()) {
			if (!"discoverable".equals(str(user, "userStage"))
					|| city != null && !city.equals(str(user, "city"))
					|| area != null && !area.isEmpty() && !area.equals("全部")
							&& !area.equals(str(user, "area"))) {
				continue;
			}
			JsonObject match = null;
			for (JsonElement e : user.has("careerdata") ? user.getAsJsonArray("careerdata") : new JsonArray()) {
				JsonObject k = e.getAsJsonObject();
				if ((career == null || career.equals(str(k, "career")))
						&& (skilled == null || skilled.equals(str(k, "skilled")))
						&& (name == null || str(k, "c_name").contains(name))) {
					match = k;
					break;
				}
			}
			boolean byName = name != null && str(user, "username").toLowerCase().contains(name);
			if (match == null && !(byName && career == null && skilled == null)) {
				continue;
			}
			JsonObject p = person(user);
			if (match != null) {
				for (String key : new String[] { "cid", "career", "c_name", "skilled" }) {
					p.addProperty(key, str(match, key));
				}
			}
			if (lat != null && lng != null && user.has("latitude") && user.has("longitude")) {
				p.addProperty("distance", String.valueOf(Math.round(distance(lat, lng,
						user.get("latitude").getAsDouble(), user.get("longitude").getAsDouble()))));
			}
			found.add(p);
		}
		found.sort(order(sort));
		int page = c.arg("page") == null ? 1 : Integer.parseInt(c.arg("page"));
		JsonArray sdata = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) {
			sdata.add(found.get(i));
		}
		JsonObject r = Backend.ok();
		r.add("sdata", sdata);
		return r;
	}

	private Comparator<JsonObject> order(String sort) {
		if ("离我最近".equals(sort)) {
			return Comparator.comparingDouble(p -> p.has("distance")
					? Double.parseDouble(str(p, "distance")) : Double.MAX_VALUE);
		}
		Comparator<JsonObject> byScore = Comparator.comparingInt(p -> -p.get("score").getAsInt());
		String flag = "空闲状态".equals(sort) ? "StatesK" : "收徒状态".equals(sort) ? "StatesS"
				: "求职状态".equals(sort) ? "StatesQ" : null;
		if (flag != null) {
			return Comparator.<JsonObject>comparingInt(p -> "yes".equals(str(p, flag)) ? 0 : 1)
					.thenComparing(byScore);
		}
		if ("好评数".equals(sort)) {
			return Comparator.<JsonObject>comparingInt(p -> -evaluationsOf(str(p, "uid")).size())
					.thenComparing(byScore);
		}
		return byScore;
	}

	/** Metres between two points on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private JsonObject showCareer(Backend.Call c) throws Backend.Refusal {
		JsonObject user = accounts.byUid(c.arg("uid"));
		if (user == null) {
			throw new Backend.Refusal("用户不存在");
		}
		user.addProperty("browse", String.valueOf(Integer.parseInt("0" + str(user, "browse")) + 1));
		JsonObject careerlist = new JsonObject();
		careerlist.add("careerlist", user.has("careerdata") ? user.get("careerdata").deepCopy() : new JsonArray());
		JsonObject r = Backend.ok();
		r.add("careerdata", person(user));
		r.add("careerarray", careerlist);
		return r;
	}

	/** Careers (comma-joined codes and skills), or the charge, or the experience of all of them. */
	private JsonObject setCareer(Backend.Call c) throws Backend.Refusal {
		JsonObject user = accounts.user(c);
		if (c.arg("charge") != null) {
			user.addProperty("j_charge", c.arg("charge"));
			user.addProperty("j_ChargeUnit", c.arg("ChargeUnit"));
		}
		if (c.arg("experience") != null) {
			user.addProperty("experience", c.arg("experience"));
		}
		JsonArray careers = user.has("careerdata") ? user.getAsJsonArray("careerdata") : new JsonArray();
		if (c.arg("career") != null) {
			String[] codes = c.arg("career").split(",", -1);
			String[] skills = (c.arg("skilled") == null ? "" : c.arg("skilled")).split(",", -1);
			careers = new JsonArray();
			for (int i = 0; i < codes.length; i++) {
				if (codes[i].trim().isEmpty()) {
					continue;
				}
				String name = codes[i].trim().matches("\\d+")
						? careerDataUtil.getCareerById(Integer.parseInt(codes[i].trim())) : null;
				if (name == null) {
					throw new Backend.Refusal("职业不存在");
				}
				JsonObject k = new JsonObject();
				k.addProperty("cid", String.valueOf(++lastId));
				k.addProperty("uid", str(user, "uid"));
				k.addProperty("career", codes[i].trim());
				k.addProperty("c_name", name);
				k.addProperty("skilled", i < skills.length ? skills[i] : "");
				careers.add(k);
			}
			if (careers.size() > 3) {
				throw new Backend.Refusal("最多选择三个职业");
			}
		}
		for (JsonElement e : careers) {
			for (String key : new String[] { "j_charge", "j_ChargeUnit", "experience" }) {
				e.getAsJsonObject().addProperty(key, str(user, key));
			}
		}
		user.add("careerdata", careers);
		return Backend.ok();
	}

	private JsonArray undergoOf(String uid) {
		return undergo.computeIfAbsent(uid, k -> new JsonArray());
	}

	private JsonObject getUndergo(Backend.Call c) throws Backend.Refusal {
		String uid = "self".equals(c.arg("action")) ? str(accounts.user(c), "uid") : c.arg("uid");
		JsonObject r = Backend.ok();
		r.add("undergolist", undergoOf(uid).deepCopy());
		return r;
	}

	private JsonObject setUndergo(Backend.Call c) throws Backend.Refusal {
		JsonArray list = undergoOf(str(accounts.user(c), "uid"));
		String unid = c.arg("unid") == null ? "" : c.arg("unid");
		JsonObject item = null;
		for (JsonElement e : list) {
			if (unid.equals(str(e.getAsJsonObject(), "id"))) {
				item = e.getAsJsonObject();
			}
		}
		if ("delete".equals(c.arg("action"))) {
			if (item == null) {
				throw new Backend.Refusal("工作经历不存在");
			}
			list.remove(item);
			return Backend.ok();
		}
		if (item == null) {
			if (!unid.isEmpty()) {
				throw new Backend.Refusal("工作经历不存在");
			}
			item = new JsonObject();
			item.addProperty("id", String.valueOf(++lastId));
			list.add(item);
		}
		for (String key : new String[] { "e_company", "e_post", "e_content", "starttime", "endtime" }) {
			item.addProperty(key, c.arg(key) == null ? "" : c.arg(key));
		}
		JsonObject r = Backend.ok();
		r.addProperty("id", str(item, "id"));
		return r;
	}

	private JsonArray evaluationsOf(String uid) {
		return evaluations.computeIfAbsent(uid, k -> new JsonArray());
	}

	private JsonObject getEvaluateList(Backend.Call c) {
		JsonArray newestFirst = new JsonArray();
		JsonArray list = evaluationsOf(c.arg("uid"));
		for (int i = list.size() - 1; i >= 0; i--) {
			newestFirst.add(list.get(i).deepCopy());
		}
		JsonObject r = Backend.ok();
		r.add("evaluatelist", newestFirst);
		return r;
	}

	/** An evaluation; each one a worker receives adds 10 to their score, up to 100. */
	private JsonObject addEvaluate(Backend.Call c) throws Backend.Refusal {
		JsonObject author = accounts.user(c);
		JsonObject worker = accounts.byUid(c.arg("tid"));
		if (worker == null) {
			throw new Backend.Refusal("用户不存在");
		}
		if (worker == author) {
			throw new Backend.Refusal("不能评价自己");
		}
		if (c.arg("evaluate") == null || c.arg("evaluate").trim().isEmpty()) {
			throw new Backend.Refusal("请输入评价内容");
		}
		JsonObject e = new JsonObject();
		e.addProperty("uid", str(author, "uid"));
		e.addProperty("name", Accounts.displayName(author));
		e.addProperty("headpic", str(author, "headpic"));
		e.addProperty("evaluate", c.arg("evaluate"));
		e.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
		JsonArray list = evaluationsOf(str(worker, "uid"));
		list.add(e);
		worker.addProperty("score", Math.min(100, 10 * list.size()));
		return Backend.ok();
	}

	private JsonObject addReport(Backend.Call c) throws Backend.Refusal {
		JsonObject report = c.j.deepCopy();
		report.addProperty("from", str(accounts.user(c), "uid"));
		reports.add(report);
		return Backend.ok();
	}

	/** A new avatar, served at a new URL each time. */
	private JsonObject headPic(Backend.Call c) throws Backend.Refusal {
		JsonObject user = accounts.user(c);
		byte[] file = c.files.get("userfile");
		if (file == null || file.length == 0) {
			throw new Backend.Refusal("上传失败");
		}
		String url = backend.store("head" + (++lastId) + ".png", file);
		user.addProperty("headpic", url);
		JsonObject r = Backend.ok();
		r.addProperty("purl", url);
		return r;
	}
}
