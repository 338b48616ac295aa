package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.amitekhd.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.Gateway;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    StandIns standIns;
    Gateway gateway;
    DbHelper db;
    int seen;
    ServerSocket silent;

    @Before
    public void standIns() {
        standIns = StandIns.start(true);
        gateway = standIns.gateway();
        seen = gateway.frames().size();
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeSilentDevice() throws IOException {
        if (silent != null) {
            silent.close();
        }
    }

    private AppHost logIn() {
        return AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
    }

    /** The frames the gateway got since the last call. */
    private List<String> frames() {
        List<String> all = gateway.frames();
        List<String> fresh = all.subList(seen, all.size());
        seen = all.size();
        return fresh;
    }

    private String statuses(int... channels) {
        StringBuilder out = new StringBuilder();
        for (int channel : channels) {
            for (String room : new String[] {"1", "2"}) {
                for (String[] row : db.getChannelsByRoom(room) == null ? new String[0][] : db.getChannelsByRoom(room)) {
                    if (row[0].equals(String.valueOf(channel))) {
                        out.append(out.length() == 0 ? "" : " ").append(row[3]);
                    }
                }
            }
        }
        return out.toString();
    }

    private static void until(AppHost host, BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            host.settle(100, 1000);
        }
    }

    private static Fragment shown(AppHost host) {
        return ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** How many receivers of SignalRService's broadcast and service bindings a screen's class holds. */
    static String held(Class<?> owner) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int receivers = 0, bindings = 0;
        for (Object r : app.getReceiversForIntent(new Intent("com.example.ruksarzsmicrotech.foxdomoticshd"))) {
            receivers += r.getClass().getEnclosingClass() == owner ? 1 : 0;
        }
        for (ServiceConnection c : app.getBoundServiceConnections()) {
            bindings += c.getClass().getEnclosingClass() == owner ? 1 : 0;
        }
        return receivers + " " + bindings;
    }

    /** Home 1, as its status says, with room 9, which opens on its scene tab. */
    private void sceneRoom(String status) {
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        db.insertStatus(status, 1);
        db.insertRoom(9, "Study", "room1.png", 1, "Living", "1", "N", "Y");
    }

    private static AppHost openSceneRoom() {
        return AppHost.launch(InnerControlActivity.class, new Intent().putExtra("RoomId", "9"));
    }

    static boolean aDialogShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A device at 127.0.0.9 that takes what each connection sends and closes it without a reply. */
    private List<String> silentDevice() throws IOException {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        ServerSocket server = silent = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.9", 5000));
        Thread loop = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(300);
                    ByteArrayOutputStream in = new ByteArrayOutputStream();
                    InputStream stream = s.getInputStream();
                    try {
                        for (int b; (b = stream.read()) >= 0; ) {
                            in.write(b);
                        }
                    } catch (SocketTimeoutException sent) {
                        // all it sent
                    }
                    got.add(new String(in.toByteArray(), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    return;
                }
            }
        }, "silent-device");
        loop.setDaemon(true);
        loop.start();
        return got;
    }

    @Test
    public void theHomeTabListsTheStoredHomesAndTheCurrentOnesRoomsAndOpensARoom() {
        db.insertLoginDetail("villa@example.com", 7, "Villa", 3, "N");
        db.insertRoom(70, "Hall", "room3.png", 7, "Kitchen", "3", "N", "Y");
        AppHost host = logIn().click("navigation_setting").click("txtaccount").menu("syncroomimage");
        until(host, () -> host.current() instanceof HomeListActivity);
        host.back().click("navigation_home");

        Spinner homes = (Spinner) host.view("Demo Home").getParent();
        assertEquals("Villa", homes.getItemAtPosition(0));
        assertEquals(1, homes.getSelectedItemPosition());
        assertTrue(host.describe().contains("[txtroomname] Living Room\n  [txtdevicecount] 1 Device\n  [txtroomname] Bedroom\n"));
        GridView rooms = (GridView) host.view("gridview");
        assertNotNull(((BitmapDrawable) ((ImageView) rooms.getChildAt(1).findViewById(R.id.imageView1)).getDrawable()).getBitmap());

        host.pick("Demo Home", 0);
        assertEquals("7:3", db.getCurrentHome());
        assertTrue(host.describe().contains("[txtroomname] Hall\n  [txtdevicecount] 0 Device\n"));
        host.pick("gridview", 0);
        assertEquals("70", host.current().getIntent().getStringExtra("RoomId"));
        assertTrue(shown(host) instanceof SceneFragment);

        host.back().pick("Villa", 1);
        assertEquals("1:1", db.getCurrentHome());
        host.pick("gridview", 1);
        assertTrue(host.current() instanceof InnerControlActivity);
        assertTrue(shown(host) instanceof ChannelFragment);
        assertTrue(host.describe().contains("Bed Lamp"));
    }

    @Test
    public void aRoomsControlsSendTheirFrameOverTcpOrUdpAndStoreTheReply() {
        gateway.programScene(1, 1, 3, 2);
        AppHost host = logIn().pick("gridview", 0);
        assertEquals(Arrays.asList("#FD;S;0;0;1;1;@"), frames());

        host.click("Off").click("On").click("Close").click("Stop").click("Open")
                .scroll("gridview", 2).seek("seekbardimmer", 6).seek("seekbarfan", 3);
        assertEquals(Arrays.asList("#FD;C;\u0001;0;1;1;@", "#FD;C;\u0001;1;1;1;@", "#FD;C;\u0002;0;1;1;@",
                "#FD;C;\u0002;2;1;1;@", "#FD;C;\u0002;1;1;1;@", "#FD;C;\u0003;6;1;1;@", "#FD;C;\u0004;3;1;1;@"), frames());
        assertEquals("1 1 6 3", statuses(1, 2, 3, 4));
        assertEquals(6, gateway.state(1, 3));

        host.scroll("gridview", 4).click("IR");
        assertTrue(host.current() instanceof IRActivity);
        assertEquals("5", host.current().getIntent().getStringExtra("CHID"));
        host.back().menu("scene1");
        assertEquals("1 1 2 3", statuses(1, 2, 3, 4));
        host.menu("alloff");
        assertEquals("0 0 0 0", statuses(1, 2, 3, 4));
        db.updateChannelStatus("1", "1");
        host.menu("refresh");
        assertEquals(Arrays.asList("#FD;F;1;0;1;1;@", "#FD;F;5;0;1;1;@", "#FD;S;0;0;1;1;@"), frames());
        assertEquals("0", statuses(1));

        host.pick("ALL", 3);
        assertEquals(Arrays.asList("#FD;S;0;0;1;1;@"), frames());
        assertTrue(host.describe().contains("[txtchname] Ceiling Fan\n"));
        assertFalse(host.describe().contains("Ceiling Light"));

        host.back().pick("gridview", 1).click("On");
        assertEquals(Arrays.asList("#FD;S;0;0;2;2;@", "#FD;C;\u0001;1;2;2;@"), frames());
        assertEquals("1", statuses(6));
        host.scroll("gridview", 4).click("RGB");
        assertTrue(host.current() instanceof LedActivity);
        assertEquals("10", host.current().getIntent().getStringExtra("CHID"));
    }

    @Test
    public void aChannelTileOpensTheRoomsChannelsWithTheFilterAndTheSceneMenu() {
        AppHost host = logIn();
        db.updateDevice(2, "Bedroom Panel", "127.0.0.2", "127.0.0.1", 1, 1, "255.0.0.0");
        host.pick("gridview", 0).pick("gridview", 0);
        assertTrue(host.current() instanceof ChannelActivity);
        assertTrue(host.describe().contains("[txtchname] Ceiling Light\n"));

        frames();
        host.pick("ALL", 2);
        assertEquals(Arrays.asList("#FD;S;0;0;1;1;@", "#FD;S;0;0;1;2;@"), frames());
        assertTrue(host.describe().contains("[txtchname] Curtain\n"));
        assertFalse(host.describe().contains("Ceiling Light"));

        host.menu("alloff");
        assertEquals(Arrays.asList("#FD;F;5;0;1;1;@", "#FD;F;5;0;1;2;@"), frames());
        assertEquals("0 0 0 0 0 0 0 0", statuses(1, 2, 3, 4, 6, 7, 8, 9));
    }

    @Test
    public void aRoomsScenesSendEachDeviceItsOwnFrameAndStoreTheReplies() {
        gateway.programScene(2, 2, 1, 1);
        AppHost host = logIn();
        db.updateDevice(2, "Bedroom Panel", "127.0.0.2", "127.0.0.1", 1, 1, "255.0.0.0");
        host.pick("gridview", 0).click("btnscene");
        assertTrue(host.describe().contains("[txts1name] Movie\n  [txts2name] Reading\n  [txts3name] Party\n"
                + "  [txts4name] Relax\n  [txtscenename] Movie\n"));

        frames();
        host.click("alloff").click("image_s2");
        assertEquals(Arrays.asList("#FD;F;5;0;1;1;@", "#FD;F;5;0;1;2;@", "#FD;F;2;0;1;1;@", "#FD;F;2;0;1;2;@"), frames());
        assertEquals("0 0 0 0 1 0", statuses(1, 2, 3, 4, 6, 7));

        host.pick("gridview", 0);
        assertEquals(Arrays.asList("#FD;M;2;2;0;0;2;1;1;1;@"), frames());
        assertEquals("0 0 2 1", statuses(1, 2, 3, 4));
    }

    @Test
    public void onlineTheControlsTheMenuAndTheScenesGoThroughTheHubAndItsRepliesAreStored() {
        gateway.programScene(1, 3, 2, 2);
        AppHost host = logIn().click("navigation_setting").click("switchonline").click("navigation_home");
        assertEquals("Online", db.getStatus(1).split(":")[0]);
        host.pick("gridview", 0);
        assertEquals(Arrays.asList(), frames());

        host.click("Off").scroll("gridview", 2).seek("seekbardimmer", 5);
        until(host, () -> statuses(1, 3).equals("0 5"));
        assertEquals(Arrays.asList("#FD;C;\u0001;0;1;1;@", "#FD;C;\u0003;5;0;1;@"), frames());
        assertEquals("0 5", statuses(1, 3));

        host.menu("scene3");
        until(host, () -> statuses(2).equals("2"));
        host.pick("gridview", 0).menu("alloff");
        until(host, () -> statuses(2).equals("0"));
        assertEquals(Arrays.asList("#FD;F;3;0;1;1;@", "#FD;F;5;0;1;1;@"), frames());
        assertEquals("0 0 0 0", statuses(1, 2, 3, 4));

        host.back().click("btnscene").pick("gridview", 0);
        until(host, () -> statuses(3).equals("2"));
        assertEquals("0 0 2 1", statuses(1, 2, 3, 4));
    }

    @Test
    public void aStatusLineSetsChannelsByPositionAndAStoredSceneFrameLikewise() {
        for (int seq = 1; seq <= 4; seq++) {
            db.insertChannel(seq, String.valueOf(seq), seq < 3 ? "1" : "2", "5", 1, 1, 1, "Ch" + seq, "127.0.0.2", 1, "1");
        }
        new ChannelFragment().applyDeviceResponse("*HELLO*$FD;2;2;3;0;9;8", RuntimeEnvironment.getApplication(), "1");
        assertEquals("3 0 0 8", statuses(1, 2, 3, 4));
        new ChannelFragment().applyDeviceResponse("*HELLO*K", RuntimeEnvironment.getApplication(), "1");
        assertEquals("3 0 0 8", statuses(1, 2, 3, 4));
        new SceneFragment().applyStatusBits("#FD;M;2;2;4;0;6;1;1;1;@", RuntimeEnvironment.getApplication(), "1");
        assertEquals("1 0 6 1", statuses(1, 2, 3, 4));
    }

    @Test
    public void aDeviceThatDoesNotAnswerKeepsItsStoredStatus() {
        StandIns.start(false);
        logIn().pick("gridview", 1).click("On");
        assertEquals("0", statuses(6));
    }

    @Test
    public void aRoomOfElevenDevicesOneOfThemSilentIsPolledAndSwitchedAndTubularButtonsSend() throws IOException {
        AppHost host = logIn().pick("gridview", 0);
        frames();
        View curtain = ((GridView) host.view("gridview")).getChildAt(1);
        curtain.findViewById(R.id.rdbup).performClick();
        host.settle();
        curtain.findViewById(R.id.rdbtstop).performClick();
        host.settle();
        assertEquals(Arrays.asList("#FD;C;\u0002;1;1;1;@", "#FD;C;\u0002;2;1;1;@"), frames());

        List<String> heard = silentDevice();
        db.insertRoom(3, "Hall", "room3.png", 1, "Kitchen", "3", "Y", "Y");
        db.insertChannel(121, "1", "1", "0", 21, 1, 3, "Light 21", "127.0.0.9", 1, "1");
        db.insertChannel(122, "2", "2", "", 21, 1, 3, "Dimmer 21", "127.0.0.9", 1, "1");
        for (int d = 11; d <= 21; d++) {
            db.insertDevice(d, "16", 3, d == 21 ? "127.0.0.9" : "127.0.0.2", "Panel " + d, "0200000000" + d, "127.0.0.1", "127.0.0.1", "255.0.0.0", 1, "1");
            if (d < 21) {
                db.insertChannel(100 + d, "1", "1", "0", d, 1, 3, "Light " + d, "127.0.0.2", 1, "1");
            }
        }
        host = AppHost.launch(InnerControlActivity.class, new Intent().putExtra("RoomId", "3"));
        assertEquals(10, frames().size());
        assertTrue(heard.get(0).startsWith("#FD;S;0;0;3;21;@\r\n"));
        assertTrue(host.describe().contains("[txtchname] Light 21\n  [btnon] On\n  [btnoff] Off\n  [txtchname] Dimmer 21\n"));

        host.pick("gridview", 0);
        assertTrue(host.current() instanceof ChannelActivity);
        assertEquals(10, frames().size());
        host.click("On");
        assertEquals("#FD;C;\u0001;1;3;21;@\r\n", heard.get(heard.size() - 1));
    }

    @Test
    public void onlineARoomListensAndBindsOnceWhileShownSendsEachDeviceItsIdAndLetsGoWhenClosed() {
        AppHost host = logIn().click("navigation_setting").click("switchonline").click("navigation_home").pick("gridview", 1);
        assertEquals("1 1", held(ChannelFragment.class));
        assertEquals("1 1", held(ChannelAdapter.class));
        host.menu("scene1");
        assertEquals("#FD;F;1;0;2;2;@", ((ChannelFragment) shown(host)).commandMessage);

        host.pick("gridview", 0);
        assertEquals("0 1", held(ChannelFragment.class));
        assertEquals("1 1", held(ChannelActivity.class));
        host.menu("scene2");
        assertEquals("#FD;F;2;0;2;2;@", ((ChannelActivity) host.current()).command);
        host.back();
        assertEquals("0 0", held(ChannelActivity.class));
        assertEquals("1 1", held(ChannelFragment.class));
        assertEquals("1 1", held(ChannelAdapter.class));

        db.updateDevice(1, "Living Room Panel", "127.0.0.2", "127.0.0.1", 1, 2, "255.0.0.0");
        host.menu("refresh");
        ChannelFragment room = (ChannelFragment) shown(host);
        until(host, () -> room.pollIndex == 2);
        assertEquals("#FD;S;0;0;2;2;@", room.commandMessage);
        host.back();
        assertEquals("0 0", held(ChannelFragment.class));
        assertEquals("0 0", held(ChannelAdapter.class));

        List<List<String>> rows = new ArrayList<>();
        for (String[] row : db.getChannelsByRoom("2")) {
            rows.add(Arrays.asList(row));
        }
        ChannelAdapter early = new ChannelAdapter(host.current(), R.layout.channel_detailgrid, rows, r -> { }, "1", "demo@example.com", new String[] {"Online"}, null, "ALL");
        early.getView(0, null, null).findViewById(R.id.btnon).performClick();
        early.unbindSignalService();
    }

    @Test
    public void aSceneButtonReachesEveryDeviceOfABigRoomThatClosesWithoutReplyingAndClosesItsDialogs() throws IOException {
        List<String> heard = silentDevice();
        sceneRoom("Offline");
        for (int device = 31; device <= 41; device++) {
            db.insertDevice(device, "16", 9, "127.0.0.9", "Panel " + device, "", "127.0.0.1", "127.0.0.1", "255.0.0.0", 1, "1");
            db.insertChannel(device * 10, "1", "1", "0", device, 1, 9, "Lamp " + device, "127.0.0.9", 1, "1");
        }
        AppHost host = openSceneRoom().click("image_s1");
        until(host, () -> heard.size() == 11 && !aDialogShows());
        assertEquals("#FD;F;1;0;9;31;@", heard.get(0).trim());
        assertEquals("#FD;F;1;0;9;41;@", heard.get(10).trim());
        assertFalse(aDialogShows());
    }

    @Test
    public void aRoomSceneClosesItsDialogWhenADeviceClosesWithoutReplyingOrAFrameCannotBeRead() throws IOException {
        List<String> heard = silentDevice();
        sceneRoom("Offline");
        db.insertScene(91, "Reading", "scene_movie.png", 1, "Y", "Y", "9");
        db.insertScene(92, "Cinema", "scene_movie.png", 1, "Y", "Y", "9");
        db.insertSceneDeviceRelation(31, 91, "127.0.0.9", "#FD;M;2;2;1;1;1;1;9;31;@", 1, "1", "M");
        // an IR frame without its code
        db.insertSceneDeviceRelation(31, 91, "127.0.0.9", "#FD;T;3;", 1, "2", "I");
        db.insertSceneDeviceRelation(31, 92, "127.0.0.9", "#FD;T;3;", 1, "2", "I");
        AppHost host = openSceneRoom().pick("gridview", 0);
        until(host, () -> !aDialogShows());
        assertEquals(1, heard.size());
        assertEquals("#FD;M;2;2;1;1;1;1;9;31;@", heard.get(0).trim());
        assertFalse(aDialogShows());
        host.pick("gridview", 1);
        assertFalse(aDialogShows());
    }

    @Test
    public void onlineTheRoomSceneScreenListensOnceWhileShownAndLetsGoOfTheHubWhenClosed() {
        sceneRoom("Online");
        AppHost host = openSceneRoom();
        assertEquals("1 1", held(SceneFragment.class));
        host.back();
        assertEquals("0 0", held(SceneFragment.class));
    }
}
