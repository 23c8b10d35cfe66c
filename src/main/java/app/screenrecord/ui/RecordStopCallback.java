/*
 * Stops an active screen recording when the proximity sensor helper reports a shake, and ignores
 * idle events. When the shake-phone setting is on, the stop is posted to the main looper 100 ms
 * later. Otherwise it runs at once on the calling thread. Nothing happens if no recording is
 * running.
 */
package app.screenrecord.ui;

import android.os.Handler;
import android.os.Looper;

import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;

import app.backup.ProximitySensor;

import app.settings.AppSettings;

public final class RecordStopCallback implements ProximitySensor.Callback {
    public final ServiceRecordScreen service;

    public RecordStopCallback(ServiceRecordScreen serviceRecordScreen) {
        this.service = serviceRecordScreen;
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onShake() {
        if (ServiceRecordScreen.recording) {
            if (AppSettings.getInstance().isShakePhoneEnabled()) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> service.stopRecording(), 100L);
            } else {
                this.service.stopRecording();
            }
        }
    }
}
