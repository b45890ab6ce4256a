/*
 * Checks NotificationDatabase on the application context. After two inserts, both count as rows, a
 * stored token is found and an unknown one is not. Calling onUpgrade from version 1 to 2 on its
 * writable database leaves the table empty.
 */
package com.jalsatix.ragdoll.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDatabaseTest {
    @Test
    public void storesTokensAndUpgradeEmptiesTheTable() {
        NotificationDatabase database = new NotificationDatabase(RuntimeEnvironment.getApplication());
        database.insert("first", 1L);
        database.insert("second", 2L);
        assertTrue(database.hasToken("first"));
        assertFalse(database.hasToken("third"));
        assertEquals(2, database.numberOfRows());
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertEquals(0, database.numberOfRows());
    }
}
