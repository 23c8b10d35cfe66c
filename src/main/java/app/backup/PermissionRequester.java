/*
 * Requests Android runtime permissions for a FragmentActivity and reports the ones the user
 * denied. requestPermissions keeps only the requested permissions that are still denied
 * (pendingPermissions) and notes which of them warrant a rationale. It then either asks the system
 * directly or first shows an explanation dialog built from platform description strings.
 * onRequestPermissionsResult acts only on the request code stored by the last requestPermissions
 * call and builds a denial message from platform label strings. The code, lists and finish flag
 * live on the instance, so the result must reach the same requester that made the request.
 * PermissionGroups picks its permission sets for the running SDK level once, when the class loads.
 */
package app.backup;

import app.notice.ButtonMasterUtils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.obvania.buttonmaster.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialog.AlertDialogFragment;

import app.action.DialogRunnable;

import listener.ClickListener;

import androidx.core.content.ContextCompat;

public final class PermissionRequester {
    /**
     * Set by every requestPermissions call; when true, a denial that produces a message also
     * finishes the activity.
     */
    public boolean finishOnDenied;
    public final FragmentActivity activity;
    /**
     * Rebuilt on each request with the permissions that were denied at that moment; the result
     * handler reports denials only for names in this list.
     */
    public final ArrayList<String> pendingPermissions = new ArrayList<>();
    /**
     * The subset of pendingPermissions for which the activity says a rationale should be shown;
     * any entry here switches the request to the explanation dialog.
     */
    public final ArrayList<String> rationalePermissions = new ArrayList<>();
    /**
     * Derived from the last requested array; results carrying any other code are ignored.
     */
    public int requestCode;

    final public static class PermissionGroups {
        public static String[] storagePermissions;
        public static String[] notificationPermissions;
        public static String[] audioPermissions;

