/*
 * Click handler shared by two screens and chosen by action code. Code 0 casts the owner to the
 * button settings screen and opens its idle-mode dialog for the clicked row. Any other code treats
 * the owner as a media browser. A tap on the entry that is already current opens it in the media
 * viewer activity, and a tap on any other entry posts an ExportResultTask carrying the browser's
 * placeholder lock. The owner must be the activity type that its code expects, or the cast throws
 * ClassCastException.
 */
package app.action;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import app.ui.events.ExportResultTask;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityMediaAction;
import com.obvania.buttonmaster.ui.ActivityMediaBrowser;

import java.util.ArrayList;

public final class ButtonListItemClickListener implements View.OnClickListener {
   public final int action;
   public final BaseActivity owner;
   /**
    * Index of the clicked row in the owner's list. The browser path checks it against the item
    * bounds before using it.
    */
   public final int position;

   public ButtonListItemClickListener(BaseActivity owner, int position, int action) {
      this.action = action;
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         ActivityButtonSettings buttonSettings = (ActivityButtonSettings)this.owner;
         buttonSettings.showIdleModeDialog(this.position);
         break;
      default:
         Object lock = ((ActivityMediaBrowser)this.owner).placeholderLock;
         ActivityMediaBrowser browser = (ActivityMediaBrowser)this.owner;
         ArrayList<ActivityMediaBrowser.MediaItem> items = browser.items;
         // Ignores the tap when the list is null or empty or the position is outside 0..size-1.
         // With 3 items, only positions 0, 1 and 2 get through.
         if (items != null && browser.items.size() > 0 && this.position >= 0 && this.position <= browser.items.size() - 1) {
            // Only a tap on the entry already marked current opens the viewer. A tap on any other
            // entry goes through the posted task instead.
            if (browser.currentIndex == this.position) {
               String path = browser.items.get(this.position).path;
               boolean video = browser.videoMode;
               int flags = ActivityMediaAction.DEFAULT_FLAGS;
               Intent intent = new Intent(browser, ActivityMediaAction.class);
               intent.setAction("com.obvania.buttonmaster.action.SCREEN_CAPTURE_VIEW_REDIRECT");
               intent.putExtra("path", path);
               intent.putExtra("video", video);
               // NEW_TASK with CLEAR_TOP brings an existing viewer forward and closes activities
               // above it rather than stacking a copy. overridePendingTransition(0, 0) then
               // removes the switch animation.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               browser.startActivity(intent);
               browser.overridePendingTransition(0, 0);
            } else {
               (new Handler()).post(new ExportResultTask(this.position, lock, 4));
            }
         }
      }

   }
}
