/*
 * Keeps the last ScanResult in a process-wide singleton and mirrors its format and raw value into
 * a private SharedPreferences file. setResult writes both copies. getResult rebuilds the object
 * from preferences when the in-memory copy is null, then caches it.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import model.ScanResult;

/**
 * Keeps the last scan between the scanner and the result screen. The code's format and text are
 * also saved, so the result screen can show it again after the process was restarted.
 */
public final class ScanResultStore {
    public static volatile ScanResultStore instance;

    public final SharedPreferences prefs;
    public ScanResult result;

    public ScanResultStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ScanResultStore", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on the volatile instance. Only the first caller's context is used,
     * and only its application context is kept, so an activity passed here is not retained.
     */
    public static ScanResultStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanResultStore.class) {
                if (instance == null) {
                    instance = new ScanResultStore(context);
                }
            }
        }
        return instance;
    }

    public synchronized void setResult(ScanResult result) {
        this.result = result;
        // result must not be null, or reading its format throws a NullPointerException. apply()
        // writes to disk asynchronously, but the in-memory field is already set for readers in
        // this process.
        prefs.edit().putInt("Format", result.format).putString("Value", result.rawValue).apply();
    }

    /** The last result, or null when nothing was scanned yet. */
    public synchronized ScanResult getResult() {
        // Only the Format key decides whether a saved scan exists; if Value is missing, the
        // rebuilt result gets an empty string.
        if (result == null && prefs.contains("Format")) {
            result = new ScanResult(prefs.getInt("Format", ScanResult.FORMAT_UNKNOWN), prefs.getString("Value", ""));
        }
        return result;
    }
}
