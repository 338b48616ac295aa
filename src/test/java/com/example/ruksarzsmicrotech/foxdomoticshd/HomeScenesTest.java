package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amitekhd.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.Gateway;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HomeScenesTest {
    Gateway gateway;
    DbHelper db;

    @Before
    public void standIns() {
        gateway = StandIns.start(true).gateway();
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private AppHost logIn() {
        return AppHost.launch(LoginActivity.class, null)
                .type("txtemail", "demo@example.com").type("txtpassword", "demo1234").click("btnlogin");
    }

    private AppHost sceneTab(AppHost host, String status) {
        // Old status rows go first so home 1 keeps a single status row, and that row is written
        // before the tab is opened.
        db.deleteStatusByHome(1);
        db.insertStatus(status, 1);
        return host.click("navigation_scene");
    }

    /** The frames the gateway got while the scene at this grid position was tapped. */
    private List<String> tap(AppHost host, int position) {
        int before = gateway.frames().size();
        host.pick("gridview", position);
        host.settle(3000, 20000);
        List<String> frames = gateway.frames();
        return frames.subList(before, frames.size());
    }

    /** The stored statuses of a device's channels 1-4. */
    private String statuses(int device) {
        StringBuilder out = new StringBuilder();
        for (String[] ch : db.getChannelsByHome("1")) {
            // Rows whose fifth field is the device id and whose second field is 1 to 4 are kept; a
            // non-numeric second field would throw here. Their fourth field is joined with no
            // separator, so "0021" means statuses 0, 0, 2 and 1 in row order.
            if (ch[4].equals(String.valueOf(device)) && Integer.parseInt(ch[1]) <= 4) {
                out.append(ch[3]);
            }
        }
        return out.toString();
    }

    private static String names(GridView grid) {
        StringBuilder out = new StringBuilder();
        // Only children the grid has laid out are read, and each name is followed by ';'.
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(((TextView) grid.getChildAt(i).findViewById(R.id.txtscenename)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void aCategorysSceneTappedOfflineSwitchesItsDeviceAndStoresTheStatuses() {
        // The account screen's syncroomimage action runs first, and back returns from it before
        // the scene tab is opened.
        AppHost host = logIn().click("navigation_setting").click("txtaccount").menu("syncroomimage").back();
        sceneTab(host, "Offline");
        GridView grid = host.current().findViewById(R.id.gridview);
        assertEquals("Movie;Good Night;Party;", names(grid));
        // Picking position 1 of the ALL filter narrows the three scenes to the two of that
        // category.
        host.pick("ALL", 1);
        assertEquals("Movie;Party;", names(grid));
        View movie = grid.getChildAt(0);
        // The Movie tile must hold a decoded bitmap, not an empty drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) movie.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        assertEquals("[#FD;M;2;2;0;0;2;1;1;1;@]", tap(host, 0).toString());
        assertEquals("0021", statuses(1));
        // The gateway's own record for device 1, channel 3 must match the stored status 2.
        assertEquals(2, gateway.state(1, 3));
    }

    @Test
    public void anOfflineUdpSceneSendsEachFrameAndStoresTheStatusesAfterItsLastFrame() {
        AppHost host = sceneTab(logIn(), "Offline");
        assertEquals("[#FD;M;2;2;0;0;1;1;2;2;@, #FD;R;0;0;80;0;30;0;2;2;]", tap(host, 1).toString());
        assertEquals("0011", statuses(2));
    }

    @Test
    public void anOnlineSceneGoesThroughTheHubAndStoresTheStatusesItsRepliesGive() {
        AppHost host = sceneTab(logIn(), "Online");
        assertEquals("[#FD;M;2;2;1;1;8;3;1;1;@, #FD;R;0;0;255;255;100;0;2;2;]", tap(host, 2).toString());
        assertEquals("1183", statuses(1));
    }

    @Test
    public void aSceneWhoseFrameCannotBeReadClosesItsDialogFirstOrLaterInTheChain() {
        AppHost host = logIn();
        // Scenes 93 and 94 follow the three stored scenes, so they sit at grid positions 3 and 4.
        db.insertScene(93, "Broken", "scene_movie.png", 1, "N", "Y", "1");
        db.insertScene(94, "Half", "scene_movie.png", 1, "N", "Y", "1");
        // an IR frame without its code, first and after a device that refuses the connection
        db.insertSceneDeviceRelation(1, 93, "127.0.0.2", "#FD;T;3;", 1, "2", "I");
        db.insertSceneDeviceRelation(1, 94, "127.0.0.10", "#FD;M;2;2;1;1;1;1;1;1;@", 1, "1", "M");
        db.insertSceneDeviceRelation(1, 94, "127.0.0.2", "#FD;T;3;", 1, "2", "I");
        sceneTab(host, "Offline");
        tap(host, 3);
        // No dialog opened by the scene may still be showing after the tap settles.
        assertFalse(RoomsTest.aDialogShows());
        tap(host, 4);
        assertFalse(RoomsTest.aDialogShows());
    }

    @Test
    public void onlineTheSceneTabListensOnceWhileShownAndLetsGoOfTheHubWhenLeft() {
        AppHost host = sceneTab(logIn(), "Online");
        // "1 1" counts one broadcast receiver and one service binding owned by the fragment; after
        // leaving the tab, both must be 0.
        assertEquals("1 1", RoomsTest.held(HomeSceneFragment.class));
        host.click("navigation_home");
        assertEquals("0 0", RoomsTest.held(HomeSceneFragment.class));
    }
}
