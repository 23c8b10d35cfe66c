/*
 * Shows a built notification either as a foreground-service notification or as a plain posted one,
 * depending on the dismissible and foregroundOnly flags and on notification-listener access. The
 * channel is created first on Android O and later if it is missing. Nothing is shown unless the
 * context is a Service. The chosen id, or -1 when no foreground start happened, is then passed
 * with the notification to AutoStartHelper and ServiceShakePhone.
 */
package app.notice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import app.autostart.AutoStartHelper;
import app.permission.PermissionHelper;
import com.obvania.buttonmaster.service.ServiceCustomNotificationListener;
import com.obvania.buttonmaster.service.ServiceShakePhone;

public final class ServiceStopNotifier implements ButtonMasterUtils.NotificationCallback {
  public final NotificationManager notificationManager;
  public final Context context;
  public final boolean dismissible;
  public final boolean foregroundOnly;

  public ServiceStopNotifier(NotificationManager nm, Context ctx, boolean dismiss,
                         boolean fgOnly) {
    this.notificationManager = nm;
    this.context = ctx;
    this.dismissible = dismiss;
    this.foregroundOnly = fgOnly;
  }

  @Override public final void onNotificationReady(Notification notification,
                              NotificationChannel channel) {
    final NotificationManager manager = this.notificationManager;
    final Context ctx = this.context;

    // create notification channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (manager.getNotificationChannel(channel.getId()) == null) {
        manager.createNotificationChannel(channel);
      }
    }

    if (ctx instanceof Service) {
      int id;
      int defaultId;
      if (dismissible) {
        // Only the combination of dismissible, foregroundOnly and no notification access posts a
        // plain notification under getNotificationId() without going foreground. Every other
        // combination, dismissible false included, takes the foreground path.
        if (foregroundOnly && !ServiceCustomNotificationListener.isNotificationAccessEnabled()) {
          defaultId = ButtonMasterUtils.getNotificationId();
          PermissionHelper.setMiNotificationIcon(ctx, notification);
          manager.notify(defaultId, notification);
          id = -1;
        } else {
          defaultId = ButtonMasterUtils.getNotificationId();
          // The foreground start uses a fresh id from nextNotificationId(). The notifications
          // under the default id and the foreground id read just before are cancelled only after
          // startForegroundSafely has been called.
          id = ButtonMasterUtils.nextNotificationId();
          int foregroundId = ButtonMasterUtils.getForegroundNotificationId();
          PermissionHelper.setMiNotificationIcon(ctx, notification);
          ButtonMasterUtils.startForegroundSafely((Service) ctx, id, notification);
          manager.cancel(defaultId);
          manager.cancel(foregroundId);
        }
      } else {
        defaultId = ButtonMasterUtils.getNotificationId();
        id = ButtonMasterUtils.nextNotificationId();
        int foregroundId = ButtonMasterUtils.getForegroundNotificationId();
        PermissionHelper.setMiNotificationIcon(ctx, notification);
        ButtonMasterUtils.startForegroundSafely((Service) ctx, id, notification);
        manager.cancel(defaultId);
        manager.cancel(foregroundId);
      }
      AutoStartHelper.notifyAutoStart(ctx, id, notification, foregroundOnly);
      ServiceShakePhone.updateNotification(ctx, id, notification, foregroundOnly);
    }
  }
}
