/*
 * Chooses and applies the app's display locale. getStoredLocale maps the saved language string to
 * one of the locales listed by getLanguageOptions and falls back to the device locale when nothing
 * matches. The DEFAULT sentinel means follow the system: getLocaleConfiguration, applyLegacyLocale
 * and wrapContextWithLocale each replace it with getSystemLocale before use. wrapContext wraps a
 * context for the saved language on SDK levels below P and registers the result with
 * ButtonMasterUtils.setAppContext; setAppLanguage saves a new choice and applies it the same way.
 * Several paths also change the JVM default through Locale.setDefault.
 */
package app.backup;

import app.notice.ButtonMasterUtils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import app.language.LanguageManager;
import app.permission.PrefsStore;
import app.settings.AppSettings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.obvania.buttonmaster.R;

import java.util.ArrayList;
import java.util.Locale;

public final class LocaleUtils {
    /**
     * Evaluated once, when the class loads.
     */
    public static final boolean IS_PIE_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * Sentinel, not a real language. Locale normalises it to language "default" and country
     * "DEFAULT" (toString "default_DEFAULT"), so the comparisons against it use equalsIgnoreCase.
     */
    public static final Locale DEFAULT = new Locale("default", "default");

    public static final Locale CHINA = Locale.CHINA;
    public static final Locale TAIWAN = Locale.TAIWAN;
    public static final Locale JAPANESE = Locale.JAPANESE;
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale ARABIC = new Locale("ar", "");//阿拉伯
    public static final Locale PERSIAN = new Locale("fa", "");//波斯语
    public static final Locale DANISH = new Locale("da", "");//丹麦
    public static final Locale GERMAN = Locale.GERMAN;
    public static final Locale SPANISH = new Locale("es", "");
    public static final Locale FRENCH = Locale.FRENCH;
    public static final Locale ITALIAN = Locale.ITALIAN;
    public static final Locale KOREAN = Locale.KOREAN;
    public static final Locale HINDI = new Locale("hi", "");
    public static final Locale BENGALI = new Locale("bn", "");//孟加拉语
    public static final Locale TELUGU = new Locale("te", "");//泰卢固语
    public static final Locale PORTUGUESE = new Locale("pt", "");
    public static final Locale RUSSIAN = new Locale("ru", "");
    public static final Locale URDU = new Locale("ur", "");
    public static final Locale THAI = new Locale("th", "");
    public static final Locale TURKISH = new Locale("tr", "");//土耳其语
    public static final Locale VIETNAMESE = new Locale("vi", "");//越语
    public static final Locale INDONESIAN = new Locale("in", "");//印尼语
    public static final Locale HUNGARIAN = new Locale("hu", "");//匈牙利语
    public static final Locale GREEK = new Locale("el", "");
    public static final Locale DUTCH = new Locale("nl", "");
    public static final Locale NORWEGIAN = new Locale("nb", "");//挪威语
    public static final Locale POLISH = new Locale("pl", "");
    public static final Locale CZECH = new Locale("cs", "");
    public static final Locale MALAY = new Locale("ms", "");
    public static final Locale SWEDISH = new Locale("sv", "");
    public static final Locale ROMANIAN = new Locale("ro", "");

    /**
     * Pairs a localised label with its locale; getStoredLocale matches saved strings against
     * locale.toString().
     */
    public static final class LocaleOption {
        public final Locale locale;
        public final String displayName;

        public LocaleOption(String displayName, Locale locale) {
            this.locale = locale;
            this.displayName = displayName;
        }
    }

