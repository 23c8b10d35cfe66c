/*
 * Tests the icon picker, reached from the floating button's background row. tapIcon finds a grid
 * cell by source type and key, then scrolls it into view and clicks it. returned() reads the
 * ButtonIcon from the result. The gallery path chains three steps (image pick, shape dialog,
 * uCrop) and checks the saved file and the user icon set. Other tests cover built-in, battery,
 * clock and delete flows. IconGeneratorTest reuses these helpers.
 */
package com.obvania.buttonmaster.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.RecyclerView;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityClockViewPicker;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.IconPickerTag;
import app.buttons.holder.IconViewHolder;

import app.notice.ButtonMasterUtils;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity;

/** The icon picker, opened from the floating button's icon row. */
@RunWith(RobolectricTestRunner.class)
public class IconPickerTest {

    /** Background tasks (the lists of the screens) run at once, where they are started. */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityIconPicker start(Intent intent) {
        ActivityIconPicker picker = Robolectric.buildActivity(ActivityIconPicker.class, intent).setup().get();
        ActionPickerTest.idle();
        return picker;
    }

    static ActivityIconPicker openFromFloatingButtonIconRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityButtonSettings.class).putExtra("type", 1);
        ActivityButtonSettings settings = Robolectric.buildActivity(ActivityButtonSettings.class, intent).setup().get();
        // The background row in the settings binding is the one that starts the icon picker.
        settings.binding.buttonBackgroundRow.root.performClick();
        return start(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    /** Taps the grid cell of the icon of this type and key. */
    static void tapIcon(ActivityIconPicker picker, int type, int key) {
        RecyclerView grid = picker.findViewById(R.id.iconList);
        IconPickerTag adapter = (IconPickerTag) grid.getAdapter();
        // A match needs both sourceType and key, because the same key can appear under different
        // source types, such as 101 and 102.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ButtonIcon icon = adapter.getIcon(i);
            if (icon.sourceType == type && icon.key == key) {
                // The holder exists only after the grid has scrolled and laid out position i. That
                // is why the code idles before the lookup and again after the click.
                grid.scrollToPosition(i);
                ActionPickerTest.idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                ActionPickerTest.idle();
                return;
            }
        }
        throw new AssertionError("no icon " + type + "/" + key);
    }

    static ButtonIcon returned(ActivityIconPicker picker) {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        // The picked icon travels under the "buttonIcon" extra.
        return Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("buttonIcon");
    }

    /** A picture of the gallery: a plain opaque square in a file. */
    static Uri picture(int size) throws Exception {
        // The size is part of the file name, so pictures of different sizes in one test do not
        // overwrite each other. PNG is lossless, so quality 100 has no effect on the pixels.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + size + ".png");
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks the picture from the gallery, chooses a shape and crops it; returns the new icon's file. */
    static File cropFromGallery(ActivityIconPicker picker, Uri picture, int shapeView) {
        // Source type 100 with key -2 is the gallery cell. The picker answers it with an
        // ACTION_PICK_IMAGES request.
        tapIcon(picker, 100, -2);
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, gallery.intent.getAction());
        Shadows.shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ActionPickerTest.idle();
        ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("icon shape chooser dlg"))
                .getDialog().findViewById(shapeView).performClick();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        // The picker expects the crop back under request code 69.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropper.cropAndFinish();
        // The cropper's own result code and intent are passed back unchanged, just as the system
        // would deliver them.
        Shadows.shadowOf(picker).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
        ActionPickerTest.idle();
        // The newest icon is taken as the last key in the user icon set.
        return new File(ButtonMasterUtils.customIconPath(picker, ButtonMasterUtils.loadUserIconSet().get(ButtonMasterUtils.loadUserIconSet().size() - 1)));
    }

    @Test
    public void galleryPictureIsCroppedAndSavedAsANumberedCustomIcon() throws Exception {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        // Multiplying before dividing keeps the percentage exact in integer math. For example, 200
        // px at a scale of 150 gives 300.
        int cropSize = picker.getResources().getDimensionPixelSize(R.dimen.icon_file_size)
                * picker.getResources().getInteger(R.integer.max_crop_scale) / 100;
        // A large picture becomes an icon of the crop size, a small one keeps its own size.
        Bitmap large = BitmapFactory.decodeFile(cropFromGallery(picker, picture(600), R.id.squareShape).getPath());
        assertEquals(cropSize, large.getWidth());
        assertEquals(cropSize, large.getHeight());
        Bitmap small = BitmapFactory.decodeFile(cropFromGallery(picker, picture(100), R.id.CircleShapeLabel).getPath());
        assertEquals(100, small.getWidth());
        assertEquals(List.of(-10001, -10002), ButtonMasterUtils.loadUserIconSet());
        // The temporary crop file is gone once the icon has been saved.
        assertFalse(new File(ButtonMasterUtils.createCropTempUri().getPath()).exists());
        // The grid was told and lists the new icons.
        tapIcon(picker, 102, -10002);
        assertEquals(-10002, returned(picker).key);
    }

    @Test
    public void builtInIconIsReturned() {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        // A built-in icon (type 1) returns at once and finishes the picker. The result also
        // carries a category extra, which is 2 here.
        tapIcon(picker, 1, 48);
        assertTrue(picker.isFinishing());
        assertEquals(48, returned(picker).key);
        assertEquals(2, Shadows.shadowOf(picker).getResultIntent().getIntExtra("category", 0));
    }

    @Test
    public void batteryIconIsReturned() {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        tapIcon(picker, 12, -8);
        assertEquals(12, returned(picker).sourceType);
    }

    @Test
    public void clockIconTakesTheFaceChosenInTheClockPicker() {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        // The clock cell opens the clock picker with type 2. In that mode the digital face is
        // hidden.
        tapIcon(picker, 13, -6);
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ActivityClockViewPicker.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(2, asked.intent.getIntExtra("type", 0));
        ActivityController<ActivityClockViewPicker> clockPicker = Robolectric.buildActivity(ActivityClockViewPicker.class, asked.intent).setup();
        ActivityClockViewPicker clocks = clockPicker.get();
        assertEquals(View.GONE, clocks.findViewById(R.id.digit_radiobox).getVisibility());
        clocks.findViewById(R.id.flip_radiobox).performClick();
        Shadows.shadowOf(picker).receiveResult(asked.intent, Shadows.shadowOf(clocks).getResultCode(), Shadows.shadowOf(clocks).getResultIntent());
        ActionPickerTest.idle();
        ButtonIcon icon = returned(picker);
        assertEquals(-6, icon.key);
        // The chosen face is stored in the icon's argLong. The flip face gives 7.
        assertEquals(7, icon.argLong);
        clockPicker.pause().stop().destroy(); // the clocks' minute timers stop with the screen
    }

    @Test
    public void customIconIsDeletedFromItsArrow() throws Exception {
        ActivityIconPicker picker = openFromFloatingButtonIconRow();
        File file = cropFromGallery(picker, picture(100), R.id.squareShape);
        List<Intent> removed = new ArrayList<>();
        LocalBroadcastManager.getInstance(picker).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent);
            }
        }, new IntentFilter("com.obvania.base.action.NOTIFY_USER_ICON_REMOVED"));
        RecyclerView grid = picker.findViewById(R.id.iconList);
        IconPickerTag adapter = (IconPickerTag) grid.getAdapter();
        int position = 0;
        while (adapter.getIcon(position).key != -10001) {
            position++;
        }
        ((IconViewHolder) grid.findViewHolderForAdapterPosition(position)).arrowIcon.performClick();
        ActionPickerTest.idle();
        ((AlertDialog) ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("delete icon dlg")).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActionPickerTest.idle();
        // A deletion removes the file and the key from the user icon set, broadcasts the removed
        // key under iconKey, and drops the icon from the grid's adapter.
        assertFalse(file.exists());
        assertTrue(ButtonMasterUtils.loadUserIconSet().isEmpty());
        assertEquals(-10001, removed.get(0).getIntExtra("iconKey", 0));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getIcon(i).key != -10001);
        }
    }
}
