/*
 * Drives the settings screens through AppHost after logging in, and checks the frames recorded by
 * the gateway that StandIns.start(false) returns. The device-configuration tests fill the form,
 * scan for a client, and check the semicolon-separated frame that a save produces, or, on bad
 * input, that the frame count stays the same. The gateway-configuration tests search for the
 * gateway address, log its account in, and leave by back or Up. Toasts queue across steps, so each
 * check drains them with takeToasts and compares the whole list in order.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.Gateway;
import standin.StandIns;

/** Configuring a device over the phone's hotspot and the gateway's account, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    Gateway gateway;

    @Before
    public void standIns() {
        // Started again before each test and kept in a field so tests can read the frames it has
        // recorded.
        gateway = StandIns.start(false).gateway();
    }

    private AppHost settings() {
        AppHost host = AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
        // Drops the login toasts so that a test's own takeToasts sees only what its steps raise.
        host.takeToasts();
        return host.click("navigation_setting");
    }

    private static String text(AppHost host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    @Test
    public void aDeviceOnTheHotspotGetsTheChosenWifi() {
        AppHost host = settings().click("txtconfigure").pick("spndevices", 2);
        // Picking position 2 fills the subnet, gateway and DNS fields; they are joined with spaces
        // so all three are checked in one assertion.
        assertEquals("255.0.0.0 127.0.0.1 127.0.0.1", text(host, "editSubnetmast") + " " + text(host, "editGatewayIP") + " " + text(host, "editDnsIP"));
        host.click("btnScan");
        assertTrue(text(host, "textView1").contains("IpAddr: 127.0.0.2"));

        // Chooses the wifi network HomeNet and the first list entry, which must land on the
        // HotSpot screen with that SSID filled in.
        host.network("wifi", "HomeNet").click("Permission").pick("list_item", 0);
        assertTrue(host.current() instanceof HotSpot);
        assertEquals("HomeNet", text(host, "editText1"));
        host.pick("spndevices", 2).type("editPass", "secret").click("btnSave");
        assertEquals("[Successfully Done]", host.takeToasts().toString());
        List<String> frames = gateway.frames();
        assertEquals("#FD;N;HomeNet;secret;2;127.0.0.2;255.0.0.0;127.0.0.1;127.0.0.1;@", frames.get(frames.size() - 1));
    }

    @Test
    public void aLaterScanWithoutClientsSendsToTheTypedDevice() throws Exception {
        AppHost host = settings().click("txtconfigure").click("btnScan");
        assertTrue(text(host, "textView1").contains("IpAddr: 127.0.0.2"));
        AtomicReference<String> received = new AtomicReference<>();
        // hotspot.arp names the client-table file that the scan reads; the old value is kept so
        // the finally block can put it back.
        String arp = System.getProperty("hotspot.arp");
        Path noClients = Files.createTempFile("hotspot-arp", ".txt");
        // Only the header line, so the second scan finds no clients and the save has to go to the
        // typed 127.0.0.9.
        Files.writeString(noClients, "IP address       HW type     Flags       HW address            Mask     Device\n");
        System.setProperty("hotspot.arp", noClients.toString());
        try (ServerSocket device = new ServerSocket(5000, 1, InetAddress.getByName("127.0.0.9"))) {
            // If nothing connects within 10 s, accept fails, the thread ends, and join returns
            // instead of hanging.
            device.setSoTimeout(10000);
            Thread answer = new Thread(() -> {
                try (Socket s = device.accept()) {
                    received.set(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                    // One line answers the single frame read above.
                    new PrintWriter(s.getOutputStream(), true).println("*HELLO*K");
                } catch (IOException e) {
                    // nothing came
                }
            });
            answer.start();
            host.click("btnScan").pick("spndevices", 2).type("editText1", "HomeNet").type("editPass", "secret")
                    .type("Automation_device_ip", "127.0.0.9").click("btnSave");
            answer.join();
        } finally {
            System.setProperty("hotspot.arp", arp);
            Files.delete(noClients);
        }
        assertEquals("#FD;N;HomeNet;secret;2;127.0.0.2;255.0.0.0;127.0.0.1;127.0.0.1;@", received.get());
        assertEquals("[Successfully Done]", host.takeToasts().toString());
    }

    @Test
    public void aHomeWithoutDevicesOpensTheDeviceConfiguration() {
        // A fresh database holding only a current home, so the HotSpot spinner has exactly one
        // entry.
        new DbHelper(RuntimeEnvironment.getApplication()).insertCurrentHome(1, 1);
        AppHost host = AppHost.launch(HotSpot.class, null);
        assertEquals(1, ((Spinner) host.view("spndevices")).getCount());
    }

    @Test
    public void anEmptySsidOrPasswordSendsNothing() {
        AppHost host = settings().click("txtconfigure").pick("spndevices", 1);
        // Frame count before the two failed saves; an equal count afterwards means neither save
        // sent anything.
        int sent = gateway.frames().size();
        host.type("editPass", "secret").click("btnSave");
        // The first save lacked an SSID; this one has an SSID but an empty password, giving one
        // toast each, in that order.
        host.type("editText1", "HomeNet").type("editPass", "").click("btnSave");
        assertEquals("[Enter SSID!, Enter Password!]", host.takeToasts().toString());
        assertEquals(sent, gateway.frames().size());
    }

    @Test
    public void theGatewayIsFoundAndLogsTheAccountIn() {
        AppHost host = settings().click("txtconfiguregateway").click("btngetdeviceip");
        assertEquals("127.0.0.2", text(host, "lbldeviceip"));
        host.type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
        // Same gateway with a wrong password, so the toasts read success first and then failure.
        host.type("txtpassword", "wrong").click("btnlogin");
        assertEquals("[login Successful, login Failed]", host.takeToasts().toString());
        host.back();
    }

    @Test
    public void leavingByUpFreesThePortForTheNextSearch() {
        // Leaves by the Up item; a search from a new screen must still show the gateway address.
        AppHost host = settings().click("txtconfiguregateway").click("btngetdeviceip").menu("home");
        host.click("txtconfiguregateway").click("btngetdeviceip");
        assertEquals("127.0.0.2", text(host, "lbldeviceip"));
        host.back();
    }

    @Test
    public void withNoGatewayFoundNothingIsSent() {
        int sent = gateway.frames().size();
        // Opened without a search, so no gateway address is known and the login only raises a
        // toast.
        AppHost host = AppHost.launch(SetGateway.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
        assertEquals("[No Device Found to Communicate.]", host.takeToasts().toString());
        assertEquals(sent, gateway.frames().size());
    }
}
