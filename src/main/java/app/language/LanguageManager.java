/*
 * Lazily builds one process-wide list of language codes from LocaleUtils' options, leaving out the
 * default option. The list is filled once, so later calls return the same codes whatever context
 * they pass.
 */
package app.language;

import android.content.Context;

import app.backup.LocaleUtils;

import java.util.ArrayList;

/**
 * The languages the app is translated into, as locale codes such as "en" or "zh_CN".
 */
public final class LanguageManager {

    private static LanguageManager instance;

    public final ArrayList<String> languageCodes = new ArrayList<>();

    private LanguageManager(Context context) {
        for (LocaleUtils.LocaleOption option : LocaleUtils.getLanguageOptions(context)) {
            // Compared by reference: only the DEFAULT object itself is skipped. Locale.toString
            // gives forms like "en" or "zh_CN".
            if (option.locale != LocaleUtils.DEFAULT) {
                languageCodes.add(option.locale.toString());
            }
        }
    }

    /**
     * Synchronized so two threads cannot build two instances; the first caller's context is the
     * only one ever used.
     */
    public static synchronized LanguageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageManager(context);
        }
        return instance;
    }

    /**
     * Returns the singleton's own list, so a caller that changes it changes what every later
     * caller sees.
     */
    public ArrayList<String> getLanguageCodes() {
        return languageCodes;
    }
}
