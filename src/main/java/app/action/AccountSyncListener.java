/*
 * Turns the account picked in the account picker into a sync-account button for the picker
 * activity's target slot and index, and only refreshes the title when the pick has no account,
 * type or name.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.accounts.Account;
import android.text.TextUtils;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPickerAction;
import settingsui.AccountPickerDialog;

import java.util.Locale;

public final class AccountSyncListener implements AccountPickerDialog.AccountCallback {
    public final ActivityPickerAction activity;

    public AccountSyncListener(ActivityPickerAction activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccountSelected(Account account, String summary) {
        // A null account or a blank type or name builds nothing; the else branch refreshes the
        // title so it stays in step with the unchanged selection.
        if (account != null && !TextUtils.isEmpty(account.type)
                && !TextUtils.isEmpty(account.name)) {
            final String type = account.type;
            final String name = account.name;
            ButtonItem item = ButtonItem.createButton(
                            activity.targetSlot, activity.targetIndex, 29);
            // The account type goes into the action-name field and the account name into the
            // package-name field, so readers of the item get both back from there.
            item.setActName(type);
            item.setPackageName(name);
            // Positional format: with a label L and a summary S the name becomes "L (S)".
            item.setCustomName(
                    String.format(Locale.getDefault(),
                            "%1$s (%2$s)",
                            activity.getString(R.string.sync_account),
                            summary));
            activity.pickItem(item);
        } else {
            activity.updateTitle();
        }
    }

    /**
     * No reaction when the device has no accounts.
     */
    @Override
    public final void onNoAccounts() {
    }
}
