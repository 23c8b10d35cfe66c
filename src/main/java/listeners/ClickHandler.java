/*
 * Routes clicks from four screens by kind: a confirm toggle saved to the floating button settings,
 * a translation e-mail, switching on a touch-lock fix, and copying a scan result to the clipboard.
 * target's type must match the kind, or the cast fails when the click arrives; other kinds ignore
 * the click.
 */
package listeners;

import android.view.View;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                // Move-back countdown dialog: the row flips whether a new position is confirmed.
                app.dialog.MoveBackCountdownDialog dialog = (app.dialog.MoveBackCountdownDialog) target;
                com.obvania.buttonmaster.ui.widget.MySwitchButton confirm =
                        (com.obvania.buttonmaster.ui.widget.MySwitchButton) dialog.views.modeItem.divider;
                // The switch is toggled first and its new state is what gets saved, so the view
                // and the stored value stay equal.
                confirm.toggle();
                app.settings.FloatingBtnSettings.getInstance().prefs.putBoolean("UpdatePositionConfirmDlg", confirm.isChecked());
                return;
            }
            case 6: {
                // Translation help: an e-mail about the row's language, or a request for a new
                // one from the last row.
                com.obvania.buttonmaster.ui.ActivityHelpTranslation.LanguageItem item =
                        (com.obvania.buttonmaster.ui.ActivityHelpTranslation.LanguageItem) target;
                // A row named "Deutsch" with code "de" gives the subject "<app name> - Deutsch
                // (de)"; a null code, as on the request row, drops the brackets.
                String subject = app.notice.ButtonMasterUtils.getAppName() + " - " + item.name
                        + (item.code != null ? " (" + item.code + ")" : "");
                android.content.Intent mail = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                        android.net.Uri.parse("mailto:"));
                mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@apps.example"});
                mail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                // NEW_TASK lets the mail app start even when the view's context is not an
                // Activity.
                mail.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    view.getContext().startActivity(mail);
                } catch (android.content.ActivityNotFoundException ignored) {
                    // no mail app: nothing happens, as with the feedback row
                }
                return;
            }
            case 7: {
                // Result screen of the touch lock: the offered fix is switched on and its row goes.
                com.obvania.buttonmaster.ui.ActivityLockTouchScreenResult screen =
                        (com.obvania.buttonmaster.ui.ActivityLockTouchScreenResult) target;
                // The setting is stored before the views change, and the row is hidden so the
                // offer is not shown again on this screen.
                app.settings.LockTouchScreenSettingMgr.getInstance().store.setBoolean("FixVideoPlaybackStop", true);
                screen.binding.toggleSwitch.setChecked(true);
                screen.binding.rowLayout.setVisibility(View.GONE);
                return;
            }
            case 13: {
                // QR result: the copy button puts the code's text (a Wi-Fi password) on the clipboard.
                com.obvania.qrscanner.ui.ActivityBarcodeScanResult screen =
                        (com.obvania.qrscanner.ui.ActivityBarcodeScanResult) target;
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                // For codes other than Wi-Fi, getCopyText gives the parsed display text, or the
                // raw value when nothing was parsed.
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText("QR code", screen.scanResult.getCopyText()));
                app.notice.ButtonMasterUtils.showToast(screen, screen.getString(com.obvania.qrscanner.R.string.qr_copied));
                return;
            }
            default:
        }
    }
}
