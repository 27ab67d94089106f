/*
 * Opens SqliteDB files in a temporary folder, each with a table t. It checks that resetDb leaves a
 * working, empty connection that can attach another database again, and that dump writes SQL the
 * sqlite3 command-line tool replays into the same rows.
 */
package com.pritelor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A reset database reopens empty and can attach again; a dump runs as a script. */
@RunWith(RobolectricTestRunner.class)
public class SqliteDBTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The alias fills all three name arguments and the file name; an attached database is then
     * addressed by it as a schema, as in other_db.t.
     */
    private SqliteDB open(String alias) throws Exception {
        File file = folder.newFile(alias + ".sqlite");
        SqliteDB db = new SqliteDB(alias, alias, alias, file, null);
        db.open();
        db.execute("CREATE TABLE t (id INTEGER, s TEXT)");
        return db;
    }

    @Test
    public void resetReopensAndAttachesAgain() throws Exception {
        SqliteDB main = open("main_db");
        SqliteDB other = open("other_db");
        other.execute("INSERT INTO t VALUES (1, 'one')");
        assertTrue(main.attach(other));
        main.resetDb();
        long end = System.currentTimeMillis() + 5000;
        while (!main.goodConnection() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(main.goodConnection());
        // No table t in sqlite_master shows the reset dropped main's content.
        assertEquals(0, main.getInt("SELECT COUNT(*) FROM sqlite_master WHERE name = 't'"));
        assertTrue(main.attach(other));
        assertEquals(1, main.getInt("SELECT COUNT(*) FROM other_db.t"));
    }

    @Test
    public void dumpRunsAsScript() throws Exception {
        SqliteDB db = open("dumped");
        // Row 1 holds a quote and a comma and row 2 a NULL, so the dump must escape and write both
        // correctly for the script to run.
        db.execute("INSERT INTO t VALUES (1, ?), (2, NULL)", "it's, a test");
        File dump = folder.newFile("dump.sql");
        db.dump(dump);
        File copy = new File(folder.getRoot(), "copy.sqlite");
        // With -bail sqlite3 stops at the first failing statement and exits nonzero, so exit code
        // 0 means every statement ran; sqlite3 must be on the PATH.
        Process sqlite = new ProcessBuilder("sqlite3", "-bail", copy.getPath()).redirectInput(dump).start();
        assertEquals(0, sqlite.waitFor());
        SqliteDB read = new SqliteDB("copy", "copy", "copy", copy, null);
        read.open();
        assertEquals("it's, a test", read.getString("SELECT s FROM t WHERE id = 1"));
        assertEquals(2, read.getInt("SELECT COUNT(*) FROM t"));
    }
}
