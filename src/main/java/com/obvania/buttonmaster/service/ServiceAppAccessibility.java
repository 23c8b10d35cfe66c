/*
 * Accessibility service that carries out system actions such as back, home, recents, lock screen,
 * screenshot, notification shade and power menu for the rest of the app, and optionally tracks
 * which app is in the foreground. Callers use the static sender methods, which start the service
 * with an action string; onStartCommand dispatches on that string, checks that the system offers
 * the action, then performs it, schedules a delayed task, opens the accessibility setup screen or
 * shows a toast. Window state change events are switched on or off at runtime through
 * setServiceInfo, following shouldShowOverlay. Each qualifying window change is debounced for 500
 * ms through PackageChangeHandler, which then broadcasts the new foreground package locally. For
 * screenshots on API 28 and later, the service saves the file counts of two screenshot folders,
 * watches both folders and posts a 5 second timeout on the same handler. A preference flag records
 * whether the last stop went through onDestroy.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import app.settings.ScreenshotSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.listeners.DelayedBackTask;
import app.service.listeners.PrimaryDirObserver;
import app.service.listeners.SecondaryDirObserver;
import app.service.listeners.DelayedActionTask;

public class ServiceAppAccessibility extends AccessibilityService {

    /**
     * Set from the "fromFBService" extra of every start intent. Only the HOME and RETURN_HOME_LOCK
     * cases read it, raising their delay from 10 to 100 ms.
     */
    public boolean fromFloatingBall;
    /**
     * Last package stored by PackageChangeHandler. It is reset to "" whenever window tracking is
     * switched on or off; event package names are never empty, so the next event always counts as
     * a change.
     */
    public String foregroundPackage = null;
    /**
     * Created on first use by onAccessibilityEvent or the screenshot path. It runs on the main
     * looper, also carries screenshotTimeoutTask, and is cleared in onDestroy.
     */
    public PackageChangeHandler handler;
    /**
     * Package names of the installed input methods, refilled each time enableWindowEvents turns
     * window events on. onAccessibilityEvent uses them to treat a keyboard's soft input window as
     * full screen.
     */
    public final ArrayList inputMethodPackages = new ArrayList();

    public PrimaryDirObserver primaryDirObserver;
    /**
     * Entry count of ScreenshotSettings.picturesDir saved just before a screenshot is taken;
     * checkNewScreenshots compares the current count against it.
     */
    public long primaryFileCount;

    public SecondaryDirObserver secondaryDirObserver;
    /**
     * Entry count of ScreenshotSettings.dcimDir saved just before a screenshot is taken, for the
     * same comparison as primaryFileCount.
     */
    public long secondaryFileCount;

    public int unusedCounter = 0;

    public ServiceAppAccessibility() {
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
    }

    /**
     * This is the first point at which the service has a context. It fills
     * ButtonMasterUtils.appContext if no other component has done so, because
     * isAccessibilityEnabled, openAccessibilitySetup and the screenshot code all read it.
     */
    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
    }

    /**
     * Compares the current entry count of the pictures folder, then of the DCIM folder, with the
     * counts saved when the screenshot was started. It opens the media browser on the first folder
     * whose count differs in either direction and returns true; for example, saved 12 and now 13
     * opens picturesDir. If neither count changed, it opens the browser only when show is true,
     * using the last value of dirPath, the DCIM folder.
     */
    public final boolean checkNewScreenshots(boolean show) {
        // Runs on every call, before any folder is checked.
        ServiceFloatingBall.sendShowHideIcon(this, true);

        String dirPath = ScreenshotSettings.picturesDir;
        File dir = new File(dirPath);
        // open the media browser when a new file appeared in a screenshot folder
        if (dir.isDirectory() && dir.listFiles() != null) {
            try {
                File[] files = dir.listFiles();
                // If the listing throws, the exception is caught and this folder is treated as
                // unchanged, so the DCIM check still runs.
                if (files != null && this.primaryFileCount != files.length) {
                    ActivityMediaBrowser.startBrowser(ButtonMasterUtils.appContext, dirPath, "");
                    return true;
                }
            }
            catch (Exception ignore) {
            }
        }

        dirPath = ScreenshotSettings.dcimDir;
        dir = new File(dirPath);
        if (dir.isDirectory() && dir.listFiles() != null) {
            try {
                File[] files = dir.listFiles();
                if (files != null && this.secondaryFileCount != files.length) {
                    ActivityMediaBrowser.startBrowser(ButtonMasterUtils.appContext, dirPath, "");
                    return true;
                }
            }
            catch (Exception ignore) {
            }
        }

        if (show) {
            ActivityMediaBrowser.startBrowser(ButtonMasterUtils.appContext, dirPath, "");
            return true;
        }
        return false;
    }

    /**
     * Adds window state change events to the service's event mask. It returns early when the mask
     * already has them, so the input method list is rebuilt only when tracking actually turns on.
     * Clearing foregroundPackage first makes sure the first event after enabling is reported.
     */
    public final void enableWindowEvents() {
        AccessibilityServiceInfo serviceInfo = getServiceInfo();
        if (serviceInfo == null) {
            return;
        }
        if ((serviceInfo.eventTypes & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) > 0) {
            return;
        }

        this.foregroundPackage = "";
        serviceInfo.eventTypes |= AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        setServiceInfo(serviceInfo);

        // Collect the installed input method packages
        InputMethodManager imm = (InputMethodManager) ButtonMasterUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            ArrayList list = this.inputMethodPackages;
            list.clear();
            List<InputMethodInfo> inputMethodInfos = imm.getInputMethodList();
            for (InputMethodInfo info : inputMethodInfos) {
                list.add(info.getPackageName());
            }
        }
    }

    /**
     * Returns true only on API 30 and later, when getSystemActions returns null or an empty list,
     * or throws. Older versions return false. Action cases use it to choose between opening the
     * setup screen and showing a "not supported" toast.
     */
    public final boolean isGlobalActionUnsupported() {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                List actions = getSystemActions();
                return (actions == null || actions.size() <= 0);
            }
            catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Narrows window state changes down to full-screen windows and schedules a foreground change
     * report. Besides windows the event marks as full screen, two cases count as full screen: one
     * fixed package, and a window of an installed input method whose class name contains
     * SoftInputWindow.
     */
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }

        if (TextUtils.isEmpty(event.getPackageName())) {
            return;
        }

        String pkgName = event.getPackageName().toString();
        boolean isFullScreen = event.isFullScreen();

        // This single package is counted as full screen even when the event does not mark its
        // window as full screen.
        if (! isFullScreen && (pkgName.equalsIgnoreCase("com.amazon.avod.thirdpartyclient"))) {
            isFullScreen = true;
        }

        // Treat the soft input window of an input method as full screen
        if (! isFullScreen) {
            String className = TextUtils.isEmpty(event.getClassName()) ? "" : event.getClassName().toString();

            // The loop breaks at the first input method package equal to the event's package,
            // whether or not the class name matched.
            Iterator it = this.inputMethodPackages.iterator();
            while (it.hasNext()) {
                String packageName = (String) it.next();
                if (! pkgName.equalsIgnoreCase(packageName)) {
                    continue;
                }
                if (!TextUtils.isEmpty(className) && className.contains("SoftInputWindow")) {
                    isFullScreen = true;
                }
                break;
            }
        }
        if (! isFullScreen) {
            return;
        }

        // On API 23 and later, events from this app itself count only if their class resolves to a
        // declared activity; getActivityInfo throws otherwise and leaves ok false. System UI
        // events are always dropped on these versions.
        if (Build.VERSION.SDK_INT >= 23) {
            if (pkgName.equalsIgnoreCase("com.obvania.buttonmaster")) {
                boolean ok = false;
                try {
                    String pkg = event.getPackageName().toString();
                    String clsName = event.getClassName().toString();
                    ComponentName component = new ComponentName(pkg, clsName);
                    getPackageManager().getActivityInfo(component, 0);
                    ok = true;
                }
                catch (Exception ignore) {
                }
                if (! ok) {
                    return;
                }
            }

            if (pkgName.equalsIgnoreCase("com.android.systemui")) {
               return;
            }
        }

        if (pkgName.equals(this.foregroundPackage)) {
            return;
        }
        // The shared ButtonMasterUtils.foregroundPackage changes at once, while the service's own
        // field changes only when the delayed message is handled.
        ButtonMasterUtils.foregroundPackage = pkgName;

        if (this.handler == null) {
            this.handler = new PackageChangeHandler(this);
        }
        // Removing any pending message 0 first debounces the report: after a switch to app A and
        // then to B within 500 ms, only B is delivered.
        this.handler.removeMessages(0);
        Message msg = this.handler.obtainMessage(0);
        Bundle data = new Bundle();
        data.putString("pkg_name", pkgName);
        msg.setData(data);
        this.handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Stops the directory observers and the screenshot timeout, removes every pending handler
     * message, then writes IsNormalStop as true.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopObservers();
        cancelScreenshotTimeout();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        saveNormalStop(this, true);
    }

    @Override
    public final void onInterrupt() {
    }

    /**
     * Writes IsNormalStop as false while the service is connected. It then matches the event mask
     * to shouldShowOverlay: window events are turned on when tracking is needed; otherwise they
     * are removed and foregroundPackage is cleared.
     */
    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        saveNormalStop(this, false);

        if (ServiceAppAccessibility.shouldShowOverlay()) {
            enableWindowEvents();
        }
        else {
            this.foregroundPackage = "";
            AccessibilityServiceInfo serviceInfo = getServiceInfo();
            if (serviceInfo != null) {
                serviceInfo.eventTypes &= (~ AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                setServiceInfo(serviceInfo);
            }
        }
    }

    /**
     * Handles one action per start intent and returns START_STICKY on every path. Most cases first
     * call MyWorkMgr.onActionHandled, which pairs with onActionRequested in the static senders,
     * then check hasSystemAction. If the action is missing, isGlobalActionUnsupported decides
     * between opening setup (no system actions reported at all) and a toast (a list exists but
     * lacks this action).
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        // This is read before the action is checked, so even an intent without an action
        // overwrites the flag.
        this.fromFloatingBall = intent.getBooleanExtra("fromFBService", false);

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_STICKY;
        }
        switch (action) {
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.BACK": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_BACK)) {
                    // The back action runs 100 ms later through DelayedBackTask with argument 1,
                    // not directly.
                    new Handler().postDelayed(new DelayedBackTask(this, 1), 100);
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.HOME": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_HOME)) {
                    // The delay is 10 ms normally and 100 ms when the request came from the
                    // floating ball service.
                    long delay = 10;
                    if (this.fromFloatingBall) {
                        delay = 100;
                    }
                    new Handler().postDelayed(new DelayedActionTask(this, 0), delay);
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.RETURN_HOME_LOCK": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_HOME)) {
                    long delay = 10;
                    if (this.fromFloatingBall) {
                        delay = 100;
                    }
                    // Uses the same delays as HOME, but hands off to DelayedBackTask with argument
                    // 0 instead of DelayedActionTask.
                    new Handler().postDelayed(new DelayedBackTask(this, 0), delay);
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.SCREENSHOT": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT)) {
                    // On API 26 and 27, hasSystemAction returns true but this branch is skipped,
                    // so nothing happens; the screenshot global action exists only from API 28.
                    if (Build.VERSION.SDK_INT >= 28) {
                        boolean obs = ScreenshotSettings.getInstance().isResultPage();
                        // With the result page option on, the old observers are stopped, the
                        // current counts of both folders are saved, both folders are watched, and
                        // the 5 second timeout is re-armed. checkNewScreenshots later compares
                        // against these saved counts.
                        if (obs) {
                            stopObservers();
                            this.unusedCounter = 0;

                            File dir = new File(ScreenshotSettings.picturesDir);
                            if (dir.isDirectory()) {
                                try {
                                    File[] files = dir.listFiles();
                                    // If the listing throws, the count from the previous
                                    // screenshot stays in place.
                                    if (files != null)
                                        this.primaryFileCount = files.length;
                                }
                                catch (Exception ignore) {
                                }
                            }

                            this.primaryDirObserver = new PrimaryDirObserver(this, dir);
                            this.primaryDirObserver.startWatching();

                            File dir2 = new File(ScreenshotSettings.dcimDir);

                            if (dir2.isDirectory()) {
                                try {
                                    File[] files2 = dir2.listFiles();
                                    if (files2 != null)
                                        this.secondaryFileCount = files2.length;
                                }
                                catch (Exception ignore) {
                                }
                            }

                            this.secondaryDirObserver = new SecondaryDirObserver(this, dir2);
                            this.secondaryDirObserver.startWatching();

                            // Any earlier timeout is removed before posting, so two screenshots in
                            // quick succession leave only one pending timeout.
                            cancelScreenshotTimeout();

                            if (this.handler == null) {
                                this.handler = new PackageChangeHandler(this);
                            }
                            this.handler.postDelayed(this.screenshotTimeoutTask, 5000);
                        }
                        else if (AppSettings.getInstance().isFloatingBallEnabled()) {
                            // Without the result page option, the floating ball service, if it is
                            // enabled, receives sendShowHideIcon with true after 1500 ms.
                            new Handler().postDelayed(() -> ServiceFloatingBall.sendShowHideIcon(ButtonMasterUtils.appContext, true), 1500);
                        }

                        // The screenshot is taken only after the observers have started watching.
                        // If performGlobalAction returns false, the setup screen opens.
                        if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT)) {
                            openAccessibilitySetup();
                        }
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.LAST_APP": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_RECENTS)) {
                    // Recents opens immediately, and DelayedActionTask with argument 1 follows 220
                    // ms later.
                    performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    new Handler().postDelayed(new DelayedActionTask(this, 1), 220);
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmasterls": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)) {
                    // Both API branches behave the same way: if the lock action is refused, the
                    // setup screen opens.
                    if (Build.VERSION.SDK_INT >= 28) {
                        if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)) {
                            openAccessibilitySetup();
                        }
                    }
                    else if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN)) {
                        openAccessibilitySetup();
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.OFF_SERVICE": {
                // disableSelf exists only from API 24; on older versions this request does
                // nothing.
                if (Build.VERSION.SDK_INT >= 24) {
                    disableSelf();
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.LAUNCH_ACTIVITY": {
                MyWorkMgr.onActionHandled();
                // Only an intent that resolves to one of the three activities of this package
                // listed below is started. A missing extra, an unresolvable intent, another
                // package or a blank class name ends the case silently.
                Intent activityIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (activityIntent == null)
                    break;
                ComponentName component = activityIntent.resolveActivity(getPackageManager());
                if (component == null || ! (getPackageName().equalsIgnoreCase(component.getPackageName())))
                    break;
                String className = component.getClassName();
                if (TextUtils.isEmpty( className)) {
                    break;
                }
                // List all the allowed activity names
                if (className.equalsIgnoreCase("com.obvania.buttonmaster.ui.ActivityMenu")
                        || className.equalsIgnoreCase("com.obvania.buttonmaster.ui.ActivityFakeScreenOff")
                        || className.equalsIgnoreCase("com.obvania.buttonmaster.ui.ActivityPerformActionHelper")) {
                    try {
                        // If the activity is not found, the default label is shown as a toast.
                        startActivity(activityIntent);
                    }
                    catch (ActivityNotFoundException e) {
                         ButtonMasterUtils.showShortToast(this, ButtonMasterUtils.getDefaultLabel());
                    }
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.CLOSE_SYSTEM_DIALOGS": {
                MyWorkMgr.onActionHandled();
                // Below API 31 this case does nothing; the dismiss notification shade action
                // exists only from API 31.
                if (Build.VERSION.SDK_INT >= 31) { // Android 12 (API 31)
                    if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE)) {
                        if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE)) {
                            openAccessibilitySetup();
                        }
                    }
                    else if (isGlobalActionUnsupported()) {
                        openAccessibilitySetup();
                    }
                    else {
                         ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                    }
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.NOTIFICATION": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)) {
                    if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS)) {
                        openAccessibilitySetup();
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.OPEN_QUICK_SETTINGS": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS)) {
                    if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS)) {
                        openAccessibilitySetup();
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.SPLIT_SCREEN": {
                MyWorkMgr.onActionHandled();
                // Unlike the other actions, split screen is attempted without hasSystemAction, and
                // its result is not checked.
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.RECENTS": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_RECENTS)) {
                    if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS)) {
                        openAccessibilitySetup();
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.SHOW_POWER_MENU": {
                MyWorkMgr.onActionHandled();
                if (hasSystemAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG)) {
                    if (! performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG)) {
                        openAccessibilitySetup();
                    }
                }
                else if (isGlobalActionUnsupported()) {
                    openAccessibilitySetup();
                }
                else {
                     ButtonMasterUtils.showShortToast(this, getString(R.string.not_system_supported));
                }
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.START_WINDOW_STATE_CHANGE": {
                enableWindowEvents();
                break;
            }
            case "com.obvania.buttonmaster.ServiceAppAccessibility.action.STOP_WINDOW_STATE_CHANGE": {
                // Does the same as the disabled branch of onServiceConnected: clears
                // foregroundPackage and removes window events from the mask.
                this.foregroundPackage = "";
                AccessibilityServiceInfo serviceInfo = getServiceInfo();
                if (serviceInfo != null) {
                    serviceInfo.eventTypes &= (~ AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    setServiceInfo(serviceInfo);
                }
                break;
            }
        }
        return START_STICKY;
    }

    /**
     * On API 30 and later, scans getSystemActions for the given id. Older versions have no such
     * list, so every action is reported as available.
     */
    public final boolean hasSystemAction(int actionId) {
        if (Build.VERSION.SDK_INT >= 30) {
            List<AccessibilityNodeInfo.AccessibilityAction> actions = getSystemActions();
            for (AccessibilityNodeInfo.AccessibilityAction action : actions) {
                if (action.getId() == actionId)
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Writes IsNormalStop as false, then opens ActivityAccessibilitySetup with the app name and
     * this service's class name. Action cases call it when an action is refused or no system
     * actions are reported.
     */
    public final void openAccessibilitySetup() {
        saveNormalStop(this, false);
        ActivityAccessibilitySetup.start(ButtonMasterUtils.appContext,
                ButtonMasterUtils.getAppName(), ServiceAppAccessibility.class.getName());
    }

    public static final int defaultState;
    public static final int LOG_NONE = 0;

    static {
        defaultState = 0;
    }

    /**
     * Each observer field is set to null after it stops watching, so a repeated call, such as
     * onDestroy after a screenshot, finds both null and does nothing.
     */
    public final void stopObservers() {
        FileObserver observer = this.primaryDirObserver;
        if (observer != null) {
            observer.stopWatching();
            this.primaryDirObserver = null;
        }
        observer = this.secondaryDirObserver;
        if (observer != null) {
            observer.stopWatching();
            this.secondaryDirObserver = null;
        }
    }

    @Override
    public final void onSystemActionsChanged() {
        super.onSystemActionsChanged();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Main-looper handler that turns a debounced message 0 carrying "pkg_name" into a foreground
     * change. It updates the service's foregroundPackage and, while shouldShowOverlay holds, sends
     * a local FOREGROUND_AP_CHANGED broadcast with the package. Because it holds the service only
     * weakly, a message that arrives after the service is collected is dropped.
     * screenshotTimeoutTask is posted to it as well.
     */
    public static final class PackageChangeHandler extends Handler {

        public PackageChangeHandler(ServiceAppAccessibility service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference(service);
        }

        public final WeakReference<ServiceAppAccessibility> serviceRef;

        @Override
        public final void handleMessage(Message msg) {
            ServiceAppAccessibility service = this.serviceRef.get();
            if (service == null) {
                return;
            }

            boolean switched = false;
            if (msg.what == 0) {
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                String packageName = (String) data.get("pkg_name");
                // A package equal to the one already stored sends nothing; for example, after A is
                // reported, a second message for A is ignored.
                if (! switched && ! TextUtils.isEmpty(packageName)) {
                    if (! packageName.equals(service.foregroundPackage)) {
                        service.foregroundPackage = packageName;
                        switched = true;
                    }
                }
            }
            if (switched) {
                // shouldShowOverlay is checked again when the message is handled, so if the
                // settings changed during the 500 ms gap, no broadcast is sent.
                if (ServiceAppAccessibility.shouldShowOverlay()) {
                    String packageName = service.foregroundPackage;
                    Intent intent = new Intent("com.obvania.buttonmaster.ServiceAppAccessibility.action.FOREGROUND_AP_CHANGED");
                    intent.putExtra("packageName", packageName);
                    LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Like the other senders, this starts the service with an action string and then calls
     * MyWorkMgr.onActionRequested. Only sendBack and sendHome set the floating ball extra; the
     * other senders leave it unset, so it reads as false.
     */
    public static void sendBack(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.putExtra("fromFBService", context instanceof ServiceFloatingBall);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.BACK");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void sendHome(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.putExtra("fromFBService", context instanceof ServiceFloatingBall);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.HOME");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void sendLastApp(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.LAST_APP");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    /**
     * The activity intent travels as EXTRA_INTENT. The service starts it only if it resolves to
     * one of the allowed activities of this package.
     */
    public static void launchActivity(Context context, Intent activityIntent) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.LAUNCH_ACTIVITY");
        serviceIntent.putExtra(Intent.EXTRA_INTENT, activityIntent);
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void takeScreenshot(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.SCREENSHOT");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void startActivityFromService(Context context, Intent activityIntent) {
        launchActivity(context, activityIntent);
    }

    public static void lockScreen(Context context) {
        sendLockAction(context);
    }

    /**
     * isEnabled and isServiceEnabled read the secure setting, while isConnected and isRunning both
     * delegate to isServiceRunning.
     */
    public static boolean isEnabled() {
        return isAccessibilityEnabled();
    }

    public static boolean isServiceEnabled() {
        return isAccessibilityEnabled();
    }

    public static boolean isConnected() {
        return isServiceRunning();
    }

    /** True while the running service reports foreground app changes. */
    public static boolean isAppFilterActive() {
        return isServiceRunning() && shouldShowOverlay();
    }

    public static boolean isStopInAppsActive() {
        return isAppFilterActive();
    }

    public static void setNormalStop(Context context, boolean b) {
        saveNormalStop(context, b);
    }

    /**
     * Both methods go through the checks in startWindowStateMonitor and stopWindowStateMonitor, so
     * they may send nothing.
     */
    public static void startAppMonitoring() {
        startWindowStateMonitor();
    }

    public static void stopAppMonitoring() {
        stopWindowStateMonitor();
    }

    public static void showPowerMenu(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.SHOW_POWER_MENU");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    /**
     * Uses the short action string that the lock screen case of onStartCommand matches.
     */
    public static void sendLockAction(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmasterls");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void openNotifications(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.NOTIFICATION");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void showRecents(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.RECENTS");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    public static void splitScreen(Context context) {
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.SPLIT_SCREEN");
        context.startService(serviceIntent);
        MyWorkMgr.onActionRequested();
    }

    /**
     * Searches the ENABLED_ACCESSIBILITY_SERVICES setting for either the full or the short form of
     * this service's component name, using a substring test. An empty or missing setting gives
     * false. For example, an entry of "<package>/.service.ServiceAppAccessibility" matches the
     * second form.
     */
    public static boolean isAccessibilityEnabled() {
        Context context = ButtonMasterUtils.appContext;
        String serviceId = context.getPackageName() + "/com.obvania.buttonmaster.service.ServiceAppAccessibility";
        String serviceId2 = context.getPackageName() + "/.service.ServiceAppAccessibility";
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabledServices)) {
            return false;
        }
        return (enabledServices.contains(serviceId) || enabledServices.contains(serviceId2));
    }

    /**
     * True when the floating ball is on and any of its per-app show or hide rules is set. These
     * are the cases that need foreground app tracking; so does a sensor feature's stop-in-apps list.
     */
    public static boolean shouldShowOverlay() {
        // This is checked first, so the proximity sensor's need for tracking holds even when the
        // floating ball is off.
        if (ServiceProximitySensor.needsForegroundApp())
            return true;
        // FloatingBall
        if (! AppSettings.getInstance().isFloatingBallEnabled())
            return false;
        // Show on specific apps
        if (FloatingBtnSettings.getInstance().isAutoShowInApps())
            return true;
        // Hide on specific apps
        if (FloatingBtnSettings.getInstance().isAutoHideInApps())
            return true;
        // Hide in current app
        if (FloatingBtnSettings.getInstance().store.getBoolean("HideInCurrentApp", false))
            return true;
        return false;
    }

    public static boolean isServiceRunning() {
        Context context = ButtonMasterUtils.appContext;
        Class targetClass = ServiceAppAccessibility.class;
        if (ButtonMasterUtils.isServiceRunning(context, targetClass)) {
            return true;
        }
        return false;
    }

    public static boolean isRunning() {
        return isServiceRunning();
    }

    /**
     * Stores the flag in the "AppAccServiceSettings" preferences with apply, which does not block.
     * In this class, onDestroy passes true, onServiceConnected and openAccessibilitySetup pass
     * false, and setNormalStop passes through whatever its caller gives.
     */
    public static void saveNormalStop(Context context, boolean b) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "AppAccServiceSettings", 0).edit();
        editor.putBoolean("IsNormalStop", b);
        editor.apply();
    }

    /**
     * Sends START_WINDOW_STATE_CHANGE only when tracking is needed and the service is running;
     * otherwise the call does nothing.
     */
    public static void startWindowStateMonitor() {
        if (! shouldShowOverlay())
            return;
        if (! isServiceRunning())
            return;

        Context context = ButtonMasterUtils.appContext;
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.START_WINDOW_STATE_CHANGE");
        context.startService(serviceIntent);
    }

    /**
     * The opposite check: STOP is sent only when no feature still needs tracking. Turning one
     * feature off while another still needs it leaves window events on.
     */
    public static void stopWindowStateMonitor() {
        if (shouldShowOverlay())
            return;
        if (! isServiceRunning())
            return;

        Context context = ButtonMasterUtils.appContext;
        Intent serviceIntent = new Intent(context, ServiceAppAccessibility.class);
        serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.STOP_WINDOW_STATE_CHANGE");
        context.startService(serviceIntent);
    }

    /**
     * With no handler, no timeout can be pending, because the screenshot path creates the handler
     * before posting.
     */
    public final void cancelScreenshotTimeout() {
        Handler h = this.handler;
        if (h == null)
            return;
        h.removeCallbacks(this.screenshotTimeoutTask);
    }

    /**
     * Posted to handler 5000 ms after a screenshot starts with the result page option;
     * cancelScreenshotTimeout and onDestroy remove it.
     */
    public final DelayedBackTask screenshotTimeoutTask = new DelayedBackTask(this, 2);

}
