/*
 * Base Android service that localizes its context and builds the ongoing notification used while
 * work runs in the background. attachBaseContext wraps the incoming context through LocaleUtils.
 * Both attachBaseContext and onCreate fill the shared ButtonMasterUtils.appContext with the
 * application context when it is still null, so whichever runs first sets it. createNotification
 * makes sure the notification channel exists on API 26 and later. It then builds a notification
 * that alerts only once and whose tap opens that channel's system settings or, on older releases,
 * the main activity.
 */
package app.service.listeners;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityAppMainEntry;

import app.backup.LocaleUtils;
import app.notice.ButtonMasterUtils;

/**
 * Base service that makes sure the app context is set up and builds the
 * ongoing notification shown while working in the background.
 */
public class BackgroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it works only as a started
        // service.
        return null;
    }

    @Override
    public final boolean stopService(Intent name) {
        return super.stopService(name);
    }

    public final Notification createNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager =
                    (NotificationManager) this.getApplicationContext().getSystemService("notification");

            if (notificationManager != null) {
                // The channel is created only when missing, so repeated calls reuse the existing
                // channel and keep any settings the user changed on it.
                if (notificationManager.getNotificationChannel("channel_background_service") == null) {
                    notificationManager.createNotificationChannel(ButtonMasterUtils.createChannel("channel_background_service"));
                }
            }
        }

        String cancelTxt = this.getString(R.string.working_in_background, ButtonMasterUtils.getAppName());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_background_service");
        builder.setContentTitle(cancelTxt);
        String text = this.getString(R.string.click_to_cancel);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.status_icon);
        builder.setShowWhen(false);

        // Ongoing is set only on API 33 and later; on older releases the builder leaves it unset.
        if (Build.VERSION.SDK_INT >= 33) {
            int flag = 2;
            boolean enable = true;
            builder.setOngoing(enable);
        }

        builder.setOnlyAlertOnce(true);
        builder.setCategory("service");

        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later a tap opens the system settings page for this channel,
            // identified by channel id and package name.
            intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.CHANNEL_ID", "channel_background_service");
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
        } else {
            intent = new Intent(this, ActivityAppMainEntry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one pending intent and
        // refresh its extras; FLAG_IMMUTABLE is required for apps targeting API 31 and later.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The locale wrapper is attached before super, so getString in createNotification resolves
        // text against the wrapped locale.
        Context localized = LocaleUtils.wrapContext(base);
        super.attachBaseContext(localized);
        if (ButtonMasterUtils.appContext == null) {
            Context baseContext = this.getBaseContext();
            if (baseContext != null) {
                ButtonMasterUtils.setAppContext(this.getApplicationContext());
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ButtonMasterUtils.appContext == null) {
            Context baseContext = this.getBaseContext();
            if (baseContext != null) {
                ButtonMasterUtils.setAppContext(this.getApplicationContext());
            }
        }

    }

}
