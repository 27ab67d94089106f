/*
 * Blocks the calling thread on two asynchronous XomoAPI calls, each waited on with its own
 * CountDownLatch. The reported version becomes a revision number, which maps to the path of the
 * live database file. The content is downloaded and renamed into that path only when no file
 * exists there yet. Only after the file is in place are the revision stored in Prefs, the other
 * revisions cleaned up and success reported. Each failure reports to the action and returns before
 * Prefs is touched.
 */
package com.pritelor.core.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pritelor.core.AppError;
import com.pritelor.core.auth.ActionDBUpdate;
import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.model.EventbaseDB;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.XomoAPI;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Brings the schedule database of a pid up to the content API's version through XomoAPI:
 * db_version, then db_content into the temporary path, which then becomes the live file of that
 * revision. A failed download leaves the live database as it was. Runs on the authority's queue
 * and waits there for the downloads.
 */
public class EventbaseDBUpdater {

    /**
     * Exception covers the InterruptedException that await can throw while this thread waits.
     */
    public static void downloadChanges(@NonNull ActionDBUpdate action) throws Exception {
        final Context ctx = Model.sharedInstance().getContext();
        final String pid = action.getAuthPid();
        final String cid = ConfigReader.getCid(ctx);

        // A one-element array lets the anonymous listener hand back its result. The latch's
        // countDown happens-before await returns, so the value written is seen after the wait.
        final String[] version = new String[1];
        final CountDownLatch versionDone = new CountDownLatch(1);
        XomoAPI.dbVersionAsync(ctx, pid, cid, new OnStringListener() {
            @Override
            public void onString(String result) {
                version[0] = result;
                versionDone.countDown();
            }
        });
        versionDone.await();
        // A null or non-numeric version gives -1. For example, " 42\n" is trimmed and gives 42.
        final int revision = StringUtil.intValue(version[0] == null ? null : version[0].trim(), -1);
        final File live = (revision < 0 ? null : EventbaseDB.pathForTypePidAndRevision(ctx, EventbaseDB.Type.SCHEDULE, pid, revision));
        if (live == null) {
            action.failure(new AppError("Could not get the database version of " + pid));
            return;
        }

        // When a file for this revision already exists, the download is skipped and only the
        // bookkeeping below runs.
        if (!live.exists()) {
            final boolean[] downloaded = new boolean[1];
            final CountDownLatch contentDone = new CountDownLatch(1);
            XomoAPI.dbContentAsync(ctx, pid, cid, true, null, new OnFinishListener() {
                @Override
                public void onFinish(boolean success) {
                    downloaded[0] = success;
                    contentDone.countDown();
                }
            });
            contentDone.await();
            // Short-circuiting means the temporary file is renamed only after a successful
            // download. A failed rename leaves no live file, so the next run downloads again.
            if (!downloaded[0] || !new File(Database.getTempDbPath(ctx)).renameTo(live)) {
                action.failure(new AppError("Could not download the database of " + pid));
                return;
            }
        }

        // The revision is recorded only once its file is in place, and before the cleanup that is
        // given that revision.
        Prefs.sharedInstance().setPidRevision(EventbaseDB.Type.SCHEDULE, pid, revision);
        EventbaseDB.cleanupRevisions(ctx, EventbaseDB.Type.SCHEDULE, pid, revision);
        action.success();
    }
}
