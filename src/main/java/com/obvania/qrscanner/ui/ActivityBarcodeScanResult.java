package com.obvania.qrscanner.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.obvania.qrscanner.R;

import actions.ClickAction;

import adcore.AdConfig;

import app.action.BaseActivity;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;

import databinding.ResultBinding;

import listeners.ClickHandler;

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
    }

    @Override
    public final void onPrepare() {

    }

    @Override
    public final String getScreenName() {
        return "BarcodeScannerResult";
    }

    @Override
    public final AdConfig createConfig() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final ViewGroup getRootLayout() {
        return binding.rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_barcode_scan_result, null, false);

        // Bind the required views; the first missing one is reported below
        int missingId = R.id.btn_primary;
        MaterialButton primaryButton = (MaterialButton) ViewUtils.findChildViewById(view, R.id.btn_primary);
        if (primaryButton != null) {
            missingId = R.id.btn_copy;
            MaterialButton copyButton = (MaterialButton) ViewUtils.findChildViewById(view, R.id.btn_copy);
            if (copyButton != null) {
                missingId = R.id.btn_share;
                MaterialButton shareButton = (MaterialButton) ViewUtils.findChildViewById(view, R.id.btn_share);
                if (shareButton != null) {
                    missingId = R.id.container;
                    MaterialCardView container = (MaterialCardView) ViewUtils.findChildViewById(view, R.id.container);
                    if (container != null) {
                        missingId = R.id.notice;
                        AppCompatTextView notice = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.notice);
                        if (notice != null) {
                            missingId = R.id.ad_container;
                            RelativeLayout contentLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.ad_container);
                            if (contentLayout != null) {
                                missingId = R.id.scroll_view;
                                NestedScrollView scrollView = (NestedScrollView) ViewUtils.findChildViewById(view, R.id.scroll_view);
                                if (scrollView != null) {
                                    missingId = R.id.scroll_content;
                                    RelativeLayout scrollContent = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.scroll_content);
                                    if (scrollContent != null) {
                                        missingId = R.id.toolbarLayout;
                                        // The toolbar must be present, but it is not passed into
                                        // the binding.
                                        if ((MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbarLayout) != null) {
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

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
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
            int resId = R.string.qr_type_unknown;
            int iconRes;
            // Types 3, 5 and 7 share one icon and label. Types 3 and 5 also share
            // ProductResultFragment, while 7 uses TextResultFragment.
            switch (scanResult.valueType) {
                case 1:
                    setTitle(R.string.qr_type_contact);
                    replaceFragment(new ContactInfoResultFragment());
                    iconRes = R.drawable.ic_qr_contact;
                    resId = R.string.qr_action_add_contact;
                    break;
                case 2:
                    setTitle(R.string.qr_type_email);
                    replaceFragment(new EmailResultFragment());
                    iconRes = R.drawable.ic_qr_email;
                    resId = R.string.qr_action_send_email;
                    break;
                case 3:
                    setTitle(R.string.qr_type_isbn);
                    replaceFragment(new ProductResultFragment());
                    iconRes = R.drawable.ic_qr_search;
                    resId = R.string.qr_action_search;
                    break;
                case 4:
                    setTitle(R.string.qr_type_phone);
                    replaceFragment(new PhoneResultFragment());
                    iconRes = R.drawable.ic_qr_call;
                    resId = R.string.qr_action_call;
                    break;
                case 5:
                    setTitle(R.string.qr_type_product);
                    replaceFragment(new ProductResultFragment());
                    iconRes = R.drawable.ic_qr_search;
                    resId = R.string.qr_action_search;
                    break;
                case 6:
                    setTitle(R.string.qr_type_sms);
                    replaceFragment(new SmsResultFragment());
                    iconRes = R.drawable.ic_qr_sms;
                    resId = R.string.qr_action_send_sms;
                    break;
                case 7:
                    setTitle(R.string.qr_type_text);
                    replaceFragment(new TextResultFragment());
                    iconRes = R.drawable.ic_qr_search;
                    resId = R.string.qr_action_search;
                    break;
                case 8:
                    setTitle(R.string.qr_type_url);
                    replaceFragment(new UrlResultFragment());
                    iconRes = R.drawable.ic_qr_open_url;
                    resId = R.string.qr_action_open_url;
                    break;
                case 9:
                    setTitle(R.string.qr_type_wifi);
                    replaceFragment(new WifiResultFragment());
                    iconRes = R.drawable.ic_qr_wifi;
                    resId = R.string.qr_action_connect_wifi;
                    break;
                case 10:
                    setTitle(R.string.qr_type_geo);
                    replaceFragment(new GeoResultFragment());
                    iconRes = R.drawable.ic_qr_map;
                    resId = R.string.qr_action_open_map;
                    break;
                case 11:
                    setTitle(R.string.qr_type_calendar);
                    replaceFragment(new CalendarEventResultFragment());
                    iconRes = R.drawable.ic_qr_calendar;
                    resId = R.string.qr_action_add_event;
                    break;
                // Unknown types get the default fragment and no primary button. iconRes is set
                // here only so it is definitely assigned.
                default:
                    setTitle(R.string.qr_type_unknown);
                    replaceFragment(new DefaultResultFragment());
                    iconRes = R.drawable.ic_qr_text;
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
            ButtonMasterUtils.showToast(this, getString(R.string.qr_type_unknown));
        }

        MaterialButton btnCopy = findViewById(R.id.btn_copy);
        if (scanResult.format == -1) {
            btnCopy.setVisibility(View.GONE);
        } else {
            btnCopy.setIconResource(R.drawable.ic_qr_copy);
            btnCopy.setVisibility(View.VISIBLE);
            // Type 9, shown with WifiResultFragment, gets its own copy label.
            if (scanResult.valueType == 9) {
                btnCopy.setText(R.string.qr_copy_password);
            } else {
                btnCopy.setText(R.string.qr_copy);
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
                    .append(getString(R.string.qr_notice_title))
                    .append("*")
                    .append("\n")
                    .append(getString(R.string.qr_notice_message));
            findViewById(R.id.notice).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.notice)).setText(ssb);
        }
    }

    /**
     * Builds a new transaction on each call, always targeting R.id.container.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, null);
        fragmentTransaction.commit();
    }
}
