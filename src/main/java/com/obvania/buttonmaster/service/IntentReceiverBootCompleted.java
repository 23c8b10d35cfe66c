/*
 * On device boot, sets the shared app context if it is still unset, notifies ViewUtils, and queues
 * one run of BootCompleteActionWorker through WorkManager under a fixed unique name.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.obvania.buttonmaster.help.MyWorkMgr;

import app.logging.ViewUtils;

public class IntentReceiverBootCompleted extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Must run before the WorkManager call below, which reads ButtonMasterUtils.appContext
        // rather than the context passed in.
        if (ButtonMasterUtils.appContext == null) {
            ButtonMasterUtils.setAppContext(context.getApplicationContext());
        }
        String action = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            return;
        }

        ViewUtils.onBootCompleted();
        OneTimeWorkRequest myOneTime = new OneTimeWorkRequest.Builder(MyWorkMgr.BootCompleteActionWorker.class).build();
        // With KEEP, a second boot broadcast arriving while the earlier request under the same TAG
        // is still pending or running adds no new work.
        WorkManager.getInstance(ButtonMasterUtils.appContext).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, myOneTime);
    }

    private static final String TAG = "TAG_COMPLETE_PHONE_BOOT";

}
