/*
 * Runs ButtonItem actions through PerformActionHelperTest.perform and checks the outcome on the
 * Android side. The outcome may be the next activity started, a setting a toggle writes, media
 * keys the audio service received, local broadcasts to the floating button, or queued work. action
 * builds a plain action button by id. started reduces whatever was launched to a simple class name
 * or an intent action, so one table covers every handler. The toggle tests pair each perform with
 * ButtonItem.isToggleOn, so the written state and the reported state are seen to agree.
 */
package com.obvania.buttonmaster.actions;

import android.net.Uri;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.app;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.localBroadcasts;
import static com.obvania.buttonmaster.actions.PerformActionHelperTest.perform;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.KeyEvent;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import app.settings.AppSettings;
import shortcut.ShortcutBuilder;

import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** ButtonItem.performAction: each action reaches its handler; the toggles flip their state. */
@RunWith(RobolectricTestRunner.class)
public class ButtonItemActionsTest {

    /**
     * Every button here passes 3 and 0 as its first two arguments, and only the action id varies.
     */
    static ButtonItem action(int id) {
        return ButtonItem.createButton(3, 0, id);
    }

    /** What the action started: a component's simple class name, or else an intent action. */
    static String started(int id) {
        // The start is read from the helper activity that perform returns. Null means the action
        // started nothing.
        Intent intent = shadowOf(perform(action(id))).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Everything up to the last dot is cut, so a component named ui.ActivityMenu becomes
        // ActivityMenu. An Intent with no component, such as a settings screen, reports its action
        // instead.
        return intent.getComponent() != null
                ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getAction();
    }

    @Test
    public void eachActionReachesItsHandler() {
        // Each row pairs an action id with the class or intent action it must start. Several ids,
        // for example 12 to 16, all lead to ActivityAccessibilitySetup in this setup.
        Object[][] table = {
                {1, "ActivityMenu"}, {3, "android.settings.LOCATION_SOURCE_SETTINGS"},
                {4, "android.settings.AIRPLANE_MODE_SETTINGS"}, {5, "android.settings.panel.action.INTERNET_CONNECTIVITY"},
                {6, "android.settings.panel.action.WIFI"}, {8, "ActivityScreenshot"}, {9, "ActivityRecordScreen"},
                {10, "android.settings.panel.action.VOLUME"}, {11, "ActivityFlashLight"},
                {12, "ActivityAccessibilitySetup"}, {13, "ActivityAccessibilitySetup"}, {14, "ActivityAccessibilitySetup"},
                {15, "ActivityAccessibilitySetup"}, {16, "ActivityAccessibilitySetup"}, {18, "ActivityAccessibilitySetup"},
                {19, "ActivityAccessibilitySetup"}, {20, "android.settings.NFC_SETTINGS"},
                {21, "ActivityFunctionPermissionRequester"}, {26, "ActivityMediaBrowser"}, {27, "ActivityMediaBrowser"},
                {28, "android.intent.action.DIAL"}, {30, "ActivityAccessibilitySetup"}, {32, "ActivityBarcodeScanner"},
                {33, "ActivityPerformActionHelper"}, {48, "ActivityPerformActionHelper"},
                {49, "ActivityPerformActionHelper"}, {52, "ActivityAccessibilitySetup"},
        };
        for (Object[] row : table) {
            // The id goes into the message so a failing row can be told apart from the others.
            assertEquals("action " + row[0], row[1], started((Integer) row[0]));
        }
        // The Wi-Fi panel alone: no settings screen on top of it.
        ActivityPerformActionHelper helper = perform(action(6));
        // The first start is the Wi-Fi panel itself. A second start here would mean a settings
        // screen was opened on top of it.
        shadowOf(helper).getNextStartedActivity();
        assertNull(shadowOf(helper).getNextStartedActivity());
    }

