/*
 * Shows a release-notes screen: onCreate inflates the layout, confirms that each required child
 * view exists, and only then wraps the views in a ReleaseNoteBinding and sets it as the content.
 * It then fills a version label and four note rows, hides the fifth, and picks the action button's
 * label from the boolean "rating" intent extra, adding a rating prompt when that extra is true. If
 * any required view is absent, onCreate throws before the screen is shown. getAdContainer reads
 * the binding, so it relies on onCreate having reached the success path.
 */
package com.obvania.buttonmaster.ui;

import listener.ActionClickListener;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import adcore.AdConfig;

import app.action.BaseActivity;

import binding.ReleaseNoteBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;

public class ActivityReleaseNote extends BaseActivity {

    /**
     * Both constants are 0, and DEFAULT_INDEX is defined as an alias of INITIAL_VALUE, so changing
     * one changes the other.
     */
    public static final int INITIAL_VALUE = 0;
    public static final int DEFAULT_INDEX = INITIAL_VALUE;

    /**
     * Assigned only at the end of a successful onCreate; until then it is null, and getAdContainer
     * dereferences it.
     */
    public ReleaseNoteBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A null intent and a missing extra both give false, which selects the plain OK variant
        // below.
        boolean isRatingNote = intent != null && intent.getBooleanExtra("rating", false);

