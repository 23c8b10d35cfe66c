/*
 * Shows a settings screen listing six quick-settings tiles, each with a switch mirroring a boolean
 * stored in AppSettings, plus an info header. onCreate checks every required child view, throws if
 * one is not found, builds the binding, fills each row's icon, title and ToggleListener, makes a
 * first updateSwitchStates pass and then registers stateReceiver with LocalBroadcastManager.
 * updateSwitchStates reads the stored flags and the custom tile's ButtonItem and redraws the rows;
 * it also runs when either state-change broadcast arrives and when an activity launched through
 * settingsLauncher returns. onDestroy unregisters the receiver and clears the QR scanner badge.
 */
package com.obvania.buttonmaster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFlashlightQuickTile;
import com.obvania.buttonmaster.service.ServiceLockScreenQuickTile;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.service.ServiceQRScannerQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenRecorderQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenshotQuickTile;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.R;


import app.logging.ViewUtils;

import app.notice.ButtonMasterUtils;

import app.settings.ButtonActionSettings;

import java.util.Locale;

import app.settings.AppSettings;

import bindings.QuickSettingsBinding;
import bindings.AppTileBinding;
import bindings.HeaderBinding;


import cards.TileBinding;

import app.action.BaseActivity;
import activities.ToggleListener;

import badges.BadgeHelper;

import app.settings.AppFeatureSettings;

/**
 * Extends BaseActivity and overrides its screen name, settings object, content container and the
 * delayed start and stop hooks.
 */
public class ActivityQuickSettings extends BaseActivity {
    //读取该字段会触发类初始化
    public static final int CLASS_INIT_MARKER;

    /**
     * Set once in onCreate; getContentContainer and updateSwitchStates both dereference it, so
     * neither may run before onCreate has built it.
     */
    public QuickSettingsBinding binding;
    /**
     * Created in onCreate before the first updateSwitchStates call, which needs it to fetch the
     * custom tile's ButtonItem.
     */
    public ButtonActionSettings itemProvider;

