/*
 * Shows a full-screen flashlight that turns the camera torch on in onResume and off in onPause. On
 * API 23 and above it uses CameraManager, and a TorchCallback keeps torchOn and the
 * shade/grayscale display in step with the real torch state. Below API 23 it drives the open
 * Camera's flash mode and updates the display itself. onCreate binds every required child view or
 * throws. When the companion flashlight package can be launched, this screen starts that package
 * and finishes instead. Camera permission is only checked below API 23, and its result is routed
 * through PermissionRequester.
 */
package com.obvania.buttonmaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adcore.AdConfig;
import app.notice.ButtonMasterUtils;
import app.action.BaseActivity;
import app.action.FlashLightClickListener;
import bindings.FlashLightBinding;
import app.logging.ViewUtils;
import androidx.core.content.ContextCompat;
import com.obvania.buttonmaster.R;
import app.core.DialogCallback;
import app.ui.click.ClickRouter;
import app.dialog.AlertDialogFragment;
import app.backup.PermissionRequester;
import app.settings.AppSettings;

public class ActivityFlashLight extends BaseActivity {
    public static final int UNSET_VALUE = 0;
    /**
     * The legacy Camera is opened only below API 23. cameraManager and torchCallback are set only
     * on API 23 and above.
     */
    public Camera camera;
    public CameraManager cameraManager;
    @SuppressLint("NewApi")
    public CameraManager.TorchCallback torchCallback;
    /**
     * True while the torch is considered lit. applyTorchState and turnOffTorch return early based
     * on this flag.
     */
    public boolean torchOn;
    public FlashLightBinding binding;
    public PermissionRequester permissionRequester;

