/*
 * Lifecycle contract for one ad format. AdManager calls init once with the container and its
 * callback, then load; pause, resume and destroy follow the host activity.
 */
package adcore;

import android.content.Context;
import android.view.ViewGroup;

import app.ads.AdManager;

/**
 * One ad format shown by an AdManager inside its container.
 */
public interface AdController {

    void init(Context context, AdConfig adConfig, ViewGroup viewGroup,
              AdManager.ControllerCallback adEventListener);

    void load();

    void show();

    void pause();

    void resume();

    void destroy();
}
