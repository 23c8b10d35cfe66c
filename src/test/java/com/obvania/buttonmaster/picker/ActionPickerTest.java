/*
 * Robolectric tests that drive the action picker as a user would. Each test builds either the
 * button settings screen or the floating-ball service, takes the intent it starts, and builds the
 * picker from it. The test then taps rows inside category tabs and reads back the result intent or
 * the local broadcast. The static helpers share one rule: after each interaction they call idle(),
 * so fragments, adapters, filters and dialogs settle before anything is asserted. A row is found
 * through its tab adapter's filteredItems and scrolled into view so that a view holder exists.
 * IconPickerTest and IconGeneratorTest reuse start() and idle().
 */
package com.obvania.buttonmaster.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The action picker, opened from the floating button's single-tap row and from a quick-menu slot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ActionPickerTest {

    /** Background tasks (the lists of the screens) run at once, where they are started. */
    @Before
    public void runTasksInline() {
        // With Runnable::run as the executor, an AsyncTask's background work runs synchronously on
        // the thread that calls execute. The tab lists are therefore filled during setup().
        // Without this, a row lookup could find an empty filteredItems and throw.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the floating button settings and taps its single-tap action row. */
    static ActivityPickerAction openFromSingleTapRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityButtonSettings.class).putExtra("type", 1);
        ActivityButtonSettings settings = Robolectric.buildActivity(ActivityButtonSettings.class, intent).setup().get();
        // The click starts the picker with startActivity. Robolectric only records that start, so
        // the next line pulls the recorded intent and builds the picker from it, keeping every
        // extra the settings screen added.
        settings.findViewById(R.id.item_select_app).findViewById(R.id.action_row_layout).performClick();
        return start(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    public static ActivityPickerAction start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows lets work posted during those steps finish before callers look for tab
        // fragments.
        ActivityPickerAction picker = Robolectric.buildActivity(ActivityPickerAction.class, intent).setup().get();
        idle();
        return picker;
    }

    /** Runs the main looper and the search filter's thread until both are done. */
    static void idle() {
        // A single pass in the order getAllLoopers returns can leave work behind when one looper
        // posts to another that was already idled. Three full rounds cover hand-offs up to that
        // depth. It is a fixed count, not a loop that waits until every queue is empty.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    static ActivityPickerAction.CategoryFragment tab(ActivityPickerAction picker, String category) {
        // Only fragments that the support fragment manager currently holds are searched. A
        // category with no attached fragment fails with an AssertionError instead of returning
        // null.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityPickerAction.CategoryFragment
                    && ((ActivityPickerAction.CategoryFragment) f).adapter.category.equals(category)) {
                return (ActivityPickerAction.CategoryFragment) f;
            }
        }
        throw new AssertionError("no tab " + category);
    }

    /** The row of the first listed item with this custom id (type 2) or, below 0, this action type. */
    static ActivityPickerAction.ItemViewHolder row(ActivityPickerAction picker, String category, int customId) {
        ActivityPickerAction.CategoryFragment tab = tab(picker, category);
        List<ButtonItem> items = tab.adapter.filteredItems;
        for (int i = 0; i < items.size(); i++) {
            ButtonItem item = items.get(i);
            // A negative customId selects by action type alone. For example, -3 matches the first
            // item whose action type is 3, whatever its custom id. A value of 0 or more must match
            // both the custom id and action type 2, so 8 matches only the custom action 8.
            if (customId < 0 ? item.getActionType() == -customId : item.getCustomId() == customId && item.getActionType() == 2) {
                // findViewHolderForAdapterPosition returns null for positions that are not laid
                // out. Scrolling and then idling forces a layout pass that binds a holder at i.
                tab.recyclerView.scrollToPosition(i);
                idle();
                return (ActivityPickerAction.ItemViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row " + customId);
    }

    public static void tap(ActivityPickerAction picker, String category, int customId) {
        // Clicking the whole itemView follows the same path as a user's tap. Depending on the
        // mode, that path either finishes the picker, opens a dialog or toggles the checkbox.
        row(picker, category, customId).itemView.performClick();
        idle();
    }

    static ButtonItem firstOf(List<ButtonItem> items, int customId) {
        for (ButtonItem item : items) {
            if (item.getCustomId() == customId) {
                return item;
            }
        }
        // Returns null when no item has the id. Callers that pass the result to indexOf then get
        // -1.
        return null;
    }

    static ButtonItem returned(Activity activity) {
        // The result code is asserted before the extra is read. A cancelled or unset result fails
        // here with a clear message, not later with a null item.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        return Shadows.shadowOf(activity).getResultIntent().getParcelableExtra("buttonItem");
    }

    static AlertDialog dialog(ActivityPickerAction picker, String tag) {
        DialogFragment fragment = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, so a missing dialog is named in the failure.
        assertNotNull(tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** Taps a row of a list dialog. */
    static void choose(ActivityPickerAction picker, String tag, int position) {
        ListView list = dialog(picker, tag).findViewById(R.id.vlList);
        // The row view is built directly from the adapter with no convertView and clicked on its
        // own, outside the ListView. This works only because the row view itself carries the click
        // listener, not the list's item-click callback.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    @Test
    public void singleTapRowPicksAnAction() {
        ActivityPickerAction picker = openFromSingleTapRow();
        // Both the set of tabs and their order are asserted.
        assertEquals(List.of("GENERAL", "SYSTEM", "MEDIA", "APPLICATIONS"), picker.categories);
        // Custom action 8 needs no extra input. One tap finishes the picker.
        tap(picker, "GENERAL", 8);
        assertTrue(picker.isFinishing());
        assertEquals(8, returned(picker).getCustomId());
        // Besides the item, the result carries a launchFromType extra, which must be 2000 on this
        // route.
        assertEquals(2000, Shadows.shadowOf(picker).getResultIntent().getIntExtra("launchFromType", 0));
    }

    @Test
    public void menuSlotFromTheServicePicksUpToTheEmptySlotsAndBroadcastsThem() {
        ServiceFloatingBall service = Robolectric.buildService(ServiceFloatingBall.class).get();
        // The arguments are read back from the broadcast below: page 1 and position 4. The last
        // argument, 3, is the pick limit that selectedCount reaches. Because a service starts the
        // picker, the intent is recorded on the application shadow, not on an activity shadow.
        ActivityPickerAction.launchForSlot(service, 1, 4, 3);
        ActivityPickerAction picker = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // In multi-select mode a tap toggles a checkbox instead of finishing.
        assertTrue(picker.multiSelect);
        List<Intent> sent = new ArrayList<>();
        // The receiver is registered on the picker's LocalBroadcastManager, which delivers through
        // the main looper. That is why the idle after Done is needed before counting.
        LocalBroadcastManager.getInstance(picker).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM"));

        tap(picker, "GENERAL", 8);
        tap(picker, "GENERAL", 9);
        tap(picker, "SYSTEM", 13);
        assertEquals(3, picker.selectedCount);
        // The limit is reached: the other rows can no longer be checked, the checked ones can.
        ActivityPickerAction.ItemViewHolder other = row(picker, "GENERAL", 11);
        // At the limit, unchecked rows hide their checkbox and drop their click listener entirely,
        // so a tap on them does nothing.
        assertEquals(View.INVISIBLE, other.checkBox.getVisibility());
        assertFalse(other.itemView.hasOnClickListeners());
        assertTrue(row(picker, "GENERAL", 8).checkBox.isChecked());
        // Unchecking 8 lowers the count from 3 to 2, which frees one slot for 11.
        tap(picker, "GENERAL", 8);
        assertEquals(2, picker.selectedCount);
        tap(picker, "GENERAL", 11);

        picker.doneButton.performClick();
        idle();
        assertTrue(picker.isFinishing());
        // The whole selection goes out as a single broadcast, not one broadcast per item.
        assertEquals(1, sent.size());
        Parcelable[] list = sent.get(0).getParcelableArrayExtra("buttonItemList");
        assertEquals(3, list.length);
        // The list keeps selection order with the unchecked item removed. The picks were 8, 9, 13,
        // then 8 removed and 11 added, which gives 9, 13, 11.
        assertEquals(9, ((ButtonItem) list[0]).getCustomId());
        assertEquals(13, ((ButtonItem) list[1]).getCustomId());
        assertEquals(11, ((ButtonItem) list[2]).getCustomId());
        assertEquals(1, sent.get(0).getIntExtra("page", -1));
        assertEquals(4, sent.get(0).getIntExtra("position", -1));
    }

    @Test
    public void searchFiltersEveryTabByName() {
        ActivityPickerAction picker = openFromSingleTapRow();
        // The unfiltered count is kept so the test can show that clearing the query restores it
        // exactly.
        int general = tab(picker, "GENERAL").adapter.getItemCount();
        // The query is not submitted (false). Filtering follows the text change alone.
        picker.searchView.setQuery("SCREEN", false);
        idle();
        // Screenshot(s), Screen recorder/recordings, Lock screen, Keep screen on, Lock touch screen
        assertEquals(7, tab(picker, "GENERAL").adapter.getItemCount());
        assertEquals("General (7)", picker.tabLayout.getTabAt(0).getText().toString());
        assertEquals(2, tab(picker, "SYSTEM").adapter.getItemCount());
        // A tab with no matches stays present with zero items.
        assertEquals(0, tab(picker, "MEDIA").adapter.getItemCount());
        picker.searchView.setQuery("", false);
        idle();
        assertEquals(general, tab(picker, "GENERAL").adapter.getItemCount());
        // With an empty query, the count suffix is removed from the title again.
        assertEquals("General", picker.tabLayout.getTabAt(0).getText().toString());
    }

    @Test
    public void openWebsiteNeedsAnAddress() {
        ActivityPickerAction picker = openFromSingleTapRow();
        // Item 31 opens the OPEN_WEB form instead of finishing.
        tap(picker, "GENERAL", 31);
        AlertDialog dialog = dialog(picker, "OPEN_WEB");
        ((TextInputEditText) dialog.findViewById(R.id.input_field_edit)).setText("News");
        // In this form, the negative button is the one that saves. The test checks it with a name
        // but no URL.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(picker.isFinishing());
        // An empty URL keeps the picker open and sets an error on the URL field. The same dialog
        // stays usable for a second attempt.
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.edit_url_layout)).getError());
        ((TextInputEditText) dialog.findViewById(R.id.edit_url_text)).setText("example.com/news");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ButtonItem item = returned(picker);
        assertEquals(31, item.getCustomId());
        // The URL is stored in packageName exactly as typed, with no scheme added. The name goes
        // into the effective action name.
        assertEquals("example.com/news", item.getPackageName());
        assertEquals("News", item.getEffectiveActName());
    }

    @Test
    public void syncAccountAsksForContactsThenAnAccount() {
        ActivityPickerAction picker = openFromSingleTapRow();
        tap(picker, "SYSTEM", 29);
        // Without READ_CONTACTS, the first tap only requests that permission, and the next line
        // confirms that no account dialog was opened.
        assertEquals(Manifest.permission.READ_CONTACTS, Shadows.shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("SYNC_ACCOUNT"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // An installed package whose name equals the account type gives the account list an owning
        // app with a label.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.mail";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Mail";
        Shadows.shadowOf(picker.getPackageManager()).installPackage(app);
        Shadows.shadowOf(AccountManager.get(picker)).addAccount(new Account("me@example.com", "com.example.mail"));
        // The permission is now granted, so the same tap goes straight to the SYNC_ACCOUNT dialog.
        tap(picker, "SYSTEM", 29);
        AlertDialog dialog = dialog(picker, "SYNC_ACCOUNT");
        ListView accounts = dialog.findViewById(R.id.apps_list);
        // Unlike choose(), selection here goes through the ListView's item-click path, not a click
        // on the row view.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ButtonItem item = returned(picker);
        assertEquals(29, item.getCustomId());
        // The account name is stored in packageName and the account type in the effective action
        // name.
        assertEquals("me@example.com", item.getPackageName());
        assertEquals("com.example.mail", item.getEffectiveActName());
    }

    @Test
    public void hideFloatingButtonOffersItsVariantsAndADuration() {
        ActivityPickerAction picker = openFromSingleTapRow();
        tap(picker, "GENERAL", 49);
        // Position 1 of the variant chooser does not finish the picker. It opens a second list
        // that asks for a duration.
        choose(picker, "hide fb btn chooser dlg", 1);
        assertFalse(picker.isFinishing());
        choose(picker, "hide fb btn duration dlg", 1);
        ButtonItem item = returned(picker);
        assertEquals(51, item.getCustomId());
        // Position 1 of the duration list gives 15 seconds, and the returned item carries variant
        // id 51, not 49.
        assertEquals(15, item.getDurationSeconds());

        // The first picker has finished, so a fresh one is opened.
        picker = openFromSingleTapRow();
        tap(picker, "GENERAL", 49);
        // Position 3 returns variant 53 straight away, with no duration step.
        choose(picker, "hide fb btn chooser dlg", 3);
        assertEquals(53, returned(picker).getCustomId());
    }

    @Test
    public void anotherAppsShortcutBecomesANumberedShortcutItem() {
        ComponentName maker = new ComponentName("com.example.notes", "com.example.notes.NewNote");
        // A fake activity that answers ACTION_CREATE_SHORTCUT is what makes the APP_SHORTCUTS tab
        // appear.
        ActivityInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maker);
        info.nonLocalizedLabel = "New note";
        info.icon = android.R.drawable.sym_def_app_icon;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));

        // Each pass uses a new picker, yet the ids run 10001 then 10002. The shortcut counter
        // therefore survives across picker instances and grows by one per saved shortcut.
        for (int id = 10001; id <= 10002; id++) {
            ActivityPickerAction picker = openFromSingleTapRow();
            assertTrue(picker.categories.contains("APP_SHORTCUTS"));
            tap(picker, "APP_SHORTCUTS", -3);
            // The picker asks the shortcut maker for its shortcut with startActivityForResult,
            // using ACTION_CREATE_SHORTCUT aimed at that exact component.
            Intent asked = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.getAction());
            assertEquals(maker, asked.getComponent());
            Intent result = new Intent()
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setClassName("com.example.notes", "com.example.notes.Note"))
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping list")
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            // The reply carries a target intent, a name and an 8×8 bitmap icon, mirroring what a
            // shortcut maker returns.
            Shadows.shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, result);
            idle();
            ButtonItem item = returned(picker);
            // The result becomes an item of action type 3, named from EXTRA_SHORTCUT_NAME.
            assertEquals(3, item.getActionType());
            assertEquals(id, item.getCustomId());
            assertEquals("Shopping list", item.getDisplayName());
        }
    }

    @Test
    public void lockTouchScreenRowExplainsItself() {
        ActivityPickerAction picker = openFromSingleTapRow();
        // The row's setting button, not the row itself, opens a help dialog. The dialog's fragment
        // tag is a string resource.
        row(picker, "GENERAL", 21).settingButton.performClick();
        idle();
        assertNotNull(picker.getSupportFragmentManager().findFragmentByTag(picker.getString(2131886387)));
    }

    @Test
    public void menuSlotSetupStepsListTheConfiguredItemUnderItsRow() {
        ServiceFloatingBall service = Robolectric.buildService(ServiceFloatingBall.class).get();
        // Here the picker starts from a menu slot at page 1, position 0, with a limit of 4. Each
        // row's add button runs that action's setup before adding it.
        ActivityPickerAction.launchForSlot(service, 1, 0, 4);
        ActivityPickerAction picker = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(picker, "GENERAL", 49).addButton.performClick();
        idle();
        // Position 0 of the chooser adds a variant right away, with no duration dialog.
        choose(picker, "hide fb btn chooser dlg", 0);
        row(picker, "GENERAL", 31).addButton.performClick();
        idle();
        AlertDialog form = dialog(picker, "OPEN_WEB");
        ((TextInputEditText) form.findViewById(R.id.input_field_edit)).setText("News");
        ((TextInputEditText) form.findViewById(R.id.edit_url_text)).setText("example.com");
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Both items configured through add buttons count toward the selection.
        assertEquals(2, picker.selectedCount);
        List<ButtonItem> general = tab(picker, "GENERAL").adapter.filteredItems;
        int hide = general.indexOf(firstOf(general, 49));
        // A configured item is inserted into filteredItems directly after the row it came from.
        // The hide action 49 is followed by variant 50, and the web row is followed by the entry
        // holding the typed URL.
        assertEquals(50, general.get(hide + 1).getCustomId());
        int web = general.indexOf(firstOf(general, 31));
        assertEquals("example.com", general.get(web + 1).getPackageName());
        // The inserted row starts out checked.
        assertTrue(row(picker, "GENERAL", 50).checkBox.isChecked());
        // The listed variant explains itself.
        row(picker, "GENERAL", 50).settingButton.performClick();
        idle();
        // The inserted variant's help dialog is tagged with a formatted string built from another
        // resource string.
        assertNotNull(picker.getSupportFragmentManager().findFragmentByTag(picker.getString(2131886362, picker.getString(2131886552))));
    }
}
