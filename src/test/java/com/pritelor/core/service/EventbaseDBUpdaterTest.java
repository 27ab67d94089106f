/*
 * Downloads the event database once through the usual server to record a baseline revision and
 * navigation row count. It then points XomoAPI at two failing servers in turn and checks that each
 * failed update leaves the revision, the rows and the temp database file as they were. The
 * update() helper enqueues ActionDBUpdate and idles the main looper until its listener reports.
 * The finally block stops the local server and calls TestServer.ensure() again for later tests.
 */
package com.pritelor.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pritelor.core.AppError;
import com.pritelor.core.auth.ActionDBUpdate;
import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.model.EventbaseDB;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.XomoAPI;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * The event database download (ActionDBUpdate through EventbaseDBUpdater and XomoAPI): a download that fails
 * leaves the live database as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class EventbaseDBUpdaterTest {

    @Test
    public void failedDownloadKeepsLiveDatabase() throws Exception {
        TestServer.ensure();
        // The baseline must succeed, or comparing before and after proves nothing.
        assertTrue(update());
        Context context = Model.sharedInstance().getContext();
        String pid = Model.sharedInstance().getSelectedPid();
        int revision = Prefs.sharedInstance().getPidRevision(EventbaseDB.Type.SCHEDULE, pid);
        int rows = Model.sharedInstance().getScheduleDb().getInt("SELECT COUNT(*) FROM navigation");

        // a newer version is announced, then its content breaks off
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The version query gets revision + 1 (revision 5 answers "6"), so the app sees a newer
        // database and starts downloading. Every other request announces 100000 bytes but writes
        // 10, so the content breaks off.
        server.createContext("/", exchange -> {
            boolean version = exchange.getRequestURI().getQuery().contains("method=db_version");
            // With HttpServer a length of 0 sends the short version answer chunked.
            exchange.sendResponseHeaders(200, version ? 0 : 100000);
            exchange.getResponseBody().write(version ? ("" + (revision + 1)).getBytes() : new byte[10]);
            exchange.close();
        });
        server.start();
        try {
            // The second root, port 1 on localhost, has nothing listening, so there the failure
            // comes from the connection itself rather than a cut-off body.
            for (String root : new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/", "http://127.0.0.1:1/" }) {
                XomoAPI.DEBUG_API_ROOT = root;
                assertFalse(update());
                assertEquals(revision, Prefs.sharedInstance().getPidRevision(EventbaseDB.Type.SCHEDULE, pid));
                assertEquals(rows, Model.sharedInstance().getScheduleDb().getInt("SELECT COUNT(*) FROM navigation"));
                // A failed download must also remove its temp database, not just leave the live
                // one alone.
                assertFalse(new File(Database.getTempDbPath(context)).exists());
            }
        } finally {
            server.stop(0);
            TestServer.ensure();
        }
    }

    /** Runs the update of the pid's database and waits for its outcome. */
    private static boolean update() throws Exception {
        // An array lets the anonymous listener set the outcome; null means none has arrived yet.
        final Boolean[] result = new Boolean[1];
        new ActionDBUpdate(Model.sharedInstance().getSelectedPid(), new AuthAction.IListener() {
            @Override
            public void complete(AuthAction action, boolean successful, AppError error) {
                result[0] = successful;
            }
        }).enqueue();
        // Up to 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so
        // callbacks posted to it run.
        for (int i = 0; i < 400 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // If time runs out, result[0] is still null and unboxing it throws, which fails the test.
        return result[0];
    }
}
