/*
 * Maps json text onto a given class with one shared Gson instance, turning empty input or any
 * mapping failure into null after logging it.
 */
package com.zalmevik.appstore.sdk.parser;

import android.util.Log;

import com.google.gson.Gson;

/**
 * 用 Gson 把 json 文本映射为实体
 */
public class JsonParseUtil {

	private static final Gson GSON = new Gson();

	private JsonParseUtil() {
	}

	/**
	 * 文本为空或不能映射时返回 null
	 */
	public static <T> T getObjectFromJson(String json, Class<T> clazz) {
		// Only null and zero-length text stop here; whitespace-only text is handed to Gson.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			Log.e("JsonParseUtil", "error in parse json to " + clazz.getSimpleName(), e);
			return null;
		}
	}
}
