/*
 * Starts screen captures and shows a short animated preview of a saved capture. The static launch
 * method captures straight away when no runtime permission or screen-capture consent is missing,
 * and opens this activity only when something has to be asked for. In onCreate, permissions are
 * requested through PermissionRequester, and init then either asks for media-projection consent or
 * hands off to ServiceScreenshot before finishing. The consent Intent is kept in a static field,
 * so later launches can skip the consent dialog. An intent carrying the FINISH_SCREEN_CAPTURE
 * action reuses this activity to animate a thumbnail of the saved file instead.
 */
package com.obvania.buttonmaster.screenshot;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.action.BaseActivity;
import app.backup.PermissionRequester;
import app.notice.ButtonMasterUtils;
import app.permission.DisplayUtils;
import app.preview.PreviewAnimationListener;
import app.settings.AppSettings;
import app.settings.ScreenshotSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

public class ActivityScreenshot extends BaseActivity {
    /**
     * Created in onCreate only on the capture path, never on the preview path;
     * onRequestPermissionsResult forwards to it.
     */
    public PermissionRequester permissionHelper;
    /**
     * Null until onCreate picks the permission set for this run; onRequestPermissionsResult checks
     * it again after the dialog closes.
     */
    public String[] permissions = null;
    /**
     * Read from the "countDown" extra; when true, the countdown path runs instead of an immediate
     * start.
     */
    public boolean countDown;
    /**
     * Static, so the media-projection consent Intent outlives this activity and is shared by every
     * launch and instance; it stays null until the user grants consent once.
     */
    public static Intent projectionIntent = null;
    /**
     * Set only on the preview path, and used to pick the name that getScreenName reports.
     */
    public boolean finishRequested;


    /**
     * Does nothing for a null context. Both the accessibility check and the permission set match
     * onCreate, so whether a request is needed is decided the same way in both places.
     */
    public static void launch(Context context, boolean ball) {
        if (context == null) {
            return;
        }

        // From Android Q on, capturing without media projection needs the accessibility service,
        // so the launch stops with a message when that service is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !ScreenshotSettings.getInstance().useMediaProjection()
                && !ServiceAppAccessibility.isEnabled()) {
            ButtonMasterUtils.showMessage(context, context.getString(R.string.screenshot_a11y_privilege), true);
            return;
        }

