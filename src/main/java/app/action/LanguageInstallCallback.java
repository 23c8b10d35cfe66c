/*
 * Follows a language-pack install session for the advanced settings fragment and reacts when its
 * state changes. Only updates whose session id equals the fragment's selectedIndex, which
 * AdvancedSettingsListener sets, are handled. A pending session shows the loader. An installed
 * session applies the locale and closes the task's activities. A failed or canceled session resets
 * selectedIndex to -1 and hides the loader. A request for confirmation opens the Play confirmation
 * dialog.
 */
package app.action;

import android.app.Activity;
import android.content.IntentSender;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

import java.util.Locale;

public final class LanguageInstallCallback implements SplitInstallStateUpdatedListener {

    public final FragmentAdvancedSettings settings;
    public final Locale locale;
    public final Activity activity;

    public LanguageInstallCallback(FragmentAdvancedSettings settings, Locale locale, Activity activity) {
        this.settings = settings;
        this.locale = locale;
        this.activity = activity;
    }

    @Override
    public final void onStateUpdate(SplitInstallSessionState state) {
        FragmentAdvancedSettings advancedSettings = settings;
        // Updates for other sessions, or updates that arrive before the session id is recorded,
        // are dropped here.
        if (advancedSettings.selectedIndex != state.sessionId()) {
            return;
        }
        // Session status: 1 pending, 2 downloading, 5 installed, 6 failed, 7 canceled, 8 needs user confirmation
        int status = state.status();
        if (status != 1) {
            if (status == 2) {
                try {
                    state.bytesDownloaded();
                    state.totalBytesToDownload();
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
                    SplitInstallManager manager = advancedSettings.settingsStore;
                    if (manager == null) {
                        return;
                    }
                    try {
                        // Request code 0 is the code under which the activity receives the result
                        // of the confirmation.
                        manager.startConfirmationDialogForResult(state, this.activity, 0);
                        return;
                    } catch (IntentSender.SendIntentException e2) {
                        // ignored
                        return;
                    }
                }
                // Setting -1 stops tracking the session, so any later updates for it are ignored.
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
                advancedSettings.applyLocale(locale2);
                this.activity.finishAffinity();
                return;
            }
        }
        // This line is reached only for status 1 (pending), which shows the loader.
        advancedSettings.showLoading(true);
    }
}
