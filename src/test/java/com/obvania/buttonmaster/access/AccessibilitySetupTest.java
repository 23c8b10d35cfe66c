/*
 * These tests walk through ActivityAccessibilitySetup's screens and buttons and the WorkManager
 * check that reopens it. A starter such as ActivityAccessibilitySetup.start or
 * ButtonMasterUtils.openAccessibilitySetup records an activity start. open() builds the activity
 * from that intent, and tests click the binding's buttons, then read the stored agreement, the
 * IsNormalStop flag or the next started intent. The state shared between screens is the
 * AppAccServiceUserAgreed preference and the IsNormalStop flag in AppAccServiceSettings; the tests
 * set these first to choose which screen appears.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ActivityAccessibilitySetup: the screens it shows and what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilitySetupTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The flattened component name the system settings use for an enabled accessibility service,
     * "package/class".
     */
    final String serviceKey = "com.obvania.buttonmaster/" + ServiceAppAccessibility.class.getName();

    @Before
    public void systemHasAccessibilitySettings() {
        // Registers a system accessibility settings activity on the shadow package manager, so the
        // setup's intent for ACTION_ACCESSIBILITY_SETTINGS resolves to an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.AccessibilitySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), info);
    }

    /** Opens the setup the way the given starter asked for it. */
    ActivityAccessibilitySetup open() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAccessibilitySetup.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityAccessibilitySetup.class, started).setup().get();
    }

    void assertOpensAccessibilitySettings(ActivityAccessibilitySetup setup) {
        Intent settings = shadowOf(setup).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // The service key travels inside the show-fragment-args bundle, so the settings screen is
        // opened for this service's entry.
        assertEquals(serviceKey, settings.getBundleExtra(":settings:show_fragment_args").getString(":settings:fragment_args_key"));
        // Opening the system settings also finishes the setup screen.
        assertTrue(setup.isFinishing());
    }

    @Test
    public void agreeingLeadsThroughTheFeatureConfirmToTheSystemSettings() {
        AppFeatureSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgreed", false);
        ActivityAccessibilitySetup.start(app, ButtonMasterUtils.getAppName(), ServiceAppAccessibility.class.getName());
        ActivityAccessibilitySetup setup = open();
        // Before agreement, the cancel button carries the agree label and acts as the positive
        // choice.
        assertEquals(app.getString(R.string.action_agree), setup.binding.cancelButton.getText().toString());
        setup.binding.cancelButton.performClick();
        assertTrue(AppFeatureSettings.getInstance().prefs.getBoolean("AppAccServiceUserAgreed", false));
        // After agreeing, the same button turns into the enable prompt; a second click leaves for
        // the settings.
        assertEquals(app.getString(R.string.enable), setup.binding.cancelButton.getText().toString());
        setup.binding.cancelButton.performClick();
        assertOpensAccessibilitySettings(setup);
    }

    @Test
    public void denyingStopsTheRunningService() {
        AppFeatureSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgreed", false);
        // Marks the service as enabled, so denying has a running service to stop.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceKey);
        ActivityAccessibilitySetup.start(app, ButtonMasterUtils.getAppName(), ServiceAppAccessibility.class.getName());
        ActivityAccessibilitySetup setup = open();
        // okButton is the deny choice on the first screen.
        setup.binding.okButton.performClick();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.obvania.buttonmaster.ServiceAppAccessibility.action.OFF_SERVICE", stop.getAction());
        assertFalse(AppFeatureSettings.getInstance().prefs.getBoolean("AppAccServiceUserAgreed", true));
        // Denial stores a normal stop, so a later visit asks for the feature again instead of
        // jumping to the enable prompt.
        assertTrue(app.getSharedPreferences("AppAccServiceSettings", 0).getBoolean("IsNormalStop", false));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void anAbnormalStopGoesStraightToTheEnablePrompt() {
        AppFeatureSettings.getInstance().prefs.putBoolean("AppAccServiceUserAgreed", true);
        // An abnormal stop with agreement already given skips the feature screen.
        ServiceAppAccessibility.saveNormalStop(app, false);
        ActivityAccessibilitySetup.start(app, ButtonMasterUtils.getAppName(), ServiceAppAccessibility.class.getName());
        ActivityAccessibilitySetup setup = open();
        assertEquals(app.getString(R.string.dialog_title_enable_service), setup.getTitle().toString());
        // The next visit asks for the feature again.
        assertTrue(app.getSharedPreferences("AppAccServiceSettings", 0).getBoolean("IsNormalStop", false));
        setup.binding.cancelButton.performClick();
        assertOpensAccessibilitySettings(setup);
    }

    @Test
    public void theCheckIsCancelledWhenTheServiceHandlesTheAction() throws Exception {
        // Sending an action also enqueues the unique state-check work, which stays enqueued until
        // the service handles the action.
        ServiceAppAccessibility.sendHome(app);
        WorkManager workManager = WorkManager.getInstance(app);
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("TAG_CHECK_ACC_STATE").get().get(0).getState());
        Intent sent = shadowOf(app).getNextStartedService();
        ServiceAppAccessibility service = Robolectric.buildService(ServiceAppAccessibility.class, sent).create().get();
        shadowOf(service).setSystemActions(Collections.singletonList(new AccessibilityAction(AccessibilityService.GLOBAL_ACTION_HOME, null)));
        // The service is not connected here; onStartCommand alone, with HOME listed, is enough to
        // cancel the check.
        service.onStartCommand(sent, 0, 1);
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("TAG_CHECK_ACC_STATE").get().get(0).getState());
    }

    @Test
    public void anUnhandledActionReopensTheSetupFiveSecondsLater() throws Exception {
        // Builds the check worker directly with the service named in its input, without going
        // through WorkManager scheduling.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("service", "ServiceAppAccessibility").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app,
                MyWorkMgr.AccessibilityStateCheckWorker.class.getName(), parameters);
        long start = System.currentTimeMillis();
        // startWork blocks for at least five seconds before it succeeds, so the wait is capped at
        // ten.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(10, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // An action nobody handled counts as an abnormal stop, which makes the reopened setup go
        // straight to the enable prompt.
        assertFalse(app.getSharedPreferences("AppAccServiceSettings", 0).getBoolean("IsNormalStop", true));
        assertEquals(ActivityAccessibilitySetup.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDisableRequestOffersTheSystemSettings() {
        // The final true asks for the disable flow: the button reads disable and the title names
        // the app.
        ButtonMasterUtils.openAccessibilitySetup(app, "feature", true);
        ActivityAccessibilitySetup setup = open();
        assertEquals(app.getString(R.string.disable), setup.binding.cancelButton.getText().toString());
        assertTrue(setup.binding.titleView.getText().toString().contains(ButtonMasterUtils.getAppName()));
        setup.binding.cancelButton.performClick();
        assertOpensAccessibilitySettings(setup);
    }
}
