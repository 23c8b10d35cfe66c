/*
 * Click handler for the circle icon generator, where the constructor int chooses the action: 0
 * saves the icon, and any other value opens color picker slot 1. Saving renders the icon into an
 * ARGB bitmap of the generator's icon size and writes it as a PNG under a newly allocated negative
 * key. That key is then added to the user icon set and returned to the caller as the "key" extra.
 * Modes 103 and 104 copy the preview drawable scaled to the icon size; every other mode draws a
 * filled, stroked circle.
 */
package app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.obvania.buttonmaster.ui.ActivityCircleIconGenerator;

import app.notice.ButtonMasterUtils;
import app.settings.AppFeatureSettings;
import app.permission.PrefsStore;
import app.logging.ViewUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class IconSaveClickListener implements View.OnClickListener {

    public final int action;
    public final ActivityCircleIconGenerator generator;

    public IconSaveClickListener(ActivityCircleIconGenerator activityCircleIconGenerator, int i) {
        this.action = i;
        this.generator = activityCircleIconGenerator;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        ActivityCircleIconGenerator activityCircleIconGenerator = this.generator;
        switch (i) {
            case 0:
                Bitmap bitmap = Bitmap.createBitmap(activityCircleIconGenerator.iconWidth, activityCircleIconGenerator.iconHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Each saved icon gets a new key counted down from a per-shape base value
                int iconKey;
                int mode = activityCircleIconGenerator.mode;
                if (mode != 103 && mode != 104) {
                    PrefsStore store = AppFeatureSettings.getInstance().store;
                    // Circle keys count down from -10000, so the first saved circle gets -10001
                    // and the next gets -10002. The counter is written back at once, which means a
                    // key is used up even if the file write fails later.
                    iconKey = store.getInt("CustomIconIncrementKey", -10000) - 1;
                    store.setInt(iconKey, "CustomIconIncrementKey");
                    Rect bounds = activityCircleIconGenerator.previewDrawable.getBounds();
                    // The stroke width is in dp for the preview, and xScale converts it to the
                    // output size. For example, a 48 px preview drawn into a 192 px icon gives
                    // xScale 4, so a 2 dp stroke at density 2 (4 px) becomes 16 px.
                    float xScale = (float) activityCircleIconGenerator.iconWidth / (float) bounds.width();
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(activityCircleIconGenerator.fillColor);
                    // Shape 1 is GradientDrawable.OVAL, which draws a circle when the canvas is
                    // square.
                    gradientDrawable.setShape(1);
                    gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    gradientDrawable.setStroke((int) (ButtonMasterUtils.dpToPx(activityCircleIconGenerator.strokeWidth) * xScale), activityCircleIconGenerator.strokeColor);
                    gradientDrawable.draw(canvas);
                } else {
                    if (activityCircleIconGenerator.mode == 103) {
                        PrefsStore store = AppFeatureSettings.getInstance().store;
                        // Mode 103 counts its keys down from -30000 and mode 104 from -20000,
                        // which keeps the three key ranges apart.
                        iconKey = store.getInt("CustomHorizontalIconIncrementKey", -30000) - 1;
                        store.setInt(iconKey, "CustomHorizontalIconIncrementKey");
                    } else {
                        PrefsStore store = AppFeatureSettings.getInstance().store;
                        iconKey = store.getInt("CustomVerticalIconIncrementKey", -20000) - 1;
                        store.setInt(iconKey, "CustomVerticalIconIncrementKey");
                    }
                    Bitmap sourceBitmap = ButtonMasterUtils.drawableToBitmap(activityCircleIconGenerator.previewDrawable);
                    // If the preview cannot be converted, the bitmap stays transparent and is
                    // still saved.
                    if (sourceBitmap != null) {
                        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the scaled copy.
                        Paint paint = new Paint(1);
                        canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, activityCircleIconGenerator.iconWidth, activityCircleIconGenerator.iconHeight), paint);
                    }
                }
                if (bitmap != null) {
                    String customIconPath = ButtonMasterUtils.customIconPath(ButtonMasterUtils.appContext, iconKey);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(customIconPath);
                        bitmap.setHasAlpha(true);
                        // PNG keeps the alpha channel, and the quality value 100 is ignored for
                        // this lossless format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.close();
                        // The bitmap is recycled only after a successful write; when an
                        // IOException is thrown the bitmap is not recycled.
                        bitmap.recycle();
                    } catch (IOException e) {
                        ViewUtils.log("ActivityCircleIconGenerator", "fail to create bitmap file");
                        e.printStackTrace();
                    }
                    // The key is registered and returned even when writing the file failed.
                    ArrayList<Integer> iconSet = ButtonMasterUtils.loadUserIconSet();
                    iconSet.add(iconKey);
                    ButtonMasterUtils.saveUserIconSet(iconSet);
                    Intent intent = new Intent();
                    intent.putExtra("key", iconKey);
                    // A result of -1 is RESULT_OK; the caller reads the new icon's key from the
                    // "key" extra.
                    activityCircleIconGenerator.setResult(-1, intent);
                    activityCircleIconGenerator.finish();
                    activityCircleIconGenerator.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    break;
                }
                break;
            default:
                // Slot 1 is preloaded with the fill color in mode 101 and with the stroke color
                // otherwise, which is the reverse of the preset for slot 0.
                if (activityCircleIconGenerator.mode == 101) {
                    activityCircleIconGenerator.showColorPicker(1, activityCircleIconGenerator.fillColor);
                    break;
                } else {
                    activityCircleIconGenerator.showColorPicker(1, activityCircleIconGenerator.strokeColor);
                    break;
                }
        }
    }
}
