/*
 * Deserializes JSON strings with Gson, returning null instead of throwing when the input is
 * malformed or cannot map onto the target. getSingle uses a default Gson and discards errors
 * silently. The two fromJson overloads, one for a Class and one for a generic Type, skip final,
 * transient and static fields and log any failure.
 */
package com.android.tlkj.wuyou.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class GsonUtils {

	public static <T>T getSingle(String json, Class<T> classOfT) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(json, classOfT);
		} catch (Exception e) {
		}
		return t;
	}



	public static <T>T fromJson(String json, Class<T> classOfT) {
		T t = null;
		try {
			// excludeFieldsWithModifiers replaces Gson's default exclusion of transient and static
			// fields, so all three modifiers are listed here; serializeNulls affects only output.
			Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
					.serializeNulls().create();
			t = gson.fromJson(json, classOfT);
		} catch (Exception e) {
			Log.d("GsonUtils", "e=" + e.toString());
		}
		return t;
	}

	public static <T>T fromJson(String json, Type typeOfT) {
		T t = null;
		try {
			Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
					.serializeNulls().create();
			t = gson.fromJson(json, typeOfT);
		} catch (Exception e) {
			Log.d("GsonUtils", "e=" + e.toString());
		}
		return t;
	}
}
