package app.ui.callbacks;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

import app.adapter.ButtonPage;
import app.dialog.AlertDialogFragment;
import app.settings.MenuSettings;

import commands.ViewCommand;

import java.lang.ref.Reference;

import tasks.ImportResultTask;

import views.ViewHelper;

/**
 * Serves three interfaces, so target's type depends on the method called: value is a state in
 * perform and the previously selected position in onItemSelected.
 */
public final class MultiCallback implements ViewCommand, ActivityButtonSettings.PositionAdapter.PositionListener, AlertDialogFragment.ItemSelectListener {
   public final Object target;
   public final int value;

   public MultiCallback(int value, Object target) {
      this.target = target;
      this.value = value;
   }

   @Override
   public boolean perform(View view) {
      SideSheetBehavior behavior = (SideSheetBehavior)this.target;
      int state = this.value;
      // States 1 and 2 are rejected; the messages name them as dragging and settling.
      if (state != 1) {
         if (state == 2) {
            throw new IllegalArgumentException(android.support.v4.media.b_2.h(new StringBuilder("STATE_"), "SETTLING", " should not be set externally."));
         }
      } else {
         throw new IllegalArgumentException(android.support.v4.media.b_2.h(new StringBuilder("STATE_"), "DRAGGING", " should not be set externally."));
      }

      Reference viewRef = behavior.o;
      // With no sheet view attached, the state goes straight to the behavior.
      if (viewRef != null && viewRef.get() != null) {
         View sheet = (View)behavior.o.get();
         ImportResultTask task = new ImportResultTask(state, behavior, 1);
         ViewParent parent = sheet.getParent();
         // wait for a pending layout pass before applying the state
         boolean postLater = false;
         // Post only when the sheet was laid out before and its parent has a layout pending, so
         // the task runs after that pass.
         if (parent != null && parent.isLayoutRequested()) {
            if (ViewHelper.LayoutState.isLaidOut(sheet)) {
               postLater = true;
            }
         }

         if (postLater) {
            sheet.post(task);
         } else {
            task.run();
         }
      } else {
         behavior.s(state);
      }

      return true;
   }

   @Override
   public void onItemSelected(int position) {
      ActivityMenuEditor.EditorClickListener listener = (ActivityMenuEditor.EditorClickListener)this.target;
      // Reselecting the current position changes nothing.
      if (this.value != position) {
         ActivityMenuEditor editor = listener.editor;
         String option = editor.spanOptions.get(position);
         editor.binding.spanCountSetting.valueText.setText(option);
         // This option means no maximum (-1). Span then follows items per page: up to 3 kept, 4 to
         // 9 becomes 3, above 9 from MenuSettings.
         if (option.equalsIgnoreCase(editor.getString(2131886279))) {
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
            // Other options must be decimal numbers, else this throws. Example: max 4 with 6 items
            // per page gives span 4.
            editor.maxSpanCount = Integer.valueOf(option, 10);
            editor.spanCount = Math.min(editor.itemCountPerPage, editor.maxSpanCount);
         }

         // Never show more columns than items per page, including the MenuSettings result.
         if (editor.spanCount > editor.itemCountPerPage) {
            editor.spanCount = editor.itemCountPerPage;
         }

         // Pages are rebuilt before their columns are set.
         editor.rebuildPages(editor.pageCount);
         for (ButtonPage page : editor.pages) {
            page.setColumns(editor.spanCount);
            page.notifyDataChanged();
         }

         editor.settings.prefs.putInt(editor.spanCount, "SpanCountPerPage");
         editor.settings.prefs.putInt(editor.maxSpanCount, "MaxSpanCountPerPage");
         editor.scheduleSave();
      }
   }
}
