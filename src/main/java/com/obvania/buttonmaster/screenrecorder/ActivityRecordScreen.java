/*
 * Decides whether a screen recording can start at once or must first go through this activity to
 * gather permissions and capture consent. The static startRecording checks the shared static
 * projectionData and a permission list. When both are satisfied it hands a new
 * ScreenRecorderConfig straight to ServiceRecordScreen. Otherwise it opens this activity, which
 * requests any missing permissions, then calls init to launch the system capture prompt or start
 * the service. The same activity also handles the finish-record actions by showing the result page
 * or a Glide preview. The permission list is built the same way in startRecording and onCreate, so
 * the two must change together.
 */
package com.obvania.buttonmaster.screenrecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.action.BaseActivity;
import compat.ActionListener;
import app.notice.ButtonMasterUtils;
import app.backup.PermissionRequester;
import app.screenrecord.ui.ResultImageTarget;
import app.settings.AppSettings;
import app.settings.RecordScreenSettings;
import app.permission.DisplayUtils;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import java.io.File;

/**
 * 录屏启动Activity
*/
public class ActivityRecordScreen extends BaseActivity {

    /**
     * Static, so it outlives any single instance of the activity. Both startRecording and init
     * treat a non-null value as capture consent already in hand and skip the system prompt.
     */
    public static Intent projectionData;

    /**
     * Registered when the field is initialised, because androidx requires launchers to be
     * registered before the activity reaches STARTED. The result of the capture-consent intent
     * goes to the ActionListener callback.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> projectionLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new ActionListener(11, this));
    /**
     * Read from the "countDown" extra in onCreate. It picks startCountDown over startRecording,
     * and on API 33+ it adds the notification permissions to the required list.
     */
    public boolean countDown;
    /**
     * Set only for the two finish actions, before showResult runs, so getScreenName reports the
     * finish screen.
     */
    public boolean finishingRecord;
    public PermissionRequester permissionHelper;
    /**
     * Built in onCreate and checked again after the permission dialog returns; it is null if
     * onCreate returned early on a finish action.
     */
    public String[] requiredPermissions;

