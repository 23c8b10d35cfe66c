/*
 * Turns an account chosen in the account picker dialog into a button action of custom id 29 and
 * hands it to the owning picker screen. A usable account becomes a new ButtonItem, labelled with
 * the picker's title and the given string. That item is then either added to the multi-selection
 * or selected directly, and any other input only refreshes the picker's views.
 */
package app.action;

import android.accounts.Account;
import android.text.TextUtils;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import settingsui.AccountPickerDialog;

import java.util.Locale;

/**
 * Adds the chosen account as an action in ActivityPickerAction.
 */
public final class AccountPickerCallback implements AccountPickerDialog.AccountCallback {

    public final ActivityPickerAction pickerAction;

    @Override
    public void onNoAccounts() {}

    @Override
    public void onAccountSelected(Account account, String str) {
        ActivityPickerAction picker = pickerAction;
        // A null account, or one with an empty type or name, creates no item; the picker's views
        // are only refreshed below.
        if (account != null && !TextUtils.isEmpty(account.type) && !TextUtils.isEmpty(account.name)) {
            // The account type goes into the item's act-name field and the account name into its
            // package-name field.
            String actName = account.type;
            String pkgName = account.name;
            ButtonItem buttonItem = ButtonItem.createButton(picker.buttonIndex, picker.actionIndex, 29);
            buttonItem.setActName(actName);
            buttonItem.setPackageName(pkgName);
            buttonItem.setCustomName(String.format(Locale.getDefault(), "%1$s (%2$s)", picker.getString(R.string.account_picker), str));
            if (picker.multiSelect) {
                // The item goes right after the first list entry whose custom id is 29, e.g. ids
                // [5, 29, 7] put it at index 2. With no such entry the list is left unchanged, but
                // the item is still added to the selection.
                int i = 0;
                while (true) {
                    if (i >= picker.actionItems.size()) {
                        break;
                    }
                    if (picker.actionItems.get(i).getCustomId() == 29) {
                        picker.actionItems.add(i + 1, buttonItem);
                        break;
                    }
                    i++;
                }
                picker.selectedItems.add(buttonItem);
                picker.selectedCount = picker.selectedItems.size();
                picker.updateViews();
            } else {
                picker.selectAction(buttonItem);
            }
            picker.updateViews();
            return;
        }
        picker.updateViews();
    }

    public AccountPickerCallback(ActivityPickerAction pickerAction) {
        this.pickerAction = pickerAction;
    }
}
