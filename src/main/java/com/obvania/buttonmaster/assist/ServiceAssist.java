/*
 * Runs as the app's voice interaction service and reports whether the system currently has it
 * chosen as the active one. Both attachBaseContext and onCreate store the application context in
 * ButtonMasterUtils when none is set yet. This lets static code that reads appContext work even
 * when this service is the first part of the app to start. The other overrides only call through
 * to the framework.
 */
package com.obvania.buttonmaster.assist;

import app.notice.ButtonMasterUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.service.voice.VoiceInteractionService;

public class ServiceAssist extends VoiceInteractionService {

    public static boolean isActive() {
        // Checks this service's own component name. It reads ButtonMasterUtils.appContext, so that
        // context must already be set.
        return isActiveService(ButtonMasterUtils.appContext,
                new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.assist.ServiceAssist"));
    }

    public static boolean isEnabled() {
        return isActive();
    }

    @Override // android.service.voice.VoiceInteractionService
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Checking getBaseContext first avoids asking for the application context before a base
        // context exists.
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
    }

    @Override // android.service.voice.VoiceInteractionService, android.app.Service
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override // android.service.voice.VoiceInteractionService
    public final void onReady() {
        super.onReady();
    }

    @Override // android.service.voice.VoiceInteractionService
    public final void setDisabledShowContext(int flags) {
        super.setDisabledShowContext(flags);
    }
}
