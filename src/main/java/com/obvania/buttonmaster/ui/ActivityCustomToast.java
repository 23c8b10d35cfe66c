/*
 * Shows a message in a custom toast-style window that closes itself after a delay or on a tap. The
 * "message" and "duration" extras set the text and how long it stays. A main-thread handler
 * carries the delayed finish, and onDestroy clears it.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.notice.ButtonMasterUtils;
import databinding.RelativeLayoutCustomToastBinding;
import app.permission.DisplayUtils;
import app.permission.PermissionHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * 自定义Toast
 */
public class ActivityCustomToast extends BaseActivity {
    /**
     * Static, so every instance shares it; it is checked only on Xiaomi devices. When it is false,
     * the next launch resets it to true and closes at once.
     */
    public static boolean isShowing = true;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the dismissal that was
     * posted.
     */
    public final Runnable dismissRunnable = this::finish;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isXiaomi = PermissionHelper.isXiaomiDevice(this);
        if (isXiaomi) {
            if (!isShowing) {
                isShowing = true;
                finish();
                return;
            } else {
                // Otherwise pending message 1000 on the shared toast handler is removed before
                // this window shows.
                ButtonMasterUtils.toastHandler.removeMessages(1000);
            }
        }
        // Lets the window extend past the normal screen layout limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RelativeLayoutCustomToastBinding binding = RelativeLayoutCustomToastBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        int duration = intent.getIntExtra("duration", Toast.LENGTH_LONG);
        // A tap cancels the pending finish and closes the window at once.
        binding.getRoot().setOnClickListener(v -> {
            handler.removeCallbacks(dismissRunnable);
            finish();
        });
        binding.customLayoutToast.textMessage.setText(message);
        // LENGTH_LONG, which is also the default, stays 7 s; any other duration stays 4 s.
        long delayMillis = duration == Toast.LENGTH_LONG ? 7000 : 4000;
        handler.postDelayed(dismissRunnable, delayMillis);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) binding.customLayoutToast.getRoot().getLayoutParams();
        // The toast box is three quarters of the display width, e.g. 810 px on a 1080 px wide
        // screen.
        params.width = (int) (DisplayUtils.getDisplaySize(this, false).x * 0.75F);
        binding.customLayoutToast.getRoot().setLayoutParams(params);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the pending dismissal so finish does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
