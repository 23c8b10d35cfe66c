/*
 * Handles clicks for the kind given at construction; only kind 8 acts, and every other kind
 * ignores the click.
 */
package listener;

import android.view.View;

/**
 * One of the app's merged click listeners: kind picks the case, target is what it acts on.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 8: {
                // Release note button: "Rate now" opens the store page in rating mode; both modes
                // then close the note.
                com.obvania.buttonmaster.ui.ActivityReleaseNote screen =
                        (com.obvania.buttonmaster.ui.ActivityReleaseNote) target;
                // The store opens only when the launching intent carried rating=true; a missing
                // intent or extra counts as false, so the note just closes.
                if (screen.getIntent() != null && screen.getIntent().getBooleanExtra("rating", false)) {
                    app.notice.ButtonMasterUtils.openStore(screen.getPackageName());
                }
                screen.finish();
                return;
            }
            default:
        }
    }
}
