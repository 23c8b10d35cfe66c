/*
 * A Runnable that later finds a view by tag in the activity's window and marks it selected. run
 * does not branch on kind.
 */
package tasks;

import android.app.Activity;
import android.view.View;

/**
 * Posted a moment after a settings row is built (kind 19 lock screen, 20 lock touch screen, 21
 * screenshot settings): once the row is attached, it is selected so that its single-line texts
 * scroll when they are too long.
 */
public final class DelayedTagTask implements Runnable {
    public final Activity activity;
    public final int kind;
    public final String tag;

    public DelayedTagTask(Activity activity, int kind, String tag) {
        this.activity = activity;
        this.kind = kind;
        this.tag = tag;
    }

    @Override
    public void run() {
        // A finishing activity, or one with no window, is skipped, so a post that outlives its
        // screen does nothing.
        if (activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        View row = activity.getWindow().getDecorView().findViewWithTag(tag);
        // If the tagged row is not in the hierarchy yet, nothing happens and there is no retry.
        if (row != null) {
            row.setSelected(true);
        }
    }
}
