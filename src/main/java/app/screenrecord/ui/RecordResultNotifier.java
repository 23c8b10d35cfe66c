/*
 * Runs when the result-preview animation ends. If the settings ask for results in a notification,
 * it posts a notification for the saved video that shows the captured frame, opens the video on
 * tap, and offers share and delete actions, plus edit when an edit intent can be built. It then
 * hides the preview view and finishes the recording activity. Each action is a PendingIntent for
 * an activity intent that carries the file path and a video flag.
 */
package app.screenrecord.ui;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityMediaAction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.graphics.drawable.IconCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;

import app.settings.RecordScreenSettings;

import androidx.core.app.NotificationCompat;

/**
 * Animation listener whose only work is in onAnimationEnd; the start and repeat callbacks do
 * nothing.
 */
public final class RecordResultNotifier implements Animation.AnimationListener {
    /**
     * Activity that supplies the Context for the notification, its strings and its PendingIntents,
     * and is finished at the end.
     */
    public final ActivityRecordScreen screen;
    /**
     * Captured frame shown in the notification; the notification is skipped if it is null or
     * already recycled.
     */
    public final Bitmap bitmap;
    /**
     * Path of the saved video, put as the path extra of every action intent.
     */
    public final String path;
    /**
     * Preview container that is hidden once the animation ends.
     */
    public final View view;

    public RecordResultNotifier(ActivityRecordScreen screen, Bitmap bitmap, String path, View view) {
        this.screen = screen;
        this.bitmap = bitmap;
        this.path = path;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The notification is optional; hiding the view and finishing the activity at the end
        // happen whether or not it is posted.
        boolean isResultInNotify = RecordScreenSettings.getInstance().isResultInNotify();
        ActivityRecordScreen activityRecordScreen = this.screen;
        if (isResultInNotify) {
            Context context = ButtonMasterUtils.appContext;
            if (activityRecordScreen != null) {
                Bitmap bitmap = this.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    NotificationManager notificationManager = (NotificationManager) activityRecordScreen.getSystemService("notification");
                    if (notificationManager != null) {
                        // Notification channels exist only from API 26. The channel is created on
                        // the first call, and later calls find it and reuse it.
                        if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("channel_screen_record_result") == null) {
                            notificationManager.createNotificationChannel(ButtonMasterUtils.createChannel("channel_screen_record_result"));
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(activityRecordScreen, "channel_screen_record_result");
                        // Zero clears sound, vibration and lights on the builder; vibration is
                        // switched back on for the built notification below.
                        builder.setDefaults(0);
                        builder.setSmallIcon(R.drawable.ic_local_see);
                        builder.setContentTitle(activityRecordScreen.getString(R.string.save_video));
                        builder.setContentText(activityRecordScreen.getString(R.string.screen_recorder));
                        builder.setTicker(activityRecordScreen.getString(R.string.save_video));
                        builder.setAutoCancel(true);
                        builder.setCategory("service");
                        Bitmap resultBitmap = this.bitmap;
                        if (!resultBitmap.isRecycled()) {
                            int width = resultBitmap.getWidth();
                            int height = resultBitmap.getHeight();
                            Bitmap picture;
                            if (height > width) {
                                // Portrait captures are cropped to a centred band half as tall as the width
                                try {
                                    // Example: for a 1080x2340 frame the band starts at y = 1170 -
                                    // 270 = 900 and is 540 rows tall. If createBitmap rejects the
                                    // bounds, the full frame is used instead.
                                    picture = Bitmap.createBitmap(resultBitmap, 0, (height / 2) - (width / 4), resultBitmap.getWidth(), width / 2);
                                } catch (Exception e) {
                                    picture = resultBitmap;
                                }
                            } else {
                                picture = resultBitmap;
                            }
                            // The large icon always uses the full frame, while the expanded
                            // picture uses the cropped band when there is one.
                            builder.setLargeIcon(resultBitmap);
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            IconCompat icon;
                            if (picture == null) {
                                icon = null;
                            } else {
                                icon = IconCompat.createWithBitmap(picture);
                            }
                            style.bigPicture(icon == null ? null : icon.getBitmap());
                            builder.setStyle(style);
                        }
                        Intent viewIntent = new Intent();
                        viewIntent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_VIEW_REDIRECT");
                        String recordPath = this.path;
                        viewIntent.putExtra("path", recordPath);
                        viewIntent.putExtra("video", true);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Each PendingIntent uses a different string resource id as its request
                        // code, so the four do not replace one another. FLAG_CANCEL_CURRENT
                        // replaces any earlier PendingIntent that has the same code and intent.
                        builder.setContentIntent(PendingIntent.getActivity(activityRecordScreen, R.string.screen_recorder, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        // Edit is offered only when buildEditVideoIntent returns an intent for
                        // this path. That intent is only tested for null; the action launches its
                        // own redirect intent.
                        if (ButtonMasterUtils.buildEditVideoIntent(recordPath) != null) {
                            Intent editIntent = new Intent();
                            editIntent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_EDIT_REDIRECT");
                            editIntent.putExtra("video", true);
                            editIntent.putExtra("path", recordPath);
                            editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            builder.addAction(new NotificationCompat.Action(R.drawable.ic_action_edit, activityRecordScreen.getString(R.string.action_edit_capture), PendingIntent.getActivity(activityRecordScreen, R.string.action_edit_capture, editIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_SHARE_REDIRECT");
                        shareIntent.putExtra("video", true);
                        shareIntent.putExtra("path", recordPath);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_action_share, activityRecordScreen.getString(R.string.action_share_capture), PendingIntent.getActivity(activityRecordScreen, R.string.action_share_capture, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
                        Intent deleteIntent = new Intent();
                        deleteIntent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_DELETE_REDIRECT");
                        deleteIntent.putExtra("video", true);
                        deleteIntent.putExtra("path", recordPath);
                        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_action_delete, activityRecordScreen.getString(R.string.action_delete_capture), PendingIntent.getActivity(activityRecordScreen, R.string.action_delete_capture, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)));
                        Notification builtNotification = builder.build();
                        // 2 is Notification.DEFAULT_VIBRATE, so the posted notification vibrates
                        // even though the builder defaults were cleared.
                        builtNotification.defaults |= 2;
                        // Posting under a fixed id replaces the previous result notification
                        // instead of adding another one.
                        notificationManager.notify(ActivityMediaAction.RESULT_NOTIFICATION_ID, builtNotification);
                    }
                }
            }
        }
        // Reached on every path, including when the setting is off or the bitmap is missing or
        // recycled.
        this.view.setVisibility(View.INVISIBLE);
        activityRecordScreen.finish();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
