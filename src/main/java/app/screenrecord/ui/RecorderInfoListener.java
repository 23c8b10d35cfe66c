package app.screenrecord.ui;

import android.media.MediaRecorder;

import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final ServiceRecordScreen service;

    public RecorderInfoListener(ServiceRecordScreen serviceRecordScreen) {
        this.service = serviceRecordScreen;
    }

    @Override
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Only codes 800 and 801 end the recording, through the normal stop, which also publishes
        // the file to MediaStore. All other info codes are ignored.
        boolean recording = ServiceRecordScreen.recording;
        ServiceRecordScreen serviceRecordScreen = this.service;
        serviceRecordScreen.getClass();
        if (what != 1) {
            // 800: maximum duration reached, 801: maximum file size reached
            if (what == 800) {
                serviceRecordScreen.stopRecording();
            } else if (what == 801) {
                serviceRecordScreen.stopRecording();
            }
        }
    }
}
