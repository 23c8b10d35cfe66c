package app.dispatch;

import appevents.EventJsonBuilder;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.strictmode.Violation;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.internal.u_2;
import com.google.android.material.tabs.TabLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceForegroundAction;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;
import com.obvania.buttonmaster.ui.FragmentBasicSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.dialog.AlertDialogFragment;

import app.backup.ButtonIconCache;

import app.backup.ConfigBackup;

import org.json.JSONException;
import org.json.JSONObject;

import core.SdkSettings;
import core.RequestBatch;
import core.RequestResult;
import core.ProgressOutput;
import app.core.DialogCallback;

import intrinsics.Checks;

import indexing.CustomViewPager;

import app.action.FloatingIconLoadCallback;
import app.action.ShortcutInstallCallback;
import app.action.PinShortcutCallback;
import app.action.IconLoadTarget;

import futures.ResultFuture;

import app.crash.CrashGuard;

import analytics.Analytics;

import text.Charsets;

import billing.BillingClientWrapper;

import matching.EventMatcher;

import app.settings.AppFeatureSettings;

import collections.ArrayChecks;

import eventqueue.EventRetryQueue;

/**
 * Runnable that performs one of several deferred tasks, selected by {@code kind},
 * on the two objects it was created with.
 */
public final class ShareFileTask implements Runnable {

