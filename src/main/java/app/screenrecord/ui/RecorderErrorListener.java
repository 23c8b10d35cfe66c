/*
 * Reports MediaRecorder errors to the recording service. Any error, whatever its what and extra
 * codes, makes the service finish with the FINISH_RECORD_ERROR action string.
 */
package app.screenrecord.ui;

import android.media.MediaRecorder;

import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;

public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final ServiceRecordScreen service;

    public RecorderErrorListener(ServiceRecordScreen serviceRecordScreen) {
        this.service = serviceRecordScreen;
    }

    @Override
    public final void onError(MediaRecorder mediaRecorder, int what, int extra) {
        boolean recording = ServiceRecordScreen.recording;
        this.service.finishService("com.obvania.buttonmaster.action.FINISH_RECORD_ERROR");
    }
}
