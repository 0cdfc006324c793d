/*
 * Writes one value into a private named preferences file and reads one back by key, cast to the
 * caller's class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One value in a named preferences file.
 */
public class AppPrefsWriter {

	public static void write(Context context, String prefsName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Anything but an Integer is cast to String, so a Boolean or Long throws
			// ClassCastException here.
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static <T> T getValue(Context context, String prefsName, String key, Class<T> type) {
		// A missing key gives null; a stored value of another class throws ClassCastException.
		return type.cast(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getAll().get(key));
	}
}
