/*
 * Holds the release note views in numbered fields, so the code that fills the notes picks them by
 * number, with icon N beside text N. It has only the constructor and getRoot, which returns the
 * CoordinatorLayout as a plain View.
 */
package binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Views of the release note screen that the activity fills: five notes with their icons, the
 * version, the rating line, the action button and the ad frame.
 */
public final class ReleaseNoteBinding {

    public final CoordinatorLayout root;
    public final Button actionButton;
    /**
     * Icons and texts pair by number, and there are exactly five of each, so a sixth note needs
     * new fields and new constructor arguments.
     */
    public final ImageView noteIcon1;
    public final ImageView noteIcon2;
    public final ImageView noteIcon3;
    public final ImageView noteIcon4;
    public final ImageView noteIcon5;
    public final TextView noteText1;
    public final TextView noteText2;
    public final TextView noteText3;
    public final TextView noteText4;
    public final TextView noteText5;
    public final TextView versionText;
    public final FrameLayout adContainer;
    public final TextView ratingText;

    /**
     * Five ImageViews are followed by five TextViews, each group mapping in order to fields 1 to
     * 5; a swap inside a group still compiles but shows a note in the wrong place.
     */
    public ReleaseNoteBinding(CoordinatorLayout root, Button actionButton, ImageView noteIcon1,
                              ImageView noteIcon2, ImageView noteIcon3, ImageView noteIcon4,
                              ImageView noteIcon5, TextView noteText1, TextView noteText2,
                              TextView noteText3, TextView noteText4, TextView noteText5,
                              TextView versionText, FrameLayout adContainer, TextView ratingText) {
        this.root = root;
        this.actionButton = actionButton;
        this.noteIcon1 = noteIcon1;
        this.noteIcon2 = noteIcon2;
        this.noteIcon3 = noteIcon3;
        this.noteIcon4 = noteIcon4;
        this.noteIcon5 = noteIcon5;
        this.noteText1 = noteText1;
        this.noteText2 = noteText2;
        this.noteText3 = noteText3;
        this.noteText4 = noteText4;
        this.noteText5 = noteText5;
        this.versionText = versionText;
        this.adContainer = adContainer;
        this.ratingText = ratingText;
    }

    /**
     * Returns the same object as root, typed as View.
     */
    public View getRoot() {
        return root;
    }
}
