/*
 * Runs when the system shows the voice interaction session. It reads the assistant ButtonItem from
 * ButtonActionSettings, hands it to ActivityPerformActionHelper.performAction if it is not empty,
 * and finishes the session straight away.
 */
package voice;

import android.content.Context;
import android.os.Bundle;
import android.service.voice.VoiceInteractionSession;

import app.settings.ButtonActionSettings;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.notice.ButtonMasterUtils;

/**
 * The assistant session: when the user calls up the assistant (long-pressing home), it runs the
 * stored "Assistant" button, then closes.
 */
public class VoiceSession extends VoiceInteractionSession {

    public VoiceSession(Context context) {
        super(context);
    }

    @Override
    public void onShow(Bundle args, int showFlags) {
        super.onShow(args, showFlags);
        Context context = getContext();
        ButtonItem item = new ButtonActionSettings(context).getAssistant();
        // An empty assistant button starts nothing, but the session is still finished below.
        if (!item.isEmpty()) {
            // Uses the shared application context when it is set, otherwise this session's
            // application context.
            Context appContext = ButtonMasterUtils.appContext != null ? ButtonMasterUtils.appContext : context.getApplicationContext();
            ActivityPerformActionHelper.performAction(2007, 1012L, appContext, item, context.getString(R.string.assist_button_desc));
        }
        // finish() runs on both branches, so the session closes right after the action is handed
        // off.
        finish();
    }
}
