/*
 * Scans codes from two sources: camera preview frames and an image picked from the gallery. The
 * camera opens only when the fragment is resumed and the preview surface exists, and it is
 * released on pause or when the surface goes away. Each frame or bitmap becomes a luminance source
 * for one shared decode method. The first hit is marked on the overlay, stored in ScanResultStore,
 * and opens the result screen.
 */
package scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.obvania.qrscanner.R;
import com.obvania.qrscanner.barcodescanner.GraphicOverlay;
import com.obvania.qrscanner.ui.ActivityBarcodeScanResult;
import com.obvania.qrscanner.ui.ActivityBarcodeScanner;

import java.io.InputStream;
import java.util.Map;

import model.ScanResult;
import store.ScanResultStore;

/**
 * Reads a code from the camera preview frames or from a picked image, keeps it in
 * ScanResultStore and opens the result screen. Decoding is done by zxing.
 */
public class ScannerFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public GraphicOverlay graphicOverlay;
    public int previewWidth;
    public int previewHeight;
    /** Set once a code was handed to the result screen; frames are ignored until the next resume. */
    public boolean resultShown;

    /**
     * Registered as a field so that the launcher exists before the fragment is created, as the
     * result API requires. The picked Uri, or null, goes to scanImage.
     */
    public final ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::scanImage);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        graphicOverlay = view.findViewById(R.id.graphic_overlay);
        ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        view.findViewById(R.id.btn_pick_image).setOnClickListener(v -> pickImage());
        return view;
    }

    /** The gallery is opened once the media permission is granted; otherwise it is asked for. */
    public final void pickImage() {
        if (((ActivityBarcodeScanner) requireActivity()).checkAndRequestPermissions()) {
            imagePicker.launch("image/*");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new visit may scan again, so the guard set by the previous result is lifted here.
        resultShown = false;
        // The surface may not exist yet; surfaceCreated starts the camera in that case. Either
        // order of the two callbacks ends with one started camera.
        if (surfaceHolder != null) {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (isResumed()) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so a later onResume does not start a preview on a destroyed surface.
        surfaceHolder = null;
        stopCamera();
    }

    public final void startCamera() {
        // An already open camera is kept, so calls from both onResume and surfaceCreated open it
        // only once.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera; no preview is
            // shown then.
            if (camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // The preview is shown in portrait, so the overlay gets the rotated frame size.
            camera.setDisplayOrientation(90);
            // Width and height are swapped to match the 90 degree display rotation: a 640x480
            // frame gives the overlay a 480x640 image.
            graphicOverlay.setImageSize(previewHeight, previewWidth);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or starting the preview releases the camera, so the next
            // start can try again.
            stopCamera();
        }
    }

    public final void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // previewWidth is 0 until a camera has set its size, so frames are not read with an
        // unknown size.
        if (resultShown || data == null || previewWidth <= 0) {
            return;
        }
        // The whole frame is read with no crop. Its first width*height bytes are taken as
        // luminance, which matches the Y plane of the default NV21 preview format.
        Result result = decode(new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
                previewWidth, previewHeight, false));
        if (result != null) {
            graphicOverlay.addGraphic(new PointsGraphic(graphicOverlay, result.getResultPoints(), previewHeight));
            graphicOverlay.postInvalidate();
            showResult(ScanResult.of(result));
        }
    }

    /** A picked image without a readable code still opens the result screen, as an unknown code. */
    public final void scanImage(Uri uri) {
        // GetContent gives null when the picker is closed without a choice, and nothing happens
        // then.
        if (uri == null) {
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream. Any failure to open or decode leaves bitmap null.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
        }
        ScanResult scanResult = bitmap == null ? null : decode(bitmap);
        showResult(scanResult != null ? scanResult : ScanResult.unknown());
    }

    public final void showResult(ScanResult scanResult) {
        // The guard is set before the screen opens, so frames still arriving do not start a second
        // result. The store is written before the start because the result fragments read the scan
        // from it when they are built.
        resultShown = true;
        ScanResultStore.getInstance(requireContext()).setResult(scanResult);
        ActivityBarcodeScanResult.start(requireActivity());
    }

    /** Decodes the code in a bitmap; null when none is found. */
    public static ScanResult decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row: a 1000x800 image fills 800000 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        return result == null ? null : ScanResult.of(result);
    }

    public static final Map<DecodeHintType, Object> HINTS = Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    public static Result decode(LuminanceSource source) {
        try {
            // A new reader is made for every call. Any exception, including zxing's not-found,
            // becomes null, which callers treat as no code.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
        } catch (Exception e) {
            return null;
        }
    }

    /** Marks the points of a found code on the overlay (frame points turned to portrait). */
    public static final class PointsGraphic extends GraphicOverlay.Graphic {
        public final float[] points;
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public PointsGraphic(GraphicOverlay overlay, ResultPoint[] resultPoints, int frameHeight) {
            super(overlay);
            int count = resultPoints == null ? 0 : resultPoints.length;
            points = new float[count * 2];
            for (int i = 0; i < count; i++) {
                // Turns a frame point into portrait coordinates: in a 640x480 frame, point (100,
                // 50) becomes (430, 100).
                points[i * 2] = frameHeight - resultPoints[i].getY();
                points[i * 2 + 1] = resultPoints[i].getX();
            }
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(12f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            // The points are mapped into a copy, so the stored frame-based points stay intact for
            // later draws when the overlay transform changes.
            float[] mapped = points.clone();
            overlay.transformMatrix.mapPoints(mapped);
            canvas.drawPoints(mapped, paint);
        }
    }
}