    /**
     * kind picks the branch in run(). 1, and any value without its own case, goes to the default
     * branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ShareFileTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Same fields as the other constructor, with the arguments in a different order.
     */
    public ShareFileTask(Object second, String first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String source = (String) first;
                Violation violation = (Violation) second;
                Checks.checkParameter(violation, "$violation");
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + source, violation);
                // After logging, the violation is rethrown, so the thread running this task dies.
                throw violation;
            }
            case 2:
                WorkerWrapper.a((WorkerWrapper) first, (ResultFuture) second);
                return;
            case 3:
                ConstraintTrackingWorker.a((ConstraintTrackingWorker) first, (ResultFuture) second);
                return;
            case 4: {
                Context context = (Context) second;
                String applicationId = (String) first;
                SdkSettings jobExecutor = SdkSettings.INSTANCE;
                Checks.checkParameter(context, "$applicationContext");
                Checks.checkParameter(applicationId, "$applicationId");
                SdkSettings updateServerListUUID = SdkSettings.INSTANCE;
                updateServerListUUID.getClass();
                // Once CrashGuard has reported a crash for SdkSettings, this branch does nothing
                // on later runs.
                if (!CrashGuard.isReported(updateServerListUUID)) {
                    try {
                        try {
                            com.facebook.internal.a_2 defaultIdentifiers = com.facebook.internal.a_2.f;
                            com.facebook.internal.a_2 identifiers = com.facebook.internal.a_2.a_3.a(context);
                            SharedPreferences sharedPreferences = context.getSharedPreferences("com.facebook.sdk.attributionTracking", 0);
                            String pingKey = Checks.concat("ping", applicationId);
                            // 0 means no ping has been recorded for this application id, because
                            // the key is "ping" followed by the id.
                            long lastPing = sharedPreferences.getLong(pingKey, 0L);
                            try {
                                HashMap eventTypes = EventJsonBuilder.eventTypeMap;
                                JSONObject installEvent = EventJsonBuilder.build(EventJsonBuilder.EventType.MOBILE_INSTALL_EVENT, identifiers, Analytics.getAnonymousId(context), SdkSettings.getLimitEventUsage(context), context);
                                // For applicationId "123" the path is "123/activities".
                                String format = String.format("%s/activities", Arrays.copyOf(new Object[]{applicationId}, 1));
                                Checks.checkExpression(format, "java.lang.String.format(format, *args)");
                                SdkSettings.sdkState.getClass();
                                String tag = GraphRequest.j;
                                GraphRequest request = GraphRequest.c_2.h(null, format, installEvent, null);
                                // && short-circuits, so the install request is executed only when
                                // no ping time is stored for this application id. The time is
                                // saved only if the result's field c is null; otherwise the key
                                // stays 0 and a later run posts again.
                                if (lastPing == 0 && request.c().c == null) {
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putLong(pingKey, System.currentTimeMillis());
                                    edit.apply();
                                }
                            } catch (JSONException e) {
                                throw new FacebookException("An error occurred while publishing install.", e);
                            }
                        } catch (Exception ignored) {
                            u_2 utility = u_2.a;
                        }
                    } catch (Throwable throwable) {
                        CrashGuard.reportCrash(updateServerListUUID, throwable);
                    }
                }
                return;
            }
            case 5: {
                ArrayList arrayList = (ArrayList) first;
                RequestBatch batch = (RequestBatch) second;
                Checks.checkParameter(arrayList, "$callbacks");
                Checks.checkParameter(batch, "$requests");
                // Per-request callbacks run before the batch callbacks, so onBatchCompleted runs
                // after every single result has been delivered.
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Pair pair = (Pair) it.next();
                    GraphRequest.b_2 requestCallback = (GraphRequest.b_2) pair.first;
                    Object obj = pair.second;
                    // Each pair must carry a non-null result in second.
                    Checks.checkExpression(obj, "pair.second");
                    (requestCallback).b((RequestResult) obj);
                }
                Iterator<RequestBatch.Callback> batchCallbacks = ((ArrayList<RequestBatch.Callback>) batch.callbacks).iterator();
                while (batchCallbacks.hasNext()) {
                    batchCallbacks.next().onBatchCompleted(batch);
                }
                return;
            }
            case 6: {
                RequestBatch.Callback callback = (RequestBatch.Callback) first;
                ProgressOutput progressOutput = (ProgressOutput) second;
                int interval = ProgressOutput.reportInterval;
                Checks.checkParameter(callback, "$callback");
                Checks.checkParameter(progressOutput, "this$0");
                ((RequestBatch.ProgressCallback) callback).onProgress();
                return;
            }
            case 7: {
                Integer code = (Integer) first;
                List list = (List) second;
                Checks.checkParameter(list, "$processedEvents");
                // A code is retried only if it is in retryCodes and absent from nonRetryCodes. A
                // code found in both lists is dropped.
                if (!ArrayChecks.contains(EventRetryQueue.nonRetryCodes, code) && ArrayChecks.contains(EventRetryQueue.retryCodes, code)) {
                    // Each requeue adds 1 to retryCount. Counts 0 to 4 requeue the list, so five
                    // failures in a row are retried. The sixth clears every pending event, not
                    // only this list, and starts counting again from 0.
                    if (EventRetryQueue.retryCount >= 5) {
                        EventRetryQueue.pendingEvents().clear();
                        EventRetryQueue.retryCount = 0;
                    } else {
                        // Index 0 puts the failed events ahead of those already queued and keeps
                        // their order.
                        EventRetryQueue.pendingEvents().addAll(0, list);
                        EventRetryQueue.retryCount++;
                    }
                }
                return;
            }
            case 8: {
                String tree = (String) first;
                CustomViewPager customViewPager = (CustomViewPager) second;
                String tag = CustomViewPager.TAG;
                if (!CrashGuard.isReported(CustomViewPager.class)) {
                    try {
                        Checks.checkParameter(tree, "$tree");
                        Checks.checkParameter(customViewPager, "this$0");
                        u_2 utility = u_2.a;
                        // The digest is the MD5 of the tree's bytes in Charsets.DEFAULT, so the
                        // same string always gives the same digest.
                        byte[] bytes = tree.getBytes(Charsets.DEFAULT);
                        Checks.checkExpression(bytes, "(this as java.lang.String).getBytes(charset)");
                        String digest = u_2.p("MD5", bytes);
                        Date date = AccessToken.q;
                        AccessToken token = AccessToken.b_2.b();
                        // A null digest cannot be compared, so the request is always sent.
                        // Otherwise it is sent only when the digest differs from previousDigest,
                        // so an unchanged tree is not sent again.
                        if (digest == null || !Checks.areEqual(digest, customViewPager.previousDigest)) {
                            customViewPager.processRequest(CustomViewPager.Requests.build(tree, token, SdkSettings.getApplicationId()), digest);
                        }
                    } catch (Throwable throwable) {
                        CrashGuard.reportCrash(CustomViewPager.class, throwable);
                    }
                }
                return;
            }
            case 9: {
                BillingClientWrapper wrapper = (BillingClientWrapper) first;
                Runnable runnable = (Runnable) second;
                BillingClientWrapper.Companion companion = BillingClientWrapper.Companion;
                if (!CrashGuard.isReported(BillingClientWrapper.class)) {
                    try {
                        Checks.checkParameter(wrapper, "this$0");
                        Checks.checkParameter(runnable, "$queryPurchaseHistoryRunnable");
                        // The SKUs are copied into a new list, so later changes to purchaseSkus do
                        // not touch the list handed to the query.
                        wrapper.queryPurchaseDetails(new ArrayList<>(wrapper.purchaseSkus), runnable);
                    } catch (Throwable throwable) {
                        CrashGuard.reportCrash(BillingClientWrapper.class, throwable);
                    }
                }
                return;
            }
            case 10: {
                String queriedEvent = (String) first;
                String buttonText = (String) second;
                Checks.checkParameter(queriedEvent, "$queriedEvent");
                Checks.checkParameter(buttonText, "$buttonText");
                HashSet events = EventMatcher.matchedEvents;
                EventMatcher.Processor.process(queriedEvent, buttonText, new float[0]);
                return;
            }
            case 11: {
                ConfigBackup configBackup = (ConfigBackup) second;
                String backupPath = (String) first;
                ConfigBackup.BackupListener backupListener = configBackup.listener;
                // With no listener set, the result is ignored. A set listener must be a
                // FragmentAdvancedSettings.BackupCallback.
                if (backupListener != null) {
                    FragmentAdvancedSettings.BackupCallback callback = (FragmentAdvancedSettings.BackupCallback) backupListener;
                    // The finish dialog needs a non-empty path, but progress is hidden even when
                    // the path is empty.
                    if (!TextUtils.isEmpty(backupPath)) {
                        AlertDialogFragment finishDialog = new AlertDialogFragment();
                        finishDialog.titleRes = 2131886280;
                        finishDialog.message = callback.this$0.getString(2131886416, backupPath);
                        finishDialog.setNegativeButton(android.R.string.ok, new DialogCallback(24), true);
                        finishDialog.show(callback.this$0.getChildFragmentManager(), "backup finish dlg");
                    }
                    callback.this$0.setProgressVisible(false);
                }
                return;
            }
            case 12: {
                ActivityIconPicker activityIconPicker = (ActivityIconPicker) first;
                ArrayList icons = (ArrayList) second;
                int cropDefault = ActivityIconPicker.CropResultHandler.DEFAULT_NONE;
                int pickerDefault = ActivityIconPicker.DEFAULT_NONE;
                activityIconPicker.showProgress(null, false);
                ViewPager2 viewPager2 = (ViewPager2) activityIconPicker.findViewById(R.id.view_pager);
                // With saving off, the pager does not restore old page state over the adapter set
                // below.
                viewPager2.setSaveEnabled(false);
                ArrayList<Integer> pageTypes = new ArrayList<>();
                if (icons != null) {
                    icons.size();
                }
                // Exactly one page, type 1, is used whatever the icon list holds.
                pageTypes.add(Integer.valueOf(1));
                int category = activityIconPicker.category;
                viewPager2.setAdapter(new ActivityIconPicker.IconPagerAdapter(activityIconPicker, category, pageTypes, icons, activityIconPicker.getLifecycle()));
                TabLayout tabLayout = (TabLayout) activityIconPicker.findViewById(R.id.tab_layout);
                // 0 is TabLayout.MODE_SCROLLABLE and 8 is View.GONE, so the tab strip is hidden
                // for the single page.
                tabLayout.setTabMode(0);
                tabLayout.setVisibility(8);
                return;
            }
            case 13: {
                ActivityScreenRecorderSettings activityScreenRecorderSettings = (ActivityScreenRecorderSettings) second;
                activityScreenRecorderSettings.getClass();
                int defaultIndex = ActivityScreenRecorderSettings.RecorderItemAdapter.DEFAULT_INDEX;
                return;
            }
            default: {
                FragmentBasicSettings fragmentBasicSettings = (FragmentBasicSettings) first;
                ButtonItem buttonItem = (ButtonItem) second;
                // Shortcuts are made only for items whose display place is 3, and only while the
                // fragment's recyclerView is set.
                if (fragmentBasicSettings.recyclerView != null && 3 == buttonItem.getButtonDisplayPlace()) {
                    Intent intent = new Intent();
                    // An empty display name becomes a single space, so the shortcut label is never
                    // empty.
                    String label = TextUtils.isEmpty(buttonItem.getDisplayName()) ? " " : buttonItem.getDisplayName();
                    ButtonIcon loadCustomIcon = buttonItem.loadCustomIcon(true);
                    // API 26 and up pins through ShortcutManager. Older versions send the launcher
                    // INSTALL_SHORTCUT broadcast.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutManager shortcutManager = (ShortcutManager) ButtonMasterUtils.appContext.getSystemService(ShortcutManager.class);
                        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                            if (loadCustomIcon.sourceType == 2) {
                                fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                                ButtonIconCache.getInstance().load();
                                throw null;
                            } else if (loadCustomIcon.sourceType == 1) {
                                boolean isIconColorEnabled = buttonItem.isIconColorEnabled();
                                if (isIconColorEnabled) {
                                    int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                                    // A coloured icon is loaded as a bitmap off the call path, and
                                    // IconLoadTarget finishes pinning when the load completes.
                                    RequestBuilder<Bitmap> builder = (RequestBuilder) Glide.e(ButtonMasterUtils.appContext).i().b();
                                    RequestBuilder<Bitmap> thumbnailBuilder = builder.x(builder.E(loadCustomIcon.iconResId));
                                    thumbnailBuilder.B(new IconLoadTarget(fragmentBasicSettings, iconSize, iconSize, buttonItem, label), thumbnailBuilder);
                                } else if (!fragmentBasicSettings.isFeatureAllowed()) {
                                    ServiceForegroundAction.startShortcutService(label, Icon.createWithResource(ButtonMasterUtils.appContext, loadCustomIcon.iconResId), buttonItem);
                                } else {
                                    FragmentActivity activity = fragmentBasicSettings.getActivity();
                                    if (activity instanceof AppCompatActivity) {
                                        ButtonMasterUtils.createPinnedShortcut((AppCompatActivity) activity, label, Icon.createWithResource(ButtonMasterUtils.appContext, loadCustomIcon.iconResId), buttonItem);
                                    }
                                }
                            } else if (loadCustomIcon.sourceType == 102 || loadCustomIcon.sourceType == 3 || loadCustomIcon.sourceType == 4) {
                                int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                                String iconPath = ButtonMasterUtils.customIconPath(ButtonMasterUtils.appContext, loadCustomIcon.key);
                                RequestBuilder request = ((RequestBuilder) Glide.e(ButtonMasterUtils.appContext).i().b()).E(new File(iconPath));
                                request.B(new FloatingIconLoadCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, label), request);
                            }
                        } else {
                            FragmentActivity hostActivity = fragmentBasicSettings.getActivity();
                            // Without a host activity a dialog cannot be shown, so a toast is
                            // used.
                            if (hostActivity == null) {
                                Toast makeText = Toast.makeText(ButtonMasterUtils.appContext, fragmentBasicSettings.getString(2131886254), Toast.LENGTH_SHORT);
                                makeText.show();
                            } else {
                                ButtonMasterUtils.showDialog(hostActivity, "not support ", "", fragmentBasicSettings.getString(2131886254));
                            }
                        }
                    } else {
                        Context appContext = ButtonMasterUtils.appContext;
                        // The action intent is attached first because the async callbacks below
                        // receive this same intent.
                        intent.putExtra("android.intent.extra.shortcut.INTENT", ActivityPerformActionHelper.createActionIntent(2008, AppFeatureSettings.getInstance().nextQuickMenuKey(), appContext, buttonItem, label));
                        if (loadCustomIcon.sourceType == 2) {
                            fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                            ButtonIconCache.getInstance().load();
                            throw null;
                        }
                        if (loadCustomIcon.sourceType == 1) {
                            if (buttonItem.isIconColorEnabled()) {
                                int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                                RequestBuilder<Bitmap> builder = (RequestBuilder) Glide.e(ButtonMasterUtils.appContext).i().b();
                                RequestBuilder<Bitmap> thumbnailBuilder = builder.x(builder.E(loadCustomIcon.iconResId));
                                thumbnailBuilder.B(new ShortcutInstallCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, intent, label), thumbnailBuilder);
                                // The return leaves naming and broadcasting to
                                // ShortcutInstallCallback.
                                return;
                            }
                            // An uncoloured resource icon is passed as a resource reference, not a
                            // bitmap.
                            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(ButtonMasterUtils.appContext, loadCustomIcon.iconResId));
                        } else if (loadCustomIcon.sourceType == 102 || loadCustomIcon.sourceType == 3 || loadCustomIcon.sourceType == 4) {
                            String iconPath = ButtonMasterUtils.customIconPath(ButtonMasterUtils.appContext, loadCustomIcon.key);
                            int iconSize = fragmentBasicSettings.getResources().getDimensionPixelSize(2131099875);
                            RequestBuilder request = ((RequestBuilder) Glide.e(ButtonMasterUtils.appContext).i().b()).E(new File(iconPath));
                            request.B(new PinShortcutCallback(fragmentBasicSettings, iconSize, iconSize, buttonItem, intent, label), request);
                            // PinShortcutCallback receives the intent, so the broadcast below is
                            // skipped here.
                            return;
                        }
                        // Other source types reach this point with no icon extra set.
                        intent.putExtra("android.intent.extra.shortcut.NAME", label);
                        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        ButtonMasterUtils.appContext.sendBroadcast(intent);
                        ButtonMasterUtils.showSnackbar(fragmentBasicSettings.getActivity(), fragmentBasicSettings.getString(2131886414));
                    }
                }
                return;
            }
        }
    }
}
