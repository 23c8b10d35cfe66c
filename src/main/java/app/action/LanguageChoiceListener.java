/*
 * Handles a choice from the language dialog. The chosen LocaleOption's language is applied at once
 * when it is empty, is "default", or is already installed as a split language. Otherwise it is
 * requested from the Play split install service. For a download, the method registers
 * LanguageInstallCallback for progress, AdvancedSettingsListener to record the session id, and
 * ChoiceClickListener for failure, and then it dismisses the dialog.
 */
package app.action;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.dialog.AlertDialogFragment;
import app.backup.LocaleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class LanguageChoiceListener implements AlertDialogFragment.ItemSelectListener {

    public final FragmentAdvancedSettings settings;
    public final ArrayList languages;
    public final Activity activity;
    public final AlertDialogFragment dialog;

    public LanguageChoiceListener(FragmentAdvancedSettings settings, ArrayList arrayList, FragmentActivity activity, AlertDialogFragment alertDialogFragment) {
        this.settings = settings;
        this.languages = arrayList;
        this.activity = activity;
        this.dialog = alertDialogFragment;
    }

    @Override
    public final void onItemSelected(int i) {
        boolean installed;
        FragmentAdvancedSettings advancedSettings = settings;
        Locale locale = ((LocaleUtils.LocaleOption) languages.get(i)).locale;
        String language = locale.getLanguage();
        // An empty or "default" language needs no language split, so the locale is applied and
        // only this activity finishes.
        if (TextUtils.isEmpty(language) || "default".equalsIgnoreCase(language)) {
            advancedSettings.applyLocale(locale);
            this.activity.finish();
            return;
        }
        // The manager is kept on the fragment so that LanguageInstallCallback can later use it to
        // show the confirmation dialog.
        advancedSettings.settingsStore = SplitInstallManagerFactory.create(activity);
        Iterator it = advancedSettings.settingsStore.getInstalledLanguages().iterator();
        while (true) {
            if (it.hasNext()) {
                // The requested language counts as installed when it contains any installed
                // language code, and the first match ends the loop. If the installed set is empty,
                // the language counts as not installed.
                if (language.contains((String) it.next())) {
                    installed = true;
                    break;
                }
            } else {
                installed = false;
                break;
            }
        }
        if (installed) {
            advancedSettings.applyLocale(locale);
            // finishAffinity closes every activity in this task that shares the affinity, so no
            // screen keeps the old locale.
            this.activity.finishAffinity();
            return;
        }
        // The language pack is missing: request it and follow the install progress
        advancedSettings.settingsStore.registerListener(new LanguageInstallCallback(advancedSettings, locale, this.activity));
        SplitInstallRequest.Builder requestBuilder = SplitInstallRequest.newBuilder();
        requestBuilder.addLanguage(Locale.forLanguageTag(language));
        Task<Integer> task = advancedSettings.settingsStore.startInstall(requestBuilder.build());
        // The state listener ignores updates until this success listener has stored the session's
        // id in selectedIndex.
        AdvancedSettingsListener successListener = new AdvancedSettingsListener(advancedSettings);
        task.addOnSuccessListener(successListener);
        // Action 2 is given to ChoiceClickListener, but only its onFailure is used here, to hide
        // the loader and handle a network error.
        ChoiceClickListener failureListener = new ChoiceClickListener(advancedSettings, 2);
        task.addOnFailureListener(failureListener);
        AlertDialogFragment alertDialogFragment = this.dialog;
        alertDialogFragment.dismissAllowingStateLoss();
    }
}
