/*
 * Settings screen for one button feature, chosen by the integer mode. By the titles setupUi
 * assigns, the modes are 1 floating button, 2 notification shortcuts, 3 home-screen button (a
 * widget when isWidget is set), 12 assist, 13 shake and 18 quick-settings tile. onCreate binds the
 * layout and loads mainItem, the gesture items and currentItem from ButtonActionSettings or
 * FloatingBtnSettings; setupUi then wires the controls once and ends in refreshState, which
 * redraws switches, rows and visibility from stored preferences and service state. Clicks, dialogs
 * and the colour picker feed saveSettings, which writes the icon, title and slot items, switches
 * the feature on, and on the home-screen path returns the edited item as the activity result. The
 * preference stores are shared singletons, and ServiceFloatingBall and the other services are told
 * to reload through sendSettingsUpdate or their own start and refresh calls.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.settings.ButtonActionSettings;

import app.ui.events.ColorSelectionListener;
import app.ui.events.ScaleSliderListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.assist.ServiceAssist;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.widget.CustomRadioBox;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import views.SwitchRowBinding;
import app.logging.ViewUtils;

import inputs.TitleInputBinding;

import databinding.FunctionHeaderBinding;
import databinding.ActionRowBinding;
import databinding.HeaderRowBinding;
import databinding.ButtonSettingsBinding;
import databinding.ShortcutGridBinding;

import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.IconSizeSliderListener;
import app.dialog.IdleModeDialog;
import app.dialog.MoveBackCountdownDialog;
import app.dialog.ActionClickListener;

import app.permission.DisplayUtils;
import app.permission.JsonHelper;
import app.permission.PrefsStore;

import app.settings.AppSettings;
import app.settings.AppWidgetSettings;
import app.settings.FloatingBtnSettings;
import app.settings.ShakePhoneSettings;

import icons.IconIndexSettings;

import app.backup.ButtonIconCache;
import app.backup.PermissionRequester;

import app.adapter.ButtonItemClickAction;
import app.adapter.ButtonClickAction;

import app.action.BaseActivity;
import app.action.ImageViewBitmapTarget;
import app.action.ButtonSettingsCallback;
import app.action.ButtonListItemClickListener;
import app.action.ButtonSettingsResultListener;
import app.action.ButtonSettingsClickListener3;
import app.action.ButtonSettingsClickListener2;
import app.action.ButtonSettingsClickListener;
import app.action.SettingsFocusChangeListener;
import app.action.ThumbnailImageTarget;

import app.analytics.Analytics;

import adcore.AdConfig;

import app.core.DialogCallback;


import app.ui.callbacks.MultiCallback;


import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * ColorSelectionListener makes the colour picker report back through onColorChanged; the
 * BaseActivity hooks near the end supply the banner container, ad request, screen name and reward
 * delay.
 */
@SuppressLint("Registered")
public class ActivityButtonSettings extends BaseActivity implements ColorSelectionListener {

    public static final int DEFAULT_INDEX = 0;
    /**
     * Feature selector behind most branches in this class. 3 is the fallback when the launching
     * intent has no type extra, while a restored state without it yields -1, which onCreate
     * rejects by finishing with RESULT_CANCELED.
     */
    public int mode = 3;
    /**
     * Only acted on together with mode 3: the size slider replaces the title field, the preview
     * uses its own height resource and the scale is kept in AppWidgetSettings under LastScale.
     */
    public boolean isWidget = false;
    public ButtonSettingsBinding binding;
    /**
     * mainItem is the single-tap item stored for the mode; the six gesture fields are loaded and
     * saved only in mode 1. currentItem supplies the icon being edited: the floating ball's own
     * item in mode 1, a second load of the same key as mainItem in modes 12, 13 and 18, and
     * otherwise the very same object as mainItem.
     */
    public ButtonItem mainItem, doubleTapItem, longPressItem, swipeUpItem, swipeDownItem, swipeRightItem, swipeLeftItem, currentItem;
    public ButtonActionSettings itemRepository;
    /**
     * Icon size as a percentage of baseIconSize; applyScale turns it into pixels and refreshState
     * shows it on the size slider as 2 * scale - 100.
     */
    public float scale = 100f;
    /**
     * iconAlpha is the 0 to 255 opacity saved into the icon for modes other than 3, which always
     * saves 255; mode 1 replaces it with the stored icon's alpha. baseIconSize stays 0 until
     * onCreate reads the dimension, so an applyScale before then gives a zero-size preview.
     * maxTitleLength is the weighted limit validateTitleInput checks: 20 in mode 3, 30 in mode 2.
     */
    public int iconAlpha = 152, baseIconSize = 0, maxTitleLength = 20;
    public TextInputLayout inputLayout;
    /**
     * Last text the title watcher saw; setupUi seeds it with the item's display name before the
     * field is filled.
     */
    public String originalText;
    /**
     * scaleSlider and sliderTitle are only assigned in setupUi, so refreshState must not run
     * before setupUi has reached them.
     */
    public Slider scaleSlider;
    public TextView sliderTitle;
    public PermissionRequester permissionHelper;


    /**
     * Registered with the local broadcast manager only in mode 18 and removed again in onDestroy;
     * when the tile service announces a state change, the enable switch and the tile's action row
     * are redrawn through refreshState.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent or one without an action is dropped before the case-insensitive action
            // comparison, so no other broadcast triggers a redraw.
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if ("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED".equalsIgnoreCase(action)) {
                refreshState();
            }
        }
    };


    /**
     * Opens the icon picker through iconPickerLauncher, whose result comes back to the
     * ButtonSettingsResultListener registered with code 1. The picker receives mainItem's tags as
     * recommendations, or a null list when mainItem is not loaded yet. The category extra is 2 in
     * mode 1, 4 in mode 3 and 1 in every other mode.
     */
    public final void launchIconPicker() {
        ArrayList<String> tags = null;
        if (mainItem != null) {
            tags = mainItem.getTags();
        }

        int category = 1;
        if (mode == 1) {
            category = 2;
        } else if (mode == 3) {
            category = 4;
        }
        Intent intent = new Intent(this, ActivityIconPicker.class);
        intent.putExtra("category", category);
        intent.putStringArrayListExtra("recommendedTag", tags);
        iconPickerLauncher.launch(intent);
    }

    /**
     * Listener objects built with the activity so setupUi can attach them: ScaleSliderListener
     * goes on the size slider, IconSizeSliderListener on the mode 1 opacity slider.
     */
    public final ScaleSliderListener scaleSliderListener = new ScaleSliderListener(4, this);
    public final IconSizeSliderListener iconSizeSliderListener = new IconSizeSliderListener(3, this);

    /**
     * Public forwarders to refreshState, saveSettings, the two app choosers and the icon picker;
     * they add no logic of their own.
     */
    public final void refreshViews() {
        refreshState();
    }

    public final void updateSettings(boolean saveOldMainItem, boolean rebuildNotification) {
        saveSettings(saveOldMainItem, rebuildNotification);
    }

    /**
     * The flag is handed on as the chooser's multiSelect value.
     */
    public final void handleOptionClick(boolean editList) {
        showAutoHideAppChooser(editList);
    }

    public final void handleSecondaryClick(boolean editList) {
        showAutoShowAppChooser(editList);
    }

    public final void handleItemClick() {
        launchIconPicker();
    }

    /**
     * The help of a position choice: its move-back settings.
     */
    public final void selectItem(int index) {
        showIdleModeDialog(index);
    }

    /**
     * Opens the non-cancelable move-back countdown dialog with dialogMode and the stored
     * MoveBackCountdown in whole seconds.
     */
    public final void showIdleModeDialog(int dialogMode) {
        FragmentManager fm = getSupportFragmentManager();
        // The int cast applies before the division, and the int division truncates: the 2200 ms
        // default becomes 2 seconds and any value under 1000 ms becomes 0.
        int seconds = (int) FloatingBtnSettings.getInstance().prefs.getLong("MoveBackCountdown", 2200L) / 1_000;
        // With a null fragment manager no dialog is shown, though the seconds were already read.
        if (fm != null) {
            MoveBackCountdownDialog dlg = new MoveBackCountdownDialog();
            Bundle args = new Bundle();
            args.putInt("mode", dialogMode);
            args.putInt("time", seconds);
            dlg.setArguments(args);
            dlg.setDialogCancelable(false);
            dlg.showDialog(fm, "floating ball idle mode dlg");
        }
    }

