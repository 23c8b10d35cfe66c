/*
 * Shows a list of screenshot options. onCreate fills `items` with string tags chosen by storage
 * state and API level. ScreenshotAdapter turns each tag into a row and hands its binding to the
 * activity's bind methods. Each row also carries its tag, so the toggle methods can find the live
 * row with findViewWithTag, flip the value in ScreenshotSettings and rebind the row. Toggles that
 * need a system screen (accessibility setup or overlay permission) set a pending flag, and
 * onResume finishes the toggle once the user returns with that need met. The result-page and
 * result-notification toggles keep each other off by posting the opposite toggle.
 */
package com.obvania.buttonmaster.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.action.BaseActivity;
import app.binding.RowBinding;
import app.buttons.holder.ButtonItemViewHolder;
import app.logging.ActivityScreenshotSettingsBinding;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.ScreenshotSettings;

import tasks.DelayedTagTask;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import adcore.AdConfig;

import settingsui.SettingsItemClickListener;

public class ActivityScreenshotSettings extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Read from the "FolderType" preference only when external storage is mounted; otherwise it
     * stays null.
     */
    public String folderType;
    /**
     * Shown as the save-folder row's subtitle; defaults to ScreenshotSettings.picturesDir when no
     * "CustomPath" is stored.
     */
    public String customPath;

    public ActivityScreenshotSettingsBinding binding;
    public ListView listView;
    public ScreenshotAdapter adapter;
    /**
     * Ordered row tags: a tag's index here is its row position in the ListView. The adapter keeps
     * this same list instance, so a later change shows only after notifyDataSetChanged.
     */
    public final ArrayList items = new ArrayList<>();
    /**
     * Parallel to folderPaths: index i of each list describes the same folder choice. Both lists
     * are filled only when storage is mounted.
     */
    public final ArrayList<String> folderTypes = new ArrayList<>();
    public final ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * Set when toggleBypassWarning sends the user to accessibility setup; onResume reads it once
     * and clears it.
     */
    public boolean pendingAccessibilityCheck = false;
    /**
     * Set when toggleCountdownInCenter launches the overlay permission requester; onResume reads
     * it once and clears it.
     */
    public boolean pendingCountdownCheck = false;

    /**
     * Attached to the ListView in onCreate to handle row clicks.
     */
    public final SettingsItemClickListener itemClickListener =
            new SettingsItemClickListener(4, this);

    /**
     * Registered as a field initializer because AndroidX requires registration before the activity
     * is started. The callback is empty; the outcome is checked in onResume through
     * pendingCountdownCheck.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {});

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            data.getData();
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the adapter does not keep it alive. If
     * the activity is gone, getView falls back to a plain row inflated from the application
     * context.
     */
    public static final class ScreenshotAdapter extends BaseAdapter {
        public static final int DEFAULT_VALUE = 0;
        public final WeakReference<ActivityScreenshotSettings> activityRef;
        public final List<String> items;
        public final LayoutInflater inflater;

        public ScreenshotAdapter(
                ActivityScreenshotSettings activity,
                ArrayList items
        ) {
            activityRef = new WeakReference<>(activity);
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        @Override
        public final int getCount() {
            // One row per tag in the shared items list.
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return DEFAULT_VALUE;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A null here means the activity was collected, so a bare RowBinding row is returned
            // instead of a bound one.
            ActivityScreenshotSettings activity = activityRef.get();
            if (activity == null) {
                return RowBinding.inflate(LayoutInflater.from(ButtonMasterUtils.appContext)).rootLayout;
            }

            Resources res = activity.getResources();
            String tag = items.get(position);

            // convertView is never reused: every call inflates a fresh row and binds it from the
            // current preferences, so rows always reflect the latest stored values.
            View view = null;

            // Tags are matched case-insensitively. Each branch builds a ButtonItemViewHolder, sets
            // its icon and title, then binds the row's state.
            if (tag.equalsIgnoreCase("BYPASS_WARNING")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 2, true);
                holder.iconView.setImageResource(R.drawable.ic_rating_small);
                String title = res.getString(R.string.screenshot_system_accessibility);
                holder.titleText.setText(R.string.screenshot_system_accessibility);
                holder.footerLayout.setVisibility(View.VISIBLE);
                // The footer opens accessibility setup directly and does not set
                // pendingAccessibilityCheck, so returning from it does not trigger the automatic
                // toggle in onResume.
                holder.footerLayout.setOnClickListener(v -> {
                    ButtonMasterUtils.openAccessibilitySetup(ButtonMasterUtils.appContext, title, false);
                });
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                if (view != null) {
                    // The switch shows the inverse of the stored SystemWarning flag.
                    boolean isChecked = !ScreenshotSettings.getInstance().isSystemWarning();
                    View checkView = view.findViewById(R.id.listitem_checkbox_cover);
                    if (checkView != null) {
                        checkView.setVisibility(View.GONE);
                    }
                    // A row click goes through toggleBypassWarning, which finds this row again by
                    // the tag set below.
                    view.setOnClickListener(v -> {
                        activity.toggleBypassWarning();
                    });
                    MySwitchButton sw = view.findViewById(R.id.listitem_switch_button);
                    sw.setChecked(isChecked);
                }
            } else if (tag.equalsIgnoreCase("RESULT")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.titleText.setText(R.string.screenshot_result);
                holder.iconView.setImageResource(R.drawable.ic_landscape_active);
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                // bindResult sets the switch from isResultPage and wires the row click to
                // toggleResultPage.
                activity.bindResult(view);
            } else if (tag.equalsIgnoreCase("RESULT_NOTIFICATION")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.titleText.setText(R.string.screenshot_result_notify);
                holder.iconView.setImageResource(R.drawable.ic_notify_small);
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                // bindResultNotification enables or disables this row depending on
                // isSystemWarning.
                activity.bindResultNotification(view);
            } else if (tag.equalsIgnoreCase("SAVE_FOLDER")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_folder_active);
                holder.titleText.setText(R.string.screenshot_save_folder);
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                activity.bindSaveFolder(view);
            } else if (tag.equalsIgnoreCase("COUNTDOWN")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_countdown_small);
                holder.titleText.setText(R.string.screenshot_countdown);
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                activity.bindCountdown(view);
            } else if (tag.equalsIgnoreCase("COUNTDOWN_IN_CENTER")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);
                holder.iconView.setImageResource(R.drawable.ic_countdown_center_small);
                holder.titleText.setText(R.string.show_countdown_message_title);
                int value = ActivityScreenshotSettings.DEFAULT_VALUE;
                view = holder.rootView;
                activity.bindCountdownInCenter(view);
            } else if (tag.equalsIgnoreCase("FILE_FORMAT")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);
                holder.iconView.setImageResource(R.drawable.ic_photo_small);
                holder.titleText.setText(R.string.screenshot_file_format);
                view = holder.rootView;
                // Static helper that reads only preferences, so it needs no activity state.
                updateFileFormatText(view);
            } else if (tag.equalsIgnoreCase("LIST")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 0, true);
                holder.iconView.setImageResource(R.drawable.ic_screenshot_list);
                holder.titleText.setText(R.string.screenshot);
                view = holder.rootView;
            }

            if (view != null) {
                // The tag is what findViewWithTag looks for in the toggle methods. A
                // DelayedTagTask for the same tag is also queued on the parent 5 ms later.
                view.setTag(tag);
                parent.postDelayed(new DelayedTagTask(activity, 21, tag), 5L);
                return view;
            }

            return null;
        }

        @Override
        public final boolean isEnabled(int position) {
            // The file-format and save-folder rows are clickable only while isSystemWarning is
            // true. This matches their subtitles, which show the "none" text otherwise.
            String tag = items.get(position);
            if (tag.equalsIgnoreCase("FILE_FORMAT") || tag.equalsIgnoreCase("SAVE_FOLDER")) {
                return ScreenshotSettings.getInstance().isSystemWarning();
            }
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The "listVisibility" extra defaults to true, so with no intent or no extra the LIST row
        // comes first.
        boolean isListVisible = intent != null
                ? intent.getBooleanExtra("listVisibility", true)
                : true;

        // The binding must be inflated and set as content before listView is read from it.
        binding = ActivityScreenshotSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        listView = binding.listView;

        if (isListVisible) {
            items.add("LIST");
        }

        // The save-folder row and the folder lists exist only when external storage is mounted;
        // otherwise folderType and customPath stay null.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            folderType = ScreenshotSettings.getInstance().prefs.getString("FolderType", "TYPE_DIRECTORY_PICTURES");
            ScreenshotSettings settings = ScreenshotSettings.getInstance();
            String picturesDir = ScreenshotSettings.picturesDir;
            customPath = settings.prefs.getString("CustomPath", picturesDir);
            // The lists are cleared before filling so they hold exactly three paired entries:
            // pictures, DCIM and root.
            folderTypes.clear();
            folderPaths.clear();
            folderTypes.add("TYPE_DIRECTORY_PICTURES");
            folderPaths.add(picturesDir);
            folderTypes.add("TYPE_DIRECTORY_DCIM");
            folderPaths.add(ScreenshotSettings.dcimDir);
            folderTypes.add("TYPE_DIRECTORY_ROOT");
            folderPaths.add(ScreenshotSettings.rootDir);
            items.add("SAVE_FOLDER");
        }

        items.add("FILE_FORMAT");

        // Only Android Q and later get the BYPASS_WARNING row, placed last. For example, on API 29
        // with storage mounted and the list visible, the order is LIST, SAVE_FOLDER, FILE_FORMAT,
        // COUNTDOWN, COUNTDOWN_IN_CENTER, RESULT, RESULT_NOTIFICATION, BYPASS_WARNING: eight rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            items.add("COUNTDOWN");
            items.add("COUNTDOWN_IN_CENTER");
            items.add("RESULT");
            items.add("RESULT_NOTIFICATION");
            items.add("BYPASS_WARNING");
        } else {
            items.add("COUNTDOWN");
            items.add("COUNTDOWN_IN_CENTER");
            items.add("RESULT");
            items.add("RESULT_NOTIFICATION");
        }

        // The adapter is created only after items is complete, so getCount is right from the first
        // layout.
        adapter = new ScreenshotAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The adapter is detached and listView nulled here. The delayed runnable in onResume
        // checks listView for this reason. The toggle methods use listView directly, so they must
        // run between onCreate and onDestroy.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is cleared first, so only one attempt is made per trip to settings. The toggle
        // runs 500 ms later, and only if the accessibility service is both enabled and running and
        // the list still exists.
        if (pendingAccessibilityCheck) {
            pendingAccessibilityCheck = false;
            if (ServiceAppAccessibility.isAccessibilityEnabled() && ServiceAppAccessibility.isServiceRunning()) {
                new Handler().postDelayed(() -> {
                    if (listView != null) {
                        toggleBypassWarning();
                    }
                }, 500L);
            }
        }

        if (pendingCountdownCheck) {
            pendingCountdownCheck = false;
            // toggleCountdownInCenter stored false before launching the requester. With permission
            // now granted, the call therefore takes its enabling branch and stores true.
            if (PermissionHelper.checkOverlayPermission(this)) {
                toggleCountdownInCenter();
            }
        }
    }

    private void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onLayoutReady() {
        super.onLayoutReady();
        // After layout, all rows are rebound once, 1000 ms later, via updateView.
        runDelayed(this::updateView, 1000L);
    }

    @Override
    public final AdConfig getBannerHandler() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final ViewGroup getContentContainer() {
        return binding.container;
    }

    @Override
    public final String getScreenName() {
        return "ScreenshotSettings";
    }

    /**
     * Turning SystemWarning on needs nothing further. Turning it off needs the accessibility
     * service enabled and running; otherwise the user is sent to setup, pendingAccessibilityCheck
     * is set, and the preference stays unchanged until onResume retries.
     */
    public final void toggleBypassWarning() {
        // Nothing happens when the row is not on screen; on devices below Q the row never exists.
        View _vTag = listView.findViewWithTag("BYPASS_WARNING");
        if (_vTag == null) {
            return;
        }

        MySwitchButton sw = _vTag.findViewById(R.id.listitem_switch_button);
        if (sw == null) return;

        if (!ScreenshotSettings.getInstance().isSystemWarning()) {
            sw.setChecked(true);
            ScreenshotSettings.getInstance().prefs.putBoolean("SystemWarning", true);
        } else {
            if (!ServiceAppAccessibility.isAccessibilityEnabled() || !ServiceAppAccessibility.isServiceRunning()) {
                pendingAccessibilityCheck = true;
                ButtonMasterUtils.openAccessibilitySetup(
                        ButtonMasterUtils.appContext,
                        getString(R.string.screenshot_system_accessibility),
                        false);
                return;
            }
            sw.setChecked(false);
            ScreenshotSettings.getInstance().prefs.putBoolean("SystemWarning", false);
        }

        // A full refresh is needed because the file-format, save-folder and result-notification
        // rows and isEnabled all depend on isSystemWarning.
        adapter.notifyDataSetChanged();
    }

    public final void bindCountdownInCenter(View view) {
        boolean isChecked = false;
        if (view == null) return;
        // The switch is on only if the preference (default true) is set and overlay permission is
        // granted. With the preference true but no permission, the row shows off.
        isChecked = ScreenshotSettings.getInstance().prefs.getBoolean("CountdownInCenter", true)
                && PermissionHelper.checkOverlayPermission(this);
        View viewSelection = view.findViewById(R.id.listitem_checkbox_cover);
        if (viewSelection != null) {
            viewSelection.setVisibility(View.GONE);
        }
        view.setOnClickListener(v -> {
            toggleCountdownInCenter();
        });
        MySwitchButton sw = view.findViewById(R.id.listitem_switch_button);
        sw.setChecked(isChecked);
    }

    public final void bindCountdown(View view) {
        TextView vTag = view.findViewById(R.id.text_subtitle);
        // The countdown is stored in milliseconds, and integer division truncates it: 2500 becomes
        // 2 seconds, and anything under 1000 shows the "none" text.
        int seconds = ScreenshotSettings.getInstance().getCountdown() / 1000;
        if (seconds <= 0) {
            vTag.setText(R.string.countdown_none);
        } else {
            vTag.setText(getResources().getQuantityString(R.plurals.seconds, seconds, seconds));
        }
    }

    public static void updateFileFormatText(View view) {
        if (ScreenshotSettings.getInstance().isSystemWarning()) {
            // FileExtension 1 shows PNG; any other value, including the default 0, shows JPEG.
            if (ScreenshotSettings.getInstance().prefs.getInt("FileExtension", 0) == 1) {
                ((TextView) view.findViewById(R.id.text_subtitle))
                        .setText(R.string.screenshot_file_format_png);
            } else {
                ((TextView) view.findViewById(R.id.text_subtitle))
                        .setText(R.string.screenshot_file_format_jpeg);
            }
        } else {
            ((TextView) view.findViewById(R.id.text_subtitle)).setText(R.string.gesture_summary_none);
        }
    }

    public final void bindSaveFolder(View view) {
        // The stored path is shown only while isSystemWarning is true.
        if (ScreenshotSettings.getInstance().isSystemWarning()) {
            ((TextView) view.findViewById(R.id.text_subtitle)).setText(customPath);
        } else {
            ((TextView) view.findViewById(R.id.text_subtitle)).setText(R.string.gesture_summary_none);
        }
    }

    public final void bindResultNotification(View view) {
        if (view == null) return;
        boolean isChecked = ScreenshotSettings.getInstance().isResultInNotify();
        View viewSelection = view.findViewById(R.id.listitem_checkbox_cover);
        if (viewSelection != null) {
            viewSelection.setVisibility(View.GONE);
        }
        MySwitchButton sw = view.findViewById(R.id.listitem_switch_button);
        boolean hasAccessibility =
                ScreenshotSettings.getInstance().isSystemWarning();
        // While isSystemWarning is true, the row is clickable and the switch mirrors
        // isResultInNotify. Otherwise the row and switch are disabled, the click is removed, and
        // the switch is forced on regardless of the stored value.
        if (hasAccessibility) {
            view.setEnabled(true);
            sw.setEnabled(true);
            view.setOnClickListener(v -> {
                toggleResultNotification();
            });
            sw.setChecked(isChecked);
        } else {
            view.setEnabled(false);
            sw.setEnabled(false);
            view.setOnClickListener(null);
            sw.setChecked(true);
        }
    }

    public final void bindResult(View view) {
        if (view == null) return;
        boolean isChecked = ScreenshotSettings.getInstance().isResultPage();
        View viewSelection = view.findViewById(R.id.listitem_checkbox_cover);
        if (viewSelection != null) {
            viewSelection.setVisibility(View.GONE);
        }
        // Unlike the notification row, this row stays clickable whatever isSystemWarning is.
        view.setOnClickListener(v -> {
            toggleResultPage();
        });
        MySwitchButton sw = view.findViewById(R.id.listitem_switch_button);
        sw.setChecked(isChecked);
    }

    /**
     * Flips the "ResultPage" preference and the switch, then rebinds the row so its click listener
     * and state match the new value.
     */
    public final void toggleResultPage() {
        View _vTag = listView.findViewWithTag("RESULT");
        if (_vTag == null) {
            return;
        }
        MySwitchButton sw = _vTag.findViewById(R.id.listitem_switch_button);
        if (sw == null) return;
        final boolean isResultPage = ScreenshotSettings.getInstance().isResultPage();
        final boolean isChecked = !isResultPage;

        sw.setChecked(isChecked);
        ScreenshotSettings.getInstance().prefs.putBoolean("ResultPage", isChecked);

        // Result page and result notification exclude each other
        if (isChecked && ScreenshotSettings.getInstance().isResultInNotify()) {
            // Posting defers the other toggle until this one has rebound its row. Only enabling
            // posts, so the chain stops: enabling the page turns the notification off, and that
            // call, now disabling, posts nothing.
            _vTag.post(() -> {
                toggleResultNotification();
            });
        }
        bindResult(_vTag);
    }

    /**
     * Mirror of toggleResultPage for "ResultInNotify". For example, enabling it while ResultPage
     * is true posts toggleResultPage, which sets ResultPage false and posts nothing further.
     */
    public final void toggleResultNotification() {
        final View _vTag = listView.findViewWithTag("RESULT_NOTIFICATION");
        if (_vTag == null) {
            return;
        }
        MySwitchButton sw = _vTag.findViewById(R.id.listitem_switch_button);
        if (sw == null) return;
        final boolean isResultInNotify = ScreenshotSettings.getInstance().isResultInNotify();
        final boolean isChecked = !isResultInNotify;

        sw.setChecked(isChecked);
        ScreenshotSettings.getInstance().prefs.putBoolean("ResultInNotify", isChecked);

        if (isChecked && ScreenshotSettings.getInstance().isResultPage()) {
            _vTag.post(() -> {
                toggleResultPage();
            });
        }

        bindResultNotification(_vTag);
    }

    /**
     * When the preference is true and permission is granted, this turns the option off. When
     * permission is granted but the preference is false, it turns the option on. Without
     * permission it launches the requester instead.
     */
    public final void toggleCountdownInCenter() {
        View _vTag = listView.findViewWithTag("COUNTDOWN_IN_CENTER");
        if (_vTag == null) {
            return;
        }

        MySwitchButton sw = _vTag.findViewById(R.id.listitem_switch_button);
        if (sw == null) return;

        boolean isChecked = ScreenshotSettings.getInstance().prefs.getBoolean("CountdownInCenter", true);
        if (isChecked && PermissionHelper.checkOverlayPermission(this)) {
            sw.setChecked(false);
            ScreenshotSettings.getInstance().prefs.putBoolean("CountdownInCenter", false);
        } else {
            if (!PermissionHelper.checkOverlayPermission(this)) {
                Intent intent = ActivityFunctionPermissionRequester.createIntentWithButton(
                        ButtonMasterUtils.appContext,
                        7,
                        getString(R.string.permission_countdown_in_center),
                        2000);
                // Storing false before launching makes onResume's retry land in the enabling
                // branch once permission is granted.
                ScreenshotSettings.getInstance().prefs.putBoolean("CountdownInCenter", false);
                permissionLauncher.launch(intent);
                pendingCountdownCheck = true;
                return;
            } else {
                sw.setChecked(true);
                ScreenshotSettings.getInstance().prefs.putBoolean("CountdownInCenter", true);
            }
        }
        bindCountdownInCenter(_vTag);
    }
}
