/*
 * Takes a screenshot through MediaProjection inside a foreground service, optionally after a
 * countdown. startCountDownService or startCaptureService either starts the service, which lands
 * in onStartCommand, or sends a local broadcast to commandReceiver when it already runs.
 * runCountDown drives ScreenshotCountDown, whose finish hands the stored projection intent to
 * captureScreen. captureScreen either delegates to the accessibility service or mirrors the screen
 * into an ImageReader. ScreenshotHandler then saves the frame, registers it with MediaStore, opens
 * the finish screen and stops the service. onDestroy releases the display, projection, thread,
 * timer and overlay that the steps share through fields.
 */
package com.obvania.buttonmaster.screenshot;

import app.notice.ButtonMasterUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.navigation.DeepLinkBinding;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import app.permission.PermissionHelper;
import app.permission.DisplayUtils;

import app.logging.ViewUtils;


import app.settings.AppSettings;
import app.settings.ScreenshotSettings;

import app.analytics.Analytics;

import capture.ImageAvailableListener;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.service.listeners.BackgroundService;

public class ServiceScreenshot extends BackgroundService {

  /**
   * The string resource id doubles as the int notification id, so startForeground, notify and
   * cancel all address one notification, and each countdown update replaces it in place.
   */
  public final static int NOTIFICATION_ID = R.string.capturing_the_screen;
  public NotificationManager notificationManager;

  /**
   * Created once per service instance in captureScreen and reused by later captures while the
   * service lives; onDestroy stops it after releasing virtualDisplay.
   */
  public MediaProjection mediaProjection;
  public VirtualDisplay virtualDisplay;
  public ImageReader imageReader;
  /**
   * Holds the frame being saved; ScreenshotHandler replaces it with a cropped copy and recycles it
   * after writing the file.
   */
  public Bitmap bitmap;

  /**
   * Only reset to false in captureScreen within this class.
   */
  public static boolean capturing;

  public HandlerThread handlerThread = null;

  public String toastText;
  public Toast toast;

