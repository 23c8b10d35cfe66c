/*
 * Reloads the media browser's folder on the first content change it sees. It drops pending handler
 * messages with what 0, unregisters the browser's observer and clears that field, then starts a
 * new MediaLoadTask for the current folder path.
 */
package com.obvania.buttonmaster.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class MediaObserver extends ContentObserver {

    public final ActivityMediaBrowser browser;

    public MediaObserver(ActivityMediaBrowser browser) {
        // With a null handler, onChange is delivered on a binder thread rather than the main
        // thread.
        super(null);
        this.browser = browser;
    }

    /** Before API 30 the system calls only this form. */
    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        onChange(selfChange, uri, 0);
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri, int flags) {
        Handler handler;
        int i = ActivityMediaBrowser.errorCode;
        ActivityMediaBrowser browser = this.browser;
        if ((handler = browser.handler) != null)
            handler.removeMessages(0);
        if (browser.mediaObserver != null) {
            try {
                browser.getContentResolver().unregisterContentObserver(browser.mediaObserver);
            } catch (Exception e) {
            }
            // Clearing the field even when unregistering threw stops a later call from trying
            // again.
            browser.mediaObserver = null;
        }
        browser.directLaunch = true;
        new ActivityMediaBrowser.MediaLoadTask(browser, browser.folderPath).execute(new Void[0]);
    }
}
