/*
 * Turns server response strings into objects with one shared Gson. Every method except
 * parserLiveProgramme first drops the first 32 characters, and the variants differ in which JSON
 * level is deserialized. Any exception, including input shorter than 32 characters or null, is
 * swallowed and null is returned.
 */
package com.belvodex.tvbox.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class HttpParser {

	private static final String TAG = "HttpParser";
	private static final Gson GSON = new Gson();

	public static <T> T parser(String stringData, Type type) {
		Object object = null;
		try {
			stringData = subJson(stringData);
			// Only the "data" member is deserialized; when it is absent, optString yields an empty
			// string and no object results.
			JSONObject main = new JSONObject(stringData);
			object = GSON.fromJson(main.optString("data"), type);
		} catch (Exception e) {
		}
		return (T) object;
	}

	public static <T> T parser(String stringData, Class<T> classOfT) {
		Object object = null;
		try {
			stringData = subJson(stringData);
			object = GSON.fromJson(stringData, classOfT);
		} catch (Exception e) {

		}
		return (T) object;
	}

	public static String getData(String json) {
		try {
			String stringData = subJson(json);
			JSONObject main = new JSONObject(stringData);
			return main.optString("data");
		} catch (Exception e) {
		}

		return null;
	}

	public static <T> T parserLiveProgramme(String stringData, Class<T> classOfT) {
		Object object = null;
		try {
			object = GSON.fromJson(stringData, classOfT);
		} catch (Exception e) {

		}
		return (T) object;
	}

	@SuppressWarnings("unchecked")
	public static <T> T ParserJsonList(String stringData, Class<T> classOfT) {
		Object object = null;
		try {
			stringData = subJson(stringData);
			JSONObject main = new JSONObject(stringData);
			// Two levels deep: the outer "data" must itself be an object whose own "data" is
			// decoded, as in {"data":{"data":[...]}} after the stripped prefix.
			main = new JSONObject(main.optString("data"));
			object = GSON.fromJson(main.optString("data"), classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) object;
	}

	private static String subJson(String data) {
		return data.substring(32);
	}
}
