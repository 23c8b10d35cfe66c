/*
 * Binder that carries an ExtractionForegroundService, letting the holder of the binder reach that
 * service object.
 */
package app.logging;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ExtractionBinder extends Binder {

    public final ExtractionForegroundService service;

    public ExtractionBinder(ExtractionForegroundService service) {
        this.service = service;
    }
}
