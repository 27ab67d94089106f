/*
 * Runs actions on a queue thread owned by each Authority instance and keeps one AuthCredentials
 * per credential group. enqueue hands an action to the QueuedThread. perform calls doPerform and
 * turns any Throwable into a failure on that action. doPerform dispatches by type: database
 * updates go to EventbaseDBUpdater, and favorite updates go to updateFavorite, which either
 * enqueues a registration first or sets the degree on the object's store. Credentials are keyed by
 * config cid and class simple name, plus the pid when loginIsPerPid is true. They are created and
 * loaded lazily under a lock on the map.
 */
package com.pritelor.core.auth;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.AppError;
import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.KV;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Store;
import com.pritelor.core.model.TabDefinition;
import com.pritelor.core.service.EventbaseDBUpdater;
import com.pritelor.core.util.HttpRequest;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.QueuedThread;

import java.util.HashMap;

import org.json.JSONObject;

public class Authority {

    /**
     * Keyed by the group string built in credentialsForPid; every access synchronizes on this map.
     */
    private final HashMap<String, AuthCredentials> mCredentialsByGroup = new HashMap<>();
    private final QueuedThread mQueue;

    protected Authority() {

        // The thread name ends with the subclass simple name, so queues of different subclasses
        // are told apart.
        mQueue = new QueuedThread("eb." + getClass().getSimpleName());

    }

    public Auth.Strategy getDefaultLoginStrategy() {

        return Auth.Strategy.DEFAULT;

    }

    public boolean supportsStrategy(Auth.Strategy strategy) {

        return true;

    }

    /**
     * When true, credentials are kept per pid; the base returns false, so all pids share one group
     * per cid and class.
     */
    public boolean loginIsPerPid() {

        return false;

    }

    @NonNull
    public AuthCredentials currentCredentials() {

        return credentialsForPid(Model.sharedInstance().getSelectedPid());

    }

    @NonNull
    public AuthCredentials credentialsForAction(@NonNull AuthAction action) {

        return credentialsForPid(action.getAuthPid());

    }

    @NonNull
    public AuthCredentials credentialsForPid(@Nullable String pid) {

        // Requires Auth.initialize to have run; otherwise sharedInstance() is null and this line
        // throws NullPointerException.
        Context context = Auth.sharedInstance().getContext();

        String group;
        if (loginIsPerPid() == true) {

            if (pid == null || pid.length() == 0) {

                // Only logged: execution continues and the key is still built, ending in "null" or
                // an empty part.
                Log.e(this, Log.currentMethodName() + ": Need a PID set");

            }

            // For example, cid "c1", class AuthorityEventbase and pid "p7" give
            // "c1:::AuthorityEventbase:::p7".
            group = ConfigReader.getCid(context) + ":::" + getClass().getSimpleName() + ":::" + pid;

        } else {

            group = ConfigReader.getCid(context) + ":::" + getClass().getSimpleName();

        }

        // Lookup, creation and load all run inside the lock, so concurrent callers for one group
        // get the same instance and load runs once per group for the life of this Authority.
        synchronized (mCredentialsByGroup) {

            AuthCredentials credentials = mCredentialsByGroup.get(group);
            if (credentials == null) {

                credentials = new AuthCredentials(group, this);
                mCredentialsByGroup.put(group, credentials);
                credentials.load();

            }

            return credentials;

        }

    }

    /**
     * Stores the JSON as a string on the credentials chosen by the action's pid, then persists it.
     */
    public void updateUserDataJso(@NonNull JSONObject userDataJso, @NonNull AuthAction action) {

        AuthCredentials credentials = credentialsForAction(action);
        credentials.setUserData(userDataJso.toString());
        credentials.save();

    }

    public @Nullable Authority getCustomStrategyAuthority() {

        return null;

    }

    public String getDefaultUserAgent() {

        return getClass().getSimpleName();

    }

    public String getUserDefaultLanguage() {

        return "en";

    }

    @CallSuper
    public void handleFailure(@Nullable HttpRequest request, @NonNull AuthAction action, boolean allowReauth) {

        action.failure(new AppError("Fix me"));

    }

