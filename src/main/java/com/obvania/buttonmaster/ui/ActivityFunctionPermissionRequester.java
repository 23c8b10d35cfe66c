/*
 * Shows the permission panels that one feature needs, or every panel when the launching intent
 * asks for function 0, and hands a result back to the caller once nothing is left to ask for.
 * onCreate reads the function, button label and request code from the intent and binds the layout.
 * onResume then asks isPermissionMissing whether anything is outstanding: if so, updateViews fills
 * and shows the matching cards, otherwise finishWithResult returns RESULT_OK at once. The click
 * listeners and the permission launcher send the user to settings or system prompts; returning
 * here runs onResume again, so the panels are rebuilt from the current permission state.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.action.BaseActivity;
import app.action.PermissionRequesterClickListener;
import app.action.ToggleClickListener;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import animation.ColorAnimatorUpdateListener;

import app.backup.PermissionRequester;

import app.binding.CardItemBinding;
import databinding.PermissionRequesterBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obvania.buttonmaster.service.ServiceCustomNotificationListener;

import java.util.Locale;
import java.util.Map;

import app.logging.ViewUtils;

import app.notice.ButtonMasterUtils;

import app.permission.PermissionHelper;

/**
 * Activity that asks the user for the permissions needed by one function, or lists all of them when no function is given
 */
public class ActivityFunctionPermissionRequester extends BaseActivity {

    /**
     * Function code that lists every panel; updateViews treats function 0 as list mode, and
     * onResume always shows the panels for it instead of consulting isPermissionMissing.
     */
    public static final int NO_FUNCTION;

    static {
        NO_FUNCTION = 0;
    }

    /**
     * Label for the bottom confirm button, taken from the "positiveBtnName" extra; when it is null
     * or empty updateViews falls back to the continue string.
     */
    public String positiveButtonName;
    /**
     * Caller's request code from the "requestCode" extra, -1 when absent, copied into the result
     * intent by finishWithResult.
     */
    public int requestCode;
    /**
     * Holds the root layout, the two bottom buttons and the eleven permission cards bound in
     * onCreate; it stays null until onCreate succeeds.
     */
    public PermissionRequesterBinding binding;
    /**
     * Function code chosen by the launching intent; onCreate overwrites this default of 2 with the
     * "function" extra, which also defaults to 2.
     */
    public int function = 2;

    // Returns true when the given function still lacks a permission it needs
    public static boolean isPermissionMissing(int function) {
        // Each branch tests its permissions in a fixed order and returns true at the first one
        // still needed, so later checks only run when every earlier one passes. Codes with no
        // branch, including 0, fall through to false.
        boolean missing;
        Context c = ButtonMasterUtils.appContext;
        // Function 2 requires the overlay, auto start, background pop-up, battery, security scan
        // and, from Android 8.0, notification listener checks. It differs from function 6 only in
        // that the overlay check applies on every Android version.
        if (function == 2) {
            // Overlay
            missing = !PermissionHelper.checkOverlayPermission(c);
            if (missing) {
                return true;
            }
            // Auto start
            missing = PermissionHelper.hasAutoStartIntent(c);
            if (missing) {
                return true;
            }
            // Background pop-up
            missing = PermissionHelper.hasXiaomiPermissionIntent(c)
                    && PermissionHelper.getXiaomiBackgroundPopupState(c) != 0;
            // Missing only when the vendor permission page exists and the pop-up state is not 0;
            // updateViews treats 0 as allowed and -1 as unknown, so an unknown state also counts
            // as missing here.
            if (missing) {
                return true;
            }
            // Ignore Battery optimization
            missing = PermissionHelper.getBatteryOptimizationIntent(c) != null
                    && !PermissionHelper.isIgnoringBatteryOptimizations(c);
            if (missing) {
                return true;
            }
            // Security scan
            missing = (c != null)
                    && PermissionHelper.getXiaomiSecurityScanIntent(c) != null;
            // Counts as missing whenever a security scan intent is returned for a non-null
            // context, with no further state check.
            if (missing) {
                return true;
            }
            // Notification listener
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Consulted only on Android 8.0 and above; on older versions this branch returns
                // false once the earlier checks pass.
                missing = !ServiceCustomNotificationListener.isEnabled();
                if (missing) {
                    return true;
                }
            }

            // All Overlays permission is checked
            return false;
        } else if (function == 6) {
            // Overlay, only required from Android 10
            missing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !PermissionHelper.checkOverlayPermission(c);
            // For example, on Android 9 with the overlay denied the Android 10 gate makes the test
            // false, so evaluation continues to the auto start check.
            if (missing) {
                return true;
            }
            // Auto start
            missing = PermissionHelper.hasAutoStartIntent(c);
            if (missing) {
                return true;
            }
            // Background pop-up
            missing = PermissionHelper.hasXiaomiPermissionIntent(c)
                    && PermissionHelper.getXiaomiBackgroundPopupState(c) != 0;
            if (missing) {
                return true;
            }
            // Ignore Battery optimization
            missing = PermissionHelper.getBatteryOptimizationIntent(c) != null
                    && !PermissionHelper.isIgnoringBatteryOptimizations(c);
            if (missing) {
                return true;
            }
            // Security scan
            missing = (c != null)
                    && PermissionHelper.getXiaomiSecurityScanIntent(c) != null;
            if (missing) {
                return true;
            }
            // Notification listener
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                missing = !ServiceCustomNotificationListener.isEnabled();
                if (missing) {
                    return true;
                }
            }

