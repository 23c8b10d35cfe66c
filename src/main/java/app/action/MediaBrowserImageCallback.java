package app.action;

import android.graphics.drawable.Drawable;

import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import request.LoadListener;

public final class MediaBrowserImageCallback implements LoadListener<Drawable> {
    public final ActivityMediaBrowser browser;
    public MediaBrowserImageCallback(ActivityMediaBrowser b) {
        this.browser = b;
    }

    @Override
    public void onResourceReady(Drawable placeholder) {
        browser.emptyPath = true;
        if (browser.layoutReady && browser.dataLoaded) {
            browser.onPreviewReady();
        }
    }

    @Override
    public void onLoadFailed() {
        browser.emptyPath = true;
        if (browser.layoutReady && browser.dataLoaded) {
            browser.onPreviewReady();
        }
    }
}
