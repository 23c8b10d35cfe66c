/*
 * Moves the floating action button sideways to the position the bar computes for the stored index,
 * then calls k on the button with a callback that does nothing and true.
 */
package app.bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomBarFabTranslationCallback extends FloatingActionButton.a_2 {
   public final BottomAppBar bar;
   public final int index;

   public BottomBarFabTranslationCallback(BottomAppBar bar, int index) {
      this.bar = bar;
      this.index = index;
   }

   @Override
   public void a(FloatingActionButton button) {
      button.setTranslationX(this.bar.y(this.index));
      // The anonymous callback's b() is empty, so nothing runs when it is invoked.
      button.k(new FloatingActionButton.a_2() {
         @Override
         public void b() {
         }
      }, true);
   }
}
