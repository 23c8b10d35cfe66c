package app.notice;

import android.app.ActivityManager;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;

import java.util.List;

/**
 * Utilities for accessing modern WindowInsets and WindowInsetsController APIs.
 */
public final class WindowInsetsUtils {

  /**
   * Wrapper for {@link Window#setDecorFitsSystemWindows(boolean)}.
   */
  public static void disableFitSystemWindows(Window window) {
    // With false, the window draws behind the system bars and the content must handle insets
    // itself.
    window.setDecorFitsSystemWindows(false);
  }

  /**
   * Calls {@link WindowInsets#isVisible(int)} and discards the result.
   */
  public static void isInsetVisible(WindowInsets insets, int type) {
    insets.isVisible(type);
  }

  public static void getInsets(WindowInsets insets, int type) {
    isInsetVisible(insets, type);
  }

  /**
   * Wrapper for setting light navigation bar appearance.
   */
  public static void setLightNavigationBarAppearance(WindowInsetsController controller) {
    // The first argument gives the values and the second is the mask of flags to change. Here only
    // the light navigation bar flag is turned on.
    controller.setSystemBarsAppearance(
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
    );
  }

  /**
   * Wrapper for clearing the light status bar appearance.
   */
  public static void clearLightStatusBar(WindowInsetsController controller) {
    // Value 0 under the status-bar mask clears only that flag and leaves other appearance flags as
    // they were.
    controller.setSystemBarsAppearance(
        0,
        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
    );
  }

  /**
   * Wrapper for setting system bars behavior to show bars by swipe.
   */
  public static void setShowBarsBySwipe(WindowInsetsController controller) {
    // Bars hidden through the controller come back temporarily on a swipe from the edge.
    controller.setSystemBarsBehavior(
        WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE
    );
  }

  /**
   * Wrapper for EditorInfo.setInitialSurroundingSubText.
   */
  public static void setEditorSubText(EditorInfo info, CharSequence subText) {
    // Start offset 0 means the sub text begins at the start of the editor's text.
    info.setInitialSurroundingSubText(subText, 0);
  }

  /**
   * Wrapper for {@link android.app.ActivityManager#getHistoricalProcessExitReasons}.
   */
  public static List getProcessExitReasons(ActivityManager am) {
    // A null package means the caller's own package. Pid 0 and max 0 return every record kept.
    return am.getHistoricalProcessExitReasons(null, 0, 0);
  }
}
