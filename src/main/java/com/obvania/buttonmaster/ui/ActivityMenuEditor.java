/*
 * Hosts the settings screen for one button menu or folder. It loads the menu's stored grid, scale,
 * opacity, visibility and theme values into fields, shows a live preview of its pages, and writes
 * each change back through menuSettings. Pages live in the pages list in pager order; rebuildPages
 * creates or reuses them. Grid, scale, visibility and style changes are pushed into each
 * ButtonPage before updatePreviewSize resizes the preview container. Saves are debounced through
 * scheduleSave on the main-thread handler and flushed in onDestroy. Background images go through a
 * picker and a crop screen and supply a palette-derived background color.
 */
package com.obvania.buttonmaster.ui;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import app.notice.ButtonMasterUtils;

import android.Manifest;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.events.ColorSelectionListener;

import app.analytics.Analytics;

import androidx.appcompat.app.ActionBar;

import androidx.core.graphics.ColorUtils;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import binding.ActivityMenuEditorBinding.RowBinding;
import binding.ActivityMenuEditorBinding.SliderRowBinding;
import binding.ActivityMenuEditorBinding.ValueRowBinding;
import app.logging.ViewUtils;

import app.settings.AppSettings;
import app.settings.MenuSet;
import app.settings.MenuSettings;

import indicator.MediaViewPager;
import indicator.PageIndicator;

import app.permission.DisplayUtils;
import app.permission.PermissionHelper;

import app.backup.PermissionRequester;

import binding.ActivityMenuEditorBinding;

import app.dialog.AlertDialogFragment;

import app.ui.callbacks.MultiCallback;

import adcore.AdConfig;

import app.core.DialogCallback;

import app.adapter.ButtonPage;
import app.adapter.ButtonPagerAdapter;
import app.adapter.ButtonTheme;

import app.action.BaseActivity;
import app.action.MenuEditorCallbacks;
import app.action.MenuPageDecrementListener;
import app.action.MenuPageIncrementListener;
import app.action.MenuPageListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.palette.graphics.Palette;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The color picker opened from the custom color swatch reports back through onColorChanged, whose
 * tag matches the dialog id that onStyleClicked gives the picker.
 */
public class ActivityMenuEditor extends BaseActivity implements ColorSelectionListener {
    public static final int EMPTY_VALUE = 0;

    private static final String TAG = "ActivityMenuEditor";

    public ActivityMenuEditorBinding binding;
    public Resources resources;

    // --- Constants ---
    private static final int REQUEST_TAKE_CONTENT = 1000;
    /**
     * Request code for a single edited item whose result carries defButtonItem plus the page
     * number and item index it came from.
     */
    private static final int REQUEST_EDIT_ITEM = 3000;
    /**
     * Request code for results that carry either one buttonItem or an array of items to be placed
     * into free slots of a page.
     */
    private static final int REQUEST_EDIT_ITEM_MULTIPLE = 4000;
    /**
     * Equal to the request code UCrop uses when uCrop.start(this) is called in startCrop, so the
     * finished crop arrives in this branch of onActivityResult.
     */
    private static final int REQUEST_CROP_IMAGE = 69;

    // --- State Lists & Data ---
    // SOURCE OF TRUTH for Page State.
    // We only add pages here if they are currently active.
    public final ArrayList<ButtonPage> pages = new ArrayList<>();

    // --- Core Views ---
    public MediaViewPager pager;
    /**
     * Parent of the preview. It holds either a single page view or the MediaViewPager, and
     * updatePreviewSize sets its layout params. updateTitleView and startCrop read that width.
     */
    public ViewGroup pageContainer;

    // --- Settings & Config ---
    public MenuSettings menuSettings;

    // --- Flags ---
    private static final int EMPTY_VALUE_TRANSPARENT = 100;
    /**
     * Bounds for opacity in percent. 0 is the lowest accepted value and 100 the highest, which is
     * also the stored default and the value at which the opacity reset button is hidden.
     */
    private static final int EMPTY_VALUE_OPAQUE = 0;

    /**
     * True when the intent carried isCalledFromService. start2 always sets it, and onDestroy then
     * broadcasts SHOW_CURRENT_MENU if the QuickMenuNativeEnabled setting is on.
     */
    public boolean calledFromService;
    public long menuId = 0L;
    /**
     * Caller type from the intent, defaulting to 1. The value 3 together with a non-empty title
     * turns on the title row, and the value is passed on to every new ButtonPage.
     */
    public int fromType = 1;

    public String title;
    /**
     * Computed once in onCreate. When true, updateTitleView shows and scales the title and
     * updatePreviewSize reserves height for it.
     */
    public boolean showTitle;

    public boolean showLastViewedPage;
    public boolean animationEnabled;

    public boolean itemNameVisible;
    public boolean itemIconVisible;

    public Slider opacitySlider;
    /**
     * Background opacity in percent, clamped to 0..100. The preview image alpha is this value
     * divided by 100, so 40 gives an alpha of 0.4.
     */
    public int opacity = 100;
    public Slider scaleSlider;
    /**
     * Item scale factor, kept between 0.8 and 1.4 by the slider mapping. It feeds the span limits,
     * the preview size, the title size and each page.
     */
    public float scale = 1.0f;

    public ButtonTheme themeHelper;
    public String selectedStyle = "WHITE";
    /**
     * Fill color of the page background. For the IMAGE style it is the color derived from the
     * cropped picture, drawn as the placeholder under it.
     */
    public int backgroundColor = ButtonTheme.defaultColor;//this can apply to image background
    public int themeColor;

    public ImageView previewImage;
    /**
     * Path of the cropped background picture. updatePreview resets it to null whenever a non-image
     * style is shown.
     */
    public String imagePath;

    public boolean isFolder = false;

    public ViewGroup animationRow;

    // NATIVE LAYOUT GRID CONFIG
    public int itemCountPerPage = -1;
    /**
     * Columns applied to every page. The listeners recompute it from itemCountPerPage, scale,
     * itemNameVisible and maxSpanCount, then cap it first by the per-scale limit and then by the
     * item count.
     */
    public int spanCount = -1;

    /**
     * User cap on columns. -1 means Auto and lets MenuSettings.getSpanCount choose. Any other
     * value is clamped to the limit for the current scale and name visibility.
     */
    public int maxSpanCount = -1;
    /**
     * Number of pages, 1 to 5. rebuildPages closes the screen for any count outside that range.
     */
    public int pageCount = -1;

    // Persistent Swatch Views
    public final ArrayList<View> styleViews = new ArrayList<>();
    /**
     * Labels shown in the span count dialog: Auto at index 0, then 1..max. This puts each number
     * label at the index equal to its column count.
     */
    public final ArrayList<String> spanOptions = new ArrayList<>();

    /**
     * Main-looper handler that debounces saveRunnable through scheduleSave; onDestroy clears it
     * before the final save.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onPause and cleared in onResume.
     */
    public boolean paused = false;

    // Permission helper for storage access
    public PermissionRequester permissionHelper;
    /**
     * Registered in onCreate on Android 13 and later only, and left null on earlier versions,
     * where pickImage does not touch it.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;
    public String[] permissions = null;

    /**
     * Set when pickImage had to ask for storage or media permission. onRequestPermissionsResult
     * clears it and retries pickImage only if all permissions were granted.
     */
    public boolean pendingPermissionRequest = false;