        static {
            int androidSdkInt = Build.VERSION.SDK_INT;
            // Below API 23 permissions are granted at install time, so empty arrays leave nothing
            // to check or request.
            if (androidSdkInt < Build.VERSION_CODES.M) {
                audioPermissions = new String[]{};
                storagePermissions = new String[]{};
            } else if (androidSdkInt < Build.VERSION_CODES.Q) {
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                };
            } else if (androidSdkInt < Build.VERSION_CODES.TIRAMISU) {
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                };
            } else {
                audioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
                storagePermissions = new String[]{
                        "android.permission.READ_MEDIA_IMAGES"
                        ,"android.permission.READ_MEDIA_VIDEO"
                        ,"android.permission.READ_MEDIA_AUDIO",
                };
            }

            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older levels get an
            // empty set and hasMissingPermission returns false for it.
            if (androidSdkInt < Build.VERSION_CODES.TIRAMISU) {
                notificationPermissions = new String[]{};
            } else {
                notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
            }
        }
    }

    /**
     * The groups under the names other screens use: storage below Android 13, and the
     * notification permission a countdown needs.
     */
    final public static class Groups {
        public static final String[] preTiramisu = PermissionGroups.storagePermissions;
        public static final String[] countDown = PermissionGroups.notificationPermissions;
        public static final String[] STORAGE = PermissionGroups.storagePermissions;
        public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    }

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * True when at least one permission is not granted; an empty array returns false because the
     * loop never runs.
     */
    public static boolean needsRequest(String[] permissions) {
        return hasMissingPermission(permissions);
    }

    public void request(String[] permissions, boolean finishOnDenied) {
        requestPermissions(permissions, finishOnDenied);
    }

    public void handleResult(int code, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(code, permissions, grantResults);
    }

    /**
     * Checks against ButtonMasterUtils.appContext rather than an activity, so it can run without
     * one, and it stops at the first permission that is not granted.
     */
    public static boolean hasMissingPermission(String[] permissions) {
        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ButtonMasterUtils.appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    final public void onRequestPermissionsResult(int code, final String[] permissions, int[] grantResults) {
        // A result for a different permission array, or one made through another requester,
        // carries another code and is dropped here.
        if (requestCode != code) {
            return;
        }
        String message = "";

        // permissions and grantResults are parallel arrays, so index i of one belongs to index i
        // of the other.
        for (
                int index = 0;
                index < grantResults.length;
                ++index
        ) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                // Matching is case-insensitive; if the requested array listed the same permission
                // twice, it is pending twice and its name is appended twice.
                for (final String permission : pendingPermissions) {
                    if (permission.equalsIgnoreCase(permissions[index])) {
                        String name = "";
                        Context context = ButtonMasterUtils.appContext;
                        String permission2 = permissions[index];
                        if (context != null) {
                            // -1 means no mapping; a permission outside this chain keeps -1 and
                            // adds no line to the message.
                            int permLabel =
                                    -1;
                            if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permgrouplab_storage", "string", "android");
                            } else if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permgrouplab_location", "string", "android");
                            } else if ("android.permission.CAMERA".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permgrouplab_camera", "string", "android");
                            } else if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_readPhoneState", "string", "android");
                            } else if ("android.permission.ACCESS_BACKGROUND_LOCATION".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_accessBackgroundLocation", "string", "android");
                            } else if ("android.permission.POST_NOTIFICATIONS".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_postNotification", "string", "android");
                            } else if ("android.permission.READ_MEDIA_IMAGES".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_readMediaImages", "string", "android");
                            } else if ("android.permission.READ_MEDIA_VIDEO".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_readMediaVideo", "string", "android");
                            } else if ("android.permission.READ_MEDIA_AUDIO".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_readMediaAudio", "string", "android");
                            } else if ("android.permission.CALL_PHONE".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_callPhone", "string", "android");
                            } else if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(permission2)) {
                                permLabel = Resources.getSystem().getIdentifier("permlab_recordAudio", "string", "android");
                            }
                            // getIdentifier returns 0 when the platform has no string of that
                            // name; getResourceName then throws, found stays false and no name is
                            // added.
                            if (permLabel != -1) {
                                boolean found = false;
                                try {
                                    context.getResources().getResourceName(permLabel);
                                    found = true;
                                } catch (Exception e) {
                                    // label is not available on this device
                                }
                                if (found) {
                                    name = context.getString(permLabel);
                                }
                            }
                        }

                        // With denied labels A and B, the message becomes the permission_denied
                        // string followed by "\n- A\n- B".
                        if (!TextUtils.isEmpty(name)) {
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getString(R.string.permission_denied) + "\n- " + name;
                            } else {
                                message += "\n- " + name;
                            }
                        }
                    }
                }
            }
        }
        // Nothing is shown when no pending permission was denied or none of the denied ones had a
        // label, and a destroyed activity gets no dialog.
        if (!TextUtils.isEmpty(message) && !activity.isDestroyed()) {
            // The dialog is posted to the main looper with a 100 ms delay instead of being shown
            // inside this callback.
            new Handler(Looper.getMainLooper()).postDelayed(new DialogRunnable(activity, 1, message, 0), 100);
            // finishOnDenied takes effect only when a message was built, so a denial with no known
            // label leaves the activity running.
            if (finishOnDenied) {
                activity.finish();
            }
        }
    }

    /**
     * The annotation covers the API 23 Activity permission calls, while the runtime check below
     * returns early on older levels.
     */
    @TargetApi(23)
    final public void requestPermissions(String[] permissions, boolean finishOnDenied) {
        // Stored before the early returns, so even a call that requests nothing updates the flag.
        this.finishOnDenied = finishOnDenied;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // An empty array returns before the lists are cleared, so requestCode and both lists keep
        // the values from the previous call.
        if (permissions.length <= 0) {
            return;
        }

        pendingPermissions.clear();
        rationalePermissions.clear();
        for (String permission : permissions) {
            // TextUtils.isEmpty skips null and empty names, and only permissions denied right now
            // become pending.
            if (!TextUtils.isEmpty(permission) && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                pendingPermissions.add(permission);
                // On API 30 and above, background location is never put on the rationale list, so
                // it alone cannot trigger the explanation dialog.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !"android.permission.ACCESS_BACKGROUND_LOCATION".equalsIgnoreCase(permission))
                        && activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermissions.add(permission);
                }
            }
        }
        // Hashes the whole requested array, not just the pending part, so the same array always
        // yields the same code for the result handler to match.
        requestCode = Math.abs(Arrays.hashCode(permissions));

        // On API 30 and above, a lone background-location request goes straight to the system,
        // bypassing the pending and rationale checks, so it is sent even when already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permissions.length == 1 &&
                Manifest.permission.ACCESS_BACKGROUND_LOCATION.equalsIgnoreCase(permissions[0])) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, requestCode);
        } else if (pendingPermissions.size() > 0) {
            // On this path the system request is not made here; the dialog's button is wired to a
            // ClickListener that receives this requester.
            if (rationalePermissions.size() > 0) {
                String message = "";
                for (int i = 0; i < rationalePermissions.size(); ++i) {
                    String rationale = rationalePermissions.get(i);
                    String description = "";
                    Context context = ButtonMasterUtils.appContext;
                    String permission2 = rationale;
                    if (context != null) {
                        // Uses the same -1 and missing-resource handling as the label lookup in
                        // onRequestPermissionsResult.
                        int permissionGroupDesc = -1;
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permgroupdesc_storage", "string", "android");
                        } else if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permgroupdesc_location", "string", "android");
                        } else if ("android.permission.CAMERA".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permgroupdesc_camera", "string", "android");
                        } else if ("android.permission.READ_PHONE_STATE".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_readPhoneState", "string", "android");
                        } else if ("android.permission.ACCESS_BACKGROUND_LOCATION".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_accessBackgroundLocation", "string", "android");
                        } else if ("android.permission.POST_NOTIFICATIONS".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_postNotification", "string", "android");
                        } else if ("android.permission.READ_MEDIA_IMAGES".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_readMediaImages", "string", "android");
                        } else if ("android.permission.READ_MEDIA_VIDEO".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_readMediaVideo", "string", "android");
                        } else if ("android.permission.READ_MEDIA_AUDIO".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_readMediaAudio", "string", "android");
                        } else if ("android.permission.CALL_PHONE".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_callPhone", "string", "android");
                        } else if ("android.permission.RECORD_AUDIO".equalsIgnoreCase(permission2)) {
                            permissionGroupDesc = Resources.getSystem().getIdentifier("permdesc_recordAudio", "string", "android");
                        }
                        if (permissionGroupDesc != -1) {
                            boolean found = false;
                            try {
                                context.getResources().getResourceName(permissionGroupDesc);
                                found = true;
                            } catch (Exception e) {
                                // description is not available on this device
                            }
                            if (found) {
                                description = context.getString(permissionGroupDesc);
                            }
                        }
                    }
                    // Lines have no heading: descriptions D1 and D2 give "- D1\n- D2"; if none
                    // resolves, the message stays empty and only the title is shown.
                    if (!TextUtils.isEmpty(description)) {
                        if (TextUtils.isEmpty(message)) {
                            message = "- " + description;
                        } else {
                            message += "\n- " + description;
                        }
                    }
                }
                AlertDialogFragment descriptionDialog = AlertDialogFragment.newInstance(false);
                descriptionDialog.titleRes = R.string.permission_description;
                descriptionDialog.message = message;
                descriptionDialog.setNegativeButton(android.R.string.ok, new ClickListener(10, this), true);
                descriptionDialog.show(activity.getSupportFragmentManager(), "permission description dialog");
            } else {
                // Only pending permissions are passed, so granted ones are not asked again, while
                // the code still comes from the full requested array.
                activity.requestPermissions(pendingPermissions.toArray(new String[0]), requestCode);
            }
        }
    }
}
