/*
 * Finishes a menu animation on the bar: when it ends without cancellation, any menu id queued in
 * l0 is loaded into a cleared menu. After that, B gets the menu view, id, animate flag and whether
 * a queued menu was loaded.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuRestoreAnimatorListener extends AnimatorListenerAdapter {
   /**
    * Needed because Android calls onAnimationEnd after onAnimationCancel; once this is set, the
    * end callback does nothing.
    */
   public boolean canceled;
   public final BottomAppBar bar;
   public final ActionMenuView menuView;
   public final int menuId;
   public final boolean animate;

   public MenuRestoreAnimatorListener(BottomAppBar bar, ActionMenuView menuView, int menuId, boolean animate) {
      this.bar = bar;
      this.menuView = menuView;
      this.menuId = menuId;
      this.animate = animate;
   }

   @Override
   public void onAnimationCancel(Animator animator) {
      this.canceled = true;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      if (!this.canceled) {
         BottomAppBar appBar = this.bar;
         int pendingMenu = appBar.l0;
         boolean replaced;
         // A queued id of 0 means no menu is waiting, so replaced stays false.
         if (pendingMenu != 0) {
            replaced = true;
         } else {
            replaced = false;
         }

         // swap in the menu that was queued while the animation ran
         if (pendingMenu != 0) {
            // l0 goes back to 0 before loading, so later end callbacks find nothing queued.
            appBar.l0 = 0;
            appBar.getMenu().clear();
            appBar.k(pendingMenu);
         }

         appBar.B(this.menuView, this.menuId, this.animate, replaced);
      }
   }
}
