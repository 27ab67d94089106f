/*
 * Keeps one process-wide Auth created by initialize(context), which holds the context and a single
 * default Authority (an AuthorityEventbase). Authority reads the context through
 * sharedInstance().getContext() to build credential keys, so initialize must run before any
 * credentials lookup; until then sharedInstance() returns null. The other methods are hooks with
 * neutral defaults. Access checks return ACCESS_NO_EFFECT, capability checks return false, lookups
 * return null and lifecycle callbacks do nothing. @CallSuper on the callbacks means overrides must
 * still call them.
 */
package com.pritelor.core.auth;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.EventbaseDB;
import com.pritelor.core.util.Version;

public class Auth {

    /**
     * Each strategy pairs the name returned by toString and getName with a short prefix returned
     * by getPrefix.
     */
    public enum Strategy {
        DEFAULT("default", "xm"),
        CUSTOM("custom", "tct"),
        FACEBOOK("facebook", "fb"),
        LINKEDIN("linkedin", "li"),
        JANRAIN("janrain", "jr"),
        MICROSOFT_LIVE("microsoft_live", "msl");

        private String mName, mPrefix;

        Strategy(@NonNull String name, @NonNull String prefix) {

            mName = name;
            mPrefix = prefix;

        }

        @Override
        public String toString() {
            return mName;
        }

        public @NonNull String getName()  { return mName;   }
        public @NonNull String getPrefix() { return mPrefix; }

    }

    /**
     * Null until initialize runs; each call to initialize replaces it, dropping the previous
     * instance together with its default authority.
     */
    private static Auth sInstance = null;
    public static Auth sharedInstance() {
        return sInstance;
    }

    public static void initialize(@NonNull Context context) {

        sInstance = new Auth(context);

    }

    private final Context mContext;
    private final Authority mDefaultAuthority;

    private Auth(@NonNull Context context) {

        mContext = context;
        // Built once per Auth, so every caller of getDefaultAuthority shares this authority and
        // its credentials cache.
        mDefaultAuthority = new AuthorityEventbase();

    }

    /**
     * Package-private; Authority.credentialsForPid calls it to read the config cid when building
     * group keys.
     */
    @NonNull
    Context getContext() {

        return mContext;

    }

    @CallSuper
    public void activate() {

    }

    @CallSuper
    public void deactivate() {

    }

    @NonNull
    public Authority getDefaultAuthority() {

        return mDefaultAuthority;

    }

    @CallSuper
    public void dbOpened(EventbaseDB.Type type, boolean didCreate) {

    }

    @CallSuper
    public void appVersionChanged(Version previousVersion) {

    }

    /**
     * Levels returned by getFavoriteMode and getAccess; the base class only ever returns
     * ACCESS_NO_EFFECT.
     */
    public static final int ACCESS_NO_EFFECT = 0;
    public static final int ACCESS_DISABLED = 1;
    public static final int ACCESS_HIDDEN = 2;

    public int getFavoriteMode(@NonNull DataObject obj) {

        return ACCESS_NO_EFFECT;

    }

    public boolean canEditFavorite(@NonNull DataObject obj) {

        return false;

    }

    public void editFavoriteDialog(@NonNull DataObject obj) {

    }

    public boolean canFeedback(@NonNull DataObject obj) {

        return false;

    }

    public void permissionsChanged(@NonNull DataObject obj) {

    }

    /**
     * The restrictions string may be null; the base implementation ignores both arguments.
     */
    public int getAccess(@NonNull DataObject obj, @Nullable String restrictions) {

        return ACCESS_NO_EFFECT;

    }

    public @Nullable DataObject getAttendee(@NonNull DataObject obj) {

        return null;

    }

    public boolean isMyself(@NonNull DataObject obj) {

        return false;

    }

    public boolean getRegistrationRequired(@NonNull DataObject obj) {

        return false;

    }

    @CallSuper
    public void unitTestTeardown() {

    }

}
