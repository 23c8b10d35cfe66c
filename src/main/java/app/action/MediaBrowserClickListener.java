/*
 * Both click types open ActivityMediaAction for the file the browser is showing, reading the path
 * and video flag at click time rather than at construction.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

public final class MediaBrowserClickListener implements View.OnClickListener {
    public final int type;
    public final ActivityMediaBrowser browser;

    public MediaBrowserClickListener(final ActivityMediaBrowser browser, int type) {
        this.type = type;
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                // Type 0 hands the path and video flag to startRedirect.
                String path = browser.currentFilePath;
                boolean video = browser.videoMode;
                ActivityMediaAction.startRedirect(browser, path, video);
                break;
            default:
                String fp = browser.currentFilePath;
                boolean vm = browser.videoMode;
                Intent intent = new Intent(browser, ActivityMediaAction.class);
                // Any other type builds the share-redirect intent here, with the same path and
                // video extras, new-task and clear-top flags, and no transition animation.
                intent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_SHARE_REDIRECT");
                intent.putExtra("path", fp);
                intent.putExtra("video", vm);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                browser.startActivity(intent);
                browser.overridePendingTransition(0, 0);
                break;
        }
    }
}
