/*
 * Lists three developer options in a ListView: a debug-mode switch backed by the DebugMode boolean
 * in AppSettings, a remote-config row, and an unlock-sound row showing the stored
 * UnLockSoundEffectVolume. onCreate inflates the list screen, fills optionKeys, and attaches
 * ModeListAdapter and DeveloperOptionClickListener. toggleDebugMode flips the stored flag and asks
 * the adapter to redraw. The adapter builds a new row for a key on every getView call and numbers
 * each row from its position.
 */
package com.obvania.buttonmaster.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import callbacks.RowRefreshDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.R;

import adcore.AdConfig;

import app.action.BaseActivity;
import app.notice.ButtonMasterUtils;
import app.settings.AppSettings;
import app.settings.LockScreenSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import layout.ListScreenBinding;

import rows.OptionRowBinding;

import screen.DeveloperOptionClickListener;

import tasks.DelayedTagTask;

public class ActivityDeveloperMode extends BaseActivity {
  public ListView listView;
  public ListScreenBinding binding;
  /**
   * Row keys in display order; getView matches them case-insensitively, and this order sets the
   * row numbers 1 to 3.
   */
  public final ArrayList<String> optionKeys = new ArrayList<>();
  public ModeListAdapter optionsAdapter;
  public static final int DEFAULT_FLAG = 0;

  @Override
  public final AdConfig createSettingsTheme() {
    return ButtonMasterUtils.buildAdRequest();
  }

  @Override
  public final ViewGroup getContentContainer() {
    return binding.container; // Provide the container instance for the base class.
  }

  @Override
  public final String getScreenName() {
    return "DeveloperMode";
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = ListScreenBinding.inflate(getLayoutInflater());
    setContentView((CoordinatorLayout) binding.root);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    listView = binding.listView;

    optionKeys.add("LIST_ITEM_DEBUG_MODE");
    optionKeys.add("LIST_ITEM_OPTION_1");
    optionKeys.add("LIST_ITEM_OPTION_2");

    optionsAdapter = new ModeListAdapter(this, optionKeys);
    listView.setAdapter(optionsAdapter);
    listView.setOnItemClickListener(itemClickListener);
  }

  /**
   * Reads DebugMode (false if unset), stores the opposite value, then notifies the adapter so the
   * switch row is rebuilt with the new value.
   */
  public final void toggleDebugMode() {
    AppSettings preferences = AppSettings.getInstance();
    preferences.store.putBoolean("DebugMode", !AppSettings.getInstance().store.getBoolean("DebugMode", false));
    if (optionsAdapter != null) {
      optionsAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Installed in onCreate as the list's item click listener.
   */
  public final DeveloperOptionClickListener itemClickListener = new DeveloperOptionClickListener(this);

  @Override
  public final void onDestroy() {
    super.onDestroy();
    // Detaching the adapter on destroy drops the list's link to it; the adapter itself holds the
    // activity only weakly.
    if (listView != null) {
      listView.setAdapter(null);
      listView = null;
    }
  }

  @Override
  public final void onEnterAnimation() {
    super.onEnterAnimation();
    // Runs RowRefreshDispatcher with code 17 one second after the enter animation starts.
    runDelayed(new RowRefreshDispatcher(17, this), 1000L);
  }

  /**
   * Builds rows without recycling: convertView is ignored, and each call inflates a fresh row.
   */
  public static final class ModeListAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep a destroyed activity alive; once the reference is
     * cleared, getView falls back to an empty row.
     */
    public final WeakReference<ActivityDeveloperMode> activityRef;
    public final LayoutInflater inflater;
    public final List<String> items;
    public static final int DEFAULT_FLAG = 0;

    public ModeListAdapter(ActivityDeveloperMode activity, ArrayList<String> items) {
      activityRef = new WeakReference<>(activity);
      this.items = items;
      inflater = activity.getLayoutInflater();
    }

    @Override
    public final boolean isEnabled(int position) {
      return true;
    }

    @Override
    public final int getCount() {
      return items.size();
    }

    @Override
    public final Object getItem(int position) {
      // No row data is exposed through getItem or getItemId; rows are told apart by the key tag
      // set in getView.
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      ActivityDeveloperMode activity = activityRef.get();

      // When the activity is gone, an empty row is inflated from the application context so the
      // list still receives a non-null view.
      if (activity == null) {
        return (RelativeLayout) ListScreenBinding.inflateEmptyRow(LayoutInflater.from(ButtonMasterUtils.appContext)).root;
      }

      View viewItem = null;

      Resources resources = activity.getResources();

      String key = items.get(position);

      if (key.equalsIgnoreCase("LIST_ITEM_DEBUG_MODE")) {
        // Only the debug row is inflated with variant 2 and then given a switch; the other two
        // rows use variant 0.
        OptionRowBinding optionBinding = OptionRowBinding.inflate(inflater, 2);
        optionBinding.icon.setVisibility(View.GONE);
        // Titles are numbered from the position: position 0 gives "1. " followed by the debug-mode
        // string.
        optionBinding.title.setText(
            ButtonMasterUtils.formatLocalized(
                activity, "%1$d. %2$s", position + 1, resources.getString(R.string.debug_mode)));
        viewItem = optionBinding.root;

        if (viewItem != null) {
          // The switch shows the stored DebugMode flag, false when unset; the extra view is
          // hidden, and taps on the row go to ClickDispatcher with code 6.
          boolean debugAllowed = AppSettings.getInstance().store.getBoolean("DebugMode", false);

          View helpView = viewItem.findViewById(R.id.setting_extra);
          if (helpView != null) {
            helpView.setVisibility(View.GONE);
          }
          viewItem.setOnClickListener(new callbacks.ClickDispatcher(6, activity));
          MySwitchButton swSwitch = (MySwitchButton) viewItem.findViewById(R.id.checkbox);
          swSwitch.setChecked(debugAllowed);
        }
      }

      if (key.equalsIgnoreCase("LIST_ITEM_OPTION_1")) {
        OptionRowBinding optionBinding = OptionRowBinding.inflate(inflater, 0);
        optionBinding.icon.setVisibility(View.GONE);
        optionBinding.title.setText(
            ButtonMasterUtils.formatLocalized(
                activity, "%1$d. %2$s", position + 1, "Remote Config Monitor"));
        viewItem = optionBinding.root;
      }

      if (key.equalsIgnoreCase("LIST_ITEM_OPTION_2")) {
        OptionRowBinding optionBinding = OptionRowBinding.inflate(inflater, 0);
        optionBinding.icon.setVisibility(View.GONE);
        // The title shows the stored volume, or -1 when UnLockSoundEffectVolume has never been
        // stored.
        optionBinding.title.setText(
            ButtonMasterUtils.formatLocalized(
                activity, "%1$d. %2$s", position + 1, "UnLock Sound Effect " + LockScreenSettings.getInstance().store.getInt("UnLockSoundEffectVolume", -1)));
        viewItem = optionBinding.root;
      }

      // viewItem stays null only for a key that matches none of the three names, and null is then
      // returned.
      if (viewItem != null) {

        viewItem.setTag(key);

        // Each built row is tagged with its key, and a DelayedTagTask with code 20 is posted on
        // the parent 5 ms later.
        parent.postDelayed(
            new DelayedTagTask(
                activity,  20, key), 5L);

      }

      return viewItem;
    }
  }

}
