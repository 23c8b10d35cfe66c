/*
 * Finishes the screenshot screen once the preview's exit animation ends, first posting a result
 * notification when the setting asks for it and the bitmap can still be drawn. onAnimationEnd
 * builds that notification on the result channel, using the bitmap as both the large icon and the
 * big picture. It attaches PendingIntents from redirect() for view, share and delete, plus edit
 * when an edit intent can be built for the path. Every PendingIntent opens ActivityMediaAction
 * with the same path, so path and bitmap must describe the same saved image. The preview is hidden
 * and the activity finished in every case, posted or not.
 */
package app.preview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.app.NotificationCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.ui.ActivityMediaAction;

import app.notice.ButtonMasterUtils;
import app.settings.ScreenshotSettings;

/**
 * Runs once the screenshot preview has animated away. With ResultInNotify on it posts a
 * "screenshot saved" notification (tap to view; edit, share and delete actions through
 * ActivityMediaAction), then hides the preview and finishes the screen, like RecordResultNotifier
 * does for recordings.
 */
public final class PreviewAnimationListener implements Animation.AnimationListener {
    /**
     * Host activity: the Context for the notification, its strings and its PendingIntents, and the
     * screen finished when the animation ends.
     */
    public final ActivityScreenshot screen;
    /**
     * Shown in the notification; a null or recycled bitmap makes onAnimationEnd skip the
     * notification entirely.
     */
    public final Bitmap bitmap;
    /**
     * Saved image path, put as the "path" extra of every action intent and passed to
     * buildEditImageIntent to decide whether an edit action is offered.
     */
    public final String path;
    /**
     * The preview view, made invisible just before the activity finishes.
     */
    public final View view;

    public PreviewAnimationListener(ActivityScreenshot screen, Bitmap bitmap, String path, View view) {
        this.screen = screen;
        this.bitmap = bitmap;
        this.path = path;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // All three conditions must hold; the recycled check keeps a bitmap that has already been
        // freed out of the notification.
        if (ScreenshotSettings.getInstance().isResultInNotify() && bitmap != null && !bitmap.isRecycled()) {
            NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Channels exist only from API 26; the null check creates the channel on the first
                // screenshot and reuses it afterwards.
                if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel("channel_screen_record_result") == null) {
                    manager.createNotificationChannel(ButtonMasterUtils.createChannel("channel_screen_record_result"));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(screen, "channel_screen_record_result");
                builder.setSmallIcon(R.drawable.ic_local_see);
                builder.setContentTitle(screen.getString(R.string.screenshot_saved));
                builder.setContentText(screen.getString(R.string.screenshot_tap_to_view));
                builder.setTicker(screen.getString(R.string.screenshot_saved));
                builder.setAutoCancel(true);
                builder.setCategory(Notification.CATEGORY_SERVICE);
                builder.setLargeIcon(bitmap);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                builder.setContentIntent(redirect(ActivityMediaAction.ACTION_VIEW, R.string.screen_recorder));
                // So the notification carries three actions when an editor intent exists for the
                // path, and two otherwise.
                if (ButtonMasterUtils.buildEditImageIntent(path) != null) {
                    builder.addAction(R.drawable.ic_action_edit, screen.getString(R.string.action_edit_capture), redirect(ActivityMediaAction.ACTION_EDIT, R.string.action_edit_capture));
                }
                builder.addAction(R.drawable.ic_action_share, screen.getString(R.string.action_share_capture), redirect(ActivityMediaAction.ACTION_SHARE, R.string.action_share_capture));
                builder.addAction(R.drawable.ic_action_delete, screen.getString(R.string.action_delete_capture), redirect(ActivityMediaAction.ACTION_DELETE, R.string.action_delete_capture));
                // A fixed id, so a newer result notification replaces the previous one instead of
                // adding another.
                manager.notify(ActivityMediaAction.RESULT_NOTIFICATION_ID, builder.build());
            }
        }
        // Runs whether or not a notification was posted, so the screen always closes when the
        // animation ends.
        view.setVisibility(View.INVISIBLE);
        screen.finish();
    }

    /**
     * Builds the PendingIntent for one action. Each caller passes its own action and request code,
     * so view, edit, share and delete stay separate PendingIntents. FLAG_UPDATE_CURRENT makes a
     * matching earlier one carry this path, and FLAG_IMMUTABLE keeps the receiver from altering
     * the intent.
     */
    public PendingIntent redirect(String action, int requestCode) {
        Intent intent = new Intent(screen, ActivityMediaAction.class);
        intent.setAction(action);
        intent.putExtra("path", path);
        // False because the path is a still screenshot, not a recording.
        intent.putExtra("video", false);
        intent.addFlags(ActivityMediaAction.DEFAULT_FLAGS);
        return PendingIntent.getActivity(screen, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Only the end of the animation matters; start and repeat do nothing.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
