/*
 * Satisfies the recognition service the system requires of an assistant but never listens: every
 * start request gets an immediate client error, and cancel and stop have nothing to end.
 */
package com.obvania.buttonmaster.assist;

import android.content.Intent;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

/**
 * The recognition service that the system requires of every assistant
 * (voice_interaction_service.xml). This assistant runs a button instead of listening, so a request
 * to recognise speech is refused at once.
 */
public class RecognitionServiceAssist extends RecognitionService {
    @Override // android.speech.RecognitionService
    public final void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            // A RemoteException here means the caller's side is gone, so there is no one left to
            // tell and it is dropped.
            listener.error(SpeechRecognizer.ERROR_CLIENT);
        } catch (RemoteException ignored) {
        }
    }

    @Override // android.speech.RecognitionService
    public final void onCancel(Callback listener) {
    }

    @Override // android.speech.RecognitionService
    public final void onStopListening(Callback listener) {
    }
}
