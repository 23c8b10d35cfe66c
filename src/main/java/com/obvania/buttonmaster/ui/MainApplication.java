/*
 * Sets up process-wide state at start: the base context is wrapped for locale and shared through
 * ButtonMasterUtils, and on Android P and later secondary processes get their own WebView data
 * directory. onCreate registers a content observer for five system settings, whose changes flow
 * from SettingsObserver as message codes 0 to 4 to ReloadHandler on the main looper, which
 * refreshes the foreground notification while the floating ball is enabled. It also registers both
 * broadcast receivers, which onTerminate unregisters. onConfigurationChanged compares orientation
 * and night mode with the cached mOrientation and nightMode and refreshes dependent UI only on a
 * change. The static ActivityTracker, registered only in the main process, backs
 * getForegroundActName and isAppInBackground.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkManager;

import app.action.BaseActivity;
import app.backup.LocaleUtils;
import base.BaseApplication;
import logging.Logger;
import app.logging.ViewUtils;
import app.permission.DisplayUtils;
import app.settings.AppSettings;
import shortcut.ShortcutHelper;
import util.AppHelper;
import weather.WeatherService;
import weather.WeatherServiceRegistry;

import com.obvania.buttonmaster.service.ServiceShakePhone;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.List;

import app.permission.UriTypeAdapter;

import com.google.gson.GsonBuilder;

public class MainApplication extends BaseApplication {

	/**
	 * Kept so onTerminate can unregister it; set to null once unregistered.
	 */
	public SettingsObserver settingsObserver;

	public ReloadHandler reloadHandler;

	/**
	 * Last seen orientation, first set in onCreate; the orientation broadcast is sent only when a
	 * new value differs from it.
	 */
	public int mOrientation;

	/**
	 * True when the configuration's night bits exceed UI_MODE_NIGHT_NO, as with UI_MODE_NIGHT_YES;
	 * cached so the night-mode refreshes run once per switch.
	 */
	public boolean nightMode;

	public final ConnectivityReceiver connectivityReceiver =
		new ConnectivityReceiver();

	public final FloatingBallNotifyReceiver notifyReceiver =
		new FloatingBallNotifyReceiver();

	/**
	 * Static so the static query methods at the end of the class can read it without an
	 * application instance.
	 */
	public static final ActivityTracker activityTracker = new ActivityTracker();

	@Override
	public final void attachBaseContext(final Context base) {
		// The locale-wrapped context serves both as the base context and as the shared app
		// context, so resources resolve in the chosen language.
		final Context context = LocaleUtils.wrapContext(base);
		super.attachBaseContext(context);
		ButtonMasterUtils.setAppContext(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Skipped while UiFirstLaunch is unset or true, so the first launch leaves WebView's
			// directory untouched.
			if (!AppSettings.getInstance().store.getBoolean("UiFirstLaunch", true)) {
				// Set directory for private data of WebView.
				final String currentPackageName = getPackageName();
				final String processName = Application.getProcessName();
				try {
					// Only secondary processes get a suffix; the main process, whose name equals
					// the package name, keeps the default directory. setDataDirectorySuffix must
					// run before any WebView is created in the process, hence its place in
					// attachBaseContext.
					if (!currentPackageName.equals(processName)) {
						final String suffix = TextUtils.isEmpty(processName) ?
							"buttonmaster" : processName;
						WebView.setDataDirectorySuffix(suffix);
						resetWebViewDataLock(this, suffix);
					}
				} catch (Exception e) {
					ViewUtils.logError("MainApplication", e.getMessage());
				}
			}
		}
		AppHelper.init(this, false);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final int newOrientation =
			DisplayUtils.getOrientation(this);
		final boolean newNightMode =
			(newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) >
				Configuration.UI_MODE_NIGHT_NO;
		boolean orientationChanged = false;
		if (newOrientation != mOrientation) {
			mOrientation = newOrientation;
			orientationChanged = true;
		}
		// Rewrapped on every configuration change so the shared app context follows a locale
		// change even when orientation and night mode stay the same.
		final Context context =
			LocaleUtils.wrapContext(this);
		ButtonMasterUtils.setAppContext(context);

		// Each dependent part is refreshed only if its feature is enabled or pinned, so its look
		// follows the new mode.
		if (newNightMode != nightMode) {
			nightMode = newNightMode;

			if (AppSettings.getInstance().isFloatingBallEnabled()) {
				ButtonMasterUtils.refreshFloatingBall(this);
			}
			if (AppSettings.getInstance().isNotificationEnabled()) {
				ButtonMasterUtils.updateForegroundNotification(context,
					true, false, false);
			}
			if (ShortcutHelper.isPinned()) {
				ShortcutHelper.pin(context);
			}
			if (AppSettings.getInstance().isShakePhoneEnabled()) {
				ServiceShakePhone.refresh(context);
			}
		}

		// Sent through LocalBroadcastManager, so only receivers in this process registered for
		// UPDATE_ORIENTATION get the new value in the menuOrientation extra.
		if (orientationChanged) {
			final int newOrientationTemp = mOrientation;
			final Intent intent =
				new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.UPDATE_ORIENTATION");
			intent.putExtra("menuOrientation", newOrientationTemp);
			LocalBroadcastManager
				.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
		}
	}

	// Recreates the WebView data lock file when another process holds it.
	@TargetApi(Build.VERSION_CODES.P)
	public static void resetWebViewDataLock(final Context context,
		final String suffix) {
		// Builds a path such as <dataDir>/app_webview_<suffix>/webview_data.lock, matching the
		// suffix passed to setDataDirectorySuffix.
		final String filePath =
			context.getDataDir().getAbsolutePath() +
			"/app_webview_" + suffix + "/webview_data.lock";
		final File lockFile = new File(filePath);
		if (lockFile.exists()) {
			try {
				final RandomAccessFile file =
					new RandomAccessFile(lockFile, "rw");
				// tryLock returns null when another process holds the lock, and throws if this
				// process already holds an overlapping one, which leads to the catch block below.
				final FileLock lock =
					file.getChannel().tryLock();
				// When the lock is held elsewhere the file is deleted and recreated empty;
				// recreation happens only if the delete succeeded and the file is really gone.
				if (lock == null) {
					boolean deleted = false;
					try {
						deleted = lockFile.delete();
					} catch (Exception e) {
					}
					try {
						if (deleted && !lockFile.exists()) {
							final boolean result =
								lockFile.createNewFile();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Acquiring the lock means no other process holds it, so it is released and
					// the file kept.
					lock.close();
				}
			} catch (Exception e) {
				// Any failure opening or locking the file takes the same delete-and-recreate path.
				e.printStackTrace();
				boolean deleted = false;
				if (lockFile.exists()) {
					try {
						deleted = lockFile.delete();
					} catch (Exception e2) {
					}
				}
				try {
					if (deleted && !lockFile.exists()) {
						final boolean result =
							lockFile.createNewFile();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	public MainApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context context = getApplicationContext();
		ButtonMasterUtils.setAppContext(context);
		// The reloadHandler field keeps the handler strongly reachable, so the observer's weak
		// reference to it stays valid while the application lives.
		reloadHandler = new ReloadHandler(this);
		settingsObserver = new SettingsObserver(reloadHandler);
		// Each setting is registered in its own try block so a failure on one URI does not stop
		// the rest; all five share one observer, which tells them apart by URI.
		final ContentResolver resolver = getContentResolver();
		if (resolver != null) {
			try {
				resolver.registerContentObserver(
					Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
					true,
					settingsObserver
				);
			} catch (Exception e) {
			}
			try {
				resolver.registerContentObserver(
					Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
					true,
					settingsObserver
				);
			} catch (Exception e) {
			}
			try {
				resolver.registerContentObserver(
					Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON),
					true,
					settingsObserver
				);
			} catch (Exception e) {
			}
			try {
				resolver.registerContentObserver(
					Settings.Global.getUriFor(Settings.Global.BLUETOOTH_ON),
					true,
					settingsObserver
				);
			} catch (Exception e) {
			}
			try {
				resolver.registerContentObserver(
					Settings.Global.getUriFor(Settings.Global.WIFI_ON),
					true,
					settingsObserver
				);
			} catch (Exception e) {
			}
		}
		// Handling changed connectivity.
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Location provider changes are listened for only from Android P.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
			}
			registerReceiver(connectivityReceiver, filter);
		} catch (Exception e) {
		}
		// Handling floating ball service state changes.
		try {
			final IntentFilter filter = new IntentFilter();
			// These actions arrive through LocalBroadcastManager, so only senders in this process
			// reach notifyReceiver.
			filter.addAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_ENABLED");
			filter.addAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_DISABLED");
			LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, filter);
		} catch (IllegalArgumentException e) {
		}

		mOrientation = DisplayUtils.getOrientation(this);
		nightMode =
			(getResources().getConfiguration().uiMode &
			 Configuration.UI_MODE_NIGHT_MASK) >
					 Configuration.UI_MODE_NIGHT_NO;
		final androidx.work.Configuration.Builder builder =
			new androidx.work.Configuration.Builder();
		try {
			// Initialised with a default configuration only if not yet initialised and, from
			// Android N, only once the user is unlocked; otherwise the call is skipped here.
			if (!WorkManager.isInitialized()) {
				boolean userUnlocked = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					userUnlocked =
						getSystemService(UserManager.class).isUserUnlocked();
				}
				if (userUnlocked) {
					WorkManager.initialize(this, builder.build());
				}
			}
		} catch (Exception e) {
			ViewUtils.logError("MainApplication", e.getMessage());
		}

		// Whether this is the app's main process.
		boolean processDefault = true;
		// Stays true when there is no context or ActivityManager, or when the query throws; once
		// an ActivityManager exists it turns true only if a running process has this pid and the
		// package name as its name, so a process named like package:remote gets false.
		if (context != null) {
			final ActivityManager activityManager =
				(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				processDefault = false;
				final int pid = android.os.Process.myPid();
				try {
					final List<ActivityManager.RunningAppProcessInfo> processInfoList =
						activityManager.getRunningAppProcesses();
					if (processInfoList != null &&
						processInfoList.size() > 0) {
						for (final ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
							final String processName = info.processName;
							if (pid == info.pid && processName.equalsIgnoreCase(context.getPackageName())) {
								processDefault = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					processDefault = true;
				}
			}
		}

		final WeatherServiceRegistry registry =
			WeatherServiceRegistry.getInstance();
		if (registry.service != null) {
			Logger.getInstance();
			Logger.log("b", "init location manager is initiated");
		} else {
			registry.state = 1;
		}
		// In non-main processes the tracker is never registered, so there startedCount stays 0.
		if (processDefault) {
			registerActivityLifecycleCallbacks(activityTracker);
		}
		// Shown only in the main process, while keep-screen-on is active and the notification is
		// not already up, so it is not duplicated.
		if (processDefault &&
			ButtonMasterUtils.isKeepScreenOnActive() &&
			!ButtonMasterUtils.isNotificationShowing(R.string.alert_turn_off_keep_screen_on)) {
			ButtonMasterUtils.showKeepScreenOnNotification();
		}

		final UriTypeAdapter typeAdapter =
			new UriTypeAdapter();
		final GsonBuilder builder2 =
			new GsonBuilder();
		builder2.registerTypeAdapter(Uri.class, typeAdapter);
		builder2.create();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// One unregister call covers all five URIs, since they share this observer.
		if (settingsObserver != null) {
			final ContentResolver resolver = getContentResolver();
			if (resolver != null) {
				resolver.unregisterContentObserver(settingsObserver);
				settingsObserver = null;
			}
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, as when registration failed in onCreate.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
		} catch (IllegalArgumentException e) {
		}
		WeatherServiceRegistry registry =
			WeatherServiceRegistry.getInstance();
		// The check, stop and clear run as one step under the registry's monitor.
		synchronized (registry) {
			WeatherService service = registry.service;
			if (service != null) {
				service.stop();
				registry.service = null;
			}
		}
	}

	/**
	 * startedCount rises in onActivityStarted and falls in onActivityStopped, so it is zero once
	 * every started activity has stopped.
	 */
	public static final class ActivityTracker
		implements ActivityLifecycleCallbacks {

		public String foregroundActName;

		public int startedCount;

		@Override
		public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
		}

		@Override
		public final void onActivityStarted(final Activity activity) {
			++startedCount;
		}

		@Override
		public final void onActivityStopped(final Activity activity) {
			--startedCount;
		}

		@Override
		public final void onActivityDestroyed(final Activity activity) {
		}

		@Override
		public final void onActivityResumed(final Activity activity) {
			// Screens that are not BaseActivity are reported as "unknown"; onActivityPaused resets
			// the name to an empty string until the next resume.
			if (activity instanceof BaseActivity) {
				foregroundActName =
					((BaseActivity)activity).getScreenName();
			} else {
				foregroundActName = "unknown";
			}
		}

		@Override
		public final void onActivityPaused(final Activity activity) {
			foregroundActName = "";
		}

		@Override
		public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
		}

	}

	/**
	 * Runs on the main looper; the weak reference lets it skip work once the application is gone,
	 * and nothing is done while the floating ball is disabled.
	 */
	public static final class ReloadHandler extends Handler {

		public final WeakReference<MainApplication> activityRef;

		public ReloadHandler(final MainApplication activity) {
			super(Looper.getMainLooper());
			activityRef = new WeakReference<MainApplication>(activity);
		}

		@Override
		public final void handleMessage(final Message msg) {
			final MainApplication activity =
				activityRef.get();
			if (activity == null) {
				return;
			}
			if (!AppSettings.getInstance().isFloatingBallEnabled()) {
				return;
			}
			// Codes match those sent by SettingsObserver, and each gives the same refresh; any
			// other code does nothing.
			switch (msg.what) {
				case 0: {
					// Rotation enabled/disabled.
					ButtonMasterUtils
						.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
					break;
				}
				case 1: {
					// Location providers allowed/disallowed.
					ButtonMasterUtils
						.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
					break;
				}
				case 2: {
					// Airplane mode enabled/disabled.
					ButtonMasterUtils
						.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
					break;
				}
				case 3: {
					// Bluetooth enabled/disabled.
					ButtonMasterUtils
						.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
					break;
				}
				case 4: {
					// Wi-Fi enabled/disabled.
					ButtonMasterUtils
						.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
					break;
				}
			}
		}

	}

	/**
	 * Maps a changed settings URI to a message code: 0 rotation, 1 location providers, 2 airplane
	 * mode, 3 Bluetooth, 4 Wi-Fi.
	 */
	public static final class SettingsObserver
		extends ContentObserver {

		public final WeakReference<MainApplication.ReloadHandler> handlerRef;

		public SettingsObserver(final MainApplication.ReloadHandler handler) {
			// new Handler() binds to the calling thread's looper, so onChange runs on the thread
			// that built the observer, here the main thread in onCreate.
			super(new Handler());
			handlerRef =
				new WeakReference<MainApplication.ReloadHandler>(handler);
		}

		@Override
		public final void onChange(final boolean selfChange, final Uri uri) {
			super.onChange(selfChange, uri);
			final Handler handler =
				handlerRef.get();
			if (handler == null) {
				return;
			}
			// The URIs are rebuilt and compared with equals on each change; a URI that matches
			// none is ignored.
			if (Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION)
					.equals(uri)) {
				handler.sendEmptyMessage(0);
			} else if (Settings.Secure
						   .getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
						   .equals(uri)) {
				handler.sendEmptyMessage(1);
			} else if (Settings.Global
						   .getUriFor(Settings.Global.AIRPLANE_MODE_ON)
						   .equals(uri)) {
				handler.sendEmptyMessage(2);
			} else if (Settings.Global
						   .getUriFor(Settings.Global.BLUETOOTH_ON)
						   .equals(uri)) {
				handler.sendEmptyMessage(3);
			} else if (Settings.Global
						   .getUriFor(Settings.Global.WIFI_ON)
						   .equals(uri)) {
				handler.sendEmptyMessage(4);
			}
		}

	}

	/**
	 * Null before the first resume, empty while no activity is resumed.
	 */
	public static String getForegroundActName() {
		return activityTracker.foregroundActName;
	}

	/**
	 * Also true before any activity starts and in processes where the tracker is not registered.
	 */
	public static boolean isAppInBackground() {
		return activityTracker.startedCount == 0;
	}

}
