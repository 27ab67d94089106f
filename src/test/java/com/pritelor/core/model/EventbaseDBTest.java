/*
 * Checks how EventbaseDB lays out database files and reads stored encryption keys. Files are named
 * by type, pid and revision in a per-type-and-pid folder; cleanupRevisions must leave revision 0
 * and the one it is given. An attendee database built here with only an info table must open with
 * the attendee type, alias and version. The key cases cover null, plain and prefixed stored forms.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Event database files by type, pid and revision, and the stored encryption-key forms. */
@RunWith(RobolectricTestRunner.class)
public class EventbaseDBTest {

    @Test
    public void pathsAndOldRevisions() throws Exception {
        Context context = Model.sharedInstance().getContext();
        // Expected layout: databases/<pid>_<type>/<pid>_<type>_<revision>.sqlite.
        assertTrue(EventbaseDB.pathForTypePidAndRevision(context, EventbaseDB.Type.ATTENDEE, "42", 3).getPath()
                .endsWith("/databases/42_attendee/42_attendee_3.sqlite"));
        // Creates empty files for revisions 0 to 3 of one schedule database.
        for (int revision = 0; revision < 4; revision++) {
            EventbaseDB.pathForTypePidAndRevision(context, EventbaseDB.Type.SCHEDULE, "42", revision).createNewFile();
        }
        // Keeping revision 3 removes 1 and 2, while revision 0 is left in place.
        EventbaseDB.cleanupRevisions(context, EventbaseDB.Type.SCHEDULE, "42", 3);
        String[] left = EventbaseDB.folderForTypeAndPid(context, EventbaseDB.Type.SCHEDULE, "42").list();
        Arrays.sort(left);
        assertEquals(Arrays.asList("42_schedule_0.sqlite", "42_schedule_3.sqlite"), Arrays.asList(left));
    }

    @Test
    public void attendeeDatabaseOpensAsAttendee() throws Exception {
        Context context = Model.sharedInstance().getContext();
        File file = EventbaseDB.pathForTypePidAndRevision(context, EventbaseDB.Type.ATTENDEE, "43", 0);
        file.getParentFile().mkdirs();
        // Builds a bare attendee database whose only table is info, holding its version.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE info (key TEXT, value TEXT)");
        db.execSQL("INSERT INTO info VALUES ('version', '7')");
        db.close();
        // Opening by type and pid finds the revision 0 file made above.
        EventbaseDB attendees = EventbaseDB.openWithTypeAndPid(context, EventbaseDB.Type.ATTENDEE, "43");
        assertEquals(EventbaseDB.Type.ATTENDEE, attendees.getType());
        assertEquals("attendee_db", attendees.getAlias());
        assertEquals("7", attendees.getVersion());
    }

    @Test
    public void encryptionKeyForms() {
        EventbaseDB.Type type = EventbaseDB.Type.SCHEDULE;
        // A null key stays null and a plain key comes back unchanged.
        assertNull(EventbaseDB.getEncryptionKey(type, null));
        assertEquals("secret", EventbaseDB.getEncryptionKey(type, "secret"));
        // A numeric prefix of 0 or 7 before ::: is stripped, while a non-numeric prefix is kept as
        // part of the key.
        assertEquals("secret", EventbaseDB.getEncryptionKey(type, "0:::secret"));
        assertEquals("x:::secret", EventbaseDB.getEncryptionKey(type, "x:::secret"));
        assertEquals("secret", EventbaseDB.getEncryptionKey(type, "7:::secret"));
        // algorithm 1 needs the product's secret; without one the stored key is used as it is
        assertEquals("secret", EventbaseDB.getEncryptionKey(type, "1:::secret"));
    }
}
