package app.action;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.tasks.b_2;

public final class AdvancedSettingsListener implements FragmentAdvancedSettings.AdvancedSettingsAdapter.ItemActionListener, b_2 {

    public final FragmentAdvancedSettings settings;

    public AdvancedSettingsListener(FragmentAdvancedSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void b(Object tag) {
        // Keeps the install session id. LanguageInstallCallback ignores updates from any session
        // that doesn't match selectedIndex.
        Integer sessionId = (Integer) tag;
        FragmentAdvancedSettings advancedSettings = settings;
        advancedSettings.selectedIndex = sessionId;
    }
}
