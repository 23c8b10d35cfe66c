/*
 * Shows the outcome of a touch-lock session, taking the session duration and the number of blocked
 * touches from the launching Intent. onCreate inflates the layout, checks that every required view
 * is present, builds a SwitchRowBinding from five of them and fills in a formatted duration and
 * the touch count. If either of two video-app packages can be launched and a lock-screen setting
 * is off, an extra row with a switch is revealed. The options menu opens the lock-screen settings
 * screen.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.binding.SwitchRowBinding;
import app.notice.ButtonMasterUtils;
import listeners.ClickHandler;
import app.settings.LockTouchScreenSettingMgr;
import app.logging.ViewUtils;

import androidx.appcompat.app.ActionBar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public class ActivityLockTouchScreenResult extends BaseActivity {

    public SwitchRowBinding binding;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final long durationTotal;
        final long blockTouchCount;

        // A missing extra reads as 0 for both values, which the duration formatting later shows as
        // one second.
        durationTotal = intent.getLongExtra("duration", DEFAULT_FLAG);

        blockTouchCount = intent.getLongExtra("blockTouchCount", DEFAULT_FLAG);

        final View view = getLayoutInflater().inflate(R.layout.activity_lock_touch_screen_result, null, false);
        // Before each lookup, id is set to that view's resource id, so after a break it names the
        // first view that was missing and the exception message can report it.
        int id;
        // Every view of the layout must be present, otherwise the lookup fails below
        missingId: {
            id = R.id.lock_result_header;
            if ((RelativeLayout) ViewUtils.findChildViewById(view, R.id.lock_result_header) == null) {
                break missingId;
            }
            id = R.id.lock_result_duration;
            final AppCompatTextView titleText = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.lock_result_duration);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.lock_result_duration_label;
            if ((AppCompatTextView) ViewUtils.findChildViewById(view, R.id.lock_result_duration_label) == null) {
                break missingId;
            }
            id = R.id.listitem_switch_button;
            final MySwitchButton toggleSwitch = (MySwitchButton) ViewUtils.findChildViewById(view, R.id.listitem_switch_button);
            if (toggleSwitch == null) {
                break missingId;
            }
            id = R.id.lock_result_touch_count;
            final AppCompatTextView subtitleText = (AppCompatTextView) ViewUtils.findChildViewById(view, R.id.lock_result_touch_count);
            if (subtitleText == null) {
                break missingId;
            }
            id = R.id.lock_result_touch_count_label;
            if ((AppCompatTextView) ViewUtils.findChildViewById(view, R.id.lock_result_touch_count_label) == null) {
                break missingId;
            }
            id = R.id.lock_result_frame;
            if ((FrameLayout) ViewUtils.findChildViewById(view, R.id.lock_result_frame) == null) {
                break missingId;
            }
            id = R.id.lock_result_video_fix_row;
            final RelativeLayout rowLayout = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.lock_result_video_fix_row);
            if (rowLayout == null) {
                break missingId;
            }
            id = R.id.title_text;
            if ((AppCompatTextView) ViewUtils.findChildViewById(view, R.id.title_text) == null) {
                break missingId;
            }
            id = R.id.lock_result_content;
            if ((LinearLayout) ViewUtils.findChildViewById(view, R.id.lock_result_content) == null) {
                break missingId;
            }
            id = R.id.lock_result_video_fix_title;
            if ((TextView) ViewUtils.findChildViewById(view, R.id.lock_result_video_fix_title) == null) {
                break missingId;
            }
            id = R.id.toolbarLayout;
            if ((MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbarLayout) == null) {
                break missingId;
            }
            id = R.id.lock_result_icon;
            if ((ImageView) ViewUtils.findChildViewById(view, R.id.lock_result_icon) == null) {
                break missingId;
            }
            id = R.id.lock_result_message;
            if ((TextView) ViewUtils.findChildViewById(view, R.id.lock_result_message) == null) {
                break missingId;
            }
            // The root of the inflated layout must be a CoordinatorLayout, or this cast throws
            // ClassCastException.
            final CoordinatorLayout rootLayout = (CoordinatorLayout) view;
            binding = new SwitchRowBinding(rootLayout, titleText, toggleSwitch, subtitleText, rowLayout);
            setContentView(rootLayout);

            final ActionBar actionBar0 = getSupportActionBar();
            if (actionBar0 != null) {
                actionBar0.setDisplayHomeAsUpEnabled(true);
                actionBar0.setHomeButtonEnabled(true);
            }
            // Whole units are taken by integer division, so 5,400,000 ms shows as 1 hour and
            // 90,000 ms as 1 minute. Because the bounds are strict, exactly 3,600,000 ms falls to
            // the minute branch (60 minutes) and exactly 60,000 ms to the second branch (60
            // seconds).
            final String formattedString;
            if (durationTotal > 3600000) {
                final int hour = (int) (durationTotal / 3600000);
                formattedString = getResources().getQuantityString(R.plurals.string_lock_touch_screen_result_hour, hour, hour);
            } else if (durationTotal > 60000) {
                final int min = (int) (durationTotal / 60000);
                formattedString = getResources().getQuantityString(R.plurals.string_lock_touch_screen_result_min, min, min);
            } else {
                // Durations under 1000 ms are raised to 1000, so 0 or 400 ms both show as 1 second
                // and the plural never receives 0.
                final int sec = (int) ((durationTotal < 1000 ? 1000 : durationTotal) / 1000);
                formattedString = getResources().getQuantityString(R.plurals.string_lock_touch_screen_result_sec, sec, sec);
            }

            binding.subtitleText.setText(formattedString);
            binding.titleText.setText(String.valueOf(blockTouchCount));

            // A package counts as installed only if the package manager returns a launch intent
            // for it; any exception during the check is swallowed and leaves the flag false.
            boolean sinstalled = false;
            try {
                // netflix
                if (ButtonMasterUtils.appContext.getPackageManager().getLaunchIntentForPackage("com.netflix.mediaclient") != null) {
                    sinstalled = true;
                }
            } catch (Exception e) {
            }
            // The second package is probed only when the first one was not found.
            if (!sinstalled) {
                try {
                    // Amazon Prime Video
                    if (ButtonMasterUtils.appContext.getPackageManager().getLaunchIntentForPackage("com.amazon.avod.thirdpartyclient") != null) {
                        sinstalled = true;
                    }
                } catch (Exception e) {
                }
            }
            // The row stays in its layout-defined state unless one of the packages was found and
            // isFixVideoPlaybackStop returns false; in that case it is shown with the switch
            // forced off.
            if (sinstalled && !LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop()) {
                binding.rowLayout.setVisibility(View.VISIBLE);
                binding.toggleSwitch.setChecked(false);
                binding.toggleSwitch.setToggleBlocked(true);
                binding.toggleSwitch.setOnClickListener(new ClickHandler(7, this));
            }
            // Returning here skips the throw below, which is reached only through a break out of
            // the labelled block.
            return;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_lock_touch_screen_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            final Intent intent0 = new Intent(this, ActivityLockTouchScreenSettings.class);
            // FLAG_ACTIVITY_CLEAR_TOP means that if the settings activity is already in the task,
            // the activities above it are finished and it is brought forward rather than stacked a
            // second time.
            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent0);
        }
        // super is called for every item, including the settings item, so the base class still
        // gets to handle items such as the home/up button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final String getScreenName() {
        // The screen name gets an "L" suffix when the device is in landscape orientation, so the
        // two orientations report different names.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "LockTouchScreenResultL" : "LockTouchScreenResult";
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
