/*
 * Asks the user to activate IntentReceiverDeviceAdministrator as a device administrator, and can
 * lock the screen as soon as they agree. onCreate finishes at once when admin is already active;
 * otherwise it opens the system add-admin screen with request code 1. onActivityResult handles
 * that code: on RESULT_OK it re-checks admin status and, when lockAfterAgree is set, calls
 * lockNow, then finishes whatever the result. If the add-admin screen can't be started, the error
 * is logged, app settings are opened, an error toast is shown and the activity finishes.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.notice.ButtonMasterUtils;
import app.logging.ViewUtils;
import app.permission.PermissionHelper;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.IntentReceiverDeviceAdministrator;

public class ActivityDevicePolicySetup extends BaseActivity {
    public static final int NO_RESULT_CODE = 0;

    /**
     * Comes from the "lockAfterAgree" extra and defaults to true when the extra is missing.
     */
    public boolean lockAfterAgree;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK alone is not trusted; admin must actually be active before lockNow is
                // called.
                if (ButtonMasterUtils.isDeviceAdminActive() && lockAfterAgree) {
                    DevicePolicyManager mDPM = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                    if (null != mDPM)
                        mDPM.lockNow();
                }
            }
            // Finishes for every result of request 1, including a cancel.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockAfterAgree = getIntent().getBooleanExtra("lockAfterAgree", true);
        if (ButtonMasterUtils.isDeviceAdminActive())
            finish();
        else {
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(ActivityDevicePolicySetup.this, IntentReceiverDeviceAdministrator.class));
                startActivityForResult(intent, 1);
            } catch (Exception ex) {
                ViewUtils.logError("ActivityDevicePolicySetup", ex.getMessage());
                Context context = ButtonMasterUtils.appContext;
                try {
                    PermissionHelper.openSettings(context);
                } catch (ActivityNotFoundException ignored) {
                }
                ButtonMasterUtils.showToast(context.getString(R.string.err_no_explorer));
                finish();
            }
        }
        setContentView(R.layout.device_policy_setup);
    }
}
