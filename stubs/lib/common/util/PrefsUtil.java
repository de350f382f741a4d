package lib.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the common library's preference helper, over the default SharedPreferences.
 */
public class PrefsUtil {

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
