// Stand-in for the uCrop library's crop screen (the library is not served by the registry).
// A small working crop activity: it shows the picture with a movable, resizable crop frame and
// writes the framed part, scaled to the requested maximum size, to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Crops the input picture; RESULT_OK carries the output Uri and the written size. */
public class UCropActivity extends Activity {

    public CropView cropView;
    public Bitmap bitmap;
    public Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        bitmap = inputUri == null ? null
                : decode(inputUri, intent.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0));
        if (bitmap == null || outputUri == null) {
            // Unreadable input or a missing output Uri gives RESULT_CANCELED here; the library
            // answers with its own error result code and puts the error in the result intent.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int toolbarColor = intent.getIntExtra(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY);
        int widgetColor = intent.getIntExtra(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE);
        getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, toolbarColor));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The logo color fills the whole screen background here; in the library it colors only the
        // logo drawn behind the picture.
        root.setBackgroundColor(intent.getIntExtra(UCrop.Options.EXTRA_UCROP_LOGO_COLOR, Color.BLACK));

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(toolbarColor);
        bar.addView(barButton("\u2715", widgetColor, v -> finish()));
        TextView title = barButton("Crop", widgetColor, null);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(barButton("\u2713", widgetColor, v -> cropAndFinish()));
        root.addView(bar);

        cropView = new CropView(this, bitmap);
        cropView.frameColor = intent.getIntExtra(UCrop.Options.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, Color.WHITE);
        cropView.circle = intent.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false);
        cropView.showFrame = intent.getBooleanExtra(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true);
        cropView.freeStyle = intent.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        ArrayList<AspectRatio> ratios = intent.getParcelableArrayListExtra(UCrop.Options.EXTRA_ASPECT_RATIO_OPTIONS);
        if (ratioX > 0 && ratioY > 0) {
            cropView.setRatio(ratioX / ratioY);
        } else if (ratios != null && !ratios.isEmpty()) {
            LinearLayout choices = new LinearLayout(this);
            choices.setBackgroundColor(toolbarColor);
            for (AspectRatio ratio : ratios) {
                choices.addView(barButton(ratio.getLabel(), widgetColor, v -> cropView.setRatio(ratioOf(ratio))),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            root.addView(choices);
            int selected = intent.getIntExtra(UCrop.Options.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0);
            cropView.setRatio(ratioOf(ratios.get(Math.max(0, Math.min(selected, ratios.size() - 1)))));
        }
        setContentView(root);
    }

    /** x:y as a width/height ratio; 0:0 is the picture's own ratio. */
    public float ratioOf(AspectRatio ratio) {
        if (ratio.x <= 0 || ratio.y <= 0) {
            return cropView.freeStyle ? 0f : (float) bitmap.getWidth() / bitmap.getHeight();
        }
        return ratio.x / ratio.y;
    }

    public TextView barButton(String text, int color, View.OnClickListener listener) {
        TextView view = new TextView(this);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setText(text);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    /** Decodes the picture, sampled down so that its longer side stays within maxSize. */
    public Bitmap decode(Uri uri, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // BitmapFactory ignores EXIF orientation, so a rotated photo is shown and cropped
                // unrotated here; the library turns it upright first.
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the framed part to the output Uri and returns it; a failed write cancels. */
    public void cropAndFinish() {
        Rect area = cropView.getCropArea();
        Intent intent = getIntent();
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / area.width(), (float) maxHeight / area.height()));
        }
        int width = Math.max(1, Math.round(area.width() * scale));
        int height = Math.max(1, Math.round(area.height() * scale));
        // Cropping, scaling and writing all run on the main thread here; the library does this
        // work in a background task.
        Bitmap result = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height()), width, height, true);
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG
                : Bitmap.CompressFormat.valueOf(formatName);
        // A file Uri (the app's own files) is written directly.
        try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                : getContentResolver().openOutputStream(outputUri)) {
            result.compress(format, intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
        } catch (Exception e) {
            // A failed write also cancels here, instead of returning the library's error result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        result.recycle();
        // Only the output Uri comes back here; the library's result also carries the crop's aspect
        // ratio, width, height and offsets.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
        finish();
    }

    /**
     * Shows the picture fitted into the view with a crop frame in picture coordinates. Dragging
     * inside the frame moves it; dragging near a corner resizes it, keeping the ratio unless the
     * ratio is free (0).
     */
    public static class CropView extends View {
        public final Bitmap bitmap;
        /** The frame in picture pixels. */
        public final RectF frame = new RectF();
        public float ratio;
        public boolean circle;
        public boolean showFrame = true;
        public boolean freeStyle;
        public int frameColor = Color.WHITE;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF shown = new RectF();
        private final RectF box = new RectF();
        private final Path outside = new Path();
        private float lastX;
        private float lastY;
        private int corner = -1;

        public CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            setRatio(0f);
        }

        /** Sets the ratio (width/height, 0 = free) and centres the largest such frame. */
        public void setRatio(float ratio) {
            this.ratio = ratio;
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (ratio > 0) {
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = (bitmap.getWidth() - width) / 2f;
            float top = (bitmap.getHeight() - height) / 2f;
            frame.set(left, top, left + width, top + height);
            invalidate();
        }

        public Rect getCropArea() {
            Rect area = new Rect();
            frame.round(area);
            area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (area.isEmpty()) {
                area.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            return area;
        }

        private float scale() {
            if (getWidth() == 0 || getHeight() == 0) {
                return 1f;
            }
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
            float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
            shown.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
            canvas.drawBitmap(bitmap, null, shown, paint);
            box.set(dx + frame.left * scale, dy + frame.top * scale,
                    dx + frame.right * scale, dy + frame.bottom * scale);
            outside.reset();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(shown, Path.Direction.CW);
            if (circle) {
                outside.addOval(box, Path.Direction.CW);
            } else {
                outside.addRect(box, Path.Direction.CW);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(outside, paint);
            if (showFrame) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
                paint.setColor(frameColor);
                canvas.drawRect(box, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float scale = scale();
            float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
            float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
            float x = (event.getX() - dx) / scale;
            float y = (event.getY() - dy) / scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = nearCorner(x, y, 24 * getResources().getDisplayMetrics().density / scale);
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (corner >= 0) {
                        resize(x, y);
                    } else {
                        move(x - lastX, y - lastY);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    corner = -1;
                    return true;
            }
        }

        /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none within slop. */
        private int nearCorner(float x, float y, float slop) {
            float[][] points = {{frame.left, frame.top}, {frame.right, frame.top},
                    {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                if (Math.abs(points[i][0] - x) <= slop && Math.abs(points[i][1] - y) <= slop) {
                    return i;
                }
            }
            return -1;
        }

        private void move(float ddx, float ddy) {
            ddx = Math.max(-frame.left, Math.min(ddx, bitmap.getWidth() - frame.right));
            ddy = Math.max(-frame.top, Math.min(ddy, bitmap.getHeight() - frame.bottom));
            frame.offset(ddx, ddy);
        }

        /** Moves the dragged corner; the opposite corner stays where it is. */
        private void resize(float x, float y) {
            float fixedX = corner == 0 || corner == 3 ? frame.right : frame.left;
            float fixedY = corner == 0 || corner == 1 ? frame.bottom : frame.top;
            float maxWidth = x < fixedX ? fixedX : bitmap.getWidth() - fixedX;
            float maxHeight = y < fixedY ? fixedY : bitmap.getHeight() - fixedY;
            float width = Math.min(maxWidth, Math.max(8f, Math.abs(x - fixedX)));
            float height = Math.min(maxHeight, Math.max(8f, Math.abs(y - fixedY)));
            if (ratio > 0) {
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = x < fixedX ? fixedX - width : fixedX;
            float top = y < fixedY ? fixedY - height : fixedY;
            frame.set(left, top, left + width, top + height);
        }
    }
}
