package com.selbero.azimov.model.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single event bus. Events posted from a background thread are delivered on the main
 * thread.
 */
public class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    /**
     * Registering an object that is already registered does nothing.
     */
    public static void register(Object object) {
        try {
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

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
