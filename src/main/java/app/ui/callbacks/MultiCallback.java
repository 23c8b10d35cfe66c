/*
 * Handles a pick from a menu editor's span-count options: it recomputes the column count, rebuilds
 * and refreshes the pages, stores both counts in preferences and schedules a save. All work is in
 * onItemSelected, which casts target to ActivityMenuEditor.
 */
package app.ui.callbacks;


import com.obvania.buttonmaster.R;
import android.content.res.Resources;

import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import app.adapter.ButtonPage;
import app.dialog.AlertDialogFragment;
import app.settings.MenuSettings;

/**
 * Serves two interfaces, so target's type depends on the method called: value is the previously
 * selected position.
 */
public final class MultiCallback implements ActivityButtonSettings.PositionAdapter.PositionListener, AlertDialogFragment.ItemSelectListener {
   public final Object target;
   public final int value;

   public MultiCallback(int value, Object target) {
      this.target = target;
      this.value = value;
   }

   @Override
   public void onItemSelected(int position) {
      // Choosing the position that was already selected changes nothing and saves nothing.
      if (this.value != position) {
         ActivityMenuEditor editor = (ActivityMenuEditor) this.target;
         String option = editor.spanOptions.get(position);
         editor.binding.spanCountRow.valueView.setText(option);
         // The auto option stores -1 as the maximum. Up to 3 items per page keeps that count, 4 to
         // 9 gives 3 columns (7 items gives 3), and above 9 takes MenuSettings.getMaxSpanCount.
         if (option.equalsIgnoreCase(editor.getString(R.string.auto_msg))) {
            editor.maxSpanCount = -1;
            Resources resources = editor.resources;
            int spanCount = editor.itemCountPerPage;
            boolean nameVisible = editor.itemNameVisible;
            float scale = editor.scale;
            if (spanCount > 3) {
               if (spanCount <= 9) {
                  spanCount = 3;
               } else {
                  spanCount = MenuSettings.getMaxSpanCount(resources, nameVisible, scale);
               }
            }

            editor.spanCount = spanCount;
         } else {
            // A numeric option is parsed in base 10; option "4" with 6 items per page gives 4
            // columns, and with 2 items gives 2.
            editor.maxSpanCount = Integer.valueOf(option, 10);
            editor.spanCount = Math.min(editor.itemCountPerPage, editor.maxSpanCount);
         }

         // Caps the auto branch, where getMaxSpanCount may return more than itemCountPerPage.
         if (editor.spanCount > editor.itemCountPerPage) {
            editor.spanCount = editor.itemCountPerPage;
         }

         // Pages are rebuilt first, so the loop sets columns on the new page list.
         editor.rebuildPages(editor.pageCount);
         for (ButtonPage page : editor.pages) {
            page.setColumns(editor.spanCount);
            page.notifyDataChanged();
         }

         // For auto, -1 is saved as the maximum.
         editor.menuSettings.prefs.putInt(editor.spanCount, "SpanCountPerPage");
         editor.menuSettings.prefs.putInt(editor.maxSpanCount, "MaxSpanCountPerPage");
         editor.scheduleSave();
      }
   }
}