    /**
     * The list order is the display order, with DEFAULT first. A null context gives an empty list.
     * Because getStoredLocale scans this list, a locale not added here can never be restored from
     * the saved string.
     */
    public static ArrayList<LocaleOption> getLanguageOptions(Context context) {
        ArrayList<LocaleOption> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        list.add(new LocaleOption(context.getString(R.string.default_system), DEFAULT));
        list.add(new LocaleOption(context.getString(R.string.language_english), ENGLISH));
        list.add(new LocaleOption(context.getString(R.string.language_chinese_simplified), CHINA));
        list.add(new LocaleOption(context.getString(R.string.language_chinese_traditional), TAIWAN));
        list.add(new LocaleOption(context.getString(R.string.language_japanese), JAPANESE));

        list.add(new LocaleOption(context.getString(R.string.language_czech), CZECH));
        list.add(new LocaleOption(context.getString(R.string.language_danish), DANISH));
        list.add(new LocaleOption(context.getString(R.string.language_german), GERMAN));
        list.add(new LocaleOption(context.getString(R.string.language_spanish), SPANISH));
        list.add(new LocaleOption(context.getString(R.string.language_french), FRENCH));
        list.add(new LocaleOption(context.getString(R.string.language_indonesian), INDONESIAN));
        list.add(new LocaleOption(context.getString(R.string.language_italian), ITALIAN));
        list.add(new LocaleOption(context.getString(R.string.language_hungarian), HUNGARIAN));
        list.add(new LocaleOption(context.getString(R.string.language_malay), MALAY));
        list.add(new LocaleOption(context.getString(R.string.language_dutch), DUTCH));
        list.add(new LocaleOption(context.getString(R.string.language_norwegian), NORWEGIAN));
        list.add(new LocaleOption(context.getString(R.string.language_polish), POLISH));
        list.add(new LocaleOption(context.getString(R.string.language_portuguese), PORTUGUESE));
        list.add(new LocaleOption(context.getString(R.string.language_swedish), SWEDISH));
        list.add(new LocaleOption(context.getString(R.string.language_vietnamese), VIETNAMESE));
        list.add(new LocaleOption(context.getString(R.string.language_turkish), TURKISH));
        list.add(new LocaleOption(context.getString(R.string.language_greek), GREEK));
        list.add(new LocaleOption(context.getString(R.string.language_russian), RUSSIAN));
        list.add(new LocaleOption(context.getString(R.string.language_arabic), ARABIC));
        list.add(new LocaleOption(context.getString(R.string.language_persian), PERSIAN));
        list.add(new LocaleOption(context.getString(R.string.language_urdu), URDU));
        list.add(new LocaleOption(context.getString(R.string.language_thai), THAI));
        list.add(new LocaleOption(context.getString(R.string.language_korean), KOREAN));
        list.add(new LocaleOption(context.getString(R.string.language_hindi), HINDI));
        list.add(new LocaleOption(context.getString(R.string.language_bengali), BENGALI));
        list.add(new LocaleOption(context.getString(R.string.language_telugu), TELUGU));
        list.add(new LocaleOption(context.getString(R.string.language_romanian), ROMANIAN));
        return list;
    }

    public static Locale getSystemLocale() {
        LocaleListCompat locales;
        // Resources.getSystem() carries the device configuration, not any per-app override, so the
        // result follows the system even after the app context has been wrapped.
        Configuration cfg = Resources.getSystem().getConfiguration();
        locales = ConfigurationCompat.getLocales(cfg);
        final Locale locale = locales.get(0);
        // Rebuilding from language and country drops script and variant; for example, zh_CN_#Hans
        // becomes zh_CN. A null first entry gives ENGLISH.
        return locale == null ? ENGLISH
                : new Locale(locale.getLanguage(), locale.getCountry());
    }

    /**
     * Returns the system locale when no language is stored. Otherwise the first entry of AppCompatDelegate.getApplicationLocales()
     * is used when it is non-empty, with language and country kept and variant and script dropped.
     */
    public static Locale getAppLocale(final Context context) {
        if (context == null) {
            return Locale.ENGLISH;
        }
        // Only this branch consults the AppCompat per-app locales; when a language string is
        // saved, the system locale is returned.
        if (TextUtils.isEmpty(AppSettings.getInstance().getLanguage())) {
            Locale locale = getSystemLocale();
            final LocaleListCompat list = AppCompatDelegate.getApplicationLocales();
            // An empty per-app list keeps the system locale; for example, app locales [fr-CA]
            // yield fr_CA.
            if (list.size() > 0) {
                final Locale locale2 = list.get(0);
                if (locale2 == null) {
                    locale = getSystemLocale();
                } else {
                    locale = new Locale(locale2.getLanguage(), locale2.getCountry());
                }
            }
            return locale;
        }
        return getSystemLocale();
    }

    public static Locale getStoredLocale(Context context) {
        final Locale systemLocale = getSystemLocale();
        if (context == null) {
            return systemLocale;
        }
        try {
            String languageStr =
                    AppSettings.getInstance().getLanguage();
            if (TextUtils.isEmpty(languageStr)) {
                // With nothing saved, the system locale string (for example "en_US") is used. It
                // must equal an option's toString to match, and "en_US" does not equal "en", so
                // the method ends up returning the system locale.
                languageStr = systemLocale.toString();
            }
            PrefsStore store = AppSettings.getInstance().store;
            // One-time migration: it runs while the flag is unset and then sets it to true, so
            // later calls skip it.
            if (!store.getBoolean("IsLanguageHelpUpgraded", false)) {
                if (!TextUtils.isEmpty(languageStr) &&
                        !languageStr.equalsIgnoreCase("default")) {
                    boolean isNewlySupported = false;
                    for (String s : LanguageManager.getInstance(context).getLanguageCodes()) {
                        // Substring test, so "pt_BR" counts as supported through the code "pt".
                        // When no code is found, the saved language is reset to DEFAULT through
                        // setAppLanguage, which also applies it.
                        if (languageStr.contains(s)) {
                            isNewlySupported = true;
                            break;
                        }
                    }
                    if (!isNewlySupported) {
                        setAppLanguage(context, DEFAULT);
                    }
                }
                AppSettings.getInstance().store.setBoolean("IsLanguageHelpUpgraded", true);
            }
            final ArrayList<LocaleOption> options = getLanguageOptions(context);
            for (int i = 0; i < options.size(); i++) {
                final Locale curLocale = options.get(i).locale;
                // Case-insensitive exact match; "zh_cn" matches CHINA ("zh_CN"), but "zh" alone
                // matches nothing and falls through to the system locale.
                if (curLocale.toString().equalsIgnoreCase(languageStr)) {
                    return curLocale;
                }
            }
        } catch (Exception e) {
        }
        return systemLocale;
    }

