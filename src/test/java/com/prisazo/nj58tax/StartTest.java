/*
 * Walks the launch path one screen at a time. Each step builds the next activity from the intent
 * the previous one started, read through shadowOf(...).getNextStartedActivity(), so the steps only
 * work in this order. The splash gives way to client selection, whose down button sets
 * AppLog.userRole and opens MainActivity, which ends on the home tab with serviceApi set.
 */
package com.prisazo.nj58tax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prisazo.nj58tax.util.AppLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void launcherLeadsThroughClientSelectionToHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prisazo.nj58tax");
        // The manifest's launcher activity has to be SplashActivity for the rest of the walk to
        // start from it.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        AppHost.idle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ClientSelectionActivity.class.getName(), next.getComponent().getClassName());
        // Once the splash has started client selection, it must also have finished itself.
        assertTrue(splash.isFinishing());

        ClientSelectionActivity selection = Robolectric.buildActivity(ClientSelectionActivity.class, next).setup().get();
        selection.findViewById(R.id.client_selection_down_button).performClick();
        // AppLog.userRole is a static, so the role chosen by the down button can be read directly:
        // the down button gives 1.
        assertEquals(1, AppLog.userRole);
        Intent main = shadowOf(selection).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // serviceApi is only checked after this short idle, not straight after setup.
        AppHost.idle(100);
        assertNotNull(home.serviceApi);
        // Tab 1 is home: the home tab is shown and the "my" tab is GONE rather than just hidden.
        assertEquals(1, AppLog.currentTab);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_tab_home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_tab_my).getVisibility());
    }
}
