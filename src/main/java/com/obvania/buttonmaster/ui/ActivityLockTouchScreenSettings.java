/*
 * Shows the touch-lock settings as a ListView of rows, each keyed by a string tag. The adapter
 * inflates one row per tag and calls the matching bind method, which reads
 * LockTouchScreenSettingMgr and sets the row's switch or subtitle and its click listeners. Other
 * code finds a row again with findViewWithTag, so each row's view tag must equal its item string.
 * Some toggles need a permission or an accessibility service first. They set a waiting flag and
 * leave the screen, and onRequestPermissionsResult or onResume checks that flag to finish the
 * toggle.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obvania.buttonmaster.service.ServiceAccBtn;
import app.action.BaseActivity;
import app.action.LockTouchOptionListener;
import app.action.LockTouchSwitchListener;
import app.backup.PermissionRequester;
import app.binding.RowBinding;
import app.buttons.holder.ButtonItemViewHolder;
import app.settings.LockTouchScreenSettingMgr;
import settingsui.LockHardwareButtonsDialog;
import settingsui.SettingsItemClickListener;

import tasks.DelayedTagTask;
import androidx.appcompat.app.ActionBar;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class ActivityLockTouchScreenSettings extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Rows are looked up here by tag, both in the toggle methods and in onResume; onDestroy sets
     * it to null.
     */
    public ListView listView;
    /**
     * Read and cleared in onResume: if the accessibility service is on by then,
     * LockNotificationPanel is stored as true and the SYS_NOTIFICATION row is rebound.
     */
    public boolean waitingNotificationPanel;
    /**
     * Set by toggleHardwareButtons just before it opens accessibility setup; onResume clears it
     * and retries the toggle once the service is on.
     */
    public boolean waitingAccessibilityReturn;
    /**
     * Created in onCreate; onRequestPermissionsResult forwards results to it before doing its own
     * follow-up.
     */
    public PermissionRequester permissionHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_touch_screen_settings);

        ActionBar appBar = getSupportActionBar();

        if (appBar != null) {
            appBar.setDisplayHomeAsUpEnabled(true);
            appBar.setHomeButtonEnabled(true);
        }

        listView = findViewById(R.id.list_view);

        // The same list object goes to the adapter, so the order of the adds below is the order of
        // the rows.
        final ArrayList<String> listItems = items;
        listItems.add("LIST_ITEM_UNLOCK_FLOATING_BUTTON");
        listItems.add("LIST_ITEM_UNLOCK_DOUBLE_TAP");
        listItems.add("AUTO_UNLOCK_INCOMING_CALL");
        listItems.add("COUNTDOWN");

        // Probes the device keys; the result is not used.
        boolean hasPermanentMenuKey = ViewConfiguration.get(ButtonMasterUtils.appContext).hasPermanentMenuKey();
        if (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_UP)
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_DOWN)
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)
                && hasPermanentMenuKey
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_APP_SWITCH);
        }

        // The RESULT row is rebound on every onResume, so its switch follows the stored ShowResult
        // value.
        listItems.add("RESULT");

        // Row present only on API level 31 and later, so later rows shift by one. For example,
        // LONG_PRESS_TIMEOUT is at position 8 on API 31 and at position 7 on API 30.
        if (Build.VERSION.SDK_INT >= 31) {
            listItems.add("SYS_NOTIFICATION");
        }

        listItems.add("KEEP_SCREEN_ON");
        listItems.add("VIDEO_PLAYBACK_STOP");

        listItems.add("LONG_PRESS_TIMEOUT");

        SettingsItemAdapter adapter = new SettingsItemAdapter(this, listItems);
        listView.setAdapter(adapter);
        // itemClickListener is a field set at construction, so it already exists when onCreate
        // runs.
        listView.setOnItemClickListener(itemClickListener);

        permissionHelper = new PermissionRequester(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Detaching the adapter drops its rows; the adapter itself holds the activity only weakly.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The flag is cleared whether or not the permission was granted, so a denial leaves
        // IncomingCall false. A grant calls toggleIncomingCall again, which now finds no missing
        // permission and stores true.
        if (waitingPhonePermission) {
            if (listView.findViewWithTag("AUTO_UNLOCK_INCOMING_CALL") != null) {
                boolean phonePermissionsGranted = !PermissionRequester.hasMissingPermission(
                        new String[]{Manifest.permission.READ_PHONE_STATE});
                if (phonePermissionsGranted) {
                    toggleIncomingCall();
                }
            }
            waitingPhonePermission = false;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        View view;

        if (listView != null) {
            view = listView.findViewWithTag("RESULT");
            if (view != null) {
                bindShowResult(view);
            }
        }

        // On return from setup, toggleHardwareButtons(false) skips its turn-off branch. With the
        // service now on it opens the hardware-buttons dialog directly; with the service still off
        // it does nothing more.
        if (waitingAccessibilityReturn) {
            waitingAccessibilityReturn = false;

            if (ServiceAccBtn.isEnabled()) {
                toggleHardwareButtons(false);
            }
        } else if (waitingNotificationPanel) {
            if (ServiceAppAccessibility.isServiceEnabled()) {
                LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("LockNotificationPanel", true);

                view = listView.findViewWithTag("SYS_NOTIFICATION");
                if (view != null) {
                    bindSysNotification(view);
                }
            }

            waitingNotificationPanel = false;
        }
    }

    /**
     * Set when toggleIncomingCall asks for READ_PHONE_STATE; read and cleared in
     * onRequestPermissionsResult.
     */
    public boolean waitingPhonePermission = false;

    /**
     * Flips the stored IncomingCall value and then rebinds the row. Turning it off needs no check.
     * Turning it on needs READ_PHONE_STATE: if that is missing it requests it and returns without
     * storing anything, and the permission result calls this method again. It does nothing when no
     * row is tagged AUTO_UNLOCK_INCOMING_CALL.
     */
    public final void toggleIncomingCall() {
        final View parentView = listView.findViewWithTag("AUTO_UNLOCK_INCOMING_CALL");
        if (parentView == null) {
            return;
        }

        final MySwitchButton switchButton = parentView.findViewById(R
                .id.listitem_switch_button);
        if (switchButton == null) {
            return;
        }

        // The current state comes from the preference, not from the switch, so a switch showing
        // off because the permission was revoked still counts as on here.
        final boolean currentChecked = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("IncomingCall", false);
        if (currentChecked) {
            switchButton.setChecked(false);
            LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("IncomingCall", false);
        } else {
            boolean hasMissingPermission = PermissionRequester.hasMissingPermission(
                    new String[]{Manifest.permission.READ_PHONE_STATE});
            if (hasMissingPermission) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                if (permissionHelper != null) {
                    permissionHelper.requestPermissions(permissions, false);
                }
                // Set even when permissionHelper is null, in which case no request is made.
                waitingPhonePermission = true;

                return;
            }

            LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("IncomingCall", true);
        }

        bindIncomingCall(parentView);
    }

    /**
     * Has three outcomes. Called from the settings view with the switch on, it stores
     * LockHardwareButtons as false. Otherwise, if the ServiceAccBtn service is off, it opens
     * accessibility setup and waits for onResume. Otherwise it shows the dialog. For example,
     * (false, switch on, service on) opens the dialog with editMode true, and (true, switch off,
     * service on) opens it with editMode false. It returns early when no row is tagged
     * BK_HARDWARE_BUTTONS.
     */
    public final void toggleHardwareButtons(boolean fromHardwareButtonSettingsView) {
        final View parentView = listView.findViewWithTag("BK_HARDWARE_BUTTONS");
        if (parentView == null) {
            return;
        }

        final MySwitchButton switchButton = parentView.findViewById(R
                                                                            .id.listitem_switch_button);
        if (switchButton == null) {
            return;
        }

        if (fromHardwareButtonSettingsView && switchButton.isChecked()) {
            switchButton.setChecked(false);
            LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("LockHardwareButtons", false);
            bindHardwareButtons(parentView);
        } else if (!ServiceAccBtn.isEnabled()) {
            String name = ServiceAccBtn.class.getName();
            String title = getResources().getString(R.string.switch_buttons_accessibility_title);
            String description = getResources().getString(R.string.switch_buttons_title);
            ActivityAccessibilitySetup.launch(this, title, name, description);

            waitingAccessibilityReturn = true;
        } else {
            // The switch state becomes the dialog's editMode argument.
            boolean visible = switchButton.isChecked();

            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager == null) {
                return;
            }

            LockHardwareButtonsDialog dialogFragment = new LockHardwareButtonsDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("editMode", visible);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fragmentManager, "DialogFragmentLockHardwareButtonsSettings");
        }
    }

    @Override
    public final String getScreenName() {
        return "LockTouchScreenSettings";
    }

    /**
     * Initialised at construction, so it is ready before onCreate appends the row tags.
     */
    public final ArrayList<String> items = new ArrayList<>();

    /**
     * Ignores convertView and inflates a new row on every getView call. Rows are told apart only
     * by the tag string at each position.
     */
    public static final class SettingsItemAdapter extends BaseAdapter {
        public final List<String> items;
        public final LayoutInflater inflater;
        /**
         * The weak reference keeps the adapter from holding the activity reachable after it is
         * gone.
         */
        public final WeakReference<ActivityLockTouchScreenSettings> settingsRef;

        public SettingsItemAdapter(ActivityLockTouchScreenSettings ctx, ArrayList<String>
                itemList) {
            settingsRef = new WeakReference<>(ctx);
            inflater = ctx.getLayoutInflater();
            items = itemList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If the activity has been collected, it returns a plain row built from the
            // application context, so the list still gets a view.
            final ActivityLockTouchScreenSettings settings = settingsRef.get();
            if (settings == null) {
                return RowBinding.inflate(LayoutInflater.from(ButtonMasterUtils.appContext))
                        .getRoot();
            }

            // Tags are compared ignoring case. Each branch passes its own value (1, 5 or 6) as the
            // second argument to ButtonItemViewHolder.create, sets the icon and title, and lets
            // the matching bind method fill in state.
            String tag = items.get(position);
            View view = null;

            if (tag.equalsIgnoreCase("KEEP_SCREEN_ON")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_keep_screen_on);
                holder.titleText.setText(R.string.pref_keep_screen_on);

                view = holder.rootView;
                settings.bindKeepScreenOn(view);
            } else if (tag.equalsIgnoreCase("AUTO_UNLOCK_INCOMING_CALL")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_incoming_call);
                holder.titleText.setText(R.string.auto_unlock_incoming_call);

                view = holder.rootView;
                settings.bindIncomingCall(view);
            } else if (tag.equalsIgnoreCase("LIST_ITEM_UNLOCK_FLOATING_BUTTON")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 6, true);

                holder.iconView.setImageResource(R.drawable.ic_unlock_floating_btn);
                holder.titleText.setText(R.string.unlock_floating_btn);
                holder.subtitleText.setText(R.string.unlock_floating_btn_desc);

                view = holder.rootView;
                settings.bindFloatingButton(view);
            } else if (tag.equalsIgnoreCase("LIST_ITEM_UNLOCK_DOUBLE_TAP")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 6, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_click_lock);
                holder.titleText.setText(R.string.unlock_double_tap);
                holder.subtitleText.setText(R.string.unlock_double_tap_desc);

                view = holder.rootView;
                settings.bindDoubleTap(view);
            } else if (tag.equalsIgnoreCase("VIDEO_PLAYBACK_STOP")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_fix_video_playback_stop);
                holder.titleText.setText(R.string.fix_video_playback_stop);

                view = holder.rootView;
                settings.bindVideoPlaybackStop(view);
            } else if (tag.equalsIgnoreCase("COUNTDOWN")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_countdown);
                holder.titleText.setText(R.string.pref_unlock_animation);

                view = holder.rootView;
                settings.bindCountdown(view);
            } else if (tag.equalsIgnoreCase("LONG_PRESS_TIMEOUT")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 5, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_click_lock);
                holder.titleText.setText(R.string.long_press_timeout);

                view = holder.rootView;
                settings.bindLongPressTimeout(view);
            } else if (tag.equalsIgnoreCase("BK_HARDWARE_BUTTONS")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_fix_video_playback_stop);
                holder.titleText.setText(R.string.switch_buttons_title);

                view = holder.rootView;
                settings.bindHardwareButtons(view);
            } else if (tag.equalsIgnoreCase("RESULT")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_pref_show_result);
                holder.titleText.setText(R.string.text_show_result);

                view = holder.rootView;
                settings.bindShowResult(view);
            } else if (tag.equalsIgnoreCase("SYS_NOTIFICATION")) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 1, true);

                holder.iconView.setImageResource(R.drawable.ic_settings_display);
                holder.titleText.setText(R.string.text_pass_to_notification_panel);

                view = holder.rootView;
                settings.bindSysNotification(view);
            }

            // The tag makes the row findable later by findViewWithTag. A DelayedTagTask carrying
            // the activity, 20 and the tag is then posted on the parent with a 5 ms delay.
            if (view != null) {
                view.setTag(tag);

                parent.postDelayed(new DelayedTagTask(settings, 20, tag), 5);
            }

            return view;
        }
    }


    /**
     * The switch shows on only when LockHardwareButtons is stored as true and the ServiceAccBtn
     * service is enabled. If the service goes off, the row shows off while the stored value stays
     * true. Unlike the other rows, the cover view is visible whenever the switch is on.
     */
    public final void bindHardwareButtons(View view) {
        if (view == null) {
            return;
        }

        boolean enabled = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("LockHardwareButtons", false) &&
                ServiceAccBtn.isEnabled();

        View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        // Row clicks and switch clicks go to different listeners: LockTouchSwitchListener code 2
        // for the row, LockTouchOptionListener code 1 for the switch.
        view.setOnClickListener(new LockTouchSwitchListener(this, 2));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
        switchButton.setFocusable(true);
        switchButton.setToggleBlocked(true);
        switchButton.setOnClickListener(new LockTouchOptionListener(this, 1));
    }


    public final void bindShowResult(View view) {
        if (view == null) {
            return;
        }

        // Defaults to on when ShowResult was never stored.
        boolean enabled = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("ShowResult", true);

        View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchSwitchListener(this, 0));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    public final void bindKeepScreenOn(View view) {
        if (view == null) {
            return;
        }

        // Defaults to on when KeepScreenOn was never stored.
        boolean enabled = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("KeepScreenOn", true);

        View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchOptionListener(this, 3));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    public final void bindSysNotification(View view) {
        if (view == null) {
            return;
        }

        // Read through the manager's accessor rather than a raw preference key.
        boolean enabled = LockTouchScreenSettingMgr.getInstance().isLockNotificationPanel();

        final View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchSwitchListener(this, 1));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    /**
     * Shows the switch on only when IncomingCall is stored as true and READ_PHONE_STATE is still
     * held. For example, stored true with the permission revoked shows off and leaves the stored
     * value unchanged.
     */
    public final void bindIncomingCall(View view) {
        if (view == null) {
            return;
        }

        boolean enabled = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("IncomingCall", false);

        if (enabled) {
            boolean hasMissingPermission = PermissionRequester.hasMissingPermission(
                    new String[]{Manifest.permission.READ_PHONE_STATE});
            if (hasMissingPermission) {
                enabled = false;
            }
        }

        View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchOptionListener(this, 0));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    public final void bindFloatingButton(View view) {
        if (view == null) {
            return;
        }

        final boolean enabled = LockTouchScreenSettingMgr.getInstance().isUnLockFloatingBtn();

        final View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchOptionListener(this, 2));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    public final void bindDoubleTap(View view) {
        if (view == null) {
            return;
        }

        // Defaults to off when UnLockDoubleTap was never stored.
        final boolean enabled = LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("UnLockDoubleTap", false);

        final View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchSwitchListener(this, 4));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    public final void bindVideoPlaybackStop(View view) {
        if (view == null) {
            return;
        }

        final boolean enabled = LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop();

        final View v = view.findViewById(R.id.listitem_checkbox_cover);
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        view.setOnClickListener(new LockTouchSwitchListener(this, 3));

        MySwitchButton switchButton = view.findViewById(R.id.listitem_switch_button);
        switchButton.setChecked(enabled);
    }

    /**
     * Unlike the switch binders it has no null check, and it expects a text_subtitle child. The
     * default is 5, which gives the plural seconds string for 5. Zero or a negative value shows
     * the no-countdown text instead.
     */
    public final void bindCountdown(View view) {
        final TextView subtitleView = view.findViewById(R.id.text_subtitle);
        final int duration = LockTouchScreenSettingMgr.getInstance().prefs.getInt("CountdownDuration", 5);
        if (duration <= 0) {
            subtitleView.setText(R.string.text_no_countdown);
        } else {
            String content = getResources().getQuantityString(R.plurals.text_seconds, duration,
                                                              duration);
            subtitleView.setText(content);
        }
    }

    /**
     * Shows the stored timeout in seconds to one decimal, so 1500 ms gives "1.5" inside the
     * x_seconds string. When the value equals ViewConfiguration's long-press timeout, the
     * system-default label is added in parentheses after it.
     */
    public final void bindLongPressTimeout(View view) {
        final TextView subtitleView = view.findViewById(R.id.text_subtitle);
        final long timeout = LockTouchScreenSettingMgr.getInstance().getLongPressTimeout();
        if (timeout == ViewConfiguration.getLongPressTimeout()) {
            String content = ButtonMasterUtils.formatLocalized(this, "%1$s (%2$s)",
                                                               getString(R.string.x_seconds,
                                                                          ButtonMasterUtils.formatLocalized(this,
                                                                                                            "%.1f",
                                                                                                            timeout / 1000f)),
                                                               getString(R.string.text_system_default));
            subtitleView.setText(content);
        } else {
            subtitleView.setText(getString(R.string.x_seconds,
                                           ButtonMasterUtils.formatLocalized(this, "%.1f", timeout / 1000f)));
        }
    }

    /**
     * Built at construction with code 2 and this activity, so onCreate can attach it to the list.
     */
    public final SettingsItemClickListener itemClickListener = new SettingsItemClickListener(2, this);

}
