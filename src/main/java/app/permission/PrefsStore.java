package app.permission;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Provides a more centralized way to read values from {@link android.content.SharedPreferences}.
 */
public final class PrefsStore {
	/**
	 * One preferences file is opened with MODE_PRIVATE, so only this app can read it.
	 */
	public final SharedPreferences prefs;

	/** The same preferences under the name some callers use. */
	public final SharedPreferences preferences;

	/**
	 * Creates a new {@link PrefsStore} with the specified preference name.
	 *
	 * @param context the context to access shared preferences
	 * @param name    the name of the preference file
	 */
	public PrefsStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		preferences = prefs;
	}

	/**
	 * Sets a boolean value in preferences.
	 *
	 * @param value the value to store
	 * @param key   the key associated with the value
	 */
	public final void setBoolean(String key, boolean value) {
		// apply() writes to memory at once and to disk in the background, so the value can be read
		// back right away, but no write error is reported.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Sets a float value in preferences.
	 *
	 * @param value the value to store
	 * @param key   the key associated with the value
	 */
	public final void setFloat(String key, float value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	/**
	 * Sets an integer value in preferences.
	 *
	 * @param value the value to store
	 * @param key   the key associated with the value
	 */
	public final void setInt(int value, String key) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	/**
	 * Sets a long value in preferences.
	 *
	 * @param value the value to store
	 * @param key   the key associated with the value
	 */
	public final void setLong(String key, long value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * Sets a string value in preferences.
	 *
	 * @param value the value to store
	 * @param key   the key associated with the value
	 */
	public final void setString(String key, String value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Gets the boolean preference value.
	 *
	 * @param key  the key of the value
	 * @param defV the default value if not found
	 */
	public final boolean getBoolean(String key, boolean defV) {
		// As with SharedPreferences, reading a key stored under another type throws
		// ClassCastException instead of returning defV.
		return prefs.getBoolean(key, defV);
	}

	/**
	 * Gets the float preference value.
	 *
	 * @param key  the key of the value
	 * @param defV the default value if not found
	 */
	public final float getFloat(String key, float defV) {
		return prefs.getFloat(key, defV);
	}

	/**
	 * Gets the integer preference value.
	 *
	 * @param key  the key of the value
	 * @param defV the default value if not found
	 */
	public final int getInt(String key, int defV) {
		return prefs.getInt(key, defV);
	}

	/**
	 * Gets the long preference value.
	 *
	 * @param key  the key of the value
	 * @param defV the default value if not found
	 */
	public final long getLong(String key, long defV) {
		return prefs.getLong(key, defV);
	}

	/**
	 * Gets the string preference value.
	 *
	 * @param key  the key of the value
	 * @param defV the default value if not found
	 */
	public final String getString(String key, String defV) {
		return prefs.getString(key, defV);
	}

	public final void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	/** Value first, as setInt. */
	public final void putInt(int value, String key) {
		setInt(value, key);
	}

	public final void putLong(String key, long value) {
		setLong(key, value);
	}

	public final void put(String key, long value) {
		setLong(key, value);
	}

	public final void putFloat(String key, float value) {
		setFloat(key, value);
	}

	public final void putString(String key, String value) {
		setString(key, value);
	}

	public final void putStringSet(String key, Set<String> value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, value);
		editor.apply();
	}
}
