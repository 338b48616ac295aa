/*
 * Drives the log-in, registration, account-list, sync and image-sync screens under Robolectric and
 * checks what each one leaves in the database and the app's files. Before each test, StandIns is
 * started with its web part and reset, and a fresh DbHelper is opened on the application context.
 * A test sets up rows directly, then clicks and types through AppHost and asserts on the screen
 * shown, the toasts and the stored rows. Tests that need other server replies run their own
 * HttpServer through webApi, and the @After method stops it and restores the "server.url"
 * property.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amitekhd.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /** The nineteen lists a sync refills, and their row counts for the stand-in data's home. */
    private static final String[] LISTS = {"Room_Master", "Channel_Master", "SSID_Master", "FavChannel_Master",
            "DEVICE_Master", "NewEvent_Master", "SCENE_Master", "SCENEDETAIL_Master", "IRBLASTER_Master",
            "IRREMOTE_Master", "SCENEDEVICERELATION_Master", "EQUIPMENT_Master", "ChannelCategory_Master",
            "ChannelCategoryRelation", "CATEGORY_Master", "SCENECATEGORYRELATION_Master", "ROOMSCENENAME_Master",
            "EVENTDay_Master", "EVENTDETAIL_Master"};
    /**
     * Row counts in LISTS order, joined the way counts joins them: Room_Master 2, Channel_Master
     * 11, and so on up to EVENTDETAIL_Master 4.
     */
    static final String SYNCED = "2 11 1 3 2 2 3 14 4 19 5 11 5 5 2 3 2 14 4";
    Context app;
    DbHelper db;

    @Before
    public void standIns() throws IOException {
        // Runs before every test, so each test starts from the reset data.
        StandIns.start(true).web().reset();
        app = RuntimeEnvironment.getApplication();
        db = new DbHelper(app);
    }

    private HttpServer webApi;

    /** Points the app at a web API on 127.0.0.9 that answers each path with answer(path), or 500 for null. */
    private void webApi(Function<String, String> answer) throws IOException {
        // Binds the same WEB_PORT as the server that @After points back to, on a different local
        // address, so the two do not clash.
        webApi = HttpServer.create(new InetSocketAddress("127.0.0.9", StandIns.WEB_PORT), 0);
        webApi.createContext("/", ex -> {
            String answered = answer.apply(ex.getRequestURI().getPath());
            byte[] body = (answered == null ? "Server Error" : answered).getBytes(StandardCharsets.UTF_8);
            // A null answer gives status 500. HttpURLConnection then throws from getInputStream,
            // and ServiceHandler returns null.
            ex.sendResponseHeaders(answered == null ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        webApi.start();
        // LoginActivity reads this property when it is constructed, so it must be set before the
        // screen under test is launched.
        System.setProperty("server.url", "http://127.0.0.9:" + StandIns.WEB_PORT);
    }

    @After
    public void standInWebApi() {
        // Only tests that called webApi restore the property, so later tests reach the default
        // server again.
        if (webApi != null) {
            webApi.stop(0);
            System.setProperty("server.url", "http://127.0.0.1:" + StandIns.WEB_PORT);
        }
    }

    static String counts(DbHelper db) {
        StringBuilder out = new StringBuilder();
        for (String table : LISTS) {
            // Counts rows per table and separates them with single spaces, with no leading space,
            // so the string can be compared with SYNCED.
            out.append(out.length() == 0 ? "" : " ").append(DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table));
        }
        return out.toString();
    }

    private String firstRow(String table) {
        // Callers use this only on tables that have rows. Columns are joined with "|" in table
        // order.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM " + table, null)) {
            c.moveToFirst();
            String[] fields = new String[c.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = c.getString(i);
            }
            return String.join("|", fields);
        }
    }

    /** The stand-in data's home stored as the current home, and the settings tab's account list open. */
    private AppHost accountList() {
        // Writes the same three rows that storeHomes writes for a home: login detail, current home
        // and "Offline" status.
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertCurrentHome(1, 1);
        db.insertStatus("Offline", 1);
        // Opens HomeActivity, then the settings tab, then the account list.
        return AppHost.launch(HomeActivity.class, null).click("navigation_setting").click("txtaccount");
    }

    @Test
    public void aHomeIsRegisteredFromTheLogInScreenOnceThePasswordsMatch() {
        // The first try gives two different passwords, so the form must refuse it.
        AppHost host = AppHost.launch(LoginActivity.class, null).click("txtregister")
                .type("txthomename", "Beach House").type("txtfirstname", "Ann").type("txtlastname", "Lee")
                .type("txtemail", "ann@example.com").type("txtaddress", "2 Shore Road")
                .type("txtpassword", "secret1").type("txtconfirmpassword", "secret2").click("btnregister");
        assertEquals("[Password Not matching]", host.takeToasts().toString());
        assertTrue(host.current() instanceof HomeRegistration);

        host.type("txtconfirmpassword", "secret1").click("btnregister");
        // With matching passwords the registration reaches HomeActivity, and the progress dialog
        // is already closed.
        assertTrue(host.current() instanceof HomeActivity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // home 2 is the first home the server registers, so the refused try sent nothing
        assertEquals("2:2", db.getCurrentHome());
        assertEquals("ann@example.com:2:Beach House:2", db.getLoginByHomeName("Beach House"));
        assertEquals("Offline", db.getStatus(2));
    }

    @Test
    public void withTwoStoredAccountsARegistrationOpensOneHomeAndARefusedOneStoresNothing() {
        db.insertLoginDetail("demo@example.com", 1, "Demo Home", 1, "Y");
        db.insertLoginDetail("lee@example.com", 5, "Cabin", 5, "Y");
        // Two stored accounts, with home 1 as the current home.
        db.insertCurrentHome(1, 1);
        // the server refuses a known email with another password: home id 0
        AppHost host = AppHost.launch(LoginActivity.class, null).click("txtregister")
                .type("txthomename", "Beach House").type("txtfirstname", "Ann").type("txtlastname", "Lee")
                .type("txtemail", "demo@example.com").type("txtaddress", "2 Shore Road")
                .type("txtpassword", "secret1").type("txtconfirmpassword", "secret1").click("btnregister");
        assertTrue(host.current() instanceof HomeRegistration);
        // The refused registration leaves the current home unchanged and stores no row for home 0.
        assertEquals("1:1", db.getCurrentHome());
        assertNull(db.getLoginDetailsByHome(0));

        host.type("txtemail", "ann@example.com").click("btnregister");
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("2:2", db.getCurrentHome());
        // Going back from HomeActivity returns to the registration form.
        assertTrue(host.back().current() instanceof HomeRegistration);
    }

    @Test
    public void aRegistrationAnsweredWithNoRowStaysOnTheFormAndATouchBesideTheFieldsIsHarmless() throws IOException {
        // Every request is answered with an empty Table.
        webApi(path -> "{\"Table\":[]}");
        AppHost host = AppHost.launch(HomeRegistration.class, null)
                .type("txthomename", "Beach House").type("txtfirstname", "Ann").type("txtlastname", "Lee")
                .type("txtemail", "ann@example.com").type("txtaddress", "2 Shore Road")
                .type("txtpassword", "secret1").type("txtconfirmpassword", "secret1").click("btnregister");
        assertTrue(host.current() instanceof HomeRegistration);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty string is what getCurrentHome gives when no current home is stored.
        assertEquals("", db.getCurrentHome());

        assertNull(host.current().getCurrentFocus());
        // With no view focused, the form's touch handler still returns true.
        assertTrue(host.current().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void theAccountListTicksTheCurrentHomeAndRemovesHomesUntilTheLogInScreen() {
        db.insertLoginDetail("ann@example.com", 2, "Beach House", 2, "Y");
        db.insertRoom(1, "Living Room", "room1.png", 1, "Living Room", "1", "Y", "Y");
        // Room 3 belongs to home 2 and room 1 to home 1, so removing home 2 must delete only room
        // 3.
        db.insertRoom(3, "Porch", "room3.png", 2, "Kitchen", "3", "Y", "Y");
        AppHost host = accountList();
        // The add-account menu item opens LoginActivity, and back returns to the account list.
        assertTrue(host.menu("add_accountbtn").current() instanceof LoginActivity);
        host.back().click("ann@example.com");
        assertEquals("2:2", db.getCurrentHome());

        ((View) host.view("ann@example.com").getParent()).findViewById(R.id.imgmenu).performClick();
        host.menu("remove").click("Yes");
        assertNull(db.getRoomsByHome(2));
        assertEquals(1, db.getRoomsByHome(1).length);
        // After home 2 is removed, home 1 becomes current again.
        assertEquals("1:1", db.getCurrentHome());
        assertTrue(host.current() instanceof HomeListActivity);

        // Removing the last account goes back to the log-in screen and leaves no login details or
        // rooms.
        host.click("imgmenu").menu("remove").click("Yes");
        assertTrue(host.current() instanceof LoginActivity);
        assertNull(db.getAllLoginDetails());
        assertNull(db.getRoomsByHome(1));
    }

    @Test
    public void syncFromTheAccountListRefillsEveryListFromTheServerAndGoesBack() {
        db.insertRoom(9, "Old Room", "room5.png", 1, "Office", "5", "Y", "Y");
        db.insertSsid("Old-WiFi", 1);
        // These old rows for home 1 must be replaced: after the sync the first SSID is
        // "DemoHome-WiFi" and the default mode is "Off".
        db.insertDefaultMode("On", 1);
        AppHost host = accountList();
        // Set to Online here so the test can check that the sync resets the status to Offline.
        db.updateStatus("Online", 1);

        host.click("imgmenu").menu("sync");
        assertTrue(host.current() instanceof HomeListActivity);
        assertEquals("[Synchronized Sucessfully]", host.takeToasts().toString());
        assertEquals(SYNCED, counts(db));
        assertEquals("DemoHome-WiFi", db.getSsidsByHome(1)[0][0]);
        assertEquals("Off", db.getDefaultMode(1));
        assertEquals("Offline", db.getStatus(1));
        // each field of a reply lands in its own column
        assertEquals("1|Living Room|room1.png|1|Living Room|1|Y|Y", firstRow("Room_Master"));
        assertEquals("1|16|1|127.0.0.2|020000000001|Living Room Panel|127.0.0.1|127.0.0.1|255.0.0.0|1|1", firstRow("DEVICE_Master"));
        assertEquals("101|ch_news24.png|5|1|1", firstRow("FavChannel_Master"));
        assertEquals("ir_power.png|1|127.0.0.2|20DF10EF|5|1|1|1|5|Power", firstRow("IRREMOTE_Master"));
    }

    @Test
    public void aSyncWhoseRepliesCannotBeReadKeepsEveryStoredList() throws IOException {
        // The first sync fills the lists to the SYNCED counts, which the broken replies must then
        // leave untouched.
        AppHost host = accountList().click("imgmenu").menu("sync");
        assertEquals(SYNCED, counts(db));

        // rooms come with an empty id, channels as an error page, every other list with a row
        // missing its fields
        webApi(path -> path.endsWith("GetRoomList.ashx")
                ? "{\"Table\":[{\"Room_Id\":\"\",\"Room_Name\":\"Hall\",\"RImage\":\"room1.png\",\"Home_id\":\"1\","
                        + "\"RT_Id\":\"1\",\"RoomTypeName\":\"Hall\",\"ActiveRoom\":\"Y\",\"ActiveScene\":\"Y\"}]}"
                : path.endsWith("ListChannel.ashx") ? "<html><body>Server Error</body></html>" : "{\"Table\":[{}]}");
        // a background task that throws would end the app
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects anything thrown on any thread instead of letting it end the run. The earlier
        // handler is put back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            host.click("imgmenu").menu("sync");
            assertTrue(host.current() instanceof HomeListActivity);
            assertEquals(SYNCED, counts(db));

            // the log-in's sync
            AppHost.launch(JSONACTIVITY.class, null);
            assertEquals(SYNCED, counts(db));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No task may have thrown during either sync.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void updateSsidShowsTheStoredSsidAndSavesTheNewOne() {
        db.insertSsid("DemoHome-WiFi", 1);
        AppHost host = accountList().click("imgmenu").menu("updatessid");
        // The update form opens showing the stored SSID.
        assertEquals("DemoHome-WiFi", ((TextView) host.view("txtssid")).getText().toString());

        host.type("txtssid", "Beach-WiFi").click("btnaddssid");
        assertEquals("[SSID Updated Sucessfully]", host.takeToasts().toString());
        // A single row remains, so the update replaces the SSID instead of adding one.
        assertEquals("[[Beach-WiFi, 1]]", Arrays.deepToString(db.getSsidsByHome(1)));
    }

    @Test
    public void theImageSyncsWriteEveryImageAsTheFileItsTilesRead() {
        AppHost host = accountList().menu("syncroomimage");
        assertTrue(host.current() instanceof HomeListActivity);
        // File counts add up across the three syncs: 14 after room images, 32 after IR images, 35
        // after channel images.
        assertEquals(14, app.fileList().length);
        assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("room5.png", "scene_morning.png", "event_welcome.png")));

        host.menu("syncirimage");
        assertTrue(host.current() instanceof HomeListActivity);
        assertEquals(32, app.fileList().length);
        assertTrue(Arrays.asList(app.fileList()).contains("ir_9.png"));

        // Picks the second entry of the country list before pressing the add button.
        host.menu("syncchannelimage").pick("spncountry", 1).click("btnrgbadd");
        assertEquals(35, app.fileList().length);
        assertTrue(Arrays.asList(app.fileList()).containsAll(Arrays.asList("ch_news24.png", "ch_sportsone.png", "ch_moviesplus.png")));
    }

    @Test
    public void imageSyncsWithoutTypeRowsOrWithFailedDownloadsEndAndKeepTheStoredImages() throws IOException {
        db.insertEventType("1", "Welcome", "event_welcome.png");
        try (FileOutputStream out = app.openFileOutput("event_welcome.png", Context.MODE_PRIVATE)) {
            // Writes six bytes, "stored", which must still be the file's length after the failed
            // sync.
            out.write("stored".getBytes(StandardCharsets.UTF_8));
        }
        AppHost host = accountList();
        // the lists come as an error page, the images not at all
        webApi(path -> path.endsWith(".ashx") ? "<html><body>Server Error</body></html>" : null);

        host.menu("syncroomimage");
        assertTrue(host.current() instanceof HomeListActivity);
        // The event-type row stays as stored.
        assertEquals("event_welcome.png", db.getEventTypes()[0][2]);
        assertEquals(6, new File(app.getFilesDir(), "event_welcome.png").length());

        // no country list came, so Sync has nothing to send
        host.menu("syncchannelimage").click("btnrgbadd");
        // With nothing to send, the channel image screen stays open.
        assertTrue(host.current() instanceof SyncFavouriteImage);
    }
}
