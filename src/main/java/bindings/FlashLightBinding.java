/*
 * Stores the torch screen's views as given; getRoot hands the RelativeLayout back as a plain View.
 */
package bindings;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Views of layout activity_flashlight, the full-screen torch switch. The fields keep the view
 * types open; ActivityFlashLight casts each one where it uses it.
 */
public final class FlashLightBinding {
    public final RelativeLayout root;
    /**
     * Because the field is typed Object, a wrong view type shows up only as a ClassCastException
     * where the activity casts it.
     */
    public final Object torchIcon;
    public final Object torchView;
    public final Object closeButton;
    public final Object cutoutView;
    public final Object helpButton;
    public final Object adContainer;
    public final Object clickTarget;
    public final Object titleText;

    public FlashLightBinding(RelativeLayout root, Object torchIcon, Object torchView, Object closeButton,
                             Object cutoutView, Object helpButton, Object adContainer, Object clickTarget,
                             Object titleText, int layoutKind) {
        this.root = root;
        this.torchIcon = torchIcon;
        this.torchView = torchView;
        this.closeButton = closeButton;
        this.cutoutView = cutoutView;
        this.helpButton = helpButton;
        this.adContainer = adContainer;
        this.clickTarget = clickTarget;
        this.titleText = titleText;
    }

    /**
     * Returns the same object as root, typed as View.
     */
    public View getRoot() {
        return root;
    }
}
