package com.obvania.qrscanner.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import overlay.OverlayLayoutListener;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview). Graphics are added with {@link #addGraphic(Graphic)} and drawn
 * within the view.<br></br><br></br> Supports scaling and mirroring of the graphics relative to the
 * image size. Detection items are expressed in terms of an image size and are scaled up to the
 * full view size.
 */
public class GraphicOverlay extends View {

  /**
   * Guards the graphics list and the image size fields. onDraw holds it while it recomputes the
   * transform and draws.
   */
  public final Object lock = new Object();
  public final ArrayList<Graphic> graphics = new ArrayList<>();
  public final Matrix transformMatrix = new Matrix();
  public int imageWidth;
  public int imageHeight;
  public float scale = 1.0f;
  public float offsetX;
  public float offsetY;
  public boolean mirrored;
  public boolean needsUpdate = true;

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);

    OnLayoutChangeListener l = new OverlayLayoutListener(this);
    addOnLayoutChangeListener(l);
  }

  /**
   * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
   * this and implement the {@link Graphic#draw(Canvas)} method to define the graphics element.
   * Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
   */
  public abstract static class Graphic {

    public final GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    /**
     * Draw the graphic on the supplied canvas.
     */
    public abstract void draw(Canvas canvas);
  }

  /**
   * Adds a graphic to the overlay.
   */
  public final void addGraphic(Graphic graphic) {
    synchronized (lock) {
      graphics.add(graphic);
    }
  }

  /**
   * Sets the image size and resets mirroring, which informs how to transform image
   * coordinates later.
   */
  public final void setImageSize(int imageWidth, int imageHeight) {
    synchronized (lock) {
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      this.mirrored = false;
      this.needsUpdate = true;
    }
    // postInvalidate lets this run off the UI thread; the transform is rebuilt on the next draw.
    postInvalidate();
  }

  /**
   * Update transform matrix based on current view dimensions and image size
   */
  public final void updateTransformation() {
    // Does nothing until a positive image size is known. This also keeps a zero image height out
    // of the aspect division.
    if (!needsUpdate || imageWidth <= 0 || imageHeight <= 0) {
      return;
    }

    // 计算图像和视图的宽高比
    float imageAspect = (float) imageWidth / imageHeight;
    float viewAspect = (float) getWidth() / getHeight();

    // 计算缩放比例和位移量
    offsetX = 0.0F;
    offsetY = 0.0F;

    // Scale to cover the view and crop the overflow evenly. Example: a 1080x1920 view (0.5625) and
    // a 480x640 image (0.75) give scale = 1920 / 640 = 3. The scaled width is 1440, so offsetX =
    // (1920 * 0.75 - 1080) / 2 = 180 pixels cropped on each side.
    if (viewAspect > imageAspect) {
      // 视图更宽，以宽度为基准缩放
      scale = (float) getWidth() / imageWidth;
      // 垂直居中
      offsetY = (getWidth() / imageAspect - getHeight()) / 2;
    } else {
      // 视图更高，以高度为基准缩放
      scale = (float) getHeight() / imageHeight;
      // 水平居中
      offsetX = (getHeight() * imageAspect - getWidth()) / 2;
    }

    // 应用变换 - 先缩放然后居中裁剪
    transformMatrix.reset();
    transformMatrix.setScale(scale, scale);
    // The translate is applied after the scale, so the offsets are in view pixels, not image
    // pixels.
    transformMatrix.postTranslate(-offsetX, -offsetY);

    // 处理镜像
    if (mirrored) {
      // The mirror is applied last, about the view centre, so it flips the already centred and
      // cropped image.
      transformMatrix.postScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
    }

    // Cleared only after a full rebuild; setImageSize sets it again.
    needsUpdate = false;
  }

  /**
   * Returns the image height.
   */
  public int getmImageHeight() {
    return imageHeight;
  }

  /**
   * Returns the image width.
   */
  public int getmImageWidth() {
    return imageWidth;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {
      // Runs inside the lock because it reads fields that setImageSize writes.
      updateTransformation();

      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }
}