        String[] permissions;
        // Below Tiramisu one fixed group is used. From Tiramisu on, READ_MEDIA_IMAGES is always
        // requested, and the countdown group is added only for ball launches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionRequester.Groups.preTiramisu;
        } else if (ball) {
            permissions = DisplayUtils.concat(
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    PermissionRequester.Groups.countDown);
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }

        // nothing to request: capture right away without showing this activity
        if (!PermissionRequester.needsRequest(permissions)
                && (!ScreenshotSettings.getInstance().useMediaProjection() || projectionIntent != null)) {
            // This point is reached only when no permission needs a request and either media
            // projection is off or a token is cached. For example, with projection on and
            // projectionIntent still null, the activity is opened below instead so it can ask for
            // consent.
            if (ball) {
                ServiceScreenshot.startCountDown(context);
            } else {
                // The cached token is passed only when media projection is on; otherwise null is
                // passed. The last argument is true when the configured delay is zero or less.
                ServiceScreenshot.start(context,
                        ScreenshotSettings.getInstance().useMediaProjection() ? projectionIntent : null,
                        ScreenshotSettings.getInstance().getDelay() <= 0);
            }
            return;
        }

        Intent intent = new Intent(context, ActivityScreenshot.class);
        intent.putExtra("countDown", ball);
        // NEW_TASK lets non-activity contexts such as services start the activity, and CLEAR_TOP
        // reuses an existing instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        if (context instanceof Activity) {
            // avoid transition
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Starts the capture with the cached consent token: the countdown first when countDown is set.
     */
    public static void capture(ActivityScreenshot activity, boolean countDown) {
        // projectionIntent is passed exactly as cached, so it is null if consent was never
        // granted.
        if (countDown) {
            ServiceScreenshot.startCountDown(activity);
        } else {
            ServiceScreenshot.start(activity, projectionIntent,
                    ScreenshotSettings.getInstance().getDelay() <= 0);
        }
    }

    public final void init() {
        // When projection is on but no token is cached yet, the consent screen is launched and the
        // method returns without finishing, because the projectionLauncher callback runs the
        // capture and finishes later.
        if (ScreenshotSettings.getInstance().useMediaProjection() && projectionIntent == null) {
            MediaProjectionManager mediaProjectionManager =
                    (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                try {
                    projectionLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());
                } catch (ActivityNotFoundException e) {
                    // If no activity can show the consent screen, a toast is shown and this
                    // activity closes.
                    ButtonMasterUtils.showToast(this, getString(R.string.toast_projection));
                    finish();
                }
            } else {
                // With no projection manager, only a toast is shown and the activity is not
                // finished on this path.
                Toast.makeText(this, getString(R.string.toast_projection), Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (countDown) {
            ServiceScreenshot.startCountDown(this);
        } else {
            // On Q and later without projection the token is always null and the last argument is
            // false, whatever the delay is set to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !ScreenshotSettings.getInstance().useMediaProjection()) {
                ServiceScreenshot.start(this, null,
                        false);
            } else {
                ServiceScreenshot.start(this, projectionIntent,
                        ScreenshotSettings.getInstance().getDelay() <= 0);
            }
        }
        // The capture runs in the service, so this activity closes right after handing off.
        finish();
    }

    /**
     * Registered in a field initializer, so registration happens at construction, before the
     * activity starts, as the androidx result API requires.
     */
    public final ActivityResultLauncher<Intent> projectionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                    // Cached statically, so later calls to launch and init find it and skip the
                    // consent screen.
                    projectionIntent = result.getData();
                    if (projectionIntent != null) {
                        if (countDown) {
                            ServiceScreenshot.startCountDown(this);
                        } else {
                            ServiceScreenshot.start(this, projectionIntent,
                                    ScreenshotSettings.getInstance().getDelay() <= 0);
                        }
                    }
                }
                // Runs for every result, including a denial or a null result, so this activity
                // never stays open after the consent screen.
                finish();
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshot_act);
        final Intent intent = getIntent();
        if (intent != null) {
            // The action string is compared ignoring case. This branch shows the saved file
            // instead of starting a capture.
            if ("com.obvania.buttonmaster.action.FINISH_SCREEN_CAPTURE".equalsIgnoreCase(intent.getAction())) {

                // With the media-browser setting on, the file opens there and no preview animation
                // runs.
                if (ScreenshotSettings.getInstance().openInMediaBrowser()) {
                    // open the capture in the media browser
                    ActivityMediaBrowser.startBrowser(this, ButtonMasterUtils.getScreenshotDir(),
                            getIntent().getStringExtra("filePath"));
                    finish();
                    return;
                }

                finishRequested = true;
                final String path = intent.getStringExtra("filePath");
                if (TextUtils.isEmpty(path)) {
                    finish();
                }

                if (AppSettings.getInstance().isFloatingBallEnabled()) {
                    ServiceFloatingBall.refresh(this);
                }

                // preview image and its animated container
                final ImageView imageShow = (ImageView) findViewById(R.id.screenshot_image);
                // The animation runs on this container and not on the image alone.
                final View bind = findViewById(R.id.action_layout);

                //show the preview image
                final Bitmap originalImage = BitmapFactory.decodeFile(path);
                if (originalImage == null || originalImage.isRecycled()) {
                    finish();
                    return;
                }

                final int maxWidth = getResources().getDimensionPixelOffset(
                        R.dimen.screenshot_save_preview_thumb_width);
                final int maxHeight = getResources().getDimensionPixelOffset(
                        R.dimen.screenshot_save_preview_thumb_height);

                final int w, h;
                final int width = originalImage.getWidth();
                final int height = originalImage.getHeight();
                // The thumbnail size is chosen by orientation. For example, a 1080x2400 capture
                // with a 300x500 box is portrait but 1080 is not at most 300, so the else branch
                // gives w=300 and h=2400*300/1080=666.
                if ((height > width) ? width <= maxWidth : height > maxHeight) {
                    w = (int) (((float) width) * maxHeight / height);
                    h = maxHeight;
                } else {
                    w = maxWidth;
                    h = (int) (((float) height) * maxWidth / width);
                }
                // The scaled copy is what the listener gets, not the full-size decode.
                final Bitmap previewImage = Bitmap.createScaledBitmap(originalImage, w, h, true);

                // The false argument lets each child keep its own interpolator instead of sharing
                // one.
                AnimationSet dismissAnim = new AnimationSet(false);
                if (ScreenshotSettings.getInstance().useSlideAnimation()) {
                    // In the slide variant, the first scale runs for 0 to 800 ms. The slide, fade
                    // and second scale start at 800 ms and end at 1100 ms, so the container
                    // shrinks, then moves up and left while fading.
                    final int delay = 800;
                    final int duration = 300;
                    ScaleAnimation scale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    scale.setDuration(delay);
                    scale.setInterpolator(new AccelerateDecelerateInterpolator());
                    dismissAnim.addAnimation(scale);

                    TranslateAnimation slide = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.f,
                            Animation.RELATIVE_TO_PARENT, -0.5f,
                            Animation.RELATIVE_TO_PARENT, 0.f,
                            Animation.RELATIVE_TO_PARENT, -1f);
                    slide.setDuration(duration);
                    slide.setStartOffset(delay);
                    dismissAnim.addAnimation(slide);

                    AlphaAnimation dismiss = new AlphaAnimation(1f, 0f);
                    dismiss.setDuration(duration);
                    dismiss.setStartOffset(delay);
                    dismissAnim.addAnimation(dismiss);

                    ScaleAnimation miniScale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    miniScale.setDuration(duration);
                    miniScale.setStartOffset(delay);
                    dismissAnim.addAnimation(miniScale);
                } else {
                    // Without slide, one 400 ms step shrinks the container to 10% around its
                    // centre and fades it only to 70% opacity.
                    final int duration = 400;
                    ScaleAnimation scale = new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    scale.setDuration(duration);
                    scale.setInterpolator(new AccelerateDecelerateInterpolator());
                    dismissAnim.addAnimation(scale);

                    AlphaAnimation dismiss = new AlphaAnimation(1f, 0.7f);
                    dismiss.setDuration(duration);
                    dismissAnim.addAnimation(dismiss);
                }
                imageShow.setImageBitmap(previewImage);
                bind.setVisibility(View.VISIBLE);
                // The listener receives the preview bitmap, the file path and the container, so it
                // can act once the animation ends.
                dismissAnim.setAnimationListener(new PreviewAnimationListener(this, previewImage, path, bind));
                bind.startAnimation(dismissAnim);
                return;
            }
            // Only intents that are not preview requests read this extra.
            countDown = intent.getBooleanExtra("countDown", false);
        }

        permissionHelper = new PermissionRequester(this);
        // The accessibility check is repeated here because the activity can also be opened without
        // going through launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !ScreenshotSettings.getInstance().useMediaProjection()
                && !ServiceAppAccessibility.isEnabled()) {
            ButtonMasterUtils.showMessage(this, getString(R.string.screenshot_a11y_privilege), true);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionRequester.Groups.preTiramisu;
        } else if (countDown) {
            permissions = DisplayUtils.concat(
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    PermissionRequester.Groups.countDown);
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }

        // request only when some permission is still missing
        if (PermissionRequester.needsRequest(permissions)) {
            // The second argument is passed as true; the outcome arrives in
            // onRequestPermissionsResult.
            permissionHelper.request(permissions, true);
        } else {
            init();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Passing zero for both animations suppresses the exit transition so the capture is not
        // disturbed by it.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions still missing after the request
        if (this.permissions != null && PermissionRequester.needsRequest(this.permissions)) {
            ServiceFloatingBall.restore(this, true);
            finish();
        } else {
            // try capture screen now, may trigger the screen capture permission request
            init();
        }
    }

    @Override
    public final void onStart() {
        // avoid transition
        overridePendingTransition(0, 0);
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final String getScreenName() {
        // Reports a different screen name for preview runs than for capture runs.
        return finishRequested ? "ScreenshotFinish" : "Screenshot";
    }
}
