/*
 * Static helpers that turn display resources, window metrics and density into pixel values, plus
 * utilities for arrays, a stored icon list, intent lookup and resource flags. getScreenSize is the
 * core: it takes one of four paths, chosen by realSize and by whether the API level is below 31,
 * and returns a Point that it may orient and reduce by status bar, navigation bar, system-bar
 * inset or cutout sizes depending on the flags. getStatusBarHeight, getNavigationBarHeight and
 * dpToPx feed those subtractions and thresholds, and getOrientation fills in the orientation when
 * -1 is passed. No state is kept between calls.
 */
package app.permission;


import com.obvania.buttonmaster.R;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

import app.notice.WindowInsetsUtils;

public final class DisplayUtils {

    /**
     * Sums all lengths first so the result is allocated once; for example {"a"} and {"b","c"} give
     * length 3, Arrays.copyOf yields {"a",null,null}, and the loop fills slots 1 and 2.
     */
    public static String[] concatAll(String[]... stringArrays) {
        if (stringArrays.length == 0) {
            // With no arguments there is no first array to copy, so an empty String[] is returned
            // instead of indexing stringArrays[0].
            return (String[]) Array.newInstance(String.class, 0);
        }
        int length = 0;
        // A null array among the arguments throws NullPointerException here, before anything is
        // copied.
        for (int i = 0; i < stringArrays.length; i++) {
            length += stringArrays[i].length;
        }
        String[] target = Arrays.copyOf(stringArrays[0], length);
        // destPosition is always the first unfilled slot, advanced by each copied array's length.
        int destPosition = stringArrays[0].length;
        for (int i = 1; i < stringArrays.length; i++) {
            System.arraycopy(stringArrays[i], 0, target, destPosition, stringArrays[i].length);
            destPosition += stringArrays[i].length;
        }
        return target;
    }

    /**
     * Delegates straight to concatAll, with the same empty and null behavior.
     */
    public static String[] concat(String[]... stringArrays) {
        return concatAll(stringArrays);
    }

    /**
     * Alias of dpToPx.
     */
    public static float dpToPixels(Context context, float f) {
        return dpToPx(context, f);
    }

    /**
     * On API 30 and above the scale is the configuration's densityDpi over the 160 dpi baseline,
     * below it DisplayMetrics.density; e.g. densityDpi 420 gives 2.625, so 24 dp becomes 63 px.
     * The float result is not rounded.
     */
    public static float dpToPx(Context context, float f) {
        float f2 = Build.VERSION.SDK_INT >= 30 ? ((float) context.getResources().getConfiguration().densityDpi) / 160.0f
                : context.getResources().getDisplayMetrics().density;
        return f * f2;
    }

