/*
 * Handles the browser's navigation buttons. Type 0 redirects to ActivityMediaAction for the
 * current file; any other type deletes it. Before deleting, the pager scrolls to a neighbouring
 * item, and the removal is posted shortly after. loadRequested guards this path against repeated
 * taps.
 */
package app.action;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import indicator.MediaViewPager;

import java.io.File;

public final class MediaBrowserNavClickListener implements View.OnClickListener {
    public final int type;
    public final ActivityMediaBrowser browser;
    public MediaBrowserNavClickListener(final ActivityMediaBrowser browser, int type) {
        this.type = type;
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                String path = browser.currentFilePath;
                boolean video = browser.videoMode;
                ActivityMediaAction.startRedirect(browser, path, video);
                break;
            default:
                if (browser.items != null && !TextUtils.isEmpty(browser.currentFilePath)) {
                    String fp = browser.currentFilePath;
                    // From API 30, a file this process cannot write goes straight to
                    // deleteMediaFile, without the guard or the paging step below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !new File(fp).canWrite()) {
                        browser.deleteMediaFile(fp);
                    } else {
                        // A tap that comes while a removal is pending is ignored.
                        if (browser.loadRequested) {
                            return;
                        }
                        browser.loadRequested = true;
                        // Deleting the only item leaves nothing to show, so the activity finishes
                        // and the guard is cleared.
                        if (browser.items.size() == 1) {
                            browser.deleteMediaFile(fp);
                            browser.finish();
                            browser.loadRequested = false;
                            return;
                        }
                        browser.currentFilePath = null;
                        int count = browser.items.size();
                        int currentIndex = browser.currentIndex;
                        int nextIndex = currentIndex + 1;
                        // Move to a neighbouring item before the current one is removed
                        int target;
                        // Worked cases: with count 5 and currentIndex 1, nextIndex 2 is below 4,
                        // so target is 2; with currentIndex 4, nextIndex 5 reaches 4, so target is
                        // 3; with count 2 the target is 0.
                        if (nextIndex >= count - 1) {
                            target = (count == 2) ? 0 : (count - 2);
                        } else {
                            target = nextIndex;
                        }
                        MediaViewPager pager = browser.viewPager;
                        if (pager != null) {
                            pager.setCurrentItem(target, true);
                            // The removal runs 50 ms later, giving the pager scroll a moment to
                            // start; the path was cleared above, so it is passed along explicitly.
                            new Handler().postDelayed(new MediaBrowserRemoveRunnable(browser, fp, currentIndex, 1), 50);
                        }
                    }
                }
                break;
        }
    }
}
