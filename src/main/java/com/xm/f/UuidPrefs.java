/*
 * Keeps a uuid string under the key xmsdk_uuid in the app's default SharedPreferences. init must
 * run before getUuid or setUuid, since it is the only place prefs is set. getUuid returns an empty
 * string until a value is saved, and setUuid writes synchronously with commit.
 */
package com.xm.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *<p>uuid本地保存</p>
 */
public final class UuidPrefs {

	private static SharedPreferences prefs;
	private static UuidPrefs instance = new UuidPrefs();

	private UuidPrefs() {
	}

	public static UuidPrefs getInstance() {
		return instance;
	}

	public static UuidPrefs init(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return instance;
	}

	public static String getUuid() {
		return prefs.getString("xmsdk_uuid", "");
	}

	public static void setUuid(String uuid) {
		prefs.edit().putString("xmsdk_uuid", uuid).commit();
	}
	
}
