/*
 * Builds the screen recorder settings page as a ListView of rows, each identified by a string tag.
 * onCreate fills the tag list in display order and hands it to RecorderItemAdapter, whose getView
 * builds a row for each known tag and calls the matching bind method to show the value held in
 * RecordScreenSettings' store. The toggle methods find a row again by its tag, flip the stored
 * flag and rebind it, so each switch is redrawn from the stored value. Turning on the centered
 * countdown without overlay permission launches a permission request and sets awaitingPermission,
 * which onResume checks to retry the toggle.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import adcore.AdConfig;

import app.action.BaseActivity;
import app.action.ScreenRecorderClickListener;
import app.action.ScreenRecorderRunnable;

import app.buttons.holder.ButtonItemViewHolder;

import views.ScreenRecorderSettingsBinding;

import app.permission.PermissionHelper;
import app.permission.PrefsStore;

import app.settings.RecordScreenSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import settingsui.SettingsItemClickListener;

import app.dispatch.ShareFileTask;

public class ActivityScreenRecorderSettings extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    public ScreenRecorderSettingsBinding binding;
    public ListView listView;
    /**
     * Raw list of row tags; the adapter receives this same list, so its order is the display order
     * and its size the row count.
     */
    public final ArrayList items = new ArrayList();
    /**
     * folderType and customPath are read from the store only when external storage is mounted;
     * otherwise they stay null and no SAVE_FOLDER row exists to show customPath.
     */
    public String folderType;
    public String customPath;
    /**
     * Parallel lists of folder type keys and paths, cleared and refilled in onCreate with one
     * default entry each.
     */
    public final ArrayList<String> folderTypes = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * Set when the overlay permission screen is launched and cleared on the next onResume, so the
     * retry there runs at most once per request.
     */
    public boolean awaitingPermission = false;

    public final SettingsItemClickListener itemClickListener = new SettingsItemClickListener(3, this);

    /**
     * Registered during field initialization, which meets the AndroidX rule that result launchers
     * be registered before the activity is started; results are delivered to the
     * CallbackDispatcher.
     */
    public final androidx.activity.result.ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new callbacks.CallbackDispatcher(20));

    /**
     * Turns each tag in the list into a new row view; it holds the activity only through a
     * WeakReference and calls back into it to bind rows.
     */
    public static final class RecorderItemAdapter extends BaseAdapter {
        public static final int DEFAULT_INDEX = 0;
        public final LayoutInflater inflater;
        public final List<String> items;
        public final WeakReference<ActivityScreenRecorderSettings> settingsRef;

        public RecorderItemAdapter(ActivityScreenRecorderSettings hostActivity, ArrayList<String> itemList) {
            // The weak reference lets the activity be collected even if the adapter outlives it;
            // getView reads it on every call.
            this.settingsRef = new WeakReference<>(hostActivity);
            this.items = itemList;
            this.inflater = LayoutInflater.from(hostActivity);
            hostActivity.getResources();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        /**
         * Rows expose no data object and every id is 0, so a row is identified only by its
         * position or its tag.
         */
        @Override
        public final Object getItem(int index) {
            return null;
        }

        @Override
        public final long getItemId(int index) {
            return 0L;
        }

        @Override
        public final boolean isEnabled(int index) {
            return true;
        }

        @Override
        public final View getView(int index, View convertView, ViewGroup parent) {
            // Matching below ignores case; a tag that matches no branch leaves itemView null, and
            // null is returned with no tag set and no task posted.
            String tag = items.get(index);
            View itemView = null;
            ActivityScreenRecorderSettings activity = settingsRef.get();

            if (tag.equalsIgnoreCase("RESULT")) {
                // The second create argument selects the row style: 1 is used for each row whose
                // binder reads listitem_switch_button, 5 for rows that fill text_subtitle, and 0
                // for the plain LIST row. convertView is never reused, so each call inflates a new
                // row.
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.titleText.setText(R.string.settings_recording_view_result);
                holder.iconView.setImageResource(R.drawable.ic_launcher_fullscreen);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                itemView = holder.root;
                activity.bindResult(itemView);

            } else if (tag.equalsIgnoreCase("RESULT_IN_NOTIFY")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.titleText.setText(R.string.settings_recording_view_result_in_notification);
                holder.iconView.setImageResource(R.drawable.ic_launcher_arrow_downward);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                itemView = holder.root;
                activity.bindResultInNotify(itemView);

            } else if (tag.equalsIgnoreCase("SAVE_FOLDER")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_folder);
                holder.titleText.setText(R.string.settings_recording_title_save_folder);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                activity.getClass();
                itemView = holder.root;
                ((TextView) itemView.findViewById(R.id.text_subtitle)).setText(activity.customPath);

            } else if (tag.equalsIgnoreCase("COUNTDOWN")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_timer);
                holder.titleText.setText(R.string.label_countdown);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                itemView = holder.root;
                activity.bindCountdown(itemView);

            } else if (tag.equalsIgnoreCase("COUNTDOWN_IN_CENTER_SCREEN")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_countdown_on_screen);
                holder.titleText.setText(R.string.message_countdown_in_center_screen);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                itemView = holder.root;
                activity.bindCountdownInCenter(itemView);

            } else if (tag.equalsIgnoreCase("AUDIO_SOURCE")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_sound);
                holder.titleText.setText(R.string.label_sound);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                activity.getClass();
                itemView = holder.root;
                ActivityScreenRecorderSettings.bindAudioSource(itemView);

            } else if (tag.equalsIgnoreCase("FLOATING_BALL")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_ball);
                holder.titleText.setText(R.string.label_ball);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                activity.getClass();
                itemView = holder.root;
                ActivityScreenRecorderSettings.bindFloatingBallStatus(itemView);

            } else if (tag.equalsIgnoreCase("RESOLUTION")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_crop);
                holder.titleText.setText(R.string.message_resolution);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                activity.getClass();
                // -1000 is the value used when no resolution is stored, and it is passed to
                // getResolutionLabel like any stored value.
                int resolution = RecordScreenSettings.getInstance().store.getInt("Resolution", -1000);
                itemView = holder.root;
                ((TextView) itemView.findViewById(R.id.text_subtitle)).setText(ScreenRecorderConfig.getResolutionLabel(resolution));

            } else if (tag.equalsIgnoreCase("SCREEN_OFF_STOP")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_screen_off);
                holder.titleText.setText(R.string.settings_recording_screen_off_stop);
                int defaultIndex = ActivityScreenRecorderSettings.DEFAULT_INDEX;
                itemView = holder.root;
                activity.bindScreenOffStop(itemView);

            } else if (tag.equalsIgnoreCase("SHAKE_STOP")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_shake);
                holder.titleText.setText(R.string.settings_recording_shake_stop);
                itemView = holder.root;
                activity.bindShakeStop(itemView);

            } else if (tag.equalsIgnoreCase("LIST")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 0, true);
                holder.iconView.setImageResource(R.drawable.ic_launcher_list);
                holder.titleText.setText(R.string.label_view_list);
                itemView = holder.root;
            }

            if (itemView != null) {
                // This tag is what listView.findViewWithTag matches in the toggle methods; a row
                // without it could not be updated in place.
                itemView.setTag(tag);
                // Every built row also schedules a ShareFileTask carrying the activity, the row's
                // tag and code 13, to run 5 ms later on the parent's queue.
                parent.postDelayed(new ShareFileTask(activity, tag, 13), 5L);
            }
            return itemView;
        }
    }

    // Screen off stop
    public final void bindScreenOffStop(View item) {
        // Null rows are ignored, the same guard used by the other switch binders.
        if (item == null) {
            return;
        }
        boolean isEnabled = RecordScreenSettings.getInstance().store.getBoolean("ScreenOffStop", false);
        // The checkbox cover is hidden so the switch shows the state; setOnClickListener replaces
        // any earlier listener, so rebinding a row does not stack handlers.
        View divider = item.findViewById(R.id.listitem_checkbox_cover);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        item.setOnClickListener(new ScreenRecorderClickListener(this, 9));

        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        switchCompat.setChecked(isEnabled);
    }
    /**
     * Inverts the stored ScreenOffStop flag (default false) and lets bindScreenOffStop redraw the
     * switch from the new value; when the row is not among the list's current children, nothing is
     * changed.
     */
    public final void toggleScreenOffStop() {
        View item = listView.findViewWithTag("SCREEN_OFF_STOP");
        if (item == null) {
            return;
        }
        boolean newState = !RecordScreenSettings.getInstance().store.getBoolean("ScreenOffStop", false);
        RecordScreenSettings.getInstance().store.setBoolean("ScreenOffStop", newState);
        bindScreenOffStop(item);
    }

    // Shake to stop
    public final void bindShakeStop(View item) {
        if (item == null) {
            return;
        }
        boolean isEnabled = RecordScreenSettings.getInstance().store.getBoolean("ShakeStop", false);
        View divider = item.findViewById(R.id.listitem_checkbox_cover);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        item.setOnClickListener(new ScreenRecorderClickListener(this, 1));

        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        switchCompat.setChecked(isEnabled);
    }

    // Result page
    public final void bindResult(View item) {
        if (item == null) {
            return;
        }
        // isResultPage decides the switch state; its default comes from RecordScreenSettings.
        boolean isEnabled = RecordScreenSettings.getInstance().isResultPage();

        View divider = item.findViewById(R.id.listitem_checkbox_cover);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        item.setOnClickListener(new ScreenRecorderClickListener(this, 3));

        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        switchCompat.setChecked(isEnabled);
    }
    public final void toggleResult() {
        View item = listView.findViewWithTag("RESULT");
        if (item == null) {
            return;
        }
        MySwitchButton switchCompat = item.findViewById(R.id.listitem_switch_button);
        if (switchCompat == null) {
            return;
        }
        // newState holds the value before the flip; the switch and the ResultPage key both get its
        // inverse.
        boolean newState = RecordScreenSettings.getInstance().isResultPage();
        switchCompat.setChecked(!newState);

        RecordScreenSettings settings = RecordScreenSettings.getInstance();
        settings.store.setBoolean("ResultPage", !newState);

        // A ScreenRecorderRunnable with code 0 is posted only when the result page is being turned
        // on while result-in-notification is already on. Example: ResultPage false and
        // ResultInNotify true give ResultPage true and one posted runnable; starting from
        // ResultPage true only stores false.
        if (!newState && RecordScreenSettings.getInstance().isResultInNotify()) {
            item.post(new ScreenRecorderRunnable(this, 0));
        }

        // Rebinding re-reads the store, so the switch ends on the stored value even though it was
        // set just above.
        bindResult(item);
    }

    // Result in notification
    public final void bindResultInNotify(View item) {
        if (item == null) {
            return;
        }
        boolean isEnabled = RecordScreenSettings.getInstance().isResultInNotify();
        View divider = item.findViewById(R.id.listitem_checkbox_cover);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        item.setOnClickListener(new ScreenRecorderClickListener(this, 2));

        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        switchCompat.setChecked(isEnabled);
    }
    public final void toggleResultInNotify() {
        View item = listView.findViewWithTag("RESULT_IN_NOTIFY");
        if (item == null) {
            return;
        }
        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        if (switchCompat == null) {
            return;
        }
        // Mirrors toggleResult with the roles swapped: the old ResultInNotify value is inverted
        // and stored, and turning it on while the result page is on posts a UiTaskDispatcher with
        // code 24.
        boolean newState = RecordScreenSettings.getInstance().isResultInNotify();
        switchCompat.setChecked(!newState);

        RecordScreenSettings.getInstance().store.setBoolean("ResultInNotify", !newState);

        if (!newState && RecordScreenSettings.getInstance().isResultPage()) {
            item.post(new callbacks.UiTaskDispatcher(24, this));
        }
        bindResultInNotify(item);
    }

    // Countdown timer
    public final void bindCountdown(View item) {
        TextView description = (TextView) item.findViewById(R.id.text_subtitle);
        // getCountdown is divided by 1000 with integer division, so it is read as milliseconds and
        // partial seconds are dropped: 3500 shows 3 seconds, and anything below 1000 shows the off
        // label.
        int seconds = RecordScreenSettings.getInstance().getCountdown() / 1000;

        if (seconds <= 0) {
            description.setText(R.string.label_countdown_off);
        } else {
            // The count is passed both to pick the plural form and as the format argument.
            String quantityString = getResources().getQuantityString(R.plurals.message_countdown_secs, seconds, seconds);
            description.setText(quantityString);
        }
    }

    // Countdown in center screen
    public final void bindCountdownInCenter(View item) {
        if (item == null) {
            return;
        }
        PrefsStore prefsStore = RecordScreenSettings.getInstance().store;
        boolean isEnabled = prefsStore.getBoolean("CountdownInCenter", true);
        // The stored flag defaults to true, but the switch shows on only if overlay permission is
        // also granted, so a revoked permission displays as off without changing the store.
        boolean isOverlayEnabled = isEnabled && (PermissionHelper.checkOverlayPermission(this));

        View divider = item.findViewById(R.id.listitem_checkbox_cover);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        item.setOnClickListener(new ScreenRecorderClickListener(this, 0));

        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        switchCompat.setChecked(isOverlayEnabled);
    }
    public final void toggleCountdownInCenter() {
        View item = listView.findViewWithTag("COUNTDOWN_IN_CENTER_SCREEN");
        if (item == null) {
            return;
        }
        MySwitchButton switchCompat = (MySwitchButton) item.findViewById(R.id.listitem_switch_button);
        if (switchCompat == null) {
            return;
        }

        // Three cases: stored on with permission turns it off; no permission requests it; stored
        // off with permission turns it on. Example: stored true but permission revoked fails the
        // first test and takes the second branch.
        if (RecordScreenSettings.getInstance().store.getBoolean("CountdownInCenter", true)
                && PermissionHelper.checkOverlayPermission(this)) {
            switchCompat.setChecked(false);
            RecordScreenSettings.getInstance().store.setBoolean("CountdownInCenter", false);
        } else if (!PermissionHelper.checkOverlayPermission(this)) {
            Intent permissionIntent = ActivityFunctionPermissionRequester.createIntentWithButton(
                    ButtonMasterUtils.appContext,
                    8,
                    getString(R.string.message_permission_overlay_screen_recorder),
                    2000
            );

            // The flag is stored false before launching, so if permission is refused the setting
            // stays off; the early return skips the rebind, and the switch already shows off
            // because permission is missing.
            RecordScreenSettings.getInstance().store.setBoolean("CountdownInCenter", false);
            permissionLauncher.launch(permissionIntent);
            // onResume sees this flag when the activity returns to the foreground; with permission
            // granted and the flag now false, the retried toggle takes the third branch and turns
            // the setting on.
            awaitingPermission = true;
            return;
        } else {
            switchCompat.setChecked(true);
            RecordScreenSettings.getInstance().store.setBoolean("CountdownInCenter", true);
        }
        bindCountdownInCenter(item);
    }

    /**
     * Static, so it reads only the store: 1 and 2 select the always-visible and always-invisible
     * labels, and any other value shows the ask-every-time label.
     */
    public static void bindFloatingBallStatus(View item) {
        TextView title = (TextView) item.findViewById(R.id.text_subtitle);
        int visibility = RecordScreenSettings.getInstance().getFloatingBtnVisibility();

        if (visibility == 1) {
            title.setText(R.string.message_always_visible_floating_button);
        } else if (visibility == 2) {
            title.setText(R.string.message_always_invisible_floating_button);
        } else {
            title.setText(R.string.message_ask_every_time);
        }
    }

    // Audio source
    public static void bindAudioSource(View item) {
        TextView title = (TextView) item.findViewById(R.id.text_subtitle);

        // AudioSource defaults to 1; a stored 1 or a missing key shows the record-audio label, and
        // any other value shows the microphone message.
        if (RecordScreenSettings.getInstance().store.getInt("AudioSource", 1) != 1) {
            // Strings come from the application context because this static method has no activity
            // to call getString on.
            Context context = ButtonMasterUtils.appContext;
            title.setText(context.getResources().getString(R.string.message_record_audio_microphone));
        } else {
            Context context = ButtonMasterUtils.appContext;
            title.setText(context.getResources().getString(R.string.label_record_audio));
        }
    }

    // Lifecycle
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The LIST row is shown unless the intent explicitly passes false for listVisibility; a
        // null intent also shows it.
        boolean showList = intent == null || intent.getBooleanExtra("listVisibility", true);

        binding = ScreenRecorderSettingsBinding.inflate(getLayoutInflater());
        // The content view is set before the action bar is queried and before listView is taken
        // from the binding.
        setContentView(binding.root);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Each toggle method searches listView by tag, so they need this assignment and fail once
        // onDestroy clears it.
        listView = binding.listView;

        if (showList) {
            items.add("LIST");
        }

        // "mounted" is the value of Environment.MEDIA_MOUNTED, so the save-folder row and its path
        // fields exist only while external storage is available.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            folderType = RecordScreenSettings.getInstance().store.getString("FolderType", "TYPE_DIRECTORY_DCIM");
            RecordScreenSettings settings = RecordScreenSettings.getInstance();
            settings.getClass();
            String defaultPath = ScreenRecorderConfig.DEFAULT_PATH;
            // Falls back to ScreenRecorderConfig.DEFAULT_PATH when no custom path is stored; the
            // same default is the only entry added to folderPaths.
            customPath = settings.store.getString("CustomPath", defaultPath);

            folderTypes.clear();
            folderPaths.clear();
            folderTypes.add("TYPE_DIRECTORY_DCIM");
            folderPaths.add(defaultPath);

            items.add("SAVE_FOLDER");
        }

        // These nine rows are always present, after the optional LIST and SAVE_FOLDER rows, so the
        // list holds 9 to 11 rows depending on the intent extra and storage state.
        items.add("AUDIO_SOURCE");
        items.add("RESOLUTION");
        items.add("FLOATING_BALL");
        items.add("COUNTDOWN");
        items.add("COUNTDOWN_IN_CENTER_SCREEN");
        items.add("RESULT");
        items.add("RESULT_IN_NOTIFY");
        items.add("SCREEN_OFF_STOP");
        items.add("SHAKE_STOP");

        RecorderItemAdapter adapter = new RecorderItemAdapter(this, items);
        listView.setAdapter(adapter);
        // Row taps go to itemClickListener, built with code 3 and this activity; the switch rows
        // also set their own click listener in their binders.
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared before the permission check, so a refused request is not retried on
        // later resumes.
        if (awaitingPermission) {
            awaitingPermission = false;
            if (PermissionHelper.checkOverlayPermission(this)) {
                toggleCountdownInCenter();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and dropping listView after super.onDestroy lets the rows go; no
        // toggle method can run after this point.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }
    @Override
    public final AdConfig getAdConfig() {
        return ButtonMasterUtils.buildAdConfig();
    }

    @Override
    public final String getScreenName() {
        return "ScreenRecordSettings";
    }

    @Override
    public final ViewGroup getAdContainer() {
        // Depends on binding, which onCreate sets before anything else.
        return binding.adContainer;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            data.getData();
        }
    }

    @Override
    public final void onReady() {
        super.onReady();
        // One second after BaseActivity reports ready, a ScreenRecorderRunnable with code 1 is run
        // through runDelayed.
        runDelayed(new ScreenRecorderRunnable(this, 1), 1000L);
    }
}
