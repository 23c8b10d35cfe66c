/*
 * Configures a newly placed home-screen widget: it reads the widget id from the launching intent,
 * opens ActivityButtonSettings so an action can be picked, then builds a PendingIntent and
 * RemoteViews for that action. The result is preset to RESULT_CANCELED, so any exit without a
 * later setResult reports the placement as cancelled. Icons are loaded through Glide into
 * WidgetBitmapTarget or WidgetFileIconTarget, which receive the views, PendingIntent, manager,
 * button item and menu id. saveWidgetBinding stores the chosen button item and menu id per widget
 * id in two SharedPreferences files, dropping entries for widgets that no longer exist.
 */
package com.obvania.buttonmaster.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;

import app.action.BaseActivity;
import app.action.WidgetBitmapTarget;
import app.action.WidgetFileIconTarget;
import app.backup.ButtonIconCache;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.JsonHelper;
import app.settings.AppFeatureSettings;

import androidx.core.app.ActivityOptionsCompat;

import java.io.File;
import java.util.Map;

public class ActivityAppWidgetConfigure extends BaseActivity {
	/**
	 * Stays INVALID_APPWIDGET_ID until read from the intent; saveWidgetBinding uses it as the
	 * preference key for the new widget.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If this activity was started with an intent without an app widget ID, finish with an error.
		Intent resultValue = new Intent();
		// The cancelled result is set before validation, so a back press or early finish makes the
		// host discard the widget instead of keeping it unconfigured.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, resultValue);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			ViewUtils.logError("ActivityAppWidgetConfigure", "onCreate invalid app widget id");
			finish();
			return;
		}

		// Request code 1 ties this launch to the check in onActivityResult; the type and isWidget
		// extras are read by ActivityButtonSettings.
		Intent activityIntent = new Intent(this, ActivityButtonSettings.class);
		activityIntent.putExtra("type", 3);
		activityIntent.putExtra("isWidget", true);
		startActivityForResult(activityIntent, 1);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. An OK result with null data finishes, an OK result
		// without a buttonItem extra does nothing further, and a cancel finishes.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ButtonItem buttonItem = data.getParcelableExtra("buttonItem");
					if (buttonItem != null) {
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
						PendingIntent activityPendingIntent = null;

						int actionId = buttonItem.getCustomId();
						// A new quick-menu key is drawn only for action id 1; every other action
						// passes -1 as its menu id.
						long menuId = actionId == 1 ? AppFeatureSettings.getInstance().nextQuickMenuKey() : -1;
						// Action 21 wraps ServiceLockTouchScreen's lock intent as a service start,
						// and API 26 and later need the foreground-service form. Using the widget
						// id as request code gives each widget its own PendingIntent, and
						// FLAG_CANCEL_CURRENT replaces any earlier one for that id.
						if (actionId == 21) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								activityPendingIntent = PendingIntent.getForegroundService(this, appWidgetId, ServiceLockTouchScreen.createLockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							} else {
								activityPendingIntent = PendingIntent.getService(this, appWidgetId, ServiceLockTouchScreen.createLockIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							}
						} else {
							Bundle options = null;
							if (actionId == 1) {
								options = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
							}
							// Every other action opens ActivityPerformActionHelper with the button
							// item and menu id; only action 1 adds a zero-duration animation
							// bundle.
							activityPendingIntent = PendingIntent.getActivity(this, appWidgetId, ActivityPerformActionHelper.createActionIntent(2008, menuId, this, buttonItem, ""), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, options);
						}

						int iconSize = getResources().getDimensionPixelSize(R.dimen.widget_icon_size);
						// The base dimension is scaled by the icon's percentage scale, for example
						// 48 px at scale 50 gives 24 px, and results of 0 or below are raised to 1
						// px.
						iconSize = (int) (iconSize * buttonItem.loadCustomIcon(true).scale / 100.0F);
						if (iconSize <= 0) iconSize = 1;
						// Construct the RemoteViews object
						final RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_widget_action);

						if (buttonItem.loadCustomIcon(true).sourceType == 2) {
							showProgress(null, true);
							ButtonIconCache.getInstance().init();
							// This path always ends in a NullPointerException.
							throw null;
						} else if (buttonItem.loadCustomIcon(true).sourceType != 102 && buttonItem.loadCustomIcon(true).sourceType != 4 && buttonItem.loadCustomIcon(true).sourceType != 3) {
							showProgress(null, true);
							RequestBuilder<Bitmap> iconRequest = Glide.with(this).asBitmap().load(buttonItem.loadCustomIcon(true).iconResId);
							iconRequest.into(new WidgetBitmapTarget(this, iconSize, iconSize, views, activityPendingIntent, appWidgetManager, buttonItem, menuId, iconSize));
						} else {
							String iconPath;
							int iconW = iconSize;
							int iconH = iconSize;
							// Type 4 uses a 5 dp wide by 64 dp tall shape and type 3 the reverse,
							// both scaled by the same percentage; type 102 keeps the square
							// iconSize.
							if (buttonItem.loadCustomIcon(true).sourceType == 4) {
								iconW = (int) (ButtonMasterUtils.dpToPx(5.0F) * buttonItem.loadCustomIcon(true).scale / 100.0F);
								iconH = (int) (ButtonMasterUtils.dpToPx(64.0F) * buttonItem.loadCustomIcon(true).scale / 100.0F);
							} else if (buttonItem.loadCustomIcon(true).sourceType == 3) {
								iconW = (int) (ButtonMasterUtils.dpToPx(64.0F) * buttonItem.loadCustomIcon(true).scale / 100.0F);
								iconH = (int) (ButtonMasterUtils.dpToPx(5.0F) * buttonItem.loadCustomIcon(true).scale / 100.0F);
							}

							showProgress(null, true);
							// The file path is derived from the icon key, and Glide decodes that
							// file at the chosen width and height.
							iconPath = ButtonMasterUtils.customIconPath(this, buttonItem.loadCustomIcon(true).key);
							RequestBuilder<Bitmap> rb = Glide.with(this).asBitmap().load(new File(iconPath));
							rb.into(new WidgetFileIconTarget(this, iconW, iconH, views, activityPendingIntent, appWidgetManager, buttonItem, menuId, iconW, iconH));
						}
					}
				} else {
					finish();
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * Both editors are cleared before copying, so after apply each file holds only the entries of
	 * live widgets plus the new one; with a null item nothing changes.
	 */
	public static void saveWidgetBinding(ActivityAppWidgetConfigure activity, ButtonItem buttonItem, long menuId) {
		if (buttonItem == null) return;

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
		SharedPreferences widgetMenuPrefs = activity.getSharedPreferences("AppWidgetMenuId", Context.MODE_PRIVATE);
		SharedPreferences widgetButtonItemPrefs = activity.getSharedPreferences("AppWidgetButtonItem", Context.MODE_PRIVATE);
		SharedPreferences.Editor menuPrefsEditor = widgetMenuPrefs.edit();
		SharedPreferences.Editor buttonItemPrefsEditor = widgetButtonItemPrefs.edit();
		Map<String, ?> prefBundleString = widgetButtonItemPrefs.getAll();
		Map<String, ?> prefBundleLong = widgetMenuPrefs.getAll();
		buttonItemPrefsEditor.clear();
		menuPrefsEditor.clear();

		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity, ProviderAppWidget.class));
		// If either lookup yields null, neither editor is applied and the stored entries stay as
		// they were.
		if (prefBundleString != null && appWidgetIds != null) {
			for (Map.Entry<String, ?> s : prefBundleString.entrySet()) {
				Object key = s.getKey();
				Object value = s.getValue();
				if (key instanceof String && value instanceof String) {
					String _key = (String) key;
					boolean found = false;
					for (int i : appWidgetIds) {
						// Keys are parsed as decimal widget ids, so key "42" survives only if 42
						// is among the ids the manager reports for ProviderAppWidget.
						if (i == Integer.parseInt(_key)) {
							found = true;
							break;
						}
					}
					if (found) {
						buttonItemPrefsEditor.putString(_key, (String) value);
						// A menu id is carried over only alongside a surviving button item, and
						// only when it is stored as a Long.
						if (prefBundleLong != null) {
							Object ll = prefBundleLong.get(_key);
							if (ll instanceof Long) {
								menuPrefsEditor.putLong(_key, (Long) ll);
							}
						}
					}
				}
			}

			JsonHelper jsonHelper = JsonHelper.getInstance();
			String jsonButtonItem = jsonHelper.toJson(buttonItem);
			// The new widget is written after the copy, so it replaces any stored entry under the
			// same id.
			buttonItemPrefsEditor.putString(String.valueOf(activity.appWidgetId), jsonButtonItem);

			buttonItemPrefsEditor.apply();
			menuPrefsEditor.putLong(String.valueOf(activity.appWidgetId), menuId);

			menuPrefsEditor.apply();
		}
	}
}
