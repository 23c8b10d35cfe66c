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
import androidx.appcompat.widget.i1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.datepicker.m_2;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFlashlightQuickTile;
import com.obvania.buttonmaster.service.ServiceLockScreenQuickTile;
import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;
import com.obvania.buttonmaster.service.ServiceQRScannerQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenRecorderQuickTile;
import com.obvania.buttonmaster.service.ServiceScreenshotQuickTile;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.yalantis.ucrop.R;

import e.k_2;
import e.y_2;

import utils.ViewUtils;

import common.UiUtils;

import items.ItemProvider;

import java.util.Locale;

import prefs.FlipCoverPrefs;

import bindings.QuickSettingsBinding;
import bindings.AppTileBinding;
import bindings.HeaderBinding;

import actions.ClickRouter;

import cards.TileBinding;

import activities.BaseActivity;
import activities.ItemClickListener;
import activities.SettingsResultListener;
import activities.SwitchListener;
import activities.ToggleListener;

import badges.BadgeHelper;

import settings.AppSettings;

/**
 * Screen listing the app's quick settings tiles with a toggle for each. The toggles are
 * display-only and reflect stored enable flags. They are refreshed on creation and whenever a
 * local NOTIFY_STATE_CHANGED broadcast arrives.
 */
public class ActivityQuickSettings extends BaseActivity {
    //读取该字段会触发类初始化
    public static final int CLASS_INIT_MARKER;

    public QuickSettingsBinding binding;
    public ItemProvider itemProvider;

