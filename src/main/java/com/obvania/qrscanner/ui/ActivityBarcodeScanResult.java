package com.obvania.qrscanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.qrscanner.R;

import actions.ClickAction;

import base.BaseActivity;

import databinding.ResultBinding;

import handlers.ClickHandler;

import model.ScanResult;

import result.CalendarEventResultFragment;
import result.ContactInfoResultFragment;
import result.DefaultResultFragment;
import result.EmailResultFragment;
import result.GeoResultFragment;
import result.PhoneResultFragment;
import result.ProductResultFragment;
import result.SmsResultFragment;
import result.TextResultFragment;
import result.UrlResultFragment;
import result.WifiResultFragment;

import store.ScanResultStore;

import uiutil.UiUtils;

import viewutil.ViewBindingUtils;

/**
 * Shows the result held in ScanResultStore. The value type picks the fragment, the title and the
 * primary button's icon and label.
 */
public class ActivityBarcodeScanResult extends BaseActivity {

    public static void start(Activity context) {
        Intent intent = new Intent(context, ActivityBarcodeScanResult.class);
        // With CLEAR_TOP, activities above an existing instance are finished rather than a second
        // instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public ResultBinding binding;
    public ScanResult scanResult;

    @Override
    public final void onReady() {
        super.onReady();

        // The screen closes itself 1000 ms after it becomes ready, whether or not the user has
        // acted.
        runDelayed(() -> {
            finish();
        }, 1000);
    }

    @Override
    public final void onPrepare() {

    }

    @Override
    public final String getScreenName() {
        return "BarcodeScannerResult";
    }

    @Override
    public final v.e_2 createConfig() {
        return UiUtils.defaultConfig();
    }

    @Override
    public final ViewGroup getRootLayout() {
        return binding.rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131558455, null, false);

        // Bind the required views; the first missing one is reported below
        int missingId = R.id.btn_primary;
        MaterialButton primaryButton = (MaterialButton) ViewBindingUtils.findChildViewById(view, R.id.btn_primary);
        if (primaryButton != null) {
            missingId = R.id.btn_copy;
            MaterialButton copyButton = (MaterialButton) ViewBindingUtils.findChildViewById(view, R.id.btn_copy);
            if (copyButton != null) {
                missingId = R.id.btn_share;
                MaterialButton shareButton = (MaterialButton) ViewBindingUtils.findChildViewById(view, R.id.btn_share);
                if (shareButton != null) {
                    missingId = R.id.container;
                    MaterialCardView container = (MaterialCardView) ViewBindingUtils.findChildViewById(view, R.id.container);
                    if (container != null) {
                        missingId = R.id.notice;
                        AppCompatTextView notice = (AppCompatTextView) ViewBindingUtils.findChildViewById(view, R.id.notice);
                        if (notice != null) {
                            missingId = 2131362333;
                            RelativeLayout contentLayout = (RelativeLayout) ViewBindingUtils.findChildViewById(view, 2131362333);
                            if (contentLayout != null) {
                                missingId = 2131362337;
                                NestedScrollView scrollView = (NestedScrollView) ViewBindingUtils.findChildViewById(view, 2131362337);
                                if (scrollView != null) {
                                    missingId = 2131362338;
                                    RelativeLayout scrollContent = (RelativeLayout) ViewBindingUtils.findChildViewById(view, 2131362338);
                                    if (scrollContent != null) {
                                        missingId = 2131362763;
                                        // The toolbar must be present, but it is not passed into
                                        // the binding.
                                        if ((MaterialToolbar) ViewBindingUtils.findChildViewById(view, 2131362763) != null) {
                                            binding = new ResultBinding((CoordinatorLayout) view, primaryButton, copyButton,
                                                    shareButton, container, notice, contentLayout, scrollView, scrollContent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // binding stays null if any lookup failed, and missingId then names the first view that
        // was not found.
        if (binding == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        setContentView(binding.rootView);

        e.a_2 actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.s(true);
            actionBar.n(true);
        }

        // The result is read from the shared store, not from the intent. If none is stored, the
        // screen closes before any view is filled.
        ScanResult scanResult = ScanResultStore.getInstance(this).getResult();
        this.scanResult = scanResult;
        if (scanResult == null) {
            finish();
            return;
        }

        MaterialButton btnPrimary = findViewById(R.id.btn_primary);

        // A format of -1 marks an unusable result. It gets no typed fragment, no primary, copy or
        // share button, and only a message.
        if (scanResult.format != -1) {
            boolean showSpecialButton = true;
            // This label is the fallback title. Each typed case overwrites it with its button
            // label.
            int resId = 2132017768;
            int iconRes;
            // Types 3, 5 and 7 share one icon and label. Types 3 and 5 also share
            // ProductResultFragment, while 7 uses TextResultFragment.
            switch (scanResult.valueType) {
                case 1:
                    setTitle(2132017757);
                    replaceFragment(new ContactInfoResultFragment());
                    iconRes = 2131231054;
                    resId = 2132017293;
                    break;
                case 2:
                    setTitle(2132017758);
                    replaceFragment(new EmailResultFragment());
                    iconRes = 2131231062;
                    resId = 2132017309;
                    break;
                case 3:
                    setTitle(2132017762);
                    replaceFragment(new ProductResultFragment());
                    iconRes = 2131231070;
                    resId = 2132017308;
                    break;
                case 4:
                    setTitle(2132017764);
                    replaceFragment(new PhoneResultFragment());
                    iconRes = 2131231059;
                    resId = 2132017294;
                    break;
                case 5:
                    setTitle(2132017765);
                    replaceFragment(new ProductResultFragment());
                    iconRes = 2131231070;
                    resId = 2132017308;
                    break;
                case 6:
                    setTitle(2132017766);
                    replaceFragment(new SmsResultFragment());
                    iconRes = 2131231072;
                    resId = 2132017310;
                    break;
                case 7:
                    setTitle(2132017767);
                    replaceFragment(new TextResultFragment());
                    iconRes = 2131231070;
                    resId = 2132017308;
                    break;
                case 8:
                    setTitle(2132017769);
                    replaceFragment(new UrlResultFragment());
                    iconRes = 2131231076;
                    resId = 2132017306;
                    break;
                case 9:
                    setTitle(2132017770);
                    replaceFragment(new WifiResultFragment());
                    iconRes = 2131231078;
                    resId = 2132017300;
                    break;
                case 10:
                    setTitle(2132017760);
                    replaceFragment(new GeoResultFragment());
                    iconRes = 2131231065;
                    resId = 2132017307;
                    break;
                case 11:
                    setTitle(2132017756);
                    replaceFragment(new CalendarEventResultFragment());
                    iconRes = 2131231057;
                    resId = 2132017292;
                    break;
                // Unknown types get the default fragment and no primary button. iconRes is set
                // here only so it is definitely assigned.
                default:
                    setTitle(2132017768);
                    replaceFragment(new DefaultResultFragment());
                    iconRes = 2131231075;
                    showSpecialButton = false;
                    break;
            }

            if (showSpecialButton) {
                btnPrimary.setVisibility(View.VISIBLE);
                btnPrimary.setIconResource(iconRes);
                btnPrimary.setText(resId);
                btnPrimary.setOnClickListener(new ClickAction(13, this));
            } else {
                btnPrimary.setVisibility(View.GONE);
            }

        } else {
            btnPrimary.setVisibility(View.GONE);
            UiUtils.showMessage(this, getString(2132017768));
        }

        MaterialButton btnCopy = findViewById(R.id.btn_copy);
        if (scanResult.format == -1) {
            btnCopy.setVisibility(View.GONE);
        } else {
            btnCopy.setIconResource(2131231061);
            btnCopy.setVisibility(View.VISIBLE);
            // Type 9, shown with WifiResultFragment, gets its own copy label.
            if (scanResult.valueType == 9) {
                btnCopy.setText(2132017302);
            } else {
                btnCopy.setText(2132017301);
            }
            btnCopy.setOnClickListener(new ClickHandler(13, this));
        }

        MaterialButton btnShare = findViewById(R.id.btn_share);
        if (scanResult.format == -1) {
            btnShare.setVisibility(View.GONE);
        } else {
            btnShare.setVisibility(View.GONE);
        }

        // Types 8 (UrlResultFragment) and 1 (ContactInfoResultFragment) show a notice. It holds
        // the first string wrapped in asterisks, a newline, then the second string.
        boolean showWarning = scanResult.valueType == 8 ||
                scanResult.valueType == 1;
        if (showWarning) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("*")
                    .append(getString(2132017627))
                    .append("*")
                    .append("\n")
                    .append(getString(2132017626));
            findViewById(R.id.notice).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.notice)).setText(ssb);
        }
    }

    /**
     * Builds a new transaction on each call, always targeting R.id.container.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
        fragmentTransaction.e(R.id.container, fragment, null);
        fragmentTransaction.g();
    }
}
