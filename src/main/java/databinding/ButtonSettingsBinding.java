/*
 * Holds final references to every view of the button settings screen, passed in one by one through
 * a single constructor. There is no lookup or logic here, only storage. Rows are held as their own
 * binding objects. ActionRowBinding is used for the seven gesture rows plus the position and
 * sensitivity rows. views.SwitchRowBinding is used for the switch rows, a different class from the
 * bindings.SwitchRowBinding of the air-gesture and flip-cover bindings. HeaderRowBinding is used
 * for the header-style rows.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import inputs.TitleInputBinding;
import views.SwitchRowBinding;

/**
 * The views of the button settings screen (layout activity_button_settings); ActivityButtonSettings
 * looks each one up and hands it in.
 */
public final class ButtonSettingsBinding {
    /**
     * The root is the CoordinatorLayout, and no getRoot accessor is provided.
     */
    public final CoordinatorLayout rootView;
    /**
     * The seven gesture rows share ActionRowBinding, so each exposes its title, value, description
     * and help-button views in the same way.
     */
    public final ActionRowBinding actionDoubleTap;
    public final ActionRowBinding actionLongPress;
    public final ActionRowBinding actionSingleTap;
    public final ActionRowBinding actionSwipeDown;
    public final ActionRowBinding actionSwipeLeft;
    public final ActionRowBinding actionSwipeRight;
    public final ActionRowBinding actionSwipeUp;
    /**
     * Switch rows come from the views package. A SwitchRowBinding from the bindings package cannot
     * be stored in these fields.
     */
    public final SwitchRowBinding autoHideInAppsRow;
    public final SwitchRowBinding autoHideLandscapeRow;
    public final SwitchRowBinding autoHidePortraitRow;
    public final SwitchRowBinding autoMoveRow;
    public final SwitchRowBinding autoShowInAppsRow;
    public final SwitchRowBinding batteryPercentageRow;
    /**
     * Uses TitleInputBinding from the inputs package, separate from titleHeader.
     */
    public final TitleInputBinding titleInput;
    /**
     * Six fields share HeaderRowBinding: titleHeader, opacityHeader, sizeHeader,
     * buttonBackgroundRow, permissionRow and previewBackgroundRow.
     */
    public final HeaderRowBinding titleHeader;
    public final HeaderRowBinding opacityHeader;
    /**
     * The Material Slider is held apart from opacityHeader, so the binding links the slider to no
     * header.
     */
    public final Slider opacitySlider;
    /**
     * Held as an ActionRowBinding, the same type as the gesture rows, which gives it a value text
     * and a help button.
     */
    public final ActionRowBinding positionRow;
    public final HeaderRowBinding sizeHeader;
    public final Slider sizeSlider;
    public final Button secondaryButton;
    /**
     * The app's own switch widget sits beside the color picker library's ColorPanelView in
     * colorPanel.
     */
    public final MySwitchButton colorSwitch;
    public final ColorPanelView colorPanel;
    public final RelativeLayout colorRow;
    public final FunctionHeaderBinding functionHeader;
    public final Button applyButton;
    public final LinearLayout colorContainer;
    public final HeaderRowBinding buttonBackgroundRow;
    public final SwitchRowBinding idleRow;
    public final FrameLayout bannerContainer;
    public final LinearLayout bottomBar;
    /**
     * The grid's own binding and its layout are kept as two fields, shortcutGrid and
     * shortcutGridLayout.
     */
    public final ShortcutGridBinding shortcutGrid;
    public final RelativeLayout shortcutGridLayout;
    /**
     * Declared RelativeLayout, but the constructor accepts a plain View and casts it.
     */
    public final RelativeLayout snapshotView;
    public final HeaderRowBinding permissionRow;
    public final ImageView previewImage;
    public final RelativeLayout previewOverlay;
    public final FrameLayout previewContainer;
    public final HeaderRowBinding previewBackgroundRow;
    public final ScrollView scrollView;
    public final RelativeLayout contentLayout;
    /**
     * Another ActionRowBinding row, separate from the gesture rows.
     */
    public final ActionRowBinding sensitivityRow;
    public final SwitchRowBinding playSoundRow;
    public final SwitchRowBinding vibrateRow;

