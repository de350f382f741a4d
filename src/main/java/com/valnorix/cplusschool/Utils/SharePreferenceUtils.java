/*
 * Thin wrapper over the app's default SharedPreferences for reading strings and ints and writing
 * mixed values.
 */
package com.valnorix.cplusschool.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 存取工具，登录信息(ROLE_ID、schoolCode)也存在这里
 */
public class SharePreferenceUtils {
	private SharedPreferences preferences;

	public SharePreferenceUtils(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * 整数按整数保存，其他保存为字符串
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		// Only Integer is stored as an int. Long, Boolean and other types become their string
		// form, and null is stored as the text null, so read them back with getString.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		// apply writes to disk in the background.
		editor.apply();
	}
}
