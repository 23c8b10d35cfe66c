/*
 * Keeps one reference to the media browser it was built with, in a final public field that is set
 * once and never changed.
 */
package com.obvania.buttonmaster.ui;

/**
 * The media browser's placeholder holder: handed to the fade of the placeholder image and to the
 * page-tap task, which reach the browser through it.
 */
public final class PlaceholderLock {
    public final ActivityMediaBrowser browser;

    public PlaceholderLock(ActivityMediaBrowser browser) {
        this.browser = browser;
    }
}
