/*
 * Part of the backend server's stand-in (see Backend): the workers' cases with their pictures
 * (uploaded files served at the URLs it answers), their views and likes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class Cases {

	private final Backend backend;
	private final Accounts accounts;
	private final Map<String, JsonObject> cases = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Set<String>> likes = new LinkedHashMap<String, Set<String>>();
	private int lastId;

	Cases(Backend backend, Accounts accounts) {
		this.backend = backend;
		this.accounts = accounts;
		backend.on("GetCaseList", this::list);
		backend.on("GetCase", this::view);
		backend.on("AddCaseThumbup", this::like);
		backend.on("AddCaseA", this::add);
		backend.on("UpPic", this::upload);
		backend.on("DelCasePic", this::deletePicture);
		backend.on("DelCase", this::delete);
	}

	private JsonObject find(Backend.Call c) throws Backend.Refusal {
		JsonObject found = cases.get(c.arg("pid"));
		if (found == null) {
			throw new Backend.Refusal("案例不存在");
		}
		return found;
	}

	/** The session user's own case. */
	private JsonObject own(Backend.Call c) throws Backend.Refusal {
		String uid = accounts.user(c).get("uid").getAsString();
		JsonObject found = find(c);
		if (!uid.equals(found.get("uid").getAsString())) {
			throw new Backend.Refusal("不能修改别人的案例");
		}
		return found;
	}

	private static JsonArray pictures(JsonObject found) {
		return found.getAsJsonObject("casepicdata").getAsJsonArray("casepiclist");
	}

	/** A worker's cases, newest first: those of uid, or the session user's ("mine" or none). */
	private JsonObject list(Backend.Call c) throws Backend.Refusal {
		String uid = c.arg("uid");
		if (uid == null || uid.equals("mine")) {
			uid = accounts.user(c).get("uid").getAsString();
		}
		List<JsonObject> all = new ArrayList<JsonObject>(cases.values());
		JsonArray caselist = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (uid.equals(all.get(i).get("uid").getAsString())) {
				caselist.add(all.get(i).deepCopy());
			}
		}
		JsonObject r = Backend.ok();
		r.add("caselist", caselist);
		return r;
	}

	private JsonObject view(Backend.Call c) throws Backend.Refusal {
		JsonObject found = find(c);
		found.addProperty("browse", String.valueOf(found.get("browse").getAsInt() + 1));
		return Backend.ok();
	}

	/** A like, once per user. */
	private JsonObject like(Backend.Call c) throws Backend.Refusal {
		String uid = accounts.user(c).get("uid").getAsString();
		JsonObject found = find(c);
		if (!likes.get(c.arg("pid")).add(uid)) {
			throw new Backend.Refusal("您已经赞过了");
		}
		found.addProperty("thumbup", String.valueOf(likes.get(c.arg("pid")).size()));
		return Backend.ok();
	}

	private JsonObject add(Backend.Call c) throws Backend.Refusal {
		JsonObject user = accounts.user(c);
		String id = String.valueOf(++lastId);
		JsonObject found = new JsonObject();
		found.addProperty("id", id);
		found.addProperty("uid", user.get("uid").getAsString());
		found.addProperty("c_name", c.arg("c_name") == null ? "" : c.arg("c_name"));
		found.addProperty("c_explain", c.arg("c_explain") == null ? "" : c.arg("c_explain"));
		found.addProperty("c_time", String.valueOf(System.currentTimeMillis() / 1000));
		found.addProperty("browse", "0");
		found.addProperty("thumbup", "0");
		JsonObject pics = new JsonObject();
		pics.addProperty("toppic", "");
		pics.add("casepiclist", new JsonArray());
		found.add("casepicdata", pics);
		cases.put(id, found);
		likes.put(id, new HashSet<String>());
		JsonObject r = Backend.ok();
		r.addProperty("id", id);
		return r;
	}

	/** A picture of the case: stored, served, and its width read from the file. */
	private JsonObject upload(Backend.Call c) throws Backend.Refusal {
		JsonObject found = own(c);
		byte[] file = c.files.get("userfile");
		BufferedImage image = null;
		try {
			image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
		} catch (Exception e) {
		}
		if (image == null) {
			throw new Backend.Refusal("上传失败");
		}
		String oid = String.valueOf(++lastId);
		JsonObject pic = new JsonObject();
		pic.addProperty("oid", oid);
		pic.addProperty("pid", found.get("id").getAsString());
		pic.addProperty("url", backend.store("case" + oid + ".jpg", file));
		pic.addProperty("p_width", String.valueOf(image.getWidth()));
		pictures(found).add(pic);
		changed(found);
		JsonObject r = Backend.ok();
		r.addProperty("purl", pic.get("url").getAsString());
		return r;
	}

	private JsonObject deletePicture(Backend.Call c) throws Backend.Refusal {
		JsonObject found = own(c);
		for (JsonElement e : pictures(found)) {
			if (e.getAsJsonObject().get("oid").getAsString().equals(c.arg("oid"))) {
				pictures(found).remove(e);
				changed(found);
				return Backend.ok();
			}
		}
		throw new Backend.Refusal("图片不存在");
	}

	private JsonObject delete(Backend.Call c) throws Backend.Refusal {
		JsonObject found = own(c);
		cases.remove(found.get("id").getAsString());
		likes.remove(found.get("id").getAsString());
		count(found.get("uid").getAsString());
		return Backend.ok();
	}

	/** The case's top picture is its first; the owner's piccount counts their pictures. */
	private void changed(JsonObject found) {
		JsonArray list = pictures(found);
		found.getAsJsonObject("casepicdata").addProperty("toppic",
				list.size() == 0 ? "" : list.get(0).getAsJsonObject().get("url").getAsString());
		count(found.get("uid").getAsString());
	}

	private void count(String uid) {
		int n = 0;
		for (JsonObject each : cases.values()) {
			if (each.get("uid").getAsString().equals(uid)) {
				n += pictures(each).size();
			}
		}
		accounts.byUid(uid).addProperty("piccount", String.valueOf(n));
	}
}