    /**
     * Registered in onCreate and unregistered in onDestroy through the application-context
     * LocalBroadcastManager. It ignores null intents, empty actions and other actions.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            if(TextUtils.isEmpty(action)){
                return;
            }

            if ("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED".equalsIgnoreCase(action)) {
                // Reads the marker only to force class initialisation before refreshing.
                int marker = ActivityQuickSettings.CLASS_INIT_MARKER;
                updateSwitchStates();
            }
        }
    };

    /**
     * Registered as a field initialiser, so it is in place before the activity starts, as the
     * activity result API requires.
     */
    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsResultListener(this, 0));

    static {
        CLASS_INIT_MARKER = 0;
    }

    @Override
    public final String getScreenName() {
        return "QuickSettings";
    }

    @Override
    public final AppSettings getAppSettings() {
        return UiUtils.getSettings();
    }

    @Override
    public final ViewGroup getContentContainer(){
        // The binding exists only after onCreate succeeds. Calling this earlier throws.
        return binding.container;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //读取静态字段以触发类初始化
        y_2.a_2 delegateInit = k_2.q;
        // These static reads exist only to make those classes initialise now, as the comment above
        // says. The values are unused.
        int widgetInit = i1_2.a;

        // As in other screens, "id" tracks the view currently being looked up so a missing one can
        // be named in the exception.
        View view = getLayoutInflater().inflate(2131558456, null, false);
        int id = 2131362106;
        View myCustomView = ViewUtils.findChildViewById(view, 2131362106);
        if (myCustomView != null) {
            // Sub-bindings are created as soon as their root view is found. A later missing view
            // still aborts the whole setup.
            AppTileBinding myCustomSettings = AppTileBinding.bind(myCustomView);
            id = 2131362107;
            if (ViewUtils.findChildViewById(view, 2131362107) != null) {
                id = 2131362190;
                View headerView = ViewUtils.findChildViewById(view, 2131362190);
                if (headerView != null) {
                    HeaderBinding header = HeaderBinding.bind(headerView);
                    id = 2131362211;
                    View flashlightView = ViewUtils.findChildViewById(view, 2131362211);
                    if (flashlightView != null) {
                        TileBinding flashlight = TileBinding.bind(flashlightView);
                        id = 2131362212;
                        if (ViewUtils.findChildViewById(view, 2131362212) != null) {
                            id = 2131362327;
                            View lockScreenView = ViewUtils.findChildViewById(view, 2131362327);
                            if (lockScreenView != null) {
                                TileBinding lockScreen = TileBinding.bind(lockScreenView);
                                id = 2131362328;
                                if (ViewUtils.findChildViewById(view, 2131362328) != null) {
                                    id = 2131362333;
                                    FrameLayout container = (FrameLayout) ViewUtils.findChildViewById(view, 2131362333);
                                    if (container != null) {
                                        id = 2131362433;
                                        if (ViewUtils.findChildViewById(view, 2131362433) != null) {
                                            id = 2131362529;
                                            View qrScannerView = ViewUtils.findChildViewById(view, 2131362529);
                                            if (qrScannerView != null) {
                                                TileBinding qrScanner = TileBinding.bind(qrScannerView);
                                                id = 2131362530;
                                                if (ViewUtils.findChildViewById(view, 2131362530) != null) {
                                                    id = 2131362596;
                                                    View screenRecorderView = ViewUtils.findChildViewById(view, 2131362596);
                                                    if (screenRecorderView != null) {
                                                        TileBinding screenRecorder = TileBinding.bind(screenRecorderView);
                                                        id = 2131362597;
                                                        if (ViewUtils.findChildViewById(view, 2131362597) != null) {
                                                            id = 2131362599;
                                                            View screenshotView = ViewUtils.findChildViewById(view, 2131362599);
                                                            if (screenshotView != null) {
                                                                TileBinding screenshot = TileBinding.bind(screenshotView);
                                                                id = 2131362600;
                                                                if (ViewUtils.findChildViewById(view, 2131362600) != null) {
                                                                    id = 2131362605;
                                                                    if (ViewUtils.findChildViewById(view, 2131362605) != null) {
                                                                        id = 2131362606;
                                                                        if (ViewUtils.findChildViewById(view, 2131362606) != null) {
                                                                            id = 2131362763;
                                                                            if (ViewUtils.findChildViewById(view, 2131362763) != null) {
                                                                                CoordinatorLayout root = (CoordinatorLayout) view;
                                                                                // Built only after every required view, including
                                                                                // presence-only ones, was found.
                                                                                binding = new QuickSettingsBinding(root, myCustomSettings, header,
                                                                                        flashlight, lockScreen, container, qrScanner, screenRecorder,
                                                                                        screenshot);
                                                                                setContentView(root);

                                                                                ActionBar actionBar = getSupportActionBar();
                                                                                if(actionBar != null){
                                                                                    actionBar.s(true);
                                                                                    actionBar.n(true);
                                                                                }

                                                                                // The item provider must exist before the
                                                                                // custom-settings row and updateSwitchStates read
                                                                                // its item.
                                                                                itemProvider = new ItemProvider(this, 14);

                                                                                binding.header.card.setStrokeWidth(0);
                                                                                binding.header.title.setText(2132017738);
                                                                                binding.header.subtitle.setVisibility(View.GONE);
                                                                                binding.header.icon.setImageResource(2131231169);
                                                                                binding.header.icon.setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE), PorterDuff.Mode.SRC_IN);
                                                                                binding.header.actionView.setVisibility(View.GONE);

                                                                                //我的自定义快捷设置
                                                                                ButtonItem item = itemProvider.getItem();
                                                                                {
                                                                                    binding.myCustomSettings.icon.setImageResource(2131231039);
                                                                                    binding.myCustomSettings.title.setText(2132017341);
                                                                                    binding.myCustomSettings.toggle.setVisibility(View.VISIBLE);
                                                                                    // All toggles are blocked from flipping themselves
                                                                                    // on tap. Their checked state comes only from the
                                                                                    // stored preferences in updateSwitchStates, and the
                                                                                    // click listeners handle the action.
                                                                                    binding.myCustomSettings.toggle.setToggleBlocked(true);
                                                                                    binding.myCustomSettings.toggle.setOnClickListener(new ToggleListener(this, 0));

                                                                                    //不在这里设置状态，状态改变的时候来设置

                                                                                    binding.myCustomSettings.row.setOnClickListener(new ItemClickListener(this, item));
                                                                                }

                                                                                //手电筒
                                                                                {
                                                                                    ((ImageView) binding.flashlight.icon).setImageResource(2131231121);
                                                                                    ((TextView) binding.flashlight.title).setText(2132017425);
                                                                                    ((MySwitchButton) binding.flashlight.toggle).setVisibility(View.VISIBLE);
                                                                                    ((MySwitchButton) binding.flashlight.toggle).setToggleBlocked(true);
                                                                                    ((MySwitchButton) binding.flashlight.toggle).setOnClickListener(new SwitchListener(this, 0));
                                                                                }

                                                                                //锁屏
                                                                                {
                                                                                    ((ImageView) binding.lockScreen.icon).setImageResource(2131231158);
                                                                                    ((TextView) binding.lockScreen.title).setText(2132017491);
                                                                                    ((MySwitchButton) binding.lockScreen.toggle).setVisibility(View.VISIBLE);
                                                                                    ((MySwitchButton) binding.lockScreen.toggle).setToggleBlocked(true);
                                                                                    ((MySwitchButton) binding.lockScreen.toggle).setOnClickListener(new SwitchListener(this, 1));
                                                                                }

                                                                                //截屏
                                                                                {
                                                                                    ((ImageView) binding.screenshot.icon).setImageResource(2131231238);
                                                                                    ((TextView) binding.screenshot.title).setText(2132017746);
                                                                                    ((MySwitchButton) binding.screenshot.toggle).setVisibility(View.VISIBLE);
                                                                                    ((MySwitchButton) binding.screenshot.toggle).setToggleBlocked(true);
                                                                                    ((MySwitchButton) binding.screenshot.toggle).setOnClickListener(new m_2(7, this));
                                                                                }

                                                                                //录屏
                                                                                {
                                                                                    ((ImageView) binding.screenRecorder.icon).setImageResource(2131231226);
                                                                                    ((TextView) binding.screenRecorder.title).setText(2132017742);
                                                                                    ((MySwitchButton) binding.screenRecorder.toggle).setVisibility(View.VISIBLE);
                                                                                    ((MySwitchButton) binding.screenRecorder.toggle).setToggleBlocked(true);
                                                                                    ((MySwitchButton) binding.screenRecorder.toggle).setOnClickListener(new ToggleListener(this, 1));
                                                                                }

                                                                                //二维码扫描
                                                                                {
                                                                                    ((ImageView) binding.qrScanner.icon).setImageResource(2131231068);
                                                                                    ((TextView) binding.qrScanner.title).setText(2132017628);
                                                                                    ((MySwitchButton) binding.qrScanner.toggle).setVisibility(View.VISIBLE);
                                                                                    ((MySwitchButton) binding.qrScanner.toggle).setToggleBlocked(true);
                                                                                    ((MySwitchButton) binding.qrScanner.toggle).setOnClickListener(new ClickRouter(6, this));
                                                                                }

                                                                                //二维码扫描的新功能标签
                                                                                if(BadgeHelper.hasBadge(this, "BADGE_QUICK_SETTINGS")) {
                                                                                    ((TextView) binding.qrScanner.badge).setVisibility(View.VISIBLE);
                                                                                }

                                                                                //刷新开关状态
                                                                                updateSwitchStates();

                                                                                //注册广播接收器，监听开关状态改变通知
                                                                                IntentFilter filter = new IntentFilter();
                                                                                filter.addAction("com.obvania.buttonmaster.ActivityQuickSettings.action.NOTIFY_STATE_CHANGED");
                                                                                // The application context is used so registration
                                                                                // and unregistration go through the same
                                                                                // LocalBroadcastManager instance.
                                                                                LocalBroadcastManager.getInstance(UiUtils.appContext).registerReceiver(stateReceiver, filter);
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
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The QR scanner "new" badge is cleared once the screen is left, so it shows only until
        // the first visit ends.
        BadgeHelper.clearBadge(this, "BADGE_QUICK_SETTINGS");

        try {
            // Unregistering fails if onCreate threw before registering. The error is logged and
            // not rethrown, so destruction completes.
            LocalBroadcastManager.getInstance(UiUtils.appContext).unregisterReceiver(stateReceiver);
        }catch (Exception e){
            ViewUtils.logError("ActivityQuickSettings", e.getMessage());
        }
    }

    @Override
    public final void onStartDelayed(){
        super.onStartDelayed();

        // Posts a deferred task one second after the delayed start.
        postDelayed(new androidx.activity.m_2(17, this), 1000L);
    }

    @Override
    public final void onStopDelayed() {
    }

    @Override
    public final void onResume(){
        super.onResume();
    }

    /**
     * 刷新开关状态，收到状态改变的广播时也会调用
     */
    public final void updateSwitchStates() {
        //我的自定义快捷设置
        int marker = ServiceMyCustomQuickTile.CLASS_INIT_MARKER;
        // Each toggle reflects a boolean stored under its own key in FlipCoverPrefs, defaulting to
        // off. The tile service class is initialised first through its marker.
        boolean checked = FlipCoverPrefs.getInstance().store.getBoolean("AppQuickSettingsEnabled", false);
        binding.myCustomSettings.toggle.setChecked(checked);
        // The indicator is always hidden here, even though its colour filter is updated below.
        binding.myCustomSettings.indicator.setVisibility(View.GONE);

        ButtonItem item = itemProvider.getItem();
        // An empty item shows a placeholder summary instead of a label.
        if(item.isEmpty()){
            binding.myCustomSettings.summary.setText(2132017305);
        }else {
            // Types 2 and 4 tint the indicator with a theme colour, falling back to blue. All
            // other types clear the filter.
            if(item.getType() == 2 || item.getType() == 4){
                binding.myCustomSettings.indicator.setColorFilter(ViewUtils.getThemeColor(this, 2130968862, Color.BLUE), PorterDuff.Mode.SRC_IN);
            }else {
                binding.myCustomSettings.indicator.clearColorFilter();
            }

            // Action type 31 shows a fixed label followed by the item name in parentheses, for
            // example "Label (Name)".
            if(item.getActionType() == 31){
                binding.myCustomSettings.summary.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(2132017598), item.getName()));
            }else {
                binding.myCustomSettings.summary.setText(item.getLabel());
            }
        }

        //手电筒
        marker = ServiceFlashlightQuickTile.CLASS_INIT_MARKER;
        checked = FlipCoverPrefs.getInstance().store.getBoolean("FlashlightQuickSettingsEnabled", false);
        ((MySwitchButton) binding.flashlight.toggle).setChecked(checked);

        //锁屏
        marker = ServiceLockScreenQuickTile.CLASS_INIT_MARKER;
        checked = FlipCoverPrefs.getInstance().store.getBoolean("LockScreenQuickSettingsEnabled", false);
        ((MySwitchButton) binding.lockScreen.toggle).setChecked(checked);

        //截屏
        marker = ServiceScreenshotQuickTile.CLASS_INIT_MARKER;
        checked = FlipCoverPrefs.getInstance().store.getBoolean("ScreenshotQuickSettingsEnabled", false);
        ((MySwitchButton) binding.screenshot.toggle).setChecked(checked);

        //录屏
        marker = ServiceScreenRecorderQuickTile.CLASS_INIT_MARKER;
        checked = FlipCoverPrefs.getInstance().store.getBoolean("ScreenRecorderQuickSettingsEnabled", false);
        ((MySwitchButton) binding.screenRecorder.toggle).setChecked(checked);

        //二维码扫描
        marker = ServiceQRScannerQuickTile.CLASS_INIT_MARKER;
        checked = FlipCoverPrefs.getInstance().store.getBoolean("QRScannerQuickSettingsEnabled", false);
        ((MySwitchButton) binding.qrScanner.toggle).setChecked(checked);
    }
}
