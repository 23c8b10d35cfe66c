/*
 * Removes a media entry, matched by path, from the browser's item list and then updates the
 * browser; it runs as a Runnable. Mode 0 only drops the entry from the list and shows the empty
 * state when nothing remains. Any other mode first calls deleteMediaFile on the path and closes
 * the browser when the list becomes empty. When items remain, both modes show the list at the old
 * position clamped to the last index, then fade in the list, the right icon and, in video mode,
 * the controls.
 */
package app.action;

import android.text.TextUtils;
import android.widget.ImageView;

import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

public final class MediaBrowserRemoveRunnable implements Runnable {

    public final int mode;
    public final int position;
    public final String tag;
    public final ActivityMediaBrowser browser;

    public MediaBrowserRemoveRunnable(ActivityMediaBrowser browser, String path, int position, int mode) {

        this.position = position;
        this.tag = path;
        this.mode = mode;
        this.browser = browser;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int pos = this.position;
        String path = this.tag;
        ActivityMediaBrowser browser = this.browser;
        switch (mode) {
            case 0:

                // The match ignores case, and only the first matching entry is removed. An empty
                // or null path skips the search, but the refresh below still runs.
                if (!TextUtils.isEmpty(path)) {
                    for (int index = 0; index < browser.items.size(); index++) {
                        if (path.equalsIgnoreCase(browser.items.get(index).path)) {
                            browser.items.remove(index);
                            break;
                        }
                    }
                }

                if (browser.items.size() <= 0) {
                    browser.showEmptyState();
                } else {
                    // Clamps to the new last index. Example: with 3 items at position 2, one
                    // removal leaves 2 items, and min(2, 1) shows index 1.
                    browser.showItems(Math.min(pos, browser.items.size() - 1), browser.items);
                    browser.fadeInView(browser.binding.listContainer);
                    browser.fadeInView((ImageView) browser.binding.rightIcon);
                    if (browser.videoMode) {
                        browser.fadeInView(browser.controlsLayout);
                    }
                }
                break;
            default:
                // When the item list is null, this mode does nothing, not even the delete.
                if (browser.items != null) {
                    browser.deleteMediaFile(path);

                    if (!TextUtils.isEmpty(path)) {
                        for (int index = 0; index < browser.items.size(); index++) {
                            if (path.equalsIgnoreCase(browser.items.get(index).path)) {
                                browser.items.remove(index);
                                break;
                            }
                        }
                    }

                    if (browser.items.size() <= 0) {
                        browser.finish();
                    } else {
                        browser.showItems(Math.min(pos, browser.items.size() - 1), browser.items);
                        browser.fadeInView(browser.binding.listContainer);
                        browser.fadeInView((ImageView) browser.binding.rightIcon);
                        if (browser.videoMode) {
                            browser.fadeInView(browser.controlsLayout);
                        }
                        // loadRequested is cleared only when items remain; when the list empties,
                        // the browser finishes instead.
                        browser.loadRequested = false;
                    }
                }
                break;
        }
    }
}
