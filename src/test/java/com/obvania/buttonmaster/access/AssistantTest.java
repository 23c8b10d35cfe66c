/*
 * The test checks that the app works as the device's assistant and that calling the assistant up
 * runs the configured Assistant button. It first parses the assistant service's manifest metadata
 * the way the system does, then makes the service active through the Robolectric shadow. It then
 * opens a session from SessionServiceAssist, shows it with the assist-gesture source and checks
 * for the ActivityPerformActionHelper intent with the assistant's fromType and action id. Finally
 * it checks that the session finishes itself.
 */
package com.obvania.buttonmaster.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.voice.VoiceInteractionServiceInfo;
import android.service.voice.VoiceInteractionSession;

import com.obvania.buttonmaster.assist.ServiceAssist;
import com.obvania.buttonmaster.assist.SessionServiceAssist;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.settings.ButtonActionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVoiceInteractionService;

/** The assistant: while this app is the device's assistant, calling it up runs the Assistant button. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void callingUpTheAssistantRunsTheAssistantButton() throws Exception {
        // What the system reads before it offers the app as the device's assistant.
        assertNull(new VoiceInteractionServiceInfo(app.getPackageManager(),
                app.getPackageManager().getServiceInfo(new ComponentName(app, ServiceAssist.class), PackageManager.GET_META_DATA)).getParseError());
        // isActive follows whichever voice interaction service the system reports as active.
        assertFalse(ServiceAssist.isActive());
        ShadowVoiceInteractionService.setActiveService(new ComponentName(app, ServiceAssist.class));
        assertTrue(ServiceAssist.isActive());

        SessionServiceAssist sessions = Robolectric.buildService(SessionServiceAssist.class).create().get();
        VoiceInteractionSession session = sessions.onNewSession(new Bundle());
        // The session must be created before onShow, as the system would do.
        shadowOf(session).create();
        session.onShow(new Bundle(), VoiceInteractionSession.SHOW_SOURCE_ASSIST_GESTURE);

        Intent action = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPerformActionHelper.class.getName(), action.getComponent().getClassName());
        // 2007 is the fromType the assistant session puts on its intent, and the action id comes
        // from the stored Assistant button setting.
        assertEquals(2007, action.getIntExtra("fromType", 0));
        assertEquals(new ButtonActionSettings(app).getAssistant().getCustomId(), action.getIntExtra("actionId", -1));
        assertTrue(shadowOf(session).isFinishing());
    }
}
