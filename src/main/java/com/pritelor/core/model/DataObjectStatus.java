/*
 * Broadcasts object changes to listeners kept in a static list of weak references. registerNotify
 * adds to the list. notify posts a task to the main looper that prunes cleared references and
 * calls each live listener.
 */
package com.pritelor.core.model;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tells registered listeners, on the main thread, that a data object changed (favorite, note,
 * permissions...). Listeners are held weakly, so a listener that is gone drops out by itself.
 */
public class DataObjectStatus {

    public interface IListener {
        void dataObjectChanged(DataObject obj);
    }

    private static final ArrayList<WeakReference<IListener>> sListeners = new ArrayList<WeakReference<IListener>>();

    public static void registerNotify(IListener listener) {
        synchronized (sListeners) {
            // Registering the same listener twice adds two entries, so it is called twice for each
            // change.
            sListeners.add(new WeakReference<IListener>(listener));
        }
    }

    public static void notify(final DataObject obj) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Live listeners are copied out under the lock and called after it is released. A
                // listener may therefore call registerNotify from its callback without disturbing
                // the iteration.
                ArrayList<IListener> listeners = new ArrayList<IListener>();
                synchronized (sListeners) {
                    for (Iterator<WeakReference<IListener>> it = sListeners.iterator(); it.hasNext(); ) {
                        IListener listener = it.next().get();
                        if (listener == null) {
                            it.remove();
                        } else {
                            listeners.add(listener);
                        }
                    }
                }
                for (IListener listener : listeners) {
                    listener.dataObjectChanged(obj);
                }
            }
        });
    }
}
