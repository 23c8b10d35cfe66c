/*
 * Delivers the current grant state of permissions to an activity without prompting the user. run
 * checks each permission against the activity's own package through PackageManager. It then passes
 * the request code, the same array and the results, index for index, to the activity's
 * onRequestPermissionsResult. The activity must implement ActivityCompat.PermissionResultCallback,
 * or run throws ClassCastException.
 */
package compat;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;

public final class PermissionCheckTask implements Runnable {
    public final String[] permissions;
    public final Activity activity;
    public final int requestCode;

    @Override
    public final void run() {
        String[] permissions = this.permissions;
        // Each slot holds PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). An
        // empty array still triggers the callback with an empty result.
        int[] results = new int[permissions.length];
        PackageManager packageManager = this.activity.getPackageManager();
        String packageName = this.activity.getPackageName();

        int permissionCount = permissions.length;

        for (int i = 0; i < permissionCount; i++) {
            results[i] = packageManager.checkPermission(permissions[i], packageName);
        }
        ((ActivityCompat.PermissionResultCallback)this.activity).onRequestPermissionsResult(requestCode, permissions, results);
    }

    public PermissionCheckTask(ComponentActivity activity, String[] permissions, int requestCode) {
        this.permissions = permissions;
        // The array is kept by reference, so changes before run is called show up in the report.
        this.activity = (Activity)activity;
        this.requestCode = requestCode;
    }
}
