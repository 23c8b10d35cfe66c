/*
 * A timer task that, when it fires, acts on the accessibility service named in its worker's input
 * and then completes the worker's future with success. For the general service name it calls
 * saveNormalStop with false and opens the setup screen labelled with the app name. For
 * ServiceAccBtn it stores that service as disabled and opens the same screen with the
 * lock-touch-screen label. Any other name goes straight to success.
 */
package com.obvania.buttonmaster.help;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.content.Context;

import androidx.work.ListenableWorker;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.obvania.buttonmaster.service.ServiceAccBtn;

import java.util.TimerTask;

public final class AccessibilityStateCheckTask extends TimerTask {

    public final MyWorkMgr.AccessibilityStateCheckWorker worker;
    public final CallbackToFutureAdapter.Completer completer;

    public AccessibilityStateCheckTask(MyWorkMgr.AccessibilityStateCheckWorker worker, CallbackToFutureAdapter.Completer completer) {
        this.worker = worker;
        this.completer = completer;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        final MyWorkMgr.AccessibilityStateCheckWorker worker = this.worker;
        // The first test compares with a fixed string and the second with the simple class name,
        // both ignoring case. A null serviceName matches neither branch, because equalsIgnoreCase
        // returns false for null.
        if ("ServiceAppAccessibility".equalsIgnoreCase(worker.serviceName)) {
            ServiceAppAccessibility.saveNormalStop(ButtonMasterUtils.appContext, false);
            ActivityAccessibilitySetup.startForResult(ButtonMasterUtils.appContext, ButtonMasterUtils.getAppName(), ServiceAppAccessibility.class.getName());
        } else if (ServiceAccBtn.class.getSimpleName().equalsIgnoreCase(worker.serviceName)) {
            ServiceAccBtn.setServiceEnabled(ButtonMasterUtils.appContext, false);
            Context context = ButtonMasterUtils.appContext;
            ActivityAccessibilitySetup.startForResult(context, context.getResources().getString(R.string.lock_touch_screen), ServiceAccBtn.class.getName());
        }
        final CallbackToFutureAdapter.Completer completer = this.completer;
        completer.set(ListenableWorker.Result.success());
    }
}
