package com.tj.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson with field names as JSON keys; null values are left out. fromJson answers null for a reply
 * it can't parse.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return fromJson(json, (Type) clazz);
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
