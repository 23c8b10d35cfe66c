/*
 * Runs once-per-install setup the first time the launcher entry opens, recording an install time
 * and switching two app components on or off, then forwards to ActivityMainPage and closes itself
 * with no transition.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.notice.ButtonMasterUtils;
import app.permission.PermissionHelper;
import app.settings.AppSettings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.obvania.buttonmaster.R;

public class ActivityAppMainEntry extends BaseActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_app_main_entry);
		
		showProgress(null, true);
		
		// UiFirstLaunch defaults to true, so this block runs only while the flag has never been
		// written, and the flag is cleared before the setup steps run.
		if (AppSettings.getInstance().prefs.getBoolean("UiFirstLaunch", true)) {
			AppSettings.getInstance().prefs.putBoolean("UiFirstLaunch", false);
			
			// -1 marks a missing AppInstallTime, so an install time that is already stored is
			// never overwritten.
			if (AppSettings.getInstance().prefs.getLong("AppInstallTime", -1L) == -1L) {
				AppSettings.getInstance().prefs.putLong("AppInstallTime", System.currentTimeMillis());
			}
			
			// Below API 26 the accessibility shortcut service component is disabled; DONT_KILL_APP
			// keeps the running process alive, and any exception is swallowed so setup carries on.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				PackageManager pm = ButtonMasterUtils.appContext.getPackageManager();
				if (pm != null) {
					try {
						ComponentName acbComp = new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.service.ServiceAppShortcutBtnAccessibility");
						pm.setComponentEnabledSetting(acbComp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					} catch (Exception ignored) {
					}
				}
			}
			// When the PermissionHelper device check passes, the assist handler activity is
			// enabled in the same way, again ignoring failures.
			if (PermissionHelper.isXiaomiDevice(this)) {
				PackageManager pm = ButtonMasterUtils.appContext.getPackageManager();
				if (pm != null) {
					try {
						ComponentName acbComp = new ComponentName("com.obvania.buttonmaster", "com.obvania.buttonmaster.AssistActionHandleActivity");
						pm.setComponentEnabledSetting(acbComp, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					} catch (Exception ignored) {
					}
				}
			}
		}
		
		// launchHandled is inherited from BaseActivity; only when it is false is the progress
		// hidden and control handed to ActivityMainPage.
		if (!launchHandled) {
			showProgress(null, false);
			
			Intent intent = new Intent(this, ActivityMainPage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Zero enter and exit animations make the hand-off look instant before finish()
			// removes this entry screen.
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
}