    @Test
    public void togglesFlipTheirStateAndReportIt() {
        Context app = app();
        ContentResolver resolver = app.getContentResolver();
        // Rotation starts off at 0, so action 2 must write 1 and isToggleOn must follow.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(ButtonItem.isToggleOn(app, action(2)));
        perform(action(2));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(ButtonItem.isToggleOn(app, action(2)));

        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Action 22 switches the screen-off timeout to a long value and back. The earlier 30000
        // returns on the second run, so the old value is kept between calls.
        perform(action(22));
        assertEquals(1296000000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(ButtonItem.isToggleOn(app, action(22)));
        perform(action(22));
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertFalse(ButtonItem.isToggleOn(app, action(22)));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Action 47 switches between vibrate and normal ringer mode. Action 46 reports off while
        // the ringer is on vibrate.
        perform(action(47));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(ButtonItem.isToggleOn(app, action(47)));
        assertFalse(ButtonItem.isToggleOn(app, action(46)));
        perform(action(47));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Gesture lock, gesture wake-up and flip cover can only be switched off here.
        String[] keys = {"AirGestureLockEnabled", "AirGestureEnabled", "FlipCoverEnabled"};
        // Actions 23, 24 and 25 match these keys in order. Each key is forced on through the
        // store, and performing its action must write false and report off.
        for (int i = 0; i < keys.length; i++) {
            AppSettings.getInstance().store.putBoolean(keys[i], true);
            assertTrue(keys[i], ButtonItem.isToggleOn(app, action(23 + i)));
            perform(action(23 + i));
            assertFalse(keys[i], AppSettings.getInstance().store.getBoolean(keys[i], true));
            assertFalse(keys[i], ButtonItem.isToggleOn(app, action(23 + i)));
        }
    }

    @Test
    public void isToggleOnReadsEachSystemState() {
        Context app = app();
        ContentResolver resolver = app.getContentResolver();
        // wifi_on and bluetooth_on are read as raw Settings.System values. For wifi_on, 2 counts
        // as on and 3 as off, as the asserts below show.
        Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(resolver, "wifi_on", 2);
        Settings.System.putInt(resolver, "bluetooth_on", 1);
        assertTrue(ButtonItem.isToggleOn(app, action(4)));
        assertTrue(ButtonItem.isToggleOn(app, action(6)));
        assertTrue(ButtonItem.isToggleOn(app, action(7)));
        Settings.System.putInt(resolver, "wifi_on", 3);
        assertFalse(ButtonItem.isToggleOn(app, action(6)));
        // No NFC adapter, no floating button running, and apps have no state.
        assertFalse(ButtonItem.isToggleOn(app, action(20)));
        // Enabling the floating ball in settings is not enough, and isToggleOn for action 50 still
        // reports false.
        AppSettings.getInstance().setFloatingBallEnabled(true);
        assertFalse(ButtonItem.isToggleOn(app, action(50)));
        assertFalse(ButtonItem.isToggleOn(app, ButtonItem.createAppItem("com.example", 3, null)));
    }

    @Test
    public void mediaKeysAndVolumesGoToTheAudioService() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Actions 34 to 39 match these six media keys in order.
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_MEDIA_STOP};
        for (int i = 0; i < keys.length; i++) {
            perform(action(34 + i));
        }
        List<KeyEvent> sent = shadowOf(audio).getDispatchedMediaKeyEvents();
        // Each key goes out as a press followed by a release, so six actions give twelve events in
        // pairs.
        assertEquals(12, sent.size());
        for (int i = 0; i < keys.length; i++) {
            // Even entries carry the key code of each action, and odd entries are its release.
            assertEquals(keys[i], sent.get(2 * i).getKeyCode());
            assertEquals(KeyEvent.ACTION_UP, sent.get(2 * i + 1).getAction());
        }

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        perform(action(41));
        // The main looper runs 100 ms before the volume is read. Action 41 raises music by one
        // step from 5 to 6, and action 42 lowers it back to 5.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        perform(action(42));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void hideActionsTellTheFloatingButton() {
        // The lists are registered before the actions run, so they collect the local broadcasts
        // that the actions send.
        List<Intent> hide = localBroadcasts(ServiceFloatingBall.ACTION_HIDE_BUTTON);
        List<Intent> hideTemp = localBroadcasts(ServiceFloatingBall.ACTION_HIDE_BUTTON_TEMP);
        perform(action(50));
        assertEquals(1, hide.size());
        ButtonItem.Builder builder = new ButtonItem.Builder(3);
        // actionType 2 with customId 51 builds the temporary hide action. argLong comes out as the
        // duration extra, 300 in and 300 out.
        builder.actionType = 2;
        builder.customId = 51;
        builder.argLong = 300L;
        perform(new ButtonItem(builder));
        assertEquals(300L, hideTemp.get(0).getLongExtra("duration", 0));
    }

    @Test
    public void websiteOpensInABrowserOrTheAppsOwnPage() {
        ButtonItem.Builder builder = new ButtonItem.Builder(3);
        builder.actionType = 2;
        builder.customId = 31;
        builder.packageName = Uri.encode("example.com/news"); // stored encoded, as the picker and editor write it
        Intent view = shadowOf(perform(new ButtonItem(builder))).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The stored text is decoded and given an https scheme before the view intent is sent.
        assertEquals("https://example.com/news", view.getDataString());

        // Without a browser the page opens in ActivityCustomWebPage.
        shadowOf(app()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws. The
        // browser intent therefore fails here, and the fallback page receives the same address in
        // its url extra.
        perform(new ButtonItem(builder));
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.obvania.buttonmaster.ui.ActivityCustomWebPage", page.getComponent().getClassName());
        assertEquals("https://example.com/news", page.getStringExtra("url"));
    }

    @Test
    public void storedAppShortcutStartsItsIntent() {
        // The saved shortcut's id serves as the action id for createButton. Performing that button
        // replays the stored launch intent.
        ShortcutBuilder shortcut = ShortcutBuilder.create();
        shortcut.setName("Call home");
        shortcut.setLaunchIntent(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:123")));
        shortcut.save();
        Intent started = shadowOf(perform(ButtonItem.createButton(3, 0, shortcut.getId()))).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:123", started.getDataString());
    }

    @Test
    public void accountSyncIsQueuedWhenOnline() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is given internet and validated capabilities, so the action sees the
        // device as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ButtonItem.Builder builder = new ButtonItem.Builder(3);
        builder.actionType = 2;
        builder.customId = 29;
        // For this action, packageName and actName carry the account name and the account type.
        builder.packageName = "me@example.com";
        builder.actName = "com.example.account";
        perform(new ButtonItem(builder));
        // The work is queued as unique work under TAG_SYNC_ACCOUNT_DATA, so exactly one entry
        // means it was queued once.
        assertEquals(1, WorkManager.getInstance(app()).getWorkInfosForUniqueWork("TAG_SYNC_ACCOUNT_DATA").get().size());
    }
}
