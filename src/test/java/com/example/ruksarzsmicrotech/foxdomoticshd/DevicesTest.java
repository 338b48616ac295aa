package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amitekhd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;
import standin.StandIns;

/** The device tab, the device list, adding a device, the IR remote and the favourite channels. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    StandIns standIns;
    DbHelper db;

    @Before
    public void standIns() throws Exception {
        standIns = StandIns.start(true);
        standIns.web().reset();
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private AppHost logIn() {
        return AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
    }

    /** Picks the entry of the spinner that shows the text shown. */
    static AppHost filter(AppHost host, String shown, String entry) {
        AdapterView<?> spinner = (AdapterView<?>) host.view(shown).getParent();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                return host.pick(shown, i);
            }
        }
        throw new AssertionError("no " + entry);
    }

    private String state(String channelId) {
        return db.getChannelByHomeAndId("1", channelId)[0][3];
    }

    private List<String> framesSince(int from) {
        List<String> frames = standIns.gateway().frames();
        return frames.subList(from, frames.size());
    }

    private static void await(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle(100, 1000);
        }
    }

    /** A frame sent to the device as another switch in the home would. */
    private static void switchAtTheWall(String frame) throws Exception {
        try (Socket socket = new Socket("127.0.0.2", 5000)) {
            OutputStream out = socket.getOutputStream();
            out.write((frame + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            socket.getInputStream().read();
        }
    }

    /**
     * Devices at 127.0.0.9, TCP 5000: each frame gets the line that answer gives for it, or the
     * connection closed without a word when that is null.
     */
    private static ServerSocket devicesAt9(Function<String, String> answer) throws IOException {
        ServerSocket server = new ServerSocket(5000, 50, InetAddress.getByName("127.0.0.9"));
        Thread devices = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    String reply = answer.apply(new BufferedReader(new InputStreamReader(s.getInputStream(),
                            StandardCharsets.ISO_8859_1)).readLine());
                    if (reply != null) {
                        s.getOutputStream().write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    }
                } catch (IOException e) {
                    // the next connection, or the end once the server is closed
                }
            }
        });
        devices.setDaemon(true);
        devices.start();
        return server;
    }

    @Test
    public void theDeviceTabSwitchesChannelsOverTcpAndUdpAndItsSyncFillsTheTiles() throws Exception {
        AppHost host = logIn().click("navigation_device");
        filter(host, "ALL", "Light");
        assertEquals(4, ((GridView) host.view("gridview")).getAdapter().getCount());
        int from = standIns.gateway().frames().size();
        host.click("btnoff").seek("seekbardimmer", 3);
        assertEquals("[#FD;C;\u0001;0;1;1;@, #FD;C;\u0003;3;1;1;@]", framesSince(from).toString());
        assertEquals("0", state("1"));
        assertEquals("3", state("3"));
        filter(host, "Light", "Roller Blind").click("rdbopen");
        assertEquals(1, standIns.gateway().state(2, 2));
        assertEquals("1", state("7"));

        switchAtTheWall("#FD;C;\u0001;1;1;1;@");
        switchAtTheWall("#FD;C;\u0003;9;1;1;@");
        switchAtTheWall("#FD;C;\u0002;0;2;2;@");
        from = standIns.gateway().frames().size();
        host.menu("add_syncbtn");
        assertEquals("[#FD;S;0;0;1;1;@, #FD;S;0;0;2;2;@]", framesSince(from).toString());
        assertEquals("1", state("1"));
        assertEquals("0", state("3"));
        assertEquals("0", state("7"));
        assertTrue(((RadioButton) host.view("rdbclose")).isChecked());

        host.pick("gridview", 0);
        assertTrue(host.current() instanceof DeviceList);
    }

    @Test
    public void onlineATileNamesItsOwnDeviceAndTheSyncAsksEachDeviceInItsRoom() throws Exception {
        AppHost host = logIn().click("navigation_setting").click("switchonline").click("navigation_device");
        filter(host, "ALL", "Fan");
        int bedroomFan = standIns.gateway().state(2, 4);
        host.seek("seekbarfan", 3);
        await(host, () -> "3".equals(state("4")));
        assertEquals(3, standIns.gateway().state(1, 4));
        assertEquals(bedroomFan, standIns.gateway().state(2, 4));

        switchAtTheWall("#FD;C;\u0001;1;2;2;@");
        int from = standIns.gateway().frames().size();
        host.menu("add_syncbtn");
        await(host, () -> "1".equals(state("6")));
        assertEquals("[#FD;S;0;0;1;1;@, #FD;S;0;0;2;2;@]", framesSince(from).toString());
    }

    @Test
    public void onlineTheIrRemoteAndTheLedGoThroughTheHub() {
        AppHost host = logIn().click("navigation_setting").click("switchonline").click("navigation_device");
        int from = standIns.gateway().frames().size();
        filter(host, "ALL", "AC").click("btnir").click("image");
        await(host, () -> framesSince(from).size() >= 1);
        host.back();
        filter(host, "AC", "LED").click("btnrgb");
        // the user leaves the screen for a moment and comes back to it
        ActivityController<?> led = ReflectionHelpers.getField(shadowOf(host.current()), "controller");
        led.pause().stop().restart().resume();
        host.menu("btnred");
        await(host, () -> framesSince(from).size() >= 2);
        assertEquals("[#FD;T;\u0006;\u0088\u0008\u0044\u000c2;, #FD;R;255;0;0;0;100;0;2;2;]", framesSince(from).toString());
    }

    @Test
    public void aDeviceThatClosesWithoutAReplyAndAChannelWithoutAStateLeaveTheDeviceTabWorking() throws Exception {
        try (ServerSocket silent = devicesAt9(frame -> null)) {
            AppHost host = logIn();
            db.insertDevice(3, "16", 1, "127.0.0.9", "Hall Panel", "", "", "", "", 1, "1");
            db.insertChannel(12, "1", "1", "0", 3, 5, 1, "Hall Projector", "127.0.0.9", 1, "1");
            db.insertChannel(13, "2", "2", "null", 3, 5, 1, "Hall Dimmer", "127.0.0.9", 1, "1");
            filter(host.click("navigation_device"), "ALL", "Projector").click("btnon");
            assertEquals("0", state("12"));
            switchAtTheWall("#FD;C;\u0001;0;1;1;@");
            host.menu("add_syncbtn");
            assertEquals("0", state("1"));
            assertEquals(2, ((GridView) host.view("gridview")).getAdapter().getCount());
        }
    }

    @Test
    public void theSyncOfAHomeWithMoreThanTenDevicesAppliesEveryReply() throws Exception {
        try (ServerSocket panels = devicesAt9(frame -> "$FD;1;0;1")) {
            AppHost host = logIn();
            for (int id = 3; id <= 13; id++) {
                db.insertDevice(id, "16", 1, "127.0.0.9", "Panel " + id, "", "", "", "", 1, "1");
                db.insertChannel(id + 9, "1", "1", "0", id, 5, 1, "Projector " + id, "127.0.0.9", 1, "1");
            }
            host.click("navigation_device").menu("add_syncbtn");
            for (int channel = 12; channel <= 22; channel++) {
                assertEquals("channel " + channel, "1", state(Integer.toString(channel)));
            }
        }
    }

    @Test
    public void onlineTheDeviceTabBindsTheServiceAndListensOnceWhileItIsShown() {
        AppHost host = logIn().click("navigation_setting").click("switchonline").click("navigation_device");
        assertEquals("1 1", RoomsTest.held(DeviceGridFragment.class));
        host.click("navigation_home");
        assertEquals("0 0", RoomsTest.held(DeviceGridFragment.class));
    }

    @Test
    public void theDeviceListEditsAndDeletesADeviceHereAndOnTheServer() {
        AppHost host = logIn().click("navigation_setting").click("txtdevice");
        host.click("btnedit");
        assertTrue(host.current() instanceof AddDevice);
        assertEquals("Living Room Panel", ((TextView) host.view("txtdevicename")).getText().toString());
        host.back().click("btndelete");
        ListView list = (ListView) host.current().findViewById(R.id.list_item);
        list.getAdapter().getView(1, null, list); // the list binds a row again while the dialog is open
        host.click("Yes");
        assertEquals(1, db.getDevicesByHome(1).length);
        assertEquals("Bedroom Panel", db.getDevicesByHome(1)[0][5]);
        assertFalse(new ServiceHandler().makeServiceCall(System.getProperty("server.url")
                + "/Home/AndroidHandlers/ListDevice.ashx?HomeId=1", 1).contains("Living Room Panel"));
        assertEquals(1, ((ListView) host.view("list_item")).getAdapter().getCount());
        host.menu("add_accountbtn");
        assertTrue(host.current() instanceof AddDevice);
    }

    @Test
    public void onlyDevicesOfType16MayBeEditedOrDeleted() {
        AppHost host = logIn();
        db.insertDevice(9, "12", 1, "127.0.0.9", "Old Remote", "", "", "", "", 1, "1");
        host.click("navigation_setting").click("txtdevice").takeToasts();
        View row = ((ListView) host.view("list_item")).getChildAt(2);
        row.findViewById(R.id.btnedit).performClick();
        row.findViewById(R.id.btndelete).performClick();
        host.settle();
        assertEquals("[You are not allowed to edit other devices., You are not allowed to delete other devices.]",
                host.takeToasts().toString());
        assertTrue(host.current() instanceof DeviceList);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, db.getDevicesByHome(1).length);
    }

    @Test
    public void addingADeviceSendsItsFieldsStoresTheServersIdAndReopensHome() {
        AppHost host = logIn().click("navigation_setting").click("txtdevice").menu("add_accountbtn");
        Activity screen = host.current();
        if (screen.getCurrentFocus() != null) {
            screen.getCurrentFocus().clearFocus();
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, screen.getWindow().getDecorView().getHeight() - 5, 0));
        host.type("txtdevicename", "Kitchen Panel").type("txtdeviceip", "127.0.0.5")
                .type("txtdefaultgateway", "127.0.0.1").type("txtsubnetmask", "255.0.0.0").pick("spnroom", 2);
        host.takeToasts();
        host.click("btnrgbdevice");
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("[Device Added Sucessfully]", host.takeToasts().toString());
        String[] added = db.getDevicesByHome(1)[2];
        assertEquals("3 16 2 127.0.0.5 Kitchen Panel", added[0] + " " + added[1] + " " + added[2] + " " + added[3] + " " + added[5]);
        assertEquals(11, db.getChannelsByHome("1").length);
        assertTrue(new ServiceHandler().makeServiceCall(System.getProperty("server.url")
                + "/Home/AndroidHandlers/ListDevice.ashx?HomeId=1", 1).contains("\"DeviceName\":\"Kitchen Panel\""));
    }

    @Test
    public void editingADeviceUpdatesItAndTheServerRefusesADuplicateName() {
        AppHost host = logIn().click("navigation_setting").click("txtdevice").click("btnedit");
        host.type("txtdevicename", "Lounge Panel").pick("spnroom", 2).click("btnrgbdevice");
        assertEquals("Lounge Panel 2", db.getDevicesByHome(1)[0][5] + " " + db.getDevicesByHome(1)[0][2]);
        assertEquals(2, db.getDevicesByHome(1).length);
        assertEquals("2", db.getChannelByHomeAndId("1", "1")[0][6]);

        host.click("navigation_setting").click("txtdevice").menu("add_accountbtn");
        host.takeToasts();
        host.click("btnrgbdevice");
        assertEquals("[Please enter device name]", host.takeToasts().toString());
        host.type("txtdevicename", "Bedroom Panel").type("txtdeviceip", "127.0.0.6")
                .type("txtdefaultgateway", "127.0.0.1").pick("spnroom", 1).click("btnrgbdevice");
        assertEquals("[Duplicate Details]", host.takeToasts().toString());
        assertTrue(host.current() instanceof AddDevice);
        assertEquals(2, db.getDevicesByHome(1).length);
    }

    @Test
    public void theIrRemoteSendsAButtonsFrameToItsDeviceAndOpensTheFavourites() {
        AppHost host = logIn().click("navigation_device");
        filter(host, "ALL", "AC").click("btnir");
        assertEquals(3, ((GridView) host.view("gridview")).getAdapter().getCount());
        int from = standIns.gateway().frames().size();
        host.click("image");
        await(host, () -> framesSince(from).size() >= 1);
        assertEquals("[#FD;T;\u0006;\u0088\u0008\u0044\u000c2;]", framesSince(from).toString());
        host.takeToasts();
        host.menu("send_fav");
        assertEquals("[No favourite set]", host.takeToasts().toString());

        host.back();
        filter(host, "AC", "TV").click("btnir").menu("send_fav");
        assertTrue(host.current() instanceof FavChannel_Activity);
    }

    @Test
    public void theFavouritesShowTheirIconsFilterByCategoryAndSendTheNumberDigitByDigit() {
        AppHost host = logIn().click("navigation_setting").click("txtaccount").menu("syncchannelimage")
                .pick("spncountry", 1).click("btnrgbadd").back().back();
        filter(host.click("navigation_device"), "ALL", "TV").click("btnir").menu("send_fav");
        GridView tiles = (GridView) host.view("gridview");
        assertEquals(3, tiles.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.image);
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
        filter(host, "ALL", "Sports");
        assertEquals(1, ((GridView) host.view("gridview")).getAdapter().getCount());
        int from = standIns.gateway().frames().size();
        host.click("image");
        await(host, () -> framesSince(from).size() >= 3);
        assertEquals("[#FD;T;\u0005; \u00dfH\u00b71;, #FD;T;\u0005; \u00df\u0008\u00f71;, #FD;T;\u0005; \u00df(\u00d71;]",
                framesSince(from).toString());
    }

    @Test
    public void anIrButtonGoesOutByItsOwnConnectionTypeWhicheverButtonTheGridBoundLast() {
        AppHost host = logIn();
        db.getWritableDatabase().execSQL("UPDATE IRREMOTE_Master SET RECONNECTIONTYPE = '1' WHERE CHID = '11' AND HEXCode <> '8808440C'");
        filter(host.click("navigation_device"), "ALL", "AC").click("btnir");
        int from = standIns.gateway().frames().size();
        host.click("image");
        await(host, () -> framesSince(from).size() >= 1);
        assertEquals("[#FD;T;\u0006;\u0088\u0008\u0044\u000c2;]", framesSince(from).toString());
    }

    @Test
    public void aFavouriteSendsItsOwnDigitsStopsAtADigitWithoutAButtonAndAnEmptyCategoryShowsNone() throws Exception {
        AppHost host = logIn();
        filter(host.click("navigation_device"), "ALL", "TV").click("btnir").menu("send_fav");
        GridView tiles = (GridView) host.view("gridview");
        int from = standIns.gateway().frames().size();
        host.view("image").performClick();
        tiles.getAdapter().getView(2, null, tiles); // the grid binds another tile while the digits go out
        await(host, () -> framesSince(from).size() >= 3);
        String one = "#FD;T;\u0005; \u00df\u0088w1;";
        assertEquals("[" + one + ", #FD;T;\u0005; \u00df\u0008\u00f71;, " + one + "]", framesSince(from).toString());

        db.getWritableDatabase().execSQL("DELETE FROM IRREMOTE_Master WHERE CHID = '5' AND HEXCode = '20DF48B7'");
        int next = standIns.gateway().frames().size();
        tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.image).performClick();
        Thread.sleep(1500);
        host.settle();
        assertEquals("[]", framesSince(next).toString());

        filter(host, "ALL", "Kids");
        assertEquals(0, ((GridView) host.view("gridview")).getCount());
    }
}
