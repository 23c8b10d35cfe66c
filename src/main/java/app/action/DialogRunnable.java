/*
 * Runs one of two jobs picked by kind. Kind 0 opens ActivityCustomDialog with the payload as the
 * message and extra as its type. Any other kind treats the payload as a Bitmap and extra as a view
 * id, and puts that image into the floating ball notification. If no notification is active yet, a
 * ToastOrNotifyTask does the same update once, ten seconds later, on the toast handler.
 */
package app.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityCustomDialog;

public final class DialogRunnable implements Runnable {
    /**
     * The meanings of extra and payload depend on kind: a dialog type and a String for 0,
     * otherwise an image view id and a Bitmap. The payload is cast without a check.
     */
    public final int kind;
    public final Context context;
    public final int extra;
    public final Object payload;

    public DialogRunnable(Context context, int extra, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                Context context = this.context;
                String message = (String) this.payload;
                int i = ActivityCustomDialog.DEFAULT_TYPE;
                // NEW_TASK is needed when context is a service or application context, because
                // Android requires it to start an activity from outside an activity.
                Intent intent = new Intent(context, ActivityCustomDialog.class);
                // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", this.extra);
                intent.putExtra("message", message);
                context.startActivity(intent);
                // The launch animation is suppressed only when an Activity started the dialog.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                    return;
                }
                return;
            default:
                Bitmap bitmap = (Bitmap) this.payload;
                Context appContext = ButtonMasterUtils.appContext;
                Context context2 = this.context;
                try {
                    // "notification" is Context.NOTIFICATION_SERVICE.
                    NotificationManager notificationManager = (NotificationManager) context2.getSystemService("notification");
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                    if (activeNotifications.length == 0) {
                        // No notification shown yet: retry later with the update task.
                        ButtonMasterUtils.toastHandler.postDelayed(new ToastOrNotifyTask(this.context, this.extra, bitmap, 1), 10000L);
                        return;
                    }
                    // The notification is reposted under its own id, so the one shown is updated
                    // (a foreground notification has another id than getNotificationId()).
                    for (StatusBarNotification statusBarNotification : activeNotifications) {
                        // Notifications are matched by the layout id of their custom content view;
                        // only the first match is updated.
                        if (statusBarNotification.getNotification().contentView.getLayoutId() == R.layout.floating_ball_notification_layout) {
                            statusBarNotification.getNotification().contentView.setImageViewBitmap(this.extra, bitmap);
                            notificationManager.notify(statusBarNotification.getId(), statusBarNotification.getNotification());
                            return;
                        }
                    }
                    // Active notifications exist but none uses the floating ball layout, so
                    // nothing changes.
                    return;
                } catch (Exception e) {
                    // Any exception while looking up or reposting is swallowed, and no retry is
                    // scheduled.
                    return;
                }
        }
    }
}
