package com.obvania.buttonmaster.ui;

import app.notice.ButtonMasterUtils;

import seq.ElementSeq;
import seq.SeqPair;
import seq.SeqUtils;
import seq.ViewSeq;
import seq.ViewSeqs;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.action.BaseActivity;

import navhost.NavigationController;
import navhost.ParentTransform;
import navhost.ViewParentSource;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceShakePhone;

import app.logging.EditDialogBinding;
import app.logging.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import theme.ThemeResources;

import navui.AppBarSettings;
import navui.NavSelectionSync;
import navui.ToolbarDestinationListener;

import compat.ActionListener;
import compat.ViewIdCompat;

import permission.PermissionHelper;

import app.settings.AppSettings;
import app.settings.LockScreenSettings;

public class ActivityMainPage extends BaseActivity {
    @Override
    public final ViewGroup getContentContainer() {
        // This is only valid after onCreate has assigned binding; calling it earlier throws.
        return (FrameLayout) binding.contentContainer;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_main_page, null, false);
        final RelativeLayout root = (RelativeLayout) view;
        // Id of the first required child view that is missing
        int missingId = R.id.content_container;
        FrameLayout contentContainer = (FrameLayout) ViewUtils.findChildViewById(view, R.id.content_container);
        if (contentContainer != null) {
            missingId = R.id.navigation_bar;
            BottomNavigationView navigationBar =
                    (BottomNavigationView) ViewUtils.findChildViewById(view, R.id.navigation_bar);
            if (navigationBar != null) {
                missingId = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewUtils.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    binding = new EditDialogBinding(root, root, contentContainer, navigationBar, toolbar);
                    // The content view is set before the nav host lookup, because that lookup
                    // searches the activity's own views.
                    setContentView(root);

                    final int[] TOP_LEVEL_DEST_IDS = {R.id.page_buttonlist, R.id.page_settings,
                            R.id.page_buttonactions};
                    HashSet<Integer> topLevelDestinations = new HashSet<>();
                    for (int index = 0; index < TOP_LEVEL_DEST_IDS.length; index++) {
                        topLevelDestinations.add(TOP_LEVEL_DEST_IDS[index]);
                    }
                    AppBarSettings appBarConfiguration = new AppBarSettings(topLevelDestinations);

                    View navHostView;
                    // Both branches fail fast when the host view is absent. On API 28 and above
                    // the platform lookup throws; older releases throw the same exception
                    // manually.
                    if (Build.VERSION.SDK_INT >= 28) {
                        navHostView = (View) ViewIdCompat.Api28.requireViewById(this, R.id.nav_host_fragment);
                    } else {
                        navHostView = findViewById(R.id.nav_host_fragment);
                        if (navHostView == null) {
                            throw new IllegalArgumentException("ID does not reference a View inside this Activity");
                        }
                    }

                    // Walk up from the host view to the first view that carries a controller
                    ViewSeq parentViews = ViewSeqs.generate(navHostView, ViewParentSource.INSTANCE);
                    ElementSeq controllers =
                            SeqUtils.filterNotNull(new SeqPair<>(parentViews, ParentTransform.INSTANCE));
                    ElementSeq.Iterator iterator = new ElementSeq.Iterator(controllers);
                    // Takes the first non-null controller found walking up from the host view; if
                    // none is found, the activity cannot navigate, so it fails.
                    NavigationController navHostController =
                            (NavigationController) (iterator.hasNext() ? iterator.next() : null);
                    if (navHostController == null) {
                        throw new IllegalStateException("Activity " + this
                                + " does not have a NavController set on 2131296837");
                    }

                    navHostController.addOnDestinationChangedListener(
                            new ToolbarDestinationListener(this, appBarConfiguration));

                    NavigationBarView navigationBarView = (BottomNavigationView) binding.navigationBar;
                    navigationBarView.setOnItemSelectedListener(new ActionListener(1, navHostController));
                    WeakReference<NavigationBarView> navigationBarRef = new WeakReference<>(navigationBarView);
                    // The selection sync holds the bar weakly, so the controller's listener does
                    // not keep the view alive.
                    navHostController.addOnDestinationChangedListener(
                            new NavSelectionSync(navigationBarRef, navHostController));

                    ((BottomNavigationView) binding.navigationBar).setSelectedItemId(R.id.page_buttonlist);

                    if (AppSettings.getInstance().isFloatingBallEnabled()) {
                        // The floating ball needs the overlay permission; a running ball is
                        // refreshed instead of being started a second time.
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

                    if (AppSettings.getInstance().isNotificationEnabled()) {
                        ButtonMasterUtils.updateForegroundNotification(this, true, false, false);
                    }
                    if (AppSettings.getInstance().isShakePhoneEnabled()) {
                        ServiceShakePhone.start(this);
                    }

                    if (LockScreenSettings.getInstance().isFingerprintSupportEnabled()) {
                        // Fingerprint support is turned off in the stored preference when the
                        // write-settings permission has been withdrawn, so the preference never
                        // stays on without it.
                        if (!PermissionHelper.checkWriteSettingsPermission(this)) {
                            LockScreenSettings.getInstance().prefs.putBoolean("FingerprintSupportEnabled", false);
                        }
                    }
                    return;
                }
            }
        }
        // This point is reached only when a required child view is missing; every successful path
        // returns above.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final ThemeResources getNavigationController() {
        return ButtonMasterUtils.buildAdRequest();
    }

    public EditDialogBinding binding;
}
