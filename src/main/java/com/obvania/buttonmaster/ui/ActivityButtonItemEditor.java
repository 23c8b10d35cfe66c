/*
 * Edits one button item passed in through the launching intent: its name, its website URL when the
 * item's custom id is 31, its icon and an optional icon tint color. onCreate reads the intent,
 * resolves every required view of the inflated layout into a binding and hands off to
 * setupContent, which shows only the sections the display place needs and wires listeners that
 * call validateName, updateUrlIcons, updateIconPreview and saveChanges. The shared buttonItem is
 * changed in place and committed by saveChanges. For place 16 it is broadcast to menu screens; for
 * places 20 to 23 it is stored as JSON in preferences and the foreground notification is
 * refreshed.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.action.EditorActionClickListener;
import app.action.EditorPickerClickListener;
import app.action.BaseActivity;
import app.action.SettingsFocusChangeListener;
import app.action.EditorFocusChangeListener;
import app.adapter.ButtonTheme;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.notice.ButtonMasterUtils;
import androidx.core.content.ContextCompat;
import app.binding.MainScreenBinding;
import app.binding.RowBinding;
import app.ui.events.ColorSelectionListener;
import app.navigation.DeepLinkBinding;
import app.backup.ButtonIconCache;
import app.permission.JsonHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import app.logging.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.ui.widget.RoundedImageView;

import java.io.File;

/**
 * Implements ColorSelectionListener so the color picker dialog reports the chosen icon tint
 * straight back to this screen.
 */
public class ActivityButtonItemEditor extends BaseActivity implements ColorSelectionListener {

    public static final int NO_VALUE = 0;
    /**
     * Selects which sections are shown and how saveChanges stores the item: 16 edits a menu entry
     * with a name field, and 20 to 23 edit single-button slots without one.
     */
    public int displayPlace = 16;
    /**
     * Defaults to -1 when the extra is absent; it is passed to ButtonTheme and echoed in the
     * update broadcast.
     */
    public long menuId;
    /**
     * Only tested for emptiness; the image that actually loads comes from the ButtonTheme path.
     */
    public String menuBkImage;
    public int menuPageIndex;
    public int menuItemIndex;
    public TextInputEditText nameInput;
    public TextInputEditText urlInput;
    public TextInputLayout nameLayout;
    public TextInputLayout urlLayout;
    /**
     * True only for a custom id 31 item with no effective act name; it stops the restore-default
     * start icon from appearing on both the name field and the URL field.
     */
    public boolean urlEmptyAllowed = false;
    public ColorPanelView colorPanel;
    public MySwitchButton colorSwitch;
    /**
     * Fills the preview background shape, and serves as the placeholder while the menu background
     * image loads.
     */
    public int themeColor;
    public int textColor;
    /**
     * Filled from the same extra as textColor; used as the panel color while tinting is off and as
     * the tint for icons that follow the theme color.
     */
    public int defaultTextColor;
    public ImageView iconView;
    public RelativeLayout iconContainer;
    public ImageView iconRemoveView;
    /**
     * Pixel size passed to Glide's override for URI icons, clamped to at least 1 in onCreate.
     */
    public int iconSize;
    public MainScreenBinding binding;
    /**
     * Mutated directly by every edit and sent out as-is by saveChanges, so changes show up in the
     * broadcast or stored JSON without copying.
     */
    public ButtonItem buttonItem;

    /**
     * Ignores every dialog id except 2000. It stores the color on the item and the panel, but
     * tints the preview only while tinting is enabled, then saves at once, so picking a color
     * commits without a separate confirm step.
     */
    @Override
    public final void onColorChanged(int dialogId, int color) {
        if(2000 != dialogId) {
            return;
        }
        buttonItem.setIconColor(color);
        colorPanel.setColor(color);
        if(buttonItem.isIconColorEnabled()){
            iconView.setColorFilter(color);
        }
        saveChanges();
    }

    /**
     * Intentionally empty: clearing the selection leaves the stored icon color unchanged.
     */
    @Override
    public final void onSelectionCleared() {

    }

