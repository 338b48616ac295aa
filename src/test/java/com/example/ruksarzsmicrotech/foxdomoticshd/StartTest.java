/*
 * Checks which screen SplashScreen leads to. With nothing stored it must reach LoginActivity. With
 * a login row, a current home and a status stored, it must reach HomeActivity with five
 * bottom-navigation tabs.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;

import com.amitekhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void standIns() {
        StandIns.start(true);
    }

    @Test
    public void withNoHomeStoredTheLauncherOpensTheLogInScreen() {
        AppHost host = AppHost.launch(SplashScreen.class, null);
        // Waits for 2.5 seconds of quiet, within ten seconds, so the splash screen has time to
        // start the next activity.
        host.settle(2500, 10000);
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void withAHomeStoredTheLauncherOpensHomeWithItsFiveTabs() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        // A login row, a current home and a status for home 1 are what this test stores before
        // launch.
        db.insertCurrentHome(1, 1);
        db.insertStatus("Offline", 1);
        AppHost host = AppHost.launch(SplashScreen.class, null);
        host.settle(2500, 10000);
        assertTrue(host.current() instanceof HomeActivity);
        BottomNavigationView tabs = host.current().findViewById(R.id.navigation);
        assertEquals(5, tabs.getMenu().size());
    }
}
