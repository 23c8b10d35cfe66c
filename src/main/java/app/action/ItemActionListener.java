/*
 * Shows one of two help dialogs on the picker action screen. Code 0 uses the
 * msg_hide_for_time_help strings, and any other code uses the msg_hide_until_any_app_help strings.
 * Title and body are each formatted with the floating_button string.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.view.View;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityPickerAction;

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
         String title = this.activity.getString(R.string.msg_hide_for_time_help_title, new Object[]{this.activity.getString(R.string.floating_button)});
         // The same formatted title is passed in both title positions of showDialog, and the help
         // text fills the message.
         ButtonMasterUtils.showDialog(this.activity, title, title, this.activity.getString(R.string.msg_hide_for_time_help, new Object[]{this.activity.getString(R.string.floating_button)}));
         return;
      }
      default: {
         String title = this.activity.getString(R.string.msg_hide_until_any_app_help_title, new Object[]{this.activity.getString(R.string.floating_button)});
         ButtonMasterUtils.showDialog(this.activity, title, title, this.activity.getString(R.string.msg_hide_until_any_app_help, new Object[]{this.activity.getString(R.string.floating_button)}));
      }
      }
   }
}
