package app.action;

import android.view.View;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

/**
 * Code 0 and every other code each open an info dialog. Its title and message are formatted with
 * the same shared string argument.
 */
public final class ItemActionListener implements View.OnClickListener {
   public final int action;
   public final ActivityPickerAction activity;

   public ItemActionListener(ActivityPickerAction activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0: {
         String title = this.activity.getString(2131886364, new Object[]{this.activity.getString(2131886552)});
         // The same title string fills both the second and third arguments.
         ButtonMasterUtils.showDialog(this.activity, title, title, this.activity.getString(2131886365, new Object[]{this.activity.getString(2131886552)}));
         return;
      }
      default: {
         String title = this.activity.getString(2131886362, new Object[]{this.activity.getString(2131886552)});
         ButtonMasterUtils.showDialog(this.activity, title, title, this.activity.getString(2131886363, new Object[]{this.activity.getString(2131886552)}));
      }
      }
   }
}
