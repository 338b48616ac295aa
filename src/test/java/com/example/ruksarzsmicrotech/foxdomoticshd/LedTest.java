/*
 * Robolectric tests of the LED screen, reached from the device tab with the LED filter. Each
 * control writes its frame into the activity's udpMessage field, and the tests read that field.
 * The seek bars, the colour picker and the preset menu are each checked, as is a picker touch made
 * while the stored home status is NoInternet.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandIns;

/** The LED screen, which binds UDP port 5000 itself (the gateway leaves that port free). */
@RunWith(RobolectricTestRunner.class)
public class LedTest {

    @Before
    public void standIns() {
        StandIns.start(false);
    }

    @Test
    public void theBarsThePickerAndThePresetsEachSendTheLedFrameToTheUdpDevice() {
        AppHost host = AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin")
                .click("navigation_device");
        // DevicesTest.filter applies the ALL and LED filters before btnrgb opens the LED activity,
        // which is then cast from the current screen.
        DevicesTest.filter(host, "ALL", "LED").click("btnrgb");
        LedActivity led = (LedActivity) host.current();
        assertEquals("LED Strip", led.channelNameView.getText().toString());

        host.seek("seekbarred", 200);
        // Moving only the red bar to 200 leaves the other fields at 0; every frame ends with
        // "\r\n".
        assertEquals("#FD;R;200;0;0;0;0;0;2;2;\r\n", led.udpMessage);
        host.touch("colorSample", 15, 15);
        // A touch at (15, 15) on the colour sample gives the frame with 255 in the first slot and
        // 100 in the fifth.
        assertEquals("#FD;R;255;0;0;0;100;0;2;2;\r\n", led.udpMessage);
        host.menu("btnblue");
        assertEquals("#FD;R;0;0;255;0;100;0;2;2;\r\n", led.udpMessage);
        // The blue preset also moves the blue bar to 255, so the bars stay in step with the frame
        // just sent.
        assertEquals(255, ((SeekBar) host.view("seekbarblue")).getProgress());
    }

    @Test
    public void aPickThatSendsNothingLeavesThePickerFreeForTheNext() {
        AppHost host = AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin")
                .click("navigation_device");
        DevicesTest.filter(host, "ALL", "LED").click("btnrgb");
        LedActivity led = (LedActivity) host.current();
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // the phone loses its network, as HomeActivity stores it in automatic mode, and gets it back
        db.deleteStatusByHome(1);
        db.insertStatus("NoInternet", 1);
        host.touch("colorSample", 15, 15);
        db.deleteStatusByHome(1);
        db.insertStatus("Offline", 1);
        // The second touch, made after Offline is stored again, must still produce the full red
        // frame. This shows the earlier touch left the picker usable.
        host.touch("colorSample", 15, 15);
        assertEquals("#FD;R;255;0;0;0;100;0;2;2;\r\n", led.udpMessage);
    }
}
