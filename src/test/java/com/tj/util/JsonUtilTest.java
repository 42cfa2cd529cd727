/*
 * Pins down how JsonUtil handles odd input: non-JSON or null text parses to null, and map entries
 * with null values are left out of the JSON it writes.
 */
package com.tj.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tj.obj.UserInfoObj;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JsonUtilTest {

	@Test
	public void malformedOrEmptyRepliesGiveNullAndNullArgumentsAreLeftOut() {
		assertNull(JsonUtil.fromJson("<html>502 Bad Gateway</html>", Response.class));
		assertNull(JsonUtil.fromJson((String) null, Response.class));
		// A reply with no code field still parses to an object, and getCode then reads false.
		assertFalse(JsonUtil.fromJson("{\"message\":\"x\"}", UserInfoObj.class).getCode());

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("ApiType", "login");
		// The null value is expected to be dropped, not written out as null.
		args.put("ChannelID", null);
		assertEquals("{\"ApiType\":\"login\"}", JsonUtil.toJson(args));
	}
}
