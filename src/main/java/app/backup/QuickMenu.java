/*
 * Builds and runs an overlay menu of button pages inside a caller-supplied parent view, sized and
 * placed around an anchor point from per-menu settings. The constructor inflates the layout,
 * resolves the anchor, lays out one page or a multi-page pager, and registers a content observer,
 * a connectivity receiver, a local-broadcast receiver and a one-shot layout listener; that
 * listener calls open once the content has been measured. System setting changes flow through
 * SettingsObserver to MenuHandler on the main looper and end in refreshPages, while local
 * broadcasts trigger refresh, item insertion or closing. The shown, resumed and updatePending
 * flags gate opening, closing and deferred refreshes, and destroy must be called to undo every
 * registration and release the pages.
 */
package app.backup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import app.analytics.Analytics;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.ui.click.ClickRouter;
import androidx.core.graphics.ColorUtils;
import app.permission.DisplayUtils;
import app.permission.PrefsStore;
import indicator.MediaViewPager;
import indicator.PageIndicator;
import app.adapter.ButtonPage;
import app.adapter.ButtonPagerAdapter;
import app.adapter.ButtonTheme;
import app.settings.AppSettings;
import app.settings.MenuSettings;
import app.settings.ScreenshotSettings;
import com.bumptech.glide.signature.ObjectKey;
import app.notice.ButtonMasterUtils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.screenshot.ServiceScreenshot;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.service.ServiceLockTouchScreen;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.MainApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the views, settings and lifecycle flags for one menu instance; it is created from a
 * Builder and must be torn down with destroy, which clears context so later calls see a null
 * context.
 */
public final class QuickMenu {
    public Context context;
    public final ViewGroup parent;
    /**
     * Anchor point the open and close animations move toward and from, and the point the vertical
     * and horizontal biases are computed around; the constructor may replace it with a default
     * position.
     */
    public int centerX, centerY;
    public final int screenWidth;
    public final int screenHeight;
    public long menuId;
    public MenuCallback callback;
    public final MenuSettings settings;
    public final Resources resources;
    public final ButtonTheme theme;

    public MediaViewPager pager;
    public final ArrayList<ButtonPage> pageList = new ArrayList<>();

    public final ViewGroup rootView;
    public final ViewGroup contentView;
    public final ViewGroup itemContainer;
    public final ImageView iconView;
    public final ImageView closeButton;

    /**
     * Kept so destroy can unregister it; set to null once unregistered.
     */
    public SettingsObserver settingsObserver;
    public TextView titleView;
    public ImageView settingsButton;

    public final int menuType;
    public final String title;
    public final boolean animate;
    public final boolean isFullscreen;
    public final boolean isActivity;
    public final boolean showInCenter;
    public final long settingsId;
    public final int paddingX, paddingY;
    /**
     * True from open until closeMenu or the no-animation close action; both open and closeMenu
     * check it so each runs at most once per state.
     */
    public boolean shown = false;
    public boolean paused = false;
    /**
     * True between show and hide; broadcasts that arrive while false set updatePending instead of
     * refreshing immediately.
     */
    public boolean resumed = false;
    public boolean closing = false;
    /**
     * Set when a UI update broadcast arrives while the menu is not resumed; show consumes it and
     * calls refresh once.
     */
    public boolean updatePending = false;

    public final boolean isPortraitLayout;
    public MenuHandler handler;

    public interface MenuCallback {}

    /**
     * Content observer that turns changes of five system settings into message codes for
     * MenuHandler; it holds the handler weakly so a registered observer does not keep the menu
     * reachable.
     */
    public static final class SettingsObserver extends ContentObserver {
        public final WeakReference<MenuHandler> handlerRef;

