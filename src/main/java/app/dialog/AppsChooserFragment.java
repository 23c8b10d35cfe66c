/*
 * Shows the device's launchable apps as a checkable list inside a dialog. onCreate picks the title
 * and buttons from titleMode and multiSelect, then starts LoadAppsTask. The task builds AppItems
 * in the background, adds the home, dialer and keyboard entries where needed, sorts them with
 * AppComparator and hands them to a new AppsAdapter. Clicks in the adapter change each item's
 * selected flag in place. In multi-select mode onDestroy passes the adapter's item list to the
 * callback, and selectedPackages, filled before the task runs, decides which rows start checked.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import compat.ActionListener;
import app.analytics.Analytics;
import listener.ClickListener;
import app.core.DialogCallback;
import app.logging.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AppsChooserFragment extends AlertDialogFragment {

    public static final int INITIAL_STATE = 0;
    public static final int DEFAULT_INDEX = INITIAL_STATE;

    public View rootView;
    public ListView listView;
    public ChooserCallback callback;

    public int titleMode = 0;
    public boolean multiSelect = false;

    /**
     * Package names to show as checked; the load task copies it and onDestroy clears it, both
     * while holding its lock.
     */
    public final HashSet selectedPackages = new HashSet();

    /** Preselects these packages; null preselects none. */
    public final void setSelectedPackages(java.util.Set<String> packages) {
        // Adds to the current set rather than replacing it, so repeated calls add up; it only
        // affects rows if it runs before the load task copies the set.
        if (packages != null) {
            selectedPackages.addAll(packages);
        }
    }

    public AppsChooserFragment.LoadAppsTask loadTask;
    public AppsAdapter adapter;

    public interface ChooserCallback {
        /**
         * Receives every loaded item with its selected flag, not only the checked ones, or an
         * empty list if loading never finished.
         */
        void onAppsChosen(ArrayList items);

        void onCancel();
    }

    /**
     * Title and buttons are set before the task starts, and each call of onCreate starts a fresh
     * load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ViewUtils.initialize();
        super.onCreate(savedInstanceState);
        rootView = getActivity().getLayoutInflater().inflate(R.layout.account_list, null);
        listView = rootView.findViewById(R.id.apps_list);

        // Any titleMode other than 0 or 1 leaves titleRes as it was.
        if (titleMode == 0) {
            titleRes = R.string.auto_hide_in_apps;
        } else if (titleMode == 1) {
            titleRes = R.string.auto_show_in_apps;
        }
        customView = rootView;

        // With multiSelect the positive button reads done; without it the positive button reads
        // cancel and an extra negative button is added.
        if (multiSelect) {
            positiveListener = new DialogCallback(7);
            positiveTextRes = R.string.done;
        } else {
            positiveListener = new ActionListener(4, this);
            positiveTextRes = android.R.string.cancel;
        }

        if (!multiSelect) {
            setNegativeButton(R.string.action_turn_on, new ClickListener(3, this), true);
        }

        Analytics.logScreen("AppsChooser");

        loadTask = new LoadAppsTask(this);
        loadTask.execute();
    }

    /**
     * Reports to the callback first, while adapter and its items still exist, and only then clears
     * state; cancelling the task means AsyncTask will not call onPostExecute on the torn-down
     * fragment.
     */
    @Override
    public final void onDestroy() {
        ViewUtils.initialize();
        super.onDestroy();
        if (multiSelect && callback != null) {
            if (adapter != null) {
                ArrayList list = adapter.items;
                callback.onAppsChosen(list);
            } else {
                ArrayList items = new ArrayList<>();
                callback.onAppsChosen(items);
            }
        }
        synchronized (selectedPackages) {
            selectedPackages.clear();
        }
        callback = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        setLoading(false);
    }

    /**
     * 0 is VISIBLE and 8 is GONE for the progress view; the list uses 4, INVISIBLE, so it keeps
     * its layout space while hidden.
     */
    public final void setLoading(boolean active) {
        View progressBar = rootView.findViewById(R.id.apps_loading);
        progressBar.setVisibility(active ? 0 : 8);
        if (listView != null) {
            listView.setVisibility(active ? 4 : 0);
        }
    }

    /**
     * A row's data: the adapter shows icon if set, otherwise loads iconUri, otherwise a default
     * drawable.
     */
    public static final class AppItem {
        public Drawable icon;
        public Uri iconUri;
        public String label;
        public String packageName;
        public boolean selected = false;
    }

    /**
     * Holds the fragment weakly so a running load does not keep it alive; every callback checks
     * for null first.
     */
    public static final class LoadAppsTask extends AsyncTask<Void, Object, List<AppsChooserFragment.AppItem>> {

        public final WeakReference<AppsChooserFragment> fragment;

        public LoadAppsTask(AppsChooserFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        /**
         * Returns null when the fragment is gone or not attached to an activity, and onPostExecute
         * then leaves the list empty.
         */
        @Override
        public final List<AppItem> doInBackground(Void[] params) {
            AppsChooserFragment fragment = this.fragment.get();

            if (fragment == null) {
                return null;
            }

            Context context = fragment.getActivity();

            if (context == null) {
                return null;
            }

            final PackageManager pm = context.getPackageManager();

            // Stay empty when no home app resolves, and AppComparator is then given the empty
            // string as the home package.
            String launcher = "";
            String launcherName = "";

            Intent launcherIntent = new Intent("android.intent.action.MAIN");
            launcherIntent.addCategory("android.intent.category.HOME");

            // The label of the default home app is kept so the loop below can tell whether it
            // already appears among launcher activities.
            ResolveInfo resolveLauncherInfo = pm.resolveActivity(
                launcherIntent, PackageManager.MATCH_DEFAULT_ONLY
            );

            if (resolveLauncherInfo != null) {
                launcher = resolveLauncherInfo.activityInfo.packageName;
                try {
                    launcherName = resolveLauncherInfo.loadLabel(pm).toString();
                } catch (Exception e) {}
            }

            String dialingPackage = "";
            String dialingName = "";

            Intent dialingIntent = new Intent("android.intent.action.MAIN");
            // setAction replaces MAIN, so this resolves the default handler of the DIAL action
            // with no category.
            dialingIntent.setAction("android.intent.action.DIAL");

            ResolveInfo resolveDialingInfo = pm.resolveActivity(
                dialingIntent, PackageManager.MATCH_DEFAULT_ONLY
            );
            if (resolveDialingInfo != null) {
                dialingPackage = resolveDialingInfo.activityInfo.packageName;
                dialingName = resolveDialingInfo.loadLabel(pm).toString();
            }

            // Iterating a private copy means a concurrent clear in onDestroy cannot disturb the
            // loop.
            HashSet selectedPackages;
            synchronized (fragment.selectedPackages) {
                selectedPackages = new HashSet(fragment.selectedPackages);
            }

            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");

            // One ResolveInfo per launcher activity, so a package with two launcher activities
            // yields two rows, which AppComparator orders by label.
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            ArrayList items = new ArrayList();

            boolean launcherFound = false;
            boolean dialingFound = false;

            for (ResolveInfo app : apps) {
                String packageName = app.activityInfo.packageName;
                String label = app.loadLabel(pm).toString();

                // Matches by label, not package; because of the else, a label equal to both names
                // only sets launcherFound.
                if (label.equals(launcherName)) {
                    launcherFound = true;
                } else if (label.equals(dialingName)) {
                    dialingFound = true;
                }

                AppsChooserFragment.AppItem item = new AppsChooserFragment.AppItem();

                // Prefer a resource URI for the icon; fall back to loading the drawable directly
                try {
                    // Builds an android.resource URI for Glide to load later; any exception, such
                    // as a package context that cannot be created or a missing resource, falls
                    // back to loading the drawable now.
                    int iconResource = app.activityInfo.getIconResource();
                    Resources appResources = context
                        .createPackageContext(packageName, 0)
                        .getResources();
                    item.iconUri = new Uri.Builder()
                        .scheme("android.resource")
                        .authority(packageName)
                        .path(appResources.getResourceTypeName(iconResource))
                        .path(appResources.getResourceEntryName(iconResource))
                        .path(String.valueOf(iconResource))
                        .build();
                } catch (Exception e) {
                    item.icon = app.loadIcon(pm);
                }
                item.label = label;
                item.packageName = packageName;
                item.selected = false;

                // Package comparison here is exact and case-sensitive, unlike the keyboard entry
                // below, which ignores case.
                if (selectedPackages != null) {
                    Iterator iterator = selectedPackages.iterator();
                    while (iterator.hasNext()) {
                        String pkg = (String) iterator.next();
                        if (item.packageName.equals(pkg)) {
                            item.selected = true;
                        }
                    }
                }

                items.add(item);
            }

            // On API 24 and later a pseudo-entry is added under a fixed package string that
            // AppComparator ranks third.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AppsChooserFragment.AppItem item = new AppsChooserFragment.AppItem();
                item.icon = ContextCompat.getDrawable(context, R.drawable.ic_keyboard);
                item.label = context.getResources().getString(R.string.virtual_keyboard);
                String keyboard = "pkg_name_virtual_keyboard";

                item.packageName = keyboard;

                if (selectedPackages != null) {
                    Iterator iterator = selectedPackages.iterator();
                    while (iterator.hasNext()) {
                        String item2 = (String) iterator.next();
                        if (item2.equalsIgnoreCase(keyboard)) {
                            item.selected = true;
                            break;
                        }
                    }
                }

                items.add(item);
            }

            // The home app is added by hand only when no launcher-activity label matched its
            // label.
            if (!launcherFound && resolveLauncherInfo != null) {
                AppsChooserFragment.AppItem item = new AppsChooserFragment.AppItem();
                item.icon = resolveLauncherInfo.loadIcon(pm);
                item.label = resolveLauncherInfo.loadLabel(pm).toString();
                item.packageName = launcher;
                item.selected = false;

                if (selectedPackages != null) {
                    Iterator iterator = selectedPackages.iterator();
                    while (iterator.hasNext()) {
                        String pkg = (String) iterator.next();
                        if (item.packageName.equals(pkg)) {
                            item.selected = true;
                        }
                    }
                }

                items.add(item);
            }

            if (!dialingFound && resolveDialingInfo != null) {
                AppsChooserFragment.AppItem item = new AppsChooserFragment.AppItem();
                item.icon = resolveDialingInfo.loadIcon(pm);
                item.label = resolveDialingInfo.loadLabel(pm).toString();
                item.packageName = dialingPackage;
                item.selected = false;

                if (selectedPackages != null) {
                    Iterator iterator = selectedPackages.iterator();
                    while (iterator.hasNext()) {
                        String pkg = (String) iterator.next();
                        if (item.packageName.equals(pkg)) {
                            item.selected = true;
                        }
                    }
                }

                items.add(item);
            }

            // Collator.getInstance uses the default locale, so labels sort by local rules after
            // the home, dialer and keyboard rows.
            Collator collator = Collator.getInstance();
            AppComparator comparator = new AppComparator(launcher, dialingPackage, collator);

            Collections.sort(items, comparator);

            return items;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            AppsChooserFragment fragment = this.fragment.get();
            if (fragment == null) {
                return;
            }
            long startTime = System.currentTimeMillis();
            fragment.setLoading(true);
        }

        /**
         * A null result, from a missing fragment or activity, leaves the list without an adapter.
         */
        @Override
        public final void onPostExecute(List<AppItem> items) {
            AppsChooserFragment fragment = this.fragment.get();
            if (fragment == null) {
                return;
            }
            if (items != null) {
                fragment.setLoading(false);
                AppsAdapter appsAdapter = new AppsAdapter(fragment.getActivity(), items);
                fragment.adapter = appsAdapter;
                fragment.listView.setAdapter(fragment.adapter);
            }
        }
    }

    /**
     * Two header rows sit above the apps, so row position p shows items.get(p - 2); for example,
     * row 5 shows item 3.
     */
    public static final class AppsAdapter extends BaseAdapter implements View.OnClickListener {

        public final LayoutInflater inflater;

        public final ArrayList items;
        public final WeakReference<Activity> activityRef;
        public final int iconSize;

        /**
         * Copies the list into its own ArrayList; the AppItem objects themselves are shared, and
         * onDestroy reads their flags through this list.
         */
        public AppsAdapter(FragmentActivity activity, List items) {
            this.items = new ArrayList();
            this.activityRef = new WeakReference<>(activity);
            this.inflater = activity.getLayoutInflater();
            this.items.addAll(items);
            this.iconSize = activity.getResources().getDimensionPixelSize(R.dimen.picker_action_icon_size);
        }

        // Two extra rows on top: select all and unselect all
        @Override
        public int getCount() {
            return items.size() + 2;
        }

        /**
         * Rows are tied to items through ViewHolder.position, so no item or id is needed here.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates a row and sets its click listener only once; recycled rows reuse the holder
         * kept in the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            Activity activity = this.activityRef.get();

            AppsChooserFragment.AppsAdapter.ViewHolder holder;

            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_app_choice, null, false);
                convertView.setOnClickListener(this);

                holder = new ViewHolder();

                holder.icon = convertView.findViewById(R.id.listitem_item_icon);
                holder.checkBox = convertView.findViewById(R.id.listitem_switch_button);
                holder.label = convertView.findViewById(R.id.text_title);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Updated on every bind so a recycled row's click acts on the item it now shows.
            holder.position = position;

            if (position == 0) {
                holder.checkBox.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.label.setText(android.R.string.selectAll);
            } else if (position == 1) {
                holder.checkBox.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.label.setText(R.string.unselect_all);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);

                AppItem item = (AppItem) items.get(position - 2);

                if (item.icon != null) {
                    holder.icon.setImageDrawable(item.icon);
                } else if (item.iconUri != null) {
                    // Glide needs a live activity; without one no request is made.
                    if (activity != null) {
                        RequestBuilder request = Glide.with(activity).load(item.iconUri)
                            .override(iconSize, iconSize);
                        ((RequestBuilder) request.centerCrop()).into(holder.icon);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ic_app_default);
                }

                // Set on every bind so a recycled checkbox shows this item's state, not the
                // previous one's.
                holder.checkBox.setChecked(item.selected);
                holder.label.setText(item.label);
            }

            return convertView;
        }

        /**
         * Header rows change every item and call notifyDataSetChanged to redraw all rows; an app
         * row toggles its own checkbox and needs no full refresh.
         */
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();

            if (holder == null) {
                return;
            }

            if (holder.position == 0) {
                // selectAll button
                for (int i = 0; i < items.size(); i++) {
                    AppItem item = (AppItem) items.get(i);
                    item.selected = true;
                }
                notifyDataSetChanged();
            } else if (holder.position == 1) {
                // unselectAll button
                for (int i = 0; i < items.size(); i++) {
                    AppItem item = (AppItem) items.get(i);
                    item.selected = false;
                }
                notifyDataSetChanged();
            } else {
                // Toggles first and then reads the checkbox, so item.selected always matches what
                // the row shows.
                holder.checkBox.toggle();
                AppItem item = (AppItem) items.get(holder.position - 2);
                item.selected = holder.checkBox.isChecked();
            }
        }

        /**
         * Caches a row's views and the row position it was last bound to.
         */
        public static final class ViewHolder {

            public ImageView icon;
            public int position;
            public AppCompatCheckBox checkBox;
            public TextView label;
        }
    }
}
