/*
 * Orders ButtonItem objects by shortcut name for sorting. Both names are lowercased and compared
 * with the supplied Collator, and a null or empty name compares as the empty string.
 */
package app.action;

import android.text.TextUtils;

import com.obvania.buttonmaster.item.ButtonItem;

import java.text.Collator;
import java.util.Comparator;

public final class ShortcutNameComparator implements Comparator {
   public final Collator collator;

   public ShortcutNameComparator(Collator collator) {
      this.collator = collator;
   }

   @Override
   public final int compare(Object first, Object second) {
      ButtonItem firstItem = (ButtonItem)first;
      ButtonItem secondItem = (ButtonItem)second;
      String firstName;
      // TextUtils.isEmpty treats null and "" alike, so every item without a shortcut name compares
      // equal to every other one.
      if (!TextUtils.isEmpty(firstItem.getShortcutName())) {
         firstName = firstItem.getShortcutName();
      } else {
         firstName = "";
      }

      String secondName;
      if (!TextUtils.isEmpty(secondItem.getShortcutName())) {
         secondName = secondItem.getShortcutName();
      } else {
         secondName = "";
      }

      // toLowerCase uses the default locale, so "Mail" and "mail" compare as 0 before the collator
      // applies its locale rules.
      firstName = firstName.toLowerCase();
      secondName = secondName.toLowerCase();
      return this.collator.compare(firstName, secondName);
   }
}