    /**
     * Builds the screen from intent extras, or finishes with a canceled result when no button item
     * was passed.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(null != intent) {
            // Without the extra the screen behaves as the menu-entry editor (place 16) with the
            // name field.
            displayPlace = intent.getIntExtra("displayPlace", 16);
            buttonItem = intent.getParcelableExtra("defButtonItem");
            menuId = intent.getLongExtra("menuId", -1);
            menuBkImage = intent.getStringExtra("fromMenuBkImage");
            menuPageIndex = intent.getIntExtra("fromMenuPageIndex", -1);
            menuItemIndex = intent.getIntExtra("fromMenuItemIndex", -1);
            intent.getBooleanExtra("isFolder", false);
            themeColor = intent.getIntExtra("themePrimaryColor", -1);
            // Chained assignment gives textColor and defaultTextColor the same starting value;
            // both are -1 when the extra is missing.
            defaultTextColor = textColor = intent.getIntExtra("themePrimaryTextColor", -1);
        }
        // Every later step dereferences buttonItem, so the activity must leave before inflating
        // anything.
        if(null == buttonItem) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        iconSize = (int) (getResources().getDimensionPixelSize(R.dimen.item_editor_icon_size) * 1.0F);
        // Guards against a zero dimension so Glide's override never gets a non-positive size.
        iconSize = Math.max(iconSize,1);
        // A custom id 31 item with no act name yet is treated as new, so an empty or differing URL
        // or name is not offered a restore-default action.
        if(31 == buttonItem.getCustomId() && null == buttonItem.getEffectiveActName()) {
            urlEmptyAllowed = true;
        }

        // Inflated without a parent because the root itself becomes the content view and is later
        // cast to CoordinatorLayout.
        View view = getLayoutInflater().inflate(R.layout.activity_button_item_editor, null, false);
        // id always holds the resource being looked up, so if a lookup fails the exception names
        // the first missing view; for example, a layout lacking editor_color_panel falls through
        // with id still set to editor_color_panel.
        int id = R.id.editor_name_field;
        View firstFieldView = ViewUtils.findChildViewById(view, R.id.editor_name_field);
        if (firstFieldView != null) {
            DeepLinkBinding firstField = DeepLinkBinding.bind(firstFieldView);
            id = R.id.editor_name_header;
            View firstHeaderView = ViewUtils.findChildViewById(view, R.id.editor_name_header);
            if (firstHeaderView != null) {
                RowBinding firstHeader = RowBinding.bind(firstHeaderView);
                id = R.id.editor_color_switch;
                MySwitchButton switchButton = (MySwitchButton) ViewUtils.findChildViewById(view, R.id.editor_color_switch);
                if (switchButton != null) {
                    id = R.id.editor_color_panel;
                    ColorPanelView colorPanelView = (ColorPanelView) ViewUtils.findChildViewById(view, R.id.editor_color_panel);
                    if (colorPanelView != null) {
                        id = R.id.editor_icon_row;
                        RelativeLayout colorLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.editor_icon_row);
                        if (colorLayout != null) {
                            id = R.id.editor_icon_remove;
                            ImageView firstImage = (ImageView) ViewUtils.findChildViewById(view, R.id.editor_icon_remove);
                            if (firstImage != null) {
                                id = R.id.editor_icon_layout;
                                RelativeLayout iconLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.editor_icon_layout);
                                if (iconLayout != null) {
                                    id = R.id.editor_color_switch_row;
                                    LinearLayout contentLayout = (LinearLayout) ViewUtils.findChildViewById(view, R.id.editor_color_switch_row);
                                    if (contentLayout != null) {
                                        id = R.id.editor_content;
                                        // editor_content and, below, text_title and the toolbar
                                        // are only checked for presence and are not passed into
                                        // the binding.
                                        if ((LinearLayout) ViewUtils.findChildViewById(view, R.id.editor_content) != null) {
                                            id = R.id.editor_color_row;
                                            RelativeLayout secondLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.editor_color_row);
                                            if (secondLayout != null) {
                                                id = R.id.editor_preview;
                                                RelativeLayout previewLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.editor_preview);
                                                if (previewLayout != null) {
                                                    id = R.id.editor_preview_icon;
                                                    ImageView previewImage = (ImageView) ViewUtils.findChildViewById(view, R.id.editor_preview_icon);
                                                    if (previewImage != null) {
                                                        id = R.id.editor_preview_bg;
                                                        RoundedImageView roundedImage = (RoundedImageView) ViewUtils.findChildViewById(view,
                                                                R.id.editor_preview_bg);
                                                        if (roundedImage != null) {
                                                            id = R.id.editor_preview_mark;
                                                            ImageView secondImage = (ImageView) ViewUtils.findChildViewById(view, R.id.editor_preview_mark);
                                                            if (secondImage != null) {
                                                                id = R.id.text_title;
                                                                if ((TextView) ViewUtils.findChildViewById(view, R.id.text_title) != null) {
                                                                    id = R.id.toolbarLayout;
                                                                    if ((MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbarLayout)
                                                                            != null) {
                                                                        id = R.id.editor_url_field;
                                                                        View secondFieldView = ViewUtils.findChildViewById(view, R.id.editor_url_field);
                                                                        if (secondFieldView != null) {
                                                                            DeepLinkBinding secondField = DeepLinkBinding.bind(secondFieldView);
                                                                            id = R.id.editor_url_header;
                                                                            View secondHeaderView = ViewUtils.findChildViewById(view, R.id.editor_url_header);
                                                                            if (secondHeaderView != null) {
                                                                                RowBinding secondHeader = RowBinding.bind(secondHeaderView);
                                                                                CoordinatorLayout root = (CoordinatorLayout) view;
                                                                                // setupContent reads these views back through the
                                                                                // binding's own field names, so the argument order
                                                                                // here decides which view each field holds;
                                                                                // reordering would silently swap views.
                                                                                binding = new MainScreenBinding(root, firstField, firstHeader,
                                                                                        switchButton, colorPanelView, colorLayout, firstImage,
                                                                                        iconLayout, contentLayout, secondLayout, previewLayout,
                                                                                        previewImage, roundedImage, secondImage, secondField,
                                                                                        secondHeader);
                                                                                setContentView(root);
                                                                                // Must run after binding is assigned, because every
                                                                                // step of setupContent goes through it.
                                                                                setupContent();
                                                                                return;
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    /**
     * Configures the action bar, preview, icon and color rows, and the name and URL sections
     * according to displayPlace, then renders the icon.
     */
    private void setupContent() {
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Uses the theme's surface color, with a fixed fallback when the attribute can't be
            // resolved.
            int color = ViewUtils.getThemeColor(this, R.attr.colorSurface, -65536);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }

