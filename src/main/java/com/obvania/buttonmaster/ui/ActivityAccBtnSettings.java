/*
 * Shows the settings screen for the accessibility button. The screen has a header whose switch
 * shows whether ServiceAccBtn is both enabled and running, and a row showing the action stored in
 * ButtonActionSettings slot 14. onCreate binds the layout by hand and then calls refreshViews
 * followed by updateButtonVisibility. The same pair runs again when the picker opened from the row
 * returns, and in onResume when needsRefresh is set. The row is visible only while the service is
 * enabled and running; otherwise it is hidden and getDelayMillis reports a two-second delay.
 */
package com.obvania.buttonmaster.ui;

import android.content.Context;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import callbacks.RedrawTaskDispatcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import bindings.NavigationRowBinding;
import bindings.SwitchHeaderBinding;

import bindings.AccBtnSettingsBinding;
import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceAccBtn;
import com.obvania.buttonmaster.R;


import java.util.Locale;

import app.settings.ButtonActionSettings;

import app.action.BaseActivity;

import adcore.AdConfig;

import app.notice.ButtonMasterUtils;

import app.logging.ViewUtils;

public class ActivityAccBtnSettings extends BaseActivity {
    /**
     * When true, the next onResume clears it before rebuilding both sections, so one request
     * yields exactly one refresh.
     */
    public boolean needsRefresh = false;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Assigned in onCreate only after every required view was found; refreshViews,
     * updateButtonVisibility and getContentContainer dereference it, so none of them may run
     * before onCreate has bound it.
     */
    public AccBtnSettingsBinding binding;

