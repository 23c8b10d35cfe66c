/*
 * Holds every view of a settings screen, many of them as nested bindings: ItemActionBinding,
 * SettingItemBinding, RowBinding and DeepLinkBinding objects sit beside plain sliders, buttons,
 * layouts and pickers. The single constructor copies each argument into the field of the same name
 * and does nothing else. All lookup and type checking therefore happens wherever the nested
 * bindings and views are produced before the call. The references cannot be reassigned after
 * construction.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.logging.SettingItemBinding;
import app.navigation.DeepLinkBinding;

import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class SettingsBinding {
  @NonNull
  public final Button applyButton;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final ColorPanelView colorPanel;

  @NonNull
  public final Slider alphaSlider;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final GradientPicker gradientPicker;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ImagePicker iconPicker;

  @NonNull
  public final LinearLayout optionsContainer;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final Slider sizeSlider;

  /**
   * The screen's root, kept alongside the nested bindings so that the whole tree is reachable from
   * one object.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * itemOne to itemSeven are declared here in alphabetical order of their names, while the
   * constructor takes them from itemOne upward; only the constructor's parameter order matters to
   * callers.
   */
  @NonNull
  public final ItemActionBinding itemFive;

  @NonNull
  public final ItemActionBinding itemFour;

  @NonNull
  public final ItemActionBinding itemOne;

  @NonNull
  public final ItemActionBinding itemSeven;

  @NonNull
  public final ItemActionBinding itemSix;

  @NonNull
  public final ItemActionBinding itemThree;

  @NonNull
  public final ItemActionBinding itemTwo;

  /**
   * Six SettingItemBinding rows declared alphabetically by name. With shapeRow, textRowOne and
   * textRowTwo they make nine fields of the same type, so the compiler cannot catch them being
   * passed in the wrong order.
   */
  @NonNull
  public final SettingItemBinding rowFive;

  @NonNull
  public final SettingItemBinding rowFour;

  @NonNull
  public final SettingItemBinding rowOne;

  @NonNull
  public final SettingItemBinding rowSix;

  @NonNull
  public final SettingItemBinding rowThree;

  @NonNull
  public final SettingItemBinding rowTwo;

  @NonNull
  public final RelativeLayout backgroundLayout;

  /**
   * opacitySelector and textSelector are also ItemActionBinding, the same type as the seven item
   * fields.
   */
  @NonNull
  public final ItemActionBinding opacitySelector;

  @NonNull
  public final RelativeLayout previewLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final MySwitchButton lockSwitch;

  @NonNull
  public final ItemActionBinding textSelector;

  @NonNull
  public final SettingItemBinding textRowOne;

  @NonNull
  public final SettingItemBinding textRowTwo;

  /**
   * alphaSelector, colorSelector, cornerSelector, shapeSelector, sizeSelector and strokeSelector
   * all share the RowBinding type, so each is identified only by its position in the constructor.
   */
  @NonNull
  public final RowBinding alphaSelector;

  @NonNull
  public final RowBinding colorSelector;

  @NonNull
  public final RowBinding cornerSelector;

  /**
   * The only DeepLinkBinding field.
   */
  @NonNull
  public final DeepLinkBinding modeSelector;

  @NonNull
  public final SettingItemBinding shapeRow;

  @NonNull
  public final RowBinding shapeSelector;

  @NonNull
  public final RowBinding sizeSelector;

  @NonNull
  public final RowBinding strokeSelector;

  public SettingsBinding(@NonNull CoordinatorLayout rootView, @NonNull ItemActionBinding itemOne,
      @NonNull ItemActionBinding itemTwo, @NonNull ItemActionBinding itemThree,
      @NonNull ItemActionBinding itemFour, @NonNull ItemActionBinding itemFive,
      @NonNull ItemActionBinding itemSix, @NonNull ItemActionBinding itemSeven,
      @NonNull SettingItemBinding rowOne, @NonNull SettingItemBinding rowTwo,
      @NonNull SettingItemBinding rowThree, @NonNull SettingItemBinding rowFour,
      @NonNull SettingItemBinding rowFive, @NonNull SettingItemBinding rowSix,
      @NonNull DeepLinkBinding modeSelector, @NonNull RowBinding sizeSelector,
      @NonNull RowBinding colorSelector, @NonNull Slider sizeSlider,
      @NonNull ItemActionBinding opacitySelector, @NonNull RowBinding alphaSelector,
      @NonNull Slider alphaSlider, @NonNull Button resetButton, @NonNull MySwitchButton lockSwitch,
      @NonNull ColorPanelView colorPanel, @NonNull RelativeLayout headerLayout,
      @NonNull ImagePicker iconPicker, @NonNull Button applyButton,
      @NonNull LinearLayout optionsContainer, @NonNull RowBinding shapeSelector,
      @NonNull SettingItemBinding shapeRow, @NonNull FrameLayout previewFrame,
      @NonNull LinearLayout buttonsContainer, @NonNull GradientPicker gradientPicker,
      @NonNull RelativeLayout backgroundLayout, @NonNull View divider,
      @NonNull RowBinding strokeSelector, @NonNull ImageView previewImage,
      @NonNull RelativeLayout previewLayout, @NonNull FrameLayout contentFrame,
      @NonNull RowBinding cornerSelector, @NonNull ScrollView scrollContainer,
      @NonNull RelativeLayout footerLayout, @NonNull ItemActionBinding textSelector,
      @NonNull SettingItemBinding textRowOne, @NonNull SettingItemBinding textRowTwo) {
    // Each parameter goes to the field of the same name with no conversion, so a field holds
    // exactly the object the caller passed, including a null one.
    this.rootView = rootView;
    this.itemOne = itemOne;
    this.itemTwo = itemTwo;
    this.itemThree = itemThree;
    this.itemFour = itemFour;
    this.itemFive = itemFive;
    this.itemSix = itemSix;
    this.itemSeven = itemSeven;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.rowFive = rowFive;
    this.rowSix = rowSix;
    this.modeSelector = modeSelector;
    this.sizeSelector = sizeSelector;
    this.colorSelector = colorSelector;
    this.sizeSlider = sizeSlider;
    this.opacitySelector = opacitySelector;
    this.alphaSelector = alphaSelector;
    this.alphaSlider = alphaSlider;
    this.resetButton = resetButton;
    this.lockSwitch = lockSwitch;
    this.colorPanel = colorPanel;
    this.headerLayout = headerLayout;
    this.iconPicker = iconPicker;
    this.applyButton = applyButton;
    this.optionsContainer = optionsContainer;
    this.shapeSelector = shapeSelector;
    this.shapeRow = shapeRow;
    this.previewFrame = previewFrame;
    this.buttonsContainer = buttonsContainer;
    this.gradientPicker = gradientPicker;
    this.backgroundLayout = backgroundLayout;
    this.divider = divider;
    this.strokeSelector = strokeSelector;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
    this.contentFrame = contentFrame;
    this.cornerSelector = cornerSelector;
    this.scrollContainer = scrollContainer;
    this.footerLayout = footerLayout;
    this.textSelector = textSelector;
    this.textRowOne = textRowOne;
    this.textRowTwo = textRowTwo;
  }
}