    /**
     * Takes 45 arguments in the same order as the fields. Long runs share a type, such as seven
     * ActionRowBinding followed by six SwitchRowBinding. Swapped arguments still compile and bind
     * the wrong row, so the caller and this list must change together.
     */
    public ButtonSettingsBinding(
            CoordinatorLayout rootView,
            ActionRowBinding actionDoubleTap,
            ActionRowBinding actionLongPress,
            ActionRowBinding actionSingleTap,
            ActionRowBinding actionSwipeDown,
            ActionRowBinding actionSwipeLeft,
            ActionRowBinding actionSwipeRight,
            ActionRowBinding actionSwipeUp,
            SwitchRowBinding autoHideInAppsRow,
            SwitchRowBinding autoHideLandscapeRow,
            SwitchRowBinding autoHidePortraitRow,
            SwitchRowBinding autoMoveRow,
            SwitchRowBinding autoShowInAppsRow,
            SwitchRowBinding batteryPercentageRow,
            TitleInputBinding titleInput,
            HeaderRowBinding titleHeader,
            HeaderRowBinding opacityHeader,
            Slider opacitySlider,
            ActionRowBinding positionRow,
            HeaderRowBinding sizeHeader,
            Slider sizeSlider,
            Button secondaryButton,
            MySwitchButton colorSwitch,
            ColorPanelView colorPanel,
            RelativeLayout colorRow,
            FunctionHeaderBinding functionHeader,
            Button applyButton,
            LinearLayout colorContainer,
            HeaderRowBinding buttonBackgroundRow,
            SwitchRowBinding idleRow,
            FrameLayout bannerContainer,
            LinearLayout bottomBar,
            ShortcutGridBinding shortcutGrid,
            RelativeLayout shortcutGridLayout,
            View snapshotView,
            HeaderRowBinding permissionRow,
            ImageView previewImage,
            RelativeLayout previewOverlay,
            FrameLayout previewContainer,
            HeaderRowBinding previewBackgroundRow,
            ScrollView scrollView,
            RelativeLayout contentLayout,
            ActionRowBinding sensitivityRow,
            SwitchRowBinding playSoundRow,
            SwitchRowBinding vibrateRow) {
        this.rootView = rootView;
        this.actionDoubleTap = actionDoubleTap;
        this.actionLongPress = actionLongPress;
        this.actionSingleTap = actionSingleTap;
        this.actionSwipeDown = actionSwipeDown;
        this.actionSwipeLeft = actionSwipeLeft;
        this.actionSwipeRight = actionSwipeRight;
        this.actionSwipeUp = actionSwipeUp;
        this.autoHideInAppsRow = autoHideInAppsRow;
        this.autoHideLandscapeRow = autoHideLandscapeRow;
        this.autoHidePortraitRow = autoHidePortraitRow;
        this.autoMoveRow = autoMoveRow;
        this.autoShowInAppsRow = autoShowInAppsRow;
        this.batteryPercentageRow = batteryPercentageRow;
        this.titleInput = titleInput;
        this.titleHeader = titleHeader;
        this.opacityHeader = opacityHeader;
        this.opacitySlider = opacitySlider;
        this.positionRow = positionRow;
        this.sizeHeader = sizeHeader;
        this.sizeSlider = sizeSlider;
        this.secondaryButton = secondaryButton;
        this.colorSwitch = colorSwitch;
        this.colorPanel = colorPanel;
        this.colorRow = colorRow;
        this.functionHeader = functionHeader;
        this.applyButton = applyButton;
        this.colorContainer = colorContainer;
        this.buttonBackgroundRow = buttonBackgroundRow;
        this.idleRow = idleRow;
        this.bannerContainer = bannerContainer;
        this.bottomBar = bottomBar;
        this.shortcutGrid = shortcutGrid;
        this.shortcutGridLayout = shortcutGridLayout;
        // Throws ClassCastException at construction when the view passed in is not a
        // RelativeLayout.
        this.snapshotView = (RelativeLayout) snapshotView;
        this.permissionRow = permissionRow;
        this.previewImage = previewImage;
        this.previewOverlay = previewOverlay;
        this.previewContainer = previewContainer;
        this.previewBackgroundRow = previewBackgroundRow;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.sensitivityRow = sensitivityRow;
        this.playSoundRow = playSoundRow;
        this.vibrateRow = vibrateRow;
    }
}
