/*
 * Watches the pictures screenshot directory for files that are written or moved in. A file whose
 * name lacks .pending cancels the screenshot timeout and stops the observers, then opens the media
 * browser on that file inside ScreenshotSettings.picturesDir.
 */
package app.service.listeners;

import android.os.FileObserver;
import android.text.TextUtils;

import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import app.notice.ButtonMasterUtils;
import app.settings.ScreenshotSettings;

import java.io.File;

public final class PrimaryDirObserver extends FileObserver {
    public final ServiceAppAccessibility service;

    public PrimaryDirObserver(ServiceAppAccessibility service, File dir) {
        // 8 = CLOSE_WRITE, 128 = MOVED_TO
        super(dir.getPath(), 8 | 128);
        this.service = service;
    }

    @Override
    public void onEvent(int event, String path) {
        // onEvent runs on the FileObserver's background thread; empty names and names containing
        // .pending are ignored, and isPending ends up true only for a non-null name without
        // .pending.
        if (!TextUtils.isEmpty(path)) {
            boolean isPending = false;
            if (path != null) {
                if (path.contains(".pending")) {
                    return;
                }

                isPending = true;
            }

            if (isPending) {
                if ((event & 128) != 0 || (event & 8) != 0) {
                    int i = ServiceAppAccessibility.LOG_NONE;
                    ServiceAppAccessibility service = this.service;
                    service.cancelScreenshotTimeout();
                    service.stopObservers();
                    String screenshotDir = ScreenshotSettings.picturesDir;
                    // The path is non-empty here, so directory D and name shot.png give target
                    // D/shot.png.
                    String target = (TextUtils.isEmpty(path) ^ true) ? screenshotDir + "/" + path : "";
                    ActivityMediaBrowser.startBrowser(ButtonMasterUtils.appContext, screenshotDir, target);
                }
            }
        }
    }
}