    /**
     * Returns the navigation bar height in pixels from the framework dimen resources, or 0 when
     * the resource is missing or any lookup throws. Landscape first asks for the
     * landscape-specific dimen and falls back to the general one; other orientations use the
     * general one only.
     */
    public static int getNavigationBarHeight(Context context, int orientation) {
        int identifier;
        int navigationBarHeight = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                identifier = context.getResources().getIdentifier(
                        "navigation_bar_height_landscape", "dimen", "android");
            } catch (Exception e) {
                // A throwing landscape lookup is treated as not found, so the general dimen is
                // still tried below.
                identifier = 0;
            }
            try {
                // getIdentifier returns 0 for an unknown name, so 0 or less means the landscape
                // dimen is absent.
                if (identifier <= 0) {
                    identifier = context.getResources().getIdentifier(
                            "navigation_bar_height", "dimen", "android");
                }
            } catch (Exception e2) {
                return navigationBarHeight;
            }
        } else {
            try {
                identifier = context.getResources().getIdentifier(
                        "navigation_bar_height", "dimen", "android");
            } catch (Exception e3) {
                return navigationBarHeight;
            }
        }
        try {
            // Only a found identifier is resolved; a failing getDimensionPixelSize is swallowed
            // and leaves the result at 0.
            if (identifier > 0) {
                navigationBarHeight = context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception e4) {
        }
        return navigationBarHeight;
    }

    /**
     * A null context gives (0,0) and orientation -1 is replaced by getOrientation. In the branches
     * that check it, includeNavigationBar false generally also removes the status bar height or
     * top inset, while true leaves that part in; realSize asks for the whole display or window
     * bounds instead of the reduced sizes.
     */
    public static Point getScreenSize(int orientation, Context context, boolean includeNavigationBar, boolean realSize) {
        Point point = new Point();
        if (context == null) {
            return point;
        }
        boolean isLessThan12 = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
        // The application context is used for system services and orientation, while bar heights
        // are read through the caller's context.
        Context context2 = context.getApplicationContext();
        boolean shouldSubtractStatusBar = false;
        int statusBarHeight = 0;
        // shouldSubtractStatusBar is decided once here and steers several branches below.
        try {
            int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
            }
            // The flag stays false only on API 28+ when the status bar is at most 24 dp plus 1 px;
            // at density 2.625 the limit is 64 px, so a 63 px bar keeps it false and an 84 px bar
            // sets it true. A missing resource gives height 0, which is under the limit.
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ((float) statusBarHeight) <= dpToPx(context, 24.0f) + 1.0f)) {
                shouldSubtractStatusBar = true;
            }
        } catch (Exception e) {
            // Any failure while reading the height falls back to subtracting.
            shouldSubtractStatusBar = true;
        }
        // -1 is the sentinel for deriving the orientation from the app's layout resource.
        if (orientation == -1) {
            orientation = getOrientation(context2);
        }
        if (realSize) {
            WindowManager windowManager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
            // Below API 31 the display's real size is returned as is, with no orientation swap or
            // subtraction and ignoring includeNavigationBar; without a WindowManager the point
            // stays (0,0).
            if (isLessThan12 || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                }
                return point;
            }
            WindowMetrics currentWindowMetrics;
            Insets insets;
            // From API 31 the current window bounds are used instead of the display size.
            currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            // The status bar inset is taken ignoring visibility, so its height counts even while
            // the bar is hidden.
            insets = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
            // In landscape the bounds' height goes to x and width to y, with nothing subtracted
            // whatever includeNavigationBar says.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                point.x = currentWindowMetrics.getBounds().height();
                point.y = currentWindowMetrics.getBounds().width();
            } else {
                point.x = currentWindowMetrics.getBounds().width();
                if (includeNavigationBar) {
                    point.y = currentWindowMetrics.getBounds().height();
                } else {
                    // Portrait without the flag drops only the status bar's top inset.
                    point.y = currentWindowMetrics.getBounds().height() - insets.top;
                }
            }
        } else if (isLessThan12 || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // fix is true only for a device PermissionHelper.isSamsungDevice accepts that is one
            // of the listed models at the listed API level, or a tablet on API 31 and above.
            boolean fix = (PermissionHelper.isSamsungDevice(context) && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.MODEL
                    .equalsIgnoreCase("SM-T225N")) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && Build.MODEL
                    .equalsIgnoreCase("SM-T870")) || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && Build.MODEL
                    .equalsIgnoreCase("SM-X806N")) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isTablet(context))))))
                    ? true
                    : false;
            if (fix) {
                WindowInsets windowInsets;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    windowInsets = ((WindowManager) context2.getSystemService(Context.WINDOW_SERVICE))
                            .getCurrentWindowMetrics().getWindowInsets();
                    WindowInsetsUtils.getInsets(windowInsets, WindowInsets.Type.navigationBars());
                    WindowInsetsUtils.getInsets(windowInsets, WindowInsets.Type.statusBars());
                }
                // System DisplayMetrics give whole-display pixel sizes, not tied to this app's
                // window.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int heightPixels = displayMetrics.heightPixels;
                point.x = widthPixels;
                point.y = heightPixels;
                // With shouldSubtractStatusBar the sides are swapped so the longer one lies along
                // the orientation, and a true includeNavigationBar adds statusBarHeight to that
                // long side; e.g. 1080x2340 in landscape becomes x=2340, y=1080, then x=2424 with
                // an 84 px status bar.
                if (shouldSubtractStatusBar) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (widthPixels < heightPixels) {
                            point.y = widthPixels;
                            point.x = heightPixels;
                        }
                        if (includeNavigationBar) {
                            point.x = point.x + statusBarHeight;
                        } else {
                            point.x = point.x;
                        }
                    } else {
                        if (widthPixels > heightPixels) {
                            point.y = widthPixels;
                            point.x = heightPixels;
                        }
                        if (includeNavigationBar) {
                            point.y = point.y + statusBarHeight;
                        } else {
                            point.y = point.y;
                        }
                    }
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    point.x = point.x;
                    if (includeNavigationBar) {
                        point.y = point.y;
                    } else {
                        point.y = point.y - statusBarHeight;
                    }
                } else {
                    // Portrait puts the longer side in y, then subtracts statusBarHeight from it
                    // when the flag is false.
                    if (widthPixels > heightPixels) {
                        point.y = widthPixels;
                        point.x = heightPixels;
                    }
                    if (includeNavigationBar) {
                        point.y = point.y;
                    } else {
                        point.y = point.y - statusBarHeight;
                    }
                }
            } else {
                // Remaining pre-31 case: real display size, long side along the orientation, minus
                // the navigation bar height, and minus the status bar height too when the flag is
                // false. E.g. real 1080x2400 in portrait with a 126 px navigation bar and 84 px
                // status bar gives y=2274 including, 2190 excluding.
                WindowManager windowManager;
                // Computed for the resolved orientation, so landscape prefers the landscape dimen.
                int navigationBarHeight = getNavigationBarHeight(context, orientation);
                windowManager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
                // Without a WindowManager nothing is measured and (0,0) is returned.
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getRealSize(point);
                    int x = point.x;
                    int y = point.y;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (x < y) {
                            point.y = x;
                            point.x = y;
                        }
                        if (includeNavigationBar) {
                            point.y -= navigationBarHeight;
                        } else {
                            point.y = (point.y - getStatusBarHeight(context)) - navigationBarHeight;
                        }
                    } else {
                        if (x > y) {
                            point.y = x;
                            point.x = y;
                        }
                        if (includeNavigationBar) {
                            point.y -= navigationBarHeight;
                        } else {
                            point.y = (point.y - getStatusBarHeight(context)) - navigationBarHeight;
                        }
                    }
                }
            }
        } else {
            DisplayCutout displayCutout;
            WindowManager windowManager;
            WindowMetrics currentWindowMetrics;
            Insets insets;
            boolean shouldSubtractNavigationBar;
            boolean isStatusBarVisible;
            windowManager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
            // API 31+ without realSize: everything below derives from the current window bounds,
            // its insets and its cutout.
            currentWindowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = currentWindowMetrics.getWindowInsets();
            displayCutout = windowInsets.getDisplayCutout();
            // These insets hold system-bar sizes regardless of visibility; top and bottom stand in
            // for status and navigation sizes in some branches.
            insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // This flag is true exactly when the navigation bar is currently visible, and decides
            // below whether its height is subtracted.
            shouldSubtractNavigationBar = windowInsets.isVisible(WindowInsets.Type.navigationBars());
            isStatusBarVisible = windowInsets.isVisible(WindowInsets.Type.statusBars());
            // Landscape is split by whether the bounds are still taller than wide, then by cutout
            // presence and status bar visibility; each case reads both sides from the bounds with
            // its own subtractions.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Bounds taller than wide: the long side (height) feeds x and the short side
                // (width) feeds y.
                if (currentWindowMetrics.getBounds().height() > currentWindowMetrics.getBounds().width()) {
                    // With a cutout, x loses the left and right safe insets and, when visible, the
                    // navigation bar; e.g. height 2400, left inset 100, navigation bar 126 gives
                    // x=2174.
                    if (displayCutout != null) {
                        if (shouldSubtractNavigationBar) {
                            point.x = (currentWindowMetrics.getBounds().height() - displayCutout.getSafeInsetLeft()) - displayCutout
                                    .getSafeInsetRight();
                            point.x -= getNavigationBarHeight(context, orientation);
                        } else {
                            point.x = (currentWindowMetrics.getBounds().height() - displayCutout.getSafeInsetLeft()) - displayCutout
                                    .getSafeInsetRight();
                        }
                        // y loses the top system-bar inset only when the status bar is visible and
                        // the flag is false.
                        if (isStatusBarVisible) {
                            if (includeNavigationBar) {
                                point.y = currentWindowMetrics.getBounds().width();
                            } else {
                                point.y = currentWindowMetrics.getBounds().width() - insets.top;
                            }
                        } else {
                            point.y = currentWindowMetrics.getBounds().width();
                        }
                    } else if (windowInsets.isVisible(WindowInsets.Type.statusBars())) {
                        // Only with shouldSubtractStatusBar is anything taken from x: the
                        // navigation bar height when it is visible, plus the status bar height
                        // when the flag is false.
                        if (shouldSubtractStatusBar) {
                            if (includeNavigationBar) {
                                if (shouldSubtractNavigationBar) {
                                    point.x = currentWindowMetrics.getBounds().height() - getNavigationBarHeight(context, orientation);
                                } else {
                                    point.x = currentWindowMetrics.getBounds().height();
                                }
                            } else if (shouldSubtractNavigationBar) {
                                point.x = (currentWindowMetrics.getBounds().height() - getStatusBarHeight(context))
                                        - getNavigationBarHeight(context, orientation);
                            } else {
                                point.x = currentWindowMetrics.getBounds().height() - getStatusBarHeight(context);
                            }
                        } else {
                            point.x = currentWindowMetrics.getBounds().height();
                        }
                        // y with the flag loses the navigation bar when visible; without it, y
                        // loses the top inset, and also the navigation bar only when it is visible
                        // and shouldSubtractStatusBar is false.
                        if (includeNavigationBar) {
                            if (shouldSubtractNavigationBar) {
                                point.y = currentWindowMetrics.getBounds().width() - getNavigationBarHeight(context, orientation);
                            } else {
                                point.y = currentWindowMetrics.getBounds().width();
                            }
                        } else if (shouldSubtractStatusBar || !shouldSubtractNavigationBar) {
                            point.y = currentWindowMetrics.getBounds().width() - insets.top;
                        } else {
                            point.y = (currentWindowMetrics.getBounds().width() - insets.top)
                                    - getNavigationBarHeight(context, orientation);
                        }
                    } else {
                        // Status bar hidden, no cutout: x loses the visible navigation bar and,
                        // when the flag is false, the status bar height (with a hidden navigation
                        // bar only if shouldSubtractStatusBar); y is the full width with
                        // shouldSubtractStatusBar, else width minus both bar heights.
                        if (shouldSubtractNavigationBar) {
                            if (includeNavigationBar) {
                                point.x = currentWindowMetrics.getBounds().height() - getNavigationBarHeight(context, orientation);
                            } else {
                                point.x = (currentWindowMetrics.getBounds().height() - getStatusBarHeight(context))
                                        - getNavigationBarHeight(context, orientation);
                            }
                        } else if (includeNavigationBar || !shouldSubtractStatusBar) {
                            point.x = currentWindowMetrics.getBounds().height();
                        } else {
                            point.x = currentWindowMetrics.getBounds().height() - getStatusBarHeight(context);
                        }
                        if (shouldSubtractStatusBar) {
                            point.y = currentWindowMetrics.getBounds().width();
                        } else {
                            point.y = (currentWindowMetrics.getBounds().width() - getStatusBarHeight(context))
                                    - getNavigationBarHeight(context, orientation);
                        }
                    }
                } else if (displayCutout != null) {
                    if (shouldSubtractNavigationBar) {
                        point.x = (currentWindowMetrics.getBounds().width() - displayCutout.getSafeInsetLeft()) - displayCutout
                                .getSafeInsetRight();
                        point.x -= getNavigationBarHeight(context, orientation);
                    } else {
                        point.x = (currentWindowMetrics.getBounds().width() - displayCutout.getSafeInsetLeft()) - displayCutout
                                .getSafeInsetRight();
                    }
                    if (windowInsets.isVisible(WindowInsets.Type.statusBars())) {
                        if (includeNavigationBar) {
                            point.y = currentWindowMetrics.getBounds().height();
                        } else {
                            point.y = currentWindowMetrics.getBounds().height() - insets.top;
                        }
                    } else {
                        point.y = currentWindowMetrics.getBounds().height();
                    }
                } else if (!windowInsets.isVisible(WindowInsets.Type.statusBars())) {
                    point.x = (currentWindowMetrics.getBounds().width() - insets.top) - getNavigationBarHeight(context,
                            orientation);
                    point.y = (currentWindowMetrics.getBounds().height() - insets.top) - insets.bottom;
                } else {
                    point.x = currentWindowMetrics.getBounds().width();
                    if (includeNavigationBar) {
                        point.y = currentWindowMetrics.getBounds().height() - getNavigationBarHeight(context, orientation);
                    } else {
                        point.y = (currentWindowMetrics.getBounds().height() - insets.top) - getNavigationBarHeight(context,
                                orientation);
                    }
                }
            } else if (currentWindowMetrics.getBounds().width() > currentWindowMetrics.getBounds().height()) {
                if (displayCutout == null) {
                    point.x = currentWindowMetrics.getBounds().height();
                    if (includeNavigationBar) {
                        point.y = currentWindowMetrics.getBounds().width() - getNavigationBarHeight(context, orientation);
                    } else {
                        point.y = (currentWindowMetrics.getBounds().width() - getStatusBarHeight(context))
                                - getNavigationBarHeight(context, orientation);
                    }
                } else {
                    point.x = currentWindowMetrics.getBounds().height();
                    if (includeNavigationBar) {
                        point.y = currentWindowMetrics.getBounds().width() - getNavigationBarHeight(context, orientation);
                    } else {
                        point.y = (currentWindowMetrics.getBounds().width() - displayCutout.getSafeInsetTop())
                                - getNavigationBarHeight(context, orientation);
                    }
                }
            } else if (displayCutout == null) {
                point.x = currentWindowMetrics.getBounds().width();
                if (includeNavigationBar) {
                    point.y = currentWindowMetrics.getBounds().height() - insets.bottom;
                } else {
                    point.y = (currentWindowMetrics.getBounds().height() - insets.top) - insets.bottom;
                }
            } else {
                point.x = currentWindowMetrics.getBounds().width();
                // With a cutout the navigation bar height is subtracted only when it is visible,
                // and a false flag takes the cutout's safe top inset rather than the status bar
                // height.
                if (includeNavigationBar) {
                    if (shouldSubtractNavigationBar) {
                        point.y = currentWindowMetrics.getBounds().height();
                        point.y -= getNavigationBarHeight(context, orientation);
                    } else {
                        point.y = currentWindowMetrics.getBounds().height();
                    }
                } else if (!shouldSubtractNavigationBar) {
                    point.y = currentWindowMetrics.getBounds().height() - displayCutout.getSafeInsetTop();
                } else {
                    point.y = currentWindowMetrics.getBounds().height() - displayCutout.getSafeInsetTop();
                    point.y -= getNavigationBarHeight(context, orientation);
                }
            }
        }
        return point;
    }

    /**
     * Same lookup as getNavigationBarHeight for the status_bar_height dimen: pixel size, or 0 when
     * the resource is missing or any step throws.
     */
    public static int getStatusBarHeight(Context context) {
        int identifier;
        int statusBarHeight = 0;
        try {
            identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        } catch (Exception e) {
            identifier = 0;
        }
        try {
            if (identifier > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(identifier);
            }
        } catch (Exception e2) {
        }
        return statusBarHeight;
    }

    /**
     * Returns null for a null context and an empty list when no IconSet string is stored;
     * otherwise each comma-separated piece is parsed, so "3,7,12" gives [3, 7, 12], while a piece
     * with spaces or non-digits throws NumberFormatException.
     */
    public static ArrayList<Integer> getUserIconSet(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserIconsSettings", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("IconSet", null);
        if (string == null) {
            return new ArrayList<>();
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (String value : string.split(",")) {
            arrayList.add(Integer.valueOf(Integer.parseInt(value)));
        }
        return arrayList;
    }

    /**
     * False for a null context or intent; otherwise true when at least one activity matches under
     * MATCH_DEFAULT_ONLY, which counts only activities accepting CATEGORY_DEFAULT.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return (context == null || intent == null) ? false
                : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Reads the is_tablet bool from the app's own package by name; a missing identifier or a
     * NotFoundException gives false.
     */
    public static boolean isTablet(Context context) {
        int identifier = context.getResources().getIdentifier("is_tablet", "bool", context.getPackageName());
        if (identifier <= 0) {
            return false;
        }
        try {
            return context.getResources().getBoolean(identifier);
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * A null context counts as portrait; the result is always one of the two Configuration
     * constants.
     */
    public static int getOrientation(Context context) {
        // The app's own boolean resource decides whether the layout counts as landscape
        return (context == null ? false : context.getResources().getBoolean(R.bool.is_landscape_layout)) ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Shorthand for getScreenSize with the orientation derived and includeNavigationBar false.
     */
    public static Point getDisplaySize(Context context, boolean realSize) {
        return getScreenSize(-1, context, false, realSize);
    }
}
