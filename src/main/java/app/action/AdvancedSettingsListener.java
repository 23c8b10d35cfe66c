/*
 * Records the session id that a successful language-pack install request delivers, by storing it
 * in the settings fragment's selectedIndex. LanguageInstallCallback then handles only state
 * updates whose session id matches that value.
 */
package app.action;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import com.google.android.gms.tasks.OnSuccessListener;

public final class AdvancedSettingsListener implements FragmentAdvancedSettings.AdvancedSettingsAdapter.ItemActionListener, OnSuccessListener<Integer> {

    public final FragmentAdvancedSettings settings;
    public final FragmentAdvancedSettings fragment;

    public AdvancedSettingsListener(FragmentAdvancedSettings settings) {
        this.settings = settings;
        this.fragment = settings;
    }

    @Override
    public final void onSuccess(Integer tag) {
        Integer sessionId = tag;
        FragmentAdvancedSettings advancedSettings = settings;
        advancedSettings.selectedIndex = sessionId;
    }
}
