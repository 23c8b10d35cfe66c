/*
 * Builds the advanced settings page. onCreate fills items with row keys in display order, and
 * onCreateView hands that same list to AdvancedSettingsAdapter. As rows are bound, the adapter
 * picks an icon, a title and, for some keys, a value text. The THEME and CHANGE_LANGUAGE values
 * are read from AppSettings and LocaleUtils each time a row is bound. A ConfigBackup created in
 * onCreate holds a worker thread and handlers, and onDestroyView stops them and cuts their links
 * back to the fragment. applyLocale switches the app to a chosen locale.
 */
package com.obvania.buttonmaster.ui;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.graphics.Color;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AdvancedSettingsListener;
import app.action.TrackedFragment;
import app.backup.ConfigBackup;
import app.backup.LocaleUtils;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import databinding.SettingsListBinding;
import app.ui.events.SettingsClickListener;
import app.buttons.holder.ButtonItemViewHolder;
import app.settings.AppSettings;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import app.logging.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentAdvancedSettings extends TrackedFragment
{
  public static final int DEFAULT_INDEX;
  public SettingsListBinding binding;
  public RecyclerView recyclerView;
  public SplitInstallManager settingsStore;
  public int selectedIndex;
  public ConfigBackup languageManager;
  /**
   * Row keys in display order, filled once in onCreate; the adapter keeps a reference to this same
   * list, not a copy.
   */
  public final ArrayList items = new ArrayList<>();
  public final AdvancedSettingsListener clickListener = new AdvancedSettingsListener(this);
  /**
   * Given to the ConfigBackup built in onCreate; onDestroyView clears the manager's link to it.
   */
  public final ConfigBackup.BackupListener languageListener = new BackupCallback(this);

  static {
    DEFAULT_INDEX = 0;
  }

  /**
   * Does nothing when the fragment is detached. On the IS_PIE_OR_LATER path it sets the AppCompat
   * per-app locale list and writes the AppLanguage preference; otherwise
   * LocaleUtils.setAppLanguage does the switch. Either way, message 1001 is then sent to
   * ButtonMasterUtils.toastHandler.
   */
  public final void applyLocale(Locale locale) {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (LocaleUtils.IS_PIE_OR_LATER) {
      // DEFAULT follows the system, which is the empty per-app locale list.
      AppCompatDelegate.setApplicationLocales(locale.equals(LocaleUtils.DEFAULT)
          ? LocaleListCompat.getEmptyLocaleList() : LocaleListCompat.create(locale));
      // AppLanguage gets the default locale's text only when the chosen locale's toString matches
      // it ignoring case; any other locale stores an empty string.
      String name = locale.toString();
      Locale defaultLocale = LocaleUtils.DEFAULT;
      if (name.equalsIgnoreCase(defaultLocale.toString())) {
        AppSettings appSettings = AppSettings.getInstance();
        String value = defaultLocale.toString();
        appSettings.prefs.putString("AppLanguage", value);
      } else {
        AppSettings.getInstance().prefs.putString("AppLanguage", "");
      }
    } else {
      LocaleUtils.setAppLanguage(activity, locale);
    }
    ButtonMasterUtils.toastHandler.sendEmptyMessageAtTime(1001, 500L);
  }

  /**
   * Refreshes the theme value text on the given row view by delegating to refreshLanguageLabel.
   */
  public final void updateThemeView(View view) {
    refreshLanguageLabel(view);
  }

  /**
   * Hands ConfigBackup's results to this page.
   */
  public static final class BackupCallback implements ConfigBackup.BackupListener {
    /**
     * Both fields point at the one fragment passed to the constructor.
     */
    public final FragmentAdvancedSettings fragment;
    public final FragmentAdvancedSettings this$0;

    public BackupCallback(FragmentAdvancedSettings fragment) {
      this.fragment = fragment;
      this.this$0 = fragment;
    }
  }

  // Shows the selected night mode in the row's value text.
  public final void refreshLanguageLabel(View view) {
    if (view == null) {
      return;
    }
    // A null view is ignored. Theme 2 shows the dark label, 1 the light label, and -1 on API 29+
    // the system-default label; any other value falls back to the dark label, so theme -1 on API
    // 28 shows dark. The text goes into the row's text_subtitle view.
    int theme = AppSettings.getInstance().getTheme();
    String label = theme == 2 ? getString(R.string.theme_dark)
        : theme == 1 ? getString(R.string.theme_light)
        : Build.VERSION.SDK_INT >= 29 && theme == -1 ? getString(R.string.system_default_folder) : getString(R.string.theme_dark);
    ((TextView) view.findViewById(R.id.text_subtitle)).setText(label);
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Rows appear in this order. THEME is added only on API 29 and later, so every row after
    // PERMISSION sits one position earlier on older systems.
    ArrayList list = this.items;
    list.add("SCREENSHOT");
    list.add("SCREEN_RECORDER");
    list.add("LOCK_SCREEN");
    list.add("LOCK_TOUCH_SCREEN");
    list.add("PERMISSION");
    if (Build.VERSION.SDK_INT >= 29) {
      list.add("THEME");
    }
    list.add("UNINSTALL");
    list.add("BACKUP_RESTORE");
    list.add("CHANGE_LANGUAGE");
    // The ConfigBackup keeps this fragment and languageListener until onDestroyView clears them.
    this.languageManager = new ConfigBackup(this, languageListener);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // Each new view gets a fresh adapter over the same items list; onDestroyView releases the
    // binding again.
    this.binding = SettingsListBinding.inflate(inflater, container);
    this.recyclerView = binding.listView;
    // Fixed size tells RecyclerView that adapter changes never resize it; with nested scrolling
    // off, it does not pass scrolls to a scrolling parent.
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setNestedScrollingEnabled(false);
    ArrayList list = this.items;
    AdvancedSettingsListener listener = clickListener;
    AdvancedSettingsAdapter adapter = new AdvancedSettingsAdapter(this, listener, list);
    this.recyclerView.setAdapter(adapter);
    return binding.root;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Drop the binding so the old view tree is not held after the view is gone.
    this.binding = null;
    ConfigBackup manager = this.languageManager;
    if (manager != null) {
      // Stop the backup worker and drop its references
      Handler workerHandler = manager.workerHandler;
      if (workerHandler != null) {
        // Queued work on the worker is discarded before its thread is told to quit.
        workerHandler.removeCallbacksAndMessages(null);
        manager.workerHandler = null;
      }
      HandlerThread workerThread = manager.workerThread;
      if (workerThread != null) {
        workerThread.quit();
        manager.workerThread = null;
      }
      // Messages waiting for the main thread are dropped too, so none reach a destroyed view.
      Handler mainHandler = manager.uiHandler;
      if (mainHandler != null) {
        mainHandler.removeCallbacksAndMessages(null);
        manager.uiHandler = null;
      }
      // With listener and fragment cleared, the manager holds nothing of this page;
      // languageManager is only built again when onCreate runs.
      manager.listener = null;
      manager.fragment = null;
      this.languageManager = null;
    }
  }

  @Override
  public final String getPageName() {
    // Name this page reports through TrackedFragment; FragmentOtherInfo returns the same string.
    return "MoreSettings";
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  public static final class AdvancedSettingsAdapter extends RecyclerView.Adapter {
    /**
     * Weak so the adapter does not keep the fragment alive; once it is cleared, onBindViewHolder
     * binds nothing.
     */
    public final WeakReference<FragmentAdvancedSettings> settingsRef;
    public final List<String> items;
    public final LayoutInflater layoutInflater;
    public final ItemActionListener clickListener;

    public AdvancedSettingsAdapter(FragmentAdvancedSettings settings, AdvancedSettingsListener listener, ArrayList list) {
      this.settingsRef = new WeakReference<>(settings);
      this.items = list;
      // Read at once in the constructor while the caller still holds the fragment, so get() is not
      // null here.
      this.layoutInflater = settingsRef.get().getLayoutInflater();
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
      String key = items.get(position);
      if (TextUtils.isEmpty(key)) {
        return -1;
      }
      if (!key.equalsIgnoreCase("SCREENSHOT") && !key.equalsIgnoreCase("SCREEN_RECORDER")
          && !key.equalsIgnoreCase("LOCK_TOUCH_SCREEN") && !key.equalsIgnoreCase("LOCK_SCREEN")) {
        if (key.equalsIgnoreCase("UNINSTALL")) {
          return 5;
        }
        if (key.equalsIgnoreCase("BACKUP_RESTORE")) {
          return 0;
        }
        if (!key.equalsIgnoreCase("CHANGE_LANGUAGE") && !key.equalsIgnoreCase("THEME")) {
          key.equalsIgnoreCase("PERMISSION");
          return 0;
        }
        return 4;
      }
      return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ButtonItemViewHolder holder = (ButtonItemViewHolder) viewHolder;
      // If the fragment has been collected, the holder is left as it was.
      FragmentAdvancedSettings settings = this.settingsRef.get();
      if (settings != null) {
        View view = holder.itemView;
        Resources resources = view.getResources();
        String key = items.get(position);
        // The key is kept as the view tag and passed with this adapter to a new
        // SettingsClickListener on each bind.
        view.setTag(key);
        view.setOnClickListener(new SettingsClickListener(this, 3, key));
        // Keys match ignoring case; each known key sets its own icon and title, while a key no
        // branch matches keeps whatever the recycled holder last showed.
        if (key.equalsIgnoreCase("LOCK_SCREEN")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_lock_screen);
          holder.titleText.setText(resources.getString(R.string.lock_screen));
        } else if (key.equalsIgnoreCase("SCREENSHOT")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_screenshot);
          holder.titleText.setText(resources.getString(R.string.label_screenshot));
        }

        if (key.equalsIgnoreCase("SCREEN_RECORDER")) {
          holder.iconView.setImageResource(R.drawable.ic_video_library);
          holder.titleText.setText(resources.getString(R.string.screen_recorder));
        } else if (key.equalsIgnoreCase("LOCK_TOUCH_SCREEN")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_lock_touch_screen);
          holder.titleText.setText(resources.getString(R.string.lock_touch_screen));
        } else if (key.equalsIgnoreCase("PERMISSION")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_permission);
          holder.titleText.setText(resources.getString(R.string.permissions));
        }

        boolean isUninstall = key.equalsIgnoreCase("UNINSTALL");
        int optionIndex = 0;
        // Both branches set the minimum height and the subtitle visibility, because a recycled
        // holder may carry the other state. With device admin active the row gets the subtitle,
        // the taller height and a resolved text color.
        if (isUninstall) {
          holder.iconView.setImageResource(R.drawable.ic_pref_uninstall);
          holder.titleText.setText(resources.getString(R.string.uninstall));
          if (ButtonMasterUtils.isDeviceAdminActive()) {
            holder.subtitleText.setText(R.string.uninstall_device_admin_active);
            holder.container.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.settings_row_min_height_with_subtitle));
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setTextColor(ViewUtils.resolveColor(view.getContext(), 2130903298, Color.BLUE));
          } else {
            holder.container.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.settings_row_min_height));
            holder.subtitleText.setVisibility(View.GONE);
          }
        }

        if (key.equalsIgnoreCase("THEME")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_theme);
          holder.titleText.setText(resources.getString(R.string.theme));
          // refreshLanguageLabel writes the current theme name into this row's text_subtitle.
          settings.refreshLanguageLabel(view);
        }

        if (key.equalsIgnoreCase("BACKUP_RESTORE")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_backup_restore);
          // The title joins the backup and restore strings as first/second through
          // ButtonMasterUtils.formatLocalized.
          String title = ButtonMasterUtils.formatLocalized(view.getContext(), "%1$s/%2$s",
              resources.getString(R.string.backup), resources.getString(R.string.restore));
          holder.titleText.setText(title);
        }

        if (key.equalsIgnoreCase("CHANGE_LANGUAGE")) {
          holder.iconView.setImageResource(R.drawable.ic_pref_language);
          holder.titleText.setText(resources.getString(R.string.change_language));
          TextView valueText = (TextView) view.findViewById(R.id.text_subtitle);
          Context activity = settings.getActivity();
          String label;
          // Show the name of the language in use, or the default label when none matches
          resolve: {
            // With no activity, the app context supplies the default label.
            if (activity == null) {
              label = ButtonMasterUtils.appContext.getString(R.string.language_default);
            } else {
              boolean isPieOrLater = LocaleUtils.IS_PIE_OR_LATER;
              if (isPieOrLater) {
                // On this path a match is looked up only when AppSettings has no stored language;
                // a stored value goes straight to the default label.
                if (TextUtils.isEmpty(AppSettings.getInstance().getLanguage())) {
                  Locale locale = LocaleUtils.getAppLocale(activity);
                  ArrayList<LocaleUtils.LocaleOption> options = LocaleUtils.getLanguageOptions(activity);
                  for (; optionIndex < options.size(); optionIndex++) {
                    LocaleUtils.LocaleOption item = options.get(optionIndex);
                    boolean noCountry = TextUtils.isEmpty(item.locale.getCountry());
                    Locale itemLocale = item.locale;
                    // An option without a country matches on language alone, while one with a
                    // country needs both; app locale en_GB matches option en but not option en_US.
                    if (noCountry ? itemLocale.getLanguage().equalsIgnoreCase(locale.getLanguage())
                        : itemLocale.getLanguage().equalsIgnoreCase(locale.getLanguage())
                        && itemLocale.getCountry().equalsIgnoreCase(locale.getCountry())) {
                      label = item.displayName;
                      break resolve;
                    }
                  }
                }
                label = activity.getString(R.string.language_default);
              } else if (!isPieOrLater) {
                // Below that level the stored locale is used, and language and country must both
                // match, so option en (empty country) does not match a stored en_GB.
                Locale locale = LocaleUtils.getStoredLocale(activity);
                ArrayList<LocaleUtils.LocaleOption> options = LocaleUtils.getLanguageOptions(activity);
                for (; optionIndex < options.size(); optionIndex++) {
                  LocaleUtils.LocaleOption item = options.get(optionIndex);
                  if (item.locale.getLanguage().equalsIgnoreCase(locale.getLanguage())
                      && item.locale.getCountry().equalsIgnoreCase(locale.getCountry())) {
                    label = item.displayName;
                    break resolve;
                  }
                }
                label = activity.getString(R.string.language_default);
              } else {
                label = LocaleUtils.getAppLocale(activity).getDisplayName();
              }
            }
          }
          valueText.setText(label);
        }
      }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The view type from getItemViewType is passed straight to ButtonItemViewHolder.create;
      // parent is not used.
      return ButtonItemViewHolder.create(layoutInflater, viewType, true);
    }

    public interface ItemActionListener {}
  }
}
