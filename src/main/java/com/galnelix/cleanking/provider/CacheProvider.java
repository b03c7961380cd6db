/*
 * Wraps one private SharedPreferences file named "cache" with typed getters and setters and
 * Gson-based object storage, shared as a lazily created singleton. init must be called first,
 * since sp and gson stay null until then and every accessor uses them. Objects go in through
 * putJson as JSON strings and come back through getObject or getListObject. A missing key reads as
 * the empty string, which those readers turn into null.
 */
package com.galnelix.cleanking.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheProvider {
	private static CacheProvider instance;

	public static CacheProvider getInstance() {
		if (instance == null) {
			instance = new CacheProvider();
		}
		return instance;
	}

	private SharedPreferences sp;
	private Gson gson;

	public boolean exist(String key) {
		String json = get(key);
		return !TextUtils.isEmpty(json);
	}

	public String get(String key) {
		return sp.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, Boolean defaultVal) {
		return sp.getBoolean(key, defaultVal);
	}

	public int getInt(String prefKey) {
		return sp.getInt(prefKey, 0);
	}

	public int getInt(String prefKey, int defaultValue) {
		return sp.getInt(prefKey, defaultValue);
	}

	/**
	 * Parses the array one element at a time instead of using a Type token, so each item is read
	 * as clazz. A string that is not a JSON array gives an empty list, not null.
	 */
	public <T> List<T> getListObject(String key, Class<T> clazz) {
		String json = get(key);
		if (json == null || json.length() == 0) {
			return null;
		}
		return jsonStrToObjectList(json, clazz);
	}

	public long getLong(String prefKey) {
		return sp.getLong(prefKey, 0L);
	}

	public <T> T getObject(String key, Class<T> clazz) {
		String json = get(key);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, clazz);
	}

	public <T> T getObject(String key, Type type) {
		String json = get(key);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return gson.fromJson(json, type);
	}

	/** json串转泛型类的list */
	private <T> List<T> jsonStrToObjectList(String json, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray array = new JSONArray(json);
			int total = array.length();
			for (int i = 0; i < total; i++) {
				JSONObject element = array.getJSONObject(i);
				String elementJson = element.toString();
				T t = gson.fromJson(elementJson, clazz);
				list.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void init(Context context) {
		// Dates inside stored objects are written and read with this pattern, so changing it
		// breaks parsing of values already saved.
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		sp = context.getApplicationContext().getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		context.getApplicationContext().getFilesDir();
	}

	public void put(String key, String json) {
		// commit writes synchronously before returning, and every setter here follows the same
		// pattern.
		sp.edit().putString(key, json).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void putJson(String key, Object object) {
		// A null object stores the empty string, which exist reports as absent and getObject reads
		// back as null.
		String json = "";
		if (object != null) {
			json = gson.toJson(object);
		}
		put(key, json);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
