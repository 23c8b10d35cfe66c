package app.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.slider.Slider;

/**
 * Keeps only child views; the root view parameter is not stored.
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

  /**
   * Parameter order differs from field order; the three ImageView and two Button arguments can be
   * swapped without a compile error.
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
  }
}
