/*
 * A click listener shared by two screens and chosen by kind. Kinds 0 and 1 dismiss the icon
 * picker's shape dialog and start a crop with mode 1 or 4. Any other kind shows the screenshot
 * folder help dialog.
 */
package app.action;


import com.obvania.buttonmaster.R;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityScreenshotSettings;

public final class IconPickerClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity activity;
    /**
     * Holds a Uri for kinds 0 and 1 and a String path otherwise; both are Comparable, so one field
     * fits both.
     */
    public final Comparable target;
    public final Object data;

    /**
     * The arguments must fit the kind's casts: a Uri and a Uri for kinds 0 and 1, a String and
     * Resources for any other kind.
     */
    public IconPickerClickListener(BaseActivity activity, Comparable target, Object data, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ActivityIconPicker activity0 = (ActivityIconPicker) this.activity;
                Uri croppedUri0 = (Uri) target;
                Uri orig0 = (Uri) data;
                activity0.shapeDialog.dismissSafely();
                activity0.startCrop(croppedUri0, orig0, 1);
                break;
            case 1:
                ActivityIconPicker activity1 = (ActivityIconPicker) this.activity;
                Uri croppedUri1 = (Uri) target;
                Uri orig1 = (Uri) data;
                activity1.shapeDialog.dismissSafely();
                activity1.startCrop(croppedUri1, orig1, 4);
                break;
            // Every kind other than 0 and 1 treats the activity as the screenshot settings screen.
            default:
                ActivityScreenshotSettings activity2 = (ActivityScreenshotSettings) this.activity;
                String path = (String) target;
                Resources resources = (Resources) data;
                // The path is both the second and third argument. The body nests two strings: the
                // open hint, formatted with the app name, is itself the argument of the folder
                // help message.
                ButtonMasterUtils.showDialog(activity2,
                        path,
                        path,
                        resources.getString(R.string.msg_screenshot_folder_help,
                                resources.getString(R.string.msg_screenshot_folder_open_hint,
                                        ButtonMasterUtils.getAppName())));
                break;
        }
    }
}
