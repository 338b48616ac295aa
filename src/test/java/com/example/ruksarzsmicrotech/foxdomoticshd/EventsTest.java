/*
 * Exercises the events tab of HomeActivity against the server from StandIns.start(true).web(),
 * which is reset before each test, with a DbHelper seeded as logged into home 1. A sync through
 * the add_syncbtn menu fills the event tables, the grid shows one tile per event, and a tap opens
 * EventDetailActivity, whose save writes the event and its days locally and into the update URL.
 * Day flags are read in Sunday-first order both from tile backgrounds and from stored rows, so the
 * two can be compared as seven-character strings. The last test points the fragment's URLs at an
 * HTML page to check that such a sync keeps the stored rows.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amitekhd.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Sunday-first order of the day views, the same order storedDays reads; position 5 is Friday.
     */
    static final int[] DAYS = {R.id.txtsunday, R.id.txtmomday, R.id.txttuesday, R.id.txtwednesday,
            R.id.txtthursday, R.id.txtfriday, R.id.txtsatrday};
    DbHelper db;

    @Before
    public void standIns() throws Exception {
        StandIns.start(true).web().reset();
        db = new DbHelper(RuntimeEnvironment.getApplication());
        // Login row, current home 1 and an Offline status; home 1 is the one the sync and the
        // update URL use.
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        db.insertStatus("Offline", 1);
    }

    private AppHost eventsTab() {
        return AppHost.launch(HomeActivity.class, null).click("navigation_event").menu("add_syncbtn");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** "1" for each day of the tile painted as a day the event runs on, Sunday first. */
    private static String days(View tile) {
        StringBuilder out = new StringBuilder();
        for (int id : DAYS) {
            // A painted day has a ColorDrawable background; any other background counts as a day
            // off.
            out.append(tile.findViewById(id).getBackground() instanceof ColorDrawable ? '1' : '0');
        }
        return out.toString();
    }

    /** The stored day flags of an event, Sunday first. */
    private String storedDays(int event) {
        StringBuilder out = new StringBuilder();
        // Joins column 4 of each stored day row, in the order getEventDays returns them.
        for (String[] day : db.getEventDays(event)) {
            out.append(day[4]);
        }
        return out.toString();
    }

    private GridView grid(AppHost host) {
        return host.current().findViewById(R.id.gridview);
    }

    @Test
    public void syncShowsTheHomesEventsAsTilesAndATapOpensTheEvent() {
        AppHost host = eventsTab();
        GridView grid = grid(host);
        // Two events were synced, so there are two tiles: Wake Up runs Monday to Friday, and
        // Lights Out runs every day.
        assertEquals(2, grid.getChildCount());
        View wakeUp = grid.getChildAt(0), lightsOut = grid.getChildAt(1);
        assertEquals("Wake Up", text(wakeUp, R.id.txteventname));
        assertEquals("06:30 AM", text(wakeUp, R.id.txttime));
        assertEquals("0111110", days(wakeUp));
        assertEquals("10:15 PM", text(lightsOut, R.id.txttime));
        assertEquals("1111111", days(lightsOut));
        ImageView icon = lightsOut.findViewById(R.id.iconstatus);
        assertEquals(R.drawable.icon_inactive, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Four detail rows after the sync, across both events.
        assertEquals(4, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "EVENTDETAIL_Master"));
        host.pick("gridview", 1);
        assertTrue(host.current() instanceof EventDetailActivity);
        // The second tile passes its event to the detail screen as the string extra ImageInt, here
        // "2".
        assertEquals("2", host.current().getIntent().getStringExtra("ImageInt"));
    }

    @Test
    public void aReusedTileShowsOnlyItsOwnEventsDays() {
        GridView grid = grid(eventsTab());
        // Binds position 1 with every day painted, then reuses that view for position 0; any day
        // left painted by the first bind would break "0111110".
        View tile = grid.getAdapter().getView(1, null, grid);
        tile = grid.getAdapter().getView(0, tile, grid);
        assertEquals("0111110", days(tile));
    }

    @Test
    public void savingAnEditedEventStoresItHereAndOnTheServer() {
        AppHost host = eventsTab().pick("gridview", 0);
        assertEquals("6:30", text(host.current().getWindow().getDecorView(), R.id.txttime) + ":"
                + text(host.current().getWindow().getDecorView(), R.id.txtmins));
        host.click("imageView1");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 45);
        // Each checkbox click toggles its day: Sunday goes on and Monday off, so 0111110 becomes
        // 1011110; rdbdeactive gives the N in the summary.
        host.click("OK").click("chksunday").click("chkmonday").click("rdbdeactive").click("btnsave");
        assertEquals("7:1:45:N:Wake Up:1:event_wakeup.png", db.getEventSummary(1));
        assertEquals("1011110", storedDays(1));
        // a sync from the server brings back what the server stored
        host.back().menu("add_syncbtn");
        assertEquals("7:1:45:N:Wake Up:1:event_wakeup.png", db.getEventSummary(1));
        View tile = grid(host).getChildAt(0);
        assertEquals("07:45 AM", text(tile, R.id.txttime));
        assertEquals("1011110", days(tile));
    }

    @Test
    public void theUpdateSendsTheChosenStatusAndEachDayFollowsItsBoxOnEverySave() {
        AppHost host = eventsTab().pick("gridview", 1);
        host.click("rdbactive").click("chkfriday").click("btnsave");
        // rdbactive gives EStatus=1; Friday is D6 in Sunday-first order, so only DS6 is 0 after
        // its box was cleared, while ED1 to ED7 carry 8 to 14.
        assertEquals(System.getProperty("server.url") + "/Home/AndroidHandlers/UpdateEventDetail.ashx?EventId=2"
                + "&EStatus=1&Homeid=1&EHour=22&EMins=15&D1=1&DS1=1&D2=2&DS2=1&D3=3&DS3=1&D4=4&DS4=1&D5=5&DS5=1"
                + "&D6=6&DS6=0&D7=7&DS7=1&ED1=8&ED2=9&ED3=10&ED4=11&ED5=12&ED6=13&ED7=14",
                ((EventDetailActivity) host.current()).updateUrl);
        // With the first click above, Friday is clicked three times, saving after each: off, on,
        // off, so it alone is 0 in 1111101.
        host.click("chkfriday").click("btnsave").click("chkfriday").click("btnsave");
        assertEquals("1111101", storedDays(2));
        // Field 3 of the summary is the status flag, the same place as the N after rdbdeactive in
        // the previous test.
        assertEquals("Y", db.getEventSummary(2).split(":")[3]);
    }

    @Test
    public void aSyncAnsweredWithAnErrorPageKeepsTheStoredEvents() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress below.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html><body>Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            // A 200 reply whose body is HTML rather than event data.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            AppHost host = eventsTab();
            EventsFragment events = (EventsFragment) ((AppCompatActivity) host.current())
                    .getSupportFragmentManager().findFragmentById(R.id.content);
            // Points all three sync URLs of the fragment now shown at the HTML page before the
            // sync runs.
            events.listUrl = events.detailUrl = events.dayDetailUrl =
                    "http://127.0.0.1:" + errorPage.getAddress().getPort() + "/";
            host.menu("add_syncbtn");
            // The counts match a good sync, 2 events with 7 day rows each and 4 details, so
            // nothing was cleared.
            assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "NewEvent_Master"));
            assertEquals(14, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "EVENTDay_Master"));
            assertEquals(4, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "EVENTDETAIL_Master"));
        } finally {
            // Shuts the server without a grace period, even when an assertion above failed.
            errorPage.stop(0);
        }
    }
}