    public static Context wrapContext(Context context) {
        if (ButtonMasterUtils.appContext == null) {
            ButtonMasterUtils.setAppContext(context);
        }
        // Together the three checks admit only SDK levels below P; from P onward the context is
        // returned unchanged but still registered. Inside this branch IS_PIE_OR_LATER is false, so
        // getStoredLocale supplies the locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // From N onward a new configuration context is returned; below N the given context's
            // resources are updated in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context = wrapContextWithLocale(context,
                                IS_PIE_OR_LATER ? getAppLocale(context)
                                        : getStoredLocale(context));
            } else {
                applyLegacyLocale(context,
                        IS_PIE_OR_LATER ? getAppLocale(context) : getStoredLocale(context));
            }
        }
        ButtonMasterUtils.setAppContext(context);
        return context;
    }

    public static void setAppLanguage(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        // Saved as Locale.toString(), for example "zh_TW" for TAIWAN or "default_DEFAULT" for
        // DEFAULT, the same form getStoredLocale compares option locales in.
        AppSettings.getInstance().store.setString("AppLanguage", locale.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later the wrapped context reaches only ButtonMasterUtils, and the caller's
            // context is untouched; below N its resources change in place.
            context = wrapContextWithLocale(context, locale);
        } else {
            applyLegacyLocale(context, locale);
        }
        ButtonMasterUtils.setAppContext(context);
    }

    public static Configuration getOverrideConfiguration(Context context) {
        return getLocaleConfiguration(context);
    }

    public static Configuration getLocaleConfiguration(Context context) {
        Locale locale = getStoredLocale(context);
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage())
                && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        // Side effect: the JVM default locale changes for the whole process.
        Locale.setDefault(locale);
        // Works on a copy, so the context's own resources are not changed. Layout direction
        // follows the locale (right-to-left for ar, fa and ur), and on O and later a one-entry
        // LocaleList makes the list's first entry agree with it.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.setLocales(new LocaleList(locale));
        }
        return config;
    }

    public static void applyLegacyLocale(Context context, Locale locale) {
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage())
                && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        // The default locale is set even when the method then returns because resources is null.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        if (resources == null) return;
        // Mutates the Configuration held by the resources and pushes it back with
        // updateConfiguration, instead of returning a new context.
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context wrapContextWithLocale(Context context, Locale locale) {
        if (DEFAULT.getLanguage().equalsIgnoreCase(locale.getLanguage())
                && DEFAULT.getCountry().equalsIgnoreCase(locale.getCountry())) {
            locale = getSystemLocale();
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The baseline is the first locale in the context's configuration on O and later, and the
        // JVM default below O. When language and country both match, the context comes back as is
        // and Locale.setDefault is not called. For example, a baseline of en_US against ENGLISH
        // ("en", "") differs in country, so the context is wrapped.
        boolean differentLanguage = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Locale language = configuration.getLocales().get(0);
            if (language.getLanguage().equalsIgnoreCase(locale.getLanguage())
                    && language.getCountry().equalsIgnoreCase(locale.getCountry())) {
                differentLanguage = false;
            }
        } else {
            final Locale language = Locale.getDefault();
            if (language.getLanguage().equalsIgnoreCase(locale.getLanguage())
                    && language.getCountry().equalsIgnoreCase(locale.getCountry())) {
                differentLanguage = false;
            }
        }
        if (differentLanguage) {
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // UI_MODE_TYPE_UNDEFINED is 0, so this clears both the type bits and the night
                // bits of uiMode in the copy.
                configuration.uiMode = Configuration.UI_MODE_TYPE_UNDEFINED;
            }
            configuration.setLayoutDirection(locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                configuration.setLocales(new LocaleList(locale));
            }
            // Returns a new context built from the copy; the original context keeps its
            // configuration.
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }
}