    public boolean supports(@NonNull AuthAction action) {

        return true;

    }

    public void enqueue(@NonNull AuthAction action) {

        mQueue.enqueue(action);

    }

    /**
     * Catching Throwable, including Errors, means a failing doPerform reports through
     * action.failure instead of propagating to the caller.
     */
    void perform(@NonNull AuthAction action) {

        try {

            doPerform(action);

        } catch (Throwable t) {

            action.failure(new AppError("Failed", t));

        }

    }

    /**
     * Other action types are ignored here so that subclasses can handle them after calling super.
     * The casts rely on each action's type matching its class.
     */
    @CallSuper
    protected void doPerform(@NonNull AuthAction action) throws Exception {

        switch (action.getType()) {

            case ACTION_DB_UPDATE:
                EventbaseDBUpdater.downloadChanges((ActionDBUpdate)action);
                break;

            case ACTION_FAVORITE_UPDATE:
                updateFavorite((ActionFavoriteUpdate)action);
                break;

        }

    }

    public void reloginSsoBecauseServerMergesPidInProfile(String oldPid) {

        // Do nothing in base

    }

    /**
     * An object that needs registration gets a separate ACTION_REGISTER action whose outcome is
     * forwarded to this action via handle, and no local favorite is set in that branch. A null
     * object returns without calling success or failure.
     */
    @CallSuper
    protected void updateFavorite(final ActionFavoriteUpdate action) {

        DataObject obj = action.getObj();
        if (obj != null) {

            if (obj.getRegistrationRequired() == true) {

                // Register first, then report the result on the favorite action
                AuthAction reg = new AuthAction(AuthAction.Type.ACTION_REGISTER, obj, new AuthAction.IListener() {

                    @Override
                    public void complete(@NonNull AuthAction registerAction, boolean successful, @Nullable AppError error) {

                        action.handle(successful, error);

                    }

                });

                reg.enqueue();

            } else {

                localUpdateFavorite(action);

            }

        }

    }

    @CallSuper
    protected void localUpdateFavorite(ActionFavoriteUpdate action) {

        DataObject obj = action.getObj();
        if (obj == null) {

            action.failure(new AppError("Could not set favorite", new Throwable("Null object")));
            return;

        }

        Store store = obj.getStore();
        if (store == null) {

            action.failure(new AppError("Could not set favorite", new Throwable("Null object store")));
            return;

        }

        // The target degree only matters when toggle is false; toggling overwrites it below.
        int favoriteDegree = action.getTargetDegree();
        boolean toggle = action.getToggle();

        int faveDegreeCount = getFaveDegreeCount(obj);

        if (toggle == true) {

            // Toggling cycles through degrees: with a count of 3, current 2 becomes 3, which wraps
            // to 0, and current 0 becomes 1.
            favoriteDegree = obj.getFavoriteDegree() + 1;
            if (favoriteDegree >= faveDegreeCount) {

                favoriteDegree = 0;

            }

        } else {

            // The count is an exclusive upper bound, so with a count of 3 a target of 3 fails and
            // 2 is accepted.
            if (favoriteDegree >= faveDegreeCount) {

                action.failure(new AppError("Could not set favorite", new Throwable("Degree is out of range")));
                return;

            }

        }

        store.setFavorite(obj, favoriteDegree, 0, null, true);
        action.success();

    }

    /**
     * The first favorite tab whose type list contains the object's details display type decides
     * the count. If no tab matches, the configured maximum is used.
     */
    public int getFaveDegreeCount(@NonNull DataObject obj) {

        TabDefinition[] tabs = Model.sharedInstance().getFavoriteTabs();
        for (TabDefinition tab : tabs) {

            String[] types = tab.getTypes();
            for (String type : types) {

                if (type.equals(obj.getDetailsDisplayType()) == true) {

                    return tab.getMaxFavoriteDegree();

                }

            }

        }

        return KV.CONFIG_favorite_degree_max();

    }

    public @Nullable String stringPropertyForKey(@Nullable String key) {

        return null;

    }

}
