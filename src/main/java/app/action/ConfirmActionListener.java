/*
 * Serves two unrelated callbacks, and the meaning of its two untyped fields depends on which one
 * fires. As a dialog negative listener it expects an ActivityFloatingBallPosChangeConfirm and a
 * MySwitchButton. In that role it saves the switch choice, asks the floating ball to change
 * position and closes the activity. As a notification callback it expects a NotificationManager
 * and a Context, and replaces the current notification with one posted under a new id.
 */
package app.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.autostart.AutoStartHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;
import app.settings.FloatingBtnSettings;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityFloatingBallPosChangeConfirm;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class ConfirmActionListener implements AlertDialogFragment.NegativeListener, ButtonMasterUtils.NotificationCallback {
    /**
     * The fields are cast only when a callback runs, so passing the wrong types for the callback
     * that fires ends in a ClassCastException.
     */
    public final Object first;
    public final Object second;

    public ConfirmActionListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onNegative() {
        final ActivityFloatingBallPosChangeConfirm activity = (ActivityFloatingBallPosChangeConfirm) first;
        final MySwitchButton toggle = (MySwitchButton) second;
        int x = ActivityFloatingBallPosChangeConfirm.UNSET_VALUE;
        // The value is stored inverted: a checked switch saves false for
        // "UpdatePositionConfirmDlg" and an unchecked one saves true.
        FloatingBtnSettings.getInstance().prefs.putBoolean("UpdatePositionConfirmDlg", !toggle.isChecked());
        // The change-position broadcast is sent only while the floating ball is enabled; the
        // activity finishes either way.
        if (AppSettings.getInstance().isFloatingBallEnabled()) {
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                   .sendBroadcast(new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.CHANGE_BUTTON_POS"));
        }
        activity.finish();
   }

    @Override
    public void onNotificationReady(Notification notification, NotificationChannel channel) {
        NotificationManager manager = (NotificationManager) first;
        Context context = (Context) second;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; the channel is created once and
            // left unchanged when its id is already registered.
            if (manager.getNotificationChannel(channel.getId()) == null) {
                manager.createNotificationChannel(channel);
            }
         }

         int prevNotificationId = ButtonMasterUtils.getNotificationId();
         // The current id is read before nextNotificationId is called, so the old notification can
         // still be cancelled after the new one has been posted and passed to both services.
         int newId = ButtonMasterUtils.nextNotificationId();
         int foregroundNotificationId = ButtonMasterUtils.getForegroundNotificationId();
 
         PermissionHelper.setMiNotificationIcon(context, notification);
         manager.notify(newId, notification);
 
         AutoStartHelper.updateNotification(context, newId, notification, false);
         ServiceShakePhone.updateNotification(context, newId, notification, false);
 
         manager.cancel(prevNotificationId);
         manager.cancel(foregroundNotificationId);
    }
}