            // Reached only when all five checks pass and, on Android 8.0 and above, the
            // notification listener is enabled.
            return false;
        } else if (function == 3) {
            // General permission
            missing = !ButtonMasterUtils.areNotificationsEnabled();
            if (missing) {
                return true;
            }
            // Post notification permission of Android 13 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && PermissionRequester.hasMissingPermission(PermissionRequester.PermissionGroups.notificationPermissions)) {
                return true;
            }

            // All notification permission is checked
            return false;
        } else if (function == 4) {
            // Auto start permission
            if (PermissionHelper.hasAutoStartPermissionPage(c)) {
                // States 1 and 2 mean the user still has to act; updateViews treats -1 as
                // unsupported, so a state of 0 or -1 reports nothing missing.
                int state = PermissionHelper.getShortcutPermissionState(c);
                return state == 1 || state == 2;
            } else {
                // Skip device not have auto start permission
                return false;
            }
        } else if (function == 1) {
            // Auto start permission
            if (PermissionHelper.hasAutoStartIntent(c)) {
                // Same rule as in function 2: the existence of an auto start intent is enough to
                // report the permission as missing.
                return true;
            } else {
                // Skip device not have auto start permission
                return false;
            }
        } else if (function == 5) {
            // Write settings permission
            return !PermissionHelper.checkWriteSettingsPermission(c);
        } else if (function == 7) {
            // Overlay permission
            return !PermissionHelper.checkOverlayPermission(c);
        } else if (function == 8) {
            // Overlay permission
            return !PermissionHelper.checkOverlayPermission(c);
        }
        // Incompatible
        return false;
    }

    /**
     * Animates the card between two theme colours without end, easing out and back in, so the
     * panel that needs action draws attention. A null card is ignored.
     */
    public static void pulseHighlight(MaterialCardView cardView) {
        if (cardView == null) {
            return;
        }

        // If the theme does not define the attribute, red is used instead, so both ends of the
        // animation can be red.
        int startColor = ViewUtils.getThemeColor(cardView.getContext(),
                2130903299,
                Color.RED);

        int endColor = ViewUtils.getThemeColor(cardView.getContext(),
                2130903292,
                Color.RED);

        // ArgbEvaluator blends each colour channel separately, so the midpoint is a true colour
        // mix rather than an average of the packed integers.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(900L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ColorAnimatorUpdateListener(1, cardView));
        // Reverse mode with infinite repeats makes each 900 ms pass run forward and then backward,
        // so one full pulse takes 1.8 s and continues for as long as the animator is alive.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * Create intent to launch this activity for a function
     */
    public static Intent createIntent(Context c, int function) {
        // Without the request code and button extras, onCreate reads -1 and null, so the result
        // carries request code -1 and the button shows the continue label.
        Intent i = new Intent(c, ActivityFunctionPermissionRequester.class);
        i.putExtra("function", function);
        return i;
    }

    /**
     * Create intent to launch for specific function permission with a custom positive button and request code
     */
    public static Intent createIntentWithButton(Context c, int function, String positiveButtonName, int requestCode) {
        Intent i = new Intent(c, ActivityFunctionPermissionRequester.class);
        i.putExtra("function", function);
        i.putExtra("positiveBtnName", positiveButtonName);
        // Echoed back to the caller by finishWithResult inside the result intent.
        i.putExtra("requestCode", requestCode);
        return i;
    }

    /**
     * Rebuilds every card for the current function from live permission state. Each section shows
     * or hides its card and sets its text, the "used by" list (list mode only) and a switch or
     * button with its click listener. It also records whether any card needs action and which card
     * needs it first. When no card is shown the activity finishes with a result.
     */
    public final void updateViews() {
        // Reset on each call so the first card in section order that needs action becomes
        // highlightedView, and a stale card is never kept after a permission has been granted.
        needsAttention = false;
        highlightedView = null;
        // Set to 1 once any panel is shown
        int count = 0;
        // Function 0 shows every card whose feature the device supports, even when it is already
        // granted, together with the features that use it.
        boolean isExpertMode = (function == 0);

        // Auto start
        if (function == 4 || isExpertMode) {
            // A state of -1 marks the auto start page as unsupported; 1 and 2 mean the user must
            // act.
            int isOnTop = PermissionHelper.getShortcutPermissionState(this);
            boolean isSupported = isOnTop != -1;
            if (PermissionHelper.hasAutoStartPermissionPage(this)) {
                // For example, state 0 shows the card in list mode only, switched on and without a
                // highlight; state 2 shows it in any mode that reaches here, switched off and
                // highlighted.
                if (isOnTop == 1
                        || isOnTop == 2
                        || (isSupported && isExpertMode)) {
                    binding.sidePanel.rootLayout.setVisibility(View.VISIBLE);
                    binding.sidePanel.thumbnail.setVisibility(View.GONE);
                    binding.sidePanel.titleText.setText(R.string.permission_auto_start_title);
                    binding.sidePanel.descriptionText.setText(R.string.permission_auto_start_description);
                    if (isExpertMode) {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append(getString(R.string.permission_used_by))
                                .append("\n- ")
                                .append(getString(R.string.home_screen_button));
                        binding.sidePanel.priceText.setText(priceBuilder);
                    } else {
                        binding.sidePanel.priceText.setVisibility(View.GONE);
                    }

                    // The switch is on exactly when the state is not 1 or 2, so it reads as on
                    // once nothing is left to do.
                    boolean isBlock = isOnTop != 1
                            && isOnTop != 2;
                    binding.sidePanel.enableSwitch.setVisibility(View.VISIBLE);
                    binding.sidePanel.actionButton.setVisibility(View.GONE);
                    binding.sidePanel.enableSwitch.setChecked(isBlock);
                    binding.sidePanel.enableSwitch.setToggleBlocked(true);
                    binding.sidePanel.enableSwitch.setOnClickListener(new ToggleClickListener(this, 0));
                    // Panel needs the user to take action
                    if (isOnTop == 1
                            || isOnTop == 2) {
                        // Only states 1 and 2 flag the screen; the highlight check keeps the first
                        // flagged card, and this is the earliest section.
                        needsAttention = true;
                        if (highlightedView == null) {
                            highlightedView = binding.sidePanel.rootLayout;
                        }
                        if (animateHighlight) {
                            pulseHighlight(binding.sidePanel.cardView);
                        }
                    }
                    // Used only as a shown flag: any visible card sets it to 1, and a value of 0
                    // at the end closes the screen.
                    count = 1;
                } else {
                    binding.sidePanel.rootLayout.setVisibility(View.GONE);
                }
            } else {
                binding.sidePanel.rootLayout.setVisibility(View.GONE);
            }
        }

        // Notification
        if (function == 3 || isExpertMode) {
            // List mode always shows this card, even when notifications are allowed.
            if (!ButtonMasterUtils.areNotificationsEnabled()
                    || PermissionRequester.hasMissingPermission(PermissionRequester.PermissionGroups.notificationPermissions)
                    || isExpertMode) {
                binding.actionButton.rootLayout.setVisibility(View.VISIBLE);
                binding.actionButton.thumbnail.setVisibility(View.GONE);
                binding.actionButton.titleText.setText(R.string.permission_notification_title);
                binding.actionButton.descriptionText.setText(R.string.permission_notification_description);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.notification_button))
                            .append("\n- ")
                            .append(getString(R.string.label_screenshot));
                    binding.actionButton.priceText.setText(priceBuilder);
                } else {
                    binding.actionButton.priceText.setVisibility(View.GONE);
                }

                binding.actionButton.enableSwitch.setVisibility(View.VISIBLE);
                binding.actionButton.actionButton.setVisibility(View.GONE);
                binding.actionButton.enableSwitch.setChecked(false);
                binding.actionButton.enableSwitch.setToggleBlocked(true);
                binding.actionButton.enableSwitch.setOnClickListener(new ToggleClickListener(this, 2));
                // Panel needs the user to take action
                needsAttention = true;
                // In this section the card is flagged as needing action whenever it is shown,
                // including list mode.
                if (highlightedView == null) {
                    highlightedView = binding.actionButton.rootLayout;
                }
                if (animateHighlight) {
                    pulseHighlight(binding.actionButton.cardView);
                }
                // Marks that at least one card is visible.
                count = 1;
            } else {
                binding.actionButton.rootLayout.setVisibility(View.GONE);
            }
        }

        // Overlay
        if (function == 2 || function == 7
                || function == 8
                || function == 6
                || isExpertMode) {
            // The switch mirrors this value, and the highlight below depends on it.
            boolean isEnabled = PermissionHelper.checkOverlayPermission(this);
            // Functions 2, 7 and 8 show the card whenever the overlay is denied; function 6 does
            // so only from Android 10. List mode shows it when an overlay settings intent exists.
            if (function == 2 && !isEnabled
                    || function == 7 && !isEnabled
                    || function == 8 && !isEnabled
                    || function == 6 && !isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || (isExpertMode && PermissionHelper.getOverlayPermissionIntent(this) != null)) {
                binding.logoImage.rootLayout.setVisibility(View.VISIBLE);
                binding.logoImage.thumbnail.setVisibility(View.GONE);
                binding.logoImage.titleText.setText(R.string.permission_overlay_title);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the description is joined with the extra note in the pattern
                    // "description (note)".
                    String sentence = ButtonMasterUtils.formatLocalized(
                            ActivityFunctionPermissionRequester.this,
                            "%1$s (%2$s)",
                            getString(R.string.permission_overlay_description),
                            getString(R.string.permission_overlay_android_10_note)
                    );
                    binding.logoImage.descriptionText.setText(sentence);
                } else {
                    binding.logoImage.descriptionText.setText(R.string.permission_overlay_description);
                }
                // List mode shows every feature that uses the overlay, adding the shake feature on
                // Android 10 and above. Functions 7 and 8 show the screenshot and screen recorder
                // lines, and any other function hides this text.
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button))
                            .append("\n- ")
                            .append(getString(R.string.label_screenshot))
                            .append("(")
                            .append(getString(R.string.needs_overlay_on_android_10))
                            .append(")\n- ")
                            .append(getString(R.string.screen_recorder))
                            .append("(")
                            .append(getString(R.string.needs_overlay_on_android_10))
                            .append(")");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        priceBuilder.append("\n- ")
                                .append(getString(R.string.shake_phone));
                    }
                    binding.logoImage.priceText.setText(priceBuilder);
                } else if (function != 7
                        && function != 8) {
                    binding.logoImage.priceText.setVisibility(View.GONE);
                } else {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.label_screenshot))
                            .append("(")
                            .append(getString(R.string.needs_overlay_on_android_10))
                            .append(")\n- ")
                            .append(getString(R.string.screen_recorder))
                            .append("(")
                            .append(getString(R.string.needs_overlay_on_android_10))
                            .append(")");
                    binding.logoImage.priceText.setText(priceBuilder);
                }

                binding.logoImage.enableSwitch.setVisibility(View.VISIBLE);
                binding.logoImage.actionButton.setVisibility(View.GONE);
                // The switch shows whether the overlay is currently granted.
                binding.logoImage.enableSwitch.setChecked(isEnabled);
                binding.logoImage.enableSwitch.setToggleBlocked(true);
                binding.logoImage.enableSwitch.setOnClickListener(new PermissionRequesterClickListener(this, 2));
                // Panel needs the user to take action
                if (!isEnabled
                        && PermissionHelper.getOverlayPermissionIntent(this) != null) {
                    // Flagged only when permission is denied and a settings intent exists to open.
                    needsAttention = true;
                    if (highlightedView == null) {
                        highlightedView = binding.logoImage.rootLayout;
                    }
                    if (animateHighlight) {
                        pulseHighlight(binding.logoImage.cardView);
                    }
                }
                count = 1;
            } else {
                binding.logoImage.rootLayout.setVisibility(View.GONE);
            }
        }

        // Background pop-up
        if (function == 2 || function == 6
                || isExpertMode) {
            // Shown when the vendor page exists and the state is not 0, or in list mode whenever
            // the page exists.
            if (PermissionHelper.hasXiaomiPermissionIntent(this)
                    && PermissionHelper.getXiaomiBackgroundPopupState(this) != 0
                    || (isExpertMode && PermissionHelper.hasXiaomiPermissionIntent(this))) {
                binding.rightIcon.rootLayout.setVisibility(View.VISIBLE);
                binding.rightIcon.thumbnail.setVisibility(View.GONE);
                binding.rightIcon.titleText.setText(R.string.permission_background_popup_title);
                binding.rightIcon.descriptionText.setText(R.string.permission_background_popup_description);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button))
                            .append("\n- ")
                            .append(getString(R.string.shake_phone));
                    binding.rightIcon.priceText.setText(priceBuilder);
                } else {
                    binding.rightIcon.priceText.setVisibility(View.GONE);
                }

                // A state of -1 means the current setting cannot be read, so a button that opens
                // the page replaces the switch.
                if (PermissionHelper.getXiaomiBackgroundPopupState(this)
                        != -1) {
                    binding.rightIcon.enableSwitch.setVisibility(View.VISIBLE);
                    binding.rightIcon.actionButton.setVisibility(View.GONE);
                    binding.rightIcon.enableSwitch.setToggleBlocked(true);
                    // State 0 is treated as allowed, so the switch is on only for 0.
                    binding.rightIcon.enableSwitch.setChecked(
                            PermissionHelper.getXiaomiBackgroundPopupState(this) == 0 ?
                                    true : false
                    );
                    binding.rightIcon.enableSwitch.setOnClickListener(new ToggleClickListener(this, 3));
                } else {
                    // State unknown: offer a button instead of a switch
                    binding.rightIcon.enableSwitch.setVisibility(View.GONE);
                    binding.rightIcon.actionButton.setVisibility(View.VISIBLE);
                    binding.rightIcon.actionButton.setOnClickListener(new PermissionRequesterClickListener(this, 3));
                }
                count = 1;
            } else {
                binding.rightIcon.rootLayout.setVisibility(View.GONE);
            }

            // Ignore battery optimization
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 the battery card uses this slot; below Android 11 the same check
                // fills footerLayout further down, so at most one battery card can appear.
                if (PermissionHelper.getBatteryOptimizationIntent(this) != null
                        && !PermissionHelper.isIgnoringBatteryOptimizations(this)) {
                    binding.middlePanel.rootLayout.setVisibility(View.VISIBLE);
                    binding.middlePanel.thumbnail.setVisibility(View.GONE);
                    binding.middlePanel.titleText.setText(R.string.permission_battery_title);
                    binding.middlePanel.descriptionText.setText(R.string.permission_battery_description);
                    if (isExpertMode) {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append(getString(R.string.permission_used_by))
                                .append("\n- ")
                                .append(getString(R.string.floating_button))
                                .append("\n- ")
                                .append(getString(R.string.shake_phone));
                        binding.middlePanel.priceText.setText(priceBuilder);
                    } else {
                        binding.middlePanel.priceText.setVisibility(View.GONE);
                    }

                    binding.middlePanel.enableSwitch.setVisibility(View.VISIBLE);
                    binding.middlePanel.actionButton.setVisibility(View.GONE);
                    // This switch is left at its layout's checked state; it only supplies the
                    // click listener that starts the request.
                    binding.middlePanel.enableSwitch.setOnClickListener(new ToggleClickListener(this, 4));
                    count = 1;
                } else {
                    binding.middlePanel.rootLayout.setVisibility(View.GONE);
                }
            }
        }

        // Auto start
        if (function == 2 || function == 6
                || function == 1
                || isExpertMode) {
            // This slot is for vendor devices; the matching section below fills headerLayout for
            // every other device that has an auto start intent, so at most one of the two appears.
            if (PermissionHelper.isXiaomiDevice(this)
                    && PermissionHelper.hasAutoStartIntent(this)) {
                binding.leftIcon.rootLayout.setVisibility(View.VISIBLE);
                binding.leftIcon.thumbnail.setVisibility(View.GONE);
                binding.leftIcon.enableSwitch.setVisibility(View.GONE);
                // A second vendor check only chooses which title text to show; the description and
                // button are the same.
                if (PermissionHelper.isHuaweiDevice(this)) {
                    binding.leftIcon.titleText.setText(R.string.permission_auto_start_huawei_title);
                } else {
                    binding.leftIcon.titleText.setText(R.string.permission_auto_start_oem_title);
                }
                binding.leftIcon.descriptionText.setText(R.string.permission_auto_start_oem_description);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button))
                            .append("\n- ")
                            .append(getString(R.string.shake_phone))
                            .append("\n- ")
                            .append(getString(R.string.feature_lock_screen_shortcut));
                    binding.leftIcon.priceText.setText(priceBuilder);
                } else {
                    binding.leftIcon.priceText.setVisibility(View.GONE);
                }
                binding.leftIcon.actionButton.setVisibility(View.VISIBLE);
                binding.leftIcon.actionButton.setOnClickListener(new PermissionRequesterClickListener(this, 4));
                count = 1;
            } else {
                binding.leftIcon.rootLayout.setVisibility(View.GONE);
            }
        }

        if (function == 2 || function == 6
                || isExpertMode) {
            // Security scan
            if (PermissionHelper.getXiaomiSecurityScanIntent(this) != null) {
                // The title is hidden, so the formatted description alone explains the scan
                // setting.
                binding.topPanel.rootLayout.setVisibility(View.VISIBLE);
                binding.topPanel.thumbnail.setVisibility(View.GONE);
                binding.topPanel.enableSwitch.setVisibility(View.GONE);
                binding.topPanel.titleText.setVisibility(View.GONE);
                // The description string holds a placeholder that is filled with the app name in
                // the default locale.
                String sentence = String.format(
                        Locale.getDefault(),
                        getString(R.string.permission_security_scan_description),
                        ButtonMasterUtils.getAppName()
                );
                binding.topPanel.descriptionText.setText(sentence);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button))
                            .append("\n- ")
                            .append(getString(R.string.shake_phone));
                    binding.topPanel.priceText.setText(priceBuilder);
                } else {
                    binding.topPanel.priceText.setVisibility(View.GONE);
                }
                binding.topPanel.actionButton.setVisibility(View.VISIBLE);
                binding.topPanel.actionButton.setOnClickListener(new ToggleClickListener(this, 5));
                count = 1;
            } else {
                binding.topPanel.rootLayout.setVisibility(View.GONE);
            }
        }

        // Covers auto start on devices that are not the vendor checked above, using its own button
        // listener code.
        if (function == 2 || function == 6
                || function == 1
                || isExpertMode) {
            // Auto start on other devices
            if (!PermissionHelper.isXiaomiDevice(this)
                    && PermissionHelper.hasAutoStartIntent(this)) {
                // The card offers only a button, because no switch state is read for this setting.
                binding.headerLayout.rootLayout.setVisibility(View.VISIBLE);
                binding.headerLayout.thumbnail.setVisibility(View.GONE);
                binding.headerLayout.enableSwitch.setVisibility(View.GONE);
                if (PermissionHelper.isHuaweiDevice(this)) {
                    binding.headerLayout.titleText.setText(R.string.permission_auto_start_huawei_title);
                } else {
                    binding.headerLayout.titleText.setText(R.string.permission_auto_start_oem_title);
                }
                binding.headerLayout.descriptionText.setText(R.string.permission_auto_start_oem_description);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button));
                    binding.headerLayout.priceText.setText(priceBuilder);
                } else {
                    binding.headerLayout.priceText.setVisibility(View.GONE);
                }
                binding.headerLayout.actionButton.setVisibility(View.VISIBLE);
                binding.headerLayout.actionButton.setOnClickListener(new PermissionRequesterClickListener(this, 5));
                count = 1;
            } else {
                binding.headerLayout.rootLayout.setVisibility(View.GONE);
            }
        }

        if (function == 2 || function == 6
                || isExpertMode) {
            // Ignore battery optimization below Android R
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Only one of the two battery sections can apply on a given device, so this branch
                // fills the footer card below Android 11.
                if (PermissionHelper.getBatteryOptimizationIntent(this) != null
                        && !PermissionHelper.isIgnoringBatteryOptimizations(this)) {
                    binding.footerLayout.rootLayout.setVisibility(View.VISIBLE);
                    binding.footerLayout.thumbnail.setVisibility(View.GONE);
                    binding.footerLayout.titleText.setText(R.string.permission_battery_title);
                    binding.footerLayout.descriptionText.setText(R.string.permission_battery_description);
                    if (isExpertMode) {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append(getString(R.string.permission_used_by))
                                .append("\n- ")
                                .append(getString(R.string.floating_button))
                                .append("\n- ")
                                .append(getString(R.string.shake_phone));
                        binding.footerLayout.priceText.setText(priceBuilder);
                    } else {
                        binding.footerLayout.priceText.setVisibility(View.GONE);
                    }

                    binding.footerLayout.enableSwitch.setVisibility(View.VISIBLE);
                    binding.footerLayout.actionButton.setVisibility(View.GONE);
                    binding.footerLayout.enableSwitch.setOnClickListener(new ToggleClickListener(this, 6));
                    count = 1;
                } else {
                    binding.footerLayout.rootLayout.setVisibility(View.GONE);
                }
            }
        }

        // Notification listener, Android 8.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (function == 2 || function == 6
                    || isExpertMode) {
                // Shown for functions 2 and 6 and in list mode whether or not the listener is
                // enabled, so on Android 8.0 and above this section always sets count and
                // updateViews never finishes the screen for those functions; onResume closes it
                // instead once isPermissionMissing reports nothing missing.
                binding.titleText.rootLayout.setVisibility(View.VISIBLE);
                binding.titleText.thumbnail.setVisibility(View.GONE);
                binding.titleText.titleText.setText(R.string.permission_notification_listener_title);
                String sentence = getString(
                        R.string.permission_notification_listener_description,
                        getString(R.string.permission_overlay_title),
                        ButtonMasterUtils.getAppName()
                );
                binding.titleText.descriptionText.setText(sentence);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.floating_button))
                            .append("\n- ")
                            .append(getString(R.string.shake_phone));
                    binding.titleText.priceText.setText(priceBuilder);
                } else {
                    binding.titleText.priceText.setVisibility(View.GONE);
                }
                binding.titleText.actionButton.setVisibility(View.GONE);
                binding.titleText.enableSwitch.setVisibility(View.VISIBLE);
                // The switch reflects whether the notification listener service is currently
                // enabled.
                binding.titleText.enableSwitch.setChecked(ServiceCustomNotificationListener.isEnabled());
                binding.titleText.enableSwitch.setOnClickListener(new PermissionRequesterClickListener(this, 0));
                count = 1;
            }
        }

        // Write settings
        if (function == 5 || isExpertMode) {
            // The switch below shows this value directly.
            boolean enabled = PermissionHelper.checkWriteSettingsPermission(this);
            // Outside list mode the card appears only while write settings access is denied.
            if (isExpertMode || !enabled) {
                binding.bottomPanel.rootLayout.setVisibility(View.VISIBLE);
                binding.bottomPanel.thumbnail.setVisibility(View.GONE);
                binding.bottomPanel.titleText.setText(R.string.permission_write_settings_title);
                binding.bottomPanel.descriptionText.setText(R.string.permission_write_settings_description);
                if (isExpertMode) {
                    StringBuilder priceBuilder = new StringBuilder();
                    priceBuilder.append(getString(R.string.permission_used_by))
                            .append("\n- ")
                            .append(getString(R.string.feature_fingerprint_lock));
                    binding.bottomPanel.priceText.setText(priceBuilder);
                } else {
                    binding.bottomPanel.priceText.setVisibility(View.GONE);
                }
                binding.bottomPanel.enableSwitch.setVisibility(View.VISIBLE);
                binding.bottomPanel.enableSwitch.setChecked(enabled);
                binding.bottomPanel.enableSwitch.setOnClickListener(new ToggleClickListener(this, 1));
                count = 1;
            }
        }

        // List mode is a plain overview, so both bottom buttons are hidden and the user leaves
        // through the up button.
        if (isExpertMode) {
            binding.secondButton.setVisibility(View.GONE);
            binding.firstButton.setVisibility(View.GONE);
        } else {
            // When the caller gave no label the button shows the continue string.
            if (TextUtils.isEmpty(positiveButtonName)) {
                binding.secondButton.setText(R.string.action_continue);
            } else {
                binding.secondButton.setText(positiveButtonName);
            }
            // The first bottom button is hidden in both modes; only this one is offered.
            binding.secondButton.setOnClickListener(new PermissionRequesterClickListener(this, 1));
            binding.firstButton.setVisibility(View.GONE);
        }

        // For example, function 5 with write settings already granted shows no card, so the screen
        // finishes at once.
        if (count == 0) {
            // Nothing left to ask for
            finishWithResult();
        }
    }

    /**
     * Returns RESULT_OK to the caller and closes the screen without a transition animation.
     */
    public final void finishWithResult() {
        // The result reuses the launching intent, so the caller also gets back the function and
        // button extras it sent.
        Intent intent = getIntent();
        intent.putExtra("requestCode", requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Passing 0 for both animations turns off the exit transition, so the screen disappears
        // without a visible close.
        overridePendingTransition(0, 0);
    }

    /**
     * Registered during construction, which the Activity Result API requires to happen before the
     * activity is started. Whatever the user grants or denies, the callback ignores the result map
     * and rebuilds the cards from live state.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> isGrantedMap) -> {
                updateViews();
            });

    /**
     * Set by updateViews when any card shows a permission the user still has to grant.
     */
    public boolean needsAttention = false;
    /**
     * Root layout of the first card that needs action in the current updateViews pass, or null
     * when none does.
     */
    public RelativeLayout highlightedView = null;

    /**
     * Cards pulse only while this is true; it starts false.
     */
    public boolean animateHighlight = false;


    /**
     * Inflates the layout and binds its views in a fixed order inside a labelled block; the first
     * missing view breaks out and raises an error that names its resource id. On success the
     * binding is built, the content view set and the up button enabled before the block returns.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // A missing "function" extra falls back to 2, the same default as the field.
        function = data.getIntExtra("function", 2);
        positiveButtonName = data.getStringExtra("positiveBtnName");
        requestCode = data.getIntExtra("requestCode", -1);
        // Inflated without a parent, so the root has no layout parameters until setContentView
        // attaches it.
        View root = getLayoutInflater().inflate(R.layout.activity_function_permission_requester, null, false);

        // Bind the layout's views; the first missing one is reported by its id
        int id;
        // Each lookup stores its resource id in id before testing the view, so after a break id
        // holds the id of the view that was missing.
        missingId:
        {
            id = R.id.permission_button_first;
            Button button = (Button) ViewUtils.findChildViewById(root, id);
            if (button == null) {
                break missingId;
            }
            id = R.id.permission_button_second;
            Button button2 = (Button) ViewUtils.findChildViewById(root, id);
            if (button2 == null) {
                break missingId;
            }
            id = R.id.content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewUtils.findChildViewById(root, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.permission_scroll;
            NestedScrollView scrollView = (NestedScrollView) ViewUtils.findChildViewById(root, id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.permission_card_auto_start;
            View cardView1 = ViewUtils.findChildViewById(root, id);
            if (cardView1 == null) {
                break missingId;
            }
            // Each card include is wrapped in its own CardItemBinding before the next lookup, and
            // the cards are passed to the binding in this order.
            CardItemBinding card1 = CardItemBinding.bind(cardView1);
            id = R.id.permission_card_notification;
            View cardView2 = ViewUtils.findChildViewById(root, id);
            if (cardView2 == null) {
                break missingId;
            }
            CardItemBinding card2 = CardItemBinding.bind(cardView2);
            id = R.id.permission_card_overlay;
            View cardView3 = ViewUtils.findChildViewById(root, id);
            if (cardView3 == null) {
                break missingId;
            }
            CardItemBinding card3 = CardItemBinding.bind(cardView3);
            id = R.id.permission_card_background_popup;
            View cardView4 = ViewUtils.findChildViewById(root, id);
            if (cardView4 == null) {
                break missingId;
            }
            CardItemBinding card4 = CardItemBinding.bind(cardView4);
            id = R.id.permission_card_battery;
            View cardView5 = ViewUtils.findChildViewById(root, id);
            if (cardView5 == null) {
                break missingId;
            }
            CardItemBinding card5 = CardItemBinding.bind(cardView5);
            id = R.id.permission_card_xiaomi_auto_start;
            View cardView6 = ViewUtils.findChildViewById(root, id);
            if (cardView6 == null) {
                break missingId;
            }
            CardItemBinding card6 = CardItemBinding.bind(cardView6);
            id = R.id.permission_card_security_scan;
            View cardView7 = ViewUtils.findChildViewById(root, id);
            if (cardView7 == null) {
                break missingId;
            }
            CardItemBinding card7 = CardItemBinding.bind(cardView7);
            id = R.id.permission_card_oem_auto_start;
            View cardView8 = ViewUtils.findChildViewById(root, id);
            if (cardView8 == null) {
                break missingId;
            }
            CardItemBinding card8 = CardItemBinding.bind(cardView8);
            id = R.id.permission_card_battery_oem;
            View cardView9 = ViewUtils.findChildViewById(root, id);
            if (cardView9 == null) {
                break missingId;
            }
            CardItemBinding card9 = CardItemBinding.bind(cardView9);
            id = R.id.permission_card_notification_listener;
            View cardView10 = ViewUtils.findChildViewById(root, id);
            if (cardView10 == null) {
                break missingId;
            }
            CardItemBinding card10 = CardItemBinding.bind(cardView10);
            id = R.id.permission_card_write_settings;
            View cardView11 = ViewUtils.findChildViewById(root, id);
            if (cardView11 == null) {
                break missingId;
            }
            CardItemBinding card11 = CardItemBinding.bind(cardView11);
            id = R.id.permission_footer_scroll;
            // The footer scroll, footer and toolbar are only checked for presence; none of them is
            // passed to the binding.
            if ((ScrollView) ViewUtils.findChildViewById(root, id) == null) {
                break missingId;
            }
            id = R.id.permission_footer;
            if ((LinearLayout) ViewUtils.findChildViewById(root, id) == null) {
                break missingId;
            }
            id = R.id.toolbarLayout;
            if ((MaterialToolbar) ViewUtils.findChildViewById(root, id) == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a CoordinatorLayout.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) root;
            binding = new PermissionRequesterBinding(coordinatorLayout, button, button2, contentLayout,
                    scrollView, card1, card2, card3, card4, card5, card6, card7,
                    card8, card9, card10, card11);
            setContentView(coordinatorLayout);

            // The action bar can be null, so the up button is enabled only when one exists.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            return;
        }
        // Reached only through a break, so id names the missing view; getResourceName gives its
        // full resource name for the message.
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    /**
     * Runs on first display and on every return from a settings page or permission prompt. It
     * either refreshes the cards or closes the screen when the chosen function has nothing left to
     * request.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Show the panels while something is missing, or always when listing every function
        if (function == 0 || isPermissionMissing(function)) {
            // updateViews can still finish the screen itself when no card qualifies.
            updateViews();
        } else {
            finishWithResult();
        }
    }
}
