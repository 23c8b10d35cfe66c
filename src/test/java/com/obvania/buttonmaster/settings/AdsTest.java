/*
 * Checks two app-wide behaviours through real screens. The first is how the main page handles a
 * banner that fails to fill. The second is the screen start and end lines the app writes under the
 * "Analytics" log tag.
 */
package com.obvania.buttonmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.obvania.buttonmaster.AppStartTest;
import com.obvania.buttonmaster.ui.ActivityMainPage;
import com.obvania.buttonmaster.ui.ActivityReleaseNote;

import app.ads.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The banner of a screen over the ad stand-in, and the app's own screen log. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerWithoutFillHidesItsContainerAndTheScreenStopsWaiting() {
        ActivityMainPage page = AppStartTest.launch();
        // The page starts out waiting for ads, and its banner is the first child of the ad
        // container, with placement "banner".
        assertTrue(page.loadingAds);
        ViewGroup container = page.getAdContainer();
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals("banner", banner.getPlacementId());
        // By the time setup returns, the banner has already failed: the container is hidden and
        // AdManager reports nothing loading. The page's waiting flag clears only once the main
        // looper is advanced, here by three seconds.
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(AdManager.isLoading);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(page.loadingAds);
    }

    @Test
    public void screensLogTheirStartAndEnd() {
        // Setting up and then pausing the screen yields both the start and the end entries; the
        // collected log is passed as the assertion message so a failure shows what was written.
        Robolectric.buildActivity(ActivityReleaseNote.class).setup().pause();
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("screen start ReleaseNote"));
        assertTrue(log.toString(), log.contains("screen end ReleaseNote"));
    }
}
