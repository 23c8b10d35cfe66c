/*
 * Hides notifications from the status bar by snoozing matching ones for a very long time. Snoozing
 * and all other handling happen only on API 26 and later. When the listener connects, a background
 * thread passes every notification already showing through handleNotification. After that, each
 * newly posted notification goes through it from onNotificationPosted. The connected flag, set and
 * cleared by the connect and disconnect callbacks, lets the background pass skip its work if the
 * listener has already disconnected.
 */
package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.logging.ViewUtils;

import app.backup.LocaleUtils;

import androidx.core.app.NotificationManagerCompat;

/**
 * This ServiceCustomNotificationListener is used for immediately removing ButtonMasters notifications in the statusbar
 */
public final class ServiceCustomNotificationListener extends NotificationListenerService {

    /**
     * Serves as the log tag for every error this listener logs and as the name of the thread
     * started in onListenerConnected.
     */
    public final String tag = ServiceCustomNotificationListener.class.getSimpleName();

    /**
     * Written by the connect and disconnect callbacks and read by the background thread; it stays
     * false on versions below API 26 because those callbacks return early.
     */
    public boolean connected;

    public static boolean isEnabled() {
        return isNotificationAccessEnabled();
    }

    /**
     * Checks whether this app's package is among those the user has granted notification access;
     * it relies on ButtonMasterUtils.appContext being set, which attachBaseContext and onCreate do
     * for this service.
     */
    public static final boolean isNotificationAccessEnabled() {
        return NotificationManagerCompat.getEnabledListenerPackages(ButtonMasterUtils.appContext).
                contains(ButtonMasterUtils.appContext.getPackageName());
    }

    public final void handleNotification(StatusBarNotification statusBarNotification) {
        // snoozeNotification(String, long) only exists from API 26, so older versions return
        // without doing anything.
        if (Build.VERSION.SDK_INT < 26) return;

        final String appName = ButtonMasterUtils.getAppName();
        final Bundle notificationMetaData = statusBarNotification.getNotification().extras;
        final ApplicationInfo notificationApplicationInfo;
        // API 33 added the typed getParcelable overload; older versions use the untyped one and
        // cast. A missing entry gives null, and the notification is then left alone below.
        if (Build.VERSION.SDK_INT >= 33) {
            notificationApplicationInfo = notificationMetaData.getParcelable("android.appInfo", ApplicationInfo.class);
        } else {
            notificationApplicationInfo = (ApplicationInfo) notificationMetaData.getParcelable("android.appInfo");
        }
        String notificationTitle = "";
        // The title may be stored as a String or as another CharSequence such as styled text; both
        // become plain text, and any other type leaves the title empty.
        final Object notificationTitleObj = notificationMetaData.get("android.title");
        if (notificationTitleObj instanceof String) {
            notificationTitle = (String) notificationTitleObj;
        } else if (notificationTitleObj instanceof CharSequence) {
            notificationTitle = notificationTitleObj.toString();
        }

        /* Check for null or empty title */
        if (notificationTitle.isEmpty()) {
            if (notificationMetaData.getCharSequence("android.title") != null) {
                notificationTitle = String.valueOf(notificationMetaData.getCharSequence("android.title"));
            }
        }

        // Without app info nothing is snoozed and ViewUtils.finishNotification is not called; in
        // every other branch it is called whether or not a snooze happened.
        if (notificationApplicationInfo != null) {
            // Compares the posting process name with this app's package. Foreign notifications are
            // judged by their title, and this app's own notifications by an extra flag.
            if (!"com.obvania.buttonmaster".equals(notificationApplicationInfo.processName)) {
                /* Notifications of other processes are snoozed when their title starts with the app name */
                if (notificationTitle.regionMatches(true, 0, appName, 0, appName.length())) {
                    // The duration is in milliseconds, so 999999999999 ms is about 31.7 years of
                    // snooze.
                    this.snoozeNotification(statusBarNotification.getKey(), 999999999999L);
                    ViewUtils.finishNotification();
                } else {
                    ViewUtils.finishNotification();
                }
            } else if (notificationMetaData.getBoolean("hide_notification", false)) {
                /* Own notifications are snoozed when flagged as hidden */
                this.snoozeNotification(statusBarNotification.getKey(), 999999999999L);
                ViewUtils.finishNotification();
            } else {
                ViewUtils.finishNotification();
            }
        }
    }

    @Override
    public final void attachBaseContext(final Context base) {
        // The base context is passed through LocaleUtils.wrapContext before attaching. The shared
        // app context is filled in here or in onCreate, whichever runs first while it is still
        // null.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null)
            ButtonMasterUtils.setAppContext(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null)
            ButtonMasterUtils.setAppContext(getApplicationContext());
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // On older versions connected stays false and no background pass is started.
        if (Build.VERSION.SDK_INT < 26) return;
        this.connected = true;

        /* Handles the notifications that are already active when the listener connects */
        final class ActiveNotificationsTask implements Runnable {
            @Override
            public final void run() {
                final ServiceCustomNotificationListener listener = ServiceCustomNotificationListener.this;
                try {
                    // A SecurityException from getActiveNotifications ends the whole pass with a
                    // log entry. An exception from a single notification is logged and the loop
                    // moves on to the next one.
                    final StatusBarNotification[] activeNotifications = listener.getActiveNotifications();
                    // Rechecking connected skips the pass if the listener disconnected before this
                    // thread got to run.
                    if (listener.connected && activeNotifications != null && activeNotifications.length != 0) {
                        for (final StatusBarNotification statusBarNotification : activeNotifications) {
                            try {
                                listener.handleNotification(statusBarNotification);
                            } catch (final Exception exception) {
                                ViewUtils.logError(listener.tag, exception.getMessage());
                            }
                        }
                    }
                } catch (final SecurityException exception2) {
                    ViewUtils.logError(listener.tag, exception2.getMessage());
                }
            }
        }
        // Runs off the main thread, as the listener may hold many notifications.
        new Thread(new ActiveNotificationsTask(), tag).start();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (Build.VERSION.SDK_INT < 26) return;
        this.connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);
        if (Build.VERSION.SDK_INT < 26) return;
        if (statusBarNotification != null) {
            try {
                // Exceptions are logged here, so one malformed notification does not escape the
                // listener callback.
                this.handleNotification(statusBarNotification);
            } catch (final Exception exception) {
                ViewUtils.logError(tag, exception.getLocalizedMessage());
            }
        }
    }

}
