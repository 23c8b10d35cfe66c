package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.f1_2;
import androidx.appcompat.widget.i1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import bindings.NavigationRowBinding;
import bindings.SwitchHeaderBinding;

import com.google.android.gms.internal.ads.bb_2;
import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAccBtn;
import com.yalantis.ucrop.R;

import e.k_2;
import e.y_2;

import java.util.Locale;

import loader.ButtonItemLoader;

import screen.BaseActivity;
import screen.ButtonSettingsClickListener;

import theme.ScreenTheme;

import util.UiUtils;

import views.ViewHelper;

/**
 * Settings screen with a header row showing whether ServiceAccBtn is both enabled and running, and
 * a row for the stored button, which is visible only while that holds.
 */
public class ActivityAccBtnSettings extends BaseActivity {
    /**
     * Checked and cleared in onResume, so a pending redraw happens once per resume.
     */
    public boolean needsRefresh = false;
    public static final int DEFAULT_FLAG = 0;

    public bb_2 binding;

    // Refreshes the views when a launched screen returns.
    public final ActivityResultLauncher<Intent> shortcutLauncher = registerForActivityResult(
            new d.d_2(),
            result -> {
                refreshViews();
                updateButtonVisibility();
            });

    /**
     * Rebuilds both rows from the current service state and the stored button item. The header
     * switch is on only when the service is enabled and running at once.
     */
    public final void refreshViews() {
        // Set up the main section.
        boolean isRun = ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning();

        // Set up the section designed to be the switch.
        ((SwitchHeaderBinding) binding.t).card.setStrokeWidth(0);
        ((SwitchHeaderBinding) binding.t).title.setText(2132017703);
        ((SwitchHeaderBinding) binding.t).summary.setVisibility(View.GONE);
        ((SwitchHeaderBinding) binding.t).icon.setImageResource(2131231163);
        ((SwitchHeaderBinding) binding.t).icon.setColorFilter(
                ViewHelper.getThemeColor(this, R.attr.colorPrimary, Color.BLUE),
                PorterDuff.Mode.SRC_IN);
        ((SwitchHeaderBinding) binding.t).switchButton.setChecked(isRun);
        ((SwitchHeaderBinding) binding.t).root.setOnClickListener(new m7.a_2(3, this));

        // Reference to the button item.
        ButtonItem buttonItem = new ButtonItemLoader(this, 14).load();

        // Set up the section of the button.
        ((NavigationRowBinding) binding.s).title.setText(2132017413);
        ((NavigationRowBinding) binding.s).arrow.setImageResource(2131231115);
        ((NavigationRowBinding) binding.s).summary.setVisibility(View.GONE);
        // An empty item shows a fixed placeholder. Type 31 joins a label with the shortcut label
        // through "%1$s (%2$s)", so "A" and "B" give "A (B)". Any other type shows the item name.
        if (buttonItem.isEmpty()) {
            ((NavigationRowBinding) binding.s).value.setText(2132017305);
        } else if (buttonItem.getType() == 31) {
            ((NavigationRowBinding) binding.s).value.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(2132017598), buttonItem.getShortcutLabel()));
        } else {
            ((NavigationRowBinding) binding.s).value.setText(buttonItem.getName());
        }

        ((NavigationRowBinding) binding.s).clickArea.setOnClickListener(new ButtonSettingsClickListener(this, buttonItem));
    }

    /**
     * Uses the same enabled-and-running test as the header switch, so the button row hides (GONE,
     * taking no space) exactly when the switch shows off.
     */
    public final void updateButtonVisibility() {
        boolean isServiceRunning = ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning();
        if (isServiceRunning) {
            ((NavigationRowBinding) binding.s).root.setVisibility(View.VISIBLE);
        } else {
            ((NavigationRowBinding) binding.s).root.setVisibility(View.GONE);
        }
    }

    @Override
    public final ScreenTheme createSettingsTheme() {
        return UiUtils.defaultSettingsTheme();
    }

    /**
     * 2000 ms while the service is not both enabled and running, otherwise no delay.
     */
    @Override
    public final long getDelayMillis() {
        boolean isServiceDisabled = !(ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning());
        if (isServiceDisabled) {
            return 2000L;
        } else {
            return 0L;
        }
    }

    @Override
    public final ViewGroup getContentContainer() {
        return (FrameLayout) binding.u; // Provide the container instance for the base class.
    }

    @Override
    public final String getScreenName() {
        return "AccBtn";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        y_2.a_2 serialExecutor = k_2.q;
        int widgetFlag = i1_2.a;
        // Binds the layout; throws when a required view is missing.
        View view = getLayoutInflater().inflate(2131558428, null, false);
        // id always holds the view being looked up, so the exception below names the first missing
        // one.
        int id = 2131361806;
        RelativeLayout headerLayout = (RelativeLayout) ViewHelper.findChildViewById(view, 2131361806);
        if (headerLayout != null) {
            id = 2131361884;
            View buttonRowView = ViewHelper.findChildViewById(view, 2131361884);
            if (buttonRowView != null) {
                NavigationRowBinding buttonRow = NavigationRowBinding.bind(buttonRowView);
                id = 2131362190;
                View switchView = ViewHelper.findChildViewById(view, 2131362190);
                if (switchView != null) {
                    SwitchHeaderBinding switchHeader = SwitchHeaderBinding.bind(switchView);
                    id = 2131362333;
                    FrameLayout container = (FrameLayout) ViewHelper.findChildViewById(view, 2131362333);
                    if (container != null) {
                        id = 2131362433;
                        NestedScrollView nestedScrollView = (NestedScrollView) ViewHelper.findChildViewById(view, 2131362433);
                        if (nestedScrollView != null) {
                            id = 2131362605;
                            ScrollView scrollView = (ScrollView) ViewHelper.findChildViewById(view, 2131362605);
                            if (scrollView != null) {
                                id = 2131362606;
                                RelativeLayout scrollContent = (RelativeLayout) ViewHelper.findChildViewById(view, 2131362606);
                                if (scrollContent != null) {
                                    id = 2131362743;
                                    ImageView imageView = (ImageView) ViewHelper.findChildViewById(view, 2131362743);
                                    if (imageView != null) {
                                        id = 2131362763;
                                        MaterialToolbar toolbar = (MaterialToolbar) ViewHelper.findChildViewById(view, 2131362763);
                                        if (toolbar != null) {
                                            // The inflated layout's root must be a
                                            // CoordinatorLayout, or this cast throws.
                                            CoordinatorLayout root = (CoordinatorLayout) view;
                                            binding = new bb_2(root, headerLayout, buttonRow, switchHeader, container,
                                                    nestedScrollView, scrollView, scrollContent, imageView, toolbar);
                                            setContentView(root);

                                            e.a_2 actionBar = getSupportActionBar();
                                            if (actionBar != null) {
                                                actionBar.s(true);
                                                actionBar.n(true);
                                            }

                                            // First draw. The launcher callback and onResume
                                            // repeat this same pair in the same order.
                                            refreshViews();
                                            updateButtonVisibility();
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
        // Reached only when one lookup returned null; id names that view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared before redrawing, so one request gives one refresh.
        if (needsRefresh) {
            needsRefresh = false;
            refreshViews();
            updateButtonVisibility();
        }
    }

    @Override
    public final void onEnterAnimation() {
        super.onEnterAnimation();
        showProgress(null, false);
        runDelayed(new f1_2(17, this), 1000L);
    }

    @Override
    public final void onExitAnimation() {
        showProgress(null, true);
    }
}
