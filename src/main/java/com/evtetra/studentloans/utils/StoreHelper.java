/*
 * Thin wrapper over one SharedPreferences file, Store.FILE_NAME in private mode by default.
 * Getters return fixed defaults for missing keys: an empty string, 0 or false. Every setter writes
 * with commit, which finishes the write before returning.
 */
package com.evtetra.studentloans.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class StoreHelper {

	private SharedPreferences sp;

	public StoreHelper(Context context) {
		this(context, Store.FILE_NAME, Context.MODE_PRIVATE);
	}

	public StoreHelper(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
	}

	/**
	 * 没有该值时返回空串
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public float getFloat(String key) {
		return sp.getFloat(key, 0);
	}

	public void setFloat(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void setInteger(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * 清空该文件中的全部数据
	 */
	public void clearUserInfo() {
		// Removes every key in this preferences file, whatever it was stored for.
		sp.edit().clear().commit();
	}
}
