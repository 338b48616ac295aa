/*
 * Checks DbHelper on a fresh Robolectric database: the empty results that callers test for, the
 * login and current-home rows after inserts, and that close shuts a database handed out earlier.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void storedAccountIsTheCurrentHomeAndAnEmptyDbGivesWhatCallersTest() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        // On an empty store, both string lookups give "" and the array lookup gives null.
        assertEquals("", db.getCurrentHome());
        assertEquals("", db.getLoginByHomeName("Villa"));
        assertNull(db.getLoginDetailsByHome(7));

        db.insertLoginDetail("user@example.com", 7, "Villa", 3, "Y");
        db.insertCurrentHome(7, 3);

        assertEquals("7:3", db.getCurrentHome());
        assertEquals("user@example.com:7:Villa:3", db.getLoginByHomeName("Villa"));
        // Rows come back as arrays of columns; [0][0] is the first row's email.
        assertEquals("user@example.com", db.getLoginDetailsByHome(7)[0][0]);
    }

    @Test
    public void closeClosesTheOpenDatabase() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase open = db.getWritableDatabase();
        db.close();
        assertFalse(open.isOpen());
    }
}