        iconRemoveView = (ImageView) binding.leftIcon;
        iconContainer = (RelativeLayout) binding.topPanel;
        // Plain filled rectangle in the theme color, used either directly as the preview
        // background or as the Glide placeholder.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(themeColor);
        // Built only to supply the background image path and cache signature for the given menu.
        ButtonTheme theme = new ButtonTheme(this, menuId);
        AppCompatImageView backgroundView = (RoundedImageView) binding.actionButton;

        if(TextUtils.isEmpty(menuBkImage)) {
            backgroundView.setImageDrawable(background);
        } else {
            // The background image is keyed by the theme's image signature, and the plain theme
            // color shape serves as the placeholder while it loads.
            RequestManager requestManager = Glide.with(this);
            // The file comes from the theme, not from menuBkImage; the intent string only decides
            // whether any image is loaded.
            String imagePath = theme.imagePath;
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestManager.load(new File(imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(theme.imageSignature)))
                    .placeholder(background)).into(backgroundView);
        }

        ((ImageView) binding.logoImage).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // SRC_IN keeps each icon's shape and replaces its color with the theme text color.
        iconRemoveView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // The integer argument tells the shared listener classes which control fired; 0 is the
        // icon row and remove control, 1 the color row, 2 the name field's icons and 3 the URL
        // field's icons.
        iconRemoveView.setOnClickListener(new EditorActionClickListener(this,0));
        iconContainer.setOnClickListener(new EditorPickerClickListener(this,0));
        iconView = (ImageView) binding.rightIcon;
        colorPanel = (ColorPanelView) binding.footerLayout;
        // The panel accepts input only while icon tinting is on, matching the switch state set
        // below.
        colorPanel.setEnabled(buttonItem.isIconColorEnabled());
        binding.listContainer.setOnClickListener(new EditorActionClickListener(this,1));
        colorSwitch = (MySwitchButton) binding.titleText;
        colorSwitch.setChecked(buttonItem.isIconColorEnabled());
        // Shows the saved tint when tinting is on; otherwise it shows the default text color, so
        // turning it on starts from the theme color.
        if(buttonItem.isIconColorEnabled()){
            colorPanel.setColor(buttonItem.getIconColor());
        } else {
            colorPanel.setColor(defaultTextColor);
        }
        ((RelativeLayout) binding.bottomPanel).setOnClickListener(new EditorPickerClickListener(this,1));

        // The name section exists only for menu entries; for places 20 to 23 nameInput and
        // nameLayout stay null.
        if(16 == displayPlace) {
            ((RowBinding) binding.contentFrame).rootLayout.setVisibility(View.VISIBLE);
            ((RowBinding) binding.contentFrame).iconImage.setImageResource(R.drawable.ic_edit_name);
            ((RowBinding) binding.contentFrame).labelText.setText(R.string.button_name);
            ((DeepLinkBinding) binding.firstButton).getRoot().setVisibility(View.VISIBLE);
            DeepLinkBinding nameField = (DeepLinkBinding) binding.firstButton;
            nameLayout = (TextInputLayout) nameField.field;
            nameInput = (TextInputEditText) nameField.fieldType;
            // A website button (custom id 31) shows its act name, so the field edits the same
            // value that saveChanges later writes back with setActName.
            if(31 == buttonItem.getCustomId()) {
                nameInput.setText(buttonItem.getEffectiveActName());
            } else {
                nameInput.setText(buttonItem.getDisplayName());
            }
            nameInput.setOnFocusChangeListener(new EditorFocusChangeListener());
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke revalidates and shows the clear icon; only the initial call
                    // below hides it.
                    validateName(true);
                }

                @Override
                public final void afterTextChanged(Editable s) {
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });
            // Sets the restore icon and length error for the loaded text before any edit.
            validateName(false);
        }

        int place = displayPlace;
        // The URL section appears only for website items (custom id 31) on the places saveChanges
        // handles, which is why saveChanges may read urlInput in exactly those cases.
        if((16 == place ||
                23 == place ||
                20 == place ||
                21 == place ||
                22 == place) && 31 == buttonItem.getCustomId()) {
            ((RowBinding) binding.headerLayout).rootLayout.setVisibility(View.VISIBLE);
            ((RowBinding) binding.headerLayout).iconImage.setImageResource(R.drawable.ic_link);
            ((RowBinding) binding.headerLayout).labelText.setText(R.string.website_url);
            ((DeepLinkBinding) binding.secondButton).getRoot().setVisibility(View.VISIBLE);
            DeepLinkBinding urlField = (DeepLinkBinding) binding.secondButton;
            urlLayout = (TextInputLayout) urlField.field;
            urlInput = (TextInputEditText) urlField.fieldType;
            // The stored package name holds the URL in encoded form and saveChanges encodes it
            // again, so the field always shows readable text; for example a stored "a%20b" is
            // shown as "a b".
            urlInput.setText(Uri.decode(buttonItem.getPackageName()));
            urlInput.setOnFocusChangeListener(new SettingsFocusChangeListener(0));
            urlInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateUrlIcons(true);
                }

                @Override
                public final void afterTextChanged(Editable s) {
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
            });
            updateUrlIcons(false);
        }

        // Renders the icon and tint from the item's current state after all views are bound.
        updateIconPreview();
        // The result stays canceled until a successful saveChanges replaces it with OK.
        setResult(RESULT_CANCELED);
    }

    /**
     * Request 1000 returns a picked icon; a successful result is expected to carry an intent, and
     * an absent icon leaves the item unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            ButtonIcon icon = data.getParcelableExtra("buttonIcon");
            if (icon != null) {
                buttonItem.setCustomIcon(icon);
                updateIconPreview();
                saveChanges();
            }
        }
    }

    /**
     * Commits the current edits. An empty URL on a website item shows an error and returns before
     * anything is stored or the result is changed.
     */
    public final void saveChanges(){
        // Cleared only when a non-blank URL is present; for items other than custom id 31 it is
        // never consulted.
        boolean invalid = true;
        String url = null;
        if(16 == displayPlace) {
            String name = null;
            AppCompatEditText nameEdit = nameInput;
            // Also tolerates a null field, in which case the custom name is set to null.
            if (nameEdit != null && nameEdit.getText() != null) {
                name = nameInput.getText().toString().trim();
            }

            // A URL is required for website items; trimming makes an all-space entry count as
            // empty.
            if(31 == buttonItem.getCustomId()) {
                if (null != urlInput.getText()) {
                    url = urlInput.getText().toString().trim();
                }

                if (TextUtils.isEmpty(url)) {
                    urlInput.setError(getString(R.string.url_required));
                } else {
                    invalid = false;
                }
                if (invalid) {
                    return;
                }
                // For website items the name is stored as the act name as well as the custom name,
                // which keeps validateName's comparison source in step.
                buttonItem.setActName(name);
                buttonItem.setPackageName(Uri.encode(url));
            }
            buttonItem.setCustomName(name);

            ButtonItem item = buttonItem;
            long fromMenuId = menuId;
            int pageIndex = menuPageIndex;
            int itemIndex = menuItemIndex;
            // Sent through LocalBroadcastManager on the application context so only in-process
            // receivers see it; the item index travels under the key fromMenuPageItemIndex, not
            // the intent's fromMenuItemIndex.
            Intent updateIntent = new Intent("com.obvania.buttonmaster.action.BUTTON_ITEM_UPDATED");
            updateIntent.putExtra("buttonItem", item);
            updateIntent.putExtra("fromMenuId", fromMenuId);
            updateIntent.putExtra("fromMenuPageIndex", pageIndex);
            updateIntent.putExtra("fromMenuPageItemIndex", itemIndex);
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(updateIntent);

        } else if(23 == displayPlace || 20 == displayPlace || 21 == displayPlace || 22 == displayPlace) {

            // Single-button places repeat the URL rule but have no name field, so only the package
            // name changes.
            if(31 == buttonItem.getCustomId()) {
                if(null != urlInput.getText()) {
                    url = urlInput.getText().toString().trim();
                }

                if(TextUtils.isEmpty(url)) {
                    urlInput.setError(getString(R.string.url_required));
                } else {
                    invalid = false;
                }
                if(invalid) {
                    return;
                }
                buttonItem.setPackageName(Uri.encode(url));
            }

            // Set before the notification refresh below, which reads shared state from
            // ButtonMasterUtils.
            ButtonMasterUtils.enabled = true;
            SharedPreferences preferences = getSharedPreferences("ButtonActionSettings", 0);
            int oldPlace = displayPlace;
            ButtonItem item = buttonItem;
            if(null == item) {
                // One preference entry per place, keyed by "Single" plus the place number; for
                // example place 21 uses "Single21".
                String key = "Single" + oldPlace;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, "");
                editor.apply();
            } else {
                String key = "Single" + oldPlace;
                // The whole item is serialized, so every edited property, including icon and tint,
                // is stored under the place key.
                String json = JsonHelper.getInstance().toJson(item);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, json);
                editor.apply();
            }

            // Refreshes the foreground notification so the slot shows the stored item right away.
            ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, true);
        }
        // Reuses the launching intent, so the caller gets back every original extra plus
        // displayPlace, with result code -1 (RESULT_OK); places outside both branches also reach
        // this point.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("displayPlace", displayPlace);
        setResult(-1, resultIntent);
    }

    /**
     * Picks the icon source in order: the custom icon if set, otherwise the item's own icon by
     * action type, then applies the tint rules.
     */
    public final void updateIconPreview() {

        ButtonIcon customIcon = buttonItem.getCustomIcon();
        if (customIcon != null) {
            int iconType = customIcon.sourceType;
            if (iconType == 2) {
                AnimationDrawable loading = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.animation_hourglass);
                loading.start();
                ButtonIconCache.getInstance().init();
                throw null;
            } else if(iconType == 102 || iconType == 3 || iconType == 4) {
                // File-backed custom icon types resolve a path from the icon key and load it
                // through Glide, scaled to fit.
                String iconPath = ButtonMasterUtils.customIconPath(this, customIcon.key);
                RequestManager requestManager = Glide.with(this);
                requestManager.load(new File(iconPath)).fitCenter().into(iconView);
            } else if(iconType == 1) {
                iconView.setImageResource(customIcon.iconResId);
            }
            // The remove control is visible only while a custom icon overrides the default.
            iconRemoveView.setVisibility(View.VISIBLE);
        } else {
            // Action type 2 always uses the item's own drawable; types 1, 3 and 4 prefer a
            // resource URI and fall back to the drawable when there is none.
            if(buttonItem.getActionType() == 2) {
                iconView.setImageDrawable(buttonItem.loadIcon2(false));
            } else if(buttonItem.getActionType() == 1 || buttonItem.getActionType() == 3 || buttonItem.getActionType() == 4) {
                Uri iconUri = buttonItem.getIconResourceUri();
                if(iconUri == null) {
                    iconView.setImageDrawable(buttonItem.loadIcon2(false));
                } else {
                    RequestManager glideLoader = Glide.with(this);
                    RequestBuilder options = glideLoader.load(iconUri);

                    // Decodes the URI image at iconSize square before fitting, keeping large
                    // sources from loading at full size.
                    RequestBuilder builder = (RequestBuilder) options.override(iconSize, iconSize);
                    ((RequestBuilder) builder.fitCenter()).into(iconView);
                }
            } else {
                iconView.setImageDrawable(buttonItem.loadIcon2(false));
            }
            iconRemoveView.setVisibility(View.GONE);
        }

        // Tint order: an enabled custom color wins; otherwise action types 1 and 3 stay untinted;
        // otherwise the default text color applies when there is no custom icon or the custom icon
        // is marked theme-colored; anything else is left untinted.
        if(buttonItem.isIconColorEnabled()) {
            iconView.setColorFilter(buttonItem.getIconColor());
        } else if(buttonItem.getActionType() == 1 || buttonItem.getActionType() == 3) {
            iconView.clearColorFilter();
        } else if(null == customIcon || customIcon.isThemeColor){
            iconView.setColorFilter(defaultTextColor);
        } else {
            iconView.clearColorFilter();
        }
    }

    /**
     * Refreshes the name field's icons and length error; showIcons controls only the clear icon.
     */
    public final void validateName(boolean showIcons) {
        // Compared case-insensitively, so changing only letter case never offers the
        // restore-default icon.
        String name;
        if(nameInput.getText() != null) {
            name = nameInput.getText().toString();
        } else {
            name = "";
        }
        boolean changed;
        if(buttonItem.getCustomId() == 31) {
            // Website items compare against the act name, other items against the default name;
            // with urlEmptyAllowed set the restore icon is never shown.
            changed = !urlEmptyAllowed && !name.equalsIgnoreCase(buttonItem.getEffectiveActName());
        } else {
            changed = !name.equalsIgnoreCase(buttonItem.getDefaultName());
        }

        if(showIcons) {
            // -1 is TextInputLayout.END_ICON_CUSTOM, the same mode the URL field sets by name.
            nameLayout.setEndIconMode(-1);
            nameLayout.setEndIconDrawable(R.drawable.ic_clear_text);
            nameLayout.setEndIconVisible(true);
            nameLayout.setEndIconOnClickListener(new EditorActionClickListener(this, 2));
        } else {
            nameLayout.setEndIconDrawable(null);
            nameLayout.setEndIconVisible(false);
        }

        if(changed) {
            nameLayout.setStartIconDrawable(R.drawable.ic_restore_default);
            nameLayout.setStartIconVisible(true);
            nameLayout.setStartIconOnClickListener(new EditorPickerClickListener(this, 2));
        } else {
            nameLayout.setStartIconDrawable(null);
            nameLayout.setStartIconVisible(false);
        }

        // printable ASCII characters count as one, all others as two
        int nameLength = 0;
        // Counts UTF-16 units, so a character outside the basic plane adds 4; for example "Hello"
        // weighs 5 and "Hé" weighs 3, and 11 accented letters weigh 22, which exceeds the limit of
        // 20.
        for(int i = 0; i < name.length(); i++) {
            char character = name.charAt(i);
            if(character >= 32 && character <= 126) {
                nameLength = nameLength + 1;
            } else {
                nameLength += 2;
            }
        }
        // The error is only displayed; saveChanges does not block a name that is too long.
        if(nameLength > 20) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getString(R.string.name_too_long));
        } else {
            nameLayout.setErrorEnabled(false);
        }
    }

    /**
     * Mirrors validateName for the URL field but has no length check; showClear controls only the
     * clear icon.
     */
    public final void updateUrlIcons(boolean showClear) {
        String url = (urlInput.getText() != null ? urlInput.getText().toString() : "");
        // Compares against the decoded stored URL, so text that matches the stored value apart
        // from letter case hides the restore icon.
        boolean changed = (!urlEmptyAllowed && !url.equalsIgnoreCase(Uri.decode(buttonItem.getPackageName())));
        boolean showEndIcon = (!showClear)? false: true;

        if(showEndIcon) {
            urlLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            urlLayout.setEndIconDrawable(R.drawable.ic_clear_text);
            urlLayout.setEndIconVisible(true);
            urlLayout.setEndIconOnClickListener(new EditorActionClickListener(this, 3));
        } else {
            urlLayout.setEndIconDrawable(null);
            urlLayout.setEndIconVisible(false);
        }

        if(changed) {
            urlLayout.setStartIconDrawable(R.drawable.ic_restore_default);
            urlLayout.setStartIconVisible(true);
            urlLayout.setStartIconOnClickListener(new EditorPickerClickListener(this, 3));
        } else {
            urlLayout.setStartIconDrawable(null);
            urlLayout.setStartIconVisible(false);
        }
    }

    /**
     * Fixed identifier, the same for every display place.
     */
    @Override
    public final String getScreenName() {
        return "MenuItemEditor";
    }

}
