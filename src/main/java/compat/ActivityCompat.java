/*
 * Groups thin static wrappers around Activity and PackageManager calls into nested classes named
 * by API level, with two callback interfaces beside them. Each wrapper passes its arguments
 * straight to the same-named framework method. None of them checks the SDK level itself, so each
 * must be called only where that API exists.
 */
package compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;

import content.ContextChecker;

public final class ActivityCompat extends ContextChecker {
    public static final int DEFAULT_ZERO;

    static {
        DEFAULT_ZERO = 0;
    }

    public static final class ActivityCompatApi30 {
        @SuppressLint(value = {"BanUncheckedReflection"})
        public static boolean shouldShowRationaleReflect(Activity activity, String permission) {
            try {
                // Looks up a public shouldShowRequestPermissionRationale(String) on PackageManager
                // by reflection and invokes it on the app's instance. A missing method, a throwing
                // call or denied access falls back to the Activity's own method.
                PackageManager packageManager = activity.getApplication().getPackageManager();
                return (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class)
                        .invoke(packageManager, permission);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                return activity.shouldShowRequestPermissionRationale(permission);
            }
        }

        public static boolean isLaunchedFromBubble(Activity activity) {
            return activity.isLaunchedFromBubble();
        }
    }

    public static final class ActivityCompatApi16 {
        public static void finishAffinity(Activity activity) {
            activity.finishAffinity();
        }

        public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
            activity.startActivityForResult(intent, requestCode, options);
        }

        public static void startIntentSenderForResult(Activity activity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
            activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        }
    }

    public static final class ActivityCompatApi21 {
        public static void finishAfterTransition(Activity activity) {
            activity.finishAfterTransition();
        }

        public static void postponeEnterTransition(Activity activity) {
            activity.postponeEnterTransition();
        }

        public static void setEnterSharedElementCallback(Activity activity, SharedElementCallback callback) {
            activity.setEnterSharedElementCallback(callback);
        }

        public static void setExitSharedElementCallback(Activity activity, SharedElementCallback callback) {
            activity.setExitSharedElementCallback(callback);
        }

        public static void startPostponedEnterTransition(Activity activity) {
            activity.startPostponedEnterTransition();
        }
    }

    public static final class ActivityCompatApi23 {
        public static void onSharedElementsReady(Object callback) {
            ((SharedElementCallback.OnSharedElementsReadyListener)callback).onSharedElementsReady();
        }

        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }

        public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    public static final class ActivityCompatApi23Rationale {
        public static boolean shouldShowRationale(Activity activity, String permission) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    /**
     * Implemented by the activity that PermissionCheckTask reports to; the task casts its activity
     * to this type.
     */
    public interface PermissionResultCallback {
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface RequestCodeValidator {
        public void validateRequestPermissionsRequestCode(int requestCode);
    }

    public static final class ActivityCompatApi28 {
        public static <T> T requireViewById(Activity activity, int id) {
            // The cast to T is unchecked, so a wrong view type only fails where the caller assigns
            // the result. The framework call throws when no view has the id.
            return (T)activity.requireViewById(id);
        }
    }
}
