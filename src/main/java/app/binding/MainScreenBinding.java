/*
 * Gives typed access to the views of several screen layouts through one class. inflate builds the
 * main_screen layout and fills the fields through the first constructor, while the other two
 * constructors put sub-bindings, a switch, a color panel, a scroll view or card bindings into the
 * same fields. Most fields are declared as Object, so a reader must cast them to the type placed
 * there by the constructor that built the instance. rootView and listContainer keep fixed types in
 * every case, and the field names describe only the main_screen case.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import app.logging.ViewUtils;
import app.navigation.DeepLinkBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;
import com.obvania.buttonmaster.ui.widget.RoundedImageView;

// Several layouts share this binding; the type held by each field depends on the constructor used.
public final class MainScreenBinding {
  /**
   * Holds a Button from inflate, a RoundedImageView from the second constructor and a
   * CardItemBinding from the third, so a Button cast is valid only for instances made by inflate.
   */
  @NonNull
  public final Object actionButton;

  @NonNull
  public final Object firstButton;

  @NonNull
  public final Object leftIcon;

  @NonNull
  public final Object logoImage;

  @NonNull
  public final Object rightIcon;

  @NonNull
  public final Object secondButton;

  /**
   * Set by all three constructors to the CoordinatorLayout root; besides listContainer, this is
   * the only field with a concrete declared type.
   */
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final Object bottomPanel;

  /**
   * Holds a FrameLayout from inflate, the firstRow RowBinding from the second constructor, or the
   * NestedScrollView from the third.
   */
  @NonNull
  public final Object contentFrame;

  @NonNull
  public final Object footerLayout;

  /**
   * With the third constructor this holds card1: (CardItemBinding) binding.headerLayout works
   * there, while (RelativeLayout) binding.headerLayout throws ClassCastException.
   */
  @NonNull
  public final Object headerLayout;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final Object middlePanel;

  @NonNull
  public final Object sidePanel;

  @NonNull
  public final Object topPanel;

  /**
   * Holds an AppCompatTextView from inflate, the MySwitchButton from the second constructor and
   * card2 from the third.
   */
  @NonNull
  public final Object titleText;

  /**
   * Used by inflate. It stores each view under the field of the same name, so field names match
   * their contents only for this constructor.
   */
  public MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout listContainer,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull RelativeLayout topPanel,
      @NonNull ImageView leftIcon, @NonNull ImageView rightIcon, @NonNull RelativeLayout middlePanel,
      @NonNull FrameLayout contentFrame, @NonNull RelativeLayout bottomPanel,
      @NonNull RelativeLayout sidePanel, @NonNull RelativeLayout headerLayout,
      @NonNull AppCompatTextView titleText, @NonNull RelativeLayout footerLayout,
      @NonNull ImageView logoImage, @NonNull Button actionButton) {
    this.rootView = rootView;
    this.listContainer = listContainer;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.topPanel = topPanel;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.middlePanel = middlePanel;
    this.contentFrame = contentFrame;
    this.bottomPanel = bottomPanel;
    this.sidePanel = sidePanel;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.footerLayout = footerLayout;
    this.logoImage = logoImage;
    this.actionButton = actionButton;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and attachToRoot false, so the layout's own root is returned without
    // being added to any hierarchy.
    View root = inflater.inflate(R.layout.main_screen, null, false);
    // Holds the id of the current lookup, so after a break it names the first view the layout
    // lacks.
    int id;
    missingId: {
      id = R.id.list_container;
      LinearLayout listContainer = ViewUtils.findChildViewById(root, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button firstButton = ViewUtils.findChildViewById(root, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button secondButton = ViewUtils.findChildViewById(root, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.first;
      RelativeLayout topPanel = ViewUtils.findChildViewById(root, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.first_icon;
      ImageView leftIcon = ViewUtils.findChildViewById(root, id);
      if (leftIcon == null) {
        break missingId;
      }

      // The fo, footer_background and material_toolbar views are looked up only so that their
      // absence fails inflation; none of them is passed to the constructor.
      id = R.id.fo;
      TextView firstText = ViewUtils.findChildViewById(root, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.fot;
      ImageView rightIcon = ViewUtils.findChildViewById(root, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.forth;
      RelativeLayout middlePanel = ViewUtils.findChildViewById(root, id);
      if (middlePanel == null) {
        break missingId;
      }

      id = R.id.f_o_u_r_t_h__f_r_a_m_e;
      FrameLayout contentFrame = ViewUtils.findChildViewById(root, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.pp;
      RelativeLayout bottomPanel = ViewUtils.findChildViewById(root, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.pc;
      RelativeLayout sidePanel = ViewUtils.findChildViewById(root, id);
      if (sidePanel == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewUtils.findChildViewById(root, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.txt_toolbar;
      AppCompatTextView titleText = ViewUtils.findChildViewById(root, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      RelativeLayout footerLayout = ViewUtils.findChildViewById(root, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.footer_background;
      RelativeLayout footerBackground = ViewUtils.findChildViewById(root, id);
      if (footerBackground == null) {
        break missingId;
      }

      id = R.id.footer_logo;
      ImageView logoImage = ViewUtils.findChildViewById(root, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.action_button;
      Button actionButton = ViewUtils.findChildViewById(root, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar toolbar = ViewUtils.findChildViewById(root, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casts the inflated root: a main_screen layout whose root is not a CoordinatorLayout throws
      // ClassCastException here, even after all eighteen lookups succeed.
      return new MainScreenBinding((CoordinatorLayout) root, listContainer, firstButton, secondButton, topPanel, leftIcon, rightIcon, middlePanel, contentFrame, bottomPanel, sidePanel, headerLayout, titleText, footerLayout, logoImage, actionButton);
    }
    // getResourceName turns the saved id into its full resource name for the message. For
    // instance, a layout without btn2 fails after list_container and btn1 are found, with
    // R.id.btn2 still in id.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Mapping for a layout built from sub-bindings: the two DeepLinkBinding options go to
   * firstButton and secondButton, the two RowBinding rows to contentFrame and headerLayout, the
   * switch to titleText, the color panel to footerLayout and the RoundedImageView to actionButton.
   * The remaining views go to fields that match their names.
   */
  public MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull DeepLinkBinding firstOption,
      @NonNull RowBinding firstRow, @NonNull MySwitchButton toggleSwitch,
      @NonNull ColorPanelView colorPanel, @NonNull RelativeLayout topPanel,
      @NonNull ImageView leftIcon, @NonNull RelativeLayout middlePanel,
      @NonNull LinearLayout listContainer, @NonNull RelativeLayout bottomPanel,
      @NonNull RelativeLayout sidePanel, @NonNull ImageView rightIcon,
      @NonNull RoundedImageView roundedImage, @NonNull ImageView logoImage,
      @NonNull DeepLinkBinding secondOption, @NonNull RowBinding secondRow) {
    this.rootView = rootView;
    this.firstButton = firstOption;
    this.contentFrame = firstRow;
    this.titleText = toggleSwitch;
    this.footerLayout = colorPanel;
    this.topPanel = topPanel;
    this.leftIcon = leftIcon;
    this.middlePanel = middlePanel;
    this.listContainer = listContainer;
    this.bottomPanel = bottomPanel;
    this.sidePanel = sidePanel;
    this.rightIcon = rightIcon;
    this.actionButton = roundedImage;
    this.logoImage = logoImage;
    this.secondButton = secondOption;
    this.headerLayout = secondRow;
  }

  /**
   * Mapping for a card list: card1 to card11 fill headerLayout, titleText, footerLayout, topPanel,
   * middlePanel, bottomPanel, sidePanel, leftIcon, rightIcon, logoImage and actionButton in that
   * order, and the scroll view goes to contentFrame.
   */
  public MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull LinearLayout listContainer,
      @NonNull NestedScrollView scrollView, @NonNull CardItemBinding card1,
      @NonNull CardItemBinding card2, @NonNull CardItemBinding card3,
      @NonNull CardItemBinding card4, @NonNull CardItemBinding card5,
      @NonNull CardItemBinding card6, @NonNull CardItemBinding card7,
      @NonNull CardItemBinding card8, @NonNull CardItemBinding card9,
      @NonNull CardItemBinding card10, @NonNull CardItemBinding card11) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.listContainer = listContainer;
    this.contentFrame = scrollView;
    this.headerLayout = card1;
    this.titleText = card2;
    this.footerLayout = card3;
    this.topPanel = card4;
    this.middlePanel = card5;
    this.bottomPanel = card6;
    this.sidePanel = card7;
    this.leftIcon = card8;
    this.rightIcon = card9;
    this.logoImage = card10;
    this.actionButton = card11;
  }
}
