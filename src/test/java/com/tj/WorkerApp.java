package com.tj;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.tj.api.BaseApi;
import com.tj.api.GenericApi;
import com.tj.util.Response;
import com.tj.util.Argument;
import com.tj.util.HttpUtil;
import com.tj.util.JsonUtil;

import org.junit.Assert;

/**
 * Another user's install of the app, through the backend's API: it signs up and makes its user a
 * discoverable worker of a trade (the "my profile" screens' calls), and adds cases as theirs do.
 */
public class WorkerApp {

	public final String sid;
	public final String uid;
	private final GenericApi api = new GenericApi();

	/** profile: SetUser's keys and values, e.g. "username", "张三", "city", "广州". */
	public WorkerApp(Host host, String tel, String career, Object... profile) {
		sid = host.signUp(tel, "secret1");
		uid = host.backend.accounts.byTel(tel).get("uid").getAsString();
		Object[] all = new Object[profile.length + 2];
		all[0] = "userStage";
		all[1] = "discoverable";
		System.arraycopy(profile, 0, all, 2, profile.length);
		call("SetUser", all);
		call("SetCareer", "career", career, "skilled", "");
	}

	/** A call of this app's user; it must succeed. Answers the reply. */
	public String call(String apiType, Object... args) {
		Argument[] arguments = new Argument[args.length / 2 + 2];
		arguments[0] = new Argument("ApiType", apiType);
		arguments[1] = new Argument("sid", sid);
		for (int i = 0; i < args.length; i += 2) {
			arguments[i / 2 + 2] = new Argument((String) args[i], args[i + 1]);
		}
		String reply = api.call(arguments);
		Assert.assertTrue(reply, JsonUtil.fromJson(reply, Response.class).getCode());
		return reply;
	}

	/** A case with one picture of each width given. */
	public void addCase(String explain, int... widths) {
		String id = JsonUtil.fromJson(call("AddCaseA", "c_name", explain, "c_explain", explain),
				JsonObject.class).get("id").getAsString();
		for (int width : widths) {
			String reply = HttpUtil.uploadImage(Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888),
					"userfile", "case.jpg", BaseApi.BASE_URL, api.ArgumentToMap(new Argument("ApiType", "UpPic"),
							new Argument("pid", id), new Argument("type", "case"), new Argument("sid", sid)));
			Assert.assertTrue(reply, JsonUtil.fromJson(reply, Response.class).getCode());
		}
	}
}
