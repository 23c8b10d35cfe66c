package com.obvania.buttonmaster.service;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import b8.m_2;

import c8.c0_2;
import c8.n_2;
import c8.t_2;

import app.logging.ViewUtils;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.scheduling.b_2;
import kotlinx.coroutines.scheduling.c_2;

import n7.f_2;
import n7.g_2;

import app.backup.LocaleUtils;

import p7.e_2;
import p7.i_2;

import u7.o_2;
import u7.p_2;
import u7.r_2;

import compat.x_2;

/**
 * This ServiceCustomNotificationListener is used for immediately removing ButtonMasters notifications in the statusbar
 */
public final class ServiceCustomNotificationListener extends NotificationListenerService {

    public final String tag = p_2.a(ServiceCustomNotificationListener.class).b();

    public boolean connected;

    /**
     * Reads ButtonMasterUtils.appContext without a null check, so it must only be called after
     * that context has been set. Returns true only when the result of x_2.a contains this package
     * name.
     */
    public static final boolean isNotificationAccessEnabled() {
        return x_2.a(ButtonMasterUtils.appContext).
                contains(ButtonMasterUtils.appContext.getPackageName());
    }

    /**
     * Snoozes matching notifications and calls ViewUtils.finishNotification() for every
     * notification that carries the "android.appInfo" extra. A notification without that extra
     * gets no call at all.
     */
    public final void handleNotification(StatusBarNotification statusBarNotification) {
        // snoozeNotification(String, long) exists only from API 26, so older versions do nothing
        // here. The other callbacks return early for the same reason.
        if (Build.VERSION.SDK_INT < 26) return;

        final String appName = ButtonMasterUtils.getAppName();
        final Bundle notificationMetaData = statusBarNotification.getNotification().extras;
        final ApplicationInfo notificationApplicationInfo;
        // API 33 added the typed getParcelable overload; the untyped cast is kept for older
        // versions.
        if (Build.VERSION.SDK_INT >= 33) {
            notificationApplicationInfo = notificationMetaData.getParcelable("android.appInfo", ApplicationInfo.class);
        } else {
            notificationApplicationInfo = (ApplicationInfo) notificationMetaData.getParcelable("android.appInfo");
        }
        // Starts empty so a missing or non-text title compares as an empty string instead of null.
        String notificationTitle = "";
        final Object notificationTitleObj = notificationMetaData.get("android.title");
        if (notificationTitleObj instanceof String) {
            notificationTitle = (String) notificationTitleObj;
        } else if (notificationTitleObj instanceof CharSequence) {
            // Titles can be styled CharSequence values such as spans; toString() keeps only the
            // text.
            notificationTitle = notificationTitleObj.toString();
        }

        /* Check for null or empty title */
        if (notificationTitle.isEmpty()) {
            // Second attempt via getCharSequence; the title stays empty when the extra is absent.
            if (notificationMetaData.getCharSequence("android.title") != null) {
                notificationTitle = String.valueOf(notificationMetaData.getCharSequence("android.title"));
            }
        }

        if (notificationApplicationInfo != null) {
            // Own notifications are recognised by the process name stored in the app info, not by
            // the posting package.
            if (!"com.obvania.buttonmaster".equals(notificationApplicationInfo.processName)) {
                /* Notifications of other processes are snoozed when their title starts with the app name */
                if (m_2.r1(notificationTitle, appName, true)) {
                    // 999999999999 ms is about 31.7 years.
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
        // The base is wrapped before super stores it, so resource lookups in this service go
        // through the wrapped context.
        super.attachBaseContext(LocaleUtils.wrapContext(base));
        // getApplicationContext() is only usable once a base context is attached, hence the check.
        // The shared context is filled only while it is still null.
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null)
            ButtonMasterUtils.setAppContext(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Repeats the fill-in from attachBaseContext; it has no effect when the shared context is
        // already set.
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null)
            ButtonMasterUtils.setAppContext(getApplicationContext());
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // connected is only ever set on API 26+, matching the guard in handleNotification.
        if (Build.VERSION.SDK_INT < 26) return;
        // The task reads this flag before walking the list. A disconnect that happens first makes
        // the task skip all work.
        this.connected = true;

        b_2 ioDispatcher = c0_2.b;
        f_2 launchContext = ioDispatcher;

        /* Handles the notifications that are already active when the listener connects */
        @e_2(c = "com.obvania.buttonmaster.service.ServiceCustomNotificationListener$onListenerConnected$1", f = "ServiceCustomNotificationListener.kt", l = {}, m = "invokeSuspend")
        final class ActiveNotificationsTask extends i_2 implements t7.p_2 {
            @Override
            public final Object a(final Object scope, final Object completion) {
                return ((ActiveNotificationsTask) (Object) e((t_2) scope, (n7.d_2) completion)).g(j7.f_2.a);
            }

            @Override
            public final Object g(final Object obj) {
                final ServiceCustomNotificationListener listener = ServiceCustomNotificationListener.this;
                ViewUtils.throwOnFailure(obj);
                try {
                    // getActiveNotifications throws SecurityException when the listener is not
                    // bound. The outer catch logs it and ends the task.
                    final StatusBarNotification[] activeNotifications = listener.getActiveNotifications();
                    if (listener.connected && activeNotifications != null && activeNotifications.length != 0) {
                        for (final StatusBarNotification statusBarNotification : activeNotifications) {
                            // Each notification is handled in its own try, so one failure does not
                            // stop the rest of the loop.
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
                return j7.f_2.a;
            }

            public ActiveNotificationsTask(final n7.d_2<? super ActiveNotificationsTask> completion) {
                super(completion);
            }

            @Override
            public final n7.d_2<j7.f_2> e(final Object value, final n7.d_2<?> completion) {
                return (n7.d_2<j7.f_2>) (n7.d_2) new ActiveNotificationsTask((n7.d_2) completion);
            }
        }
        final ActiveNotificationsTask task = new ActiveNotificationsTask(null);

        g_2 emptyContext = g_2.f;
        Boolean foldInitial = Boolean.FALSE;
        c8.p_2 copyableCheck = c8.p_2.f;
        emptyContext.o(foldInitial, copyableCheck);
        boolean hasCopyableElements = (Boolean) ioDispatcher.o(foldInitial, copyableCheck);
        if (hasCopyableElements) {
            o_2 contextHolder = new o_2<>();
            contextHolder.f = launchContext;
            new c8.o_2(contextHolder);
            if (hasCopyableElements) {
                contextHolder.f = ((f_2) contextHolder.f).o(emptyContext, n_2.f);
            }
            launchContext = (f_2) contextHolder.f;
            emptyContext.W(launchContext);
        }
        c_2 defaultDispatcher = c0_2.a;
        // Adds defaultDispatcher only when the context has no element under n7.e_2.a_2.f and is
        // not already that dispatcher. Otherwise the context is used as is.
        f_2 coroutineContext = launchContext != defaultDispatcher && launchContext.a(n7.e_2.a_2.f) == null
                ? launchContext.W(defaultDispatcher)
                : launchContext;
        c8.a_2 coroutine = new c8.x0_2(coroutineContext, true);
        int coroutineStart = q.g_2.a(1);

        // Each value of coroutineStart picks a different way to start the task. Value 1 starts
        // nothing, and any value above 3 throws NoWhenBranchMatchedException.
        if (coroutineStart != 0) {
            if (coroutineStart != 1) {
                if (coroutineStart != 2) {
                    if (coroutineStart != 3) {
                        throw new NoWhenBranchMatchedException();
                    }

                    Object result;
                    try {
                        f_2 coroutineContext1 = coroutine.g;
                        // The thread's context state is swapped in for the direct call and
                        // restored in finally, even when the task throws.
                        Object oldState = kotlinx.coroutines.internal.p_2.c(coroutineContext1, null);
                        try {
                            r_2.b(task);
                            result = task.a(coroutine, coroutine);
                        } finally {
                            kotlinx.coroutines.internal.p_2.a(coroutineContext1, oldState);
                        }
                    } catch (Throwable throwable) {
                        coroutine.d(ViewUtils.createFailure(throwable));
                        return;
                    }
                    // A suspended result is left for the coroutine to resume; any other value
                    // completes it at once.
                    if (result != o7.a_2.COROUTINE_SUSPENDED) {
                        coroutine.d(result);
                    }
                } else {
                    ViewUtils.intercepted(ViewUtils.createCoroutine(coroutine, coroutine, task)).d(j7.f_2.a);
                }
            }
        } else {
            try {
                ViewUtils.startCoroutineUndispatched(ViewUtils.intercepted(ViewUtils.createCoroutine(coroutine, coroutine, task)), j7.f_2.a, null);
            } catch (Throwable throwable) {
                coroutine.d(ViewUtils.createFailure(throwable));
                // The failure is recorded on the coroutine and then rethrown to the caller of
                // onListenerConnected.
                throw throwable;
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (Build.VERSION.SDK_INT < 26) return;
        // A task that has not yet reached its connected check will now skip the loop.
        this.connected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);
        if (Build.VERSION.SDK_INT < 26) return;
        // Null is ignored. Exceptions are logged rather than thrown back into the listener
        // callback.
        if (statusBarNotification != null) {
            try {
                this.handleNotification(statusBarNotification);
            } catch (final Exception exception) {
                ViewUtils.logError(tag, exception.getLocalizedMessage());
            }
        }
    }

}
