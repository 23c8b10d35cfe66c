/*
 * Shows a practice screen for the air gesture. An AirGestureDetector reports state numbers to
 * gestureListener, and updateInstructions maps each state to a step text and a preview drawable.
 * onCreate binds the layout by hand, fills the header, shows step 0 and creates the detector.
 * onResume attaches the listener and starts detection, and onPause stops it, so detection runs
 * while the screen is resumed.
 */
package com.obvania.buttonmaster.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import bindings.AirGestureTestingBinding;
import bindings.SwitchHeaderBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.R;

import app.action.BaseActivity;
import app.logging.ViewUtils;

import util.AirGestureDetector;

public class ActivityAirGestureTestingMode extends BaseActivity {
    /**
     * Set only after every required view was found in onCreate; updateInstructions writes through
     * it.
     */
    public AirGestureTestingBinding binding;
    /**
     * Created at the end of onCreate; onResume and onPause dereference it, which relies on
     * onCreate having completed without throwing.
     */
    public AirGestureDetector gestureController;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Forwards each state change from the detector straight to updateInstructions; onResume
     * installs it on the detector.
     */
    public final AirGestureDetector.Listener gestureListener = new AirGestureDetector.Listener() {
        @Override
        public final void onGestureStateChanged(int gestureState) {
            updateInstructions(gestureState);
        }
    };

    /**
     * Maps a gesture state to an instruction string and a preview drawable: 0 ready, 1 cover, 2
     * uncover, 3 cover again, 4 hold, 5 done. Any other value keeps the state-0 defaults set at
     * the top, so state 7 shows the ready text and drawable.
     */
    public final void updateInstructions(int gestureState) {
        int instructionResId = R.string.air_gesture_frame_0;
        int videoResId = R.drawable.air_gesture_ready;
        switch (gestureState) {
            case 0:
                instructionResId = R.string.air_gesture_frame_0;
                videoResId = R.drawable.air_gesture_ready;
                break;
            case 1:
                instructionResId = R.string.air_gesture_frame_1;
                videoResId = R.drawable.air_gesture_cover;
                break;
            case 2:
                instructionResId = R.string.air_gesture_frame_2;
                videoResId = R.drawable.air_gesture_uncover;
                break;
            case 3:
                instructionResId = R.string.air_gesture_frame_3;
                videoResId = R.drawable.air_gesture_cover;
                break;
            case 4:
                instructionResId = R.string.air_gesture_frame_4;
                videoResId = R.drawable.air_gesture_hold;
                break;
            case 5:
                instructionResId = R.string.air_gesture_frame_5;
                videoResId = R.drawable.air_gesture_done;
                break;
            default:
                break;
        }

        // Every instruction string receives the same five arguments (cover, uncover, cover, hold,
        // the action name), so a frame string can refer to any step by position; %3$s, for
        // example, is the second cover. The result is parsed as HTML so markup in the strings is
        // rendered.
        Spanned descriptionText = Html.fromHtml(getString(instructionResId,
                getString(R.string.air_gesture_step_cover),
                getString(R.string.air_gesture_step_uncover),
                getString(R.string.air_gesture_step_cover),
                getString(R.string.air_gesture_step_hold),
                getString(R.string.gesture_action)));
        binding.description.setText(descriptionText);

        // States 1 and 3 share the cover drawable; only the text tells them apart.
        binding.preview.setImageResource(videoResId);
    }

    @Override
    public final String getScreenName() {
        return "AirGestureTesting";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the layout; throws when a required view is missing.
        View view = getLayoutInflater().inflate(R.layout.activity_air_gesture_testing, null, false);
        // id follows the view being looked up, so the final exception names whichever one is
        // missing.
        int id = R.id.gesture_description;
        TextView descriptionView = (TextView) ViewUtils.findChildViewById(view, R.id.gesture_description);
        if (descriptionView != null) {
            id = R.id.info_card;
            View switchView = ViewUtils.findChildViewById(view, R.id.info_card);
            if (switchView != null) {
                SwitchHeaderBinding switchHeader = SwitchHeaderBinding.bind(switchView);
                id = R.id.ad_container;
                FrameLayout container = (FrameLayout) ViewUtils.findChildViewById(view, R.id.ad_container);
                if (container != null) {
                    id = R.id.nested_scroll_view;
                    // This view and several below are only checked for presence; the binding does
                    // not keep them.
                    if ((NestedScrollView) ViewUtils.findChildViewById(view, R.id.nested_scroll_view) != null) {
                        id = R.id.screen_on_preview;
                        if ((RelativeLayout) ViewUtils.findChildViewById(view, R.id.screen_on_preview) != null) {
                            id = R.id.settings_scroll;
                            if ((ScrollView) ViewUtils.findChildViewById(view, R.id.settings_scroll) != null) {
                                id = R.id.settings_content;
                                if ((RelativeLayout) ViewUtils.findChildViewById(view, R.id.settings_content) != null) {
                                    id = R.id.gesture_preview;
                                    ImageView previewView = (ImageView) ViewUtils.findChildViewById(view, R.id.gesture_preview);
                                    if (previewView != null) {
                                        id = R.id.toolbarLayout;
                                        if ((MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbarLayout) != null) {
                                            id = R.id.gesture_footer;
                                            TextView footerView = (TextView) ViewUtils.findChildViewById(view, R.id.gesture_footer);
                                            if (footerView != null) {
                                                // root is the inflated view itself, cast to
                                                // CoordinatorLayout once every check has passed.
                                                CoordinatorLayout root = (CoordinatorLayout) view;
                                                binding = new AirGestureTestingBinding(root, descriptionView, switchHeader,
                                                        container, previewView, footerView);
                                                setContentView(root);

                                                ActionBar actionBar = getSupportActionBar();
                                                if (actionBar != null) {
                                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                                    actionBar.setHomeButtonEnabled(true);
                                                }

                                                // The switch header is reused as a plain info card:
                                                // no stroke, no summary, a themed icon and a hidden
                                                // switch.
                                                binding.header.card.setStrokeWidth(0);
                                                binding.header.title.setText(R.string.air_gesture_test_title);
                                                binding.header.summary.setVisibility(View.GONE);
                                                binding.header.icon.setImageResource(R.drawable.ic_air_gesture_info);
                                                binding.header.icon.setColorFilter(
                                                        ViewUtils.getThemeColor(this, R.attr.colorPrimary, Color.BLUE),
                                                        PorterDuff.Mode.SRC_IN);
                                                binding.header.switchButton.setVisibility(View.GONE);

                                                // Shows the ready step before any detector event
                                                // arrives; the detector is only created here and is
                                                // not started until onResume.
                                                updateInstructions(0);
                                                gestureController = new AirGestureDetector();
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
        // Reached only when a lookup above returned null; for example, a missing footer reports
        // the resource name of R.id.gesture_footer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AirGestureDetector detector = gestureController;
        // The listener is assigned before start, so states reported after starting go to
        // updateInstructions.
        detector.listener = gestureListener;
        detector.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Each onResume start is paired with this stop when the screen leaves the foreground.
        gestureController.stop();
    }
}
