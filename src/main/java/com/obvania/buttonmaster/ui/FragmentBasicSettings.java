/*
 * Builds the basic settings page of shortcut entry points. onCreate fills items with keys, some
 * only on API 24+. onCreateView turns the floating ball setting off when overlay permission is
 * missing, then hands the list to BasicSettingsAdapter. The adapter sets a title and icon per key
 * and hides each row's toggle. Two activity-result launchers are registered when the fragment is
 * constructed, and openButtonSettings uses shortcutLauncher to open ActivityButtonSettings for a
 * given type.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.action.BaseActivity;
import app.action.BasicSettingsResultCallback;
import app.action.SettingsItemClickListener;
import app.action.TrackedFragment;
import androidx.activity.result.contract.ActivityResultContracts;
import databinding.SettingsListBinding;
import app.buttons.holder.ButtonItemViewHolder;
import listener.ClickListener;
import app.permission.PermissionHelper;
import app.settings.AppSettings;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentBasicSettings extends TrackedFragment {

  public static final int DEFAULT_INDEX = 0;
  public SettingsListBinding binding;
  public RecyclerView recyclerView;
  public final ArrayList items = new ArrayList<>();
  /**
   * Registered in field initializers, so registration happens at construction, before the fragment
   * is created, as registerForActivityResult requires.
   */
  public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BasicSettingsResultCallback(this));
  public final ActivityResultLauncher<Intent> shortcutLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ClickListener(17, this));
  public final BasicSettingsResultCallback clickListener = new BasicSettingsResultCallback(this);

  /**
   * Returns the host BaseActivity's resumed flag; any other host, or no host at all, counts as
   * allowed.
   */
  public final boolean isFeatureAllowed() {
    FragmentActivity activity = this.getActivity();
    if (activity instanceof BaseActivity) {
      return ((BaseActivity) activity).resumed;
    }
    return true;
  }

  /**
   * The type number goes through as the intent extra "type"; the result comes back to the
   * ClickListener given to shortcutLauncher.
   */
  public final void openButtonSettings(int type) {
    FragmentActivity activity = this.getActivity();
    Intent intent = new Intent(activity, ActivityButtonSettings.class);
    intent.putExtra("type", type);
    this.shortcutLauncher.launch(intent);
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    ArrayList list = this.items;
    // Rows show in this order. ASSIST_APP needs an app context, API 24+ and a default-apps intent
    // from PermissionHelper; QUICK_SETTINGS needs only API 24+.
    list.add("FLOATING_SHORTCUT");
    list.add("NOTIFICATION_SHORTCUT");
    list.add("HOME_SHORTCUT");
    Context context = ButtonMasterUtils.appContext;
    int permissionState = PermissionHelper.NONE;
    if (context != null && Build.VERSION.SDK_INT >= 24 && PermissionHelper.getDefaultAppsIntent(context) != null) {
      list.add("ASSIST_APP");
    }

    list.add("SHAKE_PHONE");
    if (Build.VERSION.SDK_INT >= 24) {
      list.add("QUICK_SETTINGS");
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    this.binding = SettingsListBinding.inflate(inflater, container);
    this.recyclerView = binding.listView;
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setNestedScrollingEnabled(false);
    // Turn the floating ball off when the overlay permission is missing
    if (AppSettings.getInstance().isFloatingBallEnabled() && Build.VERSION.SDK_INT >= 23
        && !PermissionHelper.checkOverlayPermission(ButtonMasterUtils.appContext)) {
      AppSettings.getInstance().setFloatingBallEnabled(false);
    }
    ArrayList list = this.items;
    BasicSettingsResultCallback listener = this.clickListener;
    // Each new view builds a fresh adapter over the same items list.
    BasicSettingsAdapter adapter = new BasicSettingsAdapter(this, listener, list);
    this.recyclerView.setAdapter(adapter);
    return binding.root;
  }

  @Override
  public final String getPageName() {
    return "BasicSettings";
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  public static final class BasicSettingsAdapter extends RecyclerView.Adapter {
    public final List<String> items;
    public final LayoutInflater layoutInflater;
    public final BasicItemListener clickListener;

    public BasicSettingsAdapter(FragmentBasicSettings settings, BasicSettingsResultCallback listener, ArrayList list) {
      // The fragment is only needed to read its inflater; the adapter keeps no reference to it
      // afterwards.
      Reference reference = new WeakReference<>(settings);
      this.items = list;
      this.layoutInflater = ((FragmentBasicSettings) reference.get()).getLayoutInflater();
      this.clickListener = listener;
    }

    @Override
    public final int getItemCount() {
      List<String> list = this.items;
      if (list == null) {
        return 0;
      }
      return list.size();
    }

    @Override
    public final int getItemViewType(int position) {
      // Empty keys give -1; every other row is type 3, so all named rows share one view type.
      if (TextUtils.isEmpty(this.items.get(position))) {
        return -1;
      }
      return 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ButtonItemViewHolder holder = (ButtonItemViewHolder) viewHolder;
      String key = this.items.get(position);
      View view = holder.itemView;
      view.setTag(key);
      // Every bind sets a new SettingsItemClickListener from this adapter and the key; the last
      // argument is 0 here and 1 on the other-info page.
      view.setOnClickListener(new SettingsItemClickListener(this, key, 0));
      // Each known key sets a title and icon and hides the toggle switch; an unmatched key only
      // gets its tag and click listener.
      if (key.equalsIgnoreCase("HOME_SHORTCUT")) {
        holder.titleText.setText(R.string.home_screen_button);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_home_button);
      } else if (key.equalsIgnoreCase("NOTIFICATION_SHORTCUT")) {
        holder.titleText.setText(R.string.notification_button);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_notification_button);
      } else if (key.equalsIgnoreCase("FLOATING_SHORTCUT")) {
        holder.titleText.setText(R.string.floating_button);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_floating_button);
      } else if (key.equalsIgnoreCase("ASSIST_APP")) {
        holder.titleText.setText(R.string.assist_button);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_assist);
      } else if (key.equalsIgnoreCase("SHAKE_PHONE")) {
        holder.titleText.setText(R.string.shake_phone);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_shake);
      } else if (key.equalsIgnoreCase("QUICK_SETTINGS")) {
        holder.titleText.setText(R.string.quick_settings_button);
        holder.toggleSwitch.setVisibility(View.GONE);
        holder.iconView.setImageResource(R.drawable.ic_pref_quick_settings);
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return ButtonItemViewHolder.create(this.layoutInflater, viewType, true);
    }

    @Override
    public final long getItemId(int position) {
      // Every row reports the same id, 0.
      return 0L;
    }

    public interface BasicItemListener {}
  }
}
