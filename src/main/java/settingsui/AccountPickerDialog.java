/*
 * Shows a dialog that lists the device's accounts, each with the label and icon of the app that
 * owns it, and lets the user pick one row with a radio box. onCreate asks AccountManager for the
 * accounts, maps each account type to a package name, drops any account whose package cannot be
 * resolved, and fills an AccountAdapter. If no rows are left, it shows a toast, calls
 * callback.onNoAccounts and dismisses the dialog. Row taps go to a SettingsItemClickListener of
 * kind 0, which stores the adapter's selectedPosition and refreshes the list. onStart enables the
 * positive button only when a row is already selected.
 */
package settingsui;

import app.notice.ButtonMasterUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import compat.ActionListener;
import listener.ClickListener;
import app.dialog.AlertDialogFragment;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.CustomRadioBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountPickerDialog extends AlertDialogFragment {
	
  
  public static final int INITIAL_POSITION = 0;
  
  /**
   * Receives the picker's outcome; onCreate calls onNoAccounts when no account resolves to an
   * installed package.
   */
  public static interface AccountCallback {
    public void onNoAccounts();

    public void onAccountSelected(Account account, String extraData);
  }
  
  /**
   * Checked for null in onCreate: when null, neither button is set up and onNoAccounts is skipped,
   * so it must be assigned before the fragment is created.
   */
  public AccountCallback callback;
  public ListView listView;
  /**
   * Null until onCreate finds at least one account, and null again after onDestroy; onStart and
   * the kind-0 click listener treat null as no selection.
   */
  public AccountAdapter adapter;
  
  /**
   * Keeps one row's views so getView can reuse them from the row's tag instead of calling
   * findViewById on every bind.
   */
  public static final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final CustomRadioBox radioBox;

    public AccountViewHolder(View itemView, ImageView iconView, TextView titleView,
        TextView subtitleView, CustomRadioBox radioBox) {

      super(itemView);

      this.iconView = iconView;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.radioBox = radioBox;

      // A focusable child in a ListView row takes the tap for itself, so the radio box is made
      // non-focusable and taps reach the list's item click listener instead.
      this.radioBox.setFocusable(false);
    }
  }
  
  /**
   * One list row: the account, the package whose label and icon stand for it, and that icon's
   * resource id.
   */
  public static final class AccountInfo {
    public Account account;

    public String label;

    public String packageName;

    /**
     * A resource id inside packageName's resources, not this app's, so getView resolves it through
     * a package context.
     */
    public int icon;
  }
  
  public static final class AccountAdapter extends BaseAdapter {
    /**
     * Held weakly so the adapter does not keep the dialog alive; getView dereferences it on each
     * bind.
     */
    public final WeakReference<AccountPickerDialog> dialogRef;

    public final ArrayList<AccountInfo> items = new ArrayList<>();

    /**
     * Pixel size read from a dimension resource; Glide's override uses it for both width and
     * height, so every icon is loaded as a square.
     */
    public final int iconSize;
    
    /**
     * -1 means nothing is selected; the kind-0 click listener sets it, and getView checks only the
     * row whose position equals it.
     */
    public int selectedPosition = -1;
    
    public AccountAdapter(AccountPickerDialog dialog, ArrayList<AccountInfo> datas) {
      
      dialogRef = new WeakReference<>(dialog);

      iconSize = dialog.getResources().getDimensionPixelSize(R.dimen.picker_action_icon_size);

      // Copies the entries into the adapter's own list, so later changes to the caller's list do
      // not reach the adapter.
      items.addAll(datas);
    }
    

    @Override
    public final Object getItem(int position) {
      // Returns null instead of throwing for an out-of-range position; for example, position 3
      // with 3 items gives null.
      if (position >=0 && position <= items.size()-1) {
        return items.get(position);
      }
      return null;
    }

    @Override
    public final long getItemId(int position) {
      // Every row reports id 0; rows are told apart only by their position.
      return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

      final AccountPickerDialog dialog = dialogRef.get();
      FragmentActivity activity = dialog.getActivity();

      // Get the item from the list.
      final AccountInfo item = items.get(position);

      // The view holder for the row.
      AccountViewHolder viewHolder;

      // If the convert view is null, then this is called the first time for the row. So create
      // a new holder.
      if (convertView == null) {

        // Inflate the view for each row.
        convertView = LayoutInflater.from(activity).inflate(R.layout.account_list_row, null);

        // Initialize each of the elements of a row.
        TextView titleView = convertView.findViewById(R.id.title);
        TextView subtitleView = convertView.findViewById(R.id.subtitle);
        CustomRadioBox radioBox = convertView.findViewById(R.id.radio);
        ImageView iconView = convertView.findViewById(R.id.icon);

        // Create the view holder instance.
        viewHolder = new AccountViewHolder(convertView, iconView, titleView, subtitleView, radioBox);

      } else {
        // Otherwise re-use the view holder.
        viewHolder = (AccountViewHolder) convertView.getTag();
      }

      ImageView iconView = viewHolder.iconView;
      CustomRadioBox radioBox = viewHolder.radioBox;

      // Update the views belonging to the cell.
      if (selectedPosition == position) {
        radioBox.setChecked(true);
      } else {
        radioBox.setChecked(false);
      }

      viewHolder.titleView.setText(item.label);

      // An empty account name hides the subtitle with GONE so it takes no space in the row.
      if (!TextUtils.isEmpty(item.account.name)) {
        viewHolder.subtitleView.setText(item.account.name);
        viewHolder.subtitleView.setVisibility(View.VISIBLE);
      } else {
        viewHolder.subtitleView.setVisibility(View.GONE);
      }

      try {
        // Loads the other package's resources so its icon id can be named. If the package is
        // missing, an exception is thrown and the catch below hides the icon.
        Context ctxt = ButtonMasterUtils.appContext.createPackageContext(item.packageName, 0);
        Resources resources = ctxt.getResources();
        // Builds an android.resource URI with the package as its authority, which Glide can load
        // from another package's resources.
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(item.packageName).path(resources.getResourceTypeName(item.icon))
            .path(resources.getResourceEntryName(item.icon)).path(String.valueOf(item.icon))
            .build();

        // Glide.with needs the activity, so when it is gone the icon is hidden instead of loaded.
        if (activity == null) {
          iconView.setVisibility(View.GONE);

        } else {
          iconView.setVisibility(View.VISIBLE);

          // Show the image thumbnail.
          com.bumptech.glide.Glide.with(activity)
              .load(uri)
              .override(iconSize, iconSize)
              .fitCenter()
              .into(iconView);
        }

      } catch (Exception e) {
        // Any failure while resolving the package or the icon's resource names hides only the
        // icon; the row is still shown.
        iconView.setVisibility(View.GONE);
      }

      // Store the view holder in the tag.
      convertView.setTag(viewHolder);

      // The tag is set on both branches, so when this view comes back as convertView the else
      // branch above can read its holder.
      return convertView;
    }


    @Override
    public final int getCount() {
      return items.size();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Title and buttons are set before the list is filled; the adapter created below is what
    // onStart reads afterwards.
    this.titleRes = R.string.account_picker_title;
    
    // Buttons are set up only when a callback exists.
    if (callback != null) {
      this.positiveListener = new ClickListener(7, this);
      this.positiveTextRes = android.R.string.cancel;
    }
    
    if (callback != null) {
      setNegativeButton(android.R.string.ok, new ActionListener(7, this), true);
    }
    
    Activity activity = this.getActivity();
    
    // Inflate the custom layout.
    this.customView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.account_list, null);
    
    listView = customView.findViewById(R.id.apps_list);
    // Kind 0 sends row taps to the branch that updates adapter.selectedPosition.
    listView.setOnItemClickListener(new SettingsItemClickListener(0, this));
    
    // Read through the application context, so the result does not depend on this fragment's
    // activity.
    Account[] accounts = AccountManager.get(ButtonMasterUtils.appContext).getAccounts();
    
    final PackageManager pm = ButtonMasterUtils.appContext.getPackageManager();
    
    final ArrayList<AccountInfo> entries = new ArrayList<>();
    for (int i = 0; i < accounts.length; i += 1) {
      try {
        AccountInfo info = new AccountInfo();
        info.account = accounts[i];
        // The account type is compared without regard to case; any other type is used directly as
        // the package name.
        if (info.account.type.equalsIgnoreCase("com.google")) {
         info.packageName = "com.google.android.googlequicksearchbox";
        } else {
          info.packageName = info.account.type;
        }
        
        ApplicationInfo appInfo;
        // Throws when the package is not installed; the catch below then drops that account. For
        // example, an account of type com.example.mail is listed only if package com.example.mail
        // is installed.
        appInfo = pm.getApplicationInfo(info.packageName, 0);
        info.icon = appInfo.icon;
        info.label = (String) appInfo.loadLabel(pm);
        
        entries.add(info);
      } catch (Exception e) {
        // One unresolvable account is skipped while the loop goes on to the rest.
        continue;
      }   
    }
    
    // Finally add the adapter to the list view.
    if (entries.size() > 0) {
      adapter = new AccountAdapter(this, entries);
      listView.setAdapter(adapter);
      
      
    } else {
      // No accounts so we will close the dialog.
      ButtonMasterUtils.showShortToast(activity, getString(R.string.no_accounts));
      // The callback is told before the dialog is dismissed.
      if (callback != null) {
        callback.onNoAccounts();
      }
        
      // Close the dialog.
      this.dismissSafely();
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy(); 
    
    // listView is assigned in onCreate, so it is non-null here; the adapter is detached from the
    // list before the field is cleared.
    listView.setAdapter(null);
    if (adapter != null) {
      adapter = null;
    }
  }
  
  @Override
  public final void onStart() {
    super.onStart();
    // If there is no selected item in the list, disable the positive button.
    // Otherwise, enable it.
    if (adapter == null) {
      // onStart runs after onCreate, so a dialog without rows keeps the button disabled.
      this.setPositiveButtonEnabled(false);
    } else {
      // For example, selectedPosition -1 disables the button and 0 enables it.
      this.setPositiveButtonEnabled(adapter.selectedPosition >= 0);
    }
  }
  
  
}
