/*
 * Drops the bar's d0 animator reference once an animation finishes, so the bar no longer holds a
 * finished animator; the start callback does nothing.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class ClearPrimaryAnimatorListener extends AnimatorListenerAdapter {
   public final BottomAppBar bar;

   public ClearPrimaryAnimatorListener(BottomAppBar bar) {
      this.bar = bar;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      BottomAppBar appBar = this.bar;
      // Android's Animator calls onAnimationEnd after onAnimationCancel, so d0 is cleared on
      // cancel too.
      appBar.d0 = null;
   }

   @Override
   public void onAnimationStart(Animator animator) {
   }
}
