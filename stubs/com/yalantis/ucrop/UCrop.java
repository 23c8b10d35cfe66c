// Stand-in for the uCrop library (not served by the registry). It keeps the calls the app makes
// (of, withOptions, withAspectRatio, withMaxResultSize, start, Options) and starts UCropActivity,
// a small crop screen of its own that really crops the picture into the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

/** Builds the crop request; the result comes back to the activity with REQUEST_CROP. */
public class UCrop {
    public static final int REQUEST_CROP = 69;

    /**
     * These keys start with "ucrop.", while the library's start with "com.yalantis.ucrop.", so the
     * same names carry other strings; the Options keys below follow the same pattern.
     */
    public static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "ucrop.AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = "ucrop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "ucrop.MaxSizeY";

    private final Intent intent = new Intent();
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    /** A fixed ratio: the crop frame keeps it and no ratio choice is offered. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The result is scaled down to fit within this size. */
    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Look and behaviour of the crop screen. */
    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = "ucrop.CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = "ucrop.CompressionQuality";
        public static final String EXTRA_MAX_BITMAP_SIZE = "ucrop.MaxBitmapSize";
        public static final String EXTRA_FREE_STYLE_CROP = "ucrop.FreeStyleCrop";
        public static final String EXTRA_CIRCLE_DIMMED_LAYER = "ucrop.CircleDimmedLayer";
        public static final String EXTRA_SHOW_CROP_FRAME = "ucrop.ShowCropFrame";
        public static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = "ucrop.AspectRatioSelectedByDefault";
        public static final String EXTRA_ASPECT_RATIO_OPTIONS = "ucrop.AspectRatioOptions";
        public static final String EXTRA_STATUS_BAR_COLOR = "ucrop.StatusBarColor";
        public static final String EXTRA_TOOL_BAR_COLOR = "ucrop.ToolbarColor";
        public static final String EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = "ucrop.UcropToolbarWidgetColor";
        public static final String EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE = "ucrop.UcropColorControlsWidgetActive";
        public static final String EXTRA_UCROP_LOGO_COLOR = "ucrop.UcropLogoColor";

        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /** The picture is decoded no larger than this on its longer side. */
        public void setMaxBitmapSize(int size) {
            bundle.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }

        /** Lets the frame be resized to any ratio. */
        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }

        /** Dims outside a circle inscribed in the frame instead of outside the frame. */
        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, circle);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(EXTRA_SHOW_CROP_FRAME, show);
        }

        /** The ratios offered on the crop screen; selectedByDefault is the one it starts with. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
            // There is no index check here; the library throws IllegalArgumentException when
            // selectedByDefault is not below the number of ratios, while the crop screen here
            // clamps the index instead.
            bundle.putInt(EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, selectedByDefault);
            java.util.ArrayList<AspectRatio> list = new java.util.ArrayList<>(java.util.Arrays.asList(ratios));
            bundle.putParcelableArrayList(EXTRA_ASPECT_RATIO_OPTIONS, list);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color);
        }

        public void setActiveControlsWidgetColor(int color) {
            bundle.putInt(EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, color);
        }

        public void setLogoColor(int color) {
            bundle.putInt(EXTRA_UCROP_LOGO_COLOR, color);
        }
    }
}
