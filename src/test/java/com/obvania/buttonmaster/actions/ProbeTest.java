package com.obvania.buttonmaster.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvania.buttonmaster.item.ButtonItem;
import com.obvania.buttonmaster.ui.ActivityPerformActionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        for (int id = 1; id <= 53; id++) {
            StringBuilder sb = new StringBuilder("id " + id + ": ");
            try {
                ButtonItem item = ButtonItem.createButton(3, 0, id);
                ActivityPerformActionHelper helper = Robolectric.buildActivity(ActivityPerformActionHelper.class,
                        ActivityPerformActionHelper.createActionIntent(2008, 10001L, app, item, "W")).setup().get();
                ShadowLooper.idleMainLooper();
                Intent a;
                while ((a = shadowOf(helper).getNextStartedActivity()) != null) sb.append(" act=").append(a);
                while ((a = shadowOf(app).getNextStartedActivity()) != null) sb.append(" appact=").append(a);
                while ((a = shadowOf(app).getNextStartedService()) != null) sb.append(" svc=").append(a);
                for (Fragment f : helper.getSupportFragmentManager().getFragments()) sb.append(" frag=").append(f.getTag());
                if (ShadowToast.getLatestToast() != null) sb.append(" toast=").append(ShadowToast.getTextOfLatestToast());
                sb.append(" finishing=").append(helper.isFinishing());
            } catch (Throwable t) {
                sb.append(" EXC ").append(t);
                StackTraceElement[] st = t.getStackTrace();
                for (int i = 0; i < Math.min(6, st.length); i++) sb.append("\n    at ").append(st[i]);
            }
            System.out.println(sb);
            ShadowToast.reset();
        }
    }
}
