/*
 * Follows barcode scans end to end under Robolectric: a tap on the QR quick tile goes through the
 * action helper activity to the scanner, the scanner needs Google Play services and camera
 * permission, and a decoded camera frame or picked picture leads to the result screen. Helpers
 * install fake Play packages, draw QR images with zxing, feed a luminance frame to the shadow
 * camera and answer the picture picker. The result screen reads its scan from the ScanResultStore
 * singleton, so the later tests set the store directly and open that screen without the scanner.
 * The QuickTilesTest panel shadow is active for every test here.
 */
package com.obvania.buttonmaster.other;

import java.util.TimeZone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvania.buttonmaster.service.ServiceQRScannerQuickTile;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;
import com.obvania.qrscanner.R;
import com.obvania.qrscanner.ui.ActivityBarcodeScanResult;
import com.obvania.qrscanner.ui.ActivityBarcodeScanner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import model.ScanResult;
import scanner.ScannerFragment;
import store.ScanResultStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import com.obvania.buttonmaster.access.QuickTilesTest;

import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR scanner: the tile (action 32) opens it, zxing reads a camera frame or a picked picture,
 * the result screen shows the code by type and acts on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickTilesTest.ShadowPanel.class)
public class QrScannerTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The scanner as the QR tile opens it: tile -> action helper -> scanner. */
    static ActivityBarcodeScanner openFromTile() {
        // QuickTilesTest.tap builds the intent the tile sends; once set up and idled, the helper
        // starts the scanner, and that started intent is replayed into a new scanner activity.
        Activity helper = Robolectric.buildActivity(ActivityPerformActionHelper.class,
                QuickTilesTest.tap(ServiceQRScannerQuickTile.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(helper).getNextStartedActivity();
        ActivityBarcodeScanner scanner = Robolectric.buildActivity(ActivityBarcodeScanner.class, scan).setup().get();
        ShadowLooper.idleMainLooper();
        return scanner;
    }

    /** Google Play services and the Play Store, signed with the certificate the library checks for. */
    static ActivityBarcodeScanner openWithPlayServices() throws Exception {
        // The certificate bytes are taken from the library itself by reflection, so the fake
        // packages below are signed with the same bytes its check compares.
        byte[] cert = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getStaticField(
                Class.forName("com.google.android.gms.common.zzn"), "zzc"), "zzf");
        // Both the Play services package and the Play Store package are installed enabled, signed
        // and with the version code the library declares.
        for (String name : new String[]{GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE, "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{new Signature(cert)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        return openFromTile();
    }

    static ScannerFragment fragment(ActivityBarcodeScanner scanner) {
        // The scanner fragment sits in fragment_container and is absent until the camera
        // permission is granted.
        return (ScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The result screen the scanner opened. */
    static ActivityBarcodeScanResult resultOf(Activity scanner) {
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ActivityBarcodeScanResult.class.getName(), intent.getComponent().getClassName());
        ActivityBarcodeScanResult result = Robolectric.buildActivity(ActivityBarcodeScanResult.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** The "label: value" rows the result fragment shows. */
    static List<String> rows(ActivityBarcodeScanResult result) {
        // Each child of result_rows becomes "label: value"; when the container is missing the
        // lookup gives null, so the unknown-code test checks the container itself instead.
        ViewGroup rows = result.findViewById(R.id.result_rows);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.result_label)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.result_value)).getText());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A picked picture: the gallery answers the picker with a PNG of the given content (null: blank). */
    static void pickPicture(ActivityBarcodeScanner scanner, String content) throws Exception {
        // Draws a 300 by 300 image, black where the QR matrix has a module set and white
        // elsewhere; with null content the whole image is white, so no code can be found in it.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = content == null ? null : new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = new File(app().getCacheDir(), "picked.png");
        ImageIO.write(image, "png", file);
        // The pick button must already have launched the GET_CONTENT picker; its result is
        // answered with the file's URI, as a gallery would return it.
        Intent picker = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutPlayServicesTheScannerClosesWithAMessage() {
        // No Play packages are installed, so the scanner finishes at once with a toast and never
        // requests the camera.
        ActivityBarcodeScanner scanner = openFromTile();
        assertTrue(scanner.isFinishing());
        assertEquals(scanner.getString(R.string.msg_feature_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getLastRequestedPermission());
    }

    @Test
    public void cameraFrameWithAWifiCodeShowsItsFields() throws Exception {
        ActivityBarcodeScanner scanner = openWithPlayServices();
        // The camera is asked for first; the scanner shows once it is granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(fragment(scanner));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand with the request code the scanner used; the grant value
        // 0 equals PackageManager.PERMISSION_GRANTED.
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowLooper.idleMainLooper();
        ScannerFragment fragment = fragment(scanner);

        // The preview surface comes up: the camera opens and its frames are read.
        SurfaceView preview = fragment.requireView().findViewById(R.id.camera_preview);
        // Calling surfaceCreated on every registered callback brings up the preview, after which
        // the fragment's preview size fields are read.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        int width = fragment.previewWidth;
        int height = fragment.previewHeight;
        BitMatrix matrix = new QRCodeWriter().encode("WIFI:S:Home;T:WPA;P:secret123;;", BarcodeFormat.QR_CODE, height, height);
        // The buffer has the 4:2:0 size, width*height luminance bytes plus half that again; for a
        // 640 by 480 preview that is 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // A height by height code fills the left square of the luminance plane, 0 for dark
                // modules and 255 elsewhere, and columns from height onward stay white; the chroma
                // bytes are left at 0.
                frame[y * width + x] = x < height && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame goes to the preview callback the fragment set on the camera, which decodes it
        // and opens the result screen.
        shadowOf(fragment.camera).invokePreviewCallback(frame);

        ActivityBarcodeScanResult result = resultOf(scanner);
        assertEquals("Wi-Fi", result.getTitle().toString());
        // The Wi-Fi content splits into name, security and password rows; copy puts the password
        // on the clipboard and the primary button starts the add-networks settings action.
        assertEquals(List.of("Network name: Home", "Security: WPA", "Password: secret123"), rows(result));
        assertEquals("Connect", text(result, R.id.btn_primary));
        assertEquals("Copy password", text(result, R.id.btn_copy));
        result.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("secret123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        result.findViewById(R.id.btn_primary).performClick();
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, shadowOf(result).getNextStartedActivity().getAction());
    }

    @Test
    public void pictureOfAUrlCodeOpensTheLinkAfterTheMediaPermission() throws Exception {
        // Camera granted up front, so the scanner fragment shows right away.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityBarcodeScanner scanner = openWithPlayServices();
        View pick = fragment(scanner).requireView().findViewById(R.id.btn_pick_image);
        pick.performClick();
        // The first click, without READ_MEDIA_IMAGES, requests that permission instead of opening
        // the picker.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Only the permission screen opened, no picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(scanner).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The second click, after the grant, launches the picker that pickPicture answers.
        pick.performClick();
        pickPicture(scanner, "https://example.com/menu");

        ActivityBarcodeScanResult result = resultOf(scanner);
        assertEquals("Link", result.getTitle().toString());
        assertEquals(List.of("Link: https://example.com/menu"), rows(result));
        // A link result shows the notice view, as only the contact kind does among the kinds
        // tested below.
        assertEquals(View.VISIBLE, result.findViewById(R.id.notice).getVisibility());
        assertEquals("Open", text(result, R.id.btn_primary));
        result.findViewById(R.id.btn_primary).performClick();
        Intent open = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/menu", open.getDataString());
    }

    @Test
    public void pictureWithoutACodeShowsOnlyAMessage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ActivityBarcodeScanner scanner = openWithPlayServices();
        fragment(scanner).requireView().findViewById(R.id.btn_pick_image).performClick();
        // A blank image still opens the result screen, with an unknown format, a toast, hidden
        // buttons and no rows container.
        pickPicture(scanner, null);

        ActivityBarcodeScanResult result = resultOf(scanner);
        assertEquals(ScanResult.FORMAT_UNKNOWN, result.scanResult.format);
        assertEquals(result.getString(R.string.qr_type_unknown), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.findViewById(R.id.btn_primary).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.btn_copy).getVisibility());
        assertNull(result.findViewById(R.id.result_rows));
    }

    /** Each kind of content gets its type, title and primary action on the result screen. */
    @Test
    public void contentKindsMapToTheirTypeTitleAndAction() {
        // Each row holds the barcode format, the raw content, the expected valueType, the expected
        // title and the action of the intent the primary button starts.
        Object[][] cases = {
                {BarcodeFormat.QR_CODE, "MECARD:N:Doe,Jane;TEL:5551234;;", 1, "Contact", "android.intent.action.INSERT"},
                {BarcodeFormat.QR_CODE, "mailto:jane@example.com", 2, "Email", Intent.ACTION_SENDTO},
                {BarcodeFormat.EAN_13, "9780306406157", 3, "Book (ISBN)", Intent.ACTION_WEB_SEARCH},
                {BarcodeFormat.QR_CODE, "tel:+15551234", 4, "Phone number", Intent.ACTION_DIAL},
                {BarcodeFormat.EAN_13, "4006381333931", 5, "Product", Intent.ACTION_WEB_SEARCH},
                {BarcodeFormat.QR_CODE, "smsto:5551234:hello", 6, "SMS", Intent.ACTION_SENDTO},
                {BarcodeFormat.QR_CODE, "just some words", 7, "Text", Intent.ACTION_WEB_SEARCH},
                {BarcodeFormat.QR_CODE, "geo:48.85,2.35", 10, "Location", Intent.ACTION_VIEW},
                {BarcodeFormat.QR_CODE, "BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:20300101T100000Z\nEND:VEVENT", 11,
                        "Calendar event", Intent.ACTION_INSERT},
        };
        for (Object[] c : cases) {
            // ScanResult takes the zxing format's ordinal and derives valueType from the content,
            // so "tel:+15551234" gives 4 and a QR with plain words gives 7.
            ScanResult scan = new ScanResult(((BarcodeFormat) c[0]).ordinal(), (String) c[1]);
            assertEquals(c[1].toString(), c[2], scan.valueType);
            // The scan is put in the store and the screen is built without an intent, so it reads
            // the scan from there.
            ScanResultStore.getInstance(app()).setResult(scan);
            ActivityBarcodeScanResult result = Robolectric.buildActivity(ActivityBarcodeScanResult.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(c[3], result.getTitle().toString());
            assertTrue(c[3] + " rows", !rows(result).isEmpty());
            // Only the contact kind, type 1, shows the notice; every other kind must hide it.
            assertEquals(c[1] + " warning", c[2].equals(1) ? View.VISIBLE : View.GONE,
                    result.findViewById(R.id.notice).getVisibility());
            result.findViewById(R.id.btn_primary).performClick();
            assertEquals(c[4], shadowOf(result).getNextStartedActivity().getAction());
        }
    }

    /** An all-day event keeps its own date where the day starts after UTC's. */
    @Test
    public void allDayEventShowsItsDateWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // New York's day starts five hours after UTC's, so midnight UTC on January 5 is still
        // January 4 there; the date row must nevertheless end with January 5, 2030.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ScanResultStore.getInstance(app()).setResult(new ScanResult(BarcodeFormat.QR_CODE.ordinal(),
                    "BEGIN:VEVENT\nSUMMARY:Fair\nDTSTART:20300105\nEND:VEVENT"));
            ActivityBarcodeScanResult result = Robolectric.buildActivity(ActivityBarcodeScanResult.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(rows(result).toString(), rows(result).get(1).endsWith("January 5, 2030"));
        } finally {
            // The default zone is shared by the whole process, so it is put back even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