    /**
     * A null context does nothing. The custom enter/exit animation is applied only when the caller
     * is an Activity, because overridePendingTransition belongs to Activity.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ActivityFlashLight.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.flashlight_enter, R.anim.flashlight_exit);
        }
    }

    @Override
    public final ViewGroup getAdContainer() {
        return (RelativeLayout) this.binding.adContainer;
    }

    @Override
    public final AdConfig getAdRequest() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public final String getScreenName() {
        return "Flashlight";
    }

    /**
     * Returns at once if the torch is already on. It does nothing until camera permission is
     * available, and it shows a toast when the device has a flash but switching it on threw.
     */
    public final void applyTorchState() {
        if (this.torchOn) {
            return;
        }
        boolean result = false;
        if (checkCameraPermission()) {
            boolean hasFeature = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
            if (hasFeature) {
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        // Falls back to camera id "0" if the id list cannot be read.
                        String cameraId = "0";
                        try {
                            cameraId = cameraManager.getCameraIdList()[0];
                        } catch (Exception unused) {
                        }
                        // On this path torchOn is not set here; the registered TorchCallback sets
                        // it when the system reports the mode change.
                        cameraManager.setTorchMode(cameraId, true);
                        result = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result = false;
                    }
                } else {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode("torch");
                        camera.setParameters(params);
                        camera.startPreview();
                        result = true;
                    } catch (Exception ex) {
                        ex.getMessage();
                        ViewUtils.logError("ActivityFlashLight", ex.getMessage());
                        result = false;
                    }
                }
            }
            if (hasFeature && !result) {
                Toast.makeText(getApplicationContext(), R.string.msg_feature_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
        // Below API 23 there is no callback, so a successful switch updates torchOn and the
        // display here.
        if (result) {
            if (Build.VERSION.SDK_INT < 23) {
                this.torchOn = true;
                ((View) this.binding.torchView).setAlpha(0.0F);
                setGrayscale(false);
            }
        } else if (!getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            this.torchOn = true;
            ((View) this.binding.torchView).setAlpha(0.0F);
            setGrayscale(false);
        }
    }

    /**
     * A 0.7 alpha shade plus a grayscale icon marks the off state. The on state uses alpha 0 and
     * clears the filter.
     */
    public final void showTorchDisabledState() {
        ((View) this.binding.torchView).setAlpha(0.7F);
        setGrayscale(true);
    }

    public final void setGrayscale(boolean enable) {
        if (enable) {
            // Saturation 0 removes all colour. Passing a null filter in the other branch restores
            // the original icon.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0F);
            ((ImageView) this.binding.torchIcon).setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            return;
        }
        ((ImageView) this.binding.torchIcon).setColorFilter(null);
    }

    /**
     * The positive button is labelled "no" and the negative button "get it". Writing the flag
     * false right after showing the dialog means onCreate shows it once at most.
     */
    public final void showInstallRecommendDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.titleRes = R.string.flashlight;
        dialog.message = getString(R.string.msg_try_flashlight_app, new Object[]{getString(R.string.flashlight)});
        dialog.setCancelable(false);
        dialog.positiveListener = new callbacks.CallbackDispatcher(16);
        dialog.positiveTextRes = android.R.string.no;
        dialog.setNegativeButton(R.string.get_it, new DialogCallback(13), true);
        dialog.show(getSupportFragmentManager(), "install app dialog");
        AppSettings.getInstance().store.putBoolean("IsFlashlightRecommendTipsEnabled", false);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cutout spacer is shown only when the window reports a display cutout, which needs
        // API 28.
        if (Build.VERSION.SDK_INT >= 28 && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
            ((View) this.binding.cutoutView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        Intent launchIntent = null;
        // missingId is moved forward before each lookup, so when a lookup returns null it still
        // names the view that was not found, and the code after the nested ifs throws with that
        // name.
        View view = layoutInflater.inflate(R.layout.activity_flashlight, null, false);
        int missingId = R.id.flashlight_torch_icon;
        ImageView torchIcon = (ImageView) ViewUtils.findChildViewById(view, R.id.flashlight_torch_icon);
        if (torchIcon != null) {
            missingId = R.id.flashlight_torch_shade;
            View torchView = ViewUtils.findChildViewById(view, R.id.flashlight_torch_shade);
            if (torchView != null) {
                missingId = R.id.flashlight_close;
                ImageView closeButton = (ImageView) ViewUtils.findChildViewById(view, R.id.flashlight_close);
                if (closeButton != null) {
                    missingId = R.id.flashlight_cutout;
                    View cutoutView = ViewUtils.findChildViewById(view, R.id.flashlight_cutout);
                    if (cutoutView != null) {
                        missingId = R.id.flashlight_help;
                        ImageView helpButton = (ImageView) ViewUtils.findChildViewById(view, R.id.flashlight_help);
                        if (helpButton != null) {
                            missingId = R.id.flashlight_ad_container;
                            RelativeLayout adContainer = (RelativeLayout) ViewUtils.findChildViewById(view, R.id.flashlight_ad_container);
                            if (adContainer != null) {
                                RelativeLayout rootLayout = (RelativeLayout) view;
                                TextView titleText = (TextView) ViewUtils.findChildViewById(view, R.id.title_text);
                                if (titleText != null) {
                                    // rootLayout is passed twice, once as the root and once as the
                                    // clickTarget used below, so a tap anywhere on the screen
                                    // toggles the torch.
                                    this.binding = new FlashLightBinding(rootLayout, torchIcon, torchView, closeButton,
                                            cutoutView, helpButton, adContainer, rootLayout, titleText, 1);
                                    setContentView(rootLayout);
                                    // Hand over to the standalone flashlight app when it is installed
                                    try {
                                        // If the package is not installed, the lookup returns null
                                        // and setup continues. If the package is installed, this
                                        // activity starts it and finishes before any camera setup.
                                        launchIntent = getPackageManager().getLaunchIntentForPackage("com.obvania.flashlight");
                                    } catch (Exception e) {
                                    }
                                    if (launchIntent != null) {
                                        startActivity(launchIntent);
                                        finish();
                                        return;
                                    }
                                    ((ImageView) this.binding.torchIcon).setImageResource(R.drawable.ic_flashlight_torch);
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // The callback makes the system's torch state the single
                                        // source of truth on API 23 and above, including changes
                                        // made outside this screen.
                                        this.torchCallback = new CameraManager.TorchCallback() {
                                            @Override
                                            public final void onTorchModeChanged(String cameraId, boolean enabled) {
                                                super.onTorchModeChanged(cameraId, enabled);
                                                if (enabled) {
                                                    ActivityFlashLight.this.torchOn = true;
                                                    ((View) ActivityFlashLight.this.binding.torchView).setAlpha(0.0F);
                                                    ActivityFlashLight.this.setGrayscale(false);
                                                    return;
                                                }
                                                ActivityFlashLight.this.torchOn = false;
                                                ActivityFlashLight.this.showTorchDisabledState();
                                            }
                                        };
                                        // Without a CameraManager the torch cannot work, so the
                                        // screen reports that and finishes.
                                        CameraManager manager = (CameraManager) getApplicationContext().getSystemService("camera");
                                        this.cameraManager = manager;
                                        if (manager != null) {
                                            manager.registerTorchCallback(this.torchCallback, null);
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.msg_feature_not_supported, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    } else {
                                        try {
                                            // Camera.open failing, for example because another app
                                            // holds the camera, also ends the screen with a toast.
                                            this.camera = Camera.open();
                                        } catch (Exception ex) {
                                            Toast.makeText(getApplicationContext(), R.string.msg_feature_not_supported, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                    View clickTarget = (RelativeLayout) this.binding.clickTarget;
                                    clickTarget.setOnClickListener(new FlashLightClickListener(this, 0));
                                    ((ImageView) this.binding.closeButton).setOnClickListener(new ClickRouter(9, this));
                                    // The recommend dialog is shown only while its stored flag is
                                    // still true, and the default is true.
                                    if (AppSettings.getInstance().store.getBoolean("IsFlashlightRecommendTipsEnabled", true)) {
                                        showInstallRecommendDialog();
                                    }
                                    // The help button is visible and wired to listener code 1
                                    // whenever the package string is non-empty.
                                    if (TextUtils.isEmpty("com.obvania.flashlight")) {
                                        ((ImageView) this.binding.helpButton).setVisibility(View.GONE);
                                    } else {
                                        ((ImageView) this.binding.helpButton).setVisibility(View.VISIBLE);
                                        ((ImageView) this.binding.helpButton).setOnClickListener(new FlashLightClickListener(this, 1));
                                    }
                                    ButtonMasterUtils.hideSystemUi(this);
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        // ORs one more flag into the decor view's current system
                                        // UI flags, so the flags already set are kept.
                                        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 1024);
                                    }
                                    return;
                                }
                                missingId = R.id.title_text;
                            }
                        }
                    }
                }
            }
        }
        // A required child view is absent from the inflated layout
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering the callback and releasing the legacy Camera mirrors what onCreate
        // acquired for each API level.
        if (Build.VERSION.SDK_INT >= 23 && this.cameraManager != null) {
            this.cameraManager.unregisterTorchCallback(this.torchCallback);
            this.cameraManager = null;
        }
        Camera camera = this.camera;
        if (camera != null) {
            camera.release();
            this.camera = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Turning the torch off on pause and back on in onResume means the torch only stays lit
        // while the screen is in the foreground.
        turnOffTorch();
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Permission results go to the requester only if checkCameraPermission has already created
        // one.
        PermissionRequester requester = this.permissionRequester;
        if (requester != null) {
            requester.onRequestPermissionsResult(i, strArr, iArr);
        }
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    public final void onResume() {
        super.onResume();
        applyTorchState();
    }

    /**
     * Returns true on API 23 and above without checking. Below that, 0 means PERMISSION_GRANTED.
     * Otherwise it creates the requester on first use, asks for CAMERA, and returns false, so the
     * caller skips the torch this time.
     */
    public final boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0) {
            return true;
        }
        if (this.permissionRequester == null) {
            this.permissionRequester = new PermissionRequester(this);
        }
        this.permissionRequester.requestPermissions(new String[]{"android.permission.CAMERA"}, false);
        return false;
    }

    /**
     * Mirror of applyTorchState. It returns early when the torch is already off, and on API 23 and
     * above it leaves torchOn to the TorchCallback.
     */
    public final void turnOffTorch() {
        if (!this.torchOn) {
            return;
        }
        boolean result = false;
        if (checkCameraPermission()) {
            boolean hasFeature = getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash");
            if (hasFeature) {
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        String cameraId = "0";
                        try {
                            cameraId = this.cameraManager.getCameraIdList()[0];
                        } catch (Exception unused) {
                        }
                        this.cameraManager.setTorchMode(cameraId, false);
                        result = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        Camera.Parameters params = this.camera.getParameters();
                        params.setFlashMode("off");
                        this.camera.setParameters(params);
                        this.camera.stopPreview();
                        result = true;
                    } catch (Exception ex) {
                        ViewUtils.logError("ActivityFlashLight", ex.getMessage());
                    }
                }
            }
            if (hasFeature && !result) {
                Toast.makeText(getApplicationContext(), R.string.msg_feature_not_supported, Toast.LENGTH_SHORT).show();
            }
        }
        if (result) {
            if (Build.VERSION.SDK_INT < 23) {
                this.torchOn = false;
                showTorchDisabledState();
            }
        } else if (!getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            this.torchOn = false;
            showTorchDisabledState();
        }
    }
}
