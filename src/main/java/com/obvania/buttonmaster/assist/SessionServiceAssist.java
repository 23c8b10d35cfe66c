/*
 * Hosts the assistant's voice interaction sessions. Each new session request gets a fresh
 * VoiceSession bound to this service, and the bundle is not read. The remaining overrides only
 * defer to the framework.
 */
package com.obvania.buttonmaster.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.voice.VoiceInteractionSession;
import android.service.voice.VoiceInteractionSessionService;

import voice.VoiceSession;

public class SessionServiceAssist extends VoiceInteractionSessionService {
    @Override // android.service.voice.VoiceInteractionSessionService
    public final VoiceInteractionSession onNewSession(Bundle bundle) {
        return new VoiceSession(this);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        super.onDestroy();
    }

}
