/*
 * Base activity for the app's screens. onCreate and attachBaseContext publish the shared app
 * context, set the title from the manifest and apply a stored language. onPostCreate applies the
 * theme and then starts an optional banner ad. Subclasses opt in to ads by overriding one of the
 * AdConfig getters and one of the ViewGroup getters. The pause, resume and destroy hooks then
 * pause, rebuild or release the AdManager. Many methods are aliases that forward to one
 * implementation, so subclasses can override whichever name they use.
 */
package app.action;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.LocaleListCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.color.MaterialColors;
import com.google.android.play.core.splitcompat.SplitCompat;

import app.ads.AdManager;
import app.analytics.Analytics;
import app.autostart.AutoStartHelper;
import app.backup.LocaleUtils;
import app.dialog.AlertDialogFragment;
import app.notice.ButtonMasterUtils;
import adcore.AdConfig;
import app.settings.AppFeatureSettings;
import app.settings.AppSettings;
import com.google.android.material.appbar.MaterialToolbar;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceShakePhone;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.ActivityReleaseNote;
import com.obvania.buttonmaster.ui.MainApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Main-looper handler for the ad timeout and delayed posts; onDestroy nulls it, which is why
     * postDelayedIfAlive checks it.
     */
    public Handler handler;
    /**
     * Set only at the end of onDestroy; showNoNetworkDialog reads it to avoid showing dialogs on a
     * dead activity.
     */
    public boolean destroyed = false;
    /**
     * True from onResume until the next onPause, onStop or onDestroy.
     */
    public boolean resumed = false;

    /**
     * In this class only initAds sets it, and it is never cleared here.
     */
    public boolean loadingAds = false;

    /**
     * Stays null unless initAds found both a config and a container; every lifecycle hook checks
     * it for null before use.
     */
    public AdManager adManager;

    // Runnable posted as the ad loading timeout
    public final callbacks.UiTaskDispatcher timeoutRunnable
            = new callbacks.UiTaskDispatcher(19, this);

    /**
     * At most one wait dialog is held; showNoNetworkDialog dismisses the old one before building
     * another.
     */
    public AlertDialogFragment messageDialog;

    public BaseActivity() {
        super();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * On Q and later, writes -1 under "AppThemeSpecial" and switches night mode to the user's
     * stored theme. Below Q it writes nothing and changes nothing.
     */
    public static void applyAppTheme() {
        int appTheme = AppCompatDelegate.getDefaultNightMode();
        int userTheme = AppSettings.getInstance().getTheme();

        AppSettings appSettings = AppSettings.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appSettings.store
                    .putInt(-1, "AppThemeSpecial");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        // Night mode is set only on a difference, since setting it can recreate running
        // activities.
        if (appTheme != userTheme) {
            Context appContext = ButtonMasterUtils.appContext;
            AppCompatDelegate.setDefaultNightMode(userTheme);
        }
    }

    /**
     * Needs both a config and a container, else no ads and no timeout. The timeout is posted
     * first, so it counts from here: with the default chain getAdTimeout, getRewardDelay,
     * getDelayMillis, getStartDelay, it fires 3000 ms later. getAdRequest is called twice, and
     * each call returns the first non-null config.
     */
    public final void initAds() {
        if (getAdRequest() != null && getAdContainer() != null) {
            loadingAds = true;
            handler.postDelayed(timeoutRunnable, getAdTimeout());
            onAdsStart();
            AdManager.AdManagerBuilder builder =
                    new AdManager.AdManagerBuilder(
                            this, getAdRequest());
            builder.container = getAdContainer();

            builder.callback
                    = new ImpressionTrackerCallback(this);

            this.adManager = new AdManager(builder);
        }
    }

    /**
     * Runs from initAds before the AdManager is built, so hooks in this chain must not rely on
     * adManager being set.
     */
    public void onAdsStart() {
        onSetupFinished();
    }

    /**
     * Returns the first non-null of nine getters, in this fixed order. All of them default to
     * null, so a subclass overriding two gets the earlier one, and null means the screen has no
     * ads.
     */
    public AdConfig getAdRequest() {
        AdConfig[] requests = {getNavigationController(), getThemeResources(), getAdConfig(),
                getThemeBackground(), getBannerHandler(), getAdsConfig(), createConfig(),
                createSettingsTheme(), getPageOptions()};
        for (AdConfig request : requests) {
            if (request != null) {
                return request;
            }
        }
        return null;
    }

    /**
     * Defaults to 3000 through the getRewardDelay chain.
     */
    public long getAdTimeout() {
        return getRewardDelay();
    }

    /**
     * Same first-non-null rule over six container getters; a null result disables ads and leaves
     * showBanner with nothing to toggle.
     */
    public ViewGroup getAdContainer() {
        ViewGroup[] containers = {getContentContainer(), getBannerContainer(), getSnackbarParent(),
                getContainerView(), getContentHolder(), getRootLayout()};
        for (ViewGroup container : containers) {
            if (container != null) {
                return container;
            }
        }
        return null;
    }

    /**
     * Defaults to getPageName, then getResultName, then an empty string. onResume and onPause use
     * it as the analytics screen name.
     */
    public String getScreenName() {
        return getPageName();
    }

    /**
     * Cancels a pending ad timeout; only usable while handler is set, which is until onDestroy.
     */
    public void removeTimeoutCallback() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Calls super.onBackPressed directly, bypassing this class's override. Going through the
     * override would route back into handleBackPressed and loop.
     */
    public void exitActivity() {
        setResult(RESULT_CANCELED);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through handleBackPressed so subclasses can intercept them; the default
        // ends in exitActivity.
        handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes the application context once, for code that reads
        // ButtonMasterUtils.appContext; it needs an attached base context.
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
        setTitleFromManifest();

        applyLanguage();
    }

    /**
     * The persistable-state variant repeats the same three setup steps as the plain onCreate.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (ButtonMasterUtils.appContext == null && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }
        setTitleFromManifest();

        applyLanguage();
    }

    /**
     * Only acts on Pie and later, and only for a stored tag that is neither empty nor the default
     * locale. The tag is compared, ignoring case, with Locale.toString of 31 supported locales,
     * which uses the underscore form, so a tag such as "pt-BR" with a hyphen matches none. A tag
     * that matches nothing stays stored and nothing changes.
     */
    public final void applyLanguage() {
        if (!LocaleUtils.IS_PIE_OR_LATER) {
            return;
        }
        String previousTag = AppSettings.getInstance().getLanguage();
        if (!TextUtils.isEmpty(previousTag)
                && !previousTag.equalsIgnoreCase(LocaleUtils.DEFAULT.toString())) {

            ArrayList<Locale> supportedLocales = new ArrayList<>();
            supportedLocales.add(LocaleUtils.CHINA);
            supportedLocales.add(LocaleUtils.TAIWAN);
            supportedLocales.add(LocaleUtils.JAPANESE);
            supportedLocales.add(LocaleUtils.ENGLISH);
            supportedLocales.add(LocaleUtils.ARABIC);
            supportedLocales.add(LocaleUtils.PERSIAN);
            supportedLocales.add(LocaleUtils.DANISH);
            supportedLocales.add(LocaleUtils.GERMAN);
            supportedLocales.add(LocaleUtils.SPANISH);
            supportedLocales.add(LocaleUtils.FRENCH);
            supportedLocales.add(LocaleUtils.ITALIAN);
            supportedLocales.add(LocaleUtils.KOREAN);
            supportedLocales.add(LocaleUtils.HINDI);
            supportedLocales.add(LocaleUtils.BENGALI);
            supportedLocales.add(LocaleUtils.TELUGU);
            supportedLocales.add(LocaleUtils.PORTUGUESE);
            supportedLocales.add(LocaleUtils.RUSSIAN);
            supportedLocales.add(LocaleUtils.URDU);
            supportedLocales.add(LocaleUtils.THAI);
            supportedLocales.add(LocaleUtils.TURKISH);
            supportedLocales.add(LocaleUtils.VIETNAMESE);
            supportedLocales.add(LocaleUtils.INDONESIAN);
            supportedLocales.add(LocaleUtils.HUNGARIAN);
            supportedLocales.add(LocaleUtils.GREEK);
            supportedLocales.add(LocaleUtils.DUTCH);
            supportedLocales.add(LocaleUtils.NORWEGIAN);
            supportedLocales.add(LocaleUtils.POLISH);
            supportedLocales.add(LocaleUtils.CZECH);
            supportedLocales.add(LocaleUtils.MALAY);
            supportedLocales.add(LocaleUtils.SWEDISH);
            supportedLocales.add(LocaleUtils.ROMANIAN);

            for (Locale locale : supportedLocales) {
                if (previousTag.equalsIgnoreCase(locale.toString())) {
                    LocaleListCompat tagsList = LocaleListCompat.create(locale);
                    // Clear the stored language and apply it app-wide
                    AppSettings.getInstance().store
                            .putString("AppLanguage", "");
                    AppCompatDelegate.setApplicationLocales(tagsList);

                    // After the switch, the floating ball, auto start and shake services that are
                    // enabled are restarted, so their text follows the new locale.
                    if (getApplicationContext() != null) {
                        if (AppSettings.getInstance().isFloatingBallEnabled()) {
                            ServiceFloatingBall.sendResetData(this);
                            ButtonMasterUtils.refreshFloatingBall(this);
                        }

                        if (AutoStartHelper.isEnabled()) {
                            AutoStartHelper.restart(this);
                        }

                        if (AppSettings.getInstance().isShakePhoneEnabled()) {
                            ServiceShakePhone.startOrResetService(this);
                        }
                    }
                    // Stops at the first match; a tag maps to at most one locale.
                    break;
                }
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // Before Pie, the locale override configuration is applied before super.attachBaseContext,
        // so resources are first built with it.
        if (LocaleUtils.IS_PIE_OR_LATER) {
            super.attachBaseContext(newBase);
            // The application context is passed, since wrapContext publishes what it gets as the
            // shared app context, which must not hold this activity.
            LocaleUtils.wrapContext(newBase.getApplicationContext() != null
                    ? newBase.getApplicationContext() : newBase);
        } else {
            applyOverrideConfiguration(LocaleUtils.getOverrideConfiguration(newBase));
            super.attachBaseContext(newBase);
        }

        // Also published here because attachBaseContext runs before onCreate.
        if (ButtonMasterUtils.appContext == null
                && getBaseContext() != null) {
            ButtonMasterUtils.setAppContext(getApplicationContext());
        }

        // Handle if installed via split apk bundle
        // Installs the splits into this context, installing them app-wide first when that has not
        // happened yet.
        SplitCompat.installActivity(this);
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void setTitle(int titleId) {
        // Resolves the string and routes through the CharSequence overload, so the toolbar is
        // updated as well.
        setTitle(getString(titleId));
    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);
        // Null when the current layout has no R.id.toolbarLayout. A call from onCreate before the
        // subclass sets its layout finds none and only sets the activity's title.
        MaterialToolbar toolbar
                = (MaterialToolbar) findViewById(R.id.toolbarLayout);
        if (toolbar != null) {
            // Change Toolbar Title
            toolbar.setTitle(title);
        }
    }

    /**
     * Reads this activity's manifest entry. A labelRes of 0 means the entry has no own label, and
     * the title is left unchanged.
     */
    public final void setTitleFromManifest() {
        try {
            ComponentName componentName = getComponentName();
            final ActivityInfo activityInfo
                    = getPackageManager()
                    .getActivityInfo(componentName, 0);
            if (activityInfo.labelRes > 0) {
                final CharSequence label = getResources().getString(activityInfo.labelRes);
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set its layout, so the ad container getters can
        // find their views.
        applyAppTheme();
        initAds();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        applyAppTheme();
        initAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        // isStopped is reset here; onStop sets it again.
        isStopped = false;

        if (adManager != null) {
            adManager.getClass();
        }
    }

    @Override
    public void onStop() {
        resumed = false;
        isStopped = true;
        super.onStop();
        // Logs an exit only when the whole app has gone to the background, not when the user moves
        // to another of its screens.
        if (MainApplication.isAppInBackground()) {
            Analytics.trackScreenStart("ExitApp");
        }

        if (adManager != null) {
            adManager.getClass();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        Analytics.trackScreenEnd(getScreenName());

        // With autoRefresh on, the ad view is destroyed here and not kept, and onResume sends the
        // handler message that loads a new one.
        if (adManager != null) {
            if (adManager.adView != null) {
                adManager.adView.pause();
            }
            if (adManager.autoRefresh) {
                if (adManager.adView != null) {
                    adManager.adView.destroy();
                    adManager.adView = null;
                }
            }
            // loaded is static and shared by all activities. Clearing it makes the next onResume
            // post its refresh with a 0 ms delay.
            AdManager.loaded = false;
            adManager.stopRefresh();
        }
    }

    @Override
    public void onDestroy() {
        resumed = false;
        super.onDestroy();
        // Drops the manager's references to the callback, container, activity and request so that
        // it does not keep this activity alive.
        if (adManager != null) {
            adManager.stopRefresh();
            if (adManager.adView != null) {
                adManager.adView.destroy();
                adManager.adView = null;
            }
            adManager.callback = null;
            adManager.container = null;
            adManager.activity = null;
            adManager.adRequest = null;
            AdManager.loaded = false;
        }

        if (handler != null) {
            // A null token removes every pending post, including the ad timeout and runnables from
            // postDelayedIfAlive.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (messageDialog != null) {
            messageDialog.dismissSafely();
            messageDialog = null;
        }
        destroyed = true;
        if (MainApplication.isAppInBackground()) {
            Analytics.trackScreenEnd("ExitApp");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent("com.obvania.buttonmaster.ActivityBase.action.NOTIFY_PERMISSION_RESULT");
        // The broadcast carries no request code or results, so receivers must check permission
        // state themselves.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
        Analytics.trackScreenStart(getScreenName());

        // Launch ActivityReleaseNote if requested
        if (this instanceof ActivityMainPage
                && AppSettings.getInstance().store.getBoolean("ShowReleaseNoteOnLaunchEnabled", false)) {
            AppSettings.getInstance().store.putBoolean("ShowReleaseNoteOnLaunchEnabled", false);
            final Intent intent = new Intent(this, ActivityReleaseNote.class);
            intent.putExtra("rating", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        if (adManager != null) {
            if (adManager.autoRefresh) {
                // The delay is 100 ms when AdManager.loaded is set and 0 ms otherwise. Since
                // onPause clears the flag, a resume after a pause takes the 0 ms path unless the
                // flag was set again in between.
                if (AdManager.loaded) {
                    adManager.handler
                            .sendEmptyMessageDelayed(0, 100L);
                } else {
                    adManager.handler.sendEmptyMessageDelayed(0, 0L);
                }
            }

            if (adManager.adView != null) {
                adManager.adView.resume();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Called when the user navigates up with the back button in the toolbar
        onBackPressed();
        return true;
    }

    /**
     * On the main page with main_page_colored_toolbar set, the bar and status bar use colorPrimary
     * and the title uses colorOnPrimary. Elsewhere they use colorSurface and colorOnSurface.
     * Color.RED is used only when the theme lacks the attribute.
     */
    public final void tintToolbar() {
        Toolbar toolbar
                = (MaterialToolbar) findViewById(R.id.toolbarLayout);
        if (toolbar != null) {
            // Set as support action bar first, so the getSupportActionBar calls below return this
            // toolbar.
            setSupportActionBar(toolbar);
            if (this instanceof ActivityMainPage
                    && getResources().getBoolean(R.bool.main_page_colored_toolbar)) {
                int titleColor = MaterialColors.getColor(
                        this,
                        R.attr.colorOnPrimary,
                        Color.RED
                );
                toolbar.setTitleTextColor(titleColor);
            } else {
                int titleColor = MaterialColors.getColor(
                        this,
                        R.attr.colorOnSurface,
                        Color.RED
                );
                toolbar.setTitleTextColor(titleColor);
            }
        }
        // Runs even without a toolbar, then coloring whatever action bar the window provides,
        // along with the status bar.
        if (this instanceof ActivityMainPage
                && getResources().getBoolean(R.bool.main_page_colored_toolbar)) {
            int drawerBackgroundColor
                    = MaterialColors.getColor(
                    this,
                    R.attr.colorPrimary,
                    Color.RED);
            ActionBar actionBar
                    = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(drawerBackgroundColor)
                );
            }
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(drawerBackgroundColor);
            }
        } else {
            int toolbarColor
                    = MaterialColors.getColor(
                    this,
                    R.attr.colorSurface,
                    Color.RED);
            ActionBar actionBar
                    = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(toolbarColor)
                );
            }
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(toolbarColor);
            }
        }
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every setContentView overload tints after the layout is set, because the toolbar only
        // exists from then on.
        super.setContentView(view, params);
        tintToolbar();
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        tintToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tintToolbar();
    }

    /**
     * Posts made after onDestroy are dropped silently.
     */
    public final void postDelayedIfAlive(Runnable r, long delayMillis) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Always dismisses the current dialog first, so passing ad as false only hides it. With ad
     * true, it shows a wait dialog that cannot be cancelled. An empty message becomes please_wait,
     * and the literal "empty", in any case, keeps the text view hidden; for example ("empty",
     * true) shows the dialog with no text.
     */
    public final void showNoNetworkDialog(String errorMessage, boolean ad) {
        try {
            if (messageDialog != null) {
                messageDialog.dismissSafely();
                messageDialog = null;
            }
        } catch (Exception ignored) {
            // do nothing
        }

        // No new dialog is attached to an activity that is finishing or destroyed.
        if (isFinishing() || destroyed) {
            return;
        }
        if (ad) {

            try {
                String msg = errorMessage;
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.please_wait);
                }
                @SuppressLint("InflateParams")
                View view = getLayoutInflater().inflate(
                        R.layout.dialog_wait, null);
                messageDialog = new AlertDialogFragment();
                messageDialog.themeResId =
                        R.style.WaitDialog;
                messageDialog.setCancelable(false);
                messageDialog.customView = view;
                if (!"empty".equalsIgnoreCase(msg)) {
                    TextView tv_count = view.findViewById(R.id.adNoNetwork);
                    tv_count.setVisibility(View.VISIBLE);
                    tv_count.setText(msg);
                }

                // Any exception while building or showing the dialog is swallowed.
                messageDialog.show(getSupportFragmentManager(),
                        "no network for rewarded ads dialog");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Other names the subclasses and their helpers use for the members above.
     */
    public boolean launchHandled = false;

    /**
     * showProgress, showLoading, handleAction and initBaseView are aliases of showNoNetworkDialog.
     */
    public final void showProgress(String message, boolean show) {
        showNoNetworkDialog(message, show);
    }

    public final void showLoading(String message, boolean show) {
        showNoNetworkDialog(message, show);
    }

    public final void handleAction(String message, boolean show) {
        showNoNetworkDialog(message, show);
    }

    /**
     * All the container and config getters return null by default; overriding any one of them opts
     * the screen into ads.
     */
    public ViewGroup getContentContainer() {
        return null;
    }

    public AdConfig getNavigationController() {
        return null;
    }

    public AdConfig getThemeResources() {
        return null;
    }

    public AdConfig getAdConfig() {
        return null;
    }

    public AdConfig getThemeBackground() {
        return null;
    }

    public AdConfig getBannerHandler() {
        return null;
    }

    public ViewGroup getBannerContainer() {
        return null;
    }

    public ViewGroup getSnackbarParent() {
        return null;
    }

    public String getPageName() {
        return getResultName();
    }

    public String getResultName() {
        return "";
    }

    /**
     * Default of 3000 ms before the ad timeout (getAdTimeout), under its other names.
     */
    public long getRewardDelay() {
        return getDelayMillis();
    }

    public long getDelayMillis() {
        return getStartDelay();
    }

    /**
     * The end of the delay chain; overriding any earlier link in the chain replaces this 3000 ms.
     */
    public long getStartDelay() {
        return 3000L;
    }

    public AdConfig getAdsConfig() {
        return null;
    }

    public AdConfig createConfig() {
        return null;
    }

    public AdConfig createSettingsTheme() {
        return null;
    }

    public AdConfig getPageOptions() {
        return null;
    }

    public ViewGroup getContainerView() {
        return null;
    }

    public ViewGroup getContentHolder() {
        return null;
    }

    public ViewGroup getRootLayout() {
        return null;
    }

    /**
     * Override to intercept back; calling super exits with RESULT_CANCELED.
     */
    public void handleBackPressed() {
        exitActivity();
    }

    public final void initBaseView(String message, boolean show) {
        showNoNetworkDialog(message, show);
    }

    /**
     * runDelayed and postDelayed both forward to postDelayedIfAlive.
     */
    public final void runDelayed(Runnable r, long delayMillis) {
        postDelayedIfAlive(r, delayMillis);
    }

    public final void postDelayed(Runnable r, long delayMillis) {
        postDelayedIfAlive(r, delayMillis);
    }

    /**
     * Hidden options stay hidden while this is set.
     */
    public boolean contentLocked = false;

    /**
     * The ad phase started by initAds: its start hook runs the others in turn, so a subclass
     * overrides whichever name it uses and calls super.
     */
    public void onSetupFinished() {
        onLayoutReady();
    }

    public void onLayoutReady() {
        onReady();
    }

    public void onReady() {
        onContentReady();
    }

    public void onContentReady() {
        onRefresh();
    }

    public void onRefresh() {
        onEnterAnimation();
    }

    public void onEnterAnimation() {
        onPrepare();
    }

    public void onPrepare() {
        onStartDelayed();
    }

    /**
     * Runs when the ad timeout ends the ad phase.
     */
    public void onAdsStop() {
        // Stop chain: onAdsStop, onSetupFailed, onReset, onStopDelayed, then an empty
        // onExitAnimation.
        onSetupFailed();
    }

    public void onSetupFailed() {
        onReset();
    }

    public void onReset() {
        onStopDelayed();
    }

    /**
     * True between onStop and the next onStart.
     */
    public boolean isStopped;

    /**
     * Start and stop hooks of the ad phase under the names the quick settings and accessibility
     * button screens use.
     */
    public void onStartDelayed() {
    }

    public void onStopDelayed() {
        onExitAnimation();
    }

    public void onExitAnimation() {
    }

    /**
     * Returns the shared AppFeatureSettings instance.
     */
    public AppFeatureSettings getAppSettings() {
        return AppFeatureSettings.getInstance();
    }

    /**
     * Shows the ad container, or hides it when the ad phase failed; null means the activity's
     * own container.
     */
    public void showBanner(ViewGroup container, boolean failed) {
        ViewGroup target = container != null ? container : getAdContainer();
        if (target != null) {
            // A failed phase removes the container from layout with GONE; otherwise it is made
            // VISIBLE.
            target.setVisibility(failed ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * refreshAdView and updateHeader are aliases of showBanner.
     */
    public final void refreshAdView(ViewGroup container, boolean failed) {
        showBanner(container, failed);
    }

    public final void updateHeader(ViewGroup container, boolean failed) {
        showBanner(container, failed);
    }

    /**
     * The AdManager callback of an activity; the banner's first impression ends its ad loading.
     */
    public static class ImpressionTrackerCallback implements AdManager.ProviderImpressionCallback {
        /**
         * onDestroy clears adManager.callback, which releases this reference to the activity with
         * it.
         */
        public final BaseActivity activity;

        public ImpressionTrackerCallback(BaseActivity activity) {
            this.activity = activity;
        }
    }
}
