package app.action;

import android.app.Activity;
import android.content.IntentSender;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import java.util.Locale;

/**
 * Follows language pack install updates for the session started in LanguageChoiceListener.
 */
public final class LanguageInstallCallback implements l5.d_2 {

    public final FragmentAdvancedSettings settings;
    public final Locale locale;
    public final Activity activity;

    public LanguageInstallCallback(FragmentAdvancedSettings settings, Locale locale, Activity activity) {
        this.settings = settings;
        this.locale = locale;
        this.activity = activity;
    }

    @Override
    public final void a(Object obj) {
        l5.c_2 state = (l5.c_2) obj;
        FragmentAdvancedSettings advancedSettings = settings;
        // Updates from other sessions are dropped, as are updates after selectedIndex has been
        // reset to -1.
        if (advancedSettings.selectedIndex != state.e()) {
            return;
        }
        // Session status: 1 pending, 2 downloading, 5 installed, 6 failed, 7 canceled, 8 needs user confirmation
        int status = state.f();
        if (status != 1) {
            if (status == 2) {
                try {
                    // Exceptions here are swallowed, and the loading state is left as it is.
                    state.g();
                    state.a();
                    return;
                } catch (Exception e) {
                    // ignored
                    return;
                }
            } else if (status != 5) {
                if (status != 6 && status != 7) {
                    if (status != 8) {
                        return;
                    }
                    l5.a_2 manager = advancedSettings.settingsStore;
                    if (manager == null) {
                        return;
                    }
                    try {
                        manager.c(state, this.activity);
                        return;
                    } catch (IntentSender.SendIntentException e2) {
                        // ignored
                        return;
                    }
                }
                // On failure or cancel, the session is cleared and loading is hidden; the locale
                // stays unchanged.
                advancedSettings.selectedIndex = -1;
                advancedSettings.showLoading(false);
                return;
            } else {
                if (advancedSettings.settingsStore == null) {
                    return;
                }
                advancedSettings.selectedIndex = -1;
                advancedSettings.showLoading(false);
                Locale locale2 = this.locale;
                // Once installed, the locale is applied and the whole task is finished.
                advancedSettings.applyLocale(locale2);
                this.activity.finishAffinity();
                return;
            }
        }
        // Status 1 only shows loading.
        advancedSettings.showLoading(true);
    }
}