    /**
     * Flips the vibrate switch and writes the new state to ActionVibrate. The switch, not the
     * preference, decides the new value, so the two agree only because refreshState loads the
     * switch from the same key with the same default of true.
     */
    public final View.OnClickListener vibrateToggleListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (binding.vibrateRow.switchButton.isChecked()) {
                binding.vibrateRow.switchButton.setChecked(false);
                FloatingBtnSettings.getInstance().prefs.putBoolean("ActionVibrate", false);
            } else {
                binding.vibrateRow.switchButton.setChecked(true);
                FloatingBtnSettings.getInstance().prefs.putBoolean("ActionVibrate", true);
            }
        }
    };

    /**
     * Same toggle pattern as vibrate, for ActionPlaySound.
     */
    public final View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (binding.playSoundRow.switchButton.isChecked()) {
                binding.playSoundRow.switchButton.setChecked(false);
                FloatingBtnSettings.getInstance().prefs.putBoolean("ActionPlaySound", false);
            } else {
                binding.playSoundRow.switchButton.setChecked(true);
                FloatingBtnSettings.getInstance().prefs.putBoolean("ActionPlaySound", true);
            }
        }
    };

    /**
     * Turning idle mode off happens at once. Turning it on only opens IdleModeDialog with the
     * stored IdleTime (default 5000) and IdleAlpha (default 25) and an icon carrying the current
     * scale and alpha, with ButtonSettingsCallback code 16 as its callback; this branch neither
     * checks the switch nor writes IdleEnabled.
     */
    public final View.OnClickListener idleToggleListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (binding.idleRow.switchButton.isChecked()) {
                binding.idleRow.switchButton.setChecked(false);
                FloatingBtnSettings.getInstance().prefs.putBoolean("IdleEnabled", false);
            } else {
                ButtonIcon customIcon = currentItem.loadCustomIcon(true);
                customIcon.scale = scale;
                customIcon.alpha = iconAlpha;
                IdleModeDialog.show(getSupportFragmentManager(), FloatingBtnSettings.getInstance().prefs.getLong("IdleTime", 5000L),
                        FloatingBtnSettings.getInstance().prefs.getInt("IdleAlpha", 25), new ButtonSettingsCallback(ActivityButtonSettings.this, 16), customIcon);
            }
            // Both branches then sync the idle settings button with the stored IdleEnabled and run
            // a non-finishing save, so the icon's current scale and alpha are written too.
            refreshIdleRow();
            saveSettings(false, false);
        }
    };

    /**
     * Inverts the switch, stores BatteryPercentage and asks the floating ball service to reload
     * its settings so the change shows at once.
     */
    public final View.OnClickListener batteryToggleListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            boolean value = !binding.batteryPercentageRow.switchButton.isChecked();
            binding.batteryPercentageRow.switchButton.setChecked(value);
            FloatingBtnSettings.getInstance().prefs.putBoolean("BatteryPercentage", value);
            ServiceFloatingBall.sendSettingsUpdate();
        }
    };

    /**
     * toggle() runs first, so the value read back and stored under AutoMove is already the new
     * state.
     */
    public final View.OnClickListener autoMoveListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            binding.autoMoveRow.switchButton.toggle();
            boolean checked = binding.autoMoveRow.switchButton.isChecked();
            FloatingBtnSettings.getInstance().prefs.putBoolean("AutoMove", checked);
            ServiceFloatingBall.sendSettingsUpdate();
        }
    };

    /**
     * Pushes the edited state into the items and stores, then acts per mode. saveOldMainItem
     * matters only for modes outside 1, 2, 12, 13 and 18, where true closes the screen with
     * mainItem as the result; rebuildNotification reaches only the mode 2 notification update.
     * With both false in mode 3 nothing is written to a store apart from the widget's LastScale
     * and the screen stays open, which is why the title watcher can call it on every keystroke.
     */
    public final void saveSettings(boolean saveOldMainItem, boolean rebuildNotification) {
        // currentItem is tagged with the mode before its icon fields are set.
        currentItem.setButtonDisplayPlace(mode);
        // The home-screen icon is always saved fully opaque; the other modes keep the opacity
        // slider's value.
        if (mode == 3) {
            currentItem.loadCustomIcon(true).alpha = 255;
        } else {
            currentItem.loadCustomIcon(true).alpha = iconAlpha;
        }

        // Scale is written only where a size slider is shown: mode 1, or mode 3 as a widget, which
        // also keeps it as LastScale for the next time the screen opens.
        if ((mode == 1) || (mode == 3 && isWidget)) {
            currentItem.loadCustomIcon(true).scale = scale;
            if (isWidget) {
                // Lazy double-checked creation of the shared AppWidgetSettings under its lock, the
                // same pattern onCreate uses.
                if (AppWidgetSettings.instance == null) {
                    synchronized (AppWidgetSettings.LOCK) {
                        if (AppWidgetSettings.instance == null) {
                            AppWidgetSettings.instance = new AppWidgetSettings();
                        }
                    }
                }
                AppWidgetSettings.instance.prefs.putFloat("LastScale", scale);
            }
        }

        if (mode == 3) {
            // The title field is read only in mode 3; while mainItem is null the typed text is
            // ignored.
            String stringTitle = binding.titleInput.editText.getText().toString();
            if (mainItem != null) {
                // The custom name is cleared when the text is non-empty and matches the default
                // name ignoring case. An empty field is stored as an empty custom name.
                boolean isTitleUnchanged = !TextUtils.isEmpty(stringTitle) && stringTitle.equalsIgnoreCase(mainItem.getDefaultName());
                // Example with the default name Camera: typing camera clears the custom name, an
                // empty field stores an empty custom name, and Cam stores Cam.
                if (!isTitleUnchanged) mainItem.setCustomName(stringTitle);
                else mainItem.setCustomName(null);
            }
        }

        // Mode 1 persists all seven of its slots and stores -1 under IconIndexCurrent; mode 2
        // persists its single slot. This store's putInt takes the value before the key.
        if (mode == 1) {
            saveSlotItems();
            IconIndexSettings.getInstance().prefs.putInt(-1, "IconIndexCurrent");
        } else if (mode == 2) {
            saveSlotItems();
        }

        // Per-feature follow-up. Modes 12, 13 and 18 persist mainItem under their own key; 13 also
        // stores ShakePhoneEnabled and starts the shake service. 13 and 18 redraw afterwards, 12
        // does not.
        if (mode == 12) {
            saveSlotItems();
        } else if (mode == 13) {
            saveSlotItems();
            AppSettings.getInstance().prefs.putBoolean("ShakePhoneEnabled", true);
            ServiceShakePhone.start(this);
            refreshState();
        } else if (mode == 18) {
            saveSlotItems();
            refreshState();
        } else if (mode == 1 || mode == 2) {
            if (mode == 1) {
                FloatingBtnSettings floatingSettings = FloatingBtnSettings.getInstance();
                // The floating ball's item is stored as JSON under ButtonItem; a null currentItem
                // is replaced by a fresh empty item, so this branch always writes the key.
                ButtonItem item = currentItem == null ? ButtonItem.createEmptyItem(1, -1) : currentItem;
                String json = JsonHelper.getInstance().toJson(item);
                floatingSettings.prefs.putString("ButtonItem", json);

                // Saving in mode 1 also switches the floating ball on and asks the utility to
                // refresh it, then redraws so the header switch shows the new state.
                AppSettings.getInstance().setFloatingBallEnabled(true);
                ButtonMasterUtils.refreshFloatingBall(ButtonMasterUtils.appContext);

                refreshState();
            } else {
                // Mode 2 turns notifications on and updates the foreground notification, passing
                // rebuildNotification through, then redraws.
                AppSettings.getInstance().prefs.putBoolean("NotificationEnabled", true);
                ButtonMasterUtils.updateForegroundNotification(ButtonMasterUtils.appContext, true, false, rebuildNotification);

                refreshState();
            }
        } else if (saveOldMainItem) {
            // Closing path for the remaining modes. In mode 3 the preview icon first slides down
            // by the screen height and fades to 30 percent over 700 ms, but only when it is
            // visible and has been measured.
            if (mode == 3) {
                final ImageView imageView = binding.previewImage;
                if (null != imageView && imageView.getVisibility() == View.VISIBLE) {
                    if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                        final Point size = DisplayUtils.getScreenSize(DisplayUtils.getOrientation(this), this, true, true);
                        TranslateAnimation t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.ABSOLUTE, size.y);
                        AlphaAnimation a = new AlphaAnimation(1f, 0.3f);
                        AnimationSet as = new AnimationSet(false);
                        as.addAnimation(t);
                        as.addAnimation(a);
                        as.setInterpolator(new AccelerateDecelerateInterpolator());
                        as.setDuration(700L);

                        // Raising previewContainer keeps the moving icon drawn above its siblings
                        // in contentLayout instead of sliding under them.
                        binding.contentLayout.bringChildToFront(binding.previewContainer);
                        imageView.startAnimation(as);
                    }
                }
            }

            // For these modes onCreate made currentItem the same object as mainItem, so the icon
            // and title edits above are part of the returned parcelable buttonItem extra sent with
            // RESULT_OK.
            Intent out = new Intent();
            mainItem.setButtonDisplayPlace(mode);
            out.putExtra("buttonItem", mainItem);
            setResult(Activity.RESULT_OK, out);
            finish();
            // A fade replaces the default exit transition, matching the one used when onCreate
            // rejects the mode.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Opens the app picker for the auto-hide list, preselecting the stored AutoHideAppWhiteList.
     * Confirming replaces that set with the chosen packages, switches AutoHideInApps on and
     * AutoShowInApps off, so the two modes exclude each other, then notifies the ball service,
     * starts the accessibility window monitor and redraws both rows. Cancelling changes nothing.
     */
    public final void showAutoHideAppChooser(boolean showSystemApplications) {
        AppsChooserFragment fragment = new AppsChooserFragment();
        fragment.titleMode = 0;

        // getStringSet yields null when nothing is stored, and the chooser then opens with an
        // empty selection. The chooser's own set is cleared first so only the stored packages
        // start out selected.
        Set<String> lastSelected = FloatingBtnSettings.getInstance().prefs.preferences.getStringSet("AutoHideAppWhiteList", null);
        HashSet selected = fragment.selectedPackages;
        selected.clear();
        if (lastSelected != null) {
            selected.addAll(lastSelected);
        }
        fragment.multiSelect = showSystemApplications;

        fragment.setDialogCancelable(true);
        fragment.callback = new AppsChooserFragment.ChooserCallback() {
            @Override
            public final void onAppsChosen(ArrayList list) {
                HashSet<String> whiteList = new HashSet<>();
                boolean isKeyboardChecked = false;
                // Only selected entries reach the new list; the pseudo package
                // pkg_name_virtual_keyboard records whether keyboards were chosen.
                for (AppsChooserFragment.AppItem appItem : (ArrayList<AppsChooserFragment.AppItem>) list) {
                    if (appItem.selected) {
                        if ("pkg_name_virtual_keyboard".equalsIgnoreCase(appItem.packageName)) {
                            isKeyboardChecked = appItem.selected;
                        }
                        whiteList.add(appItem.packageName);
                    }
                }

                // Expands the keyboard marker: each installed input method's package is added when
                // the marker was chosen and removed otherwise, so an input method picked through
                // its own entry is dropped unless the marker is also chosen. A null
                // InputMethodManager skips the expansion.
                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imeManager) {
                    for (InputMethodInfo info : imeManager.getInputMethodList()) {
                        final AppsChooserFragment.AppItem virtualKeyboardItem = new AppsChooserFragment.AppItem();
                        virtualKeyboardItem.packageName = info.getPackageName();
                        if (isKeyboardChecked) {
                            whiteList.add(virtualKeyboardItem.packageName);
                        } else {
                            whiteList.remove(virtualKeyboardItem.packageName);
                        }
                    }
                }

                // The set is written through the underlying SharedPreferences editor; apply()
                // updates memory at once and writes to disk in the background.
                SharedPreferences.Editor editor = FloatingBtnSettings.getInstance().prefs.preferences.edit();
                editor.putStringSet("AutoHideAppWhiteList", whiteList);
                editor.apply();
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoHideInApps", true);
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoShowInApps", false);
                ServiceFloatingBall.sendSettingsUpdate();
                ServiceAppAccessibility.startWindowStateMonitor();
                refreshAutoShowInApps();
                refreshAutoHideInApps();
            }

            @Override
            public final void onCancel() {
            }
        };
        fragment.showDialog(getSupportFragmentManager(), "auto hide app list chooser");
        Analytics.logScreen("AppsChooser");
    }

    /**
     * Mirror of showAutoHideAppChooser for AutoShowAppWhiteList with the two flags swapped:
     * confirming switches AutoShowInApps on and AutoHideInApps off, and the keyboard marker is
     * expanded the same way.
     */
    public final void showAutoShowAppChooser(boolean showSystemApplications) {
        AppsChooserFragment fragment = new AppsChooserFragment();
        fragment.titleMode = 1;

        Set<String> lastSelected = FloatingBtnSettings.getInstance().prefs.preferences.getStringSet("AutoShowAppWhiteList", null);
        HashSet selected = fragment.selectedPackages;
        selected.clear();
        if (lastSelected != null) {
            selected.addAll(lastSelected);
        }
        fragment.multiSelect = showSystemApplications;

        fragment.setDialogCancelable(true);
        fragment.callback = new AppsChooserFragment.ChooserCallback() {
            @Override
            public final void onAppsChosen(ArrayList list) {
                HashSet<String> whiteList = new HashSet<>();
                boolean isKeyboardChecked = false;
                // Here the marker's selected state is read whether or not it is selected; only
                // selected entries join the list.
                for (AppsChooserFragment.AppItem appItem : (ArrayList<AppsChooserFragment.AppItem>) list) {
                    if ("pkg_name_virtual_keyboard".equalsIgnoreCase(appItem.packageName)) {
                        isKeyboardChecked = appItem.selected;
                    }
                    if (appItem.selected) {
                        whiteList.add(appItem.packageName);
                    }
                }

                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imeManager) {
                    for (InputMethodInfo info : imeManager.getInputMethodList()) {
                        final AppsChooserFragment.AppItem virtualKeyboardItem = new AppsChooserFragment.AppItem();
                        virtualKeyboardItem.packageName = info.getPackageName();
                        if (isKeyboardChecked) {
                            whiteList.add(virtualKeyboardItem.packageName);
                        } else {
                            whiteList.remove(virtualKeyboardItem.packageName);
                        }
                    }
                }

                SharedPreferences.Editor editor = FloatingBtnSettings.getInstance().prefs.preferences.edit();
                editor.putStringSet("AutoShowAppWhiteList", whiteList);
                editor.apply();
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoShowInApps", true);
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoHideInApps", false);
                ServiceFloatingBall.sendSettingsUpdate();
                ServiceAppAccessibility.startWindowStateMonitor();
                refreshAutoShowInApps();
                refreshAutoHideInApps();
            }

            @Override
            public final void onCancel() {
            }
        };
        fragment.showDialog(getSupportFragmentManager(), "auto show app list chooser");
        Analytics.logScreen("AppsChooser");
    }

    /**
     * Writes the mode's items to ButtonActionSettings. Mode 1 stores mainItem through putSingle
     * and each gesture slot as JSON under its name plus the mode number, such as Double1 or
     * SwipeLeft1; modes 12, 13 and 18 store mainItem under Assistant, Shake and QuickSettings1;
     * any other mode goes through putSingle.
     */
    public final void saveSlotItems() {
        if (mode == 1) {
            itemRepository.putSingle(mode, mainItem);
            // A null slot item is written as an empty string, which overwrites whatever was stored
            // before rather than keeping it.
            if (doubleTapItem == null) {
                ((PrefsStore) itemRepository.h).putString("Double" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("Double" + mode, JsonHelper.getInstance().toJson(doubleTapItem));
            }
            if (longPressItem == null) {
                ((PrefsStore) itemRepository.h).putString("Long" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("Long" + mode, JsonHelper.getInstance().toJson(longPressItem));
            }
            if (swipeUpItem == null) {
                ((PrefsStore) itemRepository.h).putString("SwipeUp" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("SwipeUp" + mode, JsonHelper.getInstance().toJson(swipeUpItem));
            }
            if (swipeDownItem == null) {
                ((PrefsStore) itemRepository.h).putString("SwipeDown" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("SwipeDown" + mode, JsonHelper.getInstance().toJson(swipeDownItem));
            }
            if (swipeRightItem == null) {
                ((PrefsStore) itemRepository.h).putString("SwipeRight" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("SwipeRight" + mode, JsonHelper.getInstance().toJson(swipeRightItem));
            }
            if (swipeLeftItem == null) {
                ((PrefsStore) itemRepository.h).putString("SwipeLeft" + mode, "");
            } else {
                ((PrefsStore) itemRepository.h).putString("SwipeLeft" + mode, JsonHelper.getInstance().toJson(swipeLeftItem));
            }
        } else if (mode == 12) {
            if (mainItem == null) {
                ((PrefsStore) itemRepository.h).putString("Assistant", "");
            } else {
                ((PrefsStore) itemRepository.h).putString("Assistant", JsonHelper.getInstance().toJson(mainItem));
            }
        } else if (mode == 13) {
            if (mainItem == null) {
                ((PrefsStore) itemRepository.h).putString("Shake", "");
            } else {
                ((PrefsStore) itemRepository.h).putString("Shake", JsonHelper.getInstance().toJson(mainItem));
            }
        } else if (mode == 18) {
            if (mainItem == null) {
                ((PrefsStore) itemRepository.h).putString("QuickSettings1", "");
            } else {
                ((PrefsStore) itemRepository.h).putString("QuickSettings1", JsonHelper.getInstance().toJson(mainItem));
            }
        } else {
            itemRepository.putSingle(mode, mainItem);
        }
    }

    /**
     * Fills one action row. The row found by rowResId shows buttonItem's icon and name;
     * indicatorResId picks the gesture label and icon and is also handed to the row's click
     * action, so one handler class serves every row. buttonItem must not be null, as its methods
     * are called at once.
     */
    public final void bindItemRow(ButtonItem buttonItem, int rowResId, int indicatorResId) {
        View root = findViewById(rowResId);
        View row = root.findViewById(R.id.action_row_layout);
        View changeBtnView = root.findViewById(R.id.action_row_button);
        ImageView categoryIconView = (ImageView) root.findViewById(R.id.action_row_icon);
        ImageView indicatorIconView = (ImageView) root.findViewById(R.id.item_icon_image);
        indicatorIconView.setVisibility(View.GONE);
        TextView indicatorView = (TextView) root.findViewById(R.id.action_row_title);
        TextView optNameView = (TextView) root.findViewById(R.id.action_row_value);

        root.setVisibility(View.VISIBLE);
        // An empty action gets the theme tint and the none label.
        if (buttonItem.isEmptyAction()) {
            indicatorIconView.setColorFilter(ViewUtils.resolveColor(this, 2130903316, Color.BLUE), PorterDuff.Mode.SRC_IN);
            indicatorIconView.setImageDrawable(buttonItem.loadDisplayIcon(false));
            optNameView.setText(R.string.action_none);
        } else {
            // Action types 2 and 4 keep the theme tint; other types show the icon in its own
            // colours.
            if (buttonItem.getActionType() != 2 && buttonItem.getActionType() != 4) {
                indicatorIconView.clearColorFilter();
            } else {
                indicatorIconView.setColorFilter(ViewUtils.resolveColor(this, 2130903316, Color.BLUE), PorterDuff.Mode.SRC_IN);
            }
            indicatorIconView.setImageDrawable(buttonItem.loadDisplayIcon(false));
            // Custom id 31 shows the open_website string followed by the effective action name in
            // parentheses, formatted with the default locale; other items show their display name.
            if (buttonItem.getCustomId() == 31) {
                String actName = String.format(Locale.getDefault(), "%1$s (%2$s)", getString(R.string.open_website), buttonItem.getEffectiveActName());
                optNameView.setText(actName);
            } else {
                optNameView.setText(buttonItem.getDisplayName());
            }
        }

        // 2000, 2008 and 2009 share the tap label; 2016 uses the quick tile icon tinted with
        // tile_icon_tint; only 2002 reveals the change button and wires it. Any other id leaves
        // the label and category icon as they were.
        switch (indicatorResId) {
            case 2000:
            case 2008:
            case 2009: {
                indicatorView.setText(R.string.gesture_tap);
                categoryIconView.setImageResource(R.drawable.ic_pref_double_tap);
                break;
            }
            case 2001: {
                indicatorView.setText(R.string.gesture_double_tap);
                categoryIconView.setImageResource(R.drawable.ic_pref_double_tap);
                break;
            }
            case 2002: {
                indicatorView.setText(R.string.gesture_long_press);
                categoryIconView.setImageResource(R.drawable.ic_pref_double_tap);
                changeBtnView.setVisibility(View.VISIBLE);
                changeBtnView.setOnClickListener(new ButtonSettingsClickListener3(this, 9));
                break;
            }
            case 2003: {
                indicatorView.setText(R.string.gesture_swipe_up);
                categoryIconView.setImageResource(R.drawable.ic_gesture_swipe_up);
                break;
            }
            case 2004: {
                indicatorView.setText(R.string.gesture_swipe_down);
                categoryIconView.setImageResource(R.drawable.ic_gesture_swipe_down);
                break;
            }
            case 2005: {
                indicatorView.setText(R.string.gesture_swipe_right);
                categoryIconView.setImageResource(R.drawable.ic_gesture_swipe_right);
                break;
            }
            case 2006: {
                indicatorView.setText(R.string.gesture_swipe_left);
                categoryIconView.setImageResource(R.drawable.ic_gesture_swipe_left);
                break;
            }
            case 2007: {
                indicatorView.setText(R.string.assist_button);
                categoryIconView.setImageResource(R.drawable.ic_pref_double_tap);
                break;
            }
            case 2011: {
                indicatorView.setText(R.string.gesture_shake);
                categoryIconView.setImageResource(R.drawable.ic_gesture_shake);
                break;
            }
            case 2016: {
                indicatorView.setText(R.string.gesture_tap);
                // getDrawable may return null; the tint is then skipped and the null is still set,
                // which leaves the category icon empty.
                Drawable dl = ContextCompat.getDrawable(this, R.drawable.ic_quick_tile);
                if (null != dl) {
                    ColorFilter cf = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.tile_icon_tint), PorterDuff.Mode.SRC_IN);
                    dl.setColorFilter(cf);
                }
                categoryIconView.setImageDrawable(dl);
                break;
            }
            default:
                break;
        }

        row.setOnClickListener(new ButtonItemClickAction(this, indicatorResId, buttonItem, 2));
    }

    /**
     * Shows the floating button position stored under Pos: 1 sides, 2 edge delay, 3 fixed, and 0
     * or any other value free. Only fixed shows the extra button. The row opens through
     * ButtonSettingsClickListener2 with code 0, and PositionAdapter.onClick calls this method
     * again after storing a new Pos.
     */
    public final void bindPositionRow() {
        binding.positionRow.root.setVisibility(View.VISIBLE);
        binding.positionRow.descriptionText.setVisibility(View.GONE);
        binding.positionRow.iconImage.setImageResource(R.drawable.ic_position);
        binding.positionRow.titleText.setText(R.string.fb_position);
        int selected = FloatingBtnSettings.getInstance().prefs.getInt("Pos", 0);
        if (selected == 3) {
            binding.positionRow.valueText.setText(R.string.fb_position_fixed);
            binding.positionRow.extraButton.setVisibility(View.VISIBLE);
            binding.positionRow.extraButton.setOnClickListener(new ActionClickListener(selected, this, 1));
        } else if (selected == 2) {
            binding.positionRow.valueText.setText(R.string.fb_position_edge_delay);
            binding.positionRow.extraButton.setVisibility(View.GONE);
            binding.positionRow.extraButton.setOnClickListener(new ButtonListItemClickListener(this, selected, 0));
        } else if (selected == 1) {
            binding.positionRow.valueText.setText(R.string.fb_position_sides);
            binding.positionRow.extraButton.setVisibility(View.GONE);
        } else {
            binding.positionRow.valueText.setText(R.string.fb_position_free);
            binding.positionRow.extraButton.setVisibility(View.GONE);
        }
        binding.positionRow.itemLayout.setOnClickListener(new ButtonSettingsClickListener2(this, 0));
    }

    /**
     * Draws one notification shortcut slot from the item ButtonActionSettings holds for buttonId,
     * read afresh through a new ButtonActionSettings. An empty slot shows the add icon and gets a
     * ButtonClickAction; a filled slot shows its remove and indicator icons, the remove icon gets
     * a ButtonItemClickAction and the slot a listener that receives both slot colours.
     */
    public final void bindShortcut(Context context, RelativeLayout root, ImageView mainIcon, ImageView removeIcon, ImageView indicatorIcon, final int buttonId) {
        final int selectedColor;
        final int normalColor;
        // The colored-toolbar resource selects the night pair of slot colours, otherwise the day
        // pair.
        if (ButtonMasterUtils.appContext.getResources().getBoolean(R.bool.main_page_colored_toolbar)) {
            selectedColor = ContextCompat.getColor(this, R.color.slot_selected_night);
            normalColor = ContextCompat.getColor(this, R.color.slot_dark);
        } else {
            selectedColor = ContextCompat.getColor(this, R.color.slot_selected_day);
            normalColor = ContextCompat.getColor(this, R.color.slot_light);
        }

        final ButtonItem buttonItem = new ButtonActionSettings(this).getSingle(buttonId);
        root.setVisibility(View.VISIBLE);
        if (buttonItem.isEmptyAction()) {
            mainIcon.setImageResource(R.drawable.ic_slot_add);
            indicatorIcon.setVisibility(View.INVISIBLE);
            removeIcon.setVisibility(View.INVISIBLE);
            root.setOnClickListener(new ButtonClickAction(buttonId, context, this));
        } else {
            indicatorIcon.setVisibility(View.VISIBLE);
            indicatorIcon.setColorFilter(selectedColor);
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(new ButtonItemClickAction(buttonId, context, this));
            root.setOnClickListener(new ButtonSettingsClickListener(this, buttonId, buttonItem, normalColor, selectedColor));

            final int actionType = buttonItem.getActionType();
            final ButtonIcon customIcon = buttonItem.getCustomIcon();
            // Icon source. A custom icon of type 1 loads from its resource and types 102, 3 and 4
            // from the custom icon file, which Glide decodes at the slot size; other custom types
            // leave the image unchanged. Without a custom icon, action types 1, 3 and 4 load their
            // resource URI through Glide when there is one, and everything else uses the item's
            // display icon.
            if (null != customIcon) {
                int iconType = customIcon.sourceType;
                if (iconType == 2) {
                    ((AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.animation_hourglass)).start();
                    ButtonIconCache.getInstance().init();
                    throw null;
                }
                if (iconType != 102 && iconType != 3 && iconType != 4) {
                    if (iconType == 1) {
                        mainIcon.setImageResource(customIcon.iconResId);
                    }
                } else {
                    final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.shortcut_slot_icon_size);
                    String path = ButtonMasterUtils.customIconPath(this, customIcon.key);
                    RequestBuilder<Bitmap> glideRequest = Glide.with(this)
                            .asBitmap().load(new File(path)).dontAnimate();
                    glideRequest.into(new ImageViewBitmapTarget(iconSize, iconSize, mainIcon));
                }
            } else if (actionType != 1 && actionType != 3 && actionType != 4) {
                mainIcon.setImageDrawable(buttonItem.loadDisplayIcon(false));
            } else {
                Uri resUri = buttonItem.getIconResourceUri();
                if (null == resUri) {
                    mainIcon.setImageDrawable(buttonItem.loadDisplayIcon(false));
                } else {
                    final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.shortcut_slot_icon_size);
                    RequestBuilder<Bitmap> glideRequest = Glide.with(context)
                            .asBitmap().load(resUri);
                    glideRequest.into(new ThumbnailImageTarget(iconSize, iconSize, mainIcon));
                }
            }
        }

        // Tint order: an explicit icon colour wins. Otherwise action types 1 and 3 keep their own
        // colours, custom icons are tinted only when isThemeColor is set, and plain display icons
        // take the selected colour through ImageView's default SRC_ATOP mode.
        if (buttonItem.isIconColorEnabled()) {
            mainIcon.setColorFilter(buttonItem.getIconColor());
        } else if (buttonItem.getActionType() != 1
                   && buttonItem.getActionType() != 3) {
            ButtonIcon customIcon = buttonItem.getCustomIcon();
            if (customIcon != null) {
                if (customIcon.isThemeColor) {
                    mainIcon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                } else {
                    mainIcon.clearColorFilter();
                }
            } else {
                mainIcon.setColorFilter(selectedColor);
            }
        } else {
            mainIcon.clearColorFilter();
        }
    }

    /**
     * Frames the four notification slots in a rounded, stroked rectangle whose fill and stroke
     * swap between the two slot colours with the colored-toolbar setting, then binds slots 1 to 4
     * to button ids 23, 20, 21 and 22 in that order.
     */
    public final void bindShortcutGrid() {
        int backgroundColor;
        int selectedColor;
        if (ButtonMasterUtils.appContext.getResources().getBoolean(R.bool.main_page_colored_toolbar)) {
            backgroundColor = ContextCompat.getColor(this, R.color.slot_dark);
            selectedColor = ContextCompat.getColor(this, R.color.slot_light);
        } else {
            backgroundColor = ContextCompat.getColor(this, R.color.slot_light);
            selectedColor = ContextCompat.getColor(this, R.color.slot_dark);
        }

        binding.shortcutGridLayout.setVisibility(View.VISIBLE);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(getResources().getDimensionPixelSize(R.dimen.shortcut_grid_stroke), selectedColor);
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.shortcut_grid_corner));
        background.setColor(backgroundColor);

        binding.shortcutGridLayout.setBackground(background);

        binding.shortcutGrid.root.setVisibility(View.VISIBLE);
        bindShortcut(this, binding.shortcutGrid.shortcutLayout1, binding.shortcutGrid.mainIcon1, binding.shortcutGrid.removeIcon1, binding.shortcutGrid.indicatorIcon1, 23);
        bindShortcut(this, binding.shortcutGrid.shortcutLayout2, binding.shortcutGrid.mainIcon2, binding.shortcutGrid.removeIcon2, binding.shortcutGrid.indicatorIcon2, 20);
        bindShortcut(this, binding.shortcutGrid.shortcutLayout3, binding.shortcutGrid.mainIcon3, binding.shortcutGrid.removeIcon3, binding.shortcutGrid.indicatorIcon3, 21);
        bindShortcut(this, binding.shortcutGrid.shortcutLayout4, binding.shortcutGrid.mainIcon4, binding.shortcutGrid.removeIcon4, binding.shortcutGrid.indicatorIcon4, 22);
    }

    /**
     * Loads customIcon into the large preview, applies the tint and reapplies the scale; a null
     * customIcon returns with nothing changed.
     */
    public final void applyIconPreview(ButtonItem buttonItem, ButtonIcon customIcon) {
        if (null == customIcon) {
            return;
        }
        int iconType = customIcon.sourceType;
        if (iconType == 2) {
            ((AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.animation_hourglass)).start();
            ButtonIconCache.getInstance().init();
            throw null;
        }
        // Types 1, 11 and 13 come from resources, 102, 3 and 4 from the custom icon file through
        // Glide; any other type keeps the previous image.
        if (iconType == 11 || iconType == 1) {
            binding.previewImage.setImageResource(customIcon.iconResId);
        } else if (iconType == 102 || iconType == 3 || iconType == 4) {
            String path = ButtonMasterUtils.customIconPath(this, customIcon.key);
            Glide.with(this).load(new File(path)).dontAnimate().into(binding.previewImage);
        } else if (iconType == 13) {
            binding.previewImage.setImageResource(customIcon.iconResId);
        }

        // Tint order: the item's explicit colour, then the theme colour when isThemeColor is set,
        // taking the dark variant when the app theme is 2, else no tint.
        if (buttonItem.isIconColorEnabled()) {
            binding.previewImage.setColorFilter(buttonItem.getIconColor(), PorterDuff.Mode.SRC_IN);
        } else if (customIcon.isThemeColor) {
            if (AppSettings.getInstance().getTheme() == 2) {
                int res = getResources().getColor(R.color.preview_icon_dark_theme);
                binding.previewImage.setColorFilter(res, PorterDuff.Mode.SRC_IN);
            } else {
                int res = getResources().getColor(R.color.preview_icon_light_theme);
                binding.previewImage.setColorFilter(res, PorterDuff.Mode.SRC_IN);
            }
        } else {
            binding.previewImage.clearColorFilter();
        }

        // Reapplies the current scale so a new image keeps the chosen size.
        applyScale(scale);
    }

    /**
     * Shows the stored shake Sensitivity, defaulting to 1 (medium); 0 is low and any other value
     * high. The row opens through ButtonSettingsClickListener3 with code 8.
     */
    public final void bindSensitivityRow() {
        binding.sensitivityRow.root.setVisibility(View.VISIBLE);
        binding.sensitivityRow.descriptionText.setVisibility(View.GONE);
        binding.sensitivityRow.iconImage.setImageResource(R.drawable.ic_sensitivity);
        binding.sensitivityRow.titleText.setText(R.string.shake_sensitivity);
        int selected = ShakePhoneSettings.getInstance().prefs.getInt("Sensitivity", 1);
        if (selected == 0) {
            binding.sensitivityRow.valueText.setText(R.string.sensitivity_low);
        } else if (selected == 1) {
            binding.sensitivityRow.valueText.setText(R.string.sensitivity_medium);
        } else {
            binding.sensitivityRow.valueText.setText(R.string.sensitivity_high);
        }
        binding.sensitivityRow.itemLayout.setOnClickListener(new ButtonSettingsClickListener3(this, 8));
    }

    /**
     * The switch is checked only while accessibility is enabled and AutoHideInApps is stored true,
     * and only then is the settings button shown and wired. The stored flag is left untouched when
     * accessibility is off, so the row turns checked again once accessibility is back and the
     * screen redraws.
     */
    public final void refreshAutoHideInApps() {
        boolean isAccessibilityEnabled = ServiceAppAccessibility.isAccessibilityEnabled();
        if (!isAccessibilityEnabled || !FloatingBtnSettings.getInstance().isAutoHideInApps()) {
            binding.autoHideInAppsRow.switchButton.setChecked(false);
            binding.autoHideInAppsRow.settingsButton.setVisibility(View.GONE);
            binding.autoHideInAppsRow.settingsButton.setOnClickListener(null);
        } else {
            binding.autoHideInAppsRow.switchButton.setChecked(true);
            binding.autoHideInAppsRow.settingsButton.setVisibility(View.VISIBLE);
            binding.autoHideInAppsRow.settingsButton.setOnClickListener(new ButtonSettingsClickListener2(this, 1));
        }
    }

    /**
     * Same rule for AutoShowInApps; its settings button is wired with listener code 9.
     */
    public final void refreshAutoShowInApps() {
        boolean isAccessibilityEnabled = ServiceAppAccessibility.isAccessibilityEnabled();
        if (!isAccessibilityEnabled || !FloatingBtnSettings.getInstance().isAutoShowInApps()) {
            binding.autoShowInAppsRow.switchButton.setChecked(false);
            binding.autoShowInAppsRow.settingsButton.setVisibility(View.GONE);
            binding.autoShowInAppsRow.settingsButton.setOnClickListener(null);
        } else {
            binding.autoShowInAppsRow.switchButton.setChecked(true);
            binding.autoShowInAppsRow.settingsButton.setVisibility(View.VISIBLE);
            binding.autoShowInAppsRow.settingsButton.setOnClickListener(new ButtonSettingsClickListener2(this, 9));
        }
    }

    /**
     * Updates the title field's icons and error from its current text, with a null Editable
     * counting as empty. The restore-default start icon appears when the text differs, ignoring
     * case, from the default name, or from the action name for custom id 31. refreshed is only
     * acted on in mode 2, where it shows the clear-text end icon.
     */
    public final void validateTitleInput(boolean refreshed) {
        boolean titleReserved;
        String stringTitle = (binding.titleInput.editText.getText() != null)
                ? binding.titleInput.editText.getText().toString() : "";
        if (mainItem.getCustomId() == 31) {
            titleReserved = !stringTitle.equalsIgnoreCase(mainItem.getActName());
        } else {
            titleReserved = !stringTitle.equalsIgnoreCase(mainItem.getDefaultName());
        }

        if (mode == 2) {
            if (refreshed) {
                inputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
                inputLayout.setEndIconDrawable(R.drawable.ic_clear_text);
                inputLayout.setEndIconVisible(true);
                inputLayout.setEndIconOnClickListener(new ButtonSettingsClickListener2(this, 10));
            } else {
                inputLayout.setEndIconDrawable(null);
                inputLayout.setEndIconVisible(false);
            }
        }

        if (titleReserved) {
            inputLayout.setStartIconDrawable(R.drawable.ic_restore_default);
            inputLayout.setStartIconVisible(true);
            inputLayout.setStartIconOnClickListener(new ButtonSettingsClickListener3(this, 11));
        } else {
            inputLayout.setStartIconDrawable(null);
            inputLayout.setStartIconVisible(false);
        }

        // Printable ASCII counts once, any other character twice
        int length = 0;
        for (int i = 0; i < stringTitle.length(); i++) {
            char c = stringTitle.charAt(i);
            if (c >= 32 && c <= 126) {
                length += 1;
            } else {
                length += 2;
            }
        }
        // Example: Morning Alarm weighs 13; ten accented letters weigh 20, exactly the mode 3
        // limit, and one more character raises the error. The error is only displayed;
        // saveSettings stores the text regardless.
        if (length > maxTitleLength) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getString(R.string.name_too_long));
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Stores percentage as scale and resizes the preview to baseIconSize * percentage / 100
     * pixels, truncated: a 132 px base at 75 gives 99 px. Width and height get the same value, so
     * the preview stays square.
     */
    public final void applyScale(float percentage) {
        this.scale = percentage;
        int prefSize = (int) (baseIconSize * percentage / 100f);
        ViewGroup.LayoutParams params = binding.previewImage.getLayoutParams();
        params.width = prefSize;
        params.height = prefSize;
        binding.previewImage.setLayoutParams(params);
    }

    /**
     * Shows and wires the idle settings button only while IdleEnabled is stored true; it reads the
     * preference, not the switch.
     */
    public final void refreshIdleRow() {
        View selectButton = binding.idleRow.settingsButton;
        if (FloatingBtnSettings.getInstance().prefs.getBoolean("IdleEnabled", false)) {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(new ButtonSettingsClickListener3(this, 10));
        } else {
            selectButton.setVisibility(View.GONE);
            selectButton.setOnClickListener(null);
        }
    }

    /**
     * Redraws the screen from stored state; setupUi, onResume, the setup callbacks, saves and the
     * broadcast receiver call it. Order: the enable switch from the feature's actual state, the
     * sliders, the battery row, the mode 1 toggles, the action rows, and last the visibility pass,
     * where a disabled feature or contentLocked hides most rows.
     */
    public final void refreshState() {
        if (mode == 1) {
            if (AppSettings.getInstance().isFloatingBallEnabled()) {
                binding.functionHeader.enableSwitch.setChecked(true);
            } else {
                binding.functionHeader.enableSwitch.setChecked(false);
            }
        } else if (mode == 12) {
            if (ServiceAssist.isEnabled()) {
                binding.functionHeader.enableSwitch.setChecked(true);
            } else {
                binding.functionHeader.enableSwitch.setChecked(false);
            }
        } else if (mode == 13) {
            if (AppSettings.getInstance().isShakePhoneEnabled()) {
                binding.functionHeader.enableSwitch.setChecked(true);
            } else {
                binding.functionHeader.enableSwitch.setChecked(false);
            }
        } else if (mode == 18) {
            if (ServiceMyCustomQuickTile.isEnabled()) {
                binding.functionHeader.enableSwitch.setChecked(true);
            } else {
                binding.functionHeader.enableSwitch.setChecked(false);
            }
        } else if (mode == 2) {
            if (AppSettings.getInstance().isNotificationEnabled()) {
                binding.functionHeader.enableSwitch.setChecked(true);
            } else {
                binding.functionHeader.enableSwitch.setChecked(false);
            }
        }
        if (mode == 1) {
            binding.opacitySlider.setValue(iconAlpha);
        }
        // The size controls show only for the floating button or a widget. The slider gets 2 *
        // scale - 100, truncated: 100 percent shows 100, 75 shows 50 and 50 shows 0.
        if (!isWidget && mode != 1) {
            sliderTitle.setVisibility(View.GONE);
            scaleSlider.setVisibility(View.GONE);
            binding.sizeHeader.root.setVisibility(View.GONE);
        } else {
            float progress = scale * 2 - 100;
            scaleSlider.setValue((int) progress);
            sliderTitle.setVisibility(View.VISIBLE);
            scaleSlider.setVisibility(View.VISIBLE);
            binding.sizeHeader.root.setVisibility(View.VISIBLE);
        }

        // The battery percentage row exists only for icons whose source type is 12, and its switch
        // defaults to checked.
        ButtonIcon customIcon = currentItem.loadCustomIcon(true);
        if (customIcon != null && customIcon.sourceType == 12) {
            binding.batteryPercentageRow.rowLayout.setVisibility(View.VISIBLE);
            binding.batteryPercentageRow.titleText.setText(R.string.battery_percentage);
            binding.batteryPercentageRow.iconImage.setImageResource(R.drawable.ic_battery);
            binding.batteryPercentageRow.rowLayout.setOnClickListener(batteryToggleListener);
            binding.batteryPercentageRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("BatteryPercentage", true));
        } else {
            binding.batteryPercentageRow.rowLayout.setVisibility(View.GONE);
        }
        // Each mode 1 toggle is loaded from its own preference with the same default its click
        // listener reads.
        if (mode == 1) {
            binding.autoHidePortraitRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("AutoHideInPortrait", false));
        }
        if (mode == 1) {
            binding.autoHideLandscapeRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("AutoHideInLandscape", false));
        }
        if (mode == 1) {
            binding.idleRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("IdleEnabled", false));
            refreshIdleRow();
        }
        if (mode == 1) {
            binding.vibrateRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("ActionVibrate", true));
        }
        if (mode == 1) {
            binding.playSoundRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("ActionPlaySound", true));
        }
        if (mode == 1) {
            binding.autoMoveRow.switchButton.setChecked(FloatingBtnSettings.getInstance().prefs.getBoolean("AutoMove", false));
        }
        if (mode == 1) {
            // The two in-app switches count as on only when accessibility is enabled, the same
            // rule as the refresh helpers.
            boolean isAccessibilityEnabled = ServiceAppAccessibility.isAccessibilityEnabled();
            refreshAutoHideInApps();
            binding.autoShowInAppsRow.switchButton.setChecked(isAccessibilityEnabled && FloatingBtnSettings.getInstance().isAutoShowInApps());

            refreshAutoShowInApps();
        }

        // Each mode binds its rows with its own indicator id; mode 2 draws the shortcut grid
        // instead of an action row and mode 13 adds the sensitivity row.
        if (mode == 1) {
            bindItemRow(mainItem, R.id.item_select_app, 2000);
            bindItemRow(doubleTapItem, R.id.item_double_tap, 2001);
            bindItemRow(longPressItem, R.id.item_long_press, 2002);
            bindItemRow(swipeUpItem, R.id.item_swipe_up, 2003);
            bindItemRow(swipeDownItem, R.id.item_swipe_down, 2004);
            bindItemRow(swipeRightItem, R.id.item_swipe_right, 2005);
            bindItemRow(swipeLeftItem, R.id.item_swipe_left, 2006);
            bindPositionRow();
        } else if (mode == 3) {
            bindItemRow(mainItem, R.id.item_select_app, 2008);
        } else if (mode == 2) {
            bindShortcutGrid();
        } else if (mode == 12) {
            bindItemRow(mainItem, R.id.item_select_app, 2007);
        } else if (mode == 13) {
            bindItemRow(mainItem, R.id.item_select_app, 2011);
            bindSensitivityRow();
        } else if (mode == 18) {
            bindItemRow(mainItem, R.id.item_select_app, 2016);
        }

        if (mode == 1) {
            // Mode 1 hides the floating button rows unless the ball is enabled and contentLocked
            // is false; the permission row follows the rule only while permission 2 is missing,
            // and the battery row only for type 12 icons.
            boolean showFloatingBall = AppSettings.getInstance().isFloatingBallEnabled() && !contentLocked;
            binding.buttonBackgroundRow.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.colorContainer.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.sizeHeader.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.sizeSlider.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.opacityHeader.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.opacitySlider.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionSingleTap.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionDoubleTap.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionSwipeUp.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionSwipeDown.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionSwipeLeft.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionSwipeRight.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.actionLongPress.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.idleRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.autoHidePortraitRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.autoHideLandscapeRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.autoHideInAppsRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.autoShowInAppsRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.vibrateRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.playSoundRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.positionRow.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            binding.autoMoveRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);

            if (ActivityFunctionPermissionRequester.isPermissionMissing(2)) {
                binding.permissionRow.root.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            }

            if (customIcon != null && customIcon.sourceType == 12) {
                binding.batteryPercentageRow.rowLayout.setVisibility(showFloatingBall ? View.VISIBLE : View.GONE);
            }
        } else if (mode == 13) {
            // Mode 13 applies the same enabled-and-unlocked rule to its action, sensitivity and,
            // while permission 6 is missing, permission rows.
            boolean enabled = AppSettings.getInstance().isShakePhoneEnabled() && !contentLocked;

            binding.actionSingleTap.root.setVisibility(enabled ? View.VISIBLE : View.GONE);
            binding.sensitivityRow.root.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (ActivityFunctionPermissionRequester.isPermissionMissing(6)) {
                binding.permissionRow.root.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        } else if (mode == 18) {
            // Mode 18 gates only its single action row on the tile being enabled and unlocked.
            boolean enabled = ServiceMyCustomQuickTile.isEnabled() && !contentLocked;
            binding.actionSingleTap.root.setVisibility(enabled ? View.VISIBLE : View.GONE);
        } else if (mode == 2) {
            // Mode 2 always hides the preview, title and single action rows; the grid, the
            // snapshot view and, while permission 3 is missing, the permission row follow the
            // enabled-and-unlocked rule.
            boolean showNotification = AppSettings.getInstance().isNotificationEnabled() && !contentLocked;
            binding.previewBackgroundRow.root.setVisibility(View.GONE);
            binding.previewContainer.setVisibility(View.GONE);
            binding.titleHeader.root.setVisibility(View.GONE);
            binding.titleInput.getRoot().setVisibility(View.GONE);
            binding.actionSingleTap.root.setVisibility(View.GONE);
            binding.shortcutGridLayout.setVisibility(showNotification ? View.VISIBLE : View.GONE);
            binding.snapshotView.setVisibility(showNotification ? View.VISIBLE : View.GONE);
            if (ActivityFunctionPermissionRequester.isPermissionMissing(3)) {
                binding.permissionRow.root.setVisibility(showNotification ? View.VISIBLE : View.GONE);
            }
        } else if (mode == 3) {
            // Mode 3 hides its header switch, so only contentLocked hides its settings; the widget
            // shows the size slider where the normal button shows the title field.
            boolean showSettings = !contentLocked;
            binding.previewContainer.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            binding.previewBackgroundRow.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            if (isWidget) {
                scaleSlider.setVisibility(showSettings ? View.VISIBLE : View.GONE);
                binding.sizeHeader.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            } else {
                binding.titleHeader.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
                binding.titleInput.getRoot().setVisibility(showSettings ? View.VISIBLE : View.GONE);
            }
            binding.actionSingleTap.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            if (ActivityFunctionPermissionRequester.isPermissionMissing(4)) {
                binding.permissionRow.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
            }
            binding.bottomBar.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        } else if (mode == 12) {
            // Mode 12 ignores contentLocked and depends only on the assist service state.
            boolean showSettings = ServiceAssist.isEnabled();
            binding.actionSingleTap.root.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only colour type 10000 is handled. The colour goes to the panel and currentItem, the
     * keyboard is closed when the title field holds focus, the preview is redrawn and a
     * non-finishing save stores the colour.
     */
    @Override
    public final void onColorChanged(int colorType, int color) {
        if (colorType == 10000) {
            binding.colorPanel.setColor(color);
            currentItem.setIconColor(color);
            View focus = getCurrentFocus();
            if (focus instanceof TextInputEditText) {
                hideKeyboard(focus);
            }
            applyIconPreview(currentItem, currentItem.loadCustomIcon(true));
            saveSettings(false, false);
        }
    }

    /**
     * The BaseActivity hook is answered with the ad request built by ButtonMasterUtils.
     */
    @Override
    public final AdConfig getThemeResources() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final void onSelectionCleared() {
    }

    /**
     * After the base setup: banner shown with false, a redraw, and a RefreshTaskDispatcher with
     * code 25 run one second later.
     */
    @Override
    public final void onSetupFinished() {
        super.onSetupFinished();
        showBanner(null, false);
        refreshState();
        runDelayed(new callbacks.RefreshTaskDispatcher(25, this), 1000L);
    }

    /**
     * On failure the banner is requested with true and the screen redrawn; no delayed task is
     * scheduled.
     */
    @Override
    public final void onSetupFailed() {
        showBanner(null, true);
        refreshState();
    }

    /**
     * Analytics screen name by mode; modes other than 1, 2 and 3 report an empty string.
     */
    @Override
    public final String getScreenName() {
        if (mode == 3) {
            return "ButtonSettingsHome";
        } else if (mode == 1) {
            return "ButtonSettingsFloating";
        } else if (mode == 2) {
            return "ButtonSettingsNotification";
        }
        return "";
    }

    @Override
    public final ViewGroup getBannerContainer() {
        return binding.bannerContainer;
    }

    @Override
    public final long getRewardDelay() {
        // Each clause holds unless its mode matches and that feature is enabled, so the result is
        // 3000 while the current feature is off and 0 once it is on. Mode 3 has no clause and
        // always gets 3000.
        boolean showRewardAds = (mode != 1 || !AppSettings.getInstance().isFloatingBallEnabled())
                && (mode != 2 || !AppSettings.getInstance().isNotificationEnabled())
                && (mode != 12 || !ServiceAssist.isEnabled())
                && (mode != 13 || !AppSettings.getInstance().isShakePhoneEnabled())
                && (mode != 18 || !ServiceMyCustomQuickTile.isEnabled());
        return showRewardAds ? 3_000 : 0;
    }

    /**
     * Resolves the mode, binds the layout, loads the items and builds the UI. setupUi needs
     * binding, currentItem, baseIconSize and maxTitleLength, so it runs last, and the mode 18
     * receiver is registered after it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored state takes precedence over the intent; a state without type gives -1 and the
        // intent is not consulted.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("type", -1);
            isWidget = savedInstanceState.getBoolean("isWidget");
            currentItem = (ButtonItem) savedInstanceState.getParcelable("buttonItem");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                mode = intent.getIntExtra("type", 3);
                isWidget = intent.getBooleanExtra("isWidget", false);
            }
        }

        // Zero or negative modes close at once with RESULT_CANCELED and a fade, before any view is
        // inflated.
        if (mode <= 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        // Bind the layout; a missing required view aborts with its resource name
        View root = getLayoutInflater().inflate(R.layout.activity_button_settings, null, false);
        ButtonSettingsBinding settingsBinding = null;
        int id;
        // Each lookup first stores its id in id; a missing view breaks out of the block with
        // settingsBinding still null, and the exception after the block names that id's resource.
        // The nested header, grid and preview-mode blocks keep their own id variables and throw
        // directly.
        missingId:
        {
            id = R.id.item_double_tap;
            View doubleTapView = ViewUtils.findChildViewById(root, id);
            if (doubleTapView == null) break missingId;
            ActionRowBinding actionDoubleTap = ActionRowBinding.bind(doubleTapView);
            id = R.id.item_long_press;
            View longPressView = ViewUtils.findChildViewById(root, id);
            if (longPressView == null) break missingId;
            ActionRowBinding actionLongPress = ActionRowBinding.bind(longPressView);
            id = R.id.item_select_app;
            View singleTapView = ViewUtils.findChildViewById(root, id);
            if (singleTapView == null) break missingId;
            ActionRowBinding actionSingleTap = ActionRowBinding.bind(singleTapView);
            id = R.id.item_swipe_down;
            View swipeDownView = ViewUtils.findChildViewById(root, id);
            if (swipeDownView == null) break missingId;
            ActionRowBinding actionSwipeDown = ActionRowBinding.bind(swipeDownView);
            id = R.id.item_swipe_left;
            View swipeLeftView = ViewUtils.findChildViewById(root, id);
            if (swipeLeftView == null) break missingId;
            ActionRowBinding actionSwipeLeft = ActionRowBinding.bind(swipeLeftView);
            id = R.id.item_swipe_right;
            View swipeRightView = ViewUtils.findChildViewById(root, id);
            if (swipeRightView == null) break missingId;
            ActionRowBinding actionSwipeRight = ActionRowBinding.bind(swipeRightView);
            id = R.id.item_swipe_up;
            View swipeUpView = ViewUtils.findChildViewById(root, id);
            if (swipeUpView == null) break missingId;
            ActionRowBinding actionSwipeUp = ActionRowBinding.bind(swipeUpView);
            id = R.id.auto_hide_in_apps_row;
            View autoHideInAppsView = ViewUtils.findChildViewById(root, id);
            if (autoHideInAppsView == null) break missingId;
            SwitchRowBinding autoHideInAppsRow = SwitchRowBinding.bind(autoHideInAppsView);
            id = R.id.auto_hide_landscape_row;
            View autoHideLandscapeView = ViewUtils.findChildViewById(root, id);
            if (autoHideLandscapeView == null) break missingId;
            SwitchRowBinding autoHideLandscapeRow = SwitchRowBinding.bind(autoHideLandscapeView);
            id = R.id.auto_hide_portrait_row;
            View autoHidePortraitView = ViewUtils.findChildViewById(root, id);
            if (autoHidePortraitView == null) break missingId;
            SwitchRowBinding autoHidePortraitRow = SwitchRowBinding.bind(autoHidePortraitView);
            id = R.id.auto_move_row;
            View autoMoveView = ViewUtils.findChildViewById(root, id);
            if (autoMoveView == null) break missingId;
            SwitchRowBinding autoMoveRow = SwitchRowBinding.bind(autoMoveView);
            id = R.id.auto_show_in_apps_row;
            View autoShowInAppsView = ViewUtils.findChildViewById(root, id);
            if (autoShowInAppsView == null) break missingId;
            SwitchRowBinding autoShowInAppsRow = SwitchRowBinding.bind(autoShowInAppsView);
            id = R.id.battery_percentage_row;
            View batteryPercentageView = ViewUtils.findChildViewById(root, id);
            if (batteryPercentageView == null) break missingId;
            SwitchRowBinding batteryPercentageRow = SwitchRowBinding.bind(batteryPercentageView);
            id = R.id.editor_name_field;
            View titleInputView = ViewUtils.findChildViewById(root, id);
            if (titleInputView == null) break missingId;
            TitleInputBinding titleInput = TitleInputBinding.bind(titleInputView);
            id = R.id.editor_name_header;
            View titleHeaderView = ViewUtils.findChildViewById(root, id);
            if (titleHeaderView == null) break missingId;
            HeaderRowBinding titleHeader = HeaderRowBinding.bindHeader(titleHeaderView);
            id = R.id.opacity_header;
            View opacityHeaderView = ViewUtils.findChildViewById(root, id);
            if (opacityHeaderView == null) break missingId;
            HeaderRowBinding opacityHeader = HeaderRowBinding.bindHeader(opacityHeaderView);
            id = R.id.opacity_slider;
            Slider opacitySlider = (Slider) ViewUtils.findChildViewById(root, id);
            if (opacitySlider == null) break missingId;
            id = R.id.position_row;
            View positionView = ViewUtils.findChildViewById(root, id);
            if (positionView == null) break missingId;
            ActionRowBinding positionRow = ActionRowBinding.bind(positionView);
            id = R.id.size_header;
            View sizeHeaderView = ViewUtils.findChildViewById(root, id);
            if (sizeHeaderView == null) break missingId;
            HeaderRowBinding sizeHeader = HeaderRowBinding.bindHeader(sizeHeaderView);
            id = R.id.size_slider;
            Slider sizeSlider = (Slider) ViewUtils.findChildViewById(root, id);
            if (sizeSlider == null) break missingId;
            id = R.id.permission_button_first;
            Button secondaryButton = (Button) ViewUtils.findChildViewById(root, id);
            if (secondaryButton == null) break missingId;
            id = R.id.editor_color_switch;
            MySwitchButton colorSwitch = (MySwitchButton) ViewUtils.findChildViewById(root, id);
            if (colorSwitch == null) break missingId;
            id = R.id.editor_color_panel;
            ColorPanelView colorPanel = (ColorPanelView) ViewUtils.findChildViewById(root, id);
            if (colorPanel == null) break missingId;
            id = R.id.editor_icon_row;
            RelativeLayout colorRow = (RelativeLayout) ViewUtils.findChildViewById(root, id);
            if (colorRow == null) break missingId;
            id = R.id.color_label_layout;
            // Some views are only checked for presence and are not kept in the binding.
            if ((RelativeLayout) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.color_panel_layout;
            if ((RelativeLayout) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.function_header;
            View headerView = ViewUtils.findChildViewById(root, id);
            if (headerView == null) break missingId;

            // The function header requires nine children but keeps five: the card, switch, icon
            // and the two text views.
            FunctionHeaderBinding functionHeader = null;
            int headerId = R.id.listitem_checkbox_cover;
            headerMissing:
            {
                if (ViewUtils.findChildViewById(headerView, headerId) == null) break headerMissing;
                headerId = R.id.function_header_card;
                MaterialCardView headerCard = (MaterialCardView) ViewUtils.findChildViewById(headerView, headerId);
                if (headerCard == null) break headerMissing;
                headerId = R.id.listitem_switch_button;
                MySwitchButton headerSwitch = (MySwitchButton) ViewUtils.findChildViewById(headerView, headerId);
                if (headerSwitch == null) break headerMissing;
                headerId = R.id.listitem_item_icon;
                ImageView headerIcon = (ImageView) ViewUtils.findChildViewById(headerView, headerId);
                if (headerIcon == null) break headerMissing;
                headerId = R.id.text_title;
                TextView headerSummary = (TextView) ViewUtils.findChildViewById(headerView, headerId);
                if (headerSummary == null) break headerMissing;
                headerId = R.id.text_subtitle;
                TextView headerNote = (TextView) ViewUtils.findChildViewById(headerView, headerId);
                if (headerNote == null) break headerMissing;
                headerId = R.id.listitem_text_layout;
                if ((LinearLayout) ViewUtils.findChildViewById(headerView, headerId) == null) break headerMissing;
                headerId = R.id.listitem_extra_layout;
                if ((RelativeLayout) ViewUtils.findChildViewById(headerView, headerId) == null) break headerMissing;
                headerId = R.id.listitem_arrow;
                if ((ImageView) ViewUtils.findChildViewById(headerView, headerId) == null) break headerMissing;
                functionHeader = new FunctionHeaderBinding((RelativeLayout) headerView, headerCard, headerSwitch, headerIcon, headerSummary, headerNote);
            }
            if (functionHeader == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(headerView.getResources().getResourceName(headerId)));
            }

            id = R.id.permission_button_second;
            Button applyButton = (Button) ViewUtils.findChildViewById(root, id);
            if (applyButton == null) break missingId;
            id = R.id.editor_color_switch_row;
            LinearLayout colorContainer = (LinearLayout) ViewUtils.findChildViewById(root, id);
            if (colorContainer == null) break missingId;
            id = R.id.editor_content;
            if ((LinearLayout) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.button_background_row;
            View buttonBackgroundView = ViewUtils.findChildViewById(root, id);
            if (buttonBackgroundView == null) break missingId;
            HeaderRowBinding buttonBackgroundRow = HeaderRowBinding.bind(buttonBackgroundView);
            id = R.id.idle_row;
            View idleView = ViewUtils.findChildViewById(root, id);
            if (idleView == null) break missingId;
            SwitchRowBinding idleRow = SwitchRowBinding.bind(idleView);
            id = R.id.flashlight_ad_container;
            FrameLayout bannerContainer = (FrameLayout) ViewUtils.findChildViewById(root, id);
            if (bannerContainer == null) break missingId;
            id = R.id.fb_pos_change_message;
            if ((TextView) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.content_layout;
            // The view with id content_layout is kept as bottomBar, the bar refreshState hides in
            // mode 3 while locked; the binding's contentLayout is the permission_footer view found
            // further down.
            LinearLayout bottomBar = (LinearLayout) ViewUtils.findChildViewById(root, id);
            if (bottomBar == null) break missingId;
            id = R.id.permission_scroll;
            if ((NestedScrollView) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.shortcut_grid;
            View gridView = ViewUtils.findChildViewById(root, id);
            if (gridView == null) break missingId;

            // All four slots, icons, remove icons and indicators must exist before the grid
            // binding is built; the first absent one is named in the exception.
            ShortcutGridBinding shortcutGrid = null;
            int gridId = R.id.shortcut_slot_1;
            gridMissing:
            {
                RelativeLayout shortcutLayout1 = (RelativeLayout) ViewUtils.findChildViewById(gridView, gridId);
                if (shortcutLayout1 == null) break gridMissing;
                gridId = R.id.shortcut_slot_2;
                RelativeLayout shortcutLayout2 = (RelativeLayout) ViewUtils.findChildViewById(gridView, gridId);
                if (shortcutLayout2 == null) break gridMissing;
                gridId = R.id.shortcut_slot_3;
                RelativeLayout shortcutLayout3 = (RelativeLayout) ViewUtils.findChildViewById(gridView, gridId);
                if (shortcutLayout3 == null) break gridMissing;
                gridId = R.id.shortcut_slot_4;
                RelativeLayout shortcutLayout4 = (RelativeLayout) ViewUtils.findChildViewById(gridView, gridId);
                if (shortcutLayout4 == null) break gridMissing;
                gridId = R.id.shortcut_icon_1;
                ImageView mainIcon1 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (mainIcon1 == null) break gridMissing;
                gridId = R.id.shortcut_icon_2;
                ImageView mainIcon2 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (mainIcon2 == null) break gridMissing;
                gridId = R.id.shortcut_icon_3;
                ImageView mainIcon3 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (mainIcon3 == null) break gridMissing;
                gridId = R.id.shortcut_icon_4;
                ImageView mainIcon4 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (mainIcon4 == null) break gridMissing;
                gridId = R.id.shortcut_remove_1;
                ImageView removeIcon1 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (removeIcon1 == null) break gridMissing;
                gridId = R.id.shortcut_remove_2;
                ImageView removeIcon2 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (removeIcon2 == null) break gridMissing;
                gridId = R.id.shortcut_remove_3;
                ImageView removeIcon3 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (removeIcon3 == null) break gridMissing;
                gridId = R.id.shortcut_remove_4;
                ImageView removeIcon4 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (removeIcon4 == null) break gridMissing;
                gridId = R.id.shortcut_indicator_1;
                ImageView indicatorIcon1 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (indicatorIcon1 == null) break gridMissing;
                gridId = R.id.shortcut_indicator_2;
                ImageView indicatorIcon2 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (indicatorIcon2 == null) break gridMissing;
                gridId = R.id.shortcut_indicator_3;
                ImageView indicatorIcon3 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (indicatorIcon3 == null) break gridMissing;
                gridId = R.id.shortcut_indicator_4;
                ImageView indicatorIcon4 = (ImageView) ViewUtils.findChildViewById(gridView, gridId);
                if (indicatorIcon4 == null) break gridMissing;
                LinearLayout gridLayout = (LinearLayout) gridView;
                shortcutGrid = new ShortcutGridBinding(gridLayout, shortcutLayout1,
                        shortcutLayout2, shortcutLayout3, shortcutLayout4, mainIcon1,
                        mainIcon2, mainIcon3, mainIcon4, removeIcon1, removeIcon2,
                        removeIcon3, removeIcon4, indicatorIcon1, indicatorIcon2, indicatorIcon3,
                        indicatorIcon4);
            }
            if (shortcutGrid == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(gridView.getResources().getResourceName(gridId)));
            }

            id = R.id.shortcut_grid_layout;
            RelativeLayout shortcutGridLayout = (RelativeLayout) ViewUtils.findChildViewById(root, id);
            if (shortcutGridLayout == null) break missingId;
            id = R.id.snapshot_view;
            View snapshotView = ViewUtils.findChildViewById(root, id);
            if (snapshotView == null) break missingId;
            id = R.id.permission_row;
            View permissionView = ViewUtils.findChildViewById(root, id);
            if (permissionView == null) break missingId;
            HeaderRowBinding permissionRow = HeaderRowBinding.bind(permissionView);
            id = R.id.editor_preview_icon;
            ImageView previewImage = (ImageView) ViewUtils.findChildViewById(root, id);
            if (previewImage == null) break missingId;
            id = R.id.preview_overlay;
            RelativeLayout previewOverlay = (RelativeLayout) ViewUtils.findChildViewById(root, id);
            if (previewOverlay == null) break missingId;
            id = R.id.preview_container;
            FrameLayout previewContainer = (FrameLayout) ViewUtils.findChildViewById(root, id);
            if (previewContainer == null) break missingId;
            id = R.id.preview_background_row;
            View previewBackgroundView = ViewUtils.findChildViewById(root, id);
            if (previewBackgroundView == null) break missingId;
            HeaderRowBinding previewBackgroundRow = HeaderRowBinding.bindHeader(previewBackgroundView);
            id = R.id.preview_background_image;
            if ((ImageView) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.permission_footer_scroll;
            ScrollView scrollView = (ScrollView) ViewUtils.findChildViewById(root, id);
            if (scrollView == null) break missingId;
            id = R.id.permission_footer;
            RelativeLayout contentLayout = (RelativeLayout) ViewUtils.findChildViewById(root, id);
            if (contentLayout == null) break missingId;
            id = R.id.sensitivity_row;
            View sensitivityView = ViewUtils.findChildViewById(root, id);
            if (sensitivityView == null) break missingId;
            ActionRowBinding sensitivityRow = ActionRowBinding.bind(sensitivityView);
            id = R.id.play_sound_row;
            View playSoundView = ViewUtils.findChildViewById(root, id);
            if (playSoundView == null) break missingId;
            SwitchRowBinding playSoundRow = SwitchRowBinding.bind(playSoundView);
            id = R.id.preview_mode;
            View previewModeView = ViewUtils.findChildViewById(root, id);
            if (previewModeView == null) break missingId;

            // The preview-mode group is validated only; previewModeLayout is not stored anywhere.
            boolean previewModeBound = false;
            int previewModeId = R.id.text_title;
            previewModeMissing:
            {
                if ((TextView) ViewUtils.findChildViewById(previewModeView, previewModeId) == null) break previewModeMissing;
                previewModeId = R.id.preview_mode_group;
                if ((MaterialButtonToggleGroup) ViewUtils.findChildViewById(previewModeView, previewModeId) == null) break previewModeMissing;
                previewModeId = R.id.preview_mode_light;
                if ((MaterialButton) ViewUtils.findChildViewById(previewModeView, previewModeId) == null) break previewModeMissing;
                previewModeId = R.id.preview_mode_dark;
                if ((MaterialButton) ViewUtils.findChildViewById(previewModeView, previewModeId) == null) break previewModeMissing;
                RelativeLayout previewModeLayout = (RelativeLayout) previewModeView;
                previewModeBound = true;
            }
            if (!previewModeBound) {
                throw new NullPointerException("Missing required view with ID: ".concat(previewModeView.getResources().getResourceName(previewModeId)));
            }

            id = R.id.text_title;
            if ((TextView) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.toolbarLayout;
            if ((MaterialToolbar) ViewUtils.findChildViewById(root, id) == null) break missingId;
            id = R.id.vibrate_row;
            View vibrateView = ViewUtils.findChildViewById(root, id);
            if (vibrateView == null) break missingId;
            SwitchRowBinding vibrateRow = SwitchRowBinding.bind(vibrateView);
            settingsBinding = new ButtonSettingsBinding((CoordinatorLayout) root, actionDoubleTap,
                    actionLongPress, actionSingleTap, actionSwipeDown, actionSwipeLeft, actionSwipeRight, actionSwipeUp,
                    autoHideInAppsRow, autoHideLandscapeRow, autoHidePortraitRow, autoMoveRow, autoShowInAppsRow,
                    batteryPercentageRow, titleInput, titleHeader, opacityHeader, opacitySlider, positionRow,
                    sizeHeader, sizeSlider, secondaryButton, colorSwitch, colorPanel, colorRow, functionHeader,
                    applyButton, colorContainer, buttonBackgroundRow, idleRow, bannerContainer, bottomBar,
                    shortcutGrid, shortcutGridLayout, snapshotView, permissionRow, previewImage, previewOverlay,
                    previewContainer, previewBackgroundRow, scrollView, contentLayout, sensitivityRow,
                    playSoundRow, vibrateRow);
        }
        if (settingsBinding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        // From here binding is non-null, and setContentView shows its root CoordinatorLayout.
        binding = settingsBinding;
        setContentView(binding.rootView);

        // Enables up navigation when the theme provides an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        int[] location = new int[2];
        getWindow().getDecorView().getLocationInWindow(location);
        getWindow().getDecorView().getLocationOnScreen(location);

        // The item store and the permission helper must exist before the items load and before
        // onRequestPermissionsResult forwards to the helper.
        itemRepository = new ButtonActionSettings(this);
        permissionHelper = new PermissionRequester(this);

        DisplayUtils.getScreenSize(-1, this, false, false);
        DisplayUtils.getOrientation(this);
        getResources().getDimensionPixelOffset(R.dimen.preview_margin_horizontal);
        getResources().getDimensionPixelOffset(R.dimen.preview_margin_vertical);
        // Base pixel size that applyScale multiplies by the percentage.
        baseIconSize = getResources().getDimensionPixelSize(R.dimen.shortcut_icon_size);

        // The restored item is read again; only mode 1 keeps it, as every other branch below
        // assigns currentItem anew.
        if (savedInstanceState != null) {
            currentItem = (ButtonItem) savedInstanceState.getParcelable("buttonItem");
        }
        // Loads mainItem from the mode's key; mode 1 also loads its six gesture slots.
        if (mode == 1) {
            mainItem = itemRepository.getSingle(mode);
            doubleTapItem = itemRepository.getDouble(mode);
            longPressItem = itemRepository.getLong(mode);
            swipeUpItem = itemRepository.getSwipeUp(mode);
            swipeDownItem = itemRepository.getSwipeDown(mode);
            swipeRightItem = itemRepository.getSwipeRight(mode);
            swipeLeftItem = itemRepository.getSwipeLeft(mode);
        } else if (mode == 12) {
            mainItem = itemRepository.getAssistant();
        } else if (mode == 13) {
            mainItem = itemRepository.getShake();
        } else if (mode == 18) {
            mainItem = itemRepository.getQuickSettings();
        } else {
            mainItem = itemRepository.getSingle(mode);
        }

        // Mode 1 edits the floating ball's own item and adopts its scale and alpha as slider
        // starting values. Modes 12, 13 and 18 load their item a second time, so currentItem and
        // mainItem are separate objects there. Other modes edit mainItem directly.
        if (mode == 1) {
            if (currentItem == null) {
                currentItem = FloatingBtnSettings.getInstance().getButtonItem();
                currentItem.setButtonDisplayPlace(mode);
            }

            ButtonIcon customIcon = currentItem.loadCustomIcon(true);
            scale = customIcon.scale;
            iconAlpha = customIcon.alpha;
        } else if (mode == 12) {
            currentItem = itemRepository.getAssistant();
        } else if (mode == 13) {
            currentItem = itemRepository.getShake();
        } else if (mode == 18) {
            currentItem = itemRepository.getQuickSettings();
        } else {
            mainItem.setButtonDisplayPlace(mode);
            currentItem = mainItem;
        }

        // The widget restores its last scale, 100 when none is stored.
        if (mode == 3) {
            if (isWidget) {
                if (AppWidgetSettings.instance == null) {
                    synchronized (AppWidgetSettings.LOCK) {
                        if (AppWidgetSettings.instance == null) {
                            AppWidgetSettings.instance = new AppWidgetSettings();
                        }
                    }
                }
                scale = AppWidgetSettings.instance.prefs.getFloat("LastScale", 100.0F);
            }
            // The title length limit is 20 weighted characters in mode 3 and 30 in mode 2; other
            // modes keep the field default of 20.
            maxTitleLength = 20;
        } else if (mode == 2) {
            maxTitleLength = 30;
        }

        setupUi();

        // The receiver is tied to mode 18 both here and in onDestroy.
        if (mode == 18) {
            final IntentFilter localBroadcastFilter = new IntentFilter();
            localBroadcastFilter.addAction("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                            .registerReceiver(stateReceiver, localBroadcastFilter);
        }
    }

    /**
     * Sends true to sendShowHideIcon, the counterpart of the false onResume sends for modes other
     * than 1, unregisters the mode 18 receiver and removes the layout listener in case it never
     * fired. Both removals swallow exceptions; a failed unregister is logged.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        ServiceFloatingBall.sendShowHideIcon(this, true);
        if (mode == 18) {
            try {
                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                                .unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                ViewUtils.logError("ActivityButtonSettings", e.getMessage());
            }
        }

        try {
            ViewTreeObserver viewTreeObserver = binding.rootView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The permission helper sees the results before the base class does.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resumes a flow left for the accessibility settings: a pending auto-hide or auto-show request
     * opens its chooser only when accessibility is now enabled, and the flag is cleared either
     * way. At most one pending flag is handled per resume, in the order hide, show, refresh.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (pendingHideInApps) {
            pendingHideInApps = false;
            if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                showAutoHideAppChooser(false);
            }
        } else if (pendingShowInApps) {
            pendingShowInApps = false;
            if (ServiceAppAccessibility.isAccessibilityEnabled()) {
                showAutoShowAppChooser(false);
            }
        } else if (pendingRefresh) {
            pendingRefresh = false;
            refreshState();
        }
        // Modes other than 1 send false to sendShowHideIcon on each resume; mode 18 also redraws
        // each time to pick up the tile state.
        if (mode != 1) {
            ServiceFloatingBall.sendShowHideIcon(ButtonMasterUtils.appContext, false);
        }
        if (mode == 18) {
            refreshState();
        }
    }

    /**
     * The two in-app flags are set by the auto-hide and auto-show listeners before the user is
     * sent to accessibility setup; pendingRefresh triggers one redraw on the next resume.
     */
    public boolean pendingHideInApps;
    public boolean pendingShowInApps;
    public boolean pendingRefresh;

    /**
     * Saves the mode, the edited item and the widget flag that onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("type", mode);
        outState.putParcelable("buttonItem", currentItem);
        outState.putBoolean("isWidget", isWidget);
        super.onSaveInstanceState(outState);
    }

    /**
     * Freezes view into an ARGB_8888 bitmap, shows it as snapshotView's background, then slides
     * the live view up by 1.5 times its parent's height while fading to half over 700 ms. The size
     * check matters because Bitmap.createBitmap throws for a zero width or height, so an
     * unmeasured view is skipped.
     */
    public final void animateSnapshot(RelativeLayout view) {
        if (null != view && view.getVisibility() == View.VISIBLE) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);

                binding.snapshotView.setBackground(new BitmapDrawable(getResources(), bitmap));
                binding.snapshotView.setVisibility(View.VISIBLE);

                TranslateAnimation t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.5f);
                AlphaAnimation a = new AlphaAnimation(1f, 0.5f);
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(t);
                as.addAnimation(a);
                as.setInterpolator(new AccelerateDecelerateInterpolator());
                as.setDuration(700L);

                view.startAnimation(as);
            }
        }
    }

    /**
     * Adapter for the position dialog with one row per Pos value, labelled in the order 0 free, 1
     * sides, 2 edge delay, 3 fixed, so a row's index is the value it stores. It reaches the
     * activity only through a weak reference; a row click stores the new position and dismisses
     * the dialog.
     */
    public static final class PositionAdapter extends BaseAdapter implements View.OnClickListener {

        public final ArrayList<String> labels = new ArrayList<>();
        public final WeakReference<ActivityButtonSettings> activityRef;
        public final LayoutInflater inflater;
        public final PositionListener listener;
        public AlertDialogFragment dialog;
        public final int selectedIndex;

        /**
         * pos marks the checked row. listener must be a MultiCallback whose target is the activity
         * and whose value is the current position, since onClick casts it that way.
         */
        public PositionAdapter(ActivityButtonSettings activity, AlertDialogFragment alertDialogFragment, int pos, MultiCallback listener) {
            activityRef = new WeakReference<>(activity);
            inflater = activity.getLayoutInflater();
            this.listener = listener;
            this.dialog = alertDialogFragment;
            selectedIndex = pos;

            labels.add(activity.getString(R.string.fb_position_free));
            labels.add(activity.getString(R.string.fb_position_sides));
            labels.add(activity.getString(R.string.fb_position_edge_delay));
            labels.add(activity.getString(R.string.fb_position_fixed));
        }

        @Override
        public final int getCount() {
            return labels.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        /**
         * Reuses convertView through the holder in its tag; every bind resets the holder's
         * position so onClick reads the row's current index.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PositionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_position, null, false);
                convertView.setOnClickListener(this);

                holder = new PositionViewHolder();
                holder.radioBox = (CustomRadioBox) convertView.findViewById(R.id.position_radio);
                holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                convertView.findViewById(R.id.listitem_checkbox_cover);
                holder.infoView = convertView.findViewById(R.id.position_info);
                convertView.setTag(holder);
            } else {
                holder = (PositionViewHolder) convertView.getTag();
            }
            holder.position = position;
            final String label = labels.get(position);
            holder.titleView.setText(label);
            // Only row 3 shows the info button, wired to the same ActionClickListener the fixed
            // position's extra button uses.
            if (position == 3) {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setOnClickListener(new ActionClickListener(position, activityRef.get(), 1));
            } else {
                holder.infoView.setVisibility(View.GONE);
            }

            if (selectedIndex == position) {
                holder.radioBox.setChecked(true);
            } else {
                holder.radioBox.setChecked(false);
            }

            return convertView;
        }

        public interface PositionListener {
        }

        /**
         * Ignored once the activity has been collected or for a view without a holder. The
         * comparison is with the callback's value rather than selectedIndex; choosing the current
         * position only closes the dialog.
         */
        @Override
        public final void onClick(View view) {
            if (activityRef.get() == null) {
                return;
            }
            PositionViewHolder holder = (PositionViewHolder) view.getTag();
            if (null == holder) {
                return;
            }
            final int position = holder.position;
            MultiCallback changeListener = (MultiCallback) listener;
            ActivityButtonSettings activitySettings = (ActivityButtonSettings) changeListener.target;
            if (changeListener.value != position) {
                // The new index is stored under Pos, value first as this store's putInt takes it,
                // the ball service reloads, and the row label is redrawn.
                FloatingBtnSettings.getInstance().prefs.putInt(position, "Pos");
                ServiceFloatingBall.sendSettingsUpdate();
                activitySettings.bindPositionRow();
            }

            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is
            // saved, and nulling dialog keeps a second tap from dismissing again.
            if (null != dialog) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
        }

        /**
         * Per-row views and index, kept in the row's tag.
         */
        public static final class PositionViewHolder {
            public View infoView;
            public CustomRadioBox radioBox;
            public TextView titleView;
            public int position;
        }
    }

    /**
     * Hides the soft keyboard for view's window, then clears the view's focus.
     */
    public final void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * One-time wiring once the binding and items are ready: the header per mode, preview size and
     * visibility, the colour row, the title field, the sliders, the permission row, the mode 1
     * toggle rows and the bottom bar, ending with refreshState to load their values.
     */
    public final void setupUi() {
        ScrollView scrollView = binding.scrollView;

        if (mode == 1) {
            setTitle(R.string.floating_button);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            binding.functionHeader.summaryText.setText(R.string.floating_button_summary);
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_floating_button);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            binding.functionHeader.enableSwitch.setOnClickListener(new ButtonSettingsClickListener3(this, 0));
        } else if (mode == 2) {
            setTitle(R.string.notification_button);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            binding.functionHeader.summaryText.setText(R.string.notification_shortcuts_summary);
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_notification_button);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            binding.functionHeader.enableSwitch.setOnClickListener(new ButtonSettingsClickListener2(this, 4));
        } else if (mode == 3) {
            setTitle(R.string.home_screen_button);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            binding.functionHeader.summaryText.setText(R.string.home_screen_button_summary);
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_home_button);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            // Mode 3 hides the header switch; refreshState then gates its rows on contentLocked
            // alone.
            binding.functionHeader.enableSwitch.setVisibility(View.GONE);
        } else if (mode == 12) {
            setTitle(R.string.assist_button);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            binding.functionHeader.summaryText.setText(R.string.assist_button_summary);
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_assist);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            binding.functionHeader.enableSwitch.setOnClickListener(new ButtonSettingsClickListener3(this, 4));
        } else if (mode == 13) {
            setTitle(R.string.shake_phone);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            binding.functionHeader.summaryText.setText(R.string.shake_phone_summary);
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_shake);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            binding.functionHeader.enableSwitch.setOnClickListener(new ButtonSettingsClickListener2(this, 5));
        } else if (mode == 18) {
            setTitle(R.string.quick_settings_button);
            binding.functionHeader.root.setVisibility(View.VISIBLE);
            binding.functionHeader.card.setStrokeWidth(0);

            // The tile summary embeds the app name between 【 and 】.
            binding.functionHeader.summaryText.setText(getString(R.string.custom_tile_summary, "【" + ButtonMasterUtils.getAppName() + "】"));
            binding.functionHeader.noteText.setVisibility(View.GONE);
            binding.functionHeader.iconImage.setImageResource(R.drawable.ic_pref_quick_settings);
            binding.functionHeader.iconImage.setColorFilter(ViewUtils.resolveColor(this, 2130903323, Color.BLUE), PorterDuff.Mode.SRC_IN);
            binding.functionHeader.enableSwitch.setOnClickListener(new ButtonSettingsClickListener3(this, 5));
        }

        View contentViewContainer = binding.previewContainer;
        ViewGroup.LayoutParams viewLayoutParams = contentViewContainer.getLayoutParams();
        // The widget preview takes its own height resource.
        if (isWidget) {
            viewLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.preview_height_widget);
        } else {
            viewLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.preview_height);
        }
        contentViewContainer.setLayoutParams(viewLayoutParams);
        ImageView previewImage = binding.previewImage;
        previewImage.setOnClickListener(new ButtonSettingsClickListener2(this, 6));

        // Only modes outside 1, 2, 12, 13 and 18 keep the preview container visible and clickable;
        // mode 1 shows the button background row instead.
        binding.previewOverlay.setVisibility(View.GONE);
        if (mode == 2) {
            contentViewContainer.setVisibility(View.GONE);
        } else if (mode == 1) {
            contentViewContainer.setVisibility(View.GONE);
            binding.buttonBackgroundRow.root.setVisibility(View.VISIBLE);
            binding.buttonBackgroundRow.titleText.setText(R.string.button_background);
            binding.buttonBackgroundRow.iconImage.setImageResource(R.drawable.ic_button_background);

            binding.buttonBackgroundRow.root.setOnClickListener(new ButtonSettingsClickListener3(this, 6));
        } else if (mode == 12 || mode == 13 || mode == 18) {
            contentViewContainer.setVisibility(View.GONE);
        } else {
            binding.previewBackgroundRow.root.setVisibility(View.VISIBLE);
            binding.previewBackgroundRow.titleText.setText(R.string.button_background);
            binding.previewBackgroundRow.iconImage.setImageResource(R.drawable.ic_button_background);

            contentViewContainer.setVisibility(View.VISIBLE);
            contentViewContainer.setOnClickListener(new ButtonSettingsClickListener2(this, 7));
        }

        // In modes 3, 11 and 1 the colour row starts with its switch unchecked and its panel
        // disabled in the theme's preview colour; onColorChanged later sets the chosen colour.
        boolean buttonsContainerVisible = mode == 3 || mode == 11 || mode == 1;
        if (buttonsContainerVisible) {
            binding.colorContainer.setVisibility(View.VISIBLE);
            binding.colorSwitch.setChecked(false);
            binding.colorContainer.setOnClickListener(new ButtonSettingsClickListener3(this, 7));

            int color;
            if (AppSettings.getInstance().getTheme() == 2) {
                color = getResources().getColor(R.color.preview_icon_dark_theme);
            } else {
                color = getResources().getColor(R.color.preview_icon_light_theme);
            }

            binding.colorRow.setOnClickListener(new ButtonSettingsClickListener2(this, 8));
            binding.colorPanel.setEnabled(false);
            binding.colorPanel.setColor(color);
        }

        // view tree
        ViewTreeObserver viewTreeObserver = binding.rootView.getViewTreeObserver();
        // The listener removes itself after the first layout and then, in mode 1, applies the
        // scale once the preview has real layout params.
        if (null != viewTreeObserver) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        // Modes 12, 13 and 18 have no preview, so no icon is loaded into it.
        if (mode != 12 && mode != 13 && mode != 18) {
            applyIconPreview(currentItem, currentItem.loadCustomIcon(true));
        }

        inputLayout = binding.titleInput.inputLayout;
        // Only the non-widget home-screen button edits its name: the field is filled with the
        // display name and validated, and each change validates and saves.
        if (mode == 3 && !isWidget) {
            binding.titleHeader.root.setVisibility(View.VISIBLE);
            binding.titleHeader.titleText.setText(R.string.button_name);
            binding.titleHeader.iconImage.setImageResource(R.drawable.ic_edit_name);

            binding.titleInput.getRoot().setVisibility(View.VISIBLE);
            originalText = currentItem.getDisplayName();
            binding.titleInput.editText.setText(currentItem.getDisplayName());

            validateTitleInput(false);

            binding.titleInput.editText.setOnFocusChangeListener(new SettingsFocusChangeListener(1));
            binding.titleInput.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    boolean refresh = false;
                    if (charSequence != originalText) {
                        originalText = String.valueOf(charSequence);
                        refresh = true;
                    }
                    validateTitleInput(refresh);
                    // Each keystroke runs saveSettings(false, false), which in mode 3 updates the
                    // custom name in memory without closing the screen.
                    saveSettings(false, false);
                }

                @Override
                public final void afterTextChanged(Editable editable) {
                }
            });
        }
        // Mode 1 opacity header and slider, with a DialogCallback label formatter.
        if (mode == 1) {
            binding.opacityHeader.root.setVisibility(View.VISIBLE);
            binding.opacitySlider.setVisibility(View.VISIBLE);

            binding.opacityHeader.iconImage.setImageResource(R.drawable.ic_opacity);
            binding.opacityHeader.titleText.setText(getResources().getString(R.string.opacity));
            binding.opacitySlider.addOnChangeListener(iconSizeSliderListener);
            binding.opacitySlider.setLabelFormatter(new DialogCallback(9));
        }
        // The size header and slider are prepared in every mode; refreshState decides whether they
        // show.
        HeaderRowBinding sliderRowBinding = binding.sizeHeader;
        sliderTitle = sliderRowBinding.titleText;
        sliderRowBinding.iconImage.setImageResource(R.drawable.ic_size);
        sliderTitle.setText(getResources().getString(R.string.icon_size));
        scaleSlider = binding.sizeSlider;
        scaleSlider.addOnChangeListener(scaleSliderListener);
        scaleSlider.setLabelFormatter(new callbacks.CallbackDispatcher(15));

        // The permission row appears only while the mode's permission is missing: 2 for mode 1, 6
        // for 13, 3 for 2 and 4 for 3. Modes 12 and 18 do not show it here.
        boolean showPermissionAction = mode == 1 && ActivityFunctionPermissionRequester.isPermissionMissing(2)
                                       || mode == 13 && ActivityFunctionPermissionRequester.isPermissionMissing(6)
                                       || mode == 2 && ActivityFunctionPermissionRequester.isPermissionMissing(3)
                                       || mode == 3 && ActivityFunctionPermissionRequester.isPermissionMissing(4);
        if (showPermissionAction) {
            binding.permissionRow.root.setVisibility(View.VISIBLE);
            binding.permissionRow.root.setOnClickListener(new ButtonSettingsClickListener3(this, 1));
            binding.permissionRow.titleText.setText(R.string.permissions);
            binding.permissionRow.iconImage.setImageResource(R.drawable.ic_pref_permission);
        }
        // The mode 1 toggle rows get their listeners, labels and icons here; their checked state
        // comes from refreshState.
        if (mode == 1) {
            binding.autoMoveRow.rowLayout.setVisibility(View.VISIBLE);
            binding.autoMoveRow.rowLayout.setOnClickListener(autoMoveListener);
            binding.autoMoveRow.titleText.setText(R.string.auto_move);
            binding.autoMoveRow.iconImage.setImageResource(R.drawable.ic_auto_move);

            binding.autoMoveRow.extraLayout.setVisibility(View.VISIBLE);
            binding.autoMoveRow.extraLayout.setOnClickListener(new ButtonSettingsClickListener2(this, 2));
        }
        if (mode == 1) {
            binding.autoHidePortraitRow.titleText.setText(R.string.auto_hide_portrait);
            binding.autoHidePortraitRow.iconImage.setImageResource(R.drawable.ic_portrait);
            binding.autoHidePortraitRow.rowLayout.setOnClickListener(hidePortraitListener);
            binding.autoHidePortraitRow.rowLayout.setVisibility(View.VISIBLE);
        }
        if (mode == 1) {
            binding.autoHideLandscapeRow.titleText.setText(R.string.auto_hide_landscape);
            binding.autoHideLandscapeRow.iconImage.setImageResource(R.drawable.ic_landscape);
            binding.autoHideLandscapeRow.rowLayout.setOnClickListener(hideLandscapeListener);
            binding.autoHideLandscapeRow.rowLayout.setVisibility(View.VISIBLE);
        }
        if (mode == 1) {
            binding.idleRow.rowLayout.setVisibility(View.VISIBLE);
            binding.idleRow.rowLayout.setOnClickListener(idleToggleListener);
            binding.idleRow.iconImage.setImageResource(R.drawable.ic_opacity);
            binding.idleRow.titleText.setText(R.string.idle_mode);
        }
        if (mode == 1) {
            binding.vibrateRow.rowLayout.setVisibility(View.VISIBLE);
            binding.vibrateRow.rowLayout.setOnClickListener(vibrateToggleListener);
            binding.vibrateRow.iconImage.setImageResource(R.drawable.ic_vibrate_feedback);
            binding.vibrateRow.titleText.setText(R.string.vibrate_feedback);
            binding.vibrateRow.extraLayout.setVisibility(View.VISIBLE);
            binding.vibrateRow.extraLayout.setOnClickListener(new ButtonSettingsClickListener3(this, 2));
        }
        if (mode == 1) {
            binding.playSoundRow.rowLayout.setVisibility(View.VISIBLE);
            binding.playSoundRow.rowLayout.setOnClickListener(soundToggleListener);
            binding.playSoundRow.iconImage.setImageResource(R.drawable.ic_sound);
            binding.playSoundRow.titleText.setText(R.string.play_sound);
            binding.playSoundRow.extraLayout.setVisibility(View.VISIBLE);
            binding.playSoundRow.extraLayout.setOnClickListener(new ButtonSettingsClickListener2(this, 3));
        }
        if (mode == 1) {
            binding.autoHideInAppsRow.rowLayout.setVisibility(View.VISIBLE);
            binding.autoHideInAppsRow.rowLayout.setOnClickListener(autoHideAppsListener);
            binding.autoHideInAppsRow.titleText.setText(R.string.auto_hide_in_apps);
            binding.autoHideInAppsRow.iconImage.setImageResource(R.drawable.ic_hide_in_apps);

            binding.autoShowInAppsRow.rowLayout.setVisibility(View.VISIBLE);
            binding.autoShowInAppsRow.rowLayout.setOnClickListener(autoShowAppsListener);
            binding.autoShowInAppsRow.titleText.setText(R.string.auto_show_in_apps);
            binding.autoShowInAppsRow.iconImage.setImageResource(R.drawable.ic_show_in_apps);
        }
        // Modes 3 and 11 show the bottom bar with only the apply button.
        if (mode == 3 || mode == 11) {
            binding.bottomBar.setVisibility(View.VISIBLE);
            binding.applyButton.setOnClickListener(new ButtonSettingsClickListener3(this, 3));
            binding.applyButton.setText(R.string.btn_apply);
            binding.secondaryButton.setVisibility(View.GONE);
        }
        // refreshState depends on sliderTitle and scaleSlider, which are assigned above.
        refreshState();
    }

    /**
     * Flips AutoHideInLandscape from the stored value rather than the switch, syncs the switch and
     * has the ball service reload.
     */
    public final View.OnClickListener hideLandscapeListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            boolean value = !FloatingBtnSettings.getInstance().prefs.getBoolean("AutoHideInLandscape", false);
            FloatingBtnSettings.getInstance().prefs.putBoolean("AutoHideInLandscape", value);
            binding.autoHideLandscapeRow.switchButton.setChecked(value);
            ServiceFloatingBall.sendSettingsUpdate();
        }
    };
    /**
     * Same pattern for AutoHideInPortrait.
     */
    public final View.OnClickListener hidePortraitListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            boolean value = !FloatingBtnSettings.getInstance().prefs.getBoolean("AutoHideInPortrait", false);
            FloatingBtnSettings.getInstance().prefs.putBoolean("AutoHideInPortrait", value);
            binding.autoHidePortraitRow.switchButton.setChecked(value);
            ServiceFloatingBall.sendSettingsUpdate();
        }
    };
    /**
     * Turning off clears AutoHideInApps, hides the settings button and stops the window monitor.
     * Turning on without accessibility opens its setup and sets pendingHideInApps so onResume
     * opens the chooser on return; with accessibility on it opens the chooser, whose confirm does
     * the enabling.
     */
    public final View.OnClickListener autoHideAppsListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (binding.autoHideInAppsRow.switchButton.isChecked()) {
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoHideInApps", false);
                binding.autoHideInAppsRow.switchButton.setChecked(false);
                binding.autoHideInAppsRow.settingsButton.setVisibility(View.GONE);
                ServiceAppAccessibility.stopWindowStateMonitor();
            } else if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                ButtonMasterUtils.openAccessibilitySetup(ActivityButtonSettings.this, getString(R.string.auto_hide_in_apps), false);
                pendingHideInApps = true;
            } else {
                showAutoHideAppChooser(false);
            }
        }
    };
    /**
     * Same flow for auto-show, with pendingShowInApps.
     */
    public final View.OnClickListener autoShowAppsListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (binding.autoShowInAppsRow.switchButton.isChecked()) {
                binding.autoShowInAppsRow.switchButton.setChecked(false);
                FloatingBtnSettings.getInstance().prefs.putBoolean("AutoShowInApps", false);
                binding.autoShowInAppsRow.settingsButton.setVisibility(View.GONE);
                ServiceAppAccessibility.stopWindowStateMonitor();
            } else if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                ButtonMasterUtils.openAccessibilitySetup(ActivityButtonSettings.this, getString(R.string.auto_show_in_apps), false);
                pendingShowInApps = true;
            } else {
                showAutoShowAppChooser(false);
            }
        }
    };

    /**
     * The launchers are registered while the activity is constructed, since the activity result
     * API requires registration before the activity starts. iconPickerLauncher is the one
     * launchIconPicker uses.
     */
    public final ActivityResultLauncher<Intent> accessibilityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ButtonSettingsResultListener(this, 0));

    public final ActivityResultLauncher<Intent> overlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ButtonSettingsCallback(this, 0));

    public final ActivityResultLauncher<Intent> iconPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ButtonSettingsResultListener(this, 1));

    /**
     * One-shot: it removes itself before acting, so later layouts leave the preview alone; in mode
     * 1 it then applies scale with the laid-out preview params.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            try {
                final ViewTreeObserver obs = binding.rootView.getViewTreeObserver();
                if (obs != null) {
                    obs.removeOnGlobalLayoutListener(this);
                }
            } catch (Exception ignore) {
            }

            if (mode == 1) {
                applyScale(scale);
            }
        }
    };
}
