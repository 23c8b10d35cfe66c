/*
 * Orders ButtonItem objects by app label for list sorting. Both labels are lowercased and then
 * compared with the supplied Collator, and a null or empty label compares as the empty string.
 */
package app.action;

import android.text.TextUtils;

import com.obvania.buttonmaster.item.ButtonItem;

import java.text.Collator;
import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
   /**
    * Supplies the locale-aware ordering. Any case rules it would apply are moot, because both
    * strings are lowercased first.
    */
   public final Collator collator;

   public AppLabelComparator(Collator collator) {
      this.collator = collator;
   }

   @Override
   public final int compare(Object first, Object second) {
      ButtonItem firstItem = (ButtonItem)first;
      ButtonItem secondItem = (ButtonItem)second;
      String firstLabel;
      // TextUtils.isEmpty covers both null and "", so every item without a label compares equal to
      // every other one.
      if (!TextUtils.isEmpty(firstItem.getAppLabel())) {
         firstLabel = firstItem.getAppLabel();
      } else {
         firstLabel = "";
      }

      String secondLabel;
      if (!TextUtils.isEmpty(secondItem.getAppLabel())) {
         secondLabel = secondItem.getAppLabel();
      } else {
         secondLabel = "";
      }

      // Lowercasing uses the default locale, so "Maps" and "maps" reach the collator as the same
      // text and compare as 0.
      firstLabel = firstLabel.toLowerCase();
      secondLabel = secondLabel.toLowerCase();
      return this.collator.compare(firstLabel, secondLabel);
   }
}
