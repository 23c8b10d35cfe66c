/*
 * Builds the main screen by inflating its layout by hand and checking in turn for the content
 * frame, the bottom navigation bar and the toolbar. If any is missing, it throws and names the
 * first missing one. It then makes a binding, wires the Navigation component to the action bar and
 * the bottom bar, and selects the button-list page. Last, it reconciles the background features
 * with the saved settings and the permissions that are still held.
 */
package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;


import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.action.BaseActivity;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceShakePhone;

import databinding.ActivityMainPageBinding;
import app.logging.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import adcore.AdConfig;


import compat.ActionListener;

import app.permission.PermissionHelper;

import app.settings.AppSettings;
import app.settings.LockScreenSettings;

public class ActivityMainPage extends BaseActivity {
    /**
     * Returns null until onCreate has assigned binding.
     */
    @Override
    public final ViewGroup getContentContainer() {
        return binding.contentContainer;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_main_page, null, false);
        final RelativeLayout root = (RelativeLayout) view;
        // Id of the first required child view that is missing
        int missingId = R.id.content_container;
        // Each successful lookup moves missingId to the next required view. If the toolbar is
        // missing, for example, control falls through to the throw with missingId set to
        // toolbarLayout.
        FrameLayout contentContainer = (FrameLayout) ViewUtils.findChildViewById(view, R.id.content_container);
        if (contentContainer != null) {
            missingId = R.id.navigation_bar;
            BottomNavigationView navigationBar =
                    (BottomNavigationView) ViewUtils.findChildViewById(view, R.id.navigation_bar);
            if (navigationBar != null) {
                missingId = R.id.toolbarLayout;
                MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbarLayout);
                if (toolbar != null) {
                    binding = new ActivityMainPageBinding(root, root, contentContainer, navigationBar, toolbar);
                    setContentView(root);

                    // These three pages are top-level, so the action bar shows no Up button on
                    // them.
                    final int[] TOP_LEVEL_DEST_IDS = {R.id.page_buttonlist, R.id.page_settings,
                            R.id.page_buttonactions};
                    HashSet<Integer> topLevelDestinations = new HashSet<>();
                    for (int index = 0; index < TOP_LEVEL_DEST_IDS.length; index++) {
                        topLevelDestinations.add(TOP_LEVEL_DEST_IDS[index]);
                    }
                    AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();

                    // The controller comes from the nav host fragment of the layout; without it the
                    // activity cannot navigate, so it fails.
                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.nav_host_fragment);
                    if (navHostFragment == null) {
                        throw new IllegalStateException("Activity " + this
                                + " does not have a NavController set on R.id.nav_host_fragment");
                    }
                    NavController navHostController = navHostFragment.getNavController();

                    NavigationUI.setupActionBarWithNavController(this, navHostController, appBarConfiguration);

                    NavigationBarView navigationBarView = binding.navigationBar;
                    navigationBarView.setOnItemSelectedListener(new ActionListener(1, navHostController));
                    // The bar's selection follows the shown destination.
                    navHostController.addOnDestinationChangedListener((controller, destination, arguments) ->
                            navigationBarView.getMenu().findItem(destination.getId()).setChecked(true));

                    // Opens on the button-list page.
                    binding.navigationBar.setSelectedItemId(R.id.page_buttonlist);

                    // The floating ball runs only if overlay permission is still held: an instance
                    // already running is refreshed, otherwise it is started.
                    if (AppSettings.getInstance().isFloatingBallEnabled()) {
                        if (PermissionHelper.checkOverlayPermission(this)) {
                            if (ServiceFloatingBall.isRunning()) {
                                ButtonMasterUtils.refreshFloatingBall(this);
                            } else {
                                ServiceFloatingBall.start(this);
                            }
                        } else {
                            // Lost overlay permission, disable floating ball
                            AppSettings.getInstance().setFloatingBallEnabled(false);

                            ServiceFloatingBall.stop(this);
                        }
                    }

                    // Each enabled feature is restarted here whenever the main page is created.
                    if (AppSettings.getInstance().isNotificationEnabled()) {
                        ButtonMasterUtils.updateForegroundNotification(this, true, false, false);
                    }
                    if (AppSettings.getInstance().isShakePhoneEnabled()) {
                        ServiceShakePhone.start(this);
                    }

                    // Fingerprint support is switched off, through its raw preference key, when
                    // write-settings permission is no longer held.
                    if (LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
                        if (!PermissionHelper.checkWriteSettingsPermission(this)) {
                            LockScreenSettings.getInstance().prefs.putBoolean("FingerprintSupportEnabled", false);
                        }
                    }
                    return;
                }
            }
        }
        // Reached only when a lookup above failed; missingId names that view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final AdConfig getNavigationController() {
        return ButtonMasterUtils.buildAdRequest();
    }

    /**
     * Null until onCreate finds all three required views.
     */
    public ActivityMainPageBinding binding;
}