        // Inflated without a parent and not attached; it becomes the content view only after every
        // lookup below succeeds.
        View root = getLayoutInflater().inflate(R.layout.activity_release_note, null, false);
        // Each required child view is looked up in turn; the id of the first missing one is reported
        int missingId = R.id.release_note_header_image;
        // Some views, such as this header image, the guideline and the body, are only checked for
        // presence and are not kept in the binding, but a missing one still aborts the screen.
        if ((ImageView) ViewUtils.findChildViewById(root, R.id.release_note_header_image) != null) {
            missingId = R.id.release_note_guideline;
            if ((Guideline) ViewUtils.findChildViewById(root, R.id.release_note_guideline) != null) {
                missingId = R.id.release_note_body;
                if ((RelativeLayout) ViewUtils.findChildViewById(root, R.id.release_note_body) != null) {
                    missingId = R.id.release_note_action_button;
                    // The action button and the icons and texts that follow are kept in locals
                    // because they are passed to the binding constructor.
                    Button actionButton = (Button) ViewUtils.findChildViewById(root, R.id.release_note_action_button);
                    if (actionButton != null) {
                        missingId = R.id.release_note_icon1;
                        ImageView icon1 = (ImageView) ViewUtils.findChildViewById(root, R.id.release_note_icon1);
                        if (icon1 != null) {
                            missingId = R.id.release_note_icon2;
                            ImageView icon2 = (ImageView) ViewUtils.findChildViewById(root, R.id.release_note_icon2);
                            if (icon2 != null) {
                                missingId = R.id.release_note_icon3;
                                ImageView icon3 = (ImageView) ViewUtils.findChildViewById(root, R.id.release_note_icon3);
                                if (icon3 != null) {
                                    missingId = R.id.release_note_icon4;
                                    ImageView icon4 = (ImageView) ViewUtils.findChildViewById(root, R.id.release_note_icon4);
                                    if (icon4 != null) {
                                        missingId = R.id.release_note_icon5;
                                        ImageView icon5 = (ImageView) ViewUtils.findChildViewById(root, R.id.release_note_icon5);
                                        if (icon5 != null) {
                                            missingId = R.id.release_note_text1;
                                            TextView text1 = (TextView) ViewUtils.findChildViewById(root, R.id.release_note_text1);
                                            if (text1 != null) {
                                                missingId = R.id.release_note_text2;
                                                TextView text2 = (TextView) ViewUtils.findChildViewById(root, R.id.release_note_text2);
                                                if (text2 != null) {
                                                    missingId = R.id.release_note_text3;
                                                    TextView text3 = (TextView) ViewUtils.findChildViewById(root, R.id.release_note_text3);
                                                    if (text3 != null) {
                                                        missingId = R.id.release_note_text4;
                                                        TextView text4 = (TextView) ViewUtils.findChildViewById(root, R.id.release_note_text4);
                                                        if (text4 != null) {
                                                            missingId = R.id.release_note_text5;
                                                            TextView text5 = (TextView) ViewUtils.findChildViewById(root, R.id.release_note_text5);
                                                            if (text5 != null) {
                                                                missingId = R.id.release_note_title;
                                                                // The title, content layout and toolbar are presence
                                                                // checks only, like the header image.
                                                                if ((TextView) ViewUtils.findChildViewById(root, R.id.release_note_title) != null) {
                                                                    missingId = R.id.release_note_version;
                                                                    TextView versionText = (TextView) ViewUtils.findChildViewById(root,
                                                                            R.id.release_note_version);
                                                                    if (versionText != null) {
                                                                        missingId = R.id.flashlight_ad_container;
                                                                        FrameLayout adContainer = (FrameLayout) ViewUtils.findChildViewById(root,
                                                                                R.id.flashlight_ad_container);
                                                                        if (adContainer != null) {
                                                                            missingId = R.id.content_layout;
                                                                            if ((RelativeLayout) ViewUtils.findChildViewById(root, R.id.content_layout)
                                                                                    != null) {
                                                                                missingId = R.id.release_note_rating_text;
                                                                                TextView ratingText = (TextView) ViewUtils.findChildViewById(root,
                                                                                        R.id.release_note_rating_text);
                                                                                if (ratingText != null) {
                                                                                    missingId = R.id.toolbarLayout;
                                                                                    if ((MaterialToolbar) ViewUtils.findChildViewById(root, R.id.toolbarLayout)
                                                                                            != null) {
                                                                                        // The inflated root is cast to CoordinatorLayout, so
                                                                                        // the layout's top-level element must be one; any
                                                                                        // other type fails here with a ClassCastException
                                                                                        // instead of the missing-view message.
                                                                                        CoordinatorLayout coordinator = (CoordinatorLayout) root;
                                                                                        // The binding receives the root and the fourteen
                                                                                        // views kept above, in the order its constructor
                                                                                        // takes them; the header image, guideline, body,
                                                                                        // title, content layout and toolbar are left out.
                                                                                        binding = new ReleaseNoteBinding(coordinator, actionButton,
                                                                                                icon1, icon2, icon3, icon4, icon5, text1, text2,
                                                                                                text3, text4, text5, versionText, adContainer,
                                                                                                ratingText);
                                                                                        setContentView(coordinator);

                                                                                        // Without an action bar the up arrow and home button
                                                                                        // are simply not configured, and the screen still
                                                                                        // opens.
                                                                                        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
                                                                                        if (actionBar != null) {
                                                                                            actionBar.setDisplayHomeAsUpEnabled(true);
                                                                                            actionBar.setHomeButtonEnabled(true);
                                                                                        }

                                                                                        Context appContext = ButtonMasterUtils.appContext;
                                                                                        // With positional arguments filled in order, the
                                                                                        // pattern places 1.4 after the v and 25 in
                                                                                        // parentheses, giving v1.4 (25).
                                                                                        String versionName = ButtonMasterUtils.formatLocalized(this, "v%1$s (%2$s)", "1.4", 25);
                                                                                        binding.versionText.setText(versionName);


                                                                                        // Rows one to four are made visible explicitly, so
                                                                                        // their shown state does not depend on the
                                                                                        // visibility set in the layout.
                                                                                        binding.noteIcon1.setVisibility(View.VISIBLE);
                                                                                        binding.noteText1.setVisibility(View.VISIBLE);
                                                                                        // Rows one and three format their message with
                                                                                        // another string resource as the argument; rows two
                                                                                        // and four use their message as it is.
                                                                                        binding.noteText1.setText(getString(R.string.message_minimum_version_android_version, getString(R.string.label_ball)));
                                                                                        binding.noteIcon2.setVisibility(View.VISIBLE);
                                                                                        binding.noteText2.setVisibility(View.VISIBLE);
                                                                                        binding.noteText2.setText(R.string.message_minimum_version_android_version_2);
                                                                                        binding.noteIcon3.setVisibility(View.VISIBLE);
                                                                                        binding.noteText3.setVisibility(View.VISIBLE);
                                                                                        binding.noteText3.setText(getString(R.string.message_minimum_version_android_version_3, getString(R.string.label_optimization)));
                                                                                        binding.noteIcon4.setVisibility(View.VISIBLE);
                                                                                        binding.noteText4.setVisibility(View.VISIBLE);
                                                                                        binding.noteText4.setText(R.string.message_minimum_version_android_version_4);
                                                                                        // The fifth row is hidden two ways: GONE removes the
                                                                                        // icon from layout, while INVISIBLE keeps the text's
                                                                                        // space reserved but blank.
                                                                                        binding.noteIcon5.setVisibility(View.GONE);
                                                                                        binding.noteText5.setVisibility(View.INVISIBLE);
                                                                                        binding.noteText4.setText(R.string.message_minimum_version_android_version_4);

                                                                                        // In the rating variant the button label changes and
                                                                                        // the rating text is made visible and filled;
                                                                                        // otherwise the rating text keeps whatever
                                                                                        // visibility the layout gives it.
                                                                                        if (isRatingNote) {
                                                                                            binding.actionButton.setText(R.string.label_rate_now);
                                                                                            binding.ratingText.setVisibility(View.VISIBLE);
                                                                                            binding.ratingText.setText(ButtonMasterUtils.formatLocalized(this, "%1$s 🙏🙏", getString(R.string.message_rate_the_app)));
                                                                                        } else {
                                                                                            binding.actionButton.setText(R.string.action_ok);
                                                                                        }

                                                                                        // The same listener is attached in both variants;
                                                                                        // ActionClickListener receives the code 8 and this
                                                                                        // activity and handles the tap.
                                                                                        binding.actionButton.setOnClickListener(new ActionClickListener(8, this));
                                                                                        // Returning here is the only way past the exception
                                                                                        // below; every failed lookup falls out of the
                                                                                        // nesting to it.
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
            }
        }
        // getResourceName turns the integer id left in missingId into its full resource name, so
        // the message names the first view that was not found.
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(missingId));
        // Throwing from onCreate stops the activity from being created, so a layout lacking any of
        // these views fails at once instead of later on a null view.
        throw new NullPointerException(message);
    }

    @Override
    public final AdConfig getAdConfig() {
        // Ad settings come from the shared helper, not from anything on this screen.
        return ButtonMasterUtils.buildAdConfig();
    }

    @Override
    public final String getScreenName() {
        // Fixed name this screen reports to BaseActivity.
        return "ReleaseNote";
    }

    @Override
    public final ViewGroup getAdContainer() {
        // Returns the ad FrameLayout held by the binding; before onCreate succeeds the binding is
        // still null.
        return binding.adContainer;
    }
}
