/*
 * Forwards each call unchanged to the matching ActivityOptions factory method.
 */
package compat;

import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public final class ActivityOptionsCompat {
    public static ActivityOptions makeCustomAnimation(Context context, int customEnterResId, int customExitResId) {
        return ActivityOptions.makeCustomAnimation(context, customEnterResId, customExitResId);
    }

    public static ActivityOptions makeScaleUpAnimation(View source, int startX, int startY, int width, int height) {
        return ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height);
    }

    public static ActivityOptions makeThumbnailScaleUpAnimation(View source, Bitmap thumbnail, int startX, int startY) {
        return ActivityOptions.makeThumbnailScaleUpAnimation(source, thumbnail, startX, startY);
    }
}
