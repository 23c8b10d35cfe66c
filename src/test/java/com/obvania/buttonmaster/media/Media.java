/*
 * Shared helpers let the media tests drive the app as a user and the system would. setUp grants
 * permissions, empties the capture folders and installs a fresh in-memory media store. runButton
 * and tapActionsRow fire an action and return the intent it started; launch and startService then
 * check that the intent targets the expected class and build that activity or service. For screen
 * capture, consent answers the projection request with a token and returns the service that
 * followed, and postFrame pushes one frame through that service's ImageReader and drains the
 * loopers. The other helpers tap settings rows, pick dialog items and read subtitles, idling the
 * main looper so the UI has settled before a test asserts.
 */
package com.obvania.buttonmaster.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.content.DialogInterface;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.R;

import app.dialog.AlertDialogFragment;
import app.dialog.NumberPickerDialog;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.screenshot.ServiceScreenshot;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.settings.ScreenshotSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the media tests share: a fresh state, the button's start, the system's consent and frame. */
final class Media {

    /**
     * The pixels of a frame that the projection draws into the ImageReader's surface: a solid red
     * RGBA_8888 plane of the image's size (Robolectric's images hold no planes).
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ProjectedFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The shadowed image, injected by Robolectric; its width and height size the plane built
         * below.
         */
        @RealObject Image image;

        /**
         * Replaces getPlanes so code that reads the captured image's pixels gets one real plane
         * instead of none.
         */
        @Implementation
        protected Image.Plane[] getPlanes() throws Exception {
            // Four bytes per pixel, so a 100x50 image gets 20000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4);
            while (pixels.hasRemaining()) {
                // Each pass writes one RGBA pixel (255, 0, 0, 255). The capacity is a multiple of
                // four, so the loop fills the buffer exactly with no partial pixel.
                pixels.put(new byte[]{(byte) 255, 0, 0, (byte) 255});
            }
            // Puts the position back to zero; otherwise the filled buffer would look empty to
            // whoever reads it.
            pixels.rewind();
            // SurfacePlane is a hidden inner class, so it is loaded by name and constructed by
            // reflection.
            Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // The constructor takes the owning image, the row stride (width * 4, so no row
            // padding; 100 wide gives 400), the pixel stride 4, and the buffer.
            return new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(plane,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, image.getWidth() * 4),
                    ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, pixels))};
        }
    }

    /** Empties the capture folders, grants the media permissions. */
    static MediaStoreProvider setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these up front keeps permission prompts out of the flows under test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        // The code under test sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only entries directly inside each folder are deleted; a non-empty subfolder is left,
        // because File.delete does not remove directories that still hold files.
        for (String dir : new String[]{ScreenshotSettings.picturesDir, ScreenshotSettings.dcimDir, ScreenRecorderConfig.outputFolder}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null when a folder does not exist yet, as on a first run; the null
            // check in the loop condition skips it.
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        // A new provider on every call, so media rows from the previous test are gone.
        return MediaStoreProvider.install();
    }

    /** Runs a button's action as a shake or voice button does; returns what it started. */
    static Intent runButton(int action) {
        Application app = RuntimeEnvironment.getApplication();
        // Both queues are cleared so the intent returned below is the one this run produced, not a
        // leftover from earlier in the test.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        Intent run = ActivityPerformActionHelper.createActionIntent(2008, 0L, app, ButtonItem.createButton(3, 0, action), "test");
        // setup() takes the activity through create, start and resume, which is where it performs
        // the action and starts the next component.
        Robolectric.buildActivity(ActivityPerformActionHelper.class, run).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        // An activity is preferred; if none was started, the first started service is returned, or
        // null when neither exists.
        return started != null ? started : shadowOf(app).getNextStartedService();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Checking the target first makes a wrong redirect fail as a class-name mismatch. An
        // intent without a component fails here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the system's capture consent with a projection token; returns the started service. */
    static Intent consent(Activity activity) {
        // The activity must already have asked for the consent result; otherwise this returns null
        // and reading .intent throws.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A bare Binder serves as the projection token under the standard extra key.
        Intent token = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        // Delivers RESULT_OK for that exact request, as the system would after the user agrees.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, token);
        // The service is read from the application's queue, not the activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static <T extends android.app.Service> T startService(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** The virtual display draws a frame into the service's ImageReader; the save runs. */
    static void postFrame(ServiceScreenshot service) {
        Surface surface = service.imageReader.getSurface();
        // An empty dirty rect; the frame's pixels come from ProjectedFrame, not from this drawing.
        Canvas canvas = surface.lockCanvas(new Rect());
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        // The save runs on the service's handler thread. idle runs what is already posted, idleFor
        // then runs work delayed up to 600 ms, and idling the main looper runs callbacks posted
        // back to the UI.
        ShadowLooper looper = shadowOf(service.handlerThread.getLooper());
        looper.idle();
        looper.idleFor(Duration.ofMillis(600));
        ShadowLooper.idleMainLooper();
    }

    static String writeImage(String path) throws Exception {
        // mkdirs so the write works even after setUp emptied or never created the folder.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A blank 40x80 bitmap as PNG; the quality 100 is ignored for PNG, which is lossless.
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /** The main page's Actions tab row with this tag, tapped; returns what it started. */
    static Intent tapActionsRow(String tag) {
        // requireView throws if the tab's fragment has no view yet, and a missing tag makes
        // performClick throw NullPointerException.
        AppStartTest.showTab(R.id.page_buttonactions).requireView().findViewWithTag(tag).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a settings list row: its own click listener, or the list's item click. */
    static void tapRow(ListView list, String tag) {
        // Idling first lets the list lay out its rows, so findViewWithTag can find them.
        ShadowLooper.idleMainLooper();
        View row = list.findViewWithTag(tag);
        // Some rows carry their own listener; others rely on the list's item click, which also
        // needs the row's position.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // Idling after lets any dialog or screen the tap opened come up before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    static String subtitle(ListView list, String tag) {
        // Reads the text_subtitle child of the tagged row; a missing tag throws
        // NullPointerException.
        return ((TextView) list.findViewWithTag(tag).findViewById(R.id.text_subtitle)).getText().toString();
    }

    /** Picks an item of the shown choice dialog. */
    static void choose(FragmentActivity activity, String dialogTag, int index) {
        // Null, then NullPointerException below, if no dialog with this tag is shown.
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ListView items = dialog.getDialog().findViewById(R.id.vlList);
        // Builds a fresh row from the adapter (null convertView) and clicks it. This relies on the
        // adapter giving each row it builds its own click listener.
        items.getAdapter().getView(index, null, items).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Slides the countdown picker to seconds and presses OK. */
    static void pickCountdown(FragmentActivity activity, int seconds) {
        NumberPickerDialog picker = (NumberPickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogFragmentCountdownSettings");
        ((Slider) picker.contentView.findViewById(R.id.slider)).setValue(seconds);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's result reach the settings and the list refresh before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }
}
