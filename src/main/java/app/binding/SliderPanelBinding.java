/*
 * Binds the generator screen and exposes six of its eight child views under two names: the fields
 * declared first, and a second set of aliases that the constructor points at the same objects.
 * inflate builds the layout, fetches the eight children with findViewById and casts them straight
 * into the constructor's argument order. leftImage and rightImage have no alias.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;

/**
 * Binding of the circle/bar icon generator screen (activity_circle_icon_generator).
 */
public final class SliderPanelBinding {
  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final RelativeLayout sliderRow;

  @NonNull
  public final Slider valueSlider;

  @NonNull
  public final CoordinatorLayout rootView;

  // The names ActivityCircleIconGenerator reads for the views above.
  public final Button cancelButton;
  public final Button okButton;
  public final ImageView previewImage;
  public final LinearLayout colorLayout;
  public final RelativeLayout previewLayout;
  public final Slider strokeSlider;

  /**
   * Each alias is assigned the same argument as its partner, so closeButton and cancelButton, for
   * example, are one Button object, and a listener set through either name reaches the same view.
   */
  public SliderPanelBinding(@NonNull CoordinatorLayout rootView, @NonNull Button closeButton,
      @NonNull ImageView leftImage, @NonNull ImageView rightImage,
      @NonNull LinearLayout controlsContainer, @NonNull Button confirmButton,
      @NonNull ImageView iconImage, @NonNull RelativeLayout sliderRow, @NonNull Slider valueSlider
      ) {
    this.closeButton = closeButton;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.controlsContainer = controlsContainer;
    this.confirmButton = confirmButton;
    this.iconImage = iconImage;
    this.sliderRow = sliderRow;
    this.valueSlider = valueSlider;
    this.rootView = rootView;
    this.cancelButton = closeButton;
    this.okButton = confirmButton;
    this.previewImage = iconImage;
    this.colorLayout = controlsContainer;
    this.previewLayout = sliderRow;
    this.strokeSlider = valueSlider;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent; the root cast throws ClassCastException if the layout's root is
    // not a CoordinatorLayout.
    View root = inflater.inflate(R.layout.activity_circle_icon_generator, null, false);
    // No null check follows these lookups: a missing id gives null from findViewById, and that
    // null is stored as is, while a view of another type throws ClassCastException at its cast.
    // Argument order carries the mapping, so generatorCancelButton becomes closeButton and
    // cancelButton, and generatorOkButton becomes confirmButton and okButton.
    return new SliderPanelBinding((CoordinatorLayout) root,
        (Button) root.findViewById(R.id.generatorCancelButton),
        (ImageView) root.findViewById(R.id.generatorFirstColor),
        (ImageView) root.findViewById(R.id.generatorSecondColor),
        (LinearLayout) root.findViewById(R.id.generatorColorLayout),
        (Button) root.findViewById(R.id.generatorOkButton),
        (ImageView) root.findViewById(R.id.generatorPreviewImage),
        (RelativeLayout) root.findViewById(R.id.generatorPreviewLayout),
        (Slider) root.findViewById(R.id.generatorStrokeSlider));
  }
}