    /**
     * Listens for two state-change actions and redraws all switches; the same two actions are
     * added to the filter used when it is registered in onCreate.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent, or an action that is null or empty, is ignored instead of triggering
            // a refresh.
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            // Matching is case-insensitive, so an action that differs only in letter case still
            // triggers a refresh.
            if ("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED".equalsIgnoreCase(action)
                    || "com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED".equalsIgnoreCase(action)) {
                int marker = ActivityQuickSettings.CLASS_INIT_MARKER;
                // LocalBroadcastManager delivers on the main thread, so the view updates here need
                // no thread switch.
                updateSwitchStates();
            }
        }
    };

    /**
     * registerForActivityResult has to be called before the activity reaches the started state,
     * which a field initializer guarantees; the result code and data are ignored and any return
     * simply rereads every switch.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> updateSwitchStates());

    static {
        // Assigned in the static block rather than at the declaration, so the field is not a
        // compile-time constant and a read from another class runs this class's initializer.
        CLASS_INIT_MARKER = 0;
    }

    @Override
    public final String getScreenName() {
        return "QuickSettings";
    }

    @Override
    public final AppFeatureSettings getAppSettings() {
        // Returns the shared AppFeatureSettings instance rather than a per-screen object.
        return AppFeatureSettings.getInstance();
    }

    @Override
    public final ViewGroup getContentContainer(){
        // binding.container is the ad_container FrameLayout found in onCreate, so this returns
        // that frame, not the scrolling content.
        return binding.container;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; the root must be a CoordinatorLayout because it is cast to
        // one below.
        View view = getLayoutInflater().inflate(R.layout.activity_quick_settings, null, false);
        // id is moved to each view before its lookup, so the throw at the end reports the first
        // one not found; for example, a layout lacking qs_lock_screen_divider produces a message
        // naming that id.
        int id = R.id.qs_my_custom;
        View myCustomView = ViewUtils.findChildViewById(view, R.id.qs_my_custom);
        if (myCustomView != null) {
            // Each row's sub-binding is created right after its view is found: an AppTileBinding
            // for the custom row and a TileBinding for each of the five fixed tiles.
            AppTileBinding myCustomSettings = AppTileBinding.bind(myCustomView);
            id = R.id.qs_my_custom_divider;
            // Divider, scroll and toolbar views are only checked for presence and are not stored
            // in the binding.
            if (ViewUtils.findChildViewById(view, R.id.qs_my_custom_divider) != null) {
                id = R.id.info_card;
                View headerView = ViewUtils.findChildViewById(view, R.id.info_card);
                if (headerView != null) {
                    HeaderBinding header = HeaderBinding.bind(headerView);
                    id = R.id.qs_flashlight;
                    View flashlightView = ViewUtils.findChildViewById(view, R.id.qs_flashlight);
                    if (flashlightView != null) {
                        TileBinding flashlight = TileBinding.bind(flashlightView);
                        id = R.id.qs_flashlight_divider;
                        if (ViewUtils.findChildViewById(view, R.id.qs_flashlight_divider) != null) {
                            id = R.id.qs_lock_screen;
                            View lockScreenView = ViewUtils.findChildViewById(view, R.id.qs_lock_screen);
                            if (lockScreenView != null) {
                                TileBinding lockScreen = TileBinding.bind(lockScreenView);
                                id = R.id.qs_lock_screen_divider;
                                if (ViewUtils.findChildViewById(view, R.id.qs_lock_screen_divider) != null) {
                                    id = R.id.ad_container;
                                    FrameLayout container = (FrameLayout) ViewUtils.findChildViewById(view, R.id.ad_container);
                                    if (container != null) {
                                        id = R.id.nested_scroll_view;
                                        if (ViewUtils.findChildViewById(view, R.id.nested_scroll_view) != null) {
                                            id = R.id.qs_qr_scanner;
                                            View qrScannerView = ViewUtils.findChildViewById(view, R.id.qs_qr_scanner);
                                            if (qrScannerView != null) {
                                                TileBinding qrScanner = TileBinding.bind(qrScannerView);
                                                id = R.id.qs_qr_scanner_divider;
                                                if (ViewUtils.findChildViewById(view, R.id.qs_qr_scanner_divider) != null) {
                                                    id = R.id.qs_screen_recorder;
                                                    View screenRecorderView = ViewUtils.findChildViewById(view, R.id.qs_screen_recorder);
                                                    if (screenRecorderView != null) {
                                                        TileBinding screenRecorder = TileBinding.bind(screenRecorderView);
                                                        id = R.id.qs_screen_recorder_divider;
                                                        if (ViewUtils.findChildViewById(view, R.id.qs_screen_recorder_divider) != null) {
                                                            id = R.id.qs_screenshot;
                                                            View screenshotView = ViewUtils.findChildViewById(view, R.id.qs_screenshot);
                                                            if (screenshotView != null) {
                                                                TileBinding screenshot = TileBinding.bind(screenshotView);
                                                                id = R.id.qs_screenshot_divider;
                                                                if (ViewUtils.findChildViewById(view, R.id.qs_screenshot_divider) != null) {
                                                                    id = R.id.scroll_view;
                                                                    if (ViewUtils.findChildViewById(view, R.id.scroll_view) != null) {
                                                                        id = R.id.scroll_content;
                                                                        if (ViewUtils.findChildViewById(view, R.id.scroll_content) != null) {
                                                                            id = R.id.toolbar;
                                                                            if (ViewUtils.findChildViewById(view, R.id.toolbar) != null) {
                                                                                CoordinatorLayout root = (CoordinatorLayout) view;
                                                                                // Built only when all eighteen lookups succeed; the
                                                                                // binding holds the root, the header, the six row
                                                                                // bindings and the ad frame.
                                                                                binding = new QuickSettingsBinding(root, myCustomSettings, header,
                                                                                        flashlight, lockScreen, container, qrScanner, screenRecorder,
                                                                                        screenshot);
                                                                                setContentView(root);

                                                                                ActionBar actionBar = getSupportActionBar();
                                                                                if(actionBar != null){
                                                                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                                                                    actionBar.setHomeButtonEnabled(true);
                                                                                }

                                                                                // The explicit Context cast selects that constructor
                                                                                // overload; the provider must exist before the first
                                                                                // updateSwitchStates call further down.
                                                                                itemProvider = new ButtonActionSettings((Context) this);

                                                                                // The header card is set up as a plain info banner:
                                                                                // no stroke, only a title, and no subtitle or action
                                                                                // view.
                                                                                binding.header.card.setStrokeWidth(0);
                                                                                binding.header.title.setText(R.string.quick_settings_info);
                                                                                binding.header.subtitle.setVisibility(View.GONE);
                                                                                binding.header.icon.setImageResource(R.drawable.ic_quick_settings);
                                                                                // SRC_IN paints the resolved colorPrimary over the
                                                                                // icon's opaque pixels only, so the drawable keeps
                                                                                // its shape but takes the theme color; Color.BLUE is
                                                                                // passed as the third argument.
                                                                                binding.header.icon.setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE), PorterDuff.Mode.SRC_IN);
                                                                                binding.header.actionView.setVisibility(View.GONE);

                                                                                //我的自定义快捷设置
                                                                                ButtonItem item = itemProvider.getQuickSettings();
                                                                                {
                                                                                    binding.myCustomSettings.icon.setImageResource(R.drawable.ic_tile_custom);
                                                                                    binding.myCustomSettings.title.setText(R.string.quick_settings_button_desc);
                                                                                    binding.myCustomSettings.toggle.setVisibility(View.VISIBLE);
                                                                                    // Every row's switch follows the same pattern: made
                                                                                    // visible, passed true through setToggleBlocked, and
                                                                                    // given a ToggleListener whose code selects the
                                                                                    // tile: 0 custom, 2 flashlight, 3 lock screen, 4
                                                                                    // screenshot, 1 screen recorder, 5 QR scanner.
                                                                                    binding.myCustomSettings.toggle.setToggleBlocked(true);
                                                                                    binding.myCustomSettings.toggle.setOnClickListener(new ToggleListener(this, 0));

                                                                                    //不在这里设置状态，状态改变的时候来设置

                                                                                    binding.myCustomSettings.row.setOnClickListener(new ToggleListener(this, 6));
                                                                                }

                                                                                //手电筒
                                                                                {
                                                                                    binding.flashlight.icon.setImageResource(R.drawable.ic_tile_flashlight);
                                                                                    binding.flashlight.title.setText(R.string.tile_flashlight);
                                                                                    binding.flashlight.toggle.setVisibility(View.VISIBLE);
                                                                                    binding.flashlight.toggle.setToggleBlocked(true);
                                                                                    binding.flashlight.toggle.setOnClickListener(new ToggleListener(this, 2));
                                                                                }

                                                                                //锁屏
                                                                                {
                                                                                    binding.lockScreen.icon.setImageResource(R.drawable.ic_tile_lock_screen);
                                                                                    binding.lockScreen.title.setText(R.string.tile_lock_screen);
                                                                                    binding.lockScreen.toggle.setVisibility(View.VISIBLE);
                                                                                    binding.lockScreen.toggle.setToggleBlocked(true);
                                                                                    binding.lockScreen.toggle.setOnClickListener(new ToggleListener(this, 3));
                                                                                }

                                                                                //截屏
                                                                                {
                                                                                    binding.screenshot.icon.setImageResource(R.drawable.ic_tile_screenshot);
                                                                                    binding.screenshot.title.setText(R.string.tile_screenshot);
                                                                                    binding.screenshot.toggle.setVisibility(View.VISIBLE);
                                                                                    binding.screenshot.toggle.setToggleBlocked(true);
                                                                                    binding.screenshot.toggle.setOnClickListener(new ToggleListener(this, 4));
                                                                                }

                                                                                //录屏
                                                                                {
                                                                                    binding.screenRecorder.icon.setImageResource(R.drawable.ic_tile_screen_recorder);
                                                                                    binding.screenRecorder.title.setText(R.string.tile_screen_recorder);
                                                                                    binding.screenRecorder.toggle.setVisibility(View.VISIBLE);
                                                                                    binding.screenRecorder.toggle.setToggleBlocked(true);
                                                                                    binding.screenRecorder.toggle.setOnClickListener(new ToggleListener(this, 1));
                                                                                }

                                                                                //二维码扫描
                                                                                {
                                                                                    binding.qrScanner.icon.setImageResource(R.drawable.ic_tile_qr_scanner);
                                                                                    binding.qrScanner.title.setText(R.string.tile_qr_scanner);
                                                                                    binding.qrScanner.toggle.setVisibility(View.VISIBLE);
                                                                                    binding.qrScanner.toggle.setToggleBlocked(true);
                                                                                    binding.qrScanner.toggle.setOnClickListener(new ToggleListener(this, 5));
                                                                                }

                                                                                //二维码扫描的新功能标签
                                                                                if(BadgeHelper.hasBadge(this, "BADGE_QUICK_SETTINGS")) {
                                                                                    // The QR scanner's new-feature badge is shown only
                                                                                    // while BADGE_QUICK_SETTINGS is set; onDestroy
                                                                                    // clears that flag, so a later visit keeps the badge
                                                                                    // hidden unless the flag is set again.
                                                                                    binding.qrScanner.badge.setVisibility(View.VISIBLE);
                                                                                }

                                                                                //刷新开关状态
                                                                                updateSwitchStates();

                                                                                //注册广播接收器，监听开关状态改变通知
                                                                                IntentFilter filter = new IntentFilter();
                                                                                // These two action strings must match the ones
                                                                                // compared in stateReceiver, or the broadcasts are
                                                                                // filtered out before reaching the refresh.
                                                                                filter.addAction("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED");
                                                                                filter.addAction("com.obvania.buttonmaster.ServiceMyCustomQuickTile.action.NOTIFY_STATE_CHANGED");
                                                                                // Registration happens after the first refresh, so
                                                                                // the switches already show stored state before any
                                                                                // broadcast can arrive; the same
                                                                                // LocalBroadcastManager instance is used to
                                                                                // unregister in onDestroy.
                                                                                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).registerReceiver(stateReceiver, filter);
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
        // Only reached when a lookup returned null; the resource name of id makes the exception
        // message point at that view.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Clears the QR scanner badge flag set up for the new-feature label, so the badge is not
        // shown on later visits.
        BadgeHelper.clearBadge(this, "BADGE_QUICK_SETTINGS");

        // Unregistration is wrapped so that any exception is logged under the class tag with its
        // message and does not escape onDestroy.
        try {
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).unregisterReceiver(stateReceiver);
        }catch (Exception e){
            ViewUtils.logError("ActivityQuickSettings", e.getMessage());
        }
    }

    @Override
    public final void onStartDelayed(){
        super.onStartDelayed();

        // One second after the delayed-start hook, a SwitchRefreshDispatcher built with code 17
        // and this activity is posted.
        postDelayed(new callbacks.SwitchRefreshDispatcher(17, this), 1000L);
    }

    @Override
    public final void onStopDelayed() {
    }

    @Override
    public final void onResume(){
        // Only delegates to BaseActivity; switch state is not reread on resume.
        super.onResume();
    }

    /**
     * 刷新开关状态，收到状态改变的广播时也会调用
     */
    public final void updateSwitchStates() {
        //我的自定义快捷设置
        int marker = ServiceMyCustomQuickTile.CLASS_INIT_MARKER;
        // Reading ServiceMyCustomQuickTile.CLASS_INIT_MARKER just before this runs that service
        // class's static initializer first; the stored flag then drives the switch, and a key that
        // was never written reads as unchecked.
        boolean checked = AppSettings.getInstance().store.getBoolean("AppQuickSettingsEnabled", false);
        binding.myCustomSettings.toggle.setChecked(checked);
        // The indicator is hidden on every pass; the color filter set below changes its tint but
        // does not make it visible again.
        binding.myCustomSettings.indicator.setVisibility(View.GONE);

        // The item is fetched again here rather than reused from onCreate, so a change to the
        // custom action shows on the next refresh.
        ButtonItem item = itemProvider.getQuickSettings();
        // With no action chosen the summary shows the placeholder text and the indicator's color
        // filter is left as it was.
        if(item.isEmpty()){
            binding.myCustomSettings.summary.setText(R.string.no_action_selected);
        }else {
            // Types 2 and 4 get the theme accent tint; every other type clears any filter from an
            // earlier pass, so a tint never lingers after the action changes.
            if(item.getType() == 2 || item.getType() == 4){
                binding.myCustomSettings.indicator.setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorAccent, Color.BLUE), PorterDuff.Mode.SRC_IN);
            }else {
                binding.myCustomSettings.indicator.clearColorFilter();
            }

