/*
 * Dialog-style activity that walks the user through enabling or disabling an accessibility
 * service. The static starters pass the service name, class name and, in some cases, the feature
 * name and type as extras. onCreate reads them and shows one screen: the user agreement, a disable
 * prompt, a permission request, a feature confirmation or an enable prompt. Every screen rewrites
 * the same DialogButtonsBinding, replacing the title, message and button listeners, which receive
 * this activity and a mode from 0 to 3. Text between quotation marks in the summaries is tinted
 * with the accent color.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;

import app.logging.ViewUtils;

import app.action.AccessibilityAgreementClickListener;
import app.action.AccessibilityServiceClickListener;
import app.action.BaseActivity;

import app.binding.DialogButtonsBinding;

import app.settings.AppFeatureSettings;

import com.obvania.buttonmaster.service.ServiceAccBtn;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import compat.ActionListener;

import java.util.Locale;

public class ActivityAccessibilitySetup extends BaseActivity {

    // UI
    public DialogButtonsBinding binding;

    /**
     * Inserted into every summary text this activity shows.
     */
    public String serviceName;
    public String serviceClassName;

    /**
     * Stays 1 unless the intent sets service_type. Type 4 shows only the agreement, and the
     * IsNormalStop check applies only to types 1 and 3.
     */
    public int serviceType = 1;
    /**
     * When true, onCreate skips the permission-request branch even if the permission is still
     * missing.
     */
    public boolean permissionRequested = false;
    /**
     * Read from request_disable_service; when true it selects the disable prompt.
     */
    public boolean requestDisable;
    public String featureName;

    /**
     * Does not set service_type, so onCreate falls back to type 1.
     */
    public static void startWithFeature(Context context, String serviceName, String serviceClassName, String featureName) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(context, ActivityAccessibilitySetup.class);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("service_class_name", serviceClassName);
        intent.putExtra("feature_name", featureName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static final int DEFAULT_INDEX = 0;

    /** Set while the user agreement is shown after the permission screen. */
    public boolean agreementPending;

    public static void start(Context context, String serviceName, String serviceClassName) {
        startForResult(context, serviceName, serviceClassName);
    }

    /** Setup for a service that a feature needs; the hardware-button service is type 3. */
    public static void launch(Context context, String serviceName, String serviceClassName, String featureName) {
        Intent intent = new Intent(context, ActivityAccessibilitySetup.class);
        // Decided by exact class-name string equality; any other name gets type 1.
        intent.putExtra("service_type", ServiceAccBtn.class.getName().equals(serviceClassName) ? 3 : 1);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("service_class_name", serviceClassName);
        intent.putExtra("feature_name", featureName);
        context.startActivity(intent);
    }

    public final void showUserAgreement() {
        showAgreement();
    }

    /** After the permission screen: the prompt that leads to the accessibility settings. */
    public final void showAccessibilityGuide() {
        showFeatureConfirm();
    }

    /**
     * Unlike launch, this checks for a null context and adds NEW_TASK and CLEAR_TOP, then leaves
     * the actual start to startActivityOrFallback.
     */
    public static void startForResult(Context context, String serviceName, String serviceClassName) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(context, ActivityAccessibilitySetup.class);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("service_class_name", serviceClassName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ButtonMasterUtils.startActivityOrFallback(context, intent, 1000, null);
    }

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * registerForActivityResult requires. The permission screen's result goes to the
     * ActionListener.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new StartActivityForResult(), new ActionListener(15, this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            serviceType = intent.getIntExtra("service_type", 1);
            serviceName = intent.getStringExtra("service_name");
            serviceClassName = intent.getStringExtra("service_class_name");
            requestDisable = intent.getBooleanExtra("request_disable_service", false);
            featureName = intent.getStringExtra("feature_name");
        }

        // Finishes the activity when a result comes back as RESULT_OK.
        registerForActivityResult(new StartActivityForResult(), result -> {
            if(result.getResultCode() == RESULT_OK) {
                finish();
            }
        });

        View root = getLayoutInflater().inflate(R.layout.dialog_buttons, null);
        // The binding is assembled by hand from the four view ids looked up in dialog_buttons.
        binding = new DialogButtonsBinding((CoordinatorLayout) root, root.findViewById(R.id.cancel_button),
                root.findViewById(R.id.ok_button), root.findViewById(R.id.title_view), root.findViewById(R.id.message_view));
        setContentView(root);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Type 4 only shows the agreement; below Android 7 the activity simply finishes.
        if (serviceType == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                showAgreement();
            } else {
                finish();
            }
        } else if (requestDisable) {
            setTitle(R.string.dialog_title_information);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.accessibility_service_disable_summary, serviceName));
            try {
                // set service name color
                int start = ssb.toString().indexOf("\"");
                // Adding 1 skips the opening quote. For the summary Disable "Foo"? the quotes sit
                // at indexes 8 and 12, so the span covers 9 to 12, which is the name Foo. With no
                // quote, end is -1 and nothing is tinted. With a single quote, start passes end,
                // setSpan throws, and the catch leaves the text plain.
                start = start + 1;
                int end = ssb.toString().lastIndexOf("\"");
                if (end != -1 && start != end) {
                    int color = ViewUtils.resolveColorAttr(this, R.attr.appAccentColor, Color.BLUE);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    ssb.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception _ex) {
            }

            binding.titleView.setText(ssb);

            // The whole prompt sits in the title view, so the message view is hidden.
            binding.messageView.setVisibility(View.GONE);
            binding.okButton.setOnClickListener(new AccessibilityAgreementClickListener(this, 0));
            // The cancel button is relabeled Disable and gets the service listener, while the ok
            // button gets the agreement listener; both use mode 0.
            binding.cancelButton.setText(R.string.disable);
            binding.cancelButton.setOnClickListener(new AccessibilityServiceClickListener(this, 0));
        } else if (!permissionRequested && ActivityFunctionPermissionRequester.isPermissionMissing(1)) {
            Intent request = ActivityFunctionPermissionRequester.createIntent(ButtonMasterUtils.appContext, 1);
            permissionLauncher.launch(request);
        } else {
            boolean agreed = true;
            // Before Android 7 the agreement counts as accepted; from 7 on it depends on
            // AppAccServiceUserAgreed, which defaults to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                agreed = AppFeatureSettings.getInstance().prefs.getBoolean("AppAccServiceUserAgreed", false);
            }
            if (!agreed) {
                showAgreement();
                return;
            }
            // Confirmation is skipped only when the service's settings file records IsNormalStop
            // as false (default true): AppAccServiceSettings for type 1 and
            // HardwareBtnAccServiceSettings for type 3. Example: type 3 with IsNormalStop false
            // goes straight to the enable prompt.
            boolean needConfirm = true;
            if (serviceType == 1) {
                if(!getSharedPreferences("AppAccServiceSettings", 0).getBoolean("IsNormalStop", true)) {
                    needConfirm = false;
                }
            }

            if(serviceType == 3) {
                if(!getSharedPreferences("HardwareBtnAccServiceSettings", 0).getBoolean("IsNormalStop", true)) {
                    needConfirm = false;
                }
            }

            if (needConfirm) {
                showFeatureConfirm();
            } else {
                if(serviceType == 1) {
                    // Sets the normal-stop state to true for the matching service before the
                    // enable prompt is shown.
                    ServiceAppAccessibility.setNormalStop(this, true);
                } else if(serviceType == 3) {
                    ServiceAccBtn.setNormalStop(this, true);
                }

                ButtonMasterUtils.isDeviceAdminActive();

                setTitle(R.string.dialog_title_enable_service);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(getString(R.string.accessibility_service_enable_summary, serviceName));
                try {
                    int start = ssb.toString().indexOf("\"");
                    start = start + 1;
                    int end = ssb.toString().lastIndexOf("\"");
                    if (end != -1 && start != end) {
                        int color = ViewUtils.resolveColorAttr(this, R.attr.appAccentColor, Color.BLUE);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        ssb.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } catch (Exception ignored) {
                }

                binding.titleView.setText(ssb);

                binding.okButton.setOnClickListener(new AccessibilityAgreementClickListener(this, 1));
                binding.cancelButton.setText(R.string.enable);
                binding.cancelButton.setOnClickListener(new AccessibilityServiceClickListener(this, 1));
            }
        }
    }

    /**
     * Builds the agreement text: an intro line, then a list whose items depend on the Android
     * version, drawn at a smaller size. Deny goes on the ok button with the service listener and
     * Agree on the cancel button with the agreement listener, both in mode 3.
     */
    public void showAgreement() {
        setTitle(R.string.accessibility_agreement_title);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.accessibility_agreement_dialog_message));
        ssb.append("\n");

        // start marks where the list begins, so the size span leaves the intro line at full size.
        int start = ssb.length();
        // The \\ literal is a single backslash, so the feature names are joined by backslashes.
        String services = getString(R.string.pref_add_volume_key_events) + "\\" +
                getString(R.string.pref_title_add_block_next_touch) + "\\" +
                getString(R.string.pref_add_double_tap_power_button) + "\\" +
                getString(R.string.pref_add_triple_tap_power_button) + "\\" +
                getString(R.string.pref_add_anti_accidental_touch) + "\\" +
                getString(R.string.title_take_screenshot_on_shortcut) + "\\" +
                getString(R.string.text_empty_base_on_other_service) + "\\" +
                getString(R.string.lock_screen);

        String itemSrvDescription = getString(R.string.accessibility_agreement_service_item, services);
        ssb.append(String.format(Locale.getDefault(), " - %s", itemSrvDescription));
        ssb.append("\n");

        ssb.append(" - ").append(getString(R.string.pref_lbl_bind_overlay)).append(" (")
                .append(getString(R.string.description_float_button_desc)).append("/")
                .append(getString(R.string.accessibility_agreement_floating_button)).append(")");
        ssb.append("\n");

        // The expanded-panel item appears only from Android 12, and the one-handed item only from
        // Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ssb.append(" - ").append(getString(R.string.pref_add_expanded_panel)).append(" (")
                    .append(getString(R.string.pref_gesture_type_swipe_down)).append(")");
            ssb.append("\n");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ssb.append(" - ").append(getString(R.string.text_empty_base_on_other_service)).append(" (")
                    .append(getString(R.string.pref_title_one_handed)).append(")");
            ssb.append("\n");
        }

        int end = ssb.length();
        // 0.85f draws the list at 85% of normal size; INCLUSIVE_INCLUSIVE lets text inserted at
        // either end inherit that size.
        RelativeSizeSpan span = new RelativeSizeSpan(0.85f);
        ssb.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        binding.titleView.setText(ssb);

        binding.messageView.setText(getString(R.string.accessibility_agreement_dialog_question,
                getString(R.string.action_agree), getString(R.string.action_deny)));
        binding.messageView.setVisibility(View.VISIBLE);
        binding.okButton.setText(R.string.action_deny);
        binding.okButton.setOnClickListener(new AccessibilityServiceClickListener(this, 3));
        binding.cancelButton.setText(R.string.action_agree);
        binding.cancelButton.setOnClickListener(new AccessibilityAgreementClickListener(this, 3));
    }

    /**
     * Names both the feature and the service and tints two ranges: between the first and last
     * straight quotes, and between 「 and 」. Both spans share one try, so an exception on the first
     * skips the second. Enable goes on the cancel button with the agreement listener, in mode 2.
     */
    public void showFeatureConfirm() {
        setTitle(R.string.dialog_title_information);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.accessibility_feature_confirm_summary, featureName, serviceName));
        try {
            // set service name color
            int start = ssb.toString().indexOf("\"");
            start = start + 1;
            int end = ssb.toString().lastIndexOf("\"");
            if (end != -1 && start != end) {
                int color = ViewUtils.resolveColorAttr(this, R.attr.appAccentColor, Color.BLUE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // set feature color
            start = ssb.toString().indexOf("「");
            // The same rule as for the quotes applies: with no 」, end is -1 and this range is left
            // untinted.
            start = start + 1;
            end = ssb.toString().lastIndexOf("」");
            if (end != -1 && start != end) {
                int color = ViewUtils.resolveColorAttr(this, R.attr.appAccentColor, Color.BLUE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                ssb.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception _ex) {

        }

        binding.titleView.setText(ssb);

        binding.messageView.setVisibility(View.GONE);
        binding.okButton.setOnClickListener(new AccessibilityServiceClickListener(this, 2));
        binding.cancelButton.setText(R.string.enable);
        binding.cancelButton.setOnClickListener(new AccessibilityAgreementClickListener(this, 2));
    }
}
