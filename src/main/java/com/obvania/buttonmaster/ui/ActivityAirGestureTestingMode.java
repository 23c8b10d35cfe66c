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

import androidx.appcompat.widget.i1_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import bindings.AirGestureTestingBinding;
import bindings.SwitchHeaderBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.yalantis.ucrop.R;

import e.k_2;
import e.y_2;

import screen.BaseActivity;

import util.AirGestureDetector;

import views.ViewHelper;

/**
 * Shows an instruction text and preview image for each state reported by AirGestureDetector. The
 * detector runs only between onResume and onPause.
 */
public class ActivityAirGestureTestingMode extends BaseActivity {
    public AirGestureTestingBinding binding;
    public AirGestureDetector gestureController;
    public static final int DEFAULT_FLAG = 0;

    public final AirGestureDetector.Listener gestureListener = new AirGestureDetector.Listener() {
        @Override
        public final void onGestureStateChanged(int gestureState) {
            updateInstructions(gestureState);
        }
    };

    /**
     * States 0 to 5 each pick a text and image; any other state keeps the state-0 pair. States 1
     * and 3 share the same image.
     */
    public final void updateInstructions(int gestureState) {
        int instructionResId = 2132017321;
        int videoResId = 2131230859;
        switch (gestureState) {
            case 0:
                instructionResId = 2132017321;
                videoResId = 2131230859;
                break;
            case 1:
                instructionResId = 2132017322;
                videoResId = 2131230860;
                break;
            case 2:
                instructionResId = 2132017323;
                videoResId = 2131230862;
                break;
            case 3:
                instructionResId = 2132017324;
                videoResId = 2131230860;
                break;
            case 4:
                instructionResId = 2132017325;
                videoResId = 2131230861;
                break;
            case 5:
                instructionResId = 2132017326;
                videoResId = 2131230854;
                break;
            default:
                break;
        }

        // The instruction string takes five arguments; the first and third are the same string. It
        // is parsed as HTML.
        Spanned descriptionText = Html.fromHtml(getString(instructionResId,
                getString(2132017328),
                getString(2132017329),
                getString(2132017328),
                getString(2132017327),
                getString(2132017413)));
        binding.description.setText(descriptionText);

        binding.preview.setImageResource(videoResId);
    }

    @Override
    public final String getScreenName() {
        return "AirGestureTesting";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        y_2.a_2 serialExecutor = k_2.q;
        int widgetFlag = i1_2.a;
        // Binds the layout; throws when a required view is missing.
        View view = getLayoutInflater().inflate(2131558432, null, false);
        // id always holds the view being looked up, so the exception below names the first missing
        // one.
        int id = 2131361878;
        TextView descriptionView = (TextView) ViewHelper.findChildViewById(view, 2131361878);
        if (descriptionView != null) {
            id = 2131362190;
            View switchView = ViewHelper.findChildViewById(view, 2131362190);
            if (switchView != null) {
                SwitchHeaderBinding switchHeader = SwitchHeaderBinding.bind(switchView);
                id = 2131362333;
                FrameLayout container = (FrameLayout) ViewHelper.findChildViewById(view, 2131362333);
                if (container != null) {
                    id = 2131362433;
                    // These views are only checked for presence and are not kept in the binding.
                    if ((NestedScrollView) ViewHelper.findChildViewById(view, 2131362433) != null) {
                        id = 2131362592;
                        if ((RelativeLayout) ViewHelper.findChildViewById(view, 2131362592) != null) {
                            id = 2131362605;
                            if ((ScrollView) ViewHelper.findChildViewById(view, 2131362605) != null) {
                                id = 2131362606;
                                if ((RelativeLayout) ViewHelper.findChildViewById(view, 2131362606) != null) {
                                    id = 2131362743;
                                    ImageView previewView = (ImageView) ViewHelper.findChildViewById(view, 2131362743);
                                    if (previewView != null) {
                                        id = 2131362763;
                                        if ((MaterialToolbar) ViewHelper.findChildViewById(view, 2131362763) != null) {
                                            id = 2131362798;
                                            TextView footerView = (TextView) ViewHelper.findChildViewById(view, 2131362798);
                                            if (footerView != null) {
                                                CoordinatorLayout root = (CoordinatorLayout) view;
                                                binding = new AirGestureTestingBinding(root, descriptionView, switchHeader,
                                                        container, previewView, footerView);
                                                setContentView(root);

                                                e.a_2 actionBar = getSupportActionBar();
                                                if (actionBar != null) {
                                                    actionBar.s(true);
                                                    actionBar.n(true);
                                                }

                                                binding.header.card.setStrokeWidth(0);
                                                binding.header.title.setText(2132017320);
                                                binding.header.summary.setVisibility(View.GONE);
                                                binding.header.icon.setImageResource(2131231164);
                                                binding.header.icon.setColorFilter(
                                                        ViewHelper.getThemeColor(this, R.attr.colorPrimary, Color.BLUE),
                                                        PorterDuff.Mode.SRC_IN);
                                                // The header serves as a title only; its switch is
                                                // hidden.
                                                binding.header.switchButton.setVisibility(View.GONE);

                                                // Shows the state-0 instructions before the detector
                                                // reports anything.
                                                updateInstructions(0);
                                                // Created here so onResume, which always follows
                                                // onCreate, finds it set.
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
        // The listener is attached before start, so the first state change reaches it.
        AirGestureDetector detector = gestureController;
        detector.listener = gestureListener;
        detector.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with start in onResume.
        gestureController.stop();
    }
}