            // Custom action 31 (open website) shows a fixed label followed by the item name in
            // parentheses, for example "Label (Name)".
            if(item.getType() == 31){
                binding.myCustomSettings.summary.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(R.string.open_website), item.getName()));
            }else {
                // Every type other than 31 shows the item's label as is.
                binding.myCustomSettings.summary.setText(item.getLabel());
            }
        }

        //手电筒
        marker = ServiceFlashlightQuickTile.CLASS_INIT_MARKER;
        // The five fixed tiles share one pattern: read their service's CLASS_INIT_MARKER to
        // initialize that class, then read a per-tile boolean key defaulting to false and mirror
        // it on the switch; their summaries and indicators are not touched.
        checked = AppSettings.getInstance().store.getBoolean("FlashlightQuickSettingsEnabled", false);
        binding.flashlight.toggle.setChecked(checked);

        //锁屏
        marker = ServiceLockScreenQuickTile.CLASS_INIT_MARKER;
        // As with the other tiles, a missing LockScreenQuickSettingsEnabled key leaves the switch
        // unchecked.
        checked = AppSettings.getInstance().store.getBoolean("LockScreenQuickSettingsEnabled", false);
        binding.lockScreen.toggle.setChecked(checked);

        //截屏
        marker = ServiceScreenshotQuickTile.CLASS_INIT_MARKER;
        // The screenshot switch is set from ScreenshotQuickSettingsEnabled after
        // ServiceScreenshotQuickTile has been initialized.
        checked = AppSettings.getInstance().store.getBoolean("ScreenshotQuickSettingsEnabled", false);
        binding.screenshot.toggle.setChecked(checked);

        //录屏
        marker = ServiceScreenRecorderQuickTile.CLASS_INIT_MARKER;
        // The screen recorder switch is set from ScreenRecorderQuickSettingsEnabled after
        // ServiceScreenRecorderQuickTile has been initialized.
        checked = AppSettings.getInstance().store.getBoolean("ScreenRecorderQuickSettingsEnabled", false);
        binding.screenRecorder.toggle.setChecked(checked);

        //二维码扫描
        marker = ServiceQRScannerQuickTile.CLASS_INIT_MARKER;
        // The QR scanner tile is refreshed last; its switch reflects only the stored
        // QRScannerQuickSettingsEnabled flag.
        checked = AppSettings.getInstance().store.getBoolean("QRScannerQuickSettingsEnabled", false);
        binding.qrScanner.toggle.setChecked(checked);
    }
}
