/*
 * A fixed-size Glide target that shows the loaded thumbnail bitmap in its ImageView; clearing and
 * failure leave the view as it was.
 */
package app.action;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ThumbnailImageTarget extends CustomTarget<Bitmap> {
    public final ImageView imageView;
    /**
     * The width and height passed to CustomTarget fix the size Glide decodes the thumbnail at.
     */
    public ThumbnailImageTarget(int width, int height, ImageView imageView) {
        super(width, height);
        this.imageView = imageView;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable drawable) {
    }

    @Override
    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        imageView.setImageBitmap(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
    }
}
