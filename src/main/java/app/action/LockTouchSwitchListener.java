/*
 * Handles clicks on switch rows of the lock-touch-screen settings list, chosen by mode. The rows
 * are show-result, notification-panel lock, hardware buttons, video-playback fix and double-tap
 * unlock. Each toggling branch finds its row by tag and returns quietly when the row or its switch
 * is absent. It then writes the new value to LockTouchScreenSettingMgr preferences and rebinds the
 * row. The double-tap branch mirrors the floating-button branch of LockTouchOptionListener:
 * turning one unlock option off turns the other on.
 */
package app.action;

import android.view.View;

import app.notice.ButtonMasterUtils;
import app.settings.LockTouchScreenSettingMgr;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

public final class LockTouchSwitchListener implements View.OnClickListener {

    public final ActivityLockTouchScreenSettings screen;

    public LockTouchSwitchListener(ActivityLockTouchScreenSettings screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    /**
     * Selects the branch onClick runs. Values outside 0 to 3 take the double-tap unlock branch.
     */
    public final int mode;

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        ActivityLockTouchScreenSettings screen = this.screen;

        switch (mode) {
            case 0: {
                // RESULT click listener
                View sysItem = screen.listView.findViewWithTag("RESULT");
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;
                // An unset ShowResult reads as true, so the first click stores false.
                boolean showResult = !LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("ShowResult", true);
                btn.setChecked(showResult);
                LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("ShowResult", showResult);
                screen.bindShowResult(sysItem);
                break;
            }
            case 1: {
                View sysItem = screen.listView.findViewWithTag("SYS_NOTIFICATION");
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;

                // The lock counts as on only when both the preference and accessibility are
                // enabled. On: the branch unchecks and stores false. Accessibility off: it opens
                // accessibility setup and returns before any write or rebind. Otherwise: it stores
                // true. Example: preference true but accessibility disabled takes the middle path,
                // and nothing is saved.
                boolean isAccessibilityServiceRunning = LockTouchScreenSettingMgr.getInstance().isLockNotificationPanel() && ServiceAppAccessibility.isAccessibilityEnabled();
                if (isAccessibilityServiceRunning) {
                    btn.setChecked(false);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("LockNotificationPanel", false);
                } else if (!ServiceAppAccessibility.isAccessibilityEnabled()) {
                    ButtonMasterUtils.openAccessibilitySetup(screen, screen.getString(R.string.strNotificationPanelLock), false);
                    // Records on the screen that it is waiting for accessibility setup on behalf
                    // of this option.
                    screen.waitingNotificationPanel = true;
                    return;
                } else {
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("LockNotificationPanel", true);
                }

                screen.bindSysNotification(sysItem);
                break;
            }
            case 2: {
                screen.toggleHardwareButtons(false);
                break;
            }
            case 3: {
                // VIDEO_PLAYBACK_STOP click listener
                View sysItem = screen.listView.findViewWithTag("VIDEO_PLAYBACK_STOP");
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;
                if (LockTouchScreenSettingMgr.getInstance().isFixVideoPlaybackStop()) {
                    btn.setChecked(false);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("FixVideoPlaybackStop", false);
                } else {
                    btn.setChecked(true);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("FixVideoPlaybackStop", true);
                }
                screen.bindVideoPlaybackStop(sysItem);
                break;
            }
            default: {
                // LIST_ITEM_UNLOCK_DOUBLE_TAP click listener
                View sysItem = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_DOUBLE_TAP");
                if (sysItem == null) return;
                MySwitchButton btn = sysItem.findViewById(R.id.listitem_switch_button);
                if (btn == null) return;
                // An unset UnLockDoubleTap reads as false, so the first click turns it on.
                if (LockTouchScreenSettingMgr.getInstance().prefs.getBoolean("UnLockDoubleTap", false)) {
                    btn.setChecked(false);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockDoubleTap", false);
                    // Floating-button unlock is forced on and its row rebound only when that row
                    // is present, so the two unlock options are not both off.
                    View foundView = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_FLOATING_BUTTON");
                    if (foundView != null) {
                        View itemView0 = screen.listView.findViewWithTag("LIST_ITEM_UNLOCK_FLOATING_BUTTON");
                        if (itemView0 != null) {
                            LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockFloatingBtn", true);
                            screen.bindFloatingButton(itemView0);
                        }
                    }
                } else {
                    btn.setChecked(true);
                    LockTouchScreenSettingMgr.getInstance().prefs.putBoolean("UnLockDoubleTap", true);
                }
                screen.bindDoubleTap(sysItem);
                break;
            }
        }
    }
}
