package com.selbero.azimov.model.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.selbero.azimov.util.Util;

/**
 * The app's single event bus. Events posted from a background thread are delivered on the main
 * thread.
 */
public class BusProvider {

    /**
     * One bus for the whole process. Every subscriber and poster must use this instance, or events
     * never meet their subscribers.
     */
    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    /**
     * Registering an object that is already registered does nothing.
     */
    public static void register(Object object) {
        try {
            // Otto throws IllegalArgumentException when the same object is registered twice. That
            // case is swallowed here.
            BUS.register(object);
        } catch (IllegalArgumentException e) {
            // already registered
        }
    }

    /**
     * Unregistering an object that is not registered does nothing.
     */
    public static void unregister(Object object) {
        try {
            BUS.unregister(object);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public static void post(Object event) {
        BUS.post(event);
    }

    private static class MainThreadBus extends Bus {

        MainThreadBus() {
            // ANY lifts Otto's main-thread check, so register and unregister work from any thread.
            // Delivery is moved to the main thread in post.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls Bus.post directly. Calling post here would queue the event again and
                    // never deliver it.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
