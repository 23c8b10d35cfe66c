/*
 * Watches window insets and, on API 30 and later, calls the layout's onSystemBarsVisible whenever
 * the status bars or navigation bars are reported visible. On earlier releases it does nothing.
 * The insets are returned unchanged, so they are not consumed here and dispatch continues as
 * usual.
 */
package app.ui.battery;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.obvania.buttonmaster.ui.widget.AutoFullscreenRelativeLayout;

public final class FullscreenInsetsListener implements View.OnApplyWindowInsetsListener {

    public final AutoFullscreenRelativeLayout layout;

    public FullscreenInsetsListener(AutoFullscreenRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View v, final WindowInsets windowInsets) {
        AutoFullscreenRelativeLayout layout = this.layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean statusBarsVisible = windowInsets.isVisible(WindowInsets.Type.statusBars());
            boolean navigationBarsVisible = windowInsets.isVisible(WindowInsets.Type.navigationBars());
            if (statusBarsVisible || navigationBarsVisible) {
                layout.onSystemBarsVisible();
            }
        }
        return windowInsets;
    }
}
