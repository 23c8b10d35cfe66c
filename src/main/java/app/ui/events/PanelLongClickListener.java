/*
 * Shows the wrapped color panel's hint on a long press and returns true, so the long click counts
 * as consumed.
 */
package app.ui.events;

import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public final class PanelLongClickListener implements View.OnLongClickListener {

    public final ColorPanelView panel;

    public PanelLongClickListener(ColorPanelView panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.panel.showHint();
        return true;
    }
}