    // Refreshes the views when a launched screen returns.
    public final ActivityResultLauncher<Intent> shortcutLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The action picker hands back the chosen button, stored as button 14.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    new ButtonActionSettings((Context) this).putSingle(14, result.getData().getParcelableExtra("buttonItem"));
                }
                // The refresh runs on every result, cancelled ones included, so the label and the
                // row's visibility are re-read from storage and service state even when nothing
                // was picked.
                refreshViews();
                updateButtonVisibility();
            });

    /**
     * Rebuilds the header and the action row from current state. Every text, icon and listener is
     * set again on each call, so repeated calls converge on the same display.
     */
    public final void refreshViews() {
        // Set up the main section.
        boolean isRun = ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning();

        // Set up the section designed to be the switch.
        binding.switchHeader.card.setStrokeWidth(0);
        binding.switchHeader.title.setText(R.string.accessibility_button);
        binding.switchHeader.summary.setVisibility(View.GONE);
        binding.switchHeader.icon.setImageResource(R.drawable.ic_accessibility_button);
        binding.switchHeader.icon.setColorFilter(
                ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE),
                PorterDuff.Mode.SRC_IN);
        // Only the checked state reflects the service here; taps on the header go to
        // ClickDispatcher with code 3, not to this method.
        binding.switchHeader.switchButton.setChecked(isRun);
        binding.switchHeader.root.setOnClickListener(new callbacks.ClickDispatcher(3, this));

        // Reference to the button item.
        ButtonItem buttonItem = new ButtonActionSettings((Context) this).getSingle(14);

        // Set up the section of the button.
        binding.buttonRow.title.setText(R.string.accessibility_button_action);
        binding.buttonRow.arrow.setImageResource(R.drawable.ic_arrow_next);
        binding.buttonRow.summary.setVisibility(View.GONE);
        // Three label cases: an empty item shows the no-action text; type 31 shows the
        // open_website string with the shortcut label in parentheses, so a label "News" gives
        // "<open_website> (News)"; any other type shows the item's name.
        if (buttonItem.isEmpty()) {
            binding.buttonRow.value.setText(R.string.no_action_selected);
        } else if (buttonItem.getType() == 31) {
            binding.buttonRow.value.setText(String.format(Locale.getDefault(), "%1$s (%2$s)", getString(R.string.open_website), buttonItem.getShortcutLabel()));
        } else {
            binding.buttonRow.value.setText(buttonItem.getName());
        }

        // The listener captures the item read in this call, so the picker opens with the item as
        // of the last refresh; its result comes back through shortcutLauncher.
        binding.buttonRow.clickArea.setOnClickListener(v -> shortcutLauncher.launch(ActivityPickerAction.createIntent(this, 14, 2012, buttonItem)));
    }

    /**
     * Hides the action row whenever the service is not both enabled and running, which also
     * removes the only way to open the picker.
     */
    public final void updateButtonVisibility() {
        boolean isServiceRunning = ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning();
        if (isServiceRunning) {
            binding.buttonRow.root.setVisibility(View.VISIBLE);
        } else {
            binding.buttonRow.root.setVisibility(View.GONE);
        }
    }

    @Override
    public final AdConfig createSettingsTheme() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final long getDelayMillis() {
        // Returns 2000 ms when the service is off (not enabled, or enabled but not running) and 0
        // when it is running.
        boolean isServiceDisabled = !(ServiceAccBtn.isEnabled() && ServiceAccBtn.isRunning());
        if (isServiceDisabled) {
            return 2000L;
        } else {
            return 0L;
        }
    }

    @Override
    public final ViewGroup getContentContainer() {
        return binding.adContainer; // Provide the container instance for the base class.
    }

    @Override
    public final String getScreenName() {
        return "AccBtn";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the layout; throws when a required view is missing.
        View view = getLayoutInflater().inflate(R.layout.activity_acc_btn_settings, null, false);
        // id always holds the view currently being looked up, so when a lookup fails the exception
        // at the end names that view's resource.
        int id = R.id.acc_btn_header;
        RelativeLayout headerLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.acc_btn_header);
        if (headerLayout != null) {
            id = R.id.acc_btn_button_row;
            View buttonRowView = ViewUtils.findChildViewById(view, R.id.acc_btn_button_row);
            if (buttonRowView != null) {
                // The row and the header are wrapped in their own bindings before being handed to
                // AccBtnSettingsBinding.
                NavigationRowBinding buttonRow = NavigationRowBinding.bind(buttonRowView);
                id = R.id.info_card;
                View switchView = ViewUtils.findChildViewById(view, R.id.info_card);
                if (switchView != null) {
                    SwitchHeaderBinding switchHeader = SwitchHeaderBinding.bind(switchView);
                    id = R.id.ad_container;
                    FrameLayout container = (FrameLayout) ViewUtils.findChildViewById(view, R.id.ad_container);
                    if (container != null) {
                        id = R.id.nested_scroll_view;
                        NestedScrollView nestedScrollView = (NestedScrollView) ViewUtils.findChildViewById(view, R.id.nested_scroll_view);
                        if (nestedScrollView != null) {
                            id = R.id.scroll_view;
                            ScrollView scrollView = (ScrollView) ViewUtils.findChildViewById(view, R.id.scroll_view);
                            if (scrollView != null) {
                                id = R.id.scroll_content;
                                RelativeLayout scrollContent = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.scroll_content);
                                if (scrollContent != null) {
                                    id = R.id.acc_btn_image;
                                    ImageView imageView = (ImageView) ViewUtils.findChildViewById(view, R.id.acc_btn_image);
                                    if (imageView != null) {
                                        id = R.id.toolbar;
                                        MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbar);
                                        if (toolbar != null) {
                                            // All lookups succeeded, so the inflated root is cast
                                            // to CoordinatorLayout and becomes the content view;
                                            // binding is set before refreshViews needs it.
                                            CoordinatorLayout root = (CoordinatorLayout) view;
                                            binding = new AccBtnSettingsBinding(root, headerLayout, buttonRow, switchHeader, container,
                                                    nestedScrollView, scrollView, scrollContent, imageView, toolbar);
                                            setContentView(root);

                                            ActionBar actionBar = getSupportActionBar();
                                            if (actionBar != null) {
                                                actionBar.setDisplayHomeAsUpEnabled(true);
                                                actionBar.setHomeButtonEnabled(true);
                                            }

                                            // Fills the views once at creation; later refreshes
                                            // come from shortcutLauncher and onResume.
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
        // Reached only when a nested lookup returned null; for example, a missing toolbar leaves
        // id at R.id.toolbar and the message ends with that view's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            refreshViews();
            updateButtonVisibility();
        }
    }

    @Override
    public final void onEnterAnimation() {
        super.onEnterAnimation();
        // Passes false to showProgress on entry and true in onExitAnimation, and schedules
        // RedrawTaskDispatcher with code 17 to run one second after entry.
        showProgress(null, false);
        runDelayed(new RedrawTaskDispatcher(17, this), 1000L);
    }

    @Override
    public final void onExitAnimation() {
        showProgress(null, true);
    }
}
