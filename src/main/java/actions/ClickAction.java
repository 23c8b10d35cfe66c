/*
 * Handles a click by kind. Only kind 13 acts: target is taken as an ActivityBarcodeScanResult, and
 * the intent its scan result offers is started from that screen. Any other kind does nothing.
 */
package actions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.notice.ButtonMasterUtils;

import com.obvania.qrscanner.R;
import com.obvania.qrscanner.ui.ActivityBarcodeScanResult;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 13: {
                // QR result: the primary action of the value type (add contact, dial, open URL...).
                ActivityBarcodeScanResult screen = (ActivityBarcodeScanResult) target;
                Intent intent = screen.scanResult.getActionIntent();
                // A null intent means the scanned value has no action to offer, so the click is
                // ignored and no toast is shown.
                if (intent == null) {
                    return;
                }
                // ActivityNotFoundException means no installed app handles the intent;
                // SecurityException means the target refuses callers like this one. Both end in
                // the qr_no_app toast, so the click never crashes the screen.
                try {
                    screen.startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    ButtonMasterUtils.showToast(screen, screen.getString(R.string.qr_no_app));
                }
                return;
            }
            default:
        }
    }
}