        public SettingsObserver(MenuHandler handler) {
            // The observer's own Handler binds to the looper of the constructing thread, so
            // onChange is delivered there before being forwarded to the main-looper MenuHandler.
            super(new Handler());
            this.handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The handler can be collected once the menu drops it, in which case the change is
            // ignored.
            MenuHandler handler = handlerRef.get();
            if (handler == null) return;
            // Each watched URI maps to its own code: rotation 0, location providers 1, airplane
            // mode 2, the bluetooth_on key 3 and the wifi_on key 4; any other URI sends nothing.
            if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).equals(uri))
                handler.sendEmptyMessage(0);
            else if (Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED).equals(uri))
                handler.sendEmptyMessage(1);
            else if (Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON).equals(uri))
                handler.sendEmptyMessage(2);
            else if (Settings.Global.getUriFor("bluetooth_on").equals(uri))
                handler.sendEmptyMessage(3);
            else if (Settings.Global.getUriFor("wifi_on").equals(uri))
                handler.sendEmptyMessage(4);
        }
    }

    /**
     * Main-looper handler that receives the setting-change codes and refreshes the pages, holding
     * the menu weakly so pending messages do not keep it alive.
     */
    public static final class MenuHandler extends Handler {
        public final WeakReference<QuickMenu> menuRef;

        public MenuHandler(QuickMenu menu) {
            // Binding to the main looper makes refreshPages touch views on the UI thread
            // regardless of which thread posts the message.
            super(Looper.getMainLooper());
            this.menuRef = new WeakReference<>(menu);
        }

        @Override
        public void handleMessage(Message msg) {
            QuickMenu menu = menuRef.get();
            if (menu == null) return;

            // Codes 0 to 4 are all handled the same way, by asking every page to rebind its items;
            // other codes are ignored.
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    menu.refreshPages();
                    break;
            }
        }
    }

    /**
     * Copies the builder values, picks the settings store, inflates the layout into the parent,
     * resolves the anchor and wires every listener; the field order matters because later steps
     * read menuId, showInCenter and isPortraitLayout.
     */
    public QuickMenu(Builder builder) {
        this.context = builder.context;
        this.parent = builder.parent;
        this.centerX = builder.x;
        this.centerY = builder.y;
        this.screenWidth = builder.width;
        this.screenHeight = builder.height;
        this.menuType = builder.menuType;
        this.menuId = builder.menuId;
        this.title = builder.title;
        this.animate = builder.animate;
        this.callback = builder.callback;
        this.settingsId = builder.settingsId;
        this.paddingX = builder.paddingX;
        this.paddingY = builder.paddingY;
        this.resources = context.getResources();
        this.isActivity = context instanceof Activity;
        this.isFullscreen = menuType == 17;
        // A title is shown for the fullscreen type 17, or for type 3 when a non-empty title was
        // supplied.
        final boolean showTitle = isFullscreen || (menuType == 3 && !TextUtils.isEmpty(title));
        this.isPortraitLayout = !paused;
        boolean quickMenuSettingsForAllEnabled = AppSettings.getInstance().prefs.getBoolean("QuickMenuSettingsForAllEnabled", false);

        // With the shared-settings preference on, every non-fullscreen menu reads settings and
        // theme from menu ID 0, so this override must happen before MenuSettings and ButtonTheme
        // are built below.
        if (quickMenuSettingsForAllEnabled && !isFullscreen) {
            this.menuId = 0L;
        }

        this.settings = new MenuSettings(this.menuId);
        this.theme = new ButtonTheme(context, this.menuId);

        // Fullscreen menus read ShowInCenterScreen from a separate store: the base MenuSettings
        // store when settingsId is zero or negative (the builder default is -1), otherwise the
        // store named MenuSettings plus the ID, for example MenuSettings7 for ID 7.
        if (isFullscreen) {
            PrefsStore store = settingsId <= 0L
                    ? new PrefsStore(ButtonMasterUtils.appContext, "MenuSettings")
                    : new PrefsStore(ButtonMasterUtils.appContext, "MenuSettings" + settingsId);
            this.showInCenter = store.getBoolean("ShowInCenterScreen", false);
        } else {
            this.showInCenter = settings.prefs.getBoolean("ShowInCenterScreen", false);
        }

        if (isPortraitLayout) {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.quick_menu, null);
        } else {
            rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.quick_menu_landscape, null);
        }

        // The root fills the parent; clicks on it go to SwitchClickListener with code 0, and the
        // settings button below uses code 1.
        parent.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        rootView.setOnClickListener(new SwitchClickListener(this, 0));

        contentView = rootView.findViewById(R.id.item_container);
        itemContainer = rootView.findViewById(R.id.item_pager_container);
        iconView = rootView.findViewById(R.id.item_icon);

        // A default anchor replaces the builder's point only when both coordinates are negative,
        // or always in multi-window mode; the builder defaults of 0 therefore keep the top-left
        // corner as the anchor.
        if ((this.centerX < 0 && this.centerY < 0) || isInMultiWindow()) {
            if (showInCenter) {
                // Type 2 anchors at the top centre, types 12 and 13 at the bottom centre when not
                // centred, and every other type at the screen centre; for a 1080 by 2000 screen
                // the centre is 540, 1000.
                if (menuType == 2) {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = 0;
                } else {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = this.screenHeight / 2;
                }
            } else {
                if (menuType == 2) {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = 0;
                } else if (menuType == 12) {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = this.screenHeight;
                } else if (menuType == 13) {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = this.screenHeight;
                } else {
                    this.centerX = this.screenWidth / 2;
                    this.centerY = this.screenHeight / 2;
                }
            }
        }

        closeButton = rootView.findViewById(R.id.item_close);
        closeButton.setOnClickListener(new ClickRouter(6, this));

        if (showTitle) {
            titleView = rootView.findViewById(R.id.item_title);
            titleView.setText(title);
        }

        // The settings button is looked up only for fullscreen menus in the portrait layout;
        // elsewhere settingsButton stays null and every later use checks for that.
        if (isFullscreen && isPortraitLayout) {
            settingsButton = rootView.findViewById(R.id.item_settings);
            settingsButton.setOnClickListener(new SwitchClickListener(this, 1));
        }

        // When hosted in an activity, the window is moved down by the top of the visible display
        // frame and sized to that frame's height, so the menu occupies the visible area below the
        // status bar.
        if (isActivity) {
            final Activity act = (Activity) context;
            final Window window = act.getWindow();
            Rect frame = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = statusBarHeight;
            params.width = -1;
            params.height = frame.height();
            window.setAttributes(params);
        }

        final Configuration configuration = context.getResources().getConfiguration();
        final int orientation = configuration.orientation;
        // Layout parameters are set before the pages are built, and the pages are built with
        // refresh false so the start page follows the ShowLastViewedPageWhenLaunch preference
        // rather than always restoring the last viewed page.
        updateLayoutParams();
        layoutPages(false);
        updateIcon();

        // The handler and observer are created after the pages exist so an early setting change
        // has pages to refresh.
        handler = new MenuHandler(this);
        settingsObserver = new SettingsObserver(handler);
        ContentResolver cr = context.getContentResolver();

        // Each registration is wrapped separately so a failure for one URI does not stop the
        // others from being registered.
        if (cr != null) {
            try {
                cr.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
            } catch (Exception e) {}

            try {
                cr.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), true, settingsObserver);
            } catch (Exception e) {}

            try {
                cr.registerContentObserver(Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON), true, settingsObserver);
            } catch (Exception e) {}

            try {
                cr.registerContentObserver(Settings.Global.getUriFor("bluetooth_on"), true, settingsObserver);
            } catch (Exception e) {}

            try {
                cr.registerContentObserver(Settings.Global.getUriFor("wifi_on"), true, settingsObserver);
            } catch (Exception e) {}
        }

        // The connectivity receiver also listens for location provider changes on Android 9 and
        // newer; a registration failure is swallowed and destroy's unregister is likewise wrapped.
        try {
            final IntentFilter connFilter = new IntentFilter();
            connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                connFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            }
            context.registerReceiver(connectivityReceiver, connFilter);
        } catch (Exception e) {}

        // These local broadcasts drive refresh, item insertion and closing in actionReceiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM");
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED");
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU");
        filter.addAction("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU_NO_ANIMATION");
        filter.addAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_ENABLED");
        filter.addAction("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_DISABLED");
        LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, filter);
        // The layout listener opens the menu after the first layout pass, when measured sizes are
        // available for the open animation.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (!isActivity) {
            if (isFullscreen) {
                Analytics.logEvent("Menu");
            } else {
                Analytics.logEvent("Menu");
            }
        }
    }

    /**
     * Plays the shrink-to-anchor animation and, when it ends, hides the root and finishes or stops
     * the host; returns false without doing anything if the menu is not shown. closeAll selects
     * finishAffinity instead of finish for activities, and the close-all broadcast instead of the
     * current-menu broadcast for the floating-ball service.
     */
    public final boolean closeMenu(final boolean closeAll) {
        // Clearing shown before the animation starts makes a second call during the animation
        // return false.
        if (!shown) return false;
        shown = false;
        closing = true;

        final MenuSettings settings = this.settings;
        // With the Animation preference off the duration is 0, but the animation still runs so its
        // end listener performs the finish steps.
        final boolean animation = settings.prefs.getBoolean("Animation", true);
        final long duration = animation ? 200 : 0;
        AnimationSet anim = new AnimationSet(true);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillBefore(true);

        // The root's on-screen centre is measured so the translation can move that centre onto the
        // anchor point.
        final int[] location = new int[2];
        final View view = rootView;
        view.getLocationOnScreen(location);
        final float centerX = location[0] + view.getMeasuredWidth() / 2.0f;
        final float centerY = location[1] + view.getMeasuredHeight() / 2.0f;
        final float offsetX = this.centerX - centerX;
        final float offsetY = this.centerY - centerY;

        // Scaling from 1 down to one over the measured size shrinks the view to about one pixel;
        // an 800 pixel wide root ends at a scale of 0.00125.
        ScaleAnimation scale = new ScaleAnimation(
            1.0f, 1.0f / view.getMeasuredWidth(),
            1.0f, 1.0f / view.getMeasuredHeight(),
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.addAnimation(scale);

        // Moves from no offset to the anchor offset; for a root centred at 540, 1000 and an anchor
        // at 100, 1800 the end offset is -440, 800.
        final TranslateAnimation translation = new TranslateAnimation(
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, offsetX,
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, offsetY
        );
        anim.addAnimation(translation);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                closing = false;
                final View view = rootView;
                view.setVisibility(View.INVISIBLE);

                // The end action depends on the host: activities finish, the floating-ball service
                // is told by local broadcast, and any other service stops itself.
                if (context instanceof Activity) {
                    if (closeAll) {
                        ((Activity) context).finishAffinity();
                    } else {
                        ((Activity) context).finish();
                    }
                } else if (context instanceof ServiceFloatingBall) {
                    if (closeAll) {
                        final Intent intent = new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.CLOSE_ALL_MENU");
                        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
                    } else {
                        final Intent intent = new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.CURRENT_ALL_MENU");
                        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
                    }
                } else if (context instanceof Service) {
                    ((Service) context).stopSelf();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // Fill-after keeps the shrunken, moved state on screen until the end listener makes the
        // root invisible.
        anim.setFillAfter(true);
        view.startAnimation(anim);
        return true;
    }

    /**
     * Unregisters everything the constructor registered, saves the current page, releases the
     * pages and detaches the root; context is cleared at the end, which makes a second call return
     * at the null check.
     */
    public final void destroy() {
        final String topApp = MainApplication.getForegroundActName();

        final Context ctx = context;
        if (ctx == null) return;

        // Dropping the callback first stops anything after teardown from reaching the caller.
        callback = null;

        if (settingsObserver != null) {
            ContentResolver cr = ctx.getContentResolver();
            if (cr != null) {
                cr.unregisterContentObserver(settingsObserver);
                settingsObserver = null;
            }
        }

        // Both unregister calls are wrapped because unregistering a receiver that is not
        // registered throws.
        try {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(actionReceiver);
        } catch (Exception e) {}

        try {
            ctx.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {}

        // Page views are detached from the container one by one, and a failure on one does not
        // stop the rest.
        for (ButtonPage item : pageList) {
            try {
                itemContainer.removeView(item.pageView);
            } catch (Exception e) {}
        }

        // The current page number must be saved before clearPages empties pageList, since the slot
        // is looked up in that list; the adapter is then removed from the pager.
        if (pager != null) {
            int index = pageList.get(pager.getCurrentItem()).pageNumber;
            settings.prefs.putInt(index, "LastViewedPageIndex");
            pager.setAdapter(null);
        }

        clearPages();

        if (!"FakeScreenOffClock".equalsIgnoreCase(topApp) &&
            !"FakeScreenOffClockL".equalsIgnoreCase(topApp) &&
            !"FakeScreenOff".equalsIgnoreCase(topApp) &&
            !"FakeScreenOffL".equalsIgnoreCase(topApp)) {
            if (!(ButtonMasterUtils.isServiceRunning(ButtonMasterUtils.appContext, ServiceLockTouchScreen.class)
                    && ButtonMasterUtils.touchLockState != 3)) {
                if ((!ButtonMasterUtils.isServiceRunning(ButtonMasterUtils.appContext, ServiceScreenshot.class)
                        || ScreenshotSettings.getInstance().getPendingCount() > 0) && !isActivity) {
                    "PerformAction".equalsIgnoreCase(topApp);
                }
            }
        }

        // The root is detached and every queued handler message is dropped so no refresh runs on a
        // destroyed menu.
        if (parent != null) parent.removeView(rootView);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        context = null;
        shown = false;

        if (!isActivity) {
            Analytics.logEvent("ExitApp");
        }
    }

    /**
     * Converts a page number into its slot in pageList, or returns -1 when the number is out of
     * range or not found. With three pages ordered 3, 1, 2, page 1 gives slot 1, and page 4 or 0
     * gives -1 without searching.
     */
    public final int indexOfPage(int pageNumber) {
        if (pageNumber > 0 && pageNumber <= pageList.size()) {
            for (int i = 0; i <= pageList.size() - 1; ++i) {
                if (pageList.get(i).pageNumber == pageNumber) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the span count MenuSettings derives from the ItemCountPerPage preference (default
     * 9), item-name visibility and scale; layoutPages and updateLayoutParams use it to size the
     * pages.
     */
    public final int computeItemsPerPage() {
        MenuSettings settings = this.settings;
        return settings.getSpanCount(resources, settings.prefs.getInt("ItemCountPerPage", 9), settings.isItemNameVisible(), settings.getScale());
    }

    /**
     * Draws the menu icon as a rectangle in the theme's primary colour, or loads the theme image
     * with that rectangle as placeholder, then applies the Opacity preference.
     */
    public final void updateIcon() {
        final ImageView icon = iconView;
        if (icon != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            ButtonTheme theme = this.theme;
            bg.setColor(ButtonTheme.primaryColorFor(theme.context, theme.themeName, theme.primaryColor));

            // For the IMAGE theme the image signature is passed as the cache key so a changed
            // image with the same path is reloaded rather than served from Glide's cache.
            if (theme.themeName.equalsIgnoreCase("IMAGE")) {
                Glide.with(context)
                    .load(new File(theme.imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(new ObjectKey(theme.imageSignature))
                    .placeholder(bg)
                    .into(icon);
            } else {
                icon.setImageDrawable(bg);
            }
            // Opacity is a percentage mapped to 0 to 255; 50 gives 50 times 255 over 100, 127.5,
            // truncated to 127, and the default 100 gives 255.
            icon.setImageAlpha((int) ((settings.prefs.getInt("Opacity", 100) * 255.0f) / 100.0f));
        }
    }

    /**
     * Sizes the page container, then rebuilds the pages: a single page is added directly with no
     * pager, while two or more are placed in a pager with a start page, a home page and an
     * optional indicator. refresh true makes the start page follow the saved last-viewed page even
     * when that preference is off.
     */
    public final void layoutPages(boolean refresh) {
        final ViewGroup pagerContainer = itemContainer;
        // The container width and height come from MenuSettings for the current span count, item
        // count, name and icon visibility and scale, truncated to whole pixels.
        ViewGroup.LayoutParams lp = pagerContainer.getLayoutParams();
        MenuSettings settings = this.settings;
        int itemCount = settings.prefs.getInt("ItemCountPerPage", 9);
        float w = MenuSettings.computeWidth(resources, computeItemsPerPage(), settings.isItemNameVisible(), settings.getScale());
        float h = MenuSettings.computeHeight(resources, itemCount, computeItemsPerPage(), settings.isItemNameVisible(), settings.prefs.getBoolean("ItemIconVisible", true), settings.getScale(), isPortraitLayout);
        lp.width = (int) w;
        lp.height = (int) h;
        pagerContainer.setLayoutParams(lp);

        int pageCount = settings.prefs.getInt("PageCount", 1);
        ArrayList<ButtonPage> pages = this.pageList;

        // Old page views are detached before new pages are created so the container never holds
        // two generations of pages.
        for (ButtonPage page : pages) {
            pagerContainer.removeView(page.pageView);
        }

        // With one page any existing pager is fully removed and set to null, so the indicator step
        // below is skipped.
        if (pageCount == 1) {
            if (pager != null) {
                pager.setAdapter(null);
                pagerContainer.removeView(pager);
                pager = null;
            }

            clearPages();
            ButtonPage page = new ButtonPage(context, menuId, 1, theme, false, menuType, centerX, centerY, isPortraitLayout);
            pages.add(page);
            pagerContainer.addView(page.pageView);
        } else {
            if (pager != null) {
                pager.setAdapter(null);
            }

            clearPages();

            // Pages are ordered so that page 1 sits near the middle of the pager
            if (pageCount == 2) {
                // Any PageCount other than 1 to 4 falls to the five-page order 5, 3, 1, 2, 4;
                // addButtonItem relies on these same orders to find a page by number.
                pages.add(new ButtonPage(context, menuId, 1, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 2, theme, false, menuType, centerX, centerY, isPortraitLayout));
            } else if (pageCount == 3) {
                pages.add(new ButtonPage(context, menuId, 3, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 1, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 2, theme, false, menuType, centerX, centerY, isPortraitLayout));
            } else if (pageCount == 4) {
                pages.add(new ButtonPage(context, menuId, 3, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 1, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 2, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 4, theme, false, menuType, centerX, centerY, isPortraitLayout));
            } else {
                pages.add(new ButtonPage(context, menuId, 5, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 3, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 1, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 2, theme, false, menuType, centerX, centerY, isPortraitLayout));
                pages.add(new ButtonPage(context, menuId, 4, theme, false, menuType, centerX, centerY, isPortraitLayout));
            }

            // The pager and its listener are created once and reused across rebuilds; only the
            // adapter is replaced.
            if (pager == null) {
                pager = new MediaViewPager(context);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The saved value is the page number at the new slot, not the slot; for
                        // order 3, 1, 2, moving to slot 2 stores 2, and indexOfPage turns it back
                        // into a slot.
                        if (pager != null) {
                            int index = pageList.get(pager.getCurrentItem()).pageNumber;
                            settings.prefs.putInt(index, "LastViewedPageIndex");
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                });
                pagerContainer.addView(pager);
            }

            ButtonPagerAdapter adapter = new ButtonPagerAdapter(pageList);
            pager.setAdapter(adapter);

            // The saved number is restored only on refresh or when ShowLastViewedPageWhenLaunch is
            // on; a missing or stale number gives -1 and falls back to the default slot.
            int startIndex = -1;
            if (refresh || settings.prefs.getBoolean("ShowLastViewedPageWhenLaunch", false)) {
                startIndex = indexOfPage(settings.prefs.getInt("LastViewedPageIndex", 0));
            }

            if (startIndex >= 0) {
                pager.setCurrentItem(startIndex, false);
            } else {
                // The default slots are 0 for two pages, 1 for three or four and 2 for five, which
                // in each order is where page 1 sits.
                if (pageCount == 2) {
                    pager.setCurrentItem(0);
                } else if (pageCount == 3 || pageCount == 4) {
                    pager.setCurrentItem(1);
                } else if (pageCount == 5) {
                    pager.setCurrentItem(2);
                }
            }

            // The home page comes from HomePageIndex, read as a page number, with the same
            // fallback slots as the start page.
            startIndex = indexOfPage(settings.prefs.getInt("HomePageIndex", 0));
            if (startIndex >= 0) {
                pager.setHomeItem(startIndex);
            } else {
                if (pageCount == 2) {
                    pager.setHomeItem(0);
                } else if (pageCount == 3 || pageCount == 4) {
                    pager.setHomeItem(1);
                } else if (pageCount == 5) {
                    pager.setHomeItem(2);
                }
            }

            // A limit equal to the page count keeps every page attached while swiping.
            pager.setOffscreenPageLimit(pageCount);
        }

        if (pager != null) {
            if (settings.prefs.getBoolean("PageIndicator", true)) {
                // The indicator dot icons are 11.42 dp square, with the same value used as spacing
                // between them.
                final int indicatorSize = (int) DisplayUtils.dpToPx(context, 11.42f);
                pager.ensureIndicator();
                PageIndicator indicator = (PageIndicator) pager.getIndicator();
                indicator.orientation = 1;
                // The active colour is the theme icon colour at alpha 0xB4 (180 of 255); the
                // inactive colour is the current theme colour at alpha 100.
                int activeColor = indicator.activeColor = ColorUtils.setAlphaComponent(
                    ButtonTheme.iconColorFor(theme.context, theme.themeName, theme.primaryColor),
                    0xB4
                );
                new PorterDuffColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                int normalColor = indicator.inactiveColor = ColorUtils.setAlphaComponent(theme.currentColor(), 100);
                new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                indicator.setInactiveIcon(indicatorSize, indicatorSize);
                indicator.setActiveIcon(indicatorSize, indicatorSize);
                indicator.itemSpacing = indicatorSize;
                indicator.setHomeIcon(indicatorSize, indicatorSize);
                indicator.dotRadius = (int) ButtonMasterUtils.dpToPx(3.0f);
                indicator.gravity = 81;
                int bottomMargin = (int) ButtonMasterUtils.dpToPx(5.0f);
                indicator.leftMargin = 0;
                indicator.topMargin = 0;
                indicator.rightMargin = 0;
                indicator.bottomMargin = bottomMargin;
                indicator.quarterScale = settings.getScale();
                // Removing and re-adding the indicator view makes its owner lay it out again with
                // the new settings.
                if (indicator.pager != null) {
                    // Re-attach the indicator so the owning pager lays it out again
                    MediaViewPager owner = indicator.pager;
                    owner.removeView(owner.indicator);
                    owner.addView(owner.indicator, new ViewGroup.LayoutParams(-1, -1));
                }
            } else if (pager.indicator != null) {
                // When the PageIndicator preference is off, an existing indicator is removed and
                // cleared so ensureIndicator builds a fresh one if it is turned back on.
                pager.removeView(pager.indicator);
                pager.indicator = null;
            }
        }
    }

    /**
     * Caps the menu wrapper's height at the screen height and positions it with constraint biases
     * so the menu stays near the anchor but inside the screen margins; in the portrait layout it
     * also scales the close and settings buttons and the title.
     */
    public final void updateLayoutParams() {
        if (context instanceof ServiceFloatingBall) {
            int orientation = ((ServiceFloatingBall) context).orientation;
        }

        final int screenTop = 0;
        final int screenBottom = 0;
        // Both offsets are zero, so the height limit equals screenHeight.
        final int heightLimit = screenHeight + screenTop + screenBottom;
        final MenuSettings settings = this.settings;
        final float desiredHeight = MenuSettings.computeHeight(
            resources,
            settings.prefs.getInt("ItemCountPerPage", 9),
            settings.getSpanCount(resources, settings.prefs.getInt("ItemCountPerPage", 9), settings.isItemNameVisible(), settings.getScale()),
            settings.isItemNameVisible(),
            settings.prefs.getBoolean("ItemIconVisible", true),
            settings.getScale(),
            isPortraitLayout
        );
        // A menu taller than the limit is cut to the limit; otherwise its computed height is kept.
        final float menuHeight = desiredHeight > heightLimit ? heightLimit - screenTop : desiredHeight;

        ViewGroup wrapper = rootView.findViewById(R.id.item_menu_container);
        // constrainedHeight with a max height lets the wrapper shrink to its content but never
        // exceed menuHeight.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) wrapper.getLayoutParams();
        lp.constrainedHeight = true;
        lp.matchConstraintMaxHeight = (int) menuHeight;

        // Centred menus use a vertical bias of 0.5 and keep their horizontal position from the
        // layout; the anchor-based biases below apply only otherwise.
        if (showInCenter) {
            lp.verticalBias = 0.5f;
        } else {
            final float bias;
            // In multi-window mode the menu is pinned to the top with bias 0.
            if (isInMultiWindow()) {
                bias = 0.0f;
            } else {
                // posTop is the anchor's distance below the status bar; the checks then keep the
                // menu's top at least one margin down and its bottom at least one margin above the
                // limit.
                final int statusBar = ButtonMasterUtils.getStatusBarHeight(false);
                final int margin = resources.getDimensionPixelSize(R.dimen.menu_margin_top);
                final float posTop = centerY - statusBar;
                final float posBottom = posTop + (menuHeight / 2.0f);
                final float adjustedTop = posTop - (menuHeight / 2.0f) - screenTop;
                // A menu filling the full height gets bias 0, which also keeps the later formulas
                // from dividing by zero.
                if (heightLimit == menuHeight) {
                    bias = 0.0f;
                } else if (adjustedTop < margin) {
                    // A menu that would start above the margin is pushed down to it; with a 2000
                    // pixel limit, a 1000 pixel menu and a 40 pixel margin the bias is 40 over
                    // 1000, 0.04.
                    bias = (margin + screenTop) / (heightLimit - menuHeight);
                } else if (posBottom > heightLimit - margin) {
                    // A menu that would run past the bottom margin is pulled up so its bottom sits
                    // one margin and one status bar height above the limit.
                    bias = (heightLimit - menuHeight - margin - statusBar) / (heightLimit - menuHeight);
                } else {
                    // Otherwise the menu is centred on the anchor; anchor 1100, status bar 100,
                    // menu 1000 and limit 2000 give (1000 minus 500) over 1000, a bias of 0.5.
                    bias = (posTop - (menuHeight / 2.0f)) / (heightLimit - menuHeight);
                }
            }
            lp.verticalBias = bias;

            // The horizontal bias follows the same rule using the top margin dimension on both
            // sides; screen 1080, menu 600 and anchor 540 give (540 minus 300) over 480, 0.5, and
            // anchor 100 is clamped to 40 over 480, about 0.083.
            final float menuWidth = MenuSettings.computeWidth(resources, computeItemsPerPage(), settings.isItemNameVisible(), settings.getScale());
            final int mainCache = resources.getDimensionPixelSize(R.dimen.menu_margin_top);
            final float horizontalBias;
            if (centerX - (menuWidth / 2.0f) < mainCache) {
                horizontalBias = mainCache / (screenWidth - menuWidth);
            } else if (centerX + (menuWidth / 2.0f) > screenWidth - mainCache) {
                horizontalBias = (screenWidth - mainCache - menuWidth) / (screenWidth - menuWidth);
            } else {
                horizontalBias = (centerX - (menuWidth / 2.0f)) / (screenWidth - menuWidth);
            }
            lp.horizontalBias = horizontalBias;
        }
        wrapper.setLayoutParams(lp);

        // Icon size, padding and title height are the resource dimensions multiplied by the menu
        // scale.
        if (isPortraitLayout) {
            float scale = settings.getScale();
            int padding = (int) (resources.getDimensionPixelSize(R.dimen.menu_icon_padding) * scale);
            int iconSize = (int) (resources.getDimensionPixelSize(R.dimen.menu_icon_size) * scale);

            if (closeButton != null) {
                ViewGroup.LayoutParams params = closeButton.getLayoutParams();
                params.height = iconSize;
                params.width = iconSize;
                closeButton.setLayoutParams(params);
                closeButton.setPadding(padding, padding, padding, padding);
            }

            if (settingsButton != null) {
                ViewGroup.LayoutParams params = settingsButton.getLayoutParams();
                params.height = iconSize;
                params.width = iconSize;
                settingsButton.setLayoutParams(params);
                settingsButton.setPadding(padding, padding, padding, padding);
            }

            if (titleView != null) {
                // The title size is the scaled resource value, never below 2.
                int titleSize = Math.max((int) (resources.getInteger(R.integer.menu_title_size) * scale), 2);
                titleView.setTextSize(2, titleSize);
                ViewGroup.LayoutParams params = titleView.getLayoutParams();
                params.height = (int) (resources.getDimensionPixelSize(R.dimen.menu_title_height) * scale);
                titleView.setLayoutParams(params);
            }
        }
    }

    /**
     * The version check comes first because isInMultiWindowMode exists only from Android 7.0;
     * non-activity hosts always count as not in multi-window mode.
     */
    public final boolean isInMultiWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
               isActivity &&
               context instanceof Activity &&
               ((Activity) context).isInMultiWindowMode();
    }

    /**
     * Releases every page before emptying the list so no page is dropped without its release call.
     */
    public final void clearPages() {
        for (ButtonPage page : pageList) {
            page.release();
        }
        pageList.clear();
    }

    /**
     * Asks every page to rebind its items without rebuilding pages or layout; it is the response
     * to system setting and connectivity changes.
     */
    public final void refreshPages() {
        for (ButtonPage page : pageList) {
            page.notifyDataChanged();
        }
    }

    /**
     * Marks the menu not resumed, cancels any drag still in progress on a page, and makes the root
     * invisible without destroying anything.
     */
    public final void hide() {
        resumed = false;
        for (ButtonPage page : pageList) {
            RecyclerViewDragDropManager animator = page.dragHelper;
            if (animator != null) {
                animator.cancelDrag();
            }
        }
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
        // The floating-ball service is notified with true when the menu hides and false when it
        // shows.
        ServiceFloatingBall.sendShowHideIcon(context, true);
    }

    /**
     * Marks the menu resumed, fades the root in over 250 ms if it is not already visible, and runs
     * one refresh if an update arrived while hidden.
     */
    public final void show() {
        paused = false;
        resumed = true;

        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(ButtonMasterUtils.appContext, android.R.anim.fade_in);
            anim.setFillBefore(true);
            anim.setDuration(250);
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(anim);
        }

        ServiceFloatingBall.sendShowHideIcon(context, false);
        // The flag is cleared before refresh so a refresh is not repeated on the next show.
        if (updatePending) {
            updatePending = false;
            refresh();
        }
    }

    /**
     * Inserts one item at the given position, or a list of items at successive enabled positions,
     * into the page named by the intent's page number. Missing or out-of-range page or position
     * values make it return without change.
     */
    public final void addButtonItem(Intent intent) {
        if (intent == null) return;

        final ButtonItem item = intent.getParcelableExtra("buttonItem");
        final Parcelable[] itemList = intent.getParcelableArrayExtra("buttonItemList");
        final int pageNumber = intent.getIntExtra("page", -1);
        final int position = intent.getIntExtra("position", -1);

        if (pageNumber == -1 || position == -1 || pageNumber <= 0 || pageNumber > pageList.size()) {
            return;
        }

        // Map the page number to its slot in the pager's page order
        int pageIndex = 0;
        // The switch mirrors the page orders built in layoutPages; for five pages ordered 5, 3, 1,
        // 2, 4, page 1 maps to slot 2 and page 5 to slot 0. With a single page no case matches and
        // slot 0 is used.
        int size = pageList.size();
        switch (size) {
            case 2:
                pageIndex = pageNumber - 1;
                break;
            case 3:
                if (pageNumber == 1) pageIndex = 1;
                else if (pageNumber == 2) pageIndex = 2;
                else pageIndex = 0;
                break;
            case 4:
                if (pageNumber == 1) pageIndex = 1;
                else if (pageNumber == 2) pageIndex = 2;
                else if (pageNumber == 3) pageIndex = 0;
                else if (pageNumber == 4) pageIndex = 3;
                break;
            case 5:
                if (pageNumber == 1) pageIndex = 2;
                else if (pageNumber == 2) pageIndex = 3;
                else if (pageNumber == 3) pageIndex = 1;
                else if (pageNumber == 4) pageIndex = 4;
                else pageIndex = 0;
        }

        final ButtonPage page = pageList.get(pageIndex);
        if (page == null) return;

        // A single item goes exactly to the requested position.
        if (item != null) {
            page.setItem(position, item);
        } else {
            for (Parcelable p : itemList) {
                if (p instanceof ButtonItem) {
                    // Each list item takes the next enabled slot found from the requested
                    // position; the first time none is found the remaining items are dropped.
                    int index = page.nextEnabledIndex(position);
                    if (index < 0) return;
                    page.setItem(index, (ButtonItem) p);
                }
            }
        }
    }

    /**
     * Shows the content either at once or with a grow-from-anchor animation, then colours and
     * shows the close button, settings button and title; returns immediately if already shown.
     */
    public final void open(boolean needAnimation) {
        if (shown) return;
        shown = true;

        boolean animation = settings.prefs.getBoolean("Animation", true);
        View p = contentView;
        // With animation disabled by preference or by the caller, the controls are coloured and
        // shown at once and the method returns.
        if (!animation || !needAnimation) {
            p.setVisibility(View.VISIBLE);
            if (closeButton != null) {
                closeButton.setColorFilter(theme.currentColor());
                closeButton.setVisibility(View.VISIBLE);
            }
            if (settingsButton != null) {
                settingsButton.setColorFilter(theme.currentColor());
                settingsButton.setVisibility(View.VISIBLE);
            }
            if (titleView != null) {
                titleView.setTextColor(theme.currentColor());
                titleView.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The fullscreen type animates for 250 ms, every other type for 100 ms.
        long duration = menuType == 17 ? 250 : 100;
        AnimationSet anim = new AnimationSet(true);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillBefore(true);

        final int[] loc = new int[2];
        // In multi-window mode the position is taken relative to the window, and the translation
        // below is skipped so the menu only grows in place.
        if (isInMultiWindow()) {
            p.getLocationInWindow(loc);
        } else {
            p.getLocationOnScreen(loc);
        }

        final float centerX = loc[0] + p.getMeasuredWidth() / 2.0f;
        final float centerY = loc[1] + p.getMeasuredHeight() / 2.0f;
        final float offsetX = this.centerX - centerX;
        final float offsetY = this.centerY - centerY;

        // Scales from about one pixel up to full size around the view's centre, the reverse of
        // closeMenu.
        ScaleAnimation scale = new ScaleAnimation(
            1.0f / p.getMeasuredWidth(), 1.0f,
            1.0f / p.getMeasuredHeight(), 1.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        anim.addAnimation(scale);

        // The translation starts at the anchor offset and ends at zero, so the menu appears to
        // grow out of the anchor point.
        if (!isInMultiWindow()) {
            TranslateAnimation line = new TranslateAnimation(
                Animation.ABSOLUTE, offsetX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, offsetY,
                Animation.ABSOLUTE, 0
            );
            anim.addAnimation(line);
        }

        // The pager container is made visible when the animation starts; the controls appear only
        // once it ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                itemContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (closeButton != null) {
                    closeButton.setColorFilter(theme.currentColor());
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (settingsButton != null) {
                    settingsButton.setColorFilter(theme.currentColor());
                    settingsButton.setVisibility(View.VISIBLE);
                }
                if (titleView != null) {
                    titleView.setTextColor(theme.currentColor());
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // setAnimation, unlike startAnimation, lets the animation begin when the view is next
        // drawn after becoming visible.
        p.setAnimation(anim);
        p.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the theme and reapplies layout, icon and pages, then recolours the controls; pages
     * are rebuilt with refresh true so the last viewed page is restored.
     */
    public final void refresh() {
        theme.loadTheme();
        final Configuration config = resources.getConfiguration();
        final int orientation = config.orientation;
        updateLayoutParams();
        updateIcon();
        layoutPages(true);

        if (closeButton != null) {
            closeButton.setColorFilter(theme.currentColor());
        }
        if (settingsButton != null) {
            settingsButton.setColorFilter(theme.currentColor());
        }
        if (titleView != null) {
            titleView.setTextColor(theme.currentColor());
        }
    }

    /**
     * One-shot listener: it unregisters itself before opening so later layout passes do not call
     * open again.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            open(animate);
        }
    };

    /**
     * Reacts only when registered from an ActivityMenu context: connectivity changes refresh the
     * pages directly, and location provider changes are routed through the handler as code 1.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(context instanceof ActivityMenu)) return;

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                refreshPages();
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Dispatches the menu's local broadcasts; empty or missing actions are ignored and action
     * names are compared without case.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            // UI updates refresh at once while resumed and are otherwise deferred to show through
            // updatePending.
            if ("com.obvania.buttonmaster.MenuBuilder.action.MENU_UI_UPDATED".equalsIgnoreCase(action)) {
                if (resumed) {
                    refresh();
                } else {
                    updatePending = true;
                }
            } else if ("com.obvania.buttonmaster.MenuBuilder.action.ADD_NEW_BUTTON_ITEM".equalsIgnoreCase(action)) {
                addButtonItem(intent);
            } else if ("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU".equalsIgnoreCase(action)) {
                // Fullscreen menus close with closeAll true, other menus close only themselves.
                closeMenu(isFullscreen);
            } else if ("com.obvania.buttonmaster.MenuBuilder.action.CLOSE_ALL_MENU_NO_ANIMATION".equalsIgnoreCase(action)) {
                // Closes without animation and only if shown: the flags are reset and the root
                // hidden first, then the host is finished or stopped as in closeMenu, except that
                // activities use finish and the floating ball always gets the close-all broadcast.
                if (shown) {
                    shown = false;
                    closing = false;
                    rootView.setVisibility(View.INVISIBLE);

                    final Context menuContext = QuickMenu.this.context;
                    if (menuContext instanceof Activity) {
                        ((Activity) menuContext).finish();
                    } else if (menuContext instanceof ServiceFloatingBall) {
                        final Intent i = new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.CLOSE_ALL_MENU");
                        LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(i);
                    } else if (menuContext instanceof Service) {
                        ((Service) menuContext).stopSelf();
                    }
                }
            } else if ("com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_ENABLED".equalsIgnoreCase(action) ||
                       "com.obvania.buttonmaster.ServiceFloatingBall.action.NOTIFY_SERVICE_DISABLED".equalsIgnoreCase(action)) {
                if (resumed) {
                    refresh();
                } else {
                    updatePending = true;
                }
            }
        }
    };

    /**
     * Carries the constructor inputs; context, parent, menu type and menu ID are required, and the
     * remaining fields are set directly before passing the builder to QuickMenu.
     */
    public static final class Builder {
        public int x;
        public int y;
        public int width;
        public int height;
        public String title;
        public boolean animate;
        public MenuCallback callback;
        /**
         * A settingsId of zero or below makes fullscreen menus read the base MenuSettings store.
         */
        public long settingsId = -1L;
        public int paddingX = -1;
        public int paddingY = -1;
        public final Context context;
        public final ViewGroup parent;
        public final int menuType;
        public final long menuId;

        /**
         * Negative x and y must both be set for the constructor to choose a default anchor; the
         * zero defaults anchor the menu at the top-left corner.
         */
        public Builder(Context context, ViewGroup parent, int menuType, long menuId) {
            this.context = context;
            this.parent = parent;
            this.menuType = menuType;
            this.menuId = menuId;
        }
    }
}
