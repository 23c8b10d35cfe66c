/*
 * Builds the fake screen-off settings screen as a ListView of toggle rows whose order comes from
 * the string keys in items. onCreate fills that list with three fixed keys and adds LOCK_TIMEOUT
 * only when the device-lock checks allow it. It then hands the same list to ScreenOffItemAdapter,
 * which builds one ButtonItemViewHolder per key. Each row's switch is set from the boolean flags
 * stored in FakePowerOffScreenSettings. After a tap, SettingsItemClickListener calls the update*
 * methods to redraw a row from the stored flags.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.notice.ButtonMasterUtils;
import app.action.BaseActivity;
import app.action.SettingsClickListener;
import app.logging.AssetPacksBinding;
import app.permission.PermissionHelper;
import app.buttons.holder.ButtonItemViewHolder;
import settingsui.SettingsItemClickListener;
import app.binding.RowBinding;
import app.settings.FakePowerOffScreenSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityFakeScreenOffSettings extends BaseActivity {
    public static final int UNSET_VALUE = 0;
    public AssetPacksBinding binding;
    public ListView listView;
    /**
     * Raw list of row keys. Its order is the on-screen row order, and the adapter reads this same
     * list object rather than a copy of it.
     */
    public final ArrayList items = new ArrayList();
    /**
     * One listener handles taps on every row and is tied to this activity by the (1, this)
     * arguments.
     */
    public final SettingsItemClickListener itemClickListener = new SettingsItemClickListener(1, this);

    /**
     * Reads the double-tap flag, which defaults to false when unset. Making the switch
     * non-focusable keeps the ListView row itself able to receive the item click.
     */
    public static void bindDoubleTapSwitch(ButtonItemViewHolder holder) {
        boolean enabled = FakePowerOffScreenSettings.getInstance().store.getBoolean("DoubleTapUnlockEnabled", false);
        holder.toggleSwitch.setChecked(enabled);
        holder.toggleSwitch.setFocusable(false);
    }

    /**
     * Same as the double-tap binder, but this flag defaults to true when it has never been stored.
     */
    public static void bindVolumeKeySwitch(ButtonItemViewHolder holder) {
        boolean enabled = FakePowerOffScreenSettings.getInstance().store.getBoolean("VolumeKeyUnlockEnabled", true);
        holder.toggleSwitch.setChecked(enabled);
        holder.toggleSwitch.setFocusable(false);
    }

    /** The names SettingsItemClickListener rebinds the rows by after a tap. */
    public static void updateDoubleTapItem(ButtonItemViewHolder holder) {
        bindDoubleTapSwitch(holder);
    }

    public static void updateVolumeKeyItem(ButtonItemViewHolder holder) {
        bindVolumeKeySwitch(holder);
    }

    /**
     * Unlike its static siblings this is an instance method, because bindClockRow attaches a click
     * listener bound to this activity.
     */
    public final void updateClockItem(ButtonItemViewHolder holder) {
        bindClockRow(holder);
    }

    @Override
    public final String getScreenName() {
        return "FakeScreenOffSettings";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AssetPacksBinding inflate = AssetPacksBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView((CoordinatorLayout) inflate.assetPacksProvider);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
        // The list comes from the binding's titleProvider view, so the inflated layout must
        // contain a ListView there.
        this.listView = (ListView) this.binding.titleProvider;
        this.items.add("CLOCK");
        this.items.add("STOP_ACTION_VOLUME_KEY");
        this.items.add("STOP_ACTION_DOUBLE_TAP_SCREEN");
        // The lock-timeout row starts out visible and is removed by any of the checks below.
        boolean showLockTimeout = true;
        // A null app context counts the same as a true device check: both skip to the else branch
        // and hide the row. Otherwise, on API 23 and above the row survives only if the keyguard
        // is secure and the timeout is not 0 or negative. For example, 5000 keeps the row and 0
        // hides it. Below API 23 no check runs and the row stays.
        if (!(ButtonMasterUtils.appContext == null ? true : PermissionHelper.isXiaomiDevice(ButtonMasterUtils.appContext))) {
            KeyguardManager keyguardManager = (KeyguardManager) ButtonMasterUtils.appContext.getSystemService("keyguard");
            if (Build.VERSION.SDK_INT >= 23) {
                if (keyguardManager != null && keyguardManager.isDeviceSecure()) {
                    try {
                        // If the setting cannot be read, the exception is swallowed and the row
                        // stays visible.
                        if (Settings.Secure.getInt(ButtonMasterUtils.appContext.getContentResolver(), "lock_screen_lock_after_timeout") <= 0) {
                            showLockTimeout = false;
                        }
                    } catch (Exception unused) {
                    }
                } else {
                    showLockTimeout = false;
                }
            }
        } else {
            showLockTimeout = false;
        }
        if (showLockTimeout) {
            this.items.add("LOCK_TIMEOUT");
        }
        // The adapter must be set after items is complete, because it reads the list directly.
        this.listView.setAdapter(new ScreenOffItemAdapter(this, this.items));
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ListView listView = this.listView;
        if (listView != null) {
            listView.setAdapter(null);
            this.listView = null;
        }
    }

    /**
     * Holds the activity only weakly, so the ListView's adapter does not keep a destroyed activity
     * alive.
     */
    public static final class ScreenOffItemAdapter extends BaseAdapter {
        public final WeakReference<ActivityFakeScreenOffSettings> settingsRef;
        public final List<String> items;

        public ScreenOffItemAdapter(ActivityFakeScreenOffSettings settings, ArrayList items) {
            this.settingsRef = new WeakReference<>(settings);
            LayoutInflater inflater = settings.getLayoutInflater();
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final boolean isEnabled(int position) {
            return true;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // When the activity has already been collected, getView returns a bare inflated row,
            // so the list still receives a non-null view.
            ActivityFakeScreenOffSettings settings = this.settingsRef.get();
            if (settings == null) {
                return RowBinding.inflate(LayoutInflater.from(ButtonMasterUtils.appContext)).rootLayout;
            }
            String str = this.items.get(position);
            View rowView = null;
            // Each key is tested with its own if, and case is ignored. Only the branch whose key
            // matches builds and tags a row, and getView creates a new holder on every call.
            if ("CLOCK".equalsIgnoreCase(str)) {
                ButtonItemViewHolder holder = ButtonItemViewHolder.create(settings.getLayoutInflater(), 1, false);
                holder.titleText.setText(R.string.fake_screen_off_show_clock);
                holder.iconView.setImageResource(R.drawable.ic_pref_clock);
                holder.label = str;
                rowView = holder.rootView;
                rowView.setTag(holder);
                int unused = ActivityFakeScreenOffSettings.UNSET_VALUE;
                // The clock row's action button and switch depend on the stored ClockEnabled flag.
                settings.bindClockRow(holder);
            }
            if ("STOP_ACTION_VOLUME_KEY".equalsIgnoreCase(str)) {
                ButtonItemViewHolder holder2 = ButtonItemViewHolder.create(settings.getLayoutInflater(), 1, false);
                holder2.titleText.setText(R.string.fake_screen_off_stop_volume_key);
                holder2.iconView.setImageResource(R.drawable.ic_pref_volume_key);
                holder2.label = str;
                rowView = holder2.rootView;
                rowView.setTag(holder2);
                ActivityFakeScreenOffSettings.bindVolumeKeySwitch(holder2);
            }
            if ("STOP_ACTION_DOUBLE_TAP_SCREEN".equalsIgnoreCase(str)) {
                ButtonItemViewHolder holder3 = ButtonItemViewHolder.create(settings.getLayoutInflater(), 1, false);
                holder3.titleText.setText(R.string.fake_screen_off_stop_double_tap);
                holder3.iconView.setImageResource(R.drawable.ic_pref_double_tap);
                holder3.label = str;
                rowView = holder3.rootView;
                rowView.setTag(holder3);
                ActivityFakeScreenOffSettings.bindDoubleTapSwitch(holder3);
            }
            if ("LOCK_TIMEOUT".equalsIgnoreCase(str)) {
                // This row is created with 10 rather than 1. Its action button gets
                // SettingsClickListener code 1, whereas the clock row uses code 0.
                ButtonItemViewHolder holder4 = ButtonItemViewHolder.create(settings.getLayoutInflater(), 10, false);
                holder4.titleText.setText(R.string.fake_screen_off_lock_timeout);
                holder4.iconView.setImageResource(R.drawable.ic_pref_lock_timeout);
                holder4.label = str;
                rowView = holder4.rootView;
                rowView.setTag(holder4);
                int unused = ActivityFakeScreenOffSettings.UNSET_VALUE;
                holder4.actionButton.setOnClickListener(new SettingsClickListener(settings, 1));
            }
            return rowView;
        }
    }

    /**
     * When ClockEnabled is true (the default), the action button is shown and wired to code 0.
     * When it is false, the button is hidden and its listener cleared so taps do nothing, and the
     * switch mirrors the flag.
     */
    public final void bindClockRow(ButtonItemViewHolder holder) {
        boolean enabled = FakePowerOffScreenSettings.getInstance().store.getBoolean("ClockEnabled", true);
        if (enabled) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(new SettingsClickListener(this, 0));
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(null);
        }
        holder.toggleSwitch.setChecked(enabled);
        holder.toggleSwitch.setFocusable(false);
    }
}
