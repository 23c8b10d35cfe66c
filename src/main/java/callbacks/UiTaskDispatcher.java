/*
 * Runs one of several unrelated UI steps chosen by kind, each acting on target after casting it to
 * the type that case expects. The pair is fixed at construction, so the same instance can be
 * posted to a handler or a view and run later. A kind not listed in the switch makes run() do
 * nothing, and a target of the wrong type for its kind makes the cast throw ClassCastException.
 */
package callbacks;

import app.action.BaseActivity;
import com.obvania.buttonmaster.widget.DigitalClockView;

/**
 * One of the app's merged runnables: kind picks the case, target is
 * what it acts on.
 */
public final class UiTaskDispatcher implements Runnable {
    /**
     * Selects the case in run(); only 19, 20, 22, 23, 24, 25 and 26 do anything.
     */
    public final int kind;
    /**
     * Held as Object and cast inside each case, so the caller must pair each kind with the
     * matching screen or view.
     */
    public final Object target;

    public UiTaskDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 20: {
                // Button settings, just after the notification shortcuts are turned on.
                com.obvania.buttonmaster.ui.ActivityButtonSettings screen = (com.obvania.buttonmaster.ui.ActivityButtonSettings) target;
                screen.animateSnapshot(screen.binding.snapshotView);
                return;
            }
            case 23: {
                // Menu editor, 500 ms after the last change: the pages' buttons are saved and the
                // open menus redraw with the new settings.
                com.obvania.buttonmaster.ui.ActivityMenuEditor editor = (com.obvania.buttonmaster.ui.ActivityMenuEditor) target;
                for (app.adapter.ButtonPage page : editor.pages) {
                    // Every page is saved before the broadcast below is sent, so a receiver that
                    // reloads the settings reads the new buttons rather than the old ones.
                    page.buttonList.save();
                }
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(editor)
                        .sendBroadcast(new android.content.Intent("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED"));
                return;
            }
            case 25:
                // Menu layout: the back key was held past the long-press time, so its release no
                // longer closes the menu.
                ((com.obvania.buttonmaster.ui.widget.MenuCustomRelativeLayout) target).longPressPending = false;
                return;
            case 19: {
                // The banner did not come within the timeout: the screen stops waiting for it.
                BaseActivity activity = (BaseActivity) target;
                // The flag is cleared before onAdsStop runs, so that callback already sees the
                // screen as no longer loading.
                activity.loadingAds = false;
                activity.onAdsStop();
                return;
            }
            case 22: {
                // Media browser: the placeholder fades in, then the captures (or the empty state)
                // take its place.
                com.obvania.buttonmaster.ui.ActivityMediaBrowser browser = (com.obvania.buttonmaster.ui.ActivityMediaBrowser) target;
                android.view.animation.Animation animation = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
                // A 250 ms fade from fully transparent to opaque; the listener gets the browser so
                // it can swap in the content when the fade reports its events.
                animation.setDuration(250L);
                animation.setAnimationListener(new app.action.MediaBrowserAnimationListener(browser));
                browser.imageView.startAnimation(animation);
                return;
            }
            case 24:
                // Screen recorder settings: turning the result notification on turns the result page off.
                ((com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings) target).toggleResult();
                return;
            case 26: {
                // Refreshes the clock's time first and rebuilds its text layouts afterwards, so
                // the layouts are built from the new time.
                DigitalClockView view = (DigitalClockView) target;
                view.updateTime();
                view.buildTextLayouts();
                return;
            }
            // Unknown kinds end up here and are ignored.
            default:
        }
    }
}
