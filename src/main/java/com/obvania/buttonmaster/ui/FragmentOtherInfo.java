/*
 * Builds the about-and-more page. onCreate fills items with keys for rating, translation help, the
 * accessibility declaration (API 24+ only), privacy, feedback, other apps and version, and
 * onCreateView hands that list to OtherInfoAdapter. The adapter sets each row's icon and title by
 * key and enlarges the icon and padding on the other-apps row. It also fills the version row's
 * subtitle. Each bind sets a new SettingsItemClickListener on the row.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.action.SettingsItemClickListener;
import app.action.TrackedFragment;
import app.backup.LocaleUtils;
import databinding.SettingsListBinding;
import app.buttons.holder.ButtonItemViewHolder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.ClickListener;

public class FragmentOtherInfo extends TrackedFragment {
  public static final int DEFAULT_INDEX = 0;
  public SettingsListBinding binding;
  public RecyclerView recyclerView;
  public final ArrayList items = new ArrayList<>();
  /**
   * Built with 18 and this fragment, then handed to the adapter as its item listener.
   */
  public final ClickListener clickListener = new ClickListener(18, this);

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Rows appear in this order with VERSION last; without ACC_DECLARATION below API 24, the rows
    // after it move up one place.
    ArrayList list = this.items;
    list.add("RATE_5_STARS");
    list.add("RATE_HELP_TRANSLATION");
    if (Build.VERSION.SDK_INT >= 24) {
      list.add("ACC_DECLARATION");
    }

    list.add("PRIVACY");
    list.add("FEEDBACK");
    list.add("OTHER_APPS");
    list.add("VERSION");
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    this.binding = SettingsListBinding.inflate(inflater, container);
    this.recyclerView = binding.listView;
    // The list never resizes for adapter changes and does not pass scrolls to a scrolling parent.
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setNestedScrollingEnabled(false);
    ArrayList list = this.items;
    ClickListener listener = this.clickListener;
    OtherInfoAdapter adapter = new OtherInfoAdapter(this, listener, list);
    this.recyclerView.setAdapter(adapter);
    return binding.root;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Drop the binding once the view is destroyed so the old view tree is not held.
    this.binding = null;
  }

  @Override
  public final String getPageName() {
    return "MoreSettings";
  }

  public static final class OtherInfoAdapter extends RecyclerView.Adapter {
    public final List<String> items;
    public final LayoutInflater layoutInflater;
    public final OtherItemListener clickListener;

    public OtherInfoAdapter(FragmentOtherInfo info, ClickListener listener, ArrayList list) {
      // The fragment is only needed to read its inflater; no reference to it is kept.
      Reference reference = new WeakReference<>(info);
      this.items = list;
      this.layoutInflater = ((FragmentOtherInfo) reference.get()).getLayoutInflater();
      this.clickListener = listener;
    }

    @Override
    public final int getItemCount() {
      // A null list counts as zero rows.
      List<String> list = this.items;
      if (list == null) {
        return 0;
      }
      return list.size();
    }

    @Override
    public final int getItemViewType(int position) {
      // An empty key gives -1, VERSION gives 4, and every other key gives 0; the first test sends
      // UNINSTALL, OTHER_APPS and both rate keys straight to 0.
      String key = this.items.get(position);
      if (TextUtils.isEmpty(key)) {
        return -1;
      }
      if (!key.equalsIgnoreCase("UNINSTALL") && !key.equalsIgnoreCase("OTHER_APPS")
          && !key.equalsIgnoreCase("RATE_5_STARS") && !key.equalsIgnoreCase("RATE_HELP_TRANSLATION")) {
        if (key.equalsIgnoreCase("PRIVACY")) {
          return 0;
        }
        if (key.equalsIgnoreCase("ACC_DECLARATION")) {
          return 0;
        }
        if (key.equalsIgnoreCase("FEEDBACK")) {
          return 0;
        }
        if (key.equalsIgnoreCase("VERSION")) {
          return 4;
        }
      }
      return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ButtonItemViewHolder holder = (ButtonItemViewHolder) viewHolder;
      View view = holder.itemView;
      Resources resources = view.getResources();
      String key = this.items.get(position);
      view.setTag(key);
      // The key is the view tag and goes to the click listener; the last argument 1 is where the
      // basic page passes 0.
      view.setOnClickListener(new SettingsItemClickListener(this, key, 1));
      if (key.equalsIgnoreCase("UNINSTALL")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_uninstall);
        holder.titleText.setText(resources.getString(R.string.uninstall));
      }

      // On this row the icon keeps its own colors, is made square at picker_action_icon_size, and
      // the row padding switches to the large-icon start padding.
      if (key.equalsIgnoreCase("OTHER_APPS")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_other_apps);
        holder.iconView.clearColorFilter();
        // A fixed publisher name is filled into the other_apps_by format.
        holder.titleText.setText(resources.getString(R.string.other_apps_by, "Acme Labs"));
        ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
        layoutParams.width = layoutParams.height = resources.getDimensionPixelSize(R.dimen.picker_action_icon_size);
        holder.iconView.setLayoutParams(layoutParams);
        int verticalPadding = resources.getDimensionPixelSize(R.dimen.settings_row_padding_vertical);
        int leftPadding = resources.getDimensionPixelSize(R.dimen.settings_row_padding_start_large_icon);
        int rightPadding = resources.getDimensionPixelSize(R.dimen.settings_row_padding_end);
        holder.container.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
      }

      if (key.equalsIgnoreCase("RATE_5_STARS")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_rate);
        holder.titleText.setText(resources.getString(R.string.rate_5_stars));
      }

      if (key.equalsIgnoreCase("RATE_HELP_TRANSLATION")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_translate);
        holder.titleText.setText(resources.getString(R.string.help_translation));
      }

      if (key.equalsIgnoreCase("PRIVACY")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_privacy);
        holder.titleText.setText(resources.getString(R.string.privacy_policy));
      }

      if (key.equalsIgnoreCase("ACC_DECLARATION")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_accessibility_declaration);
        holder.titleText.setText(resources.getString(R.string.accessibility_declaration));
      }

      if (key.equalsIgnoreCase("FEEDBACK")) {
        holder.iconView.setImageResource(R.drawable.ic_pref_feedback);
        holder.titleText.setText(resources.getString(R.string.send_feedback));
      } else if (key.equalsIgnoreCase("VERSION")) {
        // The version text is formatted with the app's locale, so its digits follow that locale;
        // in an English locale the fixed values read v1.4 (25).
        Locale locale = LocaleUtils.getAppLocale(view.getContext());
        holder.iconView.setImageResource(R.drawable.ic_pref_version);
        String title = resources.getString(R.string.version);
        holder.titleText.setText(title);
        Object[] args = new Object[2];
        Context appContext = ButtonMasterUtils.appContext;
        args[0] = "1.4";
        args[1] = 25;
        String version = String.format(locale, "v%1$s (%2$s)", args);
        holder.subtitleText.setText(version);
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The view type from getItemViewType is passed straight to ButtonItemViewHolder.create;
      // parent is not used.
      return ButtonItemViewHolder.create(this.layoutInflater, viewType, true);
    }

    public interface OtherItemListener {}
  }
}
