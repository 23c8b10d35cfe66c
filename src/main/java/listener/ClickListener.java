/*
 * Bundles several unrelated callbacks in one class, with target read as a different type in each;
 * the interface method that fires, and inside onPositive and onNegative also kind, picks the
 * behaviour. A kind paired with the wrong target type fails with a ClassCastException only when
 * the callback fires. attachCompleter, onCountdownSet and onActivityResult do not look at kind and
 * always cast target to their own type.
 */
package listener;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import java.util.ArrayList;

import app.backup.PermissionRequester;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.ButtonEditFragment;
import app.dialog.NumberPickerDialog;
import app.dialog.VibrateSettingsFragment;
import app.dispatch.ShareFileTask;
import app.settings.LockTouchScreenSettingMgr;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;
import com.obvania.buttonmaster.ui.FragmentOtherInfo;
import settingsui.AccountPickerDialog;

/**
 * One class for several small callbacks; kind picks the case and target is what it acts on.
 * 3 apps chooser OK, 4 edit dialog cancel, 5 vibrate dialog cancel, 6 list-dialog row marker,
 * 7 account picker cancel, 9 account sync start, 10 permission rationale OK, 16 touch-lock
 * countdown picked, 17 home-screen button result, 18 other-info row marker.
 */
public final class ClickListener implements AlertDialogFragment.PositiveListener,
        AlertDialogFragment.NegativeListener,
        AlertDialogFragment.ItemAdapter.ItemClickListener,
        CallbackToFutureAdapter.Resolver<ListenableWorker.Result>,
        NumberPickerDialog.CountdownListener,
        ActivityResultCallback<ActivityResult>,
        FragmentOtherInfo.OtherInfoAdapter.OtherItemListener {

    /**
     * Chooses the case inside onPositive and onNegative; the other callbacks do not read it.
     */
    public final int kind;
    public final Object target;
    /** The same object as target, under the name the other-info rows read. */
    public final Object owner;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.owner = target;
    }

    @Override
    public final void onPositive() {
        // Only kinds 4, 5 and 7 act on the positive button; any other kind makes it a no-op.
        switch (kind) {
            case 4: {
                ButtonEditFragment fragment = (ButtonEditFragment) target;
                // The delete listener is optional; without one the button does nothing here.
                if (fragment.deleteListener != null) {
                    fragment.deleteListener.onDelete();
                }
                return;
            }
            case 5: {
                // Cancel: nothing is saved, a running test vibration stops.
                VibrateSettingsFragment fragment = (VibrateSettingsFragment) target;
                if (fragment.vibrator != null) {
                    fragment.vibrator.cancel();
                }
                return;
            }
            case 7:
                ((AccountPickerDialog) target).dismiss();
                return;
            default:
        }
    }

    @Override
    public final void onNegative() {
        switch (kind) {
            case 3: {
                AppsChooserFragment fragment = (AppsChooserFragment) target;
                // The callback gets the adapter's item list, or an empty list when no adapter is
                // set, so it never receives null.
                if (fragment.callback != null) {
                    fragment.callback.onAppsChosen(fragment.adapter != null ? fragment.adapter.items : new ArrayList());
                }
                return;
            }
            case 10: {
                PermissionRequester requester = (PermissionRequester) target;
                // Asks again for every permission still pending, using the requester's own request
                // code so its result handler can match the reply.
                requester.activity.requestPermissions(requester.pendingPermissions.toArray(new String[0]), requester.requestCode);
                return;
            }
            default:
        }
    }

    /** Asks every sync adapter of the account's type to sync; the worker finishes when none is syncing. */
    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        MyWorkMgr.AccountSyncWorker worker = (MyWorkMgr.AccountSyncWorker) target;
        // The completer is stored first so that statusObserver or finishRunnable can complete the
        // future later.
        worker.completer = completer;
        // The observer is registered before any sync is requested, so a status change right after
        // a request still reaches it; the returned handle is kept on the worker.
        worker.syncHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING, worker.statusObserver);
        Account account = new Account(worker.accountName, worker.accountType);
        Bundle extras = new Bundle();
        // The manual and expedited flags ask the system to run the sync right away rather than
        // wait for its normal scheduling.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        boolean requested = false;
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            // Account types match ignoring case; a null adapter entry or a null worker type
            // matches nothing, and each matching adapter gets its own request.
            if (type != null && worker.accountType != null && worker.accountType.equalsIgnoreCase(type.accountType)) {
                ContentResolver.requestSync(account, type.authority, extras);
                requested = true;
            }
        }
        // With no matching adapter no sync status change will follow, so finishRunnable is posted
        // to end the work instead of leaving the future pending.
        if (!requested) {
            worker.handler.post(worker.finishRunnable);
        }
        // The returned string only labels the future in debug output.
        return "AccountSyncWorker";
    }

    @Override
    public final void onCountdownSet(int countdown) {
        ActivityLockTouchScreenSettings activity = (ActivityLockTouchScreenSettings) target;
        // The picked countdown is stored before the row is rebound below.
        LockTouchScreenSettingMgr.getInstance().prefs.putInt(countdown, "CountdownDuration");
        // The row is found by its tag; when no view carries that tag, only the stored value
        // changes.
        View view = activity.listView.findViewWithTag("COUNTDOWN");
        if (view != null) {
            activity.bindCountdown(view);
        }
    }

    /** The button set up for the home screen comes back: pin it. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        // Cancelled results and results without data are ignored.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        ButtonItem item = result.getData().getParcelableExtra("buttonItem");
        if (item != null) {
            // run() is called directly, so the task runs on this callback's thread rather than in
            // the background.
            new ShareFileTask((FragmentBasicSettings) target, 1, item).run();
        }
    }
}
