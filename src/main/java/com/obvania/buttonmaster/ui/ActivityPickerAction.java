/*
 * Lets the user pick one button action, or several when the caller offers more than one empty
 * slot, from up to five tabbed categories, then hands the result back. onCreate reads the launch
 * extras and starts LoadItemsTask, which fills the general, system, media, application and
 * shortcut lists off the main thread and then builds a ViewPager2 of CategoryFragments. Each
 * fragment shows one list through ActionListAdapter and ButtonItemFilter. Search text and
 * selection changes travel as one local broadcast, and every fragment with a live view re-filters
 * and re-binds its rows on it. handleItemClick sends a tapped item to a dialog, a
 * shortcut-creation activity, the selection list or finishWithItem, which returns it as an
 * activity result or, for a service launch, as a local broadcast.
 */
package com.obvania.buttonmaster.ui;

import settingsui.AccountPickerDialog;

import app.action.AccountPickerCallback;
import app.action.AccountSyncListener;
import app.action.ActionClickListener;
import app.action.AppLabelComparator;
import app.action.BaseActivity;
import app.action.CheckboxListener;
import app.action.ChooserCallback;
import app.action.DurationChoiceListener;
import app.action.ItemActionListener;
import app.action.ItemRowClickListener;
import app.action.ShortcutNameComparator;
import app.action.TabConfigurator;

import app.analytics.Analytics;
import androidx.appcompat.app.ActionBar;
import app.backup.PermissionRequester;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.DialogCallback;
import chooser.ChoiceListener;
import app.dialog.AlertDialogFragment;
import app.dialog.ButtonEditFragment;
import app.permission.DisplayUtils;
import app.ui.events.SettingsClickListener;
import com.bumptech.glide.Glide;
import listener.SearchFocusListener;
import app.logging.ActivityPickerBinding;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;
import shortcut.ShortcutBuilder;
import adcore.AdConfig;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The result starts as RESULT_CANCELED in onCreate, so leaving without a pick reports a cancel to
 * an activity caller; finishWithItem replaces it with RESULT_OK when the caller is an activity.
 */
public class ActivityPickerAction extends BaseActivity {

    private static final String LOG_TAG = "ActivityPickerAction";

    public static final int INITIAL_PAGE = 0;

    public ActivityPickerBinding binding;

    public boolean fromService;
    public int launchFromType;
    public ButtonItem defaultButtonItem;
    public int page;
    public int position;
    /**
     * Number of items the user may pick, read from the emptyItems extra with a default of 1, so
     * multi-select turns on only when the caller offers 2 or more. The -1 stays only if the
     * activity has no intent, and that also leaves multi-select off.
     */
    public int maxSelectable = -1;
    /**
     * Display place given to every ButtonItem that LoadItemsTask builds: startPicker sends 16,
     * createIntent sends whatever its caller passes, and a missing extra gives 1.
     */
    public int buttonDisplayPlace = 1;

    public SearchView searchView;
    /**
     * Read by handleBackPressed: while true, back collapses the search view and clears this flag
     * instead of leaving the screen.
     */
    public boolean searchActive;
    public LinearLayout selectionBar;
    public Button doneButton;

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Category keys in tab order, rebuilt in onPostExecute from the non-empty lists. The pager
     * adapter keeps this same list object, and ButtonItemFilter finds a tab by the index of its
     * key here, so the order must match the tabs.
     */
    public final ArrayList<String> categories = new ArrayList<>();
    /**
     * These lists are shared by reference with the adapters that CategoryFragment builds. Items
     * that pickItem or shortcutReceiver insert later show up in a tab only after its filter runs
     * again, because the adapters display a filtered copy.
     */
    public final ArrayList<ButtonItem> generalItems = new ArrayList<>();
    public final ArrayList<ButtonItem> appItems = new ArrayList<>();
    public final ArrayList<ButtonItem> systemItems = new ArrayList<>();
    public final ArrayList<ButtonItem> mediaItems = new ArrayList<>();
    public final ArrayList<ButtonItem> shortcutItems = new ArrayList<>();

    public boolean multiSelect = false;
    /**
     * Items picked so far in multi-select. Every place that adds to this list sets selectedCount
     * to the list's size right after and calls updateSummary.
     */
    public final ArrayList<ButtonItem> selectedItems = new ArrayList<>();
    /**
     * Compared with maxSelectable while rows are bound to hide unchecked rows once the limit is
     * reached. refresh sets it from count instead of from the list size.
     */
    public int selectedCount = 0;

    /**
     * Last search text. It is kept so that a fragment whose view is made after the search was
     * typed can apply it at once, and so that updateSummary can send it again.
     */
    public String filterQuery = "";

    /**
     * Package and activity name of the shortcut source launched in multi-select. shortcutReceiver
     * copies them onto the new item and uses them to find the row to insert it after. Only the
     * multi-select path of handleItemClick sets them, and they stay empty until then.
     */
    public String pendingPackage = "";
    public String pendingActName = "";

    /**
     * Created on the first READ_CONTACTS request in handleItemClick and reused for later ones.
     */
    public PermissionRequester permissionRequester;

    // The names the listeners of this screen use for the fields above.
    public static final int REQUEST_CODE = 4000;
    public static final int PICKER_CODE = 4000;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Aliases, not copies: items is the same list object as generalItems and actionItems the same
     * as systemItems, so a change through either name changes that tab's list.
     */
    public final ArrayList<ButtonItem> items = generalItems;
    public final ArrayList<ButtonItem> actionItems = systemItems;
    /**
     * Read only by refresh, which copies it into selectedCount.
     */
    public int count;
    /**
     * These mirror fields are set once in onCreate from multiSelect, fromService,
     * buttonDisplayPlace and position, and nothing in this class updates them later.
     */
    public boolean insertAtAnchor;
    public boolean addNewButton;
    public int buttonIndex = 1;
    public int targetSlot = 1;
    public int actionIndex = -1;
    public int targetIndex = -1;

    /**
     * Starts the picker for a page and position with room for emptyItems picks. A service has no
     * activity to receive a result, so it starts the picker in a new task, and finishWithItem then
     * broadcasts the pick. An activity waits for a result under request code 4000 and gets a fade
     * transition. Any other kind of context starts nothing.
     */
    public static void startPicker(Context context, int page, int position, int emptyItems) {
        Intent intent = new Intent(context, ActivityPickerAction.class);
        boolean fromService = (context instanceof Service);
        intent.putExtra("fromService", fromService);
        intent.putExtra("launchFromType", 2010);
        intent.putExtra("requestCode", 4000);
        intent.putExtra("page", page);
        intent.putExtra("position", position);
        intent.putExtra("emptyItems", emptyItems);
        intent.putExtra("buttonDisplayPlace", 16);
        if (fromService) {
            // A service has no task of its own to start the picker in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 4000);
            activity.overridePendingTransition(android.R.anim.fade_in,
                                               android.R.anim.fade_out);
        }
    }

    /**
     * Builds the launch intent without starting it. Unlike startPicker it sends no page, position
     * or emptyItems, so onCreate falls back to -1, -1 and 1 and the picker runs in single-select
     * mode.
     */
    public static Intent createIntent(Context context, int buttonDisplayPlace, int launchFromType,
                                      ButtonItem defaultButtonItem) {
        Intent intent = new Intent(context, ActivityPickerAction.class);
        intent.putExtra("launchFromType", launchFromType);
        intent.putExtra("fromService", (context instanceof Service));
        intent.putExtra("requestCode", 4000);
        intent.putExtra("defaultButtonItem", defaultButtonItem);
        intent.putExtra("buttonDisplayPlace", buttonDisplayPlace);
        return intent;
    }

