/*
 * Holds a switch row's title, subtitle, toggle and row layout, each assigned once from the
 * constructor. The CoordinatorLayout root argument is not stored, and titleText and subtitleText
 * share a type, so swapping those two arguments compiles unnoticed.
 */
package app.binding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class SwitchRowBinding {
  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final RelativeLayout rowLayout;

  @NonNull
  public final MySwitchButton toggleSwitch;

  @NonNull
  public final AppCompatTextView titleText;

  public SwitchRowBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatTextView subtitleText, @NonNull MySwitchButton toggleSwitch,
      @NonNull AppCompatTextView titleText, @NonNull RelativeLayout rowLayout) {
    this.subtitleText = subtitleText;
    this.rowLayout = rowLayout;
    this.toggleSwitch = toggleSwitch;
    this.titleText = titleText;
  }
}
