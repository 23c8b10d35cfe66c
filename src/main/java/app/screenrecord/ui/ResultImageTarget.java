/*
 * Receives the bitmap Glide loads for a finished recording and plays a closing animation of it on
 * the recording activity's result view. When results go to a notification, the image shrinks and
 * then slides up and left while fading. Otherwise it shrinks and dims briefly.
 * RecordResultNotifier listens for the end of the animation, then posts the notification if
 * enabled and finishes the activity. A failed load or an already recycled bitmap finishes the
 * activity at once.
 */
package app.screenrecord.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;

import app.settings.RecordScreenSettings;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ResultImageTarget extends CustomTarget<Bitmap> {
    public final ActivityRecordScreen screen;
    public final String recordPath;

    /**
     * The width and height are the size requested from Glide; recordPath is passed on to the
     * notifier.
     */
    public ResultImageTarget(ActivityRecordScreen screen, int width, int height, String recordPath) {
        super(width, height);
        this.screen = screen;
        this.recordPath = recordPath;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // Without a bitmap there is nothing to animate, so the activity closes.
        this.screen.finish();
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        Intent pendingIntent = ActivityRecordScreen.projectionData;
        ActivityRecordScreen activityRecordScreen = this.screen;
        ImageView imageView = (ImageView) activityRecordScreen.findViewById(R.id.iv_result);
        View resultView = activityRecordScreen.findViewById(R.id.fl_result);
        if (!bitmap.isRecycled()) {
            // The false argument makes each child keep its own interpolator instead of sharing the
            // set's.
            AnimationSet animationSet = new AnimationSet(false);
            if (RecordScreenSettings.getInstance().isResultInNotify()) {
                // Pivot type 1 is RELATIVE_TO_SELF, so the view scales to half size about its
                // centre over 800 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 1, 0.5f, 1, 0.5f);
                long duration = 800;
                scaleAnimation.setDuration(duration);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.addAnimation(scaleAnimation);
                // Type 2 is RELATIVE_TO_PARENT. After the 800 ms scale, the view moves left by
                // half and up by the full parent size over 300 ms. Meanwhile it fades out and
                // halves again, ending at 0.5 x 0.5 = a quarter of its size after 1100 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(2, 0.0f, 2, -0.5f, 2, 0.0f, 2, -1.0f);
                translateAnimation.setDuration(300L);
                translateAnimation.setStartOffset(duration);
                animationSet.addAnimation(translateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300L);
                alphaAnimation.setStartOffset(duration);
                animationSet.addAnimation(alphaAnimation);
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 1, 0.5f, 1, 0.5f);
                scaleAnimation2.setDuration(300L);
                scaleAnimation2.setStartOffset(duration);
                animationSet.addAnimation(scaleAnimation2);
            } else {
                // In the shorter path the view shrinks to a tenth about its centre over 400 ms
                // while its alpha drops to 0.7, with no slide.
                ScaleAnimation scaleAnimation3 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, 1, 0.5f, 1, 0.5f);
                long duration = 400;
                scaleAnimation3.setDuration(duration);
                scaleAnimation3.setInterpolator(new AccelerateDecelerateInterpolator());
                animationSet.addAnimation(scaleAnimation3);
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.7f);
                alphaAnimation2.setDuration(duration);
                animationSet.addAnimation(alphaAnimation2);
            }
            // The bitmap is shown and the view made visible before the animation starts, so the
            // frame stays on screen for the whole run.
            imageView.setImageBitmap(bitmap);
            resultView.setVisibility(View.VISIBLE);
            // The notifier gets the same bitmap and the result view, and it hides that view at the
            // end.
            animationSet.setAnimationListener(new RecordResultNotifier(activityRecordScreen, bitmap, this.recordPath, resultView));
            resultView.startAnimation(animationSet);
            return;
        }
        activityRecordScreen.finish();
    }
}
