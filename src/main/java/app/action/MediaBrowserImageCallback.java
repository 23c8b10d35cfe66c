/*
 * A Glide listener for the browser preview that treats success and failure the same way. Either
 * outcome sets emptyPath, and onPreviewReady runs only when layoutReady and dataLoaded are also
 * set.
 */
package app.action;

import android.graphics.drawable.Drawable;

import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class MediaBrowserImageCallback implements RequestListener<Drawable> {
    public final ActivityMediaBrowser browser;
    public MediaBrowserImageCallback(ActivityMediaBrowser b) {
        this.browser = b;
    }

    @Override
    public boolean onResourceReady(Drawable placeholder, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        browser.emptyPath = true;
        if (browser.layoutReady && browser.dataLoaded) {
            browser.onPreviewReady();
        }
        // Returning false lets Glide go on with its default handling of the result or the error.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        browser.emptyPath = true;
        if (browser.layoutReady && browser.dataLoaded) {
            browser.onPreviewReady();
        }
        return false;
    }
}
