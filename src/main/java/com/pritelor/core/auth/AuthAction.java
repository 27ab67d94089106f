/*
 * Wraps a typed request and an optional target object so the default authority can queue and run
 * it. enqueue hands the action over, the queue calls run, and run asks the authority to perform
 * it. The performer reports back through success, failure or handle. Completion is posted to the
 * main looper, so the listener runs on the UI thread. With no listener the outcome is dropped,
 * though failures are still logged.
 */
package com.pritelor.core.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.AppError;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;

/**
 * One unit of work for the default authority, run on its queue. The listener hears the outcome
 * on the main thread.
 */
public class AuthAction implements Runnable {

    public enum Type {
        ACTION_DB_UPDATE,
        ACTION_FAVORITE_UPDATE,
        ACTION_REGISTER,
        ACTION_SHARE_MY_SCHEDULE
    }

    public interface IListener {
        void complete(@NonNull AuthAction action, boolean successful, @Nullable AppError error);
    }

    private final Type mType;
    @Nullable
    private final DataObject mObj;
    @Nullable
    private final IListener mListener;

    public AuthAction(@NonNull Type type, @Nullable DataObject obj) {
        this(type, obj, null);
    }

    public AuthAction(@NonNull Type type, @Nullable DataObject obj, @Nullable IListener listener) {
        mType = type;
        mObj = obj;
        mListener = listener;
    }

    @NonNull
    public Type getType() {
        return mType;
    }

    @Nullable
    public DataObject getObj() {
        return mObj;
    }

    /**
     * Defaults to the selected pid. ActionDBUpdate overrides it to return the pid it was built
     * with.
     */
    public String getAuthPid() {
        return Model.sharedInstance().getSelectedPid();
    }

    @NonNull
    private Authority getAuthority() {
        // The authority is looked up on each call, not cached, so supported, enqueue and run each
        // use whichever authority is the default at that moment.
        return Auth.sharedInstance().getDefaultAuthority();
    }

    public boolean supported() {
        return getAuthority().supports(this);
    }

    public void enqueue() {
        getAuthority().enqueue(this);
    }

    @Override
    public void run() {
        getAuthority().perform(this);
    }

    public void success() {
        complete(true, null);
    }

    public void failure(@Nullable AppError error) {
        // The error may be null. It is logged with the action type before the listener hears of
        // it.
        Log.e(this, Log.currentMethodName() + " " + mType, error);
        complete(false, error);
    }

    public void handle(boolean successful, @Nullable AppError error) {
        if (successful) {
            success();
        } else {
            failure(error);
        }
    }

    private void complete(final boolean successful, @Nullable final AppError error) {
        if (mListener != null) {
            // A Handler on the main looper makes the callback run on the UI thread even when
            // perform finishes on a worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.complete(AuthAction.this, successful, error);
                }
            });
        }
    }
}
