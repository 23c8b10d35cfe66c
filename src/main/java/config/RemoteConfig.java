/*
 * Lazily created singleton whose getters read the private "RemoteConfig" preferences directly, so
 * each call sees the value stored at that moment.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

import app.notice.ButtonMasterUtils;

/**
 * Stand-in for the app's remote configuration, which no server here provides: every value is the
 * caller's default unless the local "RemoteConfig" file holds one.
 */
public final class RemoteConfig {
    /**
     * volatile, for the double-checked creation that locks on the class.
     */
    public static volatile RemoteConfig instance;

    public final SharedPreferences values;

    public RemoteConfig() {
        // Requires ButtonMasterUtils.appContext to be set before the first getInstance call.
        values = ButtonMasterUtils.appContext.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE);
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public long getLong(String key, long defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return values.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return values.getBoolean(key, false);
    }
}
