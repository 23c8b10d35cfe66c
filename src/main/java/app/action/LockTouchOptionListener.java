/*
 * Handles clicks on rows of the lock-touch-screen settings list, chosen by mode. Modes 0 and 1
 * hand the click to the screen, mode 2 toggles unlocking by floating button, and any other mode
 * toggles keep-screen-on. The toggling branches find their row by tag, flip the row's switch and
 * the matching LockTouchScreenSettingMgr preference together, and then rebind the row. Turning
 * floating-button unlock off turns double-tap unlock on when that row is present.
 */
package app.action;

import android.view.View;

import app.settings.LockTouchScreenSettingMgr;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class LockTouchOptionListener implements View.OnClickListener {

    public final ActivityLockTouchScreenSettings screen;

    public LockTouchOptionListener(ActivityLockTouchScreenSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    /**
     * Selects the branch onClick runs. Values outside 0 to 2 toggle keep-screen-on.
     */
    public final int mode;

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        ActivityLockTouchScreenSettings screen = this.screen;

        switch (mode) {
            case 0: {
                screen.toggleIncomingCall();
                break;
            }
            case 1: {
                screen.toggleHardwareButtons(true);
                break;
            }
            case 2: {
                // LIST_ITEM_UNLOCK_FLOATING_BUTTON click listener
                View sysItem = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_FLOATING_BUTTON");
                // If the row or its switch cannot be found, the click ends with nothing changed.
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;
                if (LockTouchScreenSettingMgr.getInstance().isUnLockFloatingBtn()) {
                    btn.setChecked(false);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockFloatingBtn", false);
                    // Double-tap unlock is forced on and its row rebound only when the row is
                    // present in the list, so the two unlock options are not both off.
                    View foundView = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_DOUBLE_TAP");
                    if (foundView != null) {
                        View itemView0 = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_DOUBLE_TAP");
                        if (itemView0 != null) {
                            LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockDoubleTap", true);
                            screen.bindDoubleTap(itemView0);
                        }
                    }
                } else {
                    btn.setChecked(true);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockFloatingBtn", true);
                }
                screen.bindFloatingButton(sysItem);
                break;
            }
            default: {
                // KEEP_SCREEN_ON click listener
                View sysItem = screen.listView.findViewWithTag("KEEP_SCREEN_ON");
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;
                // An unset KeepScreenOn reads as true, so the first click on a fresh install
                // stores false and unchecks the switch.
                boolean keepScreenOn = !LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("KeepScreenOn", true);
                btn.setChecked(keepScreenOn);
                LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("KeepScreenOn", keepScreenOn);
                screen.bindKeepScreenOn(sysItem);
                break;
            }
        }
    }
}