  /**
   * Layout for the centre countdown overlay: sized to its content and not focusable, so touches
   * and keys keep going to the app underneath. onCreate swaps the window type on newer releases.
   */
  public final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_PHONE,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      PixelFormat.TRANSPARENT
  );

  /**
   * True only when overlay permission is granted and the CountdownInCenter preference (default
   * true) is on; it selects overlay digits over status bar digits for the whole service lifetime.
   */
  public boolean centerCountdown;
  public RelativeLayout countdownView;
  public DeepLinkBinding countdownBinding;
  public WindowManager windowManager;

  public ScreenshotHandler screenshotHandler = null;
  public ScreenshotCountDown countDownTimer;
  /**
   * Last whole second shown by the countdown; -1 means nothing shown yet, so the next tick always
   * draws.
   */
  public int lastCountdownValue = -1;

  /**
   * Runs on handlerThread and holds the service weakly, so a queued message can't keep a destroyed
   * service alive; a cleared reference drops the message.
   */
  public static final class ScreenshotHandler extends Handler {
    public final WeakReference<ServiceScreenshot> screenshotRef;

    public ScreenshotHandler(ServiceScreenshot screenshot, Looper looper) {
      super(looper);
      screenshotRef = new WeakReference<>(screenshot);
    }

    @Override
    public final void handleMessage(Message msg) {
      ServiceScreenshot screenshot = screenshotRef.get();
      if (screenshot == null) return;

      // Only message code 0 does work (save the latest frame); any other code is ignored.
      if (msg.what == 0) {

        String dateFormat = "yyyy-MM-dd-HH-mm-ss";

        long time = System.currentTimeMillis();
        String saveFolder = ButtonMasterUtils.getSaveFolder();
        // Locale.US keeps the digits ASCII whatever the device language. Two captures within one
        // second get the same name, and the later one overwrites the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        Date date = new Date();
        String fileName = sdf.format(date);

        File parentDir = new File(saveFolder);
        if (!parentDir.exists()) {
          parentDir.mkdirs();
        }

        String filePath;

        // FileExtension 1 means PNG and any other value means JPEG; the same test is repeated for
        // the encoder and the MIME type, so the three must stay in step.
        if (ScreenshotSettings.getInstance().prefs.getInt("FileExtension", 0) == 1) {
          filePath = saveFolder + "/Screenshot_" + fileName + ".png";
        } else {
          filePath = saveFolder + "/Screenshot_" + fileName + ".jpg";
        }

        // Keeps only the part after the last slash, e.g. Screenshot_<time>.png, which becomes the
        // MediaStore title and display name.
        String imageName = filePath.substring(filePath.lastIndexOf("/") + 1);

        if (screenshot.imageReader != null) {
          // With the reader built for a single image, acquireLatestImage gives the newest frame;
          // no frame yet ends the service without saving.
          Image image = screenshot.imageReader.acquireLatestImage();

          if (image == null) {
            screenshot.stopSelf();
            return;
          }

          int width = image.getWidth();
          int height = image.getHeight();

          Image.Plane[] planes = image.getPlanes();
          ByteBuffer buffer = planes[0].getBuffer();
          int pixelStride = planes[0].getPixelStride();
          int rowStride = planes[0].getRowStride();
          // Rows can be wider than the visible pixels. For width 1080, pixelStride 4 and rowStride
          // 4352, rowPadding is 4352 - 4320 = 32 bytes.
          int rowPadding = rowStride - pixelStride * width;

          // The bitmap is widened by the padding in pixels (32 / 4 = 8, so 1088 wide) so
          // copyPixelsFromBuffer can take the padded rows as they are; the next createBitmap crops
          // back to 1080.
          screenshot.bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
          screenshot.bitmap.copyPixelsFromBuffer(buffer);
          screenshot.bitmap = Bitmap.createBitmap(screenshot.bitmap, 0, 0, width, height);

          if (screenshot.bitmap != null) {
            try {
              File file = new File(filePath);

              if (!file.exists()) {
                try {
                  file.createNewFile();
                } catch (Exception e) {
                }
              }

              // FileOutputStream truncates an existing file, so a name clash overwrites rather
              // than appends.
              FileOutputStream stream = new FileOutputStream(file);

              if (ScreenshotSettings.getInstance().prefs.getInt("FileExtension", 0) == 1) {
                screenshot.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
              } else {
                screenshot.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
              }

              stream.flush();
              stream.close();

              String title = imageName;
              long date2 = System.currentTimeMillis();
              // MediaStore DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN is in
              // milliseconds; e.g. 12,345 ms gives lDate 12.
              long lDate = date2 / 1000;

              Uri uri = null;

              try {
                final ContentValues values = new ContentValues();
                final ContentResolver contentResolver = screenshot.getContentResolver();
                // The DATA path column ties the row to the written file, which the media browser
                // finds by path.
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                values.put(MediaStore.Images.ImageColumns.TITLE, title);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date2);
                }
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, lDate);
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, lDate);

                if (ScreenshotSettings.getInstance().prefs.getInt("FileExtension", 0) == 1) {
                  values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                } else {
                  values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                }
                values.put(MediaStore.Images.ImageColumns.WIDTH, screenshot.bitmap.getWidth());
                values.put(MediaStore.Images.ImageColumns.HEIGHT, screenshot.bitmap.getHeight());
                // Size is read from the file just flushed and closed, so it matches the bytes on
                // disk.
                values.put(MediaStore.Images.ImageColumns.SIZE, new File(filePath).length());

                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              } catch (UnsupportedOperationException e) {
                ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), e.getMessage());
                Analytics.recordException("insertScreenshot ", e);
              } catch (IllegalArgumentException e) {
                ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), e.getMessage());
                Analytics.recordException("insertScreenshot ", e);
              }
              // The scanner broadcast runs when the insert gave no row, and always from Android 11
              // on, so the gallery picks the file up either way.
              if (uri == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                screenshot.sendBroadcast(intent);
              }

              // The finish screen gets the saved path in the filePath extra; CLEAR_TOP with
              // NEW_TASK is needed to start an activity from a service context.
              Intent intent = new Intent("com.obvania.buttonmaster.action.FINISH_SCREEN_CAPTURE");
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.putExtra("filePath", filePath);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

              ButtonMasterUtils.startActivityOrFallback(screenshot, intent, 100, null);
            } catch (IOException e) {
              e.printStackTrace();
            }

            // Recycled only after compress and the MediaStore size and dimension reads, which
            // still use the bitmap.
            screenshot.bitmap.recycle();
          }

          // Closing the Image returns its buffer to the reader so it can hold the next frame.
          image.close();
        }

        // Reached for every code-0 message, including when imageReader is null; onDestroy then
        // tears down the projection.
        screenshot.stopSelf();
      }
    }
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public final int onStartCommand(Intent aIntent, int aFlags, int aStartId) {

    // A null intent only promotes the service to the foreground and returns, without stopping it.
    if (aIntent == null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundNotice();
      }
      return START_NOT_STICKY;
    }

    String action = aIntent.getAction();
    if (START_COUNT_DOWN.equalsIgnoreCase(action)) {
      runCountDown(true);
      return START_NOT_STICKY;
    } else if (START_CAPTURE.equalsIgnoreCase(action)) {
      captureScreen(aIntent, true);
      return START_NOT_STICKY;
    }

    // Unknown actions still post the foreground notice before stopSelf, which satisfies the
    // foreground start rule, then end the service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundNotice();
    }
    stopSelf();
    return START_NOT_STICKY;
  }

  private static final String START_COUNT_DOWN = "com.obvania.buttonmaster.action.ServiceScreenshot.START_COUNT_DOWN";
  private static final String START_CAPTURE = "com.obvania.buttonmaster.action.ServiceScreenshot.START_CAPTURE";

  /**
   * Takes commands sent by local broadcast while the service is already running; it passes false
   * because the service is already in the foreground.
   */
  public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {

    @Override
    public final void onReceive(Context aContext, Intent aIntent) {
      if (aIntent == null) {
        return;
      }

      String action = aIntent.getAction();
      if (START_COUNT_DOWN.equalsIgnoreCase(action)) {
        runCountDown(false);
      } else if (START_CAPTURE.equalsIgnoreCase(action)) {
        captureScreen(aIntent, false);
      }

    }
  };

  /**
   * Order matters: the foreground notice comes first, the handler thread must exist before
   * ScreenshotHandler takes its looper, and the receiver is registered last so commands find the
   * handler ready.
   */
  @Override
  public final void onCreate() {
    super.onCreate();

    notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundNotice();
    }

    // Frames are saved on this thread, not the main thread; THREAD_PRIORITY_FOREGROUND keeps the
    // save prompt.
    handlerThread = new HandlerThread(getClass().getSimpleName() + "-NoneUIHandlerThread",
        Process.THREAD_PRIORITY_FOREGROUND);
    handlerThread.start();

    screenshotHandler = new ScreenshotHandler(this, handlerThread.getLooper());

    IntentFilter filter = new IntentFilter();
    filter.addAction(START_COUNT_DOWN);
    filter.addAction(START_CAPTURE);
    LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, filter);

    centerCountdown = PermissionHelper.checkOverlayPermission(this)
        && ScreenshotSettings.getInstance().prefs.getBoolean("CountdownInCenter", true);

    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    // On Android 8 and later TYPE_PHONE is not allowed for app overlays, so the window type
    // becomes TYPE_APPLICATION_OVERLAY; earlier releases keep TYPE_PHONE.
    if (this.centerCountdown) {
      // Set the view and layout params.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    // Failures while unregistering are swallowed so the rest of the teardown still runs.
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
    } catch (final Exception e) {
    }

    // Before Android 8 the notification is cancelled by hand; from 8 on it belongs to the
    // foreground service.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      notificationManager.cancel(NOTIFICATION_ID);
    }

    // The virtual display is released before the projection is stopped, since the display was
    // created from it.
    if (virtualDisplay != null) {
      virtualDisplay.release();
      virtualDisplay = null;
    }

    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }

    // Pending save messages are dropped before the looper quits, so no frame is written after
    // teardown starts.
    if (screenshotHandler != null) {
      screenshotHandler.removeCallbacksAndMessages(null);
    }
    if (handlerThread != null) {
      handlerThread.quit();
      handlerThread = null;
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }

    // The overlay is removed only if it is still attached; windowManager is cleared afterwards,
    // which makes a later captureScreen on this instance stop at once.
    if (this.windowManager != null) {
      try {
        if (this.countdownView != null && this.countdownView.getParent() != null) {
          windowManager.removeView(this.countdownView);
        }
      } catch (final Exception e) {
        // ignore.
      }
      this.countdownView = null;
      this.windowManager = null;
    }

    // Reset the intent for the next screenshot.
    // Keep intent if this is used with the floating ball.
    if (!AppSettings.getInstance().isFloatingBallEnabled() && !AppSettings.getInstance().isNotificationEnabled()) {
      ActivityScreenshot.projectionIntent = null;
    }

    // Shows the floating ball icon again after captureScreen hid it.
    ServiceFloatingBall.sendShowHideIcon(this, true);
  }

  /**
   * startForeground is true when called from onStartCommand, false from commandReceiver. A
   * countdown of zero or less skips the timer and launches ActivityScreenshot straight away.
   */
  public final void runCountDown(boolean startForeground) {

    // Refresh the proxy icon for screenshot actions.
    if (AppSettings.getInstance().isFloatingBallEnabled()) {
      if (startForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundNotice();
      }
      // Tells the running floating ball service, synchronously, that a countdown has begun.
      if (ServiceFloatingBall.isServiceRunning()) {
        Intent intent = new Intent(this, ServiceFloatingBall.class);
        intent.setAction("com.obvania.buttonmaster.ServiceFloatingBall.action.START_SCREEN_CAPTURE_COUNT_DOWN");
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
      }
    }

    if (startForeground) {
      // The first notification shows whole seconds, e.g. a 3000 ms countdown shows 3.
      startForeground(NOTIFICATION_ID, buildNotification(ScreenshotSettings.getInstance().getCountdown() / 1000));
    }

    int countdown = ScreenshotSettings.getInstance().getCountdown();
    if (countdown <= 0) {
      ActivityScreenshot.launch(this, false);
      stopSelf();
    } else {
      if (countDownTimer == null) {
        // The extra second lets the first tick show the full count: 3000 ms becomes 4000 ms, and
        // the first tick near 3999 ms shows 3, so the display runs 3, 2, 1, 0 before onFinish. The
        // duration is fixed when the timer is first built for this instance.
        countDownTimer = new ScreenshotCountDown(this, countdown + 1000L);
      }
      // Resetting to -1 and then cancel before start makes a repeated request restart the
      // countdown from the full time and redraw its first digit.
      lastCountdownValue = -1;
      countDownTimer.cancel();
      countDownTimer.start();
    }
  }

  /**
   * Posts the generic ongoing capture notification, creating channel_loading first on Android 8
   * and later when it is missing.
   */
  public final void startForegroundNotice() {
    NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, "channel_loading");
    notiBuilder.setContentTitle(getString(R.string.capturing_the_screen));

    notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable);
    notiBuilder.setShowWhen(false);
    notiBuilder.setOngoing(true);
    notiBuilder.setCategory("service");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (this.notificationManager != null && this.notificationManager.getNotificationChannel("channel_loading") == null) {
        this.notificationManager.createNotificationChannel(ButtonMasterUtils.createChannel("channel_loading"));
      }
    }

    startForeground(NOTIFICATION_ID, notiBuilder.build());
  }

  /**
   * Holds the service weakly, like ScreenshotHandler, so a running timer never keeps a destroyed
   * service.
   */
  public static final class ScreenshotCountDown extends CountDownTimer {
    public final WeakReference<ServiceScreenshot> screenshotRef;

    public ScreenshotCountDown(ServiceScreenshot screenshot, long millisInFuture) {
      // Tick every 500 ms.
      super(millisInFuture, 500);
      screenshotRef = new WeakReference<>(screenshot);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
      ServiceScreenshot screenshot = screenshotRef.get();
      if (screenshot == null) return;

      // Ticks come every 500 ms, so each whole second usually appears twice (e.g. 2600 and 2100
      // both give 2); the check below draws it once.
      int seconds = (int) (millisUntilFinished / 1000);

      if (screenshot.lastCountdownValue == seconds) {
        return;
      }

      screenshot.lastCountdownValue = seconds;

      if (screenshot.centerCountdown) {
        // Initiate, then update the text.
        if (screenshot.countdownView == null) {
          screenshot.countdownBinding = DeepLinkBinding.inflate(LayoutInflater.from(screenshot));
          screenshot.countdownView = screenshot.countdownBinding.getRoot();
          // Without a window manager the view is built but never attached, though its text is
          // still updated.
          if (screenshot.windowManager != null) {
            screenshot.windowManager.addView(screenshot.countdownView, screenshot.layoutParams);
          }
        } else if (seconds > 0) {
          // OnCountdownTick, show Text Area.
          screenshot.countdownView.setVisibility(View.VISIBLE);
        } else {
          // Otherwise, hide text area.
          screenshot.countdownView.setVisibility(View.GONE);
        }

        TextView textField = (TextView) screenshot.countdownBinding.fieldType;
        textField.setText(String.valueOf(seconds));

        ButtonMasterUtils.popIn(textField); // animate

      } else {
        // Update number countdown in status bar.
        Notification note = screenshot.buildNotification(seconds);
        if (screenshot.notificationManager != null) {
          screenshot.notificationManager.notify(NOTIFICATION_ID, note);
        }
      }
    }

    @Override
    public final void onFinish() {
      ServiceScreenshot screenshot = screenshotRef.get();
      if (screenshot == null) return;

      // Hide text area if set to center countdown.
      if (screenshot.countdownView != null) {
        screenshot.countdownView.setVisibility(View.GONE);
      }

      // A stored projection intent lets capture start without asking again; it goes through
      // startCaptureService, which reaches this running instance by local broadcast.
      final Intent intent = ActivityScreenshot.projectionIntent;
      if (intent != null) {
        startCaptureService(screenshot, intent, false);
      } else {
        // Close service.
        if (screenshot.notificationManager != null) {
          screenshot.notificationManager.cancel(NOTIFICATION_ID);
          if (screenshot.toast != null) {
            screenshot.toast.cancel();
          }
          // Hide text area.
          if (screenshot.countdownView != null) {
            screenshot.countdownView.setVisibility(View.GONE);
          }
        }
        // With no stored intent, ActivityScreenshot is launched to get a projection and this
        // instance ends.
        ActivityScreenshot.launch(screenshot, false);
        screenshot.stopSelf();
      }
    }
  }

  /**
   * Skips empty text, a repeat of the last shown text (case ignored) and centre countdown mode;
   * any earlier toast is cancelled before the new one shows.
   */
  public final void showToast(String aToastText) {
    if (TextUtils.isEmpty(aToastText)) {
      return;
    }

    if (aToastText.equalsIgnoreCase(this.toastText)) {
      return;
    }

    if (this.centerCountdown) {
      return;
    }

    this.toastText = aToastText;

    if (this.toast != null) {
      toast.cancel();
    }

    this.toast = Toast.makeText(this.getApplicationContext(), this.toastText, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Builds the countdown notification for aCount seconds. Outside centre mode the icon follows the
   * count: 5 and above share the 5 icon, 4 to 1 have their own, and 0 or less shows the ready
   * icon. When PermissionHelper's vendor check passes, the same digit is also shown as a toast,
   * and the toast is cleared at 0 or in centre mode.
   */
  public final Notification buildNotification(int aCount) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (this.notificationManager != null
          && this.notificationManager.getNotificationChannel("channel_loading") == null) {
        this.notificationManager.createNotificationChannel(ButtonMasterUtils.createChannel("channel_loading"));
      }
    }

    NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, "channel_loading");
    notiBuilder.setContentTitle(getString(R.string.capturing_the_screen));
    notiBuilder.setContentText(String.valueOf(aCount));

    if (this.centerCountdown) {
      notiBuilder.setSmallIcon(R.drawable.ic_stat_countdown_center);

      if (PermissionHelper.isXiaomiDevice(this)) {
        if (toast != null) {
          toast.cancel();
          toast = null;
        }
      }
    } else {
      if (aCount >= 5) {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_5);
        if (PermissionHelper.isXiaomiDevice(this)) {
          this.showToast("5");
        }
      } else if (aCount == 4) {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_4);
        if (PermissionHelper.isXiaomiDevice(this)) {
          this.showToast("4");
        }
      } else if (aCount == 3) {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_3);
        if (PermissionHelper.isXiaomiDevice(this)) {
          this.showToast("3");
        }
      } else if (aCount == 2) {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_2);
        if (PermissionHelper.isXiaomiDevice(this)) {
          this.showToast("2");
        }
      } else if (aCount == 1) {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_1);
        if (PermissionHelper.isXiaomiDevice(this)) {
          this.showToast("1");
        }
      } else {
        notiBuilder.setSmallIcon(R.drawable.ic_stat_icon_not_clickable_ready);
        if (PermissionHelper.isXiaomiDevice(this)) {
          if (toast != null) {
            toast.cancel();
            toast = null;
          }
        }
      }
    }

    notiBuilder.setShowWhen(false);
    notiBuilder.setOngoing(true);
    // Silent, so repeated updates every second make no sound or vibration.
    notiBuilder.setSilent(true);
    notiBuilder.setCategory("service");

    return notiBuilder.build();
  }

  public final void captureScreen(Intent intent, boolean startForeground) {
    // Hides the floating ball before capture; onDestroy or a failed projection shows it again.
    ServiceFloatingBall.sendShowHideIcon(this, false);

    if (startForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundNotice();
    }

    // On Android 10 and later, let the accessibility service take the screenshot.
    final boolean forceUpgrade = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        && !ScreenshotSettings.getInstance().isSystemWarning();
    if (forceUpgrade) {
      ServiceFloatingBall.sendShowHideIcon(this, false);
      Intent serviceIntent = new Intent(this, ServiceAppAccessibility.class);
      serviceIntent.setAction("com.obvania.buttonmaster.ServiceAppAccessibility.action.SCREENSHOT");
      startService(serviceIntent);

      MyWorkMgr.enqueueAccessibilityCheck();

      stopSelf();
      return;
    }

    // projectionResult is the permission result intent stored by startCaptureService; delay is
    // passed through to ImageAvailableListener.
    Intent data = intent.getParcelableExtra("projectionResult");
    boolean shouldWait = intent.getBooleanExtra("delay", false);

    // A null windowManager means onDestroy has already run on this instance, so there is nothing
    // to capture with.
    if (data == null || windowManager == null) {
      stopSelf();
      return;
    } else {
      int density = ButtonMasterUtils.getScreenDpi();
      // A non-positive value from ButtonMasterUtils falls back to the system display density.
      if (density <= 0) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        density = displayMetrics.densityDpi;
      }

      int displayWidth;
      int displayHeight;

      // Android 12 and later read the current window bounds, older releases the real display size;
      // either way a non-positive size falls back to DisplayUtils.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Use WindowMetrics for API 31+
        final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
        final Rect bounds = metrics.getBounds();
        displayWidth = bounds.width();
        displayHeight = bounds.height();

        // Fallback check
        if (displayWidth <= 0 || displayHeight <= 0) {
          Point size = DisplayUtils.getDisplaySize(ServiceScreenshot.this, true);
          displayWidth = size.x;
          displayHeight = size.y;
        }
      } else {
        // Use traditional Display methods for API < 31
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);

        Point size = new Point();
        defaultDisplay.getRealSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        // Fallback check
        if (displayWidth <= 0 || displayHeight <= 0) {
          size = DisplayUtils.getDisplaySize(ServiceScreenshot.this, true);
          displayWidth = size.x;
          displayHeight = size.y;
        }
      }

      if (this.imageReader == null) {
        // Built once at the first capture's size with room for one image; later captures in the
        // same service reuse it even if the display size has changed.
        this.imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 1);
      }

      if (this.mediaProjection == null) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) ServiceScreenshot.this.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
          try {
            // On Android 12 (API 31), when PermissionHelper's vendor check passes, a
            // NullPointerException from getMediaProjection is also caught. It is handled like the
            // SecurityException below: the stored intent is dropped and ActivityScreenshot asks
            // again.
            if (PermissionHelper.isXiaomiDevice(this) && Build.VERSION.SDK_INT == 31) {
              try {
                this.mediaProjection = mediaProjectionManager.getMediaProjection(-1, data);
              } catch (final NullPointerException e) {
                ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), e.getMessage());
                ActivityScreenshot.projectionIntent = null;
                ActivityScreenshot.launch(ServiceScreenshot.this, false);
                return;
              }
            } else {
              this.mediaProjection = mediaProjectionManager.getMediaProjection(-1, data);
            }
          } catch (final SecurityException e) {
            ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), e.getMessage());
            ActivityScreenshot.projectionIntent = null;
            ActivityScreenshot.launch(ServiceScreenshot.this, false);
            return;
          }
        }
      }

      // No projection, e.g. when the manager service is missing, shows the ball again and ends the
      // service.
      if (this.mediaProjection == null) {
        ServiceFloatingBall.sendShowHideIcon(this, true);
        stopSelf();
      } else {
        capturing = false;

        // The display and the listener are set up only once; a later capture on the same
        // projection relies on the listener already attached.
        if (this.virtualDisplay == null) {
          // From Android 14 a projection refuses to start a display without a callback.
          this.mediaProjection.registerCallback(new MediaProjection.Callback() { }, screenshotHandler);
          try {
            this.virtualDisplay = this.mediaProjection.createVirtualDisplay("screen-mirror",
                displayWidth, displayHeight, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                this.imageReader.getSurface(), null, null);
          } catch (final SecurityException e) {
            ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), e.getMessage());
            try {
              this.virtualDisplay = this.mediaProjection.createVirtualDisplay("screen-mirror",
                  displayWidth, displayHeight, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                  this.imageReader.getSurface(), null, null);
            } catch (final SecurityException use) {
              ViewUtils.logError(ServiceScreenshot.class.getSimpleName(), use.getMessage());
              this.mediaProjection.stop();
              this.mediaProjection = null;
              ActivityScreenshot.projectionIntent = null;
              ActivityScreenshot.launch(ServiceScreenshot.this, false);
              return;
            }
          }

          // Frame callbacks run on handlerThread through screenshotHandler, the same thread that
          // saves the file.
          this.imageReader.setOnImageAvailableListener(new ImageAvailableListener(this, shouldWait), screenshotHandler);

        }

      }
    }
  }

  /**
   * Public entry that forwards to startCaptureService; alreadyWaited becomes the delay extra.
   */
  public static void start(final Context callingContext, final Intent intent, final boolean alreadyWaited) {
    startCaptureService(callingContext, intent, alreadyWaited);
  }

  public static void startCountDown(final Context callingContext) {
    startCountDownService(callingContext);
  }

  /**
   * A running service gets the command by local broadcast to commandReceiver; otherwise the
   * service is started in the foreground and the intent reaches onStartCommand. A null context
   * does nothing.
   */
  public static void startCaptureService(final Context callingContext, final Intent intent, final boolean alreadyWaited) {
    if (callingContext == null) return;

    final Intent screenCapIntent = new Intent(callingContext, ServiceScreenshot.class);

    screenCapIntent.putExtra("projectionResult", intent);
    screenCapIntent.putExtra("delay", alreadyWaited);
    screenCapIntent.setAction(START_CAPTURE);

    if (ButtonMasterUtils.isServiceRunning(ButtonMasterUtils.appContext, ServiceScreenshot.class)) {
      LocalBroadcastManager.getInstance(callingContext).sendBroadcast(screenCapIntent);
    } else {
      ContextCompat.startForegroundService(callingContext, screenCapIntent);
    }

  }

  /**
   * Same routing as startCaptureService, but with only the countdown action and no extras.
   */
  public static void startCountDownService(final Context callingContext) {
    if (callingContext == null) return;

    final Intent countDownIntent = new Intent(callingContext, ServiceScreenshot.class);
    countDownIntent.setAction(START_COUNT_DOWN);
    if (ButtonMasterUtils.isServiceRunning(ButtonMasterUtils.appContext, ServiceScreenshot.class)) {
      LocalBroadcastManager.getInstance(callingContext).sendBroadcast(countDownIntent);
    } else {
      ContextCompat.startForegroundService(callingContext, countDownIntent);
    }
  }

}
