/*
 * Drives the settings tab and the room screens through AppHost as a user who has logged in, and
 * checks each effect in three places: the toasts shown, the DbHelper tables and the room list the
 * server returns. StandIns.start(true) runs before each test and the web server is reset after it,
 * so each test starts from home 1 with Living Room (id 1) and Bedroom (id 2). The later tests seed
 * DbHelper directly and launch HomeActivity. They check how each connectivity broadcast, together
 * with the stored mode and online-access flag, sets the stored status and the toast.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.amitekhd.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Opened on the same Robolectric application the screens use, so reads here see what the app
     * wrote.
     */
    DbHelper db;

    @Before
    public void standIns() {
        StandIns.start(true);
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void resetServer() throws IOException {
        // Resets the web server after each test, because the deletion and addition tests change
        // the room list that serverRooms reads.
        StandIns.start(true).web().reset();
    }

    /** A new user logs in with the data's account and opens the settings tab. */
    private AppHost settings() {
        // Each typing step and click runs the app until it is quiet. The login toasts are then
        // taken and dropped, so a test's own takeToasts sees only its own toasts.
        AppHost host = AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
        host.takeToasts();
        return host.click("navigation_setting");
    }

    private static String serverRooms() {
        // Reads the room list straight from the server at server.url, bypassing the app, so tests
        // can check what the app actually sent for home 1.
        return new ServiceHandler().makeServiceCall(System.getProperty("server.url") + "/Home/AndroidHandlers/GetRoomList.ashx?homeid=1", 1);
    }

    private static String title(Activity screen) {
        // The screens show their title in a custom TextView set as the action bar's custom view,
        // so the title is read from there.
        return ((TextView) ((AppCompatActivity) screen).getSupportActionBar().getCustomView()).getText().toString();
    }

    @Test
    public void theSwitchesStoreStatusAndModeAndEachLinkOpensItsScreen() {
        // Turning on both switches must show one toast for each, in click order, and store Online
        // and On for home 1.
        AppHost host = settings().click("switchonline").click("switchmodeonoff");
        assertEquals("[You are Online, Your automatic network selection mode is on]", host.takeToasts().toString());
        assertEquals("Online", db.getStatus(1));
        assertEquals("On", db.getDefaultMode(1));
        // Leaving the tab and coming back checks that both switches still show as checked.
        host.click("navigation_home").click("navigation_setting");
        assertTrue(((Switch) host.view("switchonline")).isChecked());
        assertTrue(((Switch) host.view("switchmodeonoff")).isChecked());

        // Each pair is a view id on the settings tab and the simple class name of the activity its
        // click must open. back() returns to settings before the next link is clicked.
        String[][] links = {{"txtaccount", "HomeListActivity"}, {"txtconfigure", "HotSpot"},
                {"txtconfiguregateway", "SetGateway"}, {"txtaddRooms", "RoomList"}, {"txtdevice", "DeviceList"},
                {"txtabout", "AboutUs"}, {"txthelp", "HelpCenter"}};
        for (String[] link : links) {
            assertEquals(link[1], host.click(link[0]).current().getClass().getSimpleName());
            host.back();
        }
    }

    @Test
    public void roomsEditAndDeleteWithTheirDevicesAndChannels() {
        // Edit opens AddRooms with RoomID "1" and the name field filled with that room's name.
        AppHost host = settings().click("txtaddRooms").click("Edit");
        assertEquals("1", host.current().getIntent().getStringExtra("RoomID"));
        assertEquals("Living Room", ((TextView) host.view("txtroomname")).getText().toString());

        // Delete asks for confirmation, and Yes must remove the room on both sides. That leaves
        // one room and one device for home 1, and room 2's six channels. getChannelsByRoom returns
        // null, not an empty array, for a room that has no channels.
        host.back().click("Delete").click("Yes");
        assertTrue(host.current() instanceof RoomList);
        assertNull(host.view("Living Room"));
        assertEquals(1, db.getRoomsByHome(1).length);
        assertEquals(1, db.getDevicesByHome(1).length);
        assertNull(db.getChannelsByRoom("1"));
        assertEquals(6, db.getChannelsByRoom("2").length);
        assertFalse(serverRooms().contains("Living Room"));

        // The add item of RoomList's options menu must open AddRooms.
        assertTrue(host.menu("add_accountbtn").current() instanceof AddRooms);
    }

    @Test
    public void aNewRoomIsSentStoredFromTheReplyAndHomeOpens() {
        // Adding with an empty name must only show a toast, and nothing may reach the server.
        AppHost host = settings().click("txtaddRooms").menu("add_accountbtn").click("btnrgbadd");
        assertEquals("[Please enter room name]", host.takeToasts().toString());
        assertFalse(serverRooms().contains("Kitchen"));

        // With spinner position 3, the new room gets id 3. Its stored fields 1, 2, 4 and 5 must
        // read Kitchen, room3.png, Kitchen and 3.
        host.type("txtroomname", "Kitchen").pick("spnroomimage", 3).click("btnrgbadd");
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("[Room Added Sucessfully]", host.takeToasts().toString());
        String[] room = db.getRoomById(3)[0];
        assertEquals("Kitchen|room3.png|Kitchen|3", room[1] + "|" + room[2] + "|" + room[4] + "|" + room[5]);
        assertTrue(serverRooms().contains("\"Room_Name\":\"Kitchen\""));
        // The room's image must also be saved as a non-empty file in the app's private files.
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("room3.png").length() > 0);
    }

    @Test
    public void anEditKeepsTheStoredTypeAndADuplicateNameIsRefused() {
        AppHost host = settings().click("txtaddRooms");
        ((View) host.view("Bedroom").getParent()).findViewById(R.id.btnedit).performClick();
        host.settle();
        // The spinner opens on the stored type. After picking position 0, the stored row still
        // keeps type Bedroom and image room2.png, and only the name changes.
        assertEquals("Bedroom", ((Spinner) host.view("spnroomimage")).getSelectedItem());
        host.type("txtroomname", "Master Bedroom").pick("spnroomimage", 0).click("btnrgbadd");
        assertTrue(host.current() instanceof HomeActivity);
        String[] room = db.getRoomById(2)[0];
        assertEquals("Master Bedroom|room2.png|Bedroom|2", room[1] + "|" + room[2] + "|" + room[4] + "|" + room[5]);
        assertTrue(serverRooms().contains("\"Room_Name\":\"Master Bedroom\",\"RImage\":\"room2.png\""));
        host.takeToasts();

        // A second room named Living Room must be refused with a toast, leaving AddRooms open and
        // the home at two rooms.
        host.click("navigation_setting").click("txtaddRooms").menu("add_accountbtn")
                .type("txtroomname", "Living Room").pick("spnroomimage", 1).click("btnrgbadd");
        assertEquals("[Duplicate Details]", host.takeToasts().toString());
        assertTrue(host.current() instanceof AddRooms);
        assertEquals(2, db.getRoomsByHome(1).length);
    }

    @Test
    public void aRoomTheServerDidNotGetKeepsItsScreen() {
        // server.url is changed only while AddRooms opens and is restored before the click. Only
        // the screen's start sees the changed value, yet the add must then report no connection
        // and stay on AddRooms.
        AppHost host = settings().click("txtaddRooms");
        String server = System.getProperty("server.url");
        System.setProperty("server.url", "http://127.0.0.1:9");
        try {
            host.menu("add_accountbtn");
        } finally {
            System.setProperty("server.url", server);
        }
        host.type("txtroomname", "Kitchen").click("btnrgbadd");
        assertEquals("[No Internet Connection Found!!!]", host.takeToasts().toString());
        assertTrue(host.current() instanceof AddRooms);
    }

    @Test
    public void theScreenAnswersWhileTheRoomImagesDownload() throws IOException {
        // The latch holds the server's reply for up to five seconds. answered records when the
        // reply has gone out, so the test can tell whether the click returned first.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Every request is answered with 404 and no body, but only after the latch is released or
        // its wait times out.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.9", 0), 0);
        images.createContext("/", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        AppHost host = settings().click("txtaddRooms").menu("add_accountbtn").type("txtroomname", "Kitchen").pick("spnroomimage", 3);
        String server = System.getProperty("server.url");
        // Only the click reads this URL; the saved value is restored straight after it.
        System.setProperty("server.url", "http://127.0.0.9:" + images.getAddress().getPort());
        try {
            host.click("btnrgbadd");
        } finally {
            System.setProperty("server.url", server);
        }
        // The click, including its settle, has returned while the reply is still held, so the
        // requests it started did not block the main thread.
        assertFalse(answered.get());
        // Releasing the latch sends the 404s. The add must still open HomeActivity with its
        // success toast.
        release.countDown();
        host.settle();
        images.stop(0);
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("[Room Added Sucessfully]", host.takeToasts().toString());
    }

    @Test
    public void anEditOfARoomNotStoredHereListsTheRoomTypes() {
        db.insertCurrentHome(1, 1);
        // No room is stored with RoomID 9, so the screen must show its first entry, Select Room
        // Type, among six entries.
        AppHost host = AppHost.launch(AddRooms.class, new Intent().putExtra("RoomID", "9"));
        Spinner types = (Spinner) host.view("spnroomimage");
        assertEquals("Select Room Type 6", types.getSelectedItem() + " " + types.getCount());
    }

    @Test
    public void aTapBesideTheFieldsBeforeAnyIsFocusedKeepsTheScreen() {
        db.insertCurrentHome(1, 1);
        Activity screen = AppHost.launch(AddRooms.class, null).current();
        long now = SystemClock.uptimeMillis();
        // A down event at (100, 400), with no field focused, must be consumed by the activity and
        // leave the screen open.
        assertTrue(screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0)));
    }

    @Test
    public void aboutAndHelpOpenTheirPagesUnderTheirTitles() {
        // Each page's title shows in upper case, and its web view must have loaded the page for
        // that link.
        AppHost host = settings().click("txtabout");
        assertEquals("ABOUT US", title(host.current()));
        assertEquals("https://www.company.example/about-us", shadowOf((WebView) host.view("webView")).getLastLoadedUrl());
        host.back().click("txthelp");
        assertEquals("HELP CENTER", title(host.current()));
        assertEquals("https://www.vendor.example/contact-us", shadowOf((WebView) host.view("webView")).getLastLoadedUrl());
    }

    @Test
    public void inAutomaticModeTheNetworkSetsTheStatus() {
        // With automatic mode on, mobile data must give Online and the stored home Wi-Fi must give
        // Offline, each with its own toast.
        AppHost host = settings().click("switchmodeonoff");
        host.takeToasts();
        host.network("mobile", null);
        assertEquals("Online", db.getStatus(1));
        host.network("wifi", "DemoHome-WiFi");
        assertEquals("Offline", db.getStatus(1));
        assertEquals("[Welcome, you are connected to online network, Welcome, you are connected to local network]",
                host.takeToasts().toString());
    }

    /** The home as a log-in stores it, with automatic mode on and the given online access. */
    private AppHost home(String onlineAccess) {
        // Seeds what a login stores: home 1 with the given access flag, its Wi-Fi name, mode On
        // and status Offline.
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, onlineAccess);
        db.insertCurrentHome(1, 1);
        db.insertSsid("DemoHome-WiFi", 1);
        db.insertDefaultMode("On", 1);
        db.insertStatus("Offline", 1);
        return AppHost.launch(HomeActivity.class, null);
    }

    /**
     * Passing an empty toast expects "[]", which means no toast at all was shown since the last
     * take.
     */
    private void assertStatus(AppHost host, String status, String toast) {
        assertEquals(status, db.getStatus(1));
        assertEquals("[" + toast + "]", host.takeToasts().toString());
    }

    @Test
    public void theConnectivityDecisionForEachNetwork() {
        // With access Y, a foreign Wi-Fi or mobile data gives Online, the home Wi-Fi gives
        // Offline, and no network gives NoInternet.
        AppHost host = home("Y");
        assertStatus(host.network("wifi", "Neighbour"), "Online", "Welcome, you are connected to online network");
        assertStatus(host.network("wifi", "DemoHome-WiFi"), "Offline", "Welcome, you are connected to local network");
        assertStatus(host.network("mobile", null), "Online", "Welcome, you are connected to online network");
        assertStatus(host.network("none", null), "NoInternet", "Please enable Wifi or Mobile Network.");

        // Swapping in access N turns each online case into Offline with a refusal toast, while no
        // network still gives NoInternet.
        db.deleteLoginDetailsByHome(1);
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "N");
        assertStatus(host.network("mobile", null), "Offline", "Online access not allowed");
        assertStatus(host.network("none", null), "NoInternet", "Please enable Wifi or Mobile Network.");
        assertStatus(host.network("wifi", "Neighbour"), "Offline", "Online access not allowed");

        // With mode Off, a network change must neither change the status nor show a toast.
        db.updateDefaultMode("Off", 1);
        host.network("mobile", null);
        assertStatus(host, "Offline", "");
    }

    @Test
    public void theHomeScreenHearsEachChangeOnceAndNoMoreOnceClosed() {
        AppHost host = home("Y");
        // Opening and closing another screen over HomeActivity must still give exactly one toast
        // per change.
        host.click("navigation_setting").click("txtaccount").back();
        assertStatus(host.network("mobile", null), "Online", "Welcome, you are connected to online network");

        // Once HomeActivity is closed, a change to the home Wi-Fi must leave the status Online and
        // show nothing.
        host.back();
        assertStatus(host.network("wifi", "DemoHome-WiFi"), "Online", "");
    }

    @Test
    public void noAccessRowAndAWifiOnlyPhoneLeaveTheStatusAlone() {
        // There is no login row here. A foreign Wi-Fi is refused as with N, and mobile data leaves
        // Offline without a toast.
        db.insertCurrentHome(1, 1);
        db.insertSsid("DemoHome-WiFi", 1);
        db.insertDefaultMode("On", 1);
        db.insertStatus("Offline", 1);
        AppHost host = AppHost.launch(HomeActivity.class, null);
        assertStatus(host.network("wifi", "Neighbour"), "Offline", "Online access not allowed");
        assertStatus(host.network("mobile", null), "Offline", "");

        // a phone without mobile data whose Wi-Fi is still connecting
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is active but still connecting, and mobile has no network info at all. The
        // broadcast must leave the status alone and show no toast.
        NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connecting);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(connecting);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertStatus(host, "Offline", "");
    }
}