    /**
     * Builds the editor intent with the menu id, title, folder flag and origin extras, then starts
     * it. isCalledFromService is set to true for every caller of this method. From a Service
     * context the start goes through ButtonMasterUtils.startActivityOrFallback with
     * REQUEST_TAKE_CONTENT; any other context uses a plain startActivity.
     */
    public static void start2(Context context, int fromX, int fromY, long id, String title,
            boolean isFolder, int fromType,
            long fromMenuId, int fromMenuPageIndex,
            int fromMenuPageItemIndex) {
        // A null context leaves nothing to start from, so the call quietly does nothing.
        if (context == null) return;

        Intent intent = new Intent(context, ActivityMenuEditor.class);
        intent.putExtra("isCalledFromService", true);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("folder", isFolder);

        intent.putExtra("fromX", fromX);
        intent.putExtra("fromY", fromY);
        intent.putExtra("fromType", fromType);
        intent.putExtra("fromMenuId", fromMenuId);
        intent.putExtra("fromMenuPageIndex", fromMenuPageIndex);
        intent.putExtra("fromMenuPageItemIndex", fromMenuPageItemIndex);

        // Only the exact android.app.Service type test decides the route; subclasses of Service
        // also take the helper path.
        if (context instanceof android.app.Service) {
            ButtonMasterUtils.startActivityOrFallback(context, intent, REQUEST_TAKE_CONTENT, null);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Handles a click on one of the background style swatches.
     */
    public static void onStyleClick(ActivityMenuEditor editor, View view) {
        onStyleClicked(editor, view);
    }

    public static void onStyleClicked(ActivityMenuEditor editor, View view) {
        // Dispatches on the swatch tag set in onCreate. COLOR_USER opens the color picker, IMAGE
        // starts the image picking flow, and any other tag switches to that preset style. A view
        // without a String tag is ignored, and tags are compared ignoring case.
        if (view.getTag() instanceof String) {
            String style = (String) view.getTag();
            if (style.equalsIgnoreCase("COLOR_USER")) {
                int defaultColor = ButtonTheme.defaultColor;
                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setDialogType(ColorPickerDialog.TYPE_PRESETS);
                // Dialog id 0 comes back as the tag in onColorChanged, which acts only on tag 0.
                builder.setDialogId(0);
                builder.setSelectedButtonText(android.R.string.ok);
                builder.setColorShape(1);
                builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
                builder.setAllowPresets(true);
                builder.setAllowCustom(true);
                builder.setCustomButtonText(R.string.color_picker_custom);
                builder.setPresetsButtonText(R.string.color_picker_presets);
                builder.setShowColorShades(true);
                builder.setColor(defaultColor);
                ColorPickerDialog dialog = builder.create();
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, instead of throwing.
                editor.getSupportFragmentManager().beginTransaction().add(dialog, "ColorPickerDialog 0").commitAllowingStateLoss();
            } else if (style.equalsIgnoreCase("IMAGE")) {
                editor.pickImage();
            } else if (!style.equalsIgnoreCase(editor.selectedStyle)) {
                editor.selectedStyle = style;
                editor.backgroundColor = ButtonTheme.backgroundColorFor(editor, style, editor.backgroundColor);
                editor.themeColor = ButtonTheme.iconColorFor(editor, editor.selectedStyle, editor.backgroundColor);
                editor.applyStyleToPages(editor.selectedStyle, editor.backgroundColor, editor.imagePath);
                // After the style is applied, each page saves its own theme fields, so all pages
                // hold the same theme before the debounced save runs.
                for (ButtonPage page : editor.pages) {
                    String themeName = page.themeName;
                    int themeColor = page.themeColor;
                    String imagePath = page.themeImagePath;
                    page.theme.saveTheme(themeName, themeColor, imagePath);
                }
                // The preview, title color and swatch borders are then redrawn from the updated
                // fields, in that order.
                editor.scheduleSave();
                editor.updatePreview();
                editor.updateTitleView();
                editor.refreshStyleViews();
            }
        }
    }

    /**
     * Opens a single-choice dialog of column caps. The option list is rebuilt on every tap because
     * the maximum depends on the current scale and name visibility. MultiCallback receives the
     * choice, starting from the preselected index.
     */
    public final View.OnClickListener spanCountClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);

            spanOptions.clear();
            spanOptions.add(getString(R.string.auto_msg));
            int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(resources, itemNameVisible, scale);
            for (int i = 1; i <= maxSpanCountPerPage; i++) {
                spanOptions.add(String.valueOf(i));
            }

            // Auto is index 0. Otherwise the stored cap is found by its label: with a maximum of 5
            // the list is Auto,1,2,3,4,5, and a cap of 3 preselects index 3.
            int selectedSpanCount = 0;
            if (maxSpanCount != -1) {
                selectedSpanCount = spanOptions.indexOf(String.valueOf(maxSpanCount));
            }

            dialog.setSingleChoiceItems(spanOptions.toArray(new String[0]), selectedSpanCount,
                    new MultiCallback(selectedSpanCount, ActivityMenuEditor.this), true);
            dialog.titleResId = R.string.max_span_count_per_page_msg;
            dialog.callback = new DialogCallback(17);
            dialog.negativeTextResId = R.string.cancel;
            dialog.showDialog(getSupportFragmentManager(), "span count");
        }
    };

    /**
     * Finds a view in the inflated layout or throws if it is missing.
     */
    private static View requireView(View root, int id) {
        // Fails fast with the resource name of the missing id. A layout that lacks any of the
        // views below stops onCreate at once instead of leaving a null in the binding.
        View view = ViewUtils.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(id)));
        }
        return view;
    }

    /**
     * Reads the intent, inflates and binds the layout, loads the stored settings for the menu,
     * configures each settings row and its listener, and builds the pages. It then registers the
     * broadcast receiver and, on Android 13+, the photo picker launcher. Settings are loaded
     * before any row is configured because the sliders and switches are initialised from them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        //from type
        isFolder = intent.getBooleanExtra("folder", false);

        // Defaults to 0 when absent; the quick menu check below can also force it to 0.
        menuId = intent.getLongExtra("id", 0L);
        calledFromService = intent.getBooleanExtra("isCalledFromService", false);

        int fromLocationX = intent.getIntExtra("fromX", -1);
        int fromLocationY = intent.getIntExtra("fromY", -1);
        fromType = intent.getIntExtra("fromType", 1);
        long fromMenuId = intent.getLongExtra("fromMenuId", -1L);
        int fromMenuPageIndex = intent.getIntExtra("fromMenuPageIndex", -1);
        int fromMenuPageItemIndex = intent.getIntExtra("fromMenuPageItemIndex", -1);

        title = intent.getStringExtra("title");
        // The title row appears for folders, or for caller type 3 when a title was passed. For
        // example, fromType 3 with an empty title leaves it hidden.
        showTitle = isFolder || (fromType == 3 && !TextUtils.isEmpty(title));

        // Inflated without a parent, checked view by view with requireView, and then assembled
        // into the binding by hand.
        View root = getLayoutInflater().inflate(R.layout.activity_menu_editor, null, false);
        MaterialButton addItemCountButton = (MaterialButton) requireView(root, R.id.add_item_count_button);
        MaterialButton addPageCountButton = (MaterialButton) requireView(root, R.id.add_page_count_button);
        SliderRowBinding opacityRow = SliderRowBinding.bind(requireView(root, R.id.background_opacity));
        ImageView userColorSwatch = (ImageView) requireView(root, R.id.color_user);
        requireView(root, R.id.shortcut_2);
        ImageView userColorIcon = (ImageView) requireView(root, R.id.color_user_icon);
        ImageView whiteSwatch = (ImageView) requireView(root, R.id.color_white);
        ImageView greySwatch = (ImageView) requireView(root, R.id.color_grey);
        ImageView pinkSwatch = (ImageView) requireView(root, R.id.color_pink);
        ImageView greenSwatch = (ImageView) requireView(root, R.id.color_green);
        ImageView blueSwatch = (ImageView) requireView(root, R.id.color_blue);
        requireView(root, R.id.colors_scroll);
        MaterialButton decreaseItemCountButton = (MaterialButton) requireView(root, R.id.decrease_item_count_button);
        MaterialButton decreasePageCountButton = (MaterialButton) requireView(root, R.id.decrease_page_count_button);
        RowBinding.bind(requireView(root, R.id.animation));
        RowBinding centerScreenRow = RowBinding.bind(requireView(root, R.id.center_screen));
        RowBinding itemIconRow = RowBinding.bind(requireView(root, R.id.item_icon));
        RowBinding itemNameRow = RowBinding.bind(requireView(root, R.id.item_name));
        RowBinding pageIndicatorRow = RowBinding.bind(requireView(root, R.id.page_indicator));
        RowBinding lastViewedPageRow = RowBinding.bind(requireView(root, R.id.show_last_viewed_page));
        requireView(root, R.id.home_layout);
        MaterialButton homeButton = (MaterialButton) requireView(root, R.id.home_button);
        ImageView imageSwatch = (ImageView) requireView(root, R.id.image_background);
        requireView(root, R.id.image_background_layout);
        ImageView imageIcon = (ImageView) requireView(root, R.id.image_background_icon);
        requireView(root, R.id.item_count_layout);
        FrameLayout contentLayout = (FrameLayout) requireView(root, R.id.main_layout);
        requireView(root, R.id.preview);
        requireView(root, R.id.preview_layout);
        requireView(root, R.id.page_container);
        requireView(root, R.id.separator);
        requireView(root, R.id.scroll_view);
        SliderRowBinding scaleRow = SliderRowBinding.bind(requireView(root, R.id.scale));
        ValueRowBinding spanCountRow = ValueRowBinding.bind(requireView(root, R.id.span_count));
        requireView(root, R.id.text_item_count);
        requireView(root, R.id.text_page_count);
        AppCompatTextView titleView = (AppCompatTextView) requireView(root, R.id.title);
        requireView(root, R.id.toolbar);

        // The layout root must be a CoordinatorLayout; the cast throws a ClassCastException
        // otherwise.
        CoordinatorLayout rootLayout = (CoordinatorLayout) root;
        binding = new ActivityMenuEditorBinding(rootLayout, addItemCountButton, addPageCountButton, opacityRow,
                userColorSwatch, userColorIcon, whiteSwatch, greySwatch, pinkSwatch,
                greenSwatch, blueSwatch, decreaseItemCountButton, decreasePageCountButton, centerScreenRow,
                itemIconRow, itemNameRow, pageIndicatorRow, lastViewedPageRow, homeButton, imageSwatch,
                imageIcon, contentLayout, scaleRow, spanCountRow, titleView);
        setContentView(rootLayout);

        resources = getResources();
        // If quick menu settings are applied for all, then allow to edit menu in default mode only.
        if (AppSettings.getInstance().store.getBoolean("QuickMenuSettingsForAllEnabled", false)) {
            // When QuickMenuSettingsForAllEnabled is set, a non-folder editor always edits menu 0.
            // This has to happen before ButtonTheme and MenuSettings are built, because both take
            // menuId.
            if (!isFolder) {
                menuId = 0L; // allow to select main menu only
            }
        }

        themeHelper = new ButtonTheme(this, menuId);

        menuSettings = new MenuSettings(menuId);

        // Defaults used when a key is missing: 9 items per page, 1 page, opacity 100 and item
        // icons shown.
        itemCountPerPage = menuSettings.store.getInt("ItemCountPerPage", 9);
        pageCount = menuSettings.store.getInt("PageCount", 1);
        opacity = menuSettings.store.getInt("Opacity", 100);
        scale = menuSettings.getScale();
        itemNameVisible = menuSettings.isItemNameVisible();
        itemIconVisible = menuSettings.store.getBoolean("ItemIconVisible", true);
        int savedMaxSpanCount = menuSettings.store.getInt("MaxSpanCountPerPage", -1);
        int maxSpanCountLimit = MenuSettings.getMaxSpanCount(resources, itemNameVisible, scale);
        // A cap of -1 (Auto) is kept. A stored cap above what the current scale and name
        // visibility allow is lowered to that limit: a saved 7 with a limit of 5 becomes 5, while
        // a saved 3 stays 3.
        this.maxSpanCount = savedMaxSpanCount != -1 && savedMaxSpanCount > maxSpanCountLimit
                ? maxSpanCountLimit : savedMaxSpanCount;
        spanCount = menuSettings.getSpanCount(resources, itemCountPerPage, itemNameVisible, scale);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The toolbar background uses the theme's colorPrimary, with red as the fallback when
            // the attribute cannot be resolved.
            int toolbarColor = ViewUtils.resolveColor(this, R.attr.colorPrimary, Color.RED);
            actionBar.setBackgroundDrawable(new ColorDrawable(toolbarColor));
        }

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            // The title names either the folder editor or the menu editor. With a non-empty
            // menuName, that name is appended in parentheses.
            String menuName = "";
            if (TextUtils.isEmpty(menuName)) {
                if (isFolder) {
                    supportActionBar.setTitle(R.string.menu_folder_editor);
                } else {
                    supportActionBar.setTitle(R.string.menu_editor);
                }
            }
            else {
                if (isFolder) {
                    supportActionBar.setTitle(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.menu_folder_editor), menuName));
                } else {
                    supportActionBar.setTitle(String.format(Locale.getDefault(), "%s (%s)", getString(R.string.menu_editor), menuName));
                }
            }
        }

        // The current style fields are seeded from the stored theme before any page or swatch is
        // built, because createPage and refreshStyleViews read them.
        selectedStyle = themeHelper.themeName;
        backgroundColor = ButtonTheme.backgroundColorFor(themeHelper.context, selectedStyle, themeHelper.primaryColor);
        themeColor = themeHelper.currentColor();
        imagePath = themeHelper.imagePath;

        pageContainer = (ViewGroup) findViewById(R.id.page_container);

        previewImage = (ImageView) findViewById(R.id.preview);

        // Max column per page
        binding.spanCountRow.rowLayout.setVisibility(View.VISIBLE);
        binding.spanCountRow.iconView.setImageResource(R.drawable.vector_ic_dialog_span_count);
        binding.spanCountRow.subtitleView.setVisibility(View.GONE);
        binding.spanCountRow.clickArea.setOnClickListener(spanCountClickListener);
        binding.spanCountRow.titleView.setText(R.string.max_span_count_per_page_msg);
        // The value cell shows Auto for -1 and the cap as a number otherwise.
        if (this.maxSpanCount == -1) {
            binding.spanCountRow.valueView.setText(R.string.auto_msg);
        } else {
            binding.spanCountRow.valueView.setText(String.valueOf(maxSpanCount));
        }
        {
            // Prefills the option list. spanCountClickListener clears and refills it before each
            // dialog.
            spanOptions.add(getString(R.string.auto_msg));
            int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(resources, itemNameVisible, scale);
            for (int i = 1; i <= maxSpanCountPerPage; i++) {
                spanOptions.add(String.valueOf(i));
            }
        }

        // Background image opacity
        binding.opacityRow.iconView.setImageResource(R.drawable.vector_ic_image_opacity);
        binding.opacityRow.labelView.setText(R.string.message_opacity);
        opacitySlider = binding.opacityRow.slider;
        // The listener is attached before setValue, so the setValue below already runs it with
        // fromUser false. That run updates the preview alpha without writing to settings.
        opacitySlider.addOnChangeListener(opacityListener);

        {
            // Stored values outside 0..100 are clamped first, because the slider rejects a value
            // outside the range set on it. A stored 130 becomes 100.
            if (opacity < EMPTY_VALUE_OPAQUE) {
                opacity = EMPTY_VALUE_OPAQUE;
            } else if (opacity > EMPTY_VALUE_TRANSPARENT) {
                opacity = EMPTY_VALUE_TRANSPARENT;
            }

            opacitySlider.setValueFrom(0f);
            opacitySlider.setValueTo(100f);
            opacitySlider.setValue(opacity);
            opacitySlider.setLabelFormatter(new DialogCallback(15));
        }
        // Shows the opacity reset button only when opacity differs from 100.
        updateOpacityButton();

        // Menu and item scale
        binding.scaleRow.iconView.setImageResource(R.drawable.vector_ic_item_scale);
        binding.scaleRow.labelView.setText(R.string.message_item_scale);
        scaleSlider = binding.scaleRow.slider;
        scaleSlider.addOnChangeListener(scaleListener);
        {
            // Map scale: minScale..maxScale -> 0..120 for slider
            float minScale = 0.8f;
            float maxScale = 1.4f;
            float scale = this.scale;

            // Clamp and convert
            int progress = (int) ((scale - minScale) * 120.0f / (maxScale - minScale));
            // This is the reverse of the mapping in scaleListener: progress is (scale - 0.8) *
            // 200. A scale of 1.1 gives about 60 and 0.8 gives 0. The int cast truncates, and
            // values outside 0..120 are clamped to the ends.
            if (progress < 0) {
                progress = 0;
            } else if (progress > 120) {
                progress = 120;
            }

            scaleSlider.setValueFrom(0f);
            scaleSlider.setValueTo(120f);
            // The scale listener is already attached, so this setValue runs it once with fromUser
            // false, and nothing is written to settings.
            scaleSlider.setValue(progress);
            scaleSlider.setLabelFormatter(new MenuEditorCallbacks(this));
        }
        updateScaleButton();

        // Animation
        animationEnabled = menuSettings.store.getBoolean("Animation", true);
        // These rows are found by id rather than through the binding. The animation row reads its
        // label and switch by child id.
        animationRow = (ViewGroup) findViewById(R.id.animation);
        // Folders get neither the animation row nor the center-screen row. Both are hidden and get
        // no click listener.
        if (isFolder) {//hide animation for folder
            animationRow.setVisibility(View.GONE);
        } else {
            TextView label = animationRow.findViewById(R.id.label);
            label.setText(R.string.animation_msg);
            MySwitchButton switchButton = animationRow.findViewById(R.id.switch_button);
            switchButton.setChecked(animationEnabled);
            // The switch is not focusable, so taps go to the row, whose listener toggles the
            // switch itself.
            switchButton.setFocusable(false);

            animationRow.setOnClickListener(animationListener);
        }

        // Always Show In Center Screen
        if (isFolder) {//hide show in center for folder
            binding.centerScreenRow.rowLayout.setVisibility(View.GONE);
        } else {
            binding.centerScreenRow.rowLayout.setVisibility(View.VISIBLE);
            binding.centerScreenRow.rowLayout.setOnClickListener(centerScreenListener);
            binding.centerScreenRow.labelView.setText(R.string.always_show_in_center_screen_msg);
            binding.centerScreenRow.iconView.setImageResource(R.drawable.vector_ic_show_in_center);
            binding.centerScreenRow.switchButton.setChecked(menuSettings.store.getBoolean("ShowInCenterScreen", false));
            binding.centerScreenRow.switchButton.setFocusable(false);
        }

        // Show Last Viewed Page when launch
        showLastViewedPage = menuSettings.store.getBoolean("ShowLastViewedPageWhenLaunch", false);

        // Hidden by default. updateSpanVisibility, called right after, shows it only when there is
        // more than one page.
        binding.lastViewedPageRow.rowLayout.setVisibility(View.GONE);
        binding.lastViewedPageRow.iconView.setImageResource(R.drawable.vector_ic_show_last_page_msg);
        binding.lastViewedPageRow.labelView.setText(R.string.message_show_last_viewed_page_when_launch);
        binding.lastViewedPageRow.switchButton.setChecked(showLastViewedPage);
        binding.lastViewedPageRow.switchButton.setFocusable(false);
        binding.lastViewedPageRow.rowLayout.setOnClickListener(showLastViewedListener);
        updateSpanVisibility();

        // Item name
        binding.itemNameRow.rowLayout.setVisibility(View.VISIBLE);
        binding.itemNameRow.rowLayout.setOnClickListener(itemNameListener);
        binding.itemNameRow.labelView.setText(R.string.item_name_visible_msg);
        binding.itemNameRow.iconView.setImageResource(R.drawable.vector_ic_item_name);
        binding.itemNameRow.switchButton.setChecked(itemNameVisible);
        binding.itemNameRow.switchButton.setFocusable(false);
        binding.itemNameRow.switchButton.setToggleBlocked(false);

        // Item icon
        binding.itemIconRow.rowLayout.setVisibility(View.VISIBLE);
        binding.itemIconRow.rowLayout.setOnClickListener(itemIconListener);
        binding.itemIconRow.labelView.setText(R.string.item_icon_visible_msg);
        binding.itemIconRow.iconView.setImageResource(R.drawable.vector_ic_item_icon);
        binding.itemIconRow.switchButton.setChecked(itemIconVisible);
        binding.itemIconRow.switchButton.setFocusable(false);
        binding.itemIconRow.switchButton.setToggleBlocked(false);

        // Page indicator
        binding.pageIndicatorRow.rowLayout.setVisibility(View.GONE);
        // Hidden here as well; rebuildPages shows this row for two or more pages.
        binding.pageIndicatorRow.iconView.setImageResource(R.drawable.vector_ic_page_indicator_visible);
        binding.pageIndicatorRow.labelView.setText(R.string.page_indicator_msg);
        binding.pageIndicatorRow.switchButton.setChecked(menuSettings.store.getBoolean("PageIndicator", true));
        binding.pageIndicatorRow.switchButton.setFocusable(false);
        binding.pageIndicatorRow.switchButton.setToggleBlocked(false);
        binding.pageIndicatorRow.rowLayout.setOnClickListener(pageIndicatorListener);

        // Pages must exist before updatePreview and updateTitleView run. rebuildPages sizes
        // pageContainer through updatePreviewSize, and updateTitleView takes its width from those
        // layout params.
        rebuildPages(pageCount);
        updatePreview();
        updateTitleView();

        // shortcut_2 is hidden below Android 7.0 (API 24).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            findViewById(R.id.shortcut_2).setVisibility(View.GONE);
        }

        // Background Styles
        if (styleViews.size() <= 0) {
            // Swatches are set up only once. Each gets its style tag before being stored in
            // styleViews, because onStyleClicked and refreshStyleViews dispatch on those tags. The
            // two icon overlays are tinted with colorOnPrimary.
            binding.userColorSwatch.setTag("COLOR_USER");
            binding.userColorSwatch.setOnClickListener(new MenuPageDecrementListener(this, 3));
            styleViews.add(binding.userColorSwatch);
            binding.userColorIcon.setColorFilter(ViewUtils.resolveColor(this,
                    R.attr.colorOnPrimary, Color.BLUE), PorterDuff.Mode.SRC_IN);

            binding.imageSwatch.setTag("IMAGE");
            binding.imageSwatch.setOnClickListener(new MenuPageIncrementListener(this, 3));
            styleViews.add(binding.imageSwatch);
            binding.imageIcon.setColorFilter(ViewUtils.resolveColor(this,
                    R.attr.colorOnPrimary, Color.BLUE), PorterDuff.Mode.SRC_IN);

            binding.whiteSwatch.setTag("WHITE");
            binding.whiteSwatch.setOnClickListener(new MenuPageDecrementListener(this, 4));
            styleViews.add(binding.whiteSwatch);

            binding.greySwatch.setTag("GREY");
            binding.greySwatch.setOnClickListener(new MenuPageIncrementListener(this, 4));
            styleViews.add(binding.greySwatch);

            binding.pinkSwatch.setTag("PINK");
            binding.pinkSwatch.setOnClickListener(new MenuPageDecrementListener(this, 5));
            styleViews.add(binding.pinkSwatch);

            binding.greenSwatch.setTag("GREEN");
            binding.greenSwatch.setOnClickListener(new MenuPageIncrementListener(this, 5));
            styleViews.add(binding.greenSwatch);

            binding.blueSwatch.setTag("BLUE");
            binding.blueSwatch.setOnClickListener(new MenuPageDecrementListener(this, 6));
            styleViews.add(binding.blueSwatch);
        }
        // Draws the wide selected border on the swatch whose tag matches selectedStyle.
        refreshStyleViews();

        // Navigation
        binding.decreasePageCountButton.setOnClickListener(new MenuPageDecrementListener(this, 0));
        binding.increasePageCountButton.setOnClickListener(new MenuPageIncrementListener(this, 0));
        binding.decreaseItemCountButton.setOnClickListener(new MenuPageDecrementListener(this, 1));
        binding.increaseItemCountButton.setOnClickListener(new MenuPageIncrementListener(this, 1));
        // Enables or disables the four count buttons from the current item and page limits.
        updateNavButtons();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM");
        filter.addAction("com.obvania.buttonmaster.action.BUTTON_ITEMS_CHANGED");
        filter.addAction("com.obvania.buttonmaster.action.BUTTON_ITEM_UPDATED");
        // Registered with LocalBroadcastManager, so only broadcasts from inside this app process
        // reach updateReceiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        // Register the photo picker launcher on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // registerForActivityResult has to be called while the activity is being created. The
            // launcher is therefore made here and used later by pickImage, and the callback
            // receives the picked Uri.
            imagePickerLauncher = registerForActivityResult(
                    new PickVisualMedia(),
                    new MenuEditorCallbacks(this)
            );
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        for (ButtonPage page : pages) {
            // Cancels any drag in progress on each page when the activity leaves the foreground,
            // so a half-finished move does not stay active while paused.
            RecyclerViewDragDropManager dragHelper = page.dragHelper;
            if (dragHelper != null) {
                dragHelper.cancelDrag();
            }
        }

        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag only records the pause state; resuming does not rebuild anything.
        if (paused) {
            paused = false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Flush any pending save
        handler.removeCallbacksAndMessages(null);
        // Pending delayed saves are dropped and the save runs once right away, so changes made in
        // the last 500 ms are not lost.
        saveRunnable.run();

        try {
            // Any exception from unregistering is swallowed, so the cleanup below still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception e){};

        if (pager != null) {
            pager.setAdapter(null);
        }

        for (ButtonPage page : pages) {
            // Each page releases its own resources before the list is emptied.
            page.release();
        }

        // Clear lists
        pages.clear();

        // Only editors started with isCalledFromService send this broadcast, and only when
        // QuickMenuNativeEnabled is on.
        if (calledFromService) {
            if (AppSettings.getInstance().store.getBoolean("QuickMenuNativeEnabled", false)) {
                Intent intent = new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.SHOW_CURRENT_MENU");
                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
            }
        }

        if (pager != null) {
            pager.setAdapter(null);
            pager = null;
        }


    }

    /**
     * Returns the page with the given number from existingPages when present, so its views and
     * item list are reused. Otherwise it builds a new editable ButtonPage configured with the
     * current grid, scale, visibility and style. A null list yields null.
     */
    public final ButtonPage createPage(int pageNumber, ArrayList existingPages) {
        if (existingPages == null) {
            return null;
        }

        for (ButtonPage page : (ArrayList<ButtonPage>) existingPages) {
            if (page.pageNumber == pageNumber) {
                return page;
            }
        }

        boolean allowEdit = true;

        ButtonPage page = new ButtonPage(this, menuId, pageNumber,
                themeHelper, allowEdit, fromType, -1, -1, showTitle);
        // A new page takes the activity's current grid, scale, visibility flags and style, so it
        // matches the pages built before it.
        page.setGrid(itemCountPerPage, spanCount);
        page.setScale(scale);
        page.setItemNameVisible(itemNameVisible);
        page.setItemIconVisible(itemIconVisible);
        page.setStyle(selectedStyle, backgroundColor, imagePath);

        return page;
    }

    /**
     * Each switch row toggles its own switch, reads the new state back, writes it to menuSettings
     * and schedules a save.
     */
    public final View.OnClickListener showLastViewedListener = view -> {
        binding.lastViewedPageRow.switchButton.toggle();
        showLastViewedPage = binding.lastViewedPageRow.switchButton.isChecked();
        menuSettings.store.putBoolean("ShowLastViewedPageWhenLaunch", showLastViewedPage);
        scheduleSave();
    };

    public final View.OnClickListener centerScreenListener = view -> {
        binding.centerScreenRow.switchButton.toggle();
        menuSettings.store.putBoolean("ShowInCenterScreen", binding.centerScreenRow.switchButton.isChecked());
        scheduleSave();
    };


    public final View.OnClickListener animationListener = view -> {
        if (animationRow == null) {
            return;
        }

        MySwitchButton switchButton = animationRow.findViewById(R.id.switch_button);

        switchButton.toggle();
        animationEnabled = switchButton.isChecked();
        menuSettings.store.putBoolean("Animation", animationEnabled);

        scheduleSave();
    };

    /**
     * The flag is stored first because updatePageIndicator reads it from menuSettings, not from
     * the switch.
     */
    public final View.OnClickListener pageIndicatorListener = view -> {
        binding.pageIndicatorRow.switchButton.toggle();
        menuSettings.store.putBoolean("PageIndicator", binding.pageIndicatorRow.switchButton.isChecked());

        updatePageIndicator();
        scheduleSave();
    };

    /**
     * Keeps at least one of icon and name visible. Turning the icon off while names are off forces
     * names back on and stores that too. The column count is then recomputed, because the name
     * flag changes the per-scale maximum.
     */
    public final View.OnClickListener itemIconListener = view -> {
        binding.itemIconRow.switchButton.toggle();
        itemIconVisible = binding.itemIconRow.switchButton.isChecked();
        boolean forceToOpenItemName = false;

        if (!itemIconVisible && !itemNameVisible) {
            itemNameVisible = true;
            forceToOpenItemName = true;

            binding.itemNameRow.switchButton.setChecked(itemNameVisible);
            menuSettings.store.putBoolean("ItemNameVisible", itemNameVisible);
        }

        int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(
                resources, itemNameVisible, scale);
        int spanCount;
        // In Auto mode the span is recomputed from scratch. With a cap set, the current span is
        // only lowered to the new limit: a span of 5 with a new limit of 4 becomes 4.
        if (maxSpanCount == -1) {
            spanCount = menuSettings.getSpanCount(resources, itemCountPerPage, itemNameVisible, scale);
        } else {
            spanCount = Math.min(ActivityMenuEditor.this.spanCount, maxSpanCountPerPage);
        }

        // A row never has more columns than there are items per page, so 3 items keep the span at
        // 3 or below.
        if (spanCount > itemCountPerPage) {
            spanCount = itemCountPerPage;
        }

        if (ActivityMenuEditor.this.spanCount != spanCount) {
            ActivityMenuEditor.this.spanCount = spanCount;

            // With a cap set, the cap follows the new span, so the value cell and the pages agree.
            if (this.maxSpanCount == -1) {
                binding.spanCountRow.valueView.setText(R.string.auto_msg);
            } else {
                this.maxSpanCount = spanCount;
                binding.spanCountRow.valueView.setText(String.valueOf(spanCount));
            }

            // All pages are regridded and refreshed only when the span actually changed.
            for (ButtonPage page : pages) {
                page.setSpanCount(ActivityMenuEditor.this.spanCount);
                page.refresh();
            }
        }


        // Update item by itemNameVisible
        for (ButtonPage page : pages) {
            // Name visibility reaches the pages only when it was forced on here; icon visibility
            // is pushed to the pages every time.
            if (forceToOpenItemName) {
                page.setItemNameVisible(itemNameVisible);
            }

            // Update item by itemIconVisible
            page.setItemIconVisible(itemIconVisible);
        }

        // The preview is resized after the pages change; then the icon flag is stored and a save
        // scheduled.
        updatePreviewSize();
        menuSettings.store.putBoolean("ItemIconVisible", itemIconVisible);
        scheduleSave();
    };

    /**
     * Works like itemIconListener with the roles swapped. Hiding names while icons are hidden
     * forces icons back on, and the span is recomputed for the new name visibility before every
     * page gets the name flag.
     */
    public final View.OnClickListener itemNameListener = view -> {
        binding.itemNameRow.switchButton.toggle();

        itemNameVisible = binding.itemNameRow.switchButton.isChecked();
        boolean forceToOpenItemIcon = false;

        if (!itemNameVisible && !itemIconVisible) {
            itemIconVisible = true;
            forceToOpenItemIcon = true;

            binding.itemIconRow.switchButton.setChecked(itemIconVisible);
            menuSettings.store.putBoolean("ItemIconVisible", itemIconVisible);
        }

        int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(resources,
                itemNameVisible, scale);
        int spanCount;
        if (maxSpanCount == -1) {
            spanCount = menuSettings.getSpanCount(resources, itemCountPerPage, itemNameVisible, scale);
        } else {
            spanCount = Math.min(ActivityMenuEditor.this.spanCount, maxSpanCountPerPage);
        }

        if (spanCount > itemCountPerPage) {
            spanCount = itemCountPerPage;
        }

        if (ActivityMenuEditor.this.spanCount != spanCount) {
            ActivityMenuEditor.this.spanCount = spanCount;

            if (this.maxSpanCount == -1) {
                binding.spanCountRow.valueView.setText(R.string.auto_msg);
            } else {
                this.maxSpanCount = spanCount;
                binding.spanCountRow.valueView.setText(String.valueOf(spanCount));
            }

            for (ButtonPage page : pages) {
                page.setSpanCount(ActivityMenuEditor.this.spanCount);
                page.refresh();
            }
        }


        // Update item by itemNameVisible
        for (ButtonPage page : pages) {
            // Update item by itemIconVisible
            if (forceToOpenItemIcon) {
                page.setItemIconVisible(itemIconVisible);
            }

            page.setItemNameVisible(itemNameVisible);
        }

        updatePreviewSize();
        menuSettings.store.putBoolean("ItemNameVisible", itemNameVisible);
        scheduleSave();
    };

    /**
     * Converts the slider position to a scale. If the scale changed, it recomputes the column
     * count against the per-scale limit, applies scale and span to every page, and resizes the
     * preview and indicator.
     */
    public final Slider.OnChangeListener scaleListener = (slider, value, fromUser) -> {
        // Map progress: 0..120 -> minScale..maxScale
        float minScale = 0.8f;
        float maxScale = 1.4f;
        // Reverse of the mapping in onCreate: scale is 0.8 + 0.6 * value / 120, with the value
        // truncated to an int. A value of 60 gives 1.1, 0 gives 0.8 and 120 gives 1.4.
        float scale = minScale + ((maxScale - minScale) * (int) value / 120);
        // The recomputation is skipped when the mapped scale equals the current one. The reset
        // button and title are refreshed either way.
        if (this.scale != scale) { // Scale changed
            int spanCount = ActivityMenuEditor.this.spanCount;

            int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(resources, itemNameVisible, scale);
            if (maxSpanCount == -1) {
                spanCount = menuSettings.getSpanCount(resources, itemCountPerPage, itemNameVisible, scale);
            } else {
                // With a cap above the current span, the span becomes itemCountPerPage whenever
                // MenuSettings.pageCount reports 1 for that item count and cap.
                if (maxSpanCount > ActivityMenuEditor.this.spanCount) {
                    //1 page mode
                    int pageCount = MenuSettings.pageCount(itemCountPerPage, maxSpanCount);
                    if (pageCount == 1) {
                        spanCount = itemCountPerPage; // auto
                    }
                }

                // A cap above the limit for the new scale is lowered to that limit and shown in
                // the value cell.
                if (maxSpanCount > maxSpanCountPerPage) {
                    maxSpanCount = maxSpanCountPerPage;
                    binding.spanCountRow.valueView.setText(String.valueOf(maxSpanCountPerPage));
                }
            }

            // Two caps apply in order: first the per-scale limit, then the item count. A span of 6
            // with a limit of 5 and 4 items ends at 4.
            if (spanCount > maxSpanCountPerPage) {
                spanCount = maxSpanCountPerPage;
            }

            if (spanCount > itemCountPerPage) {
                spanCount = itemCountPerPage;
            }

            this.scale = scale;

            boolean isNumColumnChanged = false;
            // Pages get a new span count only when the column count moved, but every page gets the
            // new scale.
            if (ActivityMenuEditor.this.spanCount != spanCount) {
                isNumColumnChanged = true;
                ActivityMenuEditor.this.spanCount = spanCount;
            }

            for (ButtonPage page : pages) {
                if (isNumColumnChanged) {
                    page.setSpanCount(ActivityMenuEditor.this.spanCount);
                }

                // Update item by scale
                page.setScale(this.scale);
            }

            updatePreviewSize();
            updatePageIndicator();

            // Only user drags write the scale. Programmatic setValue calls, such as the one in
            // onCreate, leave settings untouched.
            if (fromUser) {
                menuSettings.store.putFloat("Scale", this.scale);
                scheduleSave();
            }
        }

        updateScaleButton();
        updateTitleView();
    };

    public final Slider.OnChangeListener opacityListener = (slider, value, fromUser) -> {
        // The slider value is clamped to 0..100 again before use.
        if (value > EMPTY_VALUE_TRANSPARENT) {
            value = EMPTY_VALUE_TRANSPARENT;
        } else if (value < EMPTY_VALUE_OPAQUE) {
            value = EMPTY_VALUE_OPAQUE;
        }

        int opacity = (int) value;
        this.opacity = opacity;

        if (previewImage != null) {
            // Alpha is the percentage as a fraction; 75 gives 0.75.
            previewImage.setAlpha(value / 100);
        }

        // As with scale, only user input is stored and saved.
        if (fromUser) {
            menuSettings.store.putInt(this.opacity, "Opacity");
            scheduleSave();
        }

        updateOpacityButton();
    };

    /**
     * Rebuilds the pager's page indicator from the stored PageIndicator flag and the current
     * theme, or removes it when the flag is off. With a single page there is no pager, so nothing
     * happens.
     */
    public final void updatePageIndicator() {
        if (pager == null) {
            return;
        }

        boolean pageIndicatorVisible = menuSettings.store.getBoolean("PageIndicator", true);
        if (pageIndicatorVisible) {
            // Dots are 11.42 dp square in every state: active, inactive, selected and home.
            int dotSize = (int) DisplayUtils.dpToPixels(this, 11.42f);

            pager.createIndicator();
            PageIndicator pageIndicator = (PageIndicator) pager.getIndicator();
            pageIndicator.orientation = 1;

            {
                // Active dots use the theme's primary color at alpha 180 of 255; inactive dots use
                // the current icon color at alpha 100.
                pageIndicator.activeColor = ColorUtils.setAlphaComponent(ButtonTheme.primaryColorFor(
                        themeHelper.context, themeHelper.themeName, themeHelper.primaryColor), 180);
                new PorterDuffColorFilter(pageIndicator.activeColor, PorterDuff.Mode.SRC_IN);

                pageIndicator.inactiveColor = ColorUtils.setAlphaComponent(
                        ActivityMenuEditor.this.themeHelper.currentColor(), 100);
                new PorterDuffColorFilter(pageIndicator.inactiveColor, PorterDuff.Mode.SRC_IN);
            }

            pageIndicator.setActiveIcon(dotSize, dotSize);
            pageIndicator.setInactiveIcon(dotSize, dotSize);
            pageIndicator.setSelectedIcon(dotSize, dotSize);
            pageIndicator.setHomeIcon(dotSize, dotSize);
            {
                // Dots are spaced 3 dp apart and centred at the bottom with a 5 dp bottom margin.
                // The indicator also receives the current scale.
                pageIndicator.itemSpacing = (int) ButtonMasterUtils.dpToPx(3.0f); // between dots
                pageIndicator.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                int bottomMargin = (int) ButtonMasterUtils.dpToPx(5.0f);
                pageIndicator.leftMargin = 0;
                pageIndicator.topMargin = 0;
                pageIndicator.rightMargin = 0;
                pageIndicator.bottomMargin = bottomMargin;
                pageIndicator.quarterScale = scale;
            }
            // The whole indicator is drawn at about 39 percent opacity (100 / 255).
            pageIndicator.setAlpha(100 / 255f);

            // Removing the indicator and adding it back with match-parent params makes the pager
            // lay it out again with the new settings.
            if (pageIndicator.pager != null) {
                // Re-attach the indicator so it is laid out again
                MediaViewPager ownerPager = pageIndicator.pager;
                ownerPager.removeView(ownerPager.indicator);
                ownerPager.addView(ownerPager.indicator, new ViewGroup.LayoutParams(-1, -1));
            }
        } else {
            // With the flag off the indicator view is detached and dropped; turning the flag back
            // on creates it anew through createIndicator.
            if (pager.indicator != null) {
                pager.removeView(pager.indicator);
                pager.indicator = null;
            }
        }
    }

    /**
     * Shows the title only when showTitle is set, colored with the current icon color and sized by
     * scale.
     */
    public final void updateTitleView() {
        if (showTitle) {
            binding.titleView.setText(title);
            binding.titleView.setVisibility(View.VISIBLE);
            binding.titleView.setTextColor(themeHelper.currentColor());

            //Apply scale
            if (showTitle) {
                float scale = this.scale;
                Resources res = resources;
                int textSize = res.getInteger(R.integer.native_ad_layout_title_text_size);
                // Text size scales with the item scale and never falls below 2 sp. A base of 14 at
                // scale 1.2 gives 16.8, truncated to 16.
                textSize = (int) (textSize * scale);
                textSize = Math.max(textSize, 2);

                binding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                ViewGroup.LayoutParams layoutParams = binding.titleView.getLayoutParams();
                int marginStartEnd = getResources().getDimensionPixelSize(R.dimen.button_page_margin_start_end);
                // The title is as wide as the page container minus the page margin on both sides,
                // so it relies on updatePreviewSize having run first. Its height is the base title
                // height times the scale.
                layoutParams.width = pageContainer.getLayoutParams().width - marginStartEnd * 2;
                layoutParams.height = (int) (resources.getDimensionPixelSize(R.dimen.ad_layout_title_height) * this.scale);
                binding.titleView.setLayoutParams(layoutParams);
            }
        } else {
            binding.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the background preview as a rectangle in backgroundColor. For the IMAGE style the
     * cropped file is loaded over that rectangle, which serves as the placeholder. Opacity is then
     * applied and the indicator colors refreshed.
     */
    public final void updatePreview() {
        if (previewImage != null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backgroundColor);

            if (selectedStyle.equalsIgnoreCase("IMAGE")) {
                if (!TextUtils.isEmpty(imagePath)) {
                    File backgroundImageFile = new File(imagePath);
                    // Caching is bypassed because each crop is written to the same path for this
                    // menu, and a cached copy would show the previous picture.
                    Glide.with(this)
                            .load(backgroundImageFile)
                            .diskCacheStrategy(DiskCacheStrategy.NONE) // Bypass caches
                            .skipMemoryCache(true)
                            .placeholder(gradientDrawable)
                            .into(previewImage);
                }
            } else {
                // Leaving the image style clears the image path, so later calls pass null as the
                // path to the pages.
                imagePath = null;
                previewImage.setImageDrawable(gradientDrawable);
            }

            // opacity runs from 0 to 100, so 50 yields an alpha of 0.5.
            previewImage.setAlpha(opacity / 100f);
        }

        updatePageIndicator();
    }

    /**
     * On Android 13+ this launches the system photo picker; if that launch throws, it falls back
     * to the older path with READ_MEDIA_IMAGES as the permission. The older path checks the
     * permission and requests it when missing. It then picks a gallery activity: a vendor gallery
     * package, then a photos app package, then the first activity that handles ACTION_PICK for
     * images. The chosen image reaches startCrop through onActivityResult.
     */
    public final void pickImage() {
        // Use Photo Picker on Android 13+ (no permissions required)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Launch Photo Picker directly via registered launcher
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(PickVisualMedia.ImageOnly.INSTANCE).build();
                imagePickerLauncher.launch(request);
                return;
            } catch (Exception e) {
                // Photo Picker not available, fall through to standard picker
            }
        }

        // Fallback: Android 12 and below OR Photo Picker unavailable
        // Determine permission to check
        permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? PermissionRequester.PermissionGroups.storagePermissions
                : new String[]{Manifest.permission.READ_MEDIA_IMAGES};

        // Check and request permission if needed
        if (PermissionRequester.hasMissingPermission(permissions)) {
            // Lazy initialize permission helper
            if (permissionHelper == null) {
                // The helper is created on first need and kept for onRequestPermissionsResult.
                permissionHelper = new PermissionRequester(this);
            }

            permissionHelper.requestPermissions(
                    permissions,
                    false
            );
            // Marks the request so the permission result can retry this method.
            pendingPermissionRequest = true;
            return; // Wait for permission result
        }

        // Check if image picker is available and prompt to install if not
        if (!ButtonMasterUtils.ensureImagePicker(this)) {
            // Prompt user to install
            ButtonMasterUtils.showInstallPhotoPicker(this);
            return;
        }

        // Permission granted and picker installed, proceed with file picker
        Intent mode = null;

        // Xiaomi: try the MIUI gallery
        if (PermissionHelper.isXiaomiDevice(this)) {
            mode = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mode.setPackage("com.miui.gallery");

            // A package-specific intent is kept only if some activity resolves it; otherwise the
            // next choice is tried.
            if (!DisplayUtils.isIntentResolvable(this, mode)) {
                mode = null;
            }
        }

        // Try Google Photos
        if (mode == null) {
            mode = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mode.setPackage("com.google.android.apps.photos");

            if (!DisplayUtils.isIntentResolvable(this, mode)) {
                // Last resort: generic image picker
                mode = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // When neither specific app resolves, the generic pick intent is pinned to the
                // first matching activity. With no match it stays unpinned, and an
                // ActivityNotFoundException from the start below leads to the install prompt.
                List<ResolveInfo> presolveInfoList = getPackageManager().queryIntentActivities(mode, 0);
                if (presolveInfoList != null && presolveInfoList.size() > 0) {
                    mode.setPackage(presolveInfoList.get(0).activityInfo.packageName);
                }
            }
        }

        try {
            // The result returns under REQUEST_TAKE_CONTENT and is forwarded to startCrop.
            startActivityForResult(mode, REQUEST_TAKE_CONTENT);
        } catch (android.content.ActivityNotFoundException e) {
            ButtonMasterUtils.showInstallPhotoPicker(this);
        }
    }

    /**
     * Start crop image activity.
     */
    public final void startCrop(Uri uri) {
        Point point = DisplayUtils.getDisplaySize(this, true);
        // Output is capped at half the shorter display side, for example 540 px on a 1080 by 2340
        // display. The cap applies both to the loaded bitmap and to the result size.
        int maxSize = Math.min(point.x, point.y) / 2;

        UCrop.Options options = new UCrop.Options();
        options.setMaxBitmapSize(maxSize);

        options.setFreeStyleCropEnabled(true);

        ViewGroup.LayoutParams layoutParams = pageContainer.getLayoutParams();
        // When the preview container has a positive size, a sixth ratio matching the page is added
        // and preselected at index 5. Otherwise five ratios are offered and the square one at
        // index 0 is the default.
        if (layoutParams.width > 0 && layoutParams.height > 0) {
            // the page-sized ratio (index 5) is selected by default
            options.setAspectRatioOptions(5,
                    new AspectRatio(null, 1, 1),
                    new AspectRatio(null, 3, 4),
                    new AspectRatio(null, 3, 2),
                    new AspectRatio(null, 16, 9),
                    new AspectRatio(getString(R.string.custom_crop_ratio_2).toUpperCase(), 0, 0),
                    new AspectRatio(getString(R.string.custom_crop_ratio_1).toUpperCase(), layoutParams.width, layoutParams.height)
            );
        } else {
            options.setAspectRatioOptions(0,
                    new AspectRatio(null, 1, 1),
                    new AspectRatio(null, 3, 4),
                    new AspectRatio(null, 3, 2),
                    new AspectRatio(null, 16, 9),
                    new AspectRatio(getString(R.string.custom_crop_ratio_2).toUpperCase(), 0, 0)
            );
        }

        // >>> Themes
        int accentColor = ViewUtils.resolveColor(this, R.attr.colorOnPrimary, Color.RED);
        // Crop screen colors come from the app theme, with red as the fallback for unresolved
        // attributes.
        int primaryColor = ViewUtils.resolveColor(this, R.attr.colorPrimary, Color.RED);
        int textPrimaryColor = ViewUtils.resolveColor(this, R.attr.colorOnBackground, Color.RED);

        options.setStatusBarColor(primaryColor);
        options.setToolbarColor(primaryColor);
        options.setToolbarWidgetColor(textPrimaryColor);
        options.setActiveControlsWidgetColor(accentColor);
        options.setLogoColor(textPrimaryColor);
        // <<< Themes

        // >>> more options
        options.setCompressionQuality(50);
        // Cropped output is a JPEG at quality 50.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setShowCropFrame(true);

        // The crop writes straight to this menu's background file, and onActivityResult later
        // decodes it from the same path.
        File menuImageFile = new File(ButtonMasterUtils.menuBackgroundPath(this, menuId));
        Analytics.logEvent("CropImage");

        Uri menuImageUri = Uri.fromFile(menuImageFile);
        UCrop uCrop = UCrop.of(uri, menuImageUri)
                .withOptions(options)
                .withMaxResultSize(maxSize, maxSize);

        // UCrop starts its activity for a result with its own request code, which
        // REQUEST_CROP_IMAGE matches.
        uCrop.start(this);
    }

    /**
     * Disables the home button while the pager already shows the home page. It returns early when
     * pageCount is at most 1; otherwise it reads the pager.
     */
    public final void updateHomeButton() {
        if (pageCount <= 1) {
            return;
        }

        if (pager.getHomeItem() == pager.getCurrentItem()) {
            binding.homeButton.setEnabled(false);
        } else {
            binding.homeButton.setEnabled(true);
        }
    }

    /**
     * Worked case for the rounding: with 52 items and span 4, 50 / 4 * 4 is 48 and 50 % 4 is 2, so
     * one more row gives 52. Only the decrease button then stays enabled. At 50 items or fewer the
     * limit is plain 50, and at 1 item only the increase button is enabled.
     */
    public final void updateNavButtons() {
        // Item count limit is 50, rounded up to a full row when above it
        int maxItems = itemCountPerPage > 50
                ? 50 / spanCount * spanCount + (50 % spanCount <= 0 ? 0 : spanCount)
                : 50;
        if (itemCountPerPage >= maxItems) {
            // enable decrease, disable increase
            binding.decreaseItemCountButton.setEnabled(true);
            binding.increaseItemCountButton.setEnabled(false);
        } else if (itemCountPerPage <= 1) {
            // enable increase, disable decrease
            binding.decreaseItemCountButton.setEnabled(false);
            binding.increaseItemCountButton.setEnabled(true);
        } else {
            binding.decreaseItemCountButton.setEnabled(true);
            binding.increaseItemCountButton.setEnabled(true);
        }

        // The page count range is 1 to 5, the same range rebuildPages accepts.
        if (pageCount >= 5) {
            // enable decrease, disable increase
            binding.decreasePageCountButton.setEnabled(true);
            binding.increasePageCountButton.setEnabled(false);
        } else if (pageCount <= 1) {
            // enable increase, disable decrease
            binding.decreasePageCountButton.setEnabled(false);
            binding.increasePageCountButton.setEnabled(true);
        } else {
            binding.decreasePageCountButton.setEnabled(true);
            binding.increasePageCountButton.setEnabled(true);
        }
    }

    /**
     * The last-viewed-page row is shown only when there is more than one page.
     */
    public final void updateSpanVisibility() {
        if (pageCount > 1) {
            binding.lastViewedPageRow.rowLayout.setVisibility(View.VISIBLE);
        } else {
            binding.lastViewedPageRow.rowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the preview container size from MenuSettings using the current columns, visibility
     * flags, scale and title flag. The height also depends on the number of items per page.
     */
    public final void updatePreviewSize() {
        if (pageContainer == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = pageContainer.getLayoutParams();
        layoutParams.width = (int) MenuSettings.computeWidth(resources, spanCount,
                itemNameVisible, scale);
        layoutParams.height = (int) MenuSettings.computeHeight(resources,
                itemCountPerPage,
                spanCount,
                itemNameVisible, itemIconVisible,
                scale,
                showTitle);
        pageContainer.setLayoutParams(layoutParams);
    }

    /**
     * The reset button appears for any scale other than exactly 1.0f; the comparison is exact
     * float equality.
     */
    public final void updateScaleButton() {
        if (scale == 1.0f) {
            binding.scaleRow.resetButton.setVisibility(View.INVISIBLE);
            binding.scaleRow.resetButton.setOnClickListener(null);
        } else {
            binding.scaleRow.resetButton.setVisibility(View.VISIBLE);
            binding.scaleRow.resetButton.setOnClickListener(new MenuPageDecrementListener(this, 2));
        }
    }

    /**
     * The reset button appears unless opacity is exactly 100.
     */
    public final void updateOpacityButton() {
        if (opacity == EMPTY_VALUE_TRANSPARENT) {
            binding.opacityRow.resetButton.setVisibility(View.INVISIBLE);
            binding.opacityRow.resetButton.setOnClickListener(null);
        } else {
            binding.opacityRow.resetButton.setVisibility(View.VISIBLE);
            binding.opacityRow.resetButton.setOnClickListener(new MenuPageIncrementListener(this, 2));
        }
    }

    /**
     * Rebuild page using new number of page remove view and create new one.
     * Page count: 1, 2 ,3 ,4 ,5
     *
     * @param newPageCount The new page count to set
     */
    public final void rebuildPages(final int newPageCount) {
        // The old pages are copied first. createPage can then hand back pages whose number still
        // exists, keeping their items and views, and pages beyond the new count can be cleared at
        // the end.
        ArrayList<ButtonPage> pagesClone = (ArrayList<ButtonPage>) pages.clone();

        // Create page and add to
        if (pager != null) {
            // Detaches the old pager and any single page view from the container before the list
            // is rebuilt.
            pageContainer.removeView(pager);

            pager.removeAllViews();
            pager.setAdapter(null);
            pager = null;
        }

        for (ButtonPage page : pages) {
            pageContainer.removeView(page.pageView);
        }

        pages.clear();

        // A single page is added straight to the container without a pager. The indicator row and
        // home button are hidden, and the last viewed page is reset to 1.
        if (newPageCount == 1) {
            ButtonPage page = createPage(1, pagesClone);
            pages.add(page);

            pageContainer.addView(page.pageView);

            // Hide pager configuration
            binding.pageIndicatorRow.rowLayout.setVisibility(View.GONE);
            binding.homeButton.setVisibility(View.GONE);

            // Set default page
            menuSettings.store.putInt(1, "LastViewedPageIndex");
        } else {
            // Pages are added in pager order, which puts page 1 in the middle and higher numbers
            // alternately on either side. Two pages give [1,2], three give [3,1,2], four give
            // [3,1,2,4] and five give [5,3,1,2,4]. getPageByIndex maps page numbers back to these
            // positions.
            if (newPageCount == 2) {
                pages.add(createPage(1, pagesClone));
                pages.add(createPage(2, pagesClone));
            } else if (newPageCount == 3) {
                pages.add(createPage(3, pagesClone));
                pages.add(createPage(1, pagesClone));
                pages.add(createPage(2, pagesClone));
            } else if (newPageCount == 4) {
                pages.add(createPage(3, pagesClone));
                pages.add(createPage(1, pagesClone));
                pages.add(createPage(2, pagesClone));
                pages.add(createPage(4, pagesClone));
            } else if (newPageCount == 5) {
                pages.add(createPage(5, pagesClone));
                pages.add(createPage(3, pagesClone));
                pages.add(createPage(1, pagesClone));
                pages.add(createPage(2, pagesClone));
                pages.add(createPage(4, pagesClone));
            } else {
                // Any count outside 1..5 closes the editor.
                finish();
                return;
            }

            // Create pager
            if (pager == null) {
                // The pager is always null at this point because it was torn down above, so a
                // fresh one is built and given the page-change listener.
                pager = new MediaViewPager(this);
                pager.setOnPageChangeListener(new MenuPageListener(this));
                pageContainer.addView(pager);
            }

            // A new adapter wraps the rebuilt list, and the pager shows pages in list order.
            ButtonPagerAdapter adapter = new ButtonPagerAdapter(pages);
            pager.setAdapter(adapter);

            // Current index
            int currentIndex = menuSettings.store.getInt("LastViewedPageIndex", 0);
            // LastViewedPageIndex holds a page number, which findPageIndex turns into a pager
            // position. When it is not found, page 1's position is used: 0 for 2 pages, 1 for 3 or
            // 4, and 2 for 5.
            int currentPosition = findPageIndex(currentIndex);
            if (currentPosition >= 0) {
                pager.setCurrentItem(currentPosition, false);
            } else {
                if (newPageCount == 2) {
                    pager.setCurrentItem(0);
                } else if (newPageCount == 3 || newPageCount == 4) {
                    pager.setCurrentItem(1);
                } else if (newPageCount == 5) {
                    pager.setCurrentItem(2);
                }
            }

            // The stored index is rewritten as the number of the page now shown; position 1 of
            // [3,1,2] stores 1.
            ButtonPage currentPage = pages.get(pager.getCurrentItem());
            menuSettings.store.putInt(currentPage.pageNumber, "LastViewedPageIndex");

            // Home page index
            int homePageIndex = menuSettings.store.getInt("HomePageIndex", 0);
            // The home page is resolved the same way and also defaults to page 1's position.
            int homePagePosition = findPageIndex(homePageIndex);
            if (homePagePosition >= 0) {
                pager.setHomeItem(homePagePosition);
            } else {
                if (newPageCount == 2) {
                    pager.setHomeItem(0);
                } else if (newPageCount == 3 || newPageCount == 4) {
                    pager.setHomeItem(1); //because home will be page 1
                } else if (newPageCount == 5) {
                    pager.setHomeItem(2); //because home will be page 1
                }
            }

            // Show page indicator setting and home button when there is more than one page
            {
                // Pager configuration
                binding.pageIndicatorRow.rowLayout.setVisibility(View.VISIBLE);

                // Home button
                binding.homeButton.setVisibility(View.VISIBLE);
                binding.homeButton.setOnClickListener(new MenuPageDecrementListener(this, 7));
            }
        }

        // Clear the items of pages that were removed
        if (pagesClone.size() > pages.size()) {
            // Page numbers above the new count belong to dropped pages; going from 4 to 2 pages
            // visits numbers 3 and 4. Each such page is released, and every slot in its item list
            // is replaced by an empty item at the same position. Its list is then notified.
            int startPageIndex = pages.size() + 1;
            int endPageIndex = pagesClone.size() + 1;

            for (int i = startPageIndex; i < endPageIndex; i++) {
                for (ButtonPage page : pagesClone) {
                    if (page.pageNumber == i) {
                        page.release();
                        MenuSet buttonList = page.buttonList;

                        ArrayList<ButtonItem> list = buttonList.items.getItems();
                        for (int j = 0; j < list.size(); j++) {
                            ButtonItem buttonItem = ButtonItem.createEmptyItem(16, j);
                            buttonItem.setPosition(j);

                            list.set(j, buttonItem);
                        }

                        buttonList.notifyChanged();
                    }
                }
            }
        }

        pagesClone.clear();

        // Resizes the container, refreshes the indicator and updates the home button for the new
        // layout.
        updatePreviewSize();
        updatePageIndicator();
        updateHomeButton();
    }

    /**
     * @param page number start from 1
     * @return index of page number, return -1 if not found
     */
    public final int findPageIndex(int page /* more than 0 */) {
        // Page numbers run from 1 to pages.size(), so any number outside that range returns -1
        // without searching. This includes the 0 that settings return by default.
        if (page <= 0 || page > pages.size()) {
            return -1;
        }

        for (int i = 0; i <= pages.size() - 1; i++) {
            if (pages.get(i).pageNumber == page) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The runnable that performs the save. scheduleSave posts it with a delay, and onDestroy runs
     * it directly.
     */
    public final callbacks.UiTaskDispatcher saveRunnable = new callbacks.UiTaskDispatcher(23, this);

    public final void scheduleSave() {
        // Each call cancels the pending save and posts a new one 500 ms out, so a burst of changes
        // leads to one save 500 ms after the last of them.
        handler.removeCallbacks(saveRunnable);
        handler.postDelayed(saveRunnable, 500L);
    }

    /**
     * Recomputes the span count after the item count per page changed.
     */
    public final void applySpanCount(int oldItemCount, int newItemCount) {
        onItemCountChanged(oldItemCount, newItemCount);
    }

    /**
     * Chooses a new column count after the item count changed and applies newItemCount to every
     * page. The Auto calculation and the item-count cap read the itemCountPerPage field, not
     * newItemCount, so the result follows whatever that field holds at call time.
     */
    public final void onItemCountChanged(int oldItemCount, int newItemCount) {
        int oldSpanCount = this.spanCount;
        int maxSpanCountPerPage = MenuSettings.getMaxSpanCount(resources, itemNameVisible, scale);
        int spanCount;
        if (maxSpanCount == -1) {
            spanCount = menuSettings.getSpanCount(resources, itemCountPerPage, itemNameVisible, scale);
        } else if (maxSpanCount > this.spanCount && MenuSettings.pageCount(itemCountPerPage, maxSpanCount) == 1) {
            // With a cap above the current span, and a grid that MenuSettings.pageCount reports as
            // 1 at that cap, the span becomes the whole item count. Otherwise the old span is
            // kept.
            spanCount = itemCountPerPage;
        } else {
            spanCount = oldSpanCount;
        }

        // The span is capped first by the per-scale limit and then by the item count; a span of 5
        // with a limit of 4 and 3 items ends at 3.
        if (spanCount > maxSpanCountPerPage) {
            spanCount = maxSpanCountPerPage;
        }

        if (spanCount > itemCountPerPage) {
            spanCount = itemCountPerPage;
        }

        boolean spanCountChanged = spanCount != oldSpanCount;
        for (ButtonPage page : pages) {
            if (spanCountChanged) {
                page.setSpanCount(this.spanCount);
            }
            page.setGrid(newItemCount, spanCount);
        }

        // The span field and the preview size are updated when the span moved, or when
        // MenuSettings.pageCount gives a different result for the new grid than for the old one.
        if (spanCountChanged || MenuSettings.pageCount(newItemCount, spanCount) != MenuSettings.pageCount(oldItemCount, oldSpanCount)) {
            this.spanCount = spanCount;
            updatePreviewSize();
        }
    }

    /**
     * Handles four results: items returned from an item editor, one or many; a picked image, which
     * goes on to cropping; a finished crop, which becomes the new background; and a single edited
     * item. Other request codes do nothing here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_EDIT_ITEM_MULTIPLE) {
            if (resultCode != RESULT_OK || intent == null) {
                return;
            }

            ButtonItem buttonItem
                    = (ButtonItem) intent.getParcelableExtra("buttonItem");
            Parcelable[] buttonItemList
                    = intent.getParcelableArrayExtra("buttonItemList");

            // page is a page number in 1..pages.size() and position is a slot. A missing extra or
            // a number out of range drops the result.
            int page = intent.getIntExtra("page", -1);
            int startItemPosition = intent.getIntExtra("position", -1);
            if (page == -1 || startItemPosition == -1) {
                return;
            } else if (page <= 0 || page > pages.size()) {
                return;
            }

            ButtonPage buttonPage = getPageByIndex(page);
            if (buttonPage == null) {
                return;
            }

            // A single item overwrites the given slot. A list fills the first empty slots from
            // startItemPosition on, skipping entries that are not ButtonItem and stopping when no
            // slot is free; three items with only two free slots place two.
            if (buttonItem != null) {
                buttonPage.setItem(startItemPosition, buttonItem);
            } else {
                for (Parcelable parcelable : buttonItemList) {
                    if (!(parcelable instanceof ButtonItem)) {
                        continue;
                    }

                    int emptyPosition = buttonPage.findEmptyPosition(startItemPosition);
                    if (emptyPosition < 0) {
                        break;
                    }

                    buttonPage.setItem(emptyPosition, (ButtonItem) parcelable);
                }
            }

            // One change notification covers the whole batch, followed by a debounced save.
            buttonPage.buttonList.notifyChanged();

            scheduleSave();
        } else if (requestCode == REQUEST_TAKE_CONTENT) {
            // The picked image's Uri goes on to the crop screen. A missing intent or Uri ends the
            // flow quietly.
            if (intent == null) {
                return;
            }

            Uri imageUri = intent.getData();
            if (imageUri == null) {
                return;
            }
            startCrop(imageUri);
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // A cancelled or failed crop leaves the current style untouched.
            if (resultCode != RESULT_OK) {
                return;
            }

            // Decoding uses the same limit as the crop: half the shorter display side.
            Point point = DisplayUtils.getDisplaySize(this, true);
            int maxSize = Math.min(point.x, point.y) / 2;

            String savePath = ButtonMasterUtils.menuBackgroundPath(this, menuId);
            Bitmap selectedBitmap = null;
            if (!TextUtils.isEmpty(savePath)) {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size, so no pixels are allocated before
                // the sample size is chosen.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(savePath, options);

                // Calculate inSampleSize
                int inSampleSize = 1;
                if (maxSize > 0 && maxSize > 0) {
                    final int height = options.outHeight;
                    final int width = options.outWidth;
                    // inSampleSize doubles while half of each side divided by it stays at least
                    // maxSize. For a 2000 by 1500 image and maxSize 540, the halves are 1000 and
                    // 750. A sample size of 1 passes, so it becomes 2; at 2 the check gives 500
                    // and 375 and fails. The bitmap decodes at 1000 by 750.
                    if (height > maxSize || width > maxSize) {
                        final int halfHeight = height / 2;
                        final int halfWidth = width / 2;

                        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                        // height and width larger than the requested height and width.
                        while ((halfHeight / inSampleSize) >= maxSize && (halfWidth / inSampleSize) >= maxSize) {
                            inSampleSize *= 2;
                        }
                    }
                }

                // Decode bitmap with inSampleSize set
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                selectedBitmap = BitmapFactory.decodeFile(savePath, options);
            }

            // A file that could not be decoded leaves the style as it was.
            if (selectedBitmap == null || selectedBitmap.isRecycled()) {
                return;
            }

            // The editor switches to the IMAGE style with the saved path only after a successful
            // decode.
            selectedStyle = "IMAGE";
            imagePath = savePath;

            // Palette
            {
                // The palette scales large bitmaps down to about 12544 pixels (112x112) before
                // quantising to 16 colours.
                Palette generated = Palette.from(selectedBitmap).maximumColorCount(16).generate();
                List<Palette.Swatch> detectedSwatches = generated.getSwatches();
                Palette.Swatch dominantSwatch = generated.getDominantSwatch();

                // The background becomes the body text color of the first swatch found: the
                // dominant swatch, then the vibrant one, then the first in the list. With no
                // swatch at all the default theme color stays.
                backgroundColor = ButtonTheme.defaultColor;
                if (dominantSwatch != null) {
                    backgroundColor = dominantSwatch.getBodyTextColor();
                } else {
                    Palette.Swatch swatch = generated.getVibrantSwatch();
                    if (swatch != null) {
                        backgroundColor = swatch.getBodyTextColor();
                    } else {
                        List<Palette.Swatch> generatedSwatches = Collections.unmodifiableList(detectedSwatches);
                        if (generatedSwatches.size() > 0) {
                            swatch = generatedSwatches.get(0);
                            backgroundColor = swatch.getBodyTextColor();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int rgb = backgroundColor;
                                Objects.toString(Color.valueOf(rgb));

                                ViewUtils.trace();
                            }
                        }
                    }
                }
            }

            // Alpha is forced to 255, so the color is fully opaque whatever the swatch reported.
            backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);

            themeColor
                    = ButtonTheme.iconColorFor(this, selectedStyle, backgroundColor);
            // This follows the same sequence as a preset click: apply to pages, save each page's
            // theme, schedule the save, then refresh the preview, title and swatches.
            applyStyleToPages(selectedStyle, backgroundColor, imagePath);
            for (ButtonPage page : pages) {
                String highlightTintColor = page.themeName;
                int themeColor = page.themeColor;
                String bgColor = page.themeImagePath;
                page.theme.saveTheme(highlightTintColor, themeColor, bgColor);
            }
            scheduleSave();

            updatePreview();
            updateTitleView();
            refreshStyleViews();
        } else if (requestCode == REQUEST_EDIT_ITEM) {
            if (resultCode != RESULT_OK) {
                return;
            }

            // The edited item replaces the slot at fromMenuItemIndex on the page given by
            // fromMenuPageIndex.
            ButtonItem button
                    = (ButtonItem) intent.getParcelableExtra("defButtonItem");

            if (button != null) {
                int pageIndex = intent.getIntExtra("fromMenuPageIndex", -1);
                ButtonPage page = getPageByIndex(pageIndex);
                if (page != null) {
                    int position = intent.getIntExtra("fromMenuItemIndex", -1);

                    MenuSet buttonList = page.buttonList;

                    ArrayList<ButtonItem> list = buttonList.items.getItems();
                    list.set(position, button);

                    // The list is normalized after the replacement. The first notification fires
                    // only when the list's changed flag is set; the page is then refreshed and
                    // notified again.
                    MenuSet.normalize(list);

                    if (buttonList.changed) {
                        buttonList.notifyChanged();
                    }

                    page.refresh();
                    buttonList.notifyChanged();
                    String themeName = page.themeName;
                    int themeColor = page.themeColor;
                    String imagePath = page.themeImagePath;
                    // Each edit also saves the page's theme fields before the debounced save.
                    page.theme.saveTheme(themeName, themeColor, imagePath);

                    scheduleSave();
                }
            }
        }
    }

    /**
     * Redraws every swatch as an oval. The swatch whose tag equals selectedStyle gets the wide
     * border in colorAccent, and the rest get the narrow border in style_border_color. Preset
     * swatches are filled with their style's background color; the custom color and image swatches
     * stay transparent under their icons.
     */
    public final void refreshStyleViews() {
        int borderSelectedColor = ViewUtils.resolveColor(this,
                R.attr.colorAccent,  Color.BLUE);
        int borderColor = ContextCompat.getColor(this,
                R.color.style_border_color);

        // Update views
        for (View styleView : styleViews) {
            if (styleView.getTag() instanceof String) {
                String style = (String) styleView.getTag();

                if (style.equalsIgnoreCase("COLOR_USER")) {
                    if (style.equalsIgnoreCase(selectedStyle)) {
                        binding.userColorSwatch.setImageDrawable(
                                createSwatchDrawable(Color.TRANSPARENT, true, borderSelectedColor));
                        // While the custom color is selected its icon is tinted with that color;
                        // otherwise it is tinted with colorOnPrimary.
                        binding.userColorIcon.setColorFilter(backgroundColor,
                                PorterDuff.Mode.SRC_IN);
                    } else {
                        binding.userColorSwatch.setImageDrawable(
                                createSwatchDrawable(Color.TRANSPARENT, false, ContextCompat.getColor(this, R.color.style_border_color)));

                        int drawableColor = ViewUtils.resolveColor(this,
                                R.attr.colorOnPrimary, Color.BLUE);
                        binding.userColorIcon.setColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);
                    }
                } else if (style.equalsIgnoreCase("IMAGE")) {
                    if (style.equalsIgnoreCase(selectedStyle)) {
                        binding.imageSwatch.setImageDrawable(
                                createSwatchDrawable(Color.TRANSPARENT, true, borderSelectedColor));
                    } else {
                        int borderColor2 = ContextCompat.getColor(this,
                                R.color.style_border_color);
                        binding.imageSwatch.setImageDrawable(
                                createSwatchDrawable(Color.TRANSPARENT, false, borderColor2));
                    }
                } else {
                    // Preset swatches are filled from ButtonTheme.backgroundColorFor, with -1
                    // passed as the fallback color.
                    ImageView imageView = (ImageView) styleView;
                    if (style.equalsIgnoreCase(selectedStyle)) {
                        imageView.setImageDrawable(
                                createSwatchDrawable(ButtonTheme.backgroundColorFor(this, style, -1), true, borderSelectedColor));
                    } else {
                        imageView.setImageDrawable(
                                createSwatchDrawable(ButtonTheme.backgroundColorFor(this, style, -1), false, borderColor)
                       );
                    }
                }
            }
        }
    }

    /**
     * Create unified swatch drawable for both user colors and preset styles.
     */
    public final GradientDrawable createSwatchDrawable(int fillColor, boolean isSelected, int selectedBorderColor) {
        // The third argument is the stroke color in both states; only the stroke width depends on
        // isSelected.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);

        // Set border: selected and unselected states use different widths
        if (isSelected) {
            drawable.setStroke(resources.getDimensionPixelSize(R.dimen.style_item_selected_border_width), selectedBorderColor);
        } else {
            drawable.setStroke(resources.getDimensionPixelSize(R.dimen.style_item_not_selected_border_width), selectedBorderColor);
        }

        drawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.style_item_corner_radius));
        return drawable;
    }

    public final void applyStyleToPages(String style, int backgroundColor, String imagePath) {
        // Sets the style on every page and refreshes each one. Saving the page themes is left to
        // the caller.
        for (ButtonPage page : pages) {
            page.setStyle(style, backgroundColor, imagePath);
            page.refresh();
        }
    }

    @Override
    public final void onColorChanged(int tag, int color) {
        // Colors that arrive after the activity has stopped are ignored.
        if (isStopped) {
            return;
        }

        // Tag 0 is the dialog id set in onStyleClicked. The picked color becomes the COLOR_USER
        // background, and the icon color is derived from it.
        if (tag == 0) { //color picker
            selectedStyle = "COLOR_USER";
            backgroundColor = color;
            themeColor
                    = ButtonTheme.iconColorFor(this, "COLOR_USER", color);

            applyStyleToPages(selectedStyle, backgroundColor, imagePath);
            for (ButtonPage page : pages) {
                String highlightTintColor = page.themeName;
                int themeColor = page.themeColor;
                String bgColor = page.themeImagePath;
                page.theme.saveTheme(highlightTintColor, themeColor, bgColor);
            }
            scheduleSave();

            updatePreview();
            updateTitleView();
            refreshStyleViews();
        }
    }


    @Override
    public final void onSelectionCleared() {
        // No-op
    }

    public final ButtonPage getPageByIndex(int index) {
        // Map the page number to its position in the pager order.
        int pageToEdit = 0;
        // Turns a page number into a pager position for the orders built in rebuildPages. With 2
        // pages the position is the number minus 1. For [3,1,2], page 1 is at position 1 and page
        // 2 at position 2. A number not listed for a given size falls to position 0, where that
        // order puts its highest page, 3 or 5. With one page every number maps to 0.
        if (pages.size() == 2) {
            pageToEdit = index - 1;
        } else if (pages.size() == 3) {
            if (index == 1) {
                pageToEdit = 1;
            } else if (index == 2) {
                pageToEdit = 2;
            }
        } else if (pages.size() == 4) {
            if (index == 1) {
                pageToEdit = 1;
            } else if (index == 2) {
                pageToEdit = 2;
            } else if (index == 4) {
                pageToEdit = 3;
            }
        } else if (pages.size() == 5) {
            if (index == 1) {
                pageToEdit = 2;
            } else if (index == 2) {
                pageToEdit = 3;
            } else if (index == 3) {
                pageToEdit = 1;
            } else if (index == 4) {
                pageToEdit = 4;
            }
        }

        ButtonPage page = pages.get(pageToEdit);
        return page;
    }

    /**
     * Reacts to item changes made elsewhere in the app. The two list-change actions notify every
     * page's item list and schedule a save. BUTTON_ITEM_UPDATED puts one item into a specific page
     * and slot.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            } else {
                final String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (action.equalsIgnoreCase("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM")) {
                    for (ButtonPage page : pages) {
                        page.buttonList.notifyChanged();
                    }
                    scheduleSave();
                } else if (action.equalsIgnoreCase("com.obvania.buttonmaster.action.BUTTON_ITEMS_CHANGED")) {
                    // Times the notification pass and logs the elapsed milliseconds.
                    long t1 = System.currentTimeMillis();
                    for (ButtonPage page : pages) {
                        page.buttonList.notifyChanged();
                    }
                    ViewUtils.logDebug(TAG,
                            "ACTION_ADD_NEW_BUTTON_ITEM " + (System.currentTimeMillis() - t1));

                    scheduleSave();
                } else if (action.equalsIgnoreCase("com.obvania.buttonmaster.action.BUTTON_ITEM_UPDATED")) {
                    final ButtonItem button
                            = (ButtonItem) intent.getParcelableExtra("buttonItem");
                    if (button == null) {
                        return;
                    }

                    // The page number and slot come from the fromMenuPageIndex and
                    // fromMenuPageItemIndex extras. The update then follows the same steps as the
                    // REQUEST_EDIT_ITEM result.
                    int page = intent.getIntExtra("fromMenuPageIndex", -1);
                    ButtonPage buttonPage = getPageByIndex(page);
                    if (buttonPage == null) {
                        return;
                    }

                    int position = intent.getIntExtra("fromMenuPageItemIndex", -1);

                    MenuSet buttonList = buttonPage.buttonList;

                    ArrayList<ButtonItem> itemList = buttonList.items.getItems();
                    itemList.set(position, button);

                    MenuSet.normalize(itemList);

                    if (buttonList.changed) {
                        buttonList.notifyChanged();
                    }

                    buttonPage.refresh();
                    buttonList.notifyChanged();
                    String highlightTintColor = buttonPage.themeName;
                    int themeColor = buttonPage.themeColor;
                    String bgColor = buttonPage.themeImagePath;
                    buttonPage.theme.saveTheme(highlightTintColor, themeColor, bgColor);
                    scheduleSave();
                }
            }
        }
    };

    @Override
    public final ViewGroup getRootLayout() {
        // Returns the main content frame rather than the CoordinatorLayout root.
        return binding.contentLayout;
    }

    @Override
    public final AdConfig getThemeResources() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final String getPageName() {
        // The returned name tells folder editing apart from menu editing.
        return isFolder ? "MenuFolderEditor" : "MenuEditor";
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] results) {
        // Created here if pickImage never made it, so every permission result is forwarded to the
        // helper.
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this);
        }

        permissionHelper.handleResult(requestCode, permissions, results);
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // Retries pickImage once, and only when this editor asked and every listed permission is
        // now held. A denial just clears the flag.
        if (pendingPermissionRequest) {
            pendingPermissionRequest = false;

            // Only launch picker if permission was granted
            if (this.permissions != null && !PermissionRequester.hasMissingPermission(this.permissions)) {
                pickImage(); // User granted permission, launch picker
            }
        }
    }
}