    /**
     * A null context makes this a no-op. A fresh config is created on each call, so each recording
     * gets a new timestamped file name.
     */
    public static void startRecording(Context context, boolean countDown) {
        if (context == null)
            return;

        // Start directly only when a projection intent exists and no permission is missing
        boolean hasPermission = projectionData != null
                && !PermissionRequester.hasMissingPermission(ScreenRecorderConfig.create(context).audioEnabled
                ? (Build.VERSION.SDK_INT < 33
                ? DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions,
                PermissionRequester.PermissionGroups.storagePermissions)
                : (countDown ? DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions,
                new String[]{"android.permission.READ_MEDIA_VIDEO"}, PermissionRequester.PermissionGroups.notificationPermissions)
                : DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions,
                new String[]{"android.permission.READ_MEDIA_VIDEO"})))
                : (Build.VERSION.SDK_INT < 33 ? PermissionRequester.PermissionGroups.storagePermissions
                : (countDown ? DisplayUtils.concatAll(new String[]{"android.permission.READ_MEDIA_VIDEO"},
                PermissionRequester.PermissionGroups.notificationPermissions)
                : new String[]{"android.permission.READ_MEDIA_VIDEO"})));
        // Example: audio off, API 34, countDown false means only READ_MEDIA_VIDEO is checked. If
        // projectionData is null, the && short-circuits, the permission check is skipped, and the
        // activity route is taken.
        if (hasPermission) {
            ScreenRecorderConfig screenRecorderConfig = ScreenRecorderConfig.create(context);
            if (countDown)
                ServiceRecordScreen.startCountDown(context, screenRecorderConfig);
            else
                ServiceRecordScreen.startRecording(context, screenRecorderConfig);
        } else {
            // NEW_TASK is needed because the caller may be a service rather than an activity.
            // CLEAR_TOP reuses an instance already on the stack, and NO_ANIMATION together with
            // overridePendingTransition(0, 0) hides the transition.
            Intent intent = new Intent(context, ActivityRecordScreen.class);
            intent.putExtra("countDown", countDown);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Alias of startRecording.
     */
    public static void start(Context context, boolean countDown) {
        startRecording(context, countDown);
    }

    /**
     * Alias of startRecording.
     */
    public static void launch(Context context, boolean countDown) {
        startRecording(context, countDown);
    }

    /**
     * Static alias of sendRecordAction; it is unrelated to the instance showResult(int, int,
     * String).
     */
    public static void showResult(Context context, String action, ScreenRecorderConfig config) {
        sendRecordAction(context, action, config);
    }

    /**
     * The extra keys filePath, outWidth and outHeight are the ones onCreate reads for the finish
     * actions. A null config sends none of them, so the receiver sees a null path and -1 sizes.
     */
    public static void sendRecordAction(Context context, String action, ScreenRecorderConfig config) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (config != null) {
            intent.putExtra("filePath", config.filePath);
            intent.putExtra("outWidth", config.width);
            intent.putExtra("outHeight", config.height);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ButtonMasterUtils.startActivityOrFallback(context, intent, 100, null);
    }

    public final void init() {
        if (projectionData == null) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                    getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // If no projection service is available, it shows a toast and returns.
            if (mediaProjectionManager == null) {
                Toast.makeText(this, getString(R.string.unable_to_record_screen), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Opens the system consent dialog. If no activity on the device handles that
                // intent, an ActivityNotFoundException is thrown; the catch shows a toast and
                // closes the activity.
                projectionLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
            } catch (ActivityNotFoundException e) {
                ButtonMasterUtils.showLongToast(this, getString(R.string.unable_to_record_screen));
                finish();
            }
        } else {
            // Consent is already present, so the service starts at once and the activity has
            // nothing left to do.
            ScreenRecorderConfig screenRecorderConfig = ScreenRecorderConfig.create(this);
            if (countDown)
                ServiceRecordScreen.startCountDown(this, screenRecorderConfig);
            else
                ServiceRecordScreen.startRecording(this, screenRecorderConfig);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_screen);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // Both finish actions take the same path: the result is shown whether recording
            // succeeded or failed. The action match ignores case.
            if ("com.obvania.buttonmaster.action.FINISH_RECORD".equalsIgnoreCase(action)) {
                finishingRecord = true;
                String filePath = intent.getStringExtra("filePath");
                // The -1 defaults fail the width > 0 && height > 0 test in showResult, so the
                // preview gets no scaled size.
                showResult(intent.getIntExtra("outWidth", -1),
                        intent.getIntExtra("outHeight", -1), filePath);
                return;
            } else if ("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR".equalsIgnoreCase(action)) {
                finishingRecord = true;
                String filePath = intent.getStringExtra("filePath");
                showResult(intent.getIntExtra("outWidth", -1),
                        intent.getIntExtra("outHeight", -1), filePath);
                return;
            }
            // Must be read before requiredPermissions is built, because the API 33+ list depends
            // on it.
            countDown = intent.getBooleanExtra("countDown", false);
        }
        // Created before any request, because onRequestPermissionsResult forwards results to it.
        permissionHelper = new PermissionRequester(this);
        ScreenRecorderConfig screenRecorderConfig = ScreenRecorderConfig.create(this);
        if (screenRecorderConfig.audioEnabled) {
            requiredPermissions = Build.VERSION.SDK_INT < 33
                    ? DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions, PermissionRequester.PermissionGroups.storagePermissions)
                    : (countDown ? DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions,
                    new String[]{"android.permission.READ_MEDIA_VIDEO"},
                    PermissionRequester.PermissionGroups.notificationPermissions)
                    : DisplayUtils.concatAll(PermissionRequester.PermissionGroups.audioPermissions,
                    new String[]{"android.permission.READ_MEDIA_VIDEO"}));
        } else {
            requiredPermissions = Build.VERSION.SDK_INT < 33
                    ? PermissionRequester.PermissionGroups.storagePermissions
                    : (countDown ? DisplayUtils.concatAll(new String[]{"android.permission.READ_MEDIA_VIDEO"},
                    PermissionRequester.PermissionGroups.notificationPermissions)
                    : new String[]{"android.permission.READ_MEDIA_VIDEO"});
        }
        // If anything is missing, init waits for onRequestPermissionsResult; otherwise it runs at
        // once.
        if (PermissionRequester.hasMissingPermission(requiredPermissions)) {
            permissionHelper.requestPermissions(requiredPermissions, true);
        } else {
            init();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the whole required list again instead of reading grantResults. If any permission
        // is still missing, it calls ServiceFloatingBall.sendShowHideIcon(this, true) and closes
        // without recording.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionRequester.hasMissingPermission(requiredPermissions)) {
            ServiceFloatingBall.sendShowHideIcon(this, true);
            finish();
        } else {
            init();
        }
    }

    @Override
    public final void onStart() {
        // Clears the enter transition; onPause does the same for the exit, so the activity shows
        // no animation.
        overridePendingTransition(0, 0);
        super.onStart();
    }

    /**
     * If a floating ball is enabled, it is told first that recording finished. An empty path
     * either opens the browser on saveDirectory or just closes. When the result-page setting is
     * on, the video browser opens. Otherwise a scaled preview is loaded.
     */
    public final void showResult(int width, int height, String path) {
        if (AppSettings.getInstance().isFloatingBallEnabled())
            ServiceFloatingBall.sendFinishRecord(this);
        if (TextUtils.isEmpty(path)) {
            if (RecordScreenSettings.getInstance().isResultPage())
                ActivityMediaBrowser.startVideoBrowser(this, ScreenRecorderConfig.saveDirectory, path, false, true);
            finish();
            return;
        }
        if (RecordScreenSettings.getInstance().isResultPage()) {
            ActivityMediaBrowser.startVideoBrowser(this, ScreenRecorderConfig.saveDirectory, path, false, true);
            finish();
            return;
        }
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        int targetWidth = getResources().getDimensionPixelOffset(R.dimen.video_result_width);
        int targetHeight = getResources().getDimensionPixelOffset(R.dimen.video_result_height);
        // Scales one side by float math and truncation, with the target dimens as bounds. Example
        // with targets 300 by 400: a 1080x1920 video has width > 300, so height becomes
        // 1920*300/1080 = 533. A 1920x1080 video has 1080 > 400, so width becomes 1920*400/1080 =
        // 711.
        if (width > 0 && height > 0) {
            // Scale one side of the preview to keep the video's aspect ratio
            if (height > width) {
                if (width <= targetWidth) {
                    targetWidth = (int) ((float) width * targetHeight / height);
                } else {
                    targetHeight = (int) ((float) height * targetWidth / width);
                }
            } else if (height > targetHeight) {
                targetWidth = (int) ((float) width * targetHeight / height);
            } else {
                targetHeight = (int) ((float) height * targetWidth / width);
            }
        } else {
            // Integer.MIN_VALUE is the same value as Glide's Target.SIZE_ORIGINAL constant.
            targetWidth = Integer.MIN_VALUE;
            targetHeight = Integer.MIN_VALUE;
        }
        // Glide decodes a bitmap from the recorded file, and ResultImageTarget receives it
        // together with the computed size and path.
        com.bumptech.glide.RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(this).asBitmap().load(new File(path));
        requestBuilder.into(new ResultImageTarget(this, targetWidth, targetHeight, path));
    }

    @Override
    public final String getScreenName() {
        return this.finishingRecord ? "ScreenRecordFinish" : "ScreenRecord";
    }
}
