package com.pritelor.core.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.Controller;

import java.io.File;
import java.util.Date;

/**
 * The central model: the selected pid, its schedule database and the local store.
 */
public class Model {

    private static Model sInstance = null;

    private final Context mContext;
    private EventbaseDB mScheduleDb = null;
    private int mScheduleDbRevision = -1;
    private Store mLocalStore = null;
    private TabDefinition[] mFavoriteTabs = null;

    private Model(Context context) {
        mContext = context;
        SqliteDB.initialize(context);
        // Auth is created only if nothing has initialized it yet.
        if (Auth.sharedInstance() == null) {
            Auth.initialize(context);
        }
    }

    public static synchronized Model sharedInstance() {
        if (sInstance == null) {
            // Built on first use from the controller's context; synchronized so only one instance
            // is ever made.
            sInstance = new Model(Controller.getContext());
        }
        return sInstance;
    }

    /** The app's "now" */
    @NonNull
    public static Date currentDateTime() {
        return new Date();
    }

    /** The wall clock, used to stamp writes */
    @NonNull
    public static Date systemDateTime() {
        return new Date();
    }

    /** The device's last known location, or null */
    @Nullable
    public static Location currentLocation() {
        try {
            LocationManager manager = (LocationManager) sharedInstance().mContext.getSystemService(Context.LOCATION_SERVICE);
            // The passive provider reports a fix other apps already obtained; null when there is
            // none.
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (SecurityException e) {
            Log.e(Model.class, Log.currentMethodName(), e);
            return null;
        }
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

    @Nullable
    public String getSelectedPid() {
        return ConfigReader.getDefaultPid(mContext);
    }

    /**
     * The schedule database of the selected pid, or null before it is downloaded. A newer revision
     * recorded in Prefs is opened in place of the current one, and the caches built from the old one
     * are dropped.
     */
    @Nullable
    public synchronized SqliteDB getScheduleDb() {
        String pid = getSelectedPid();
        // -1 stands for no pid and matches the starting revision; Prefs gives 0 before the first
        // download.
        int revision = pid == null ? -1 : Prefs.sharedInstance().getPidRevision(EventbaseDB.Type.SCHEDULE, pid);
        // Reopens when nothing is open or Prefs holds another revision, e.g. after a download
        // moves it from 3 to 4.
        if (mScheduleDb == null || revision != mScheduleDbRevision) {
            EventbaseDB db = pid == null ? null : EventbaseDB.openWithTypeAndPid(mContext, EventbaseDB.Type.SCHEDULE, pid);
            // If the new file fails to open, the old database stays in use and its revision is
            // kept, so the next call tries again.
            if (db != null) {
                if (mScheduleDb != null) {
                    // The old database is closed only after the new one has opened.
                    mScheduleDb.close();
                }
                mScheduleDb = db;
                mScheduleDbRevision = revision;
                // Tabs, cached objects and memory caches were built from the old file, so they are
                // dropped with it.
                mFavoriteTabs = null;
                if (mLocalStore != null) {
                    mLocalStore.clearObjectCache();
                    mLocalStore.resetMemoryCaches();
                }
                // Auth is told of every newly opened schedule database.
                Auth.sharedInstance().dbOpened(EventbaseDB.Type.SCHEDULE, false);
            }
        }
        return mScheduleDb;
    }

    /** The store of the selected pid's user data; its file is created on first use */
    @NonNull
    public synchronized Store getLocalStore() {
        if (mLocalStore == null) {
            String pid = getSelectedPid();
            File path = Store.pathForTypeAndPid(mContext, Store.Type.LOCAL, pid);
            try {
                // Creates the empty file when it is absent; a failure is logged and opening is
                // still attempted.
                path.createNewFile();
            } catch (Exception e) {
                Log.e(this, Log.currentMethodName(), e);
            }
            // set before open, so helpers created while the store migrates get this store
            mLocalStore = new LocalStore(path, pid);
            mLocalStore.open();
        }
        return mLocalStore;
    }

    @NonNull
    public synchronized TabDefinition[] getFavoriteTabs() {
        getScheduleDb(); // a newly opened database drops the tabs read from the old one
        if (mFavoriteTabs == null) {
            mFavoriteTabs = TabDefinition.forFavorites(mContext);
        }
        return mFavoriteTabs;
    }

    /** True once the current time is past the end of the last event */
    public boolean isEventOver() {
        DataObject last = Schedule.helper().getLastByTimeStart();
        Date stop = last == null ? null : last.getTimeStopDefaulted();
        // False when there are no events or the last one has no stop time.
        return stop != null && currentDateTime().after(stop);
    }

    public boolean getTypeHasAccessRestriction(@NonNull DataObject obj) {
        return obj.doTypeHasAccessRestriction();
    }
}
