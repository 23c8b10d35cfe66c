/*
 * Groups single-call wrappers around Android APIs: a job battery constraint, channel lights, two
 * BitmapFactory.Options fields and a foreground-service PendingIntent.
 */
package app.notice;


import com.obvania.buttonmaster.R;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

public final class NotificationCompat {

  public static void setBatteryNotLowRequired(
      JobInfo.Builder builder,
      boolean required) {
    builder.setRequiresBatteryNotLow(required);
  }

  public static void disableLights(NotificationChannel channel) {
    channel.enableLights(false);
  }

  public static void clearBitmapConfig(BitmapFactory.Options options) {
    options.outConfig = null;
  }

  public static void clearPreferredColorSpace(BitmapFactory.Options options) {
    options.inPreferredColorSpace = null;
  }

  public static PendingIntent createServicePendingIntent(
      Context context,
      Intent intent) {
    // The request code is a string resource id. With FLAG_UPDATE_CURRENT, a later call with the
    // same code and a matching intent updates the existing PendingIntent's extras instead of
    // creating another.
    return PendingIntent.getForegroundService(
        context,
        R.string.alert_turn_off_keep_screen_on,
        intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );
  }
}
