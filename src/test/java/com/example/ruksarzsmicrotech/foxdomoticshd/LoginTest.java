package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    DbHelper db;

    @Before
    public void standIns() {
        StandIns.start(true);
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private AppHost logIn(String email, String password) {
        return AppHost.launch(LoginActivity.class, null)
                .type("txtemail", email).type("txtpassword", password).click("btnlogin");
    }

    @Test
    public void theDataAccountLogsInSyncsItsHomeAndOpensHome() {
        AppHost host = logIn("demo@example.com", "demo1234");
        assertTrue(host.current() instanceof HomeActivity);
        // The current home is stored as "1:1" and the status row's first colon-separated part is
        // Offline.
        assertEquals("1:1", db.getCurrentHome());
        assertEquals("Offline", db.getStatus(1).split(":")[0]);
        assertEquals("Off", db.getDefaultMode(1));
        assertEquals(AccountsTest.SYNCED, AccountsTest.counts(db));
        // SyncAllImages has fetched the home's 18 IR images and 3 channel icons
        List<String> files = Arrays.asList(RuntimeEnvironment.getApplication().fileList());
        assertEquals(21, files.size());
        // Besides the total of 21, both kinds of image must be present by name: two IR images and
        // two channel icons.
        assertTrue(files.containsAll(Arrays.asList("ir_power.png", "ir_volup.png", "ch_news24.png", "ch_sportsone.png")));
    }

    @Test
    public void aHomeWithoutFavouriteChannelsGetsItsIrImagesAndTheImageScreenCloses() {
        db.insertCurrentHome(1, 1);
        db.insertIrRemote("ir_power.png", 1, "127.0.0.2", "20DF10EF", 5, 1, 1, "1", 5, "Power");
        // SyncAllImages is launched directly with only one IR remote stored and no favourite
        // channels. A null current screen means it has finished, and ir_power.png must be the only
        // file written.
        AppHost host = AppHost.launch(SyncAllImages.class, null);
        assertNull(host.current());
        assertEquals("[ir_power.png]", Arrays.toString(RuntimeEnvironment.getApplication().fileList()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndStoresNothing() {
        AppHost host = logIn("demo@example.com", "wrong");
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("[Login Failed]", host.takeToasts().toString());
        // A refused login leaves getCurrentHome as the empty string and getAllLoginDetails as
        // null.
        assertEquals("", db.getCurrentHome());
        assertNull(db.getAllLoginDetails());
    }

    @Test
    public void anEmptyFieldGetsAToastAndSendsNothing() {
        AppHost host = logIn("demo@example.com", "");
        assertTrue(host.current() instanceof LoginActivity);
        // The empty password is caught on the screen, shown as a toast, and no home is stored.
        assertEquals("[Please enter Password]", host.takeToasts().toString());
        assertEquals("", db.getCurrentHome());
    }
}
