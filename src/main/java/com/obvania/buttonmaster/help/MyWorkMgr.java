/*
 * Schedules background jobs through WorkManager and defines the workers they run.
 * BootCompleteActionWorker restores whichever features AppSettings has enabled; it is enqueued
 * once under one unique name and also periodically under another. AccessibilityStateCheckWorker
 * carries a Timer and a target service name, and it is enqueued and cancelled by name.
 * AccountSyncWorker completes once no sync of its account is still active. Every scheduling call
 * goes through ButtonMasterUtils.appContext.
 */
package com.obvania.buttonmaster.help;

import app.notice.ButtonMasterUtils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.settings.AppSettings;

import com.obvania.buttonmaster.service.ServiceShakePhone;

import compat.ActionListener;

import com.google.common.util.concurrent.ListenableFuture;

import app.autostart.AutoStartHelper;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import listener.ClickListener;

public final class MyWorkMgr {

    /**
     * Each feature is checked separately, so any mix of them is restored. The worker returns
     * success even when nothing was enabled.
     */
    public static class BootCompleteActionWorker extends Worker {
        public BootCompleteActionWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
        }

        @Override // androidx.work.Worker
        public final ListenableWorker.Result doWork() {
            Context applicationContext = getApplicationContext();
            if (AppSettings.getInstance().isFloatingBallEnabled()) {
                ButtonMasterUtils.refreshFloatingBall(applicationContext);
            }
            if (AppSettings.getInstance().isNotificationEnabled()) {
                ButtonMasterUtils.updateForegroundNotification(applicationContext, true, false, false);
            }
            if (AutoStartHelper.needsAutoStart()) {
                AutoStartHelper.requestAutoStart(applicationContext);
            }
            if (AppSettings.getInstance().isShakePhoneEnabled()) {
                ServiceShakePhone.startOrResetService(applicationContext);
            }
            return ListenableWorker.Result.success();
        }
    }

    /**
     * serviceName comes from the "service" input key and is null when that key is missing.
     */
    public static class AccessibilityStateCheckWorker extends ListenableWorker {
        public final String serviceName;
        public final Timer timer = new Timer();

        public AccessibilityStateCheckWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
            this.serviceName = workerParameters.getInputData().getString("service");
        }

        /**
         * Cancelling the Timer drops any task still scheduled on it, so no check runs after
         * WorkManager stops the worker.
         */
        @Override // androidx.work.ListenableWorker
        public final void onStopped() {
            super.onStopped();
            this.timer.cancel();
        }

        @Override // androidx.work.ListenableWorker
        public final ListenableFuture<ListenableWorker.Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new ActionListener(8, this));
        }
    }

    /**
     * syncHandle is the handle passed to ContentResolver.removeStatusChangeListener. While it is
     * null, status changes are ignored and finishRunnable skips the removal.
     */
    public static class AccountSyncWorker extends ListenableWorker {
        public final String accountName;
        public final String accountType;
        /**
         * Bound to the main looper, so posted finishRunnable calls run on the main thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        public CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;
        public Object syncHandle;

        public AccountSyncWorker(Context context, WorkerParameters workerParameters) {
            super(context, workerParameters);
            String accountName1 = workerParameters.getInputData().getString("accountName");
            String accountType1 = workerParameters.getInputData().getString("accountType");
            this.accountName = accountName1;
            this.accountType = accountType1;
        }

        public SyncStatusObserver statusObserver = new SyncStatusObserver() {
            @Override // android.content.SyncStatusObserver
            public final void onStatusChanged(int which) {
                if (AccountSyncWorker.this.syncHandle == null) {
                    return;
                }
                // finished once no adapter of this account type is still syncing
                boolean syncFinished = true;
                // With an empty accountType no adapter can match, so the first status change
                // finishes the work.
                for (SyncAdapterType syncAdapterType : ContentResolver.getSyncAdapterTypes()) {
                    if (syncAdapterType != null) {
                        String type = AccountSyncWorker.this.accountType;
                        if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(syncAdapterType.accountType) && ContentResolver.isSyncActive(new Account(AccountSyncWorker.this.accountName, type), syncAdapterType.authority)) {
                            syncFinished = false;
                        }
                    }
                }
                if (syncFinished) {
                    // Removing any pending post first keeps at most one finishRunnable queued when
                    // changes arrive close together.
                    AccountSyncWorker.this.handler.removeCallbacks(AccountSyncWorker.this.finishRunnable);
                    AccountSyncWorker.this.handler.post(AccountSyncWorker.this.finishRunnable);
                }
            }
        };
        /**
         * Clears each reference after use, so a second run neither unregisters nor completes
         * again.
         */
        public final Runnable finishRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                if (AccountSyncWorker.this.syncHandle != null) {
                    ContentResolver.removeStatusChangeListener(AccountSyncWorker.this.syncHandle);
                    AccountSyncWorker.this.syncHandle = null;
                    AccountSyncWorker.this.statusObserver = null;
                }
                if (AccountSyncWorker.this.completer != null) {
                    AccountSyncWorker.this.completer.set(ListenableWorker.Result.success());
                    AccountSyncWorker.this.completer = null;
                }
            }
        };

        @Override // androidx.work.ListenableWorker
        public final ListenableFuture<ListenableWorker.Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new ClickListener(9, this));
        }
    }

    public static void syncAccount(String accountName, String accountType) {
        // A null or empty account name schedules nothing.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AccountSyncWorker.class).setInputData(new Data.Builder().putString("accountName", accountName).putString("accountType", accountType).build()).setConstraints(constraints).build();
        // The cancel is applied before the enqueue, so KEEP finds no unfinished job and the new
        // request takes the place of an earlier one.
        WorkManager.getInstance(ButtonMasterUtils.appContext).cancelUniqueWork("TAG_SYNC_ACCOUNT_DATA");
        WorkManager.getInstance(ButtonMasterUtils.appContext).enqueueUniqueWork("TAG_SYNC_ACCOUNT_DATA", ExistingWorkPolicy.KEEP, request);
    }

    public static void enqueueAccessibilityCheck() {
        try {
            // REPLACE restarts a pending check on every call. The input always names
            // ServiceAppAccessibility, so the task takes its first branch. The
            // IllegalStateException that getInstance throws when WorkManager is not initialized is
            // swallowed.
            WorkManager.getInstance(ButtonMasterUtils.appContext).enqueueUniqueWork("TAG_CHECK_ACC_STATE", ExistingWorkPolicy.REPLACE, new OneTimeWorkRequest.Builder(AccessibilityStateCheckWorker.class).setInputData(new Data.Builder().putString("service", "ServiceAppAccessibility").build()).build());
        } catch (IllegalStateException ignored) {
        }
    }

    public static void cancelAccessibilityCheck() {
        // If WorkManager is not initialized, getInstance throws IllegalStateException to the
        // caller.
        WorkManager.getInstance(ButtonMasterUtils.appContext).cancelUniqueWork("TAG_CHECK_ACC_STATE");
    }

    /**
     * Other names callers use: an action that needs the accessibility service schedules the
     * check, and the service cancels it once the action is handled.
     */
    public static void onActionRequested() {
        enqueueAccessibilityCheck();
    }

    public static void scheduleWork() {
        enqueueAccessibilityCheck();
    }

    public static void onActionHandled() {
        cancelAccessibilityCheck();
    }

    /**
     * Restores the enabled features (floating ball, notification, auto-start, shake) once now,
     * like after a boot.
     */
    public static void startOneTimeWork() {
        try {
            // KEEP leaves a queued or running restore job in place, so repeated calls do not
            // stack.
            WorkManager.getInstance(ButtonMasterUtils.appContext).enqueueUniqueWork("TAG_RESTORE_FEATURES", ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(BootCompleteActionWorker.class).build());
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Restores the enabled features again every 15 minutes, so they come back after the system
     * has stopped them.
     */
    public static void startPeriodicWork() {
        try {
            // KEEP keeps the existing schedule, so calling again does not reset the period.
            // Fifteen minutes is WorkManager's minimum repeat interval.
            WorkManager.getInstance(ButtonMasterUtils.appContext).enqueueUniquePeriodicWork("TAG_RESTORE_FEATURES_PERIODIC", ExistingPeriodicWorkPolicy.KEEP, new PeriodicWorkRequest.Builder(BootCompleteActionWorker.class, 15, TimeUnit.MINUTES).build());
        } catch (IllegalStateException ignored) {
        }
    }
}
