package app.core;

import android.content.Context;

import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.async.AsyncEventRunner;
import app.background.BackgroundRunner;
import app.compare.ReportComparator;
import app.features.FeatureCache;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.reports.ErrorReport;
import app.settings.FloatingBtnSettings;
import app.crash.CrashGuard;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.ButtonEditFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.SoundSettingsFragment;
import app.startup.InitFlag;
import app.widget.ValueFormatter;

import app.util.Checks;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

/**
 * One class serves several listener interfaces. The kind value is fixed at construction and picks
 * the branch each callback runs, so kinds a callback does not list fall through to its default.
 */
public final class DialogCallback implements com.facebook.internal.e_2.a_2, AlertDialogFragment.PositiveListener, ValueFormatter, DelayDialogFragment.DelayListener, AlertDialogFragment.NegativeListener, ButtonEditFragment.DeleteListener {
    // Selects which callback behaviour this instance provides.
    public final int kind;

    public DialogCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void j(boolean enabled) {
        switch (this.kind) {
            case 0:
                if (enabled) {
                    int appEventsFlag = com.facebook.appevents.l_2.a;
                    if (!CrashGuard.isReported(com.facebook.appevents.l_2.class)) {
                        try {
                            com.facebook.appevents.k_2 callback = new com.facebook.appevents.k_2();
                            com.facebook.internal.j_2.f.add(callback);
                            com.facebook.internal.j_2.c();
                        } catch (Throwable error) {
                            CrashGuard.reportCrash(com.facebook.appevents.l_2.class, error);
                        }
                    }
                }
                return;
            case 1: {
                AppSdk instance = AppSdk.instance;
                return;
            }
            case 2:
                if (enabled) {
                    AsyncEventRunner runner = AsyncEventRunner.INSTANCE;
                    if (!CrashGuard.isReported(AsyncEventRunner.class)) {
                        try {
                            // An Exception from getting or using the executor is swallowed here.
                            // Only other Throwables reach the outer reportCrash.
                            try {
                                AppSdk.getExecutor().execute(new com.facebook.appevents.b_2(4));
                            } catch (Exception ignored) {
                                com.facebook.internal.u_2 utility = com.facebook.internal.u_2.a;
                                AppSdk instance = AppSdk.instance;
                            }
                        } catch (Throwable error) {
                            CrashGuard.reportCrash(AsyncEventRunner.class, error);
                        }
                    }
                }
                return;
            case 3:
                if (enabled) {
                    BackgroundRunner runner = BackgroundRunner.INSTANCE;
                    if (!CrashGuard.isReported(BackgroundRunner.class)) {
                        try {
                            com.facebook.appevents.b_2 task = new com.facebook.appevents.b_2(8);
                            com.facebook.internal.u_2 utility = com.facebook.internal.u_2.a;
                            // As in kind 2, an Exception from the executor is dropped without
                            // being reported.
                            try {
                                AppSdk.getExecutor().execute(task);
                            } catch (Exception ignored) {
                            }
                        } catch (Throwable error) {
                            CrashGuard.reportCrash(BackgroundRunner.class, error);
                        }
                    }
                }
                return;
            case 4:
                if (enabled) {
                    InitFlag initFlag = InitFlag.INSTANCE;
                    if (!CrashGuard.isReported(InitFlag.class)) {
                        try {
                            InitFlag.flag.set(true);
                            InitFlag.run();
                        } catch (Throwable error) {
                            CrashGuard.reportCrash(InitFlag.class, error);
                        }
                    }
                }
                return;
            case 5:
                if (enabled) {
                    FeatureCache cache = FeatureCache.INSTANCE;
                    if (!CrashGuard.isReported(FeatureCache.class)) {
                        try {
                            FeatureCache featureCache = FeatureCache.INSTANCE;
                            // This nested guard is keyed on the instance, while the outer one is
                            // keyed on the class. A settings failure is reported here, and the
                            // code still goes on to the ready check.
                            if (!CrashGuard.isReported(featureCache)) {
                                try {
                                    com.facebook.internal.j_2 settingsManager = com.facebook.internal.j_2.a;
                                    com.facebook.internal.i_2 settings = com.facebook.internal.j_2.f(AppSdk.getAppId(), false);
                                    // A null settings result leaves any earlier FeatureCache.value
                                    // in place.
                                    if (settings != null) {
                                        FeatureCache.value = settings.n;
                                    }
                                } catch (Throwable error) {
                                    CrashGuard.reportCrash(featureCache, error);
                                }
                            }
                            // Sets ready whenever a value is present, even one left from an
                            // earlier call. Nothing here ever resets it to false.
                            if (FeatureCache.value != null) {
                                FeatureCache.ready = true;
                            }
                        } catch (Throwable error) {
                            CrashGuard.reportCrash(FeatureCache.class, error);
                        }
                    }
                }
                return;
            default:
                if (enabled) {
                    AppSdk instance = AppSdk.instance;
                    // Reports are gathered only when SdkFlags is enabled and u_2.s() returns
                    // false.
                    if (SdkFlags.isEnabled()) {
                        if (com.facebook.internal.u_2.s()) {
                            return;
                        }
                        File reportDir = ViewUtils.getReportDir();
                        File[] files = new File[0];
                        // Without a report directory, files stays empty and an empty array is
                        // still sent.
                        if (reportDir != null) {
                            File[] listed = reportDir.listFiles(new com.facebook.internal.t_2(3));
                            // listFiles returns null when the directory cannot be read. That
                            // result goes through the check before it is used.
                            Checks.checkNotNullExpressionValue(listed, 
                            "reportDir.listFiles { dir, name ->\n      name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
                            files = listed;
                        }
                        ArrayList reports = new ArrayList();
                        int length = files.length;
                        int index = 0;
                        while (index < length) {
                            File reportFile = files[index];
                            index++;
                            ErrorReport errorReport = new ErrorReport(reportFile);
                            // A file whose report lacks a payload or a signature is left out.
                            if (!(errorReport.payload != null && errorReport.signature != null)) {
                                errorReport = null;
                            }
                            if (errorReport != null) {
                                reports.add(errorReport);
                            }
                        }
                        ReportComparator reportComparator = new ReportComparator(2);
                        // The sort runs before the cap, so the comparator's order decides which
                        // reports fit under the limit.
                        if (reports.size() > 1) {
                            Collections.sort(reports, reportComparator);
                        }
                        JSONArray array = new JSONArray();
                        // At most 1000 entries go into the array. For example, 1500 reports send
                        // indices 0 to 999, yet SdkCallback receives the full list.
                        for (int i = 0; i < reports.size() && i < 1000; i++) {
                            array.put(reports.get(i));
                        }
                        ViewUtils.sendReports("error_reports", array, new SdkCallback(3, reports));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void setLongPressTimeout(long timeout) {
        int buttonSettingsIndex = ActivityButtonSettings.DEFAULT_INDEX;
        // Writes the raw timeout with no range check. This ignores kind, so every instance writes
        // the same key.
        FloatingBtnSettings.getInstance().store.put("LongPressTimeout", timeout);
    }

    @Override
    public final String formatPercent(float value) {
        switch (this.kind) {
            case 9:
                int buttonSettingsIndex = ActivityButtonSettings.DEFAULT_INDEX;
                String fmt = "%.2f%%";
                // Maps 0 to 255 onto a two-decimal percentage, so 128 gives 50.20%. The default
                // locale picks the decimal separator, for example 50,20%.
                return String.format(Locale.getDefault(), fmt, Float.valueOf((value * 100.0f) / 255.0f));
            default:
                int menuEditorValue = ActivityMenuEditor.EMPTY_VALUE;
                String fmt2 = "%d%%";
                // The cast truncates toward zero, so 49.9 shows as 49%. The value is taken as
                // already a percentage.
                return String.format(Locale.getDefault(), fmt2, Integer.valueOf((int) value));
        }
    }

    @Override
    public final void onNegative() {
        switch (this.kind) {
            case 13:
                int flashLightValue = ActivityFlashLight.UNSET_VALUE;
                // Only kind 13 acts on the negative button, passing a fixed package id to
                // openStore.
                ButtonMasterUtils.openStore("com.obvania.flashlight");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPickerAction() {
        int pickerIndex = ActivityPickerAction.DEFAULT_INDEX;
    }

    @Override
    public final void onPositive() {
        switch (this.kind) {
            case 7: {
                int index = AppsChooserFragment.DEFAULT_INDEX;
                return;
            }
            case 8: {
                int index = SoundSettingsFragment.DEFAULT_INDEX;
                return;
            }
            case 10: {
                int index = ActivityButtonSettings.DEFAULT_INDEX;
                return;
            }
            case 12: {
                int index = ActivityButtonSettings.DEFAULT_INDEX;
                return;
            }
            case 14:
            case 17:
                return;
            case 18:
            // Kind 18 and every unlisted kind share this branch.
            default: {
                Context context = ButtonMasterUtils.appContext;
                return;
            }
            case 16: {
                int value = ActivityMenuEditor.EMPTY_VALUE;
                return;
            }
            case 19: {
                int index = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                return;
            }
            case 20: {
                int index = FragmentAdvancedSettings.DEFAULT_INDEX;
                return;
            }
            case 21: {
                int index = FragmentAdvancedSettings.DEFAULT_INDEX;
                return;
            }
            case 22: {
                int index = FragmentAdvancedSettings.DEFAULT_INDEX;
                return;
            }
            case 23: {
                int index = FragmentAdvancedSettings.DEFAULT_INDEX;
                return;
            }
        }
    }
}