    @Override
    public String getPageName() {
        return "ActionPicker";
    }

    @Override
    public ViewGroup getAdContainer() {
        return binding.adContainer;
    }

    @Override
    public AdConfig getAdRequest() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the launch extras, derives the mode fields and inflates the layout. The pager and tabs
     * are not built here but in LoadItemsTask.onPostExecute, once the lists are filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            fromService = intent.getBooleanExtra("fromService", false);
            launchFromType = intent.getIntExtra("launchFromType", -1);
            defaultButtonItem = (ButtonItem) intent.getParcelableExtra("defaultButtonItem");
            page = intent.getIntExtra("page", -1);
            position = intent.getIntExtra("position", -1);
            // The emptyItems extra becomes the pick limit: for example 3 gives multi-select with
            // up to 3 picks, while 1 or a missing extra gives single select.
            maxSelectable = intent.getIntExtra("emptyItems", 1);
            buttonDisplayPlace = intent.getIntExtra("buttonDisplayPlace", 1);
        }
        // The mode is fixed at creation: later code reads multiSelect, and the mirror fields below
        // copy these values once.
        multiSelect = maxSelectable > 1;
        insertAtAnchor = multiSelect;
        addNewButton = fromService;
        buttonIndex = targetSlot = buttonDisplayPlace;
        actionIndex = targetIndex = position;

        binding = ActivityPickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setTitle(R.string.select_button_action);

        selectionBar = binding.selectionBar;
        doneButton = binding.okButton;
        // The done button is wired only in multi-select; in single select a tap on a row can
        // finish the picker directly through handleItemClick.
        if (multiSelect) {
            doneButton.setOnClickListener(new ActionClickListener(this, 0));
        }

        // The task holds the activity through a weak reference, so once the activity is gone it
        // returns without touching it. Progress is shown right after the task is queued and hidden
        // in onPostExecute.
        new LoadItemsTask(this, launchFromType, buttonDisplayPlace).execute();
        showProgress(null, true);

        // Preset so that leaving by back, or a failed shortcut launch, reports a cancel.
        // finishWithItem replaces it with RESULT_OK for an activity caller.
        setResult(RESULT_CANCELED);
    }

    /**
     * Builds every category list on a background thread and then sets up the pager on the main
     * thread. Built-in entries are inserted at index 0, so they end up in the reverse of the order
     * in which they are added, and a separator added last comes first.
     */
    public static final class LoadItemsTask extends AsyncTask<Void, Void, Void> {

        public final WeakReference<ActivityPickerAction> activityRef;
        public final int launchFromType;
        public final int buttonDisplayPlace;

        public LoadItemsTask(ActivityPickerAction activity, int launchFromType, int buttonDisplayPlace) {
            this.activityRef = new WeakReference<>(activity);
            this.launchFromType = launchFromType;
            this.buttonDisplayPlace = buttonDisplayPlace;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            long start = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ActivityPickerAction activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            // Launch types 2000 to 2006 get a leading custom id 0 entry at the top of each
            // non-empty list; type 2010 from startPicker and any other type get none.
            boolean addSeparator = (this.launchFromType == 2000 ||
                                    this.launchFromType == 2001 ||
                                    this.launchFromType == 2002 ||
                                    this.launchFromType == 2003 ||
                                    this.launchFromType == 2004 ||
                                    this.launchFromType == 2006 ||
                                    this.launchFromType == 2005);

            // general
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 31));
            // Because each add goes to index 0, the display order is the reverse of this code:
            // custom id 11 ends up first and 31 last in this group, with 1 between 27 and 16 when
            // it is present.
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 49));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 21));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 22));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 16));
            // Custom id 1 is left out for type 2010, the type that startPicker sends.
            if (this.launchFromType != 2010) {
                activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 1));
            }
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 27));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 9));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 26));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 8));
            activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 11));

            // For type 2010, unless the display place is already 17, an action type 4 entry with
            // display place 17 and a key from AppFeatureSettings.nextQuickMenuKey goes first. The
            // key is fetched once each time the list is built.
            if (this.launchFromType == 2010 && this.buttonDisplayPlace != 17) {
                ButtonItem.Builder builder = new ButtonItem.Builder(17);
                builder.setPositionAndId(-1);
                builder.actionType = 4;
                builder.argLong = AppFeatureSettings.getInstance().nextQuickMenuKey();
                activity.generalItems.add(0, new ButtonItem(builder));
            }

            final int numGeneralItems = activity.generalItems.size();

            if (addSeparator) {
                activity.generalItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 0));
            }

            // system
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 47));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 46));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 33));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 17));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 6));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 7));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 4));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 20));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 10));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 5));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 3));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 2));
            // Custom id 43 here, and 39 and 40 in the media list, are offered only on API 23 (M)
            // and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 43));
            }
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 45));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 44));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 28));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 29));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 18));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 19));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 15));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 14));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 13));
            activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 12));

            final int numSystemItems = activity.systemItems.size();

            // The size check and addSeparator gate the separator, so a list gets the custom id 0
            // entry only when it has real entries and the launch type asks for separators.
            if (numSystemItems > 0 && addSeparator) {
                activity.systemItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 0));
            }

            // media
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 38));
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 37));
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 36));
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 35));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 39));
            }
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 34));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 40));
            }
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 42));
            activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 41));

            final int numMediaItems = activity.mediaItems.size();

            if (numMediaItems > 0 && addSeparator) {
                activity.mediaItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 0));
            }

            // The collator follows the default locale, so app and shortcut labels are sorted in
            // locale-aware order rather than by raw character codes.
            Collator collator = Collator.getInstance();

            // applications
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = activity.getPackageManager();
            // Each launcher activity that passes the filter becomes one action type 1 item. The
            // list is built unsorted and sorted by label after the loop.
            List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolves) {
                String packageName = resolveInfo.activityInfo.packageName;
                String actName = resolveInfo.activityInfo.name;
                // Skip the lock screen launcher activity
                if (!TextUtils.isEmpty(packageName) &&
                        !"com.obvania.flashlight".equalsIgnoreCase(packageName) &&
                        (TextUtils.isEmpty(actName) || !actName.contains("ActivityLauncherLockScreen"))) {
                    // The icon is stored as an android.resource URI into the other package, so
                    // Glide can load it lazily when the row is bound. If the package context or a
                    // resource name lookup fails, the catch stores a loaded Drawable instead, so
                    // the app is still offered.
                    try {
                        // If no icon resource is found this is 0, the resource name lookups below
                        // then throw, and the entry takes the Drawable fallback.
                        int iconId = resolveInfo.activityInfo.getIconResource();
                        Context pkgContext = activity.createPackageContext(packageName, 0);
                        Resources pkgResources = pkgContext.getResources();
                        Uri pkgIconUri = new Uri.Builder()
                                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                                .authority(packageName)
                                .path(pkgResources.getResourceTypeName(iconId))
                                .path(pkgResources.getResourceEntryName(iconId))
                                .path(String.valueOf(iconId))
                                .build();
                        String name = resolveInfo.activityInfo.loadLabel(pm).toString();
                        ButtonItem.Builder builder = new ButtonItem.Builder(this.buttonDisplayPlace);
                        builder.setPositionAndId(-1);
                        builder.packageName = packageName;
                        builder.actionType = 1;
                        builder.actName = actName;
                        builder.appName = name;
                        builder.customName = name;
                        builder.iconResourceUri = pkgIconUri;
                        activity.appItems.add(new ButtonItem(builder));
                    } catch (Exception e) {
                        String name = resolveInfo.activityInfo.loadLabel(pm).toString();
                        Drawable icon = resolveInfo.activityInfo.loadIcon(pm);
                        ButtonItem.Builder builder = new ButtonItem.Builder(this.buttonDisplayPlace);
                        builder.setPositionAndId(-1);
                        builder.actionType = 1;
                        builder.packageName = packageName;
                        builder.actName = actName;
                        builder.appName = name;
                        builder.customName = name;
                        builder.icon = icon;
                        activity.appItems.add(new ButtonItem(builder));
                    }
                }
            }
            // The app list is sorted before its separator is added, so the separator stays at the
            // top and is not moved by the sort.
            Collections.sort(activity.appItems, new AppLabelComparator(collator));

            if (activity.appItems.size() > 0 && addSeparator) {
                activity.appItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 0));
            }

            // app shortcuts
            intent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
            // Activities that answer ACTION_CREATE_SHORTCUT become action type 3 items flagged as
            // shortcut choosers, and this app's own ones are skipped. Picking one later launches
            // that activity to create the real shortcut.
            resolves = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolve : resolves) {
                String packageName = resolve.activityInfo.packageName;
                String actName = resolve.activityInfo.name;
                if ("com.obvania.buttonmaster".equalsIgnoreCase(packageName)) {
                    continue;
                }

                // If the icon resource can't be resolved, the empty catch drops the entry; unlike
                // the app loop there is no Drawable fallback.
                try {
                    int iconId = resolve.activityInfo.getIconResource();
                    Context pkgContext = activity.createPackageContext(packageName, 0);
                    Resources pkgResources = pkgContext.getResources();
                    Uri pkgIconUri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(packageName)
                            .path(pkgResources.getResourceTypeName(iconId))
                            .path(pkgResources.getResourceEntryName(iconId))
                            .path(String.valueOf(iconId))
                            .build();
                    String name = resolve.activityInfo.loadLabel(pm).toString();
                    ButtonItem.Builder builder = new ButtonItem.Builder(this.buttonDisplayPlace);
                    builder.setPositionAndId(-1);
                    builder.actionType = 3;
                    builder.packageName = packageName;
                    builder.actName = actName;
                    builder.customName = name;
                    builder.shortcutIconUri = pkgIconUri;
                    builder.appShortcutChooser = true;
                    activity.shortcutItems.add(new ButtonItem(builder));
                } catch (Exception e) {
                }
            }
            // The shortcut list is sorted with ShortcutNameComparator before its separator is
            // inserted at index 0.
            Collections.sort(activity.shortcutItems, new ShortcutNameComparator(collator));

            if (activity.shortcutItems.size() > 0 && addSeparator) {
                activity.shortcutItems.add(0, ButtonItem.createButton(this.buttonDisplayPlace, -1, 0));
            }

            return null;
        }

        /**
         * Runs on the main thread: hides the progress, records which categories have entries, and
         * only then creates the pager, so tab positions equal indexes in categories.
         */
        @Override
        protected void onPostExecute(Void result) {
            ActivityPickerAction activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.showProgress(null, false);

            activity.categories.clear();

            // The order of these checks fixes the tab order: general, system, media, applications,
            // app shortcuts. A list with no entries gets no tab.
            if (activity.generalItems.size() > 0) {
                activity.categories.add("GENERAL");
            }
            if (activity.systemItems.size() > 0) {
                activity.categories.add("SYSTEM");
            }
            if (activity.mediaItems.size() > 0) {
                activity.categories.add("MEDIA");
            }
            if (activity.appItems.size() > 0) {
                activity.categories.add("APPLICATIONS");
            }
            if (activity.shortcutItems.size() > 0) {
                activity.categories.add("APP_SHORTCUTS");
            }

            activity.viewPager = activity.binding.viewPager;
            // State saving is off, so the pager and its pages are not restored with the activity.
            // The offscreen limit of 5 keeps up to five pages alive, and each live page keeps its
            // filter receiver registered.
            activity.viewPager.setSaveEnabled(false);
            activity.viewPager.setOffscreenPageLimit(5);
            CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(activity,
                    activity.categories, activity.getLifecycle(), activity.multiSelect);
            activity.viewPager.setAdapter(pagerAdapter);

            activity.tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
            activity.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // TabConfigurator sets up each tab, and attach links tab selection to paging.
            new TabLayoutMediator(activity.tabLayout, activity.viewPager,
                                  new TabConfigurator(activity)).attach();
        }
    }

    /**
     * Makes one page per category key. It keeps the activity's categories list itself, so its
     * count follows any later change to that list.
     */
    public static final class CategoryPagerAdapter extends FragmentStateAdapter {

        public final ArrayList<String> categories;
        public final boolean multiSelect;

        public CategoryPagerAdapter(ActivityPickerAction activity, ArrayList<String> categories,
                                    Lifecycle lifecycle, boolean multiSelect) {
            super(activity.getSupportFragmentManager(), lifecycle);
            this.categories = categories;
            this.multiSelect = multiSelect;
        }

        @Override
        public int getItemCount() {
            return this.categories.size();
        }

        @Override
        public Fragment createFragment(int i) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("actionCategory", this.categories.get(i));
            bundle.putBoolean("isMultipleSelectEnabled", this.multiSelect);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Shows one category list and re-filters it whenever the filter broadcast arrives. Its rows
     * are bound from the hosting activity's lists and selection state.
     */
    public static class CategoryFragment extends Fragment {

        public boolean multiSelect = false;
        public RecyclerView recyclerView;
        public ActionListAdapter adapter = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            FragmentActivity act = getActivity();
            // Under any other host no list or receiver is set up.
            if (!(act instanceof ActivityPickerAction)) {
                return container;
            }
            ActivityPickerAction activity = (ActivityPickerAction) act;

            Bundle bundle = getArguments();
            String actionCategory;
            // Without arguments the key is empty, none of the category branches below matches, and
            // adapter stays null.
            if (bundle != null) {
                actionCategory = bundle.getString("actionCategory", "GENERAL");
                this.multiSelect = bundle.getBoolean("isMultipleSelectEnabled", false);
            } else {
                actionCategory = "";
            }

            View rootView = activity.getLayoutInflater().inflate(R.layout.item_category, null, false);

            this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            if ("GENERAL".equalsIgnoreCase(actionCategory)) {
                this.adapter =
                    new ActionListAdapter(activity, actionCategory,
                                          activity.generalItems, this.multiSelect);
            } else if ("APPLICATIONS".equalsIgnoreCase(actionCategory)) {
                this.adapter =
                    new ActionListAdapter(activity, actionCategory,
                                          activity.appItems, this.multiSelect);
            } else if ("SYSTEM".equalsIgnoreCase(actionCategory)) {
                this.adapter =
                    new ActionListAdapter(activity, actionCategory,
                                          activity.systemItems, this.multiSelect);
            } else if ("MEDIA".equalsIgnoreCase(actionCategory)) {
                this.adapter =
                    new ActionListAdapter(activity, actionCategory,
                                          activity.mediaItems, this.multiSelect);
            } else if ("APP_SHORTCUTS".equalsIgnoreCase(actionCategory)) {
                this.adapter =
                    new ActionListAdapter(activity, actionCategory,
                                          activity.shortcutItems, this.multiSelect);
            }
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager =
                    new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);

            // The receiver is registered each time the view is made and removed in onDestroyView,
            // so only fragments with a live view react to search and selection broadcasts.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obvania.buttonmaster.action.UPDATE_ACTION_LIST_FILTER");
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                .registerReceiver(this.filterReceiver, filter);

            // A fragment whose view is made after a search was typed missed that broadcast, so it
            // applies the stored query here.
            if (!TextUtils.isEmpty(activity.filterQuery)) {
                this.adapter.filter.filter(activity.filterQuery);
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        }

        /**
         * Errors from unregistering are ignored. Clearing the adapter and the view references lets
         * the list and the activity it points to be freed while the fragment object lives on.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            try {
                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                    .unregisterReceiver(this.filterReceiver);
            } catch (Exception e) {}
            if (this.recyclerView != null) {
                this.recyclerView.setAdapter(null);
                this.adapter = null;
                this.recyclerView = null;
            }
        }

        /**
         * A missing filterQuery extra arrives as null, which ButtonItemFilter treats as empty and
         * answers with the whole list. The adapter check covers a broadcast that arrives after
         * onDestroyView.
         */
        public final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                if (action.equalsIgnoreCase("com.obvania.buttonmaster.action.UPDATE_ACTION_LIST_FILTER")) {
                    String filterQuery = intent.getStringExtra("filterQuery");
                    if (CategoryFragment.this.adapter != null) {
                        CategoryFragment.this.adapter.filter.filter(filterQuery);
                    }
                }
            }
        };
    }

    /**
     * Shows a filtered view of one category list. items is the activity's list itself, while
     * filteredItems is a separate list that ButtonItemFilter replaces and that all row binding
     * reads. Rows take their checked and limit state from the activity at bind time, so they
     * change only when the adapter is notified, which the filter run after updateSummary does.
     */
    public static final class ActionListAdapter extends RecyclerView.Adapter
                           implements Filterable {

        public final WeakReference<ActivityPickerAction> activityRef;
        public final ArrayList<ButtonItem> items;
        /**
         * Same WeakReference object as activityRef; selectionMode likewise equals multiSelect.
         */
        public final WeakReference<ActivityPickerAction> actionRef;
        public final boolean selectionMode;
        public final ArrayList<ButtonItem> filteredItems = new ArrayList<>();
        public final ButtonItemFilter filter = new ButtonItemFilter(this);
        public final int iconSize;
        public final boolean multiSelect;
        public final String category;
        public final int rowHeightNormal; // No description row height
        public final int rowHeightWithDesc; // Has description row height

        public ActionListAdapter(ActivityPickerAction activity, String actionCategory,
                                 ArrayList<ButtonItem> actionItemList, boolean multiSelect) {
            this.activityRef = new WeakReference<>(activity);
            this.items = actionItemList;
            this.actionRef = this.activityRef;
            this.selectionMode = multiSelect;
            // Starts unfiltered; filtering only ever clears and refills this list, never the
            // activity's list.
            this.filteredItems.addAll(actionItemList);
            this.iconSize = ButtonMasterUtils.appContext.getResources().getDimensionPixelSize(R.dimen.picker_action_icon_size);
            this.multiSelect = multiSelect;
            this.category = actionCategory;
            this.rowHeightNormal = activity.getResources().getDimensionPixelSize(R.dimen.list_item_height_normal);
            this.rowHeightWithDesc = activity.getResources().getDimensionPixelSize(R.dimen.list_item_height_small);
        }

        @Override
        public int getItemCount() {
            return this.filteredItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_button_action, null, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            if (this.multiSelect) {
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            final ActivityPickerAction activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            final ButtonItem buttonItem = this.filteredItems.get(position);
            // A row gets an add button instead of a checkbox when it is custom id 29 or 31 with no
            // package and no activity name yet, custom id 49, or an action type 3 item still at
            // custom id -1. For example a type 3 shortcut source loaded with id -1 qualifies,
            // while a 29 item that already has a package does not.
            final boolean canAddItem =
                    ((buttonItem.getCustomId() == 29 ||
                      buttonItem.getCustomId() == 31) &&
                        TextUtils.isEmpty(buttonItem.getEffectiveActName()) &&
                        TextUtils.isEmpty(buttonItem.getPackageName())) ||
                        buttonItem.getCustomId() == 49 ||
                        (buttonItem.getActionType() == 3 &&
                         buttonItem.getCustomId() == -1);

            boolean canProceed = true;
            if (this.multiSelect) {
                holder.checkFrame.setVisibility(View.VISIBLE);
                boolean checked;
                // Limit check: once selectedCount reaches maxSelectable, every unchecked row loses
                // its checkbox, its add button and its row click. For example with a limit of 3
                // and three picks, any unpicked row does nothing when tapped, while picked rows
                // stay active.
                int currentCount = activity.selectedCount;
                if (buttonItem.getCustomId() == 31 ||
                    buttonItem.getActionType() == 3) {
                    checked = (activity.findSelected(buttonItem) != null);
                } else {
                    checked = (activity.findSelected(buttonItem) != null);
                }
                holder.checkBox.setChecked(checked);
                if (currentCount >= activity.maxSelectable &&
                        !holder.checkBox.isChecked()) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    canProceed = false;
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.checkBox.setOnClickListener(null);
                } else if (canAddItem) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setImageResource(R.drawable.ic_action_content_add);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    holder.checkBox.setOnClickListener(null);
                    holder.addButton.setOnClickListener(new SettingsClickListener(this, 2, buttonItem));
                } else {
                    holder.addButton.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.addButton.setOnClickListener(null);
                    holder.checkBox.setOnClickListener(new CheckboxListener(this, holder, buttonItem, 2));
                }
            } else {
                holder.checkFrame.setVisibility(View.GONE);
            }

            // Rows over the limit get no row click. Every other row goes through
            // ItemRowClickListener, which receives the canAddItem flag.
            if (canProceed) {
                holder.itemView.setOnClickListener(new ItemRowClickListener(this, canAddItem, buttonItem, holder));
            } else {
                holder.itemView.setOnClickListener(null);
            }

            // Action types 2 and 4 are tinted with the theme accent, with Color.RED passed as the
            // fallback; other types have their tint cleared, because a recycled view keeps the
            // tint of the row it showed before.
            if (buttonItem.getActionType() != 2 &&
                    buttonItem.getActionType() != 4) {
                holder.iconView.clearColorFilter();
            } else {
                holder.iconView.setColorFilter(ViewUtils.getThemeColor(activity, R.attr.colorAccent, Color.RED),
                                               PorterDuff.Mode.SRC_IN);
            }

            // A stored resource URI is loaded by Glide and scaled to iconSize. Otherwise the
            // item's own icon is used, which covers apps whose package resources could not be
            // resolved during loading.
            Uri iconUri = buttonItem.getIconResourceUri();
            if (iconUri != null) {
                com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(activity).load(iconUri);
                request.override(this.iconSize, this.iconSize).fitCenter()
                        .into(holder.iconView);
            } else {
                holder.iconView.setImageDrawable(buttonItem.loadIcon2(false));
            }

            // Custom id -1 with action type 0 shows a fixed prompt instead of its name, and ids 49
            // to 53 all share one combined label built from two strings.
            if (buttonItem.getCustomId() == -1 && buttonItem.getActionType() == 0) {
                holder.nameView.setText(R.string.select_application);
            }
            else if (buttonItem.getCustomId() != 49 &&
                     buttonItem.getCustomId() != 50 &&
                     buttonItem.getCustomId() != 51 &&
                     buttonItem.getCustomId() != 52 &&
                     buttonItem.getCustomId() != 53) {
                holder.nameView.setText(buttonItem.getDisplayName());
            } else {
                holder.nameView.setText(ButtonMasterUtils.formatLocalized(
                        activity, "%1$s (%2$s)", activity.getString(R.string.floating_button),
                        activity.getString(R.string.search_provider)));
            }

            // Reset first, because a recycled holder keeps the description and visibility of the
            // row it showed before.
            holder.bottomBorder.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
            holder.descView.setText("");

            if (buttonItem.getCustomId() == 29 &&
                TextUtils.isEmpty(buttonItem.getPackageName())) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(R.string.desc_all_account_sync);
            } else if (buttonItem.getCustomId() == 46) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(R.string.desc_lock_screen);
            } else if (buttonItem.getCustomId() == 47) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(R.string.desc_terminate_process);
            } else if (buttonItem.getCustomId() == 21) {
                if (DisplayUtils.isTablet(activity)) {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(R.string.desc_separator);
                } else {
                    holder.descView.setVisibility(View.GONE);
                }
                holder.bottomBorder.setVisibility(View.GONE);
            } else if (buttonItem.getCustomId() == 50) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(activity.getString(R.string.msg_visit_any_app,
                                        activity.getString(R.string.floating_button)));
            } else if (buttonItem.getCustomId() == 51) {
                // The seconds value is widened to milliseconds as a long. Under a minute it shows
                // whole seconds, otherwise whole minutes rounded down: for example 15 gives 15000
                // ms and the _second plural with 15, while 90 gives 90000 ms and the _minute
                // plural with 1, dropping the extra 30 s.
                long durationMillis = buttonItem.getDurationSeconds() * 1000L;
                String duration;
                if (durationMillis < 60_000L) {
                    int sec = (int) (durationMillis / 1_000L);
                    duration = activity.getResources()
                                   .getQuantityString(R.plurals._second, sec, sec);
                } else {
                    int min = (int) (durationMillis / 60_000L);
                    duration = activity.getResources()
                                   .getQuantityString(R.plurals._minute, min, min);
                }
                String desc =
                    ButtonMasterUtils.formatLocalized(
                        activity, "%1$s (%2$s)",
                        activity.getString(R.string.msg_visit_home_launcher,
                                           activity.getString(R.string.floating_button)),
                        duration);
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(desc);
            } else if (buttonItem.getCustomId() == 52) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(activity.getString(R.string.msg_visit_any_app_wo_home,
                                        activity.getString(R.string.floating_button)));
            } else if (buttonItem.getCustomId() == 53) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(activity.getString(R.string.msg_visit_any_app_ignore_home));
            } else if (buttonItem.getCustomId() == 23) {
                // Custom ids 23, 24 and 25 show their action name followed by the not-supported
                // message in brackets.
                String desc =
                    String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.action_reboot),
                        activity.getString(R.string.msg_feature_not_supported));
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(desc);
            } else if (buttonItem.getCustomId() == 24) {
                String desc =
                    String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.action_quick_reboot),
                        activity.getString(R.string.msg_feature_not_supported));
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(desc);
            } else if (buttonItem.getCustomId() == 25) {
                String desc =
                    String.format(Locale.getDefault(), "%s (%s)",
                        activity.getString(R.string.action_boot_into_recovery),
                        activity.getString(R.string.msg_feature_not_supported));
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(desc);
            } else {
                holder.descView.setVisibility(View.GONE);
            }

            // A row that shows a description gets the height for rows with a description, and
            // every other row gets the normal height. Both heights are read once in the
            // constructor.
            if (holder.descView.getVisibility() == View.VISIBLE) {
                holder.itemView.setMinimumHeight(this.rowHeightWithDesc);
            } else {
                holder.itemView.setMinimumHeight(this.rowHeightNormal);
            }

            // Only custom ids 21, 50, 51, 52 and 53 get a settings button, each with its own
            // listener type and index. All other rows hide it, so a recycled view does not keep a
            // stale button.
            if (buttonItem.getCustomId() == 21) {
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setOnClickListener(new ActionClickListener(activity, 1));
            } else if (buttonItem.getCustomId() == 51) {
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setOnClickListener(new ItemActionListener(activity, 0));
            } else if (buttonItem.getCustomId() == 52) {
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setOnClickListener(new ActionClickListener(activity, 2));
            } else if (buttonItem.getCustomId() == 50) {
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setOnClickListener(new ItemActionListener(activity, 1));
            } else if (buttonItem.getCustomId() == 53) {
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setOnClickListener(new ActionClickListener(activity, 3));
            } else {
                holder.settingButton.setVisibility(View.GONE);
            }
        }

        @Override
        public Filter getFilter() {
            return this.filter;
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so binding a row needs no view
     * lookups.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final View bottomBorder;
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView descView;
        public final View checkFrame;
        public final AppCompatCheckBox checkBox;
        public final ImageView addButton;
        public final View settingButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bottomBorder =
                itemView.findViewById(R.id.bottomBorder);
            iconView =
                (ImageView) itemView.findViewById(R.id.imageViewIcon);
            nameView =
                (TextView) itemView.findViewById(R.id.textViewName);
            descView =
                (TextView) itemView.findViewById(R.id.textViewDesc);
            checkFrame =
                itemView.findViewById(R.id.frameLayout);
            checkBox =
                (AppCompatCheckBox) itemView.findViewById(R.id.checkboxActionAdd);
            addButton =
                (ImageView) itemView.findViewById(R.id.imageViewAdd);
            settingButton =
                itemView.findViewById(R.id.settingButton);
        }
    }

    /**
     * A negative count shows the plain category name; zero or more appends the number in brackets,
     * so 4 for the general tab gives the general name followed by (4). An unknown key leaves the
     * tab unchanged. ButtonItemFilter passes -1 for an empty query and the filtered row count
     * otherwise.
     */
    public void setTabTitle(final TabLayout.Tab tab, final String category, int count) {
        CharSequence title;
        if ("GENERAL".equalsIgnoreCase(category)) {
            if (count >= 0) {
                title = String.format(Locale.getDefault(), "%1$s (%2$d)",
                            getString(R.string.action_category_general), count);
                tab.setText(title);
            } else {
                tab.setText(R.string.action_category_general);
            }
        }
        else
        if ("APPLICATIONS".equalsIgnoreCase(category)) {
            if (count >= 0) {
                title = String.format(Locale.getDefault(), "%1$s (%2$d)",
                            getString(R.string.action_category_app), count);
                tab.setText(title);
            } else {
                tab.setText(R.string.action_category_app);
            }
        }
        else
        if ("SYSTEM".equalsIgnoreCase(category)) {
            if (count >= 0) {
                title = String.format(Locale.getDefault(), "%1$s (%2$d)",
                            getString(R.string.action_category_system), count);
                tab.setText(title);
            } else {
                tab.setText(R.string.action_category_system);
            }
        }
        else
        if ("MEDIA".equalsIgnoreCase(category)) {
            if (count >= 0) {
                title = String.format(Locale.getDefault(), "%1$s (%2$d)",
                            getString(R.string.action_category_media), count);
                tab.setText(title);
            } else {
                tab.setText(R.string.action_category_media);
            }
        }
        else
        if ("APP_SHORTCUTS".equalsIgnoreCase(category)) {
            if (count >= 0) {
                title = String.format(Locale.getDefault(), "%1$s (%2$d)",
                            getString(R.string.action_category_shortcut), count);
                tab.setText(title);
            } else {
                tab.setText(R.string.action_category_shortcut);
            }
        }
    }

    /**
     * Shared step after every selection change. It sets the done button text to the add label with
     * picked/limit (for example 2 picks of 3 gives (2/3)), hides the selection bar while nothing
     * is picked, and sends the current query again. Every live fragment then re-filters and
     * re-binds its rows with the new checked and limit state.
     */
    public void updateSummary() {
        int maxSelectable = this.maxSelectable;
        setTitle(R.string.select_button_action);

        this.doneButton.setText(String.format(Locale.getDefault(), "%s (%d/%d)",
                                              getString(R.string.add), this.selectedCount, maxSelectable));
        this.selectionBar.setVisibility(this.selectedCount <= 0 ? View.GONE : View.VISIBLE);
        Intent intent = new Intent("com.obvania.buttonmaster.action.UPDATE_ACTION_LIST_FILTER");
        intent.putExtra("filterQuery", this.filterQuery);
        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
    }

    /**
     * Returns the picked entry that matches item, or null. Both must have the same action type.
     * Type 1 matches on package name ignoring case, and a picked entry with an empty package never
     * matches. Any two type 4 items match. Type 2 needs the same custom id, and id 29 also needs
     * an equal getId, while id 31 with a different getId does not match. Type 3 matches on getId.
     * Null entries are skipped.
     */
    public ButtonItem findSelected(ButtonItem item) {
        ButtonItem found = null;
        for (ButtonItem selected : this.selectedItems) {
            if (selected == null) {
                continue;
            }
            if (selected.getActionType() == 1 &&
                    item.getActionType() == 1) {
                if (!TextUtils.isEmpty(selected.getPackageName()) &&
                        selected.getPackageName().equalsIgnoreCase(item.getPackageName())) {
                    found = selected;
                    break;
                }
            } else if (selected.getActionType() == 4 &&
                    item.getActionType() == 4) {
                found = selected;
                break;
            }
            else if (selected.getActionType() == 2 &&
                       item.getActionType() == 2) {
                if (selected.getCustomId() == item.getCustomId()) {
                    if (selected.getCustomId() == 29) {
                        if (selected.getId() == item.getId()) {
                            found = selected;
                            break;
                        }
                    } else if (selected.getCustomId() == 31 &&
                               selected.getId() != item.getId()) {
                        // Same action with a different id counts as a separate entry.
                    } else {
                        found = selected;
                        break;
                    }
                }
            }
            else if (selected.getActionType() == 3 &&
                       item.getActionType() == 3) {
                if (selected.getId() == item.getId()) {
                    found = selected;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Offers seven fixed durations from 5 seconds to 30 minutes with none preselected. The choice
     * goes to DurationChoiceListener, built with this activity, the item and 1.
     */
    public void showDurationDialog(ButtonItem item) {
        String[] durations = new String[7];
        durations[0] = getResources().getQuantityString(R.plurals._second, 5, 5);
        durations[1] = getResources().getQuantityString(R.plurals._second, 15, 15);
        durations[2] = getResources().getQuantityString(R.plurals._minute, 1, 1);
        durations[3] = getResources().getQuantityString(R.plurals._minute, 2, 2);
        durations[4] = getResources().getQuantityString(R.plurals._minute, 5, 5);
        durations[5] = getResources().getQuantityString(R.plurals._minute, 10, 10);
        durations[6] = getResources().getQuantityString(R.plurals._minute, 30, 30);
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(true);
        fragment.titleResId = R.string.hide_duration;
        fragment.setChoiceItems(durations, -1, new DurationChoiceListener(this, item, 1), true);
        fragment.show(getSupportFragmentManager(), "hide fb btn duration dlg");
    }

    /**
     * Detaches the pager adapter and unregisters shortcutReceiver. That receiver is registered
     * only after a shortcut source was launched, so any error from the call is just logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        try {
            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                .unregisterReceiver(this.shortcutReceiver);
        } catch (Exception e) {
            ViewUtils.logError(LOG_TAG, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                // Request 100 is the shortcut source started by handleItemClick. The whole result
                // intent is forwarded, because shortcutReceiver reads the name, icons and launch
                // intent from it. A result without a launch intent shows the not-supported toast
                // instead.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    if (shortcutIntent == null) {
                        ButtonMasterUtils.showLongToast(this, getString(R.string.msg_feature_not_supported));
                    } else {
                        Intent intent = new Intent("com.obvania.buttonmaster.action.CREATE_APP_SHORTCUT");
                        intent.putExtra("shortcutIntent", data);
                        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
                    }
                }
                // Runs for every request-100 result, a cancel included, so the rows are re-bound
                // either way.
                updateSummary();
                break;

            default:
                break;
        }
    }

    /**
     * Each text change stores the query and broadcasts it, so every live category page filters at
     * once, not just the visible tab. Submit returns false and is left to the search view's
     * default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_picker, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null) {
            item.getIcon().setColorFilter(ViewUtils.getThemeColor(this, R.attr.colorAccent, Color.RED),
                                          PorterDuff.Mode.SRC_IN);
            this.searchView = (SearchView) item.getActionView();
            this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterQuery = newText;

                    Intent intent = new Intent("com.obvania.buttonmaster.action.UPDATE_ACTION_LIST_FILTER");
                    intent.putExtra("filterQuery", filterQuery);
                    LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
                    return true;
                }
            });
            this.searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(2, this));
            this.searchView.setOnCloseListener(new ChooserCallback(this));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * While search is active, back collapses the search view and clears the flag instead of
     * leaving the screen.
     */
    @Override
    public void handleBackPressed() {
        if (this.searchActive) {
            if (this.searchView != null) {
                this.searchView.onActionViewCollapsed();
            }
            if (this.searchActive) {
                this.searchActive = false;
            }
        } else {
            super.handleBackPressed();
        }
    }

    public static void launchForSlot(Context context, int page, int position, int emptyItems) {
        startPicker(context, page, position, emptyItems);
    }

    /**
     * Both selectItem and applyItem go through handleItemClick, so the outcome depends on
     * multiSelect and on the item as described there.
     */
    public static void selectItem(ActivityPickerAction activity, ButtonItem item) {
        handleItemClick(activity, item);
    }

    public static void applyItem(ActivityPickerAction activity, ButtonItem item) {
        handleItemClick(activity, item);
    }

    public ButtonItem findSelectedItem(ButtonItem item) {
        return findSelected(item);
    }

    /**
     * Only opens the duration dialog for the item; no list is changed here.
     */
    public void insertItem(ButtonItem item) {
        showDurationDialog(item);
    }

    /**
     * Both returnResult and selectAction finish at once with the item, in either mode.
     */
    public void returnResult(ButtonItem item) {
        finishWithItem(item);
    }

    public void selectAction(ButtonItem item) {
        finishWithItem(item);
    }

    /** Sets count first: selectedCount follows it, then the rows and the done button. */
    public void refresh() {
        selectedCount = count;
        updateSummary();
    }

    public void updateTitle() {
        updateSummary();
    }

    public void updateViews() {
        updateSummary();
    }

    /** A set-up dialog was cancelled: nothing is picked, the rows are bound again. */
    public void cancelPicking() {
        updateSummary();
    }

    /**
     * Multi-select: a configured account item joins the list after the account row and the
     * selection.
     */
    public void pickItem(ButtonItem item) {
        // The item goes right after the first custom id 29 row of the system list. If there is no
        // such row it is only added to the selection.
        for (int i = 0; i < actionItems.size(); i++) {
            if (actionItems.get(i).getCustomId() == 29) {
                actionItems.add(i + 1, item);
                break;
            }
        }
        selectedItems.add(item);
        selectedCount = selectedItems.size();
        updateSummary();
    }

    /**
     * Returns one item together with the launch type, page and position. A picker started from a
     * service has no caller waiting for a result, so the data goes out as a local broadcast with
     * the add-new action; an activity caller gets RESULT_OK. Either way the picker closes with a
     * fade.
     */
    public void finishWithItem(ButtonItem itemReceived) {
        Intent intent = new Intent();
        intent.putExtra("buttonItem", itemReceived);
        intent.putExtra("launchFromType", this.launchFromType);
        intent.putExtra("page", this.page);
        intent.putExtra("position", this.position);

        if (this.fromService) {
            intent.setAction("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in,
                                  android.R.anim.fade_out);
    }

    /**
     * One second after the content is ready, a RefreshTaskDispatcher built with 27 and this
     * activity is posted.
     */
    @Override
    public void onContentReady() {
        super.onContentReady();
        postDelayed(new callbacks.RefreshTaskDispatcher(27, this), 1_000L);
    }

    /**
     * Turns the shortcut result forwarded by onActivityResult into a ButtonItem. It unregisters
     * itself on the first matching broadcast, so each launch of a shortcut source yields at most
     * one item. In multi-select the item is inserted after its source row and picked; otherwise
     * the picker finishes with it.
     */
    public final BroadcastReceiver shortcutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase("com.obvania.buttonmaster.action.CREATE_APP_SHORTCUT")) {
                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                    .unregisterReceiver(shortcutReceiver);
                Intent shortcutIntent = intent.getParcelableExtra("shortcutIntent");
                if (shortcutIntent == null) {
                    return;
                }

                // Reads the legacy shortcut extras: launch intent, label, and either a bitmap icon
                // or an icon resource. A bitmap wins when both are present.
                Intent launchIntent = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                String name = shortcutIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Parcelable iconResource = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                Bitmap icon = null;
                Intent.ShortcutIconResource iconRes = null;
                Parcelable iconParcel = shortcutIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                if (iconParcel instanceof Bitmap) {
                    icon = (Bitmap) iconParcel;
                } else if (iconResource instanceof Intent.ShortcutIconResource) {
                    iconRes = (Intent.ShortcutIconResource) iconResource;
                }
                ShortcutBuilder builder = ShortcutBuilder.getInstance();
                builder.setLabel(name);
                builder.setBitmap(icon);
                builder.setIconResource(iconRes);
                builder.setIntent(launchIntent);
                Uri iconUri = builder.buildIconUri();
                if (iconUri == null) {
                    // Use the target app's icon when the shortcut has none
                    try {
                        PackageManager pm = ButtonMasterUtils.appContext.getPackageManager();
                        String targetPackage = launchIntent.getComponent().getPackageName();
                        ApplicationInfo appInfo = pm.getApplicationInfo(targetPackage, 0);
                        if (appInfo != null && appInfo.icon != 0) {
                            builder.setIconUri(Uri.parse("android.resource://" + targetPackage + "/" + appInfo.icon));
                        }
                    } catch (Exception e) {
                        ViewUtils.logError(LOG_TAG, e.getMessage());
                    }
                }
                builder.prepare();

                ButtonItem newItem =
                    ButtonItem.createButton(buttonDisplayPlace, -1, builder.getCustomId());
                // The new item records the source activity's package and class from the pending
                // fields, not the shortcut's target.
                newItem.setPackageName(pendingPackage);
                newItem.setActName(pendingActName);
                newItem.setIconResourceUri(builder.buildIconUri());

                if (multiSelect) {
                    // The item is inserted after the first shortcut row whose package and activity
                    // name match the source, ignoring case. With no match it is only added to the
                    // selection.
                    for (int i = 0; i < shortcutItems.size(); i++) {
                        ButtonItem item = shortcutItems.get(i);
                        if (!TextUtils.isEmpty(item.getPackageName()) &&
                                item.getPackageName().equalsIgnoreCase(pendingPackage) &&
                                !TextUtils.isEmpty(item.getEffectiveActName()) &&
                                item.getEffectiveActName().equalsIgnoreCase(pendingActName)) {
                            shortcutItems.add(i + 1, newItem);
                            break;
                        }
                    }
                    selectedItems.add(newItem);
                    selectedCount = selectedItems.size();
                    updateSummary();
                } else {
                    finishWithItem(newItem);
                }
            }
        }
    };

    /**
     * Decides what a tapped item does. In multi-select, shortcut sources, custom id 49, and custom
     * id 29 or 31 items with no package and activity name first open an activity or dialog, and
     * anything else is added to selectedItems at once. In single select the same kinds open their
     * activity or dialog, and anything else finishes the picker with the item. The single-select
     * branches for 29 and 31 act on every such item, whatever its package.
     */
    public static void handleItemClick(ActivityPickerAction activity, ButtonItem item) {
        BroadcastReceiver shortcutReceiver = activity.shortcutReceiver;
        if (activity.multiSelect) {
            // Only shortcut sources still at custom id -1 are launched here.
            if (item.isAppShortcutChooser() && item.getCustomId() == -1) {
                try {
                    // The source names are kept for shortcutReceiver, which runs only after
                    // onActivityResult sends the result on.
                    activity.pendingPackage = item.getPackageName();
                    activity.pendingActName = item.getEffectiveActName();
                    Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    intent.setComponent(new ComponentName(item.getPackageName(),
                                                          item.getEffectiveActName()));
                    // The receiver is registered after the launch. The result can only come back
                    // in a later onActivityResult on the main thread, so it is in place in time.
                    activity.startActivityForResult(intent, 100);

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.obvania.buttonmaster.action.CREATE_APP_SHORTCUT");
                    LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                        .registerReceiver(shortcutReceiver, filter);
                } catch (SecurityException e) {
                    Analytics.logException("create app shortcut", e);
                    ButtonMasterUtils.showLongToast(activity,
                            activity.getString(R.string.msg_app_is_not_installed));
                }
            } else if (item.getCustomId() == 49) {
                // Titles and descriptions are parallel arrays: index i in each describes the same
                // choice. This multi-select dialog uses DurationChoiceListener with 0 and sets a
                // dismiss listener, while the single-select dialog further down uses
                // ChoiceListener with 3 and sets none.
                String[] durationTitles = {
                    activity.getString(R.string.msg_visit_any_app,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_home_launcher,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_any_app_wo_home,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_any_app_ignore_home)
                };
                String[] descriptions = {
                    activity.getString(R.string.msg_visit_any_app_desc,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_home_launcher_desc,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_any_app_wo_home_desc,
                                       activity.getString(R.string.floating_button)),
                    activity.getString(R.string.msg_visit_any_app_ignore_home_desc,
                                       activity.getString(R.string.floating_button))
                };
                AlertDialogFragment fragment = AlertDialogFragment.newInstance(true);
                fragment.dismissListener = new ChooserCallback(activity);
                DurationChoiceListener chooserCallback = new DurationChoiceListener(activity, item, 0);
                fragment.itemTitles = durationTitles;
                fragment.itemDescriptions = descriptions;
                fragment.itemListener = chooserCallback;
                fragment.checkedItem = -1;
                fragment.singleChoice = true;
                fragment.titleResId = R.string.msg_select_chooser_action;
                fragment.show(activity.getSupportFragmentManager(), "hide fb btn chooser dlg");
            } else {
                int customId = item.getCustomId();
                // A 29 item that still lacks a package and activity name opens the account picker,
                // while one that has them is picked like any other item.
                if (customId == 29) {
                    if (TextUtils.isEmpty(item.getPackageName()) &&
                            TextUtils.isEmpty(item.getEffectiveActName())) {
                        // On API 26 and later a missing READ_CONTACTS permission is requested, the
                        // rows are re-bound and the click ends there without a dialog. Below API
                        // 26 the dialog opens without the check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String[] perms =
                                DisplayUtils.concatAll(new String[][]{{
                                    Manifest.permission.READ_CONTACTS
                                }});
                            if (PermissionRequester.hasMissingPermission(perms)) {
                                if (activity.permissionRequester == null) {
                                    activity.permissionRequester = new PermissionRequester(activity);
                                }
                                activity.permissionRequester.requestPermissions(perms, false);
                                activity.updateSummary();
                                return;
                            }
                        }
                        // An earlier dialog under the same tag is removed first, so two account
                        // pickers are never stacked. The OPEN_WEB dialogs below do the same.
                        ButtonMasterUtils.removeFragmentByTag(
                            activity.getSupportFragmentManager(), "SYNC_ACCOUNT");
                        AccountPickerDialog dialog = new AccountPickerDialog();
                        dialog.setCancelable(false);
                        dialog.callback =
                            new AccountSyncListener(activity);
                        dialog.show(activity.getSupportFragmentManager(), "SYNC_ACCOUNT");
                    } else {
                        activity.selectedItems.add(item);
                        activity.selectedCount = activity.selectedItems.size();
                        activity.updateSummary();
                    }
                } else if (item.getCustomId() == 31) {
                    if (TextUtils.isEmpty(item.getPackageName()) &&
                            TextUtils.isEmpty(item.getEffectiveActName())) {
                        // Works on a clone, so the list row keeps its empty fields and still shows
                        // the add button. With a default item, its activity name and URI-encoded
                        // package name are copied onto the clone.
                        ButtonItem buttonItem = item.clone();
                        if (activity.defaultButtonItem != null) {
                            buttonItem.setActName(activity.defaultButtonItem.getEffectiveActName());
                            String searchQuery =
                                activity.defaultButtonItem.getPackageName();
                            buttonItem.setPackageName(Uri.encode(searchQuery));
                        }
                        ButtonMasterUtils.removeFragmentByTag(
                            activity.getSupportFragmentManager(), "OPEN_WEB");
                        ButtonEditFragment dialog = ButtonEditFragment.newInstance(buttonItem);
                        dialog.setCancelable(false);
                        dialog.dismissCallback = new DialogCallback(18);
                        dialog.resultListener =
                            new TabConfigurator(activity);
                        dialog.show(activity.getSupportFragmentManager(), "OPEN_WEB");
                    } else {
                        activity.selectedItems.add(item);
                        activity.selectedCount = activity.selectedItems.size();
                        activity.updateSummary();
                    }
                } else {
                    activity.selectedItems.add(item);
                    activity.selectedCount = activity.selectedItems.size();
                    activity.updateSummary();
                }
            }
        }
        else
        if (item.isAppShortcutChooser()) {
            try {
                Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                intent.setComponent(new ComponentName(item.getPackageName(), item.getEffectiveActName()));
                activity.startActivityForResult(intent, 100);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvania.buttonmaster.action.CREATE_APP_SHORTCUT");
                LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext)
                    .registerReceiver(shortcutReceiver, filter);
            } catch (SecurityException e) {
                Analytics.logException("create app shortcut", e);
                ButtonMasterUtils.showLongToast(activity,
                        activity.getString(R.string.msg_app_is_not_installed));
                activity.setResult(RESULT_CANCELED);
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in,
                                                   android.R.anim.fade_out);
            }
        }
        else
        if (item.getCustomId() == 49) {
            String[] durationTitles = {
                activity.getString(R.string.msg_visit_any_app,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_home_launcher,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_any_app_wo_home,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_any_app_ignore_home)
            };
            String[] descriptions = {
                activity.getString(R.string.msg_visit_any_app_desc,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_home_launcher_desc,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_any_app_wo_home_desc,
                                   activity.getString(R.string.floating_button)),
                activity.getString(R.string.msg_visit_any_app_ignore_home_desc,
                                   activity.getString(R.string.floating_button))
            };
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(true);
            ChoiceListener chooserCallback =
                new ChoiceListener(activity, 3, item);
            fragment.itemTitles = durationTitles;
            fragment.itemDescriptions = descriptions;
            fragment.itemListener = chooserCallback;
            fragment.checkedItem = -1;
            fragment.singleChoice = true;
            fragment.titleResId = R.string.msg_select_chooser_action;
            fragment.show(activity.getSupportFragmentManager(), "hide fb btn chooser dlg");
        }
        else
        if (item.getCustomId() == 29) {
            String[] perms =
                DisplayUtils.concatAll(new String[][]{{
                    Manifest.permission.READ_CONTACTS
                }});
            if (PermissionRequester.hasMissingPermission(perms)) {
                if (activity.permissionRequester == null) {
                    activity.permissionRequester = new PermissionRequester(activity);
                }
                activity.permissionRequester.requestPermissions(perms, false);
                activity.updateSummary();
            } else {
                ButtonMasterUtils.removeFragmentByTag(
                    activity.getSupportFragmentManager(), "SYNC_ACCOUNT");
                AccountPickerDialog dialog = new AccountPickerDialog();
                dialog.setCancelable(false);
                dialog.callback =
                        new AccountPickerCallback(activity);
                dialog.show(activity.getSupportFragmentManager(), "SYNC_ACCOUNT");
            }
        }
        else
        if (item.getCustomId() == 31) {
            // Here the default item's activity name and encoded package are written onto the list
            // row itself before it is cloned, so the row keeps these values afterwards.
            if (activity.defaultButtonItem != null) {
                item.setActName(activity.defaultButtonItem.getEffectiveActName());
                item.setPackageName(Uri.encode(activity.defaultButtonItem.getPackageName()));
            }
            ButtonMasterUtils.removeFragmentByTag(
                activity.getSupportFragmentManager(), "OPEN_WEB");
            ButtonEditFragment dialog = ButtonEditFragment.newInstance(item.clone());
            dialog.setCancelable(false);
            dialog.dismissCallback =
                new callbacks.CallbackDispatcher(19);
            dialog.resultListener = new ChooserCallback(activity);
            dialog.show(activity.getSupportFragmentManager(), "OPEN_WEB");
        } else {
            // Any other item ends the picker at once with the item as the result.
            activity.finishWithItem(item);
        }
    }
}
