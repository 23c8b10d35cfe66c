/*
 * Records the screen to a video file as a foreground service, feeding a MediaRecorder through a
 * MediaProjection virtual display. The static starters send either a START_COUNT_DOWN or a
 * START_RECORDING intent. A recording start goes through a local broadcast when the service is
 * already in the foreground, and starts the service otherwise. onStartCommand and
 * startStopReceiver load the config, post the notification and call startCapture; ScreenCountdown
 * reaches recording through ButtonMasterUtils.startScreenRecord when it finishes. While recording,
 * ElapsedTimerTask rewrites the notification with the elapsed time, and stopRecording stops the
 * recorder, registers the file in MediaStore and ends through finishService. The static recording
 * flag and ActivityRecordScreen.projectionData are state shared with other classes.
 */
package com.obvania.buttonmaster.screenrecorder;

import app.notice.ButtonMasterUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.IconCompat;

import app.navigation.DeepLinkBinding;

import app.logging.ViewUtils;

import app.settings.AppSettings;
import app.settings.RecordScreenSettings;

import app.backup.ProximitySensor;

import app.permission.PermissionHelper;

import app.screenrecord.ui.RecorderErrorListener;
import app.screenrecord.ui.RecorderInfoListener;
import app.screenrecord.ui.RecordStopCallback;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.listeners.BackgroundService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceRecordScreen extends BackgroundService {
    /**
     * Set true only after mediaRecorder.start succeeds in startCapture, and cleared in
     * stopRecording, in error finishes and in onDestroy. It is static, so the receivers and
     * onStartCommand use it to ignore a second start while a capture runs.
     */
    public static boolean recording = false;
    /**
     * Window parameters for the centered countdown overlay. FLAG_NOT_FOCUSABLE keeps the overlay
     * from taking key focus. onCreate switches the type to TYPE_APPLICATION_OVERLAY on Android O
     * and later.
     */
    public final WindowManager.LayoutParams layoutParams = 
            new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
    /**
     * Last text shown by showToast, used to skip showing the same countdown digit twice.
     */
    public String toastText;
    public Toast toast;
    public MediaRecorder mediaRecorder;
    /**
     * Replaced by loadConfig, which falls back to this default when the config's icon id is zero
     * or negative.
     */
    public int iconResId = R.drawable.ic_screen_recorder;
    /**
     * onCreate sets this to a STOP_RECORDING intent for this service and loadConfig may replace
     * it. It becomes the notification's content intent, so tapping the notification stops the
     * recording.
     */
    public Intent stopIntent;
    public String title = "No Title";
    public String contentText = "No Context";
    public ScreenRecorderConfig config;
    /**
     * Allows one retry: the first resetRecording tears everything down and asks for projection
     * data again, then sets this false so a second failure finishes with an error.
     */
    public boolean active = true;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /**
     * Created lazily in onStartCommand. A non-null timer while mediaRecorder is still null is how
     * stopRecording recognises a stop during the countdown.
     */
    public ScreenCountdown countDownTimer;
    /**
     * Fixed in onCreate: true only with overlay permission and the "CountdownInCenter" setting,
     * which defaults to true. It also suppresses toasts in showToast.
     */
    public boolean countdownInCenter;

    public ProximitySensor shakeDetector;

    public WindowManager windowManager;
    public DeepLinkBinding countdownBinding;
    public RelativeLayout countdownLayout;
    public ElapsedTimerTask elapsedTimer;
    public NotificationManager notificationManager;
    /**
     * Starts at -1 so the first tick of each countdown always draws; onStartCommand resets it
     * before every countdown start.
     */
    public int lastCountdownSecond = -1;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. It receives
     * the START_RECORDING broadcast that startRecording sends once the service is already in the
     * foreground, and STOP_RECORDING broadcasts.
     */
    public final BroadcastReceiver startStopReceiver =
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context ctx, Intent intent) {
                    if (intent == null) return;
                    final String action = intent.getAction();
                    if ("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING".equalsIgnoreCase(action)) {
                        // A start while already recording is dropped, so the running recorder is
                        // left untouched.
                        if (recording) return;
                        loadConfig(intent);
                        // Without projection data or a config there is nothing to capture, so the
                        // service ends with the error result.
                        if (ActivityRecordScreen.projectionData == null || config == null) {
                            finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
                            return;
                        }
                        // Reposts id 1111, the same id used for the foreground notification, so
                        // the title and subtitle from the new config replace the old ones before
                        // capture begins.
                        final Notification nt = buildNotification(null);
                        notificationManager.notify(1111, nt);

                        startCapture();
                    } else if ("com.obvania.buttonmaster.action.ServiceRecordScreen.STOP_RECORDING".equalsIgnoreCase(action)) {

                        stopRecording();
                    }
                }
            };
    /**
     * Registered on the context rather than locally, because ACTION_SCREEN_OFF is a system
     * broadcast. It stops the recording only when the current config asks for it.
     */
    public final BroadcastReceiver screenOffReceiver =
            new BroadcastReceiver() {
                @Override
                public final void onReceive(Context ctx, Intent i) {
                    if (i == null) return;
                    final String a = i.getAction();
                    if (Intent.ACTION_SCREEN_OFF.equals(a)) {
                        if (config != null && config.stopOnScreenOff) stopRecording();
                    }
                }
            };

    /**
     * Always goes through startForegroundService; onStartCommand handles the START_COUNT_DOWN
     * action.
     */
    public static void startCountDown(Context c, ScreenRecorderConfig config) {
        if (c == null) return;
        final Intent intent = new Intent(c, ServiceRecordScreen.class);
        intent.setAction("com.obvania.buttonmaster.action.ServiceRecordScreen.START_COUNT_DOWN");
        intent.putExtra("recordConfig", config);
        ContextCompat.startForegroundService(c, intent);
    }

    public static void startRecording(Context c, ScreenRecorderConfig config) {
        if (c == null) return;
        final Intent intent = new Intent(c, ServiceRecordScreen.class);
        intent.setAction("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING");
        intent.putExtra("recordConfig", config);
        // A service already in the foreground gets the intent through startStopReceiver, so no new
        // start command is issued. Otherwise the service is started and handles the action in
        // onStartCommand, and onCreate calls startForeground as startForegroundService requires.
        if (ButtonMasterUtils.isServiceForeground(c, ServiceRecordScreen.class)) {
            LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        } else ContextCompat.startForegroundService(c, intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An empty or null time gives the plain title; otherwise the time is appended in parentheses
     * and a stopwatch large icon is added. For example, title "Rec" with time "00:05" gives the
     * title "Rec (00:05)".
     */
    public final Notification buildNotification(String time) {
        // getNotificationChannel returns null until the channel exists, so the channel is created
        // on first use on API 26 and later.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            final NotificationChannel server = notificationManager.getNotificationChannel("channel_loading");
            if (server == null)
                notificationManager.createNotificationChannel(
                        ButtonMasterUtils.createChannel("channel_loading"));
        }
        final NotificationCompat.Builder nb =
                new NotificationCompat.Builder(this, "channel_loading");
        if (TextUtils.isEmpty(time)) {
            nb.setContentTitle(title);
        } else {
            nb.setContentTitle(String.format("%s (%s)", title, time));
            nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stopwatch));
        }
        nb.setContentText(contentText);
        int iconId = this.iconResId;
        // Prefer the drawable as a bitmap small icon, fall back to the resource id
        boolean bitmapIcon = false;
        // The cast fails for a drawable that is not a BitmapDrawable, such as a vector. The
        // exception is caught and bitmapIcon stays false, so the resource id is used below.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            try {
                Drawable drawable = ContextCompat.getDrawable(ButtonMasterUtils.appContext, iconId);
                if (drawable != null) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    nb.setSmallIcon(IconCompat.createWithBitmap(bitmap));
                    bitmapIcon = true;
                }
            } catch (Exception e) {
                ViewUtils.logDebug();
            }
        }
        if (!bitmapIcon) nb.setSmallIcon(iconId);
        nb.setShowWhen(false);
        nb.setOngoing(true);
        nb.setOnlyAlertOnce(true);
        nb.setSilent(true);
        nb.setCategory(Notification.CATEGORY_SERVICE);
        // On API 26 and later the app.notice helper builds the PendingIntent. Below that, request
        // code 1111 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the current
        // stopIntent and its extras are the ones used.
        PendingIntent action =
                android.os.Build.VERSION.SDK_INT >= 26
                        ? app.notice.NotificationCompat.createServicePendingIntent(this, stopIntent)
                        : PendingIntent.getService(
                        this,
                        1111,
                        stopIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nb.setContentIntent(action);
        return nb.build();
    }

    /**
     * Returns true at once if a recorder already exists. MediaRecorder requires this call order:
     * sources, then output format, then encoders, size, rate and output file, then prepare; moving
     * a setter out of order throws IllegalStateException. It returns false after finishService
     * when the output cannot be used, and throws for other failures, which startCapture turns into
     * resetRecording.
     */
    public final boolean prepareRecorder() throws IllegalStateException, IOException {
        if (mediaRecorder != null) return true;
        mediaRecorder = new MediaRecorder();
        // The audio source and audio encoder are both gated by the same flag, so the recorder
        // never gets an encoder without a source.
        if (config.audioEnabled) mediaRecorder.setAudioSource(config.audioSource);

        mediaRecorder.setVideoSource(config.videoSource);
        mediaRecorder.setOutputFormat(config.outputFormat);
        // -1 means no orientation hint is written.
        if (config.orientationHint != -1)
            mediaRecorder.setOrientationHint(config.orientationHint);
        if (config.audioEnabled) {
            mediaRecorder.setAudioEncoder(config.audioEncoder);
            mediaRecorder.setAudioEncodingBitRate(config.audioBitRate);
            mediaRecorder.setAudioSamplingRate(config.audioSampleRate);
        }
        mediaRecorder.setVideoEncoder(config.videoEncoder);
        mediaRecorder.setVideoSize(config.width, config.height);
        mediaRecorder.setVideoFrameRate(config.frameRate);
        // A content Uri takes precedence over filePath and is opened read-write; a null descriptor
        // makes requireNonNull throw into the same error finish.
        if (config.fileUri != null) {
            try {
                final ParcelFileDescriptor pfd =
                        getContentResolver().openFileDescriptor(config.fileUri, "rw");
                final FileDescriptor fd = Objects.requireNonNull(pfd).getFileDescriptor();
                mediaRecorder.setOutputFile(fd);
            } catch (Exception exception) {
                ViewUtils.logError("ServiceRecordScreen", exception.getMessage());
                finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(config.filePath)) {
                ViewUtils.logError("ServiceRecordScreen", "output path is empty");
                finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
                return false;
            } else {
                mediaRecorder.setOutputFile(config.filePath);
            }
        }
        mediaRecorder.setVideoEncodingBitRate(config.videoBitRate);
        mediaRecorder.setMaxFileSize(config.maxFileSize);
        mediaRecorder.prepare();
        // The listeners are attached after prepare and receive this service.
        mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
        mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
        return true;
    }

    /**
     * Several paths reach here: STOP_RECORDING, screen off, and the notification tap.
     */
    public final void stopRecording() {
        // With no recorder yet but a countdown present, the stop came during the countdown.
        if (mediaRecorder == null && countDownTimer != null) {
            // A stop during the countdown cancels it, so the recording never starts.
            countDownTimer.cancel();
            if (AppSettings.getInstance().isFloatingBallEnabled()) ServiceFloatingBall.sendFinishRecord(this);
            stopService(new Intent(this, ServiceRecordScreen.class));
            return;
        }
        // The floating ball is told only when a capture actually started and its visibility
        // setting is not 0. sendBroadcastSync delivers the broadcast before this method continues.
        if (recording && RecordScreenSettings.getInstance().getFloatingBtnVisibility() != 0 && ServiceFloatingBall.isServiceRunning()) {
            // 悬浮球通知
            Intent fi = new Intent(ServiceRecordScreen.this, ServiceFloatingBall.class);
            fi.setAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SCREEN_RECORD_STOP");
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(fi);
        }
        // The listener is nulled first, so a run already in progress on the timer thread finds no
        // listener; cancel stops further runs.
        if (elapsedTimer != null) {
            elapsedTimer.listener = null;
            elapsedTimer.timer.cancel();
            elapsedTimer.lastElapsed = "";
            elapsedTimer = null;
        }
        if (shakeDetector != null) {
            shakeDetector.stopListening();
            shakeDetector = null;
        }
        if (mediaRecorder != null) {
            try {
                // stop is called only after a successful start, because stopping a recorder that
                // never started throws IllegalStateException. Errors are caught so the MediaStore
                // step still runs.
                if (recording) mediaRecorder.stop();

                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                ViewUtils.logError("ServiceRecordScreen", e.getMessage());
            }

            // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds.
            // For example, 5,432 ms becomes 5 s by integer division.
            if (config != null) {
                final long currentTimeMillis = System.currentTimeMillis();
                final long currentTimeSeconds = currentTimeMillis / 1000L;

                Uri content = null;
                try {
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = getContentResolver();
                    // DATA holds the path, which is null when the recording went to a content Uri.
                    values.put(MediaStore.Video.Media.DATA, config.filePath);
                    values.put(MediaStore.Video.Media.TITLE, config.fileName);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, config.fileName);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTimeMillis);

                    values.put(MediaStore.Video.Media.WIDTH, config.width);
                    values.put(MediaStore.Video.Media.HEIGHT, config.height);
                    values.put(MediaStore.Video.Media.DATE_ADDED, currentTimeSeconds);
                    values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeSeconds);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    content = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (UnsupportedOperationException | IllegalArgumentException exception) {
                    ViewUtils.logError("ServiceRecordScreen", exception.getMessage());
                }
                // The media scanner broadcast runs when the MediaStore insert returned no row, and
                // on Android 11 and later in every case, so the file still gets indexed from its
                // path, when a path is set.
                if (config.filePath != null && (content == null || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    final Intent media = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    media.setData(Uri.fromFile(new File(config.filePath)));
                    sendBroadcast(media);
                }
            }

            // The finish result is sent only when a recorder existed. Otherwise the method just
            // clears the recorder field and the flag.
            finishService("com.obvania.buttonmaster.action.FINISH_RECORD");
        }
        mediaRecorder = null;
        recording = false;
    }

    /**
     * Same as startRecording.
     */
    public static void start(Context c, ScreenRecorderConfig config) {
        startRecording(c, config);
    }

    /**
     * Same as startCountDown.
     */
    public static void startDelayed(Context c, ScreenRecorderConfig config) {
        startCountDown(c, config);
    }

    /**
     * Keeps the previous config when the intent carries none. An empty title or subtitle becomes
     * "" rather than the "No Title" and "No Context" defaults. A config without its own stopIntent
     * gets a STOP_RECORDING intent for this service that carries the config.
     */
    public final void loadConfig(Intent i) {
        if (i == null) return;
        final ScreenRecorderConfig conf = i.getParcelableExtra("recordConfig");
        if (conf != null) config = conf;

        int iconId = config.notificationIcon;
        iconResId = iconId > 0 ? iconId : R.drawable.ic_screen_recorder;
        if (TextUtils.isEmpty(config.title))
            title = "";
        else
            title = config.title;

        if (TextUtils.isEmpty(config.subtitle))
            contentText = "";
        else
            contentText = config.subtitle;

        Intent recordStopIntent = config.stopIntent;
        if (recordStopIntent == null) {
            recordStopIntent = new Intent(this, ServiceRecordScreen.class);
            recordStopIntent.putExtra("recordConfig", config);
            recordStopIntent.setAction("com.obvania.buttonmaster.action.ServiceRecordScreen.STOP_RECORDING");
        }
        stopIntent = recordStopIntent;
    }

    /**
     * On the first failure it tears down the recorder, the virtual display and the projection,
     * then clears projectionData and relaunches ActivityRecordScreen. Once active is false, any
     * later call finishes with the error result instead.
     */
    public final void resetRecording() {
        if (active) {
            if (shakeDetector != null) {
                shakeDetector.stopListening();
                shakeDetector = null;
            }
            if (mediaRecorder != null) {
                try {
                    // stop sits in its own try so that reset and release still run when stop
                    // throws, as it does for a recorder that never started.
                    mediaRecorder.stop();
                } catch (Exception e) {
                    ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                }
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e) {
                    ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                }
                mediaRecorder = null;
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaProjection != null) {
                try {
                    mediaProjection.stop();
                } catch (RuntimeException ignore) {
                }
                mediaProjection = null;
            }
            active = false;
            // The data is cleared so the relaunched ActivityRecordScreen has to supply new data
            // before another capture.
            ActivityRecordScreen.projectionData = null;
            ActivityRecordScreen.start(this, false);
        } else finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
    }

    /**
     * Skips empty text, text equal to the last toast ignoring case, and any toast while the
     * centered overlay is in use. The previous toast is cancelled, so only one is on screen at a
     * time.
     */
    public final void showToast(String text) {
        if (TextUtils.isEmpty(text)) return;
        if (text.equalsIgnoreCase(toastText)) return;
        if (countdownInCenter) return;
        toastText = text;
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Starts capture in this order: prepare the recorder, get the media projection, build a
     * virtual display that draws into the recorder surface, then start the recorder. An unusable
     * output finishes the service in prepareRecorder; any other failure before start goes through
     * resetRecording.
     */
    public final void startCapture() {
        boolean prepared;
        try {
            prepared = prepareRecorder();
        } catch (Exception e) {
            ViewUtils.logError("ServiceRecordScreen", e.getMessage());
            resetRecording();
            return;
        }
        // False means prepareRecorder has already called finishService.
        if (!prepared) {
            return;
        }
        boolean projection = false;
        // An existing projection is reused and only a missing one is requested.
        if (mediaProjection == null) {
            final Context context = getApplicationContext();
            final MediaProjectionManager manager =
                    (MediaProjectionManager)
                            context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager != null) {
                try {
                    // Only when the PermissionHelper device check passes on Android 12 (S) is a
                    // NullPointerException from getMediaProjection also caught. On every device a
                    // SecurityException is caught. In both cases projection stays false, so the
                    // method ends in finishService with the error result.
                    if (!PermissionHelper.isXiaomiDevice(this)
                            || android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.S) {
                        // -1 is the value of Activity.RESULT_OK, passed together with the stored
                        // projection data.
                        mediaProjection = manager.getMediaProjection(-1, ActivityRecordScreen.projectionData);
                        projection = true;
                    } else {
                        try {
                            mediaProjection = manager.getMediaProjection(-1, ActivityRecordScreen.projectionData);
                            projection = true;
                        } catch (NullPointerException e) {
                            ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                            ActivityRecordScreen.projectionData = null;
                            ActivityRecordScreen.start(ServiceRecordScreen.this, false);
                        }
                    }
                } catch (SecurityException e) {
                    ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                    ActivityRecordScreen.projectionData = null;
                    ActivityRecordScreen.start(ServiceRecordScreen.this, false);
                }
            }
        } else {
            ViewUtils.logDebug();
            projection = true;
        }
        if (projection) {
            if (virtualDisplay != null) {
                ViewUtils.logDebug();
            } else {
                // From Android 14 a projection refuses to start a display without a callback.
                mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
                // The mirror surface comes from the prepared recorder, which is why
                // prepareRecorder must run first; getSurface is only valid after prepare. The
                // display size matches the video size given to the recorder.
                virtualDisplay =
                        mediaProjection.createVirtualDisplay(
                                "screen-recorder",
                                config.width,
                                config.height,
                                ButtonMasterUtils.getScreenDpi(),
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                mediaRecorder.getSurface(),
                                null,
                                null);
            }
            boolean started = false;
            // When already recording, started is set true directly, so the running recorder is
            // neither restarted nor reset.
            if (!recording) {
                if (mediaRecorder != null) {
                    // A TimerTask can be scheduled only once, so any old task is cancelled and a
                    // new one is made. The ActionListener target is this service, which
                    // ElapsedTimerTask.run reads back. The task runs at once and then every 500
                    // ms.
                    if (elapsedTimer != null) {
                        elapsedTimer.timer.cancel();
                        elapsedTimer.lastElapsed = "";
                        elapsedTimer = null;
                    }
                    elapsedTimer = new ServiceRecordScreen.ElapsedTimerTask();
                    elapsedTimer.listener = new compat.ActionListener(12, this);
                    elapsedTimer.startTime = System.currentTimeMillis();
                    elapsedTimer.timer.schedule(elapsedTimer, 0, 500);

                    final AppSettings settings = AppSettings.getInstance();
                    if (settings.isFloatingBallEnabled() && ServiceFloatingBall.isServiceRunning()) {
                        // 悬浮球通知
                        Intent fi = new Intent(ServiceRecordScreen.this, ServiceFloatingBall.class);
                        fi.setAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SCREEN_RECORD_START");
                        LocalBroadcastManager.getInstance(this).sendBroadcastSync(fi);
                    }
                    try {
                        mediaRecorder.start();
                    } catch (Exception e) {
                        ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                        resetRecording();
                        return;
                    }
                    recording = true;
                    started = true;

                    // Shake-to-stop is read from settings each time with default false, and the
                    // sensitivity defaults to 1. Any previous detector is stopped before a new one
                    // is created.
                    boolean shakeStop = RecordScreenSettings.getInstance().store.getBoolean("ShakeStop", false);
                    if (shakeStop) {
                        if (shakeDetector != null) {
                            shakeDetector.stopListening();
                            shakeDetector = null;
                        }
                        shakeDetector = new ProximitySensor();
                        shakeDetector.startListening(new RecordStopCallback(this), RecordScreenSettings.getInstance().store.getInt("ShakeStopSensitivity", 1));
                    }
                }
            } else started = true;
            // started is still false only when mediaRecorder was null, so the capture is reset.
            if (!started) resetRecording();
        } else finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
    }

    /**
     * Cancels the notification posted under the id R.string.app_name. On API 26 and later
     * startForeground must follow a startForegroundService; earlier versions only post the
     * notification.
     */
    public final void showForegroundNotification() {
        notificationManager.cancel(R.string.app_name);
        final Notification notification = buildNotification(null);
        if (android.os.Build.VERSION.SDK_INT >= 26)
            startForeground(1111, notification);
        else
            notificationManager.notify(1111, notification);
    }

    /**
     * For the error result it clears projectionData, the shake detector, the recorder and the
     * flag. stop has its own try so that reset and release still run. A result page is shown for
     * every result when isResultPage is set, otherwise only for a successful FINISH_RECORD.
     * stopService then leads to onDestroy.
     */
    public final void finishService(String result) {
        if ("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR".equalsIgnoreCase(result)) {
            ActivityRecordScreen.projectionData = null;

            if (shakeDetector != null) {
                shakeDetector.stopListening();
                shakeDetector = null;
            }

            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                }
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                } catch (Exception e) {
                    ViewUtils.logError("ServiceRecordScreen", e.getMessage());
                }
                mediaRecorder = null;
            }
            recording = false;
        }
        if (RecordScreenSettings.getInstance().isResultPage()) {
            ActivityRecordScreen.showResult(this, result, config);
        } else {
            if ("com.obvania.buttonmaster.action.FINISH_RECORD".equalsIgnoreCase(result)) {
                ActivityRecordScreen.showResult(this, result, config);
            }
        }
        stopService(new Intent(this, ServiceRecordScreen.class));
    }

    @Override
    public final void onCreate() {
        // notificationManager must be set before showForegroundNotification, because
        // buildNotification uses it.
        super.onCreate();
        Context context = getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent si = new Intent(this, ServiceRecordScreen.class);
        si.setAction("com.obvania.buttonmaster.action.ServiceRecordScreen.STOP_RECORDING");
        stopIntent = si;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING");
        filter.addAction("com.obvania.buttonmaster.action.ServiceRecordScreen.STOP_RECORDING");
        LocalBroadcastManager.getInstance(this).registerReceiver(startStopReceiver, filter);
        final IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter1);
        // The overlay decision is fixed for the life of this service instance.
        countdownInCenter = PermissionHelper.checkOverlayPermission(this) && RecordScreenSettings.getInstance().store.getBoolean("CountdownInCenter", true);
        if (countdownInCenter) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        showForegroundNotification();
    }

    /**
     * Below API 26 the notification was posted with notify, so it is cancelled here. Unregistering
     * is wrapped because it throws IllegalArgumentException for a receiver that is not registered.
     * The recorder is stopped before the virtual display is released and the projection is
     * stopped.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT < 26) notificationManager.cancel(1111);
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(startStopReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        if (shakeDetector != null) {
            shakeDetector.stopListening();
            shakeDetector = null;
        }
        if (elapsedTimer != null) {
            elapsedTimer.listener = null;
            elapsedTimer.timer.cancel();
            elapsedTimer.lastElapsed = "";
            elapsedTimer = null;
        }
        try {
            if (mediaRecorder != null) {
                if (recording) {
                    mediaRecorder.stop();
                    recording = false;
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            ViewUtils.logError("ServiceRecordScreen", e.getMessage());
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            try {
                mediaProjection.stop();
            } catch (RuntimeException ignore) {
            }
            mediaProjection = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (windowManager != null) {
            try {
                // The overlay is removed only if it was attached, which getParent shows.
                if (countdownLayout != null && countdownLayout.getParent() != null) windowManager.removeView(countdownLayout);
            } catch (Exception ignore) {
            }
            countdownLayout = null;
            windowManager = null;
        }
    }

    /**
     * Returns START_NOT_STICKY by default and START_STICKY while a countdown or capture is in
     * progress. A null intent comes from a system restart; on API 26 and later the service still
     * has to enter the foreground before it stops itself.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final int result = Service.START_NOT_STICKY;
        if (intent == null) {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                showForegroundNotification();
                stopSelf();
            }
            return result;
        }
        final String action = intent.getAction();
        if ("com.obvania.buttonmaster.action.ServiceRecordScreen.START_COUNT_DOWN".equalsIgnoreCase(action)) {
            // A countdown request during a recording is ignored, but the service stays sticky.
            if (recording) return Service.START_STICKY;
            loadConfig(intent);
            showForegroundNotification();
            if (ServiceFloatingBall.isServiceRunning()) {
                Intent inStart = new Intent(ServiceRecordScreen.this, ServiceFloatingBall.class);
                inStart.setAction("com.obvania.buttonmaster.ServiceFloatingBall.action.START_SCREEN_RECORD_COUNT_DOWN");
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(inStart);
            }
            // 判断是否有系统的悬浮窗权限，如果有则显示，如果没有则通知栏显示
            if (countDownTimer == null)
                countDownTimer = new ScreenCountdown(this, config.countDownMillis + 1000L);
            lastCountdownSecond = -1;
            // Cancel followed by start restarts the countdown from its full length.
            countDownTimer.cancel();
            countDownTimer.start();
            return Service.START_STICKY;
        } else if ("com.obvania.buttonmaster.action.ServiceRecordScreen.START_RECORDING".equalsIgnoreCase(action)) {
            loadConfig(intent);
            showForegroundNotification();
            // Same checks as startStopReceiver, for the case where the service was not yet in the
            // foreground.
            if (ActivityRecordScreen.projectionData != null && config != null) {
                startCapture();
                return Service.START_STICKY;
            } else {
                finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
                return result;
            }
        } else if ("com.obvania.buttonmaster.action.ServiceRecordScreen.STOP_RECORDING".equalsIgnoreCase(action)) {
            // The foreground notification is posted before stopping, which satisfies
            // startForegroundService when the stop itself started the service.
            showForegroundNotification();

            stopRecording();
            return result;
        } else {
            // An unknown action stops the service.
            stopSelf();
            return result;
        }
    }

    /**
     * Runs on its own Timer thread. The notification is reposted only when the formatted elapsed
     * text changes, so repeated ticks that give the same text cost nothing.
     */
    public static final class ElapsedTimerTask extends TimerTask {
        public String lastElapsed = "";

        public final Timer timer = new Timer();
        public TickListener listener;
        public long startTime;

        @Override
        public final void run() {
            final TickListener tickListener = listener;
            if (tickListener != null) {
                final long end = System.currentTimeMillis();
                final String elapsed = ButtonMasterUtils.formatDuration(end - this.startTime);
                if (!lastElapsed.equalsIgnoreCase(elapsed)) {
                    lastElapsed = elapsed;
                    // This assumes the listener is the ActionListener created in startCapture, with target set
                    // to the service; any other listener type throws a ClassCastException here.
                    ServiceRecordScreen service = (ServiceRecordScreen) ((compat.ActionListener) tickListener).target;
                    // Skips once stopRecording or onDestroy has cleared the service's elapsedTimer
                    // field, so a late tick does not post a notification after the stop.
                    if (service.elapsedTimer != null) {
                        final Notification buildItemBuilder = service.buildNotification(elapsed);
                        service.notificationManager.notify(1111, buildItemBuilder);
                    }
                }
            }
        }

        /**
         * Declares no methods; run only casts it to reach the service.
         */
        public interface TickListener {
        }
    }

    /**
     * Ticks every 500 ms. The service is held weakly, so pending callbacks do not keep a destroyed
     * service alive and are skipped once it is gone.
     */
    public static final class ScreenCountdown extends CountDownTimer {
        public final WeakReference<ServiceRecordScreen> screenRef;

        public ScreenCountdown(ServiceRecordScreen Screen, long millisInFuture) {
            super(millisInFuture, 500L);
            screenRef = new WeakReference<>(Screen);
        }

        @Override
        public final void onFinish() {
            // Hides the overlay, then starts recording through
            // ButtonMasterUtils.startScreenRecord. When that returns false, ActivityRecordScreen
            // is opened instead.
            ServiceRecordScreen screen = screenRef.get();
            if (screen == null) return;
            if (screen.countdownLayout != null)
                screen.countdownLayout.setVisibility(View.GONE);
            final boolean started = ButtonMasterUtils.startScreenRecord(screen, false);
            if (!started) {
                ActivityRecordScreen.start(screen, false);
            }
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            ServiceRecordScreen screen = screenRef.get();
            if (screen == null) return;
            // Integer division floors the time, so 2,999 ms gives 2. Ticks landing in the same
            // second are dropped.
            final int sec = (int) (millisUntilFinished / 1000L);
            if (screen.lastCountdownSecond == sec) return;
            screen.lastCountdownSecond = sec;
            if (screen.countdownInCenter) {
                // The first tick inflates the overlay and adds it to the window. Later ticks show
                // it for seconds above 0 and hide it at 0.
                if (screen.countdownLayout == null) {
                    screen.countdownBinding = DeepLinkBinding.inflate(LayoutInflater.from(screen));
                    screen.countdownLayout = screen.countdownBinding.getRoot();
                    if (screen.windowManager != null)
                        screen.windowManager.addView(screen.countdownLayout, screen.layoutParams);
                } else {
                    if (sec > 0) screen.countdownLayout.setVisibility(View.VISIBLE);
                    else screen.countdownLayout.setVisibility(View.GONE);
                }
                ((TextView) screen.countdownBinding.fieldType).setText(String.valueOf(sec));
                ButtonMasterUtils.popIn((TextView) screen.countdownBinding.fieldType);
            } else {
                // Without the overlay, the countdown is written into notification 1111, replacing
                // the foreground notification's content.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    final NotificationChannel server = screen.notificationManager.getNotificationChannel("channel_loading");
                    if (server == null)
                        screen.notificationManager.createNotificationChannel(
                                ButtonMasterUtils.createChannel("channel_loading"));

                }
                final NotificationCompat.Builder nb =
                        new NotificationCompat.Builder(screen, "channel_loading");
                nb.setContentTitle(screen.getString(R.string.main_menu_btn_screen_record));
                nb.setContentText(String.valueOf(sec));
                if (screen.countdownInCenter) {
                    nb.setSmallIcon(screen.iconResId);
                    if (PermissionHelper.isXiaomiDevice(screen) && screen.toast != null) {
                        screen.toast.cancel();
                        screen.toast = null;
                    }
                } else {
                    // Any second of 5 or more uses the 5 icon; for example, an 8-second countdown
                    // shows the 5 icon for 8 through 5. When the PermissionHelper device check
                    // passes, a toast with the digit is also shown.
                    if (sec >= 5) {
                        nb.setSmallIcon(R.drawable.ic_countdown_5);
                        if (PermissionHelper.isXiaomiDevice(screen)) screen.showToast("5");
                    } else if (sec == 4) {
                        nb.setSmallIcon(R.drawable.ic_countdown_4);
                        if (PermissionHelper.isXiaomiDevice(screen)) screen.showToast("4");
                    } else if (sec == 3) {
                        nb.setSmallIcon(R.drawable.ic_countdown_3);
                        if (PermissionHelper.isXiaomiDevice(screen)) screen.showToast("3");
                    } else if (sec == 2) {
                        nb.setSmallIcon(R.drawable.ic_countdown_2);
                        if (PermissionHelper.isXiaomiDevice(screen)) screen.showToast("2");
                    } else if (sec == 1) {
                        nb.setSmallIcon(R.drawable.ic_countdown_1);
                        if (PermissionHelper.isXiaomiDevice(screen)) screen.showToast("1");
                    } else {
                        nb.setSmallIcon(screen.iconResId);
                        if (PermissionHelper.isXiaomiDevice(screen) && screen.toast != null) {
                            screen.toast.cancel();
                            screen.toast = null;
                        }
                    }
                }
                nb.setShowWhen(false);
                nb.setOngoing(true);
                nb.setOnlyAlertOnce(true);
                nb.setSilent(true);
                nb.setCategory(Notification.CATEGORY_SERVICE);
                final Notification notification = nb.build();
                if (screen.notificationManager != null)
                    screen.notificationManager.notify(1111, notification);
            }
        }
    }
}
