/*
 * Posts a notification handed over by ButtonMasterUtils once it is built, first creating its
 * channel on Android O and later if that channel id is not yet registered. Mode 0 defers to
 * ServiceFloatingBall: a foreground ball service is asked to refresh its own notification, and
 * otherwise the notification is posted only when the floating ball setting is off. Any other mode
 * always posts it. Each posted notification is passed, with its id, to AutoStartHelper and
 * ServiceShakePhone.
 */
package app.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.autostart.AutoStartHelper;
import app.permission.PermissionHelper;
import app.settings.AppSettings;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceShakePhone;

public final class FloatingBallNotifier implements ButtonMasterUtils.NotificationCallback {
  public final int mode;
  public final NotificationManager notificationManager;
  public final Context context;

  public FloatingBallNotifier(NotificationManager nm, Context ctx, int mode) {
    this.mode = mode;
    this.notificationManager = nm;
    this.context = ctx;
  }

  @Override public final void onNotificationReady(Notification notification,
                              NotificationChannel channel) {
    switch (mode) {
      case 0:
        final NotificationManager def = this.notificationManager;
        final Context defctx = this.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if (def.getNotificationChannel(channel.getId()) == null) {
            def.createNotificationChannel(channel);
          }
        }
        // Set before either posting path, so reposting under the same id updates the notification
        // silently instead of sounding or vibrating again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        int id = ServiceFloatingBall.LOG_NONE;

        // Check if the service is already running
        if (ButtonMasterUtils.isServiceForeground(ButtonMasterUtils.appContext, ServiceFloatingBall.class)) {
          ServiceFloatingBall.sendUpdateNotification(defctx);
        } else {
          // When the setting is on but the service is not in the foreground, nothing is posted
          // here.
          if (!AppSettings.getInstance().isFloatingBallEnabled()) {
            id = ButtonMasterUtils.getNotificationId();
            PermissionHelper.setMiNotificationIcon(defctx, notification);
            def.notify(id, notification);
            AutoStartHelper.notifyAutoStart(defctx, id, notification, false);
            ServiceShakePhone.updateNotification(defctx, id, notification, false);
          }
        }
        break;

      default:
        final NotificationManager manager = this.notificationManager;
        final Context ctx = this.context;

        // create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if (manager.getNotificationChannel(channel.getId()) == null) {
            manager.createNotificationChannel(channel);
          }
        }

        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        // Unlike mode 0, this path checks neither the service state nor the setting.
        int notifyId = ButtonMasterUtils.getNotificationId();
        PermissionHelper.setMiNotificationIcon(ctx, notification);
        manager.notify(notifyId, notification);
        AutoStartHelper.notifyAutoStart(ctx, notifyId, notification, false);
        ServiceShakePhone.updateNotification(ctx, notifyId, notification, false);
        break;
    }
  }
}
