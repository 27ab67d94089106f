/*
 * Stand-in for Google Analytics' HitBuilders: each builder makes the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders fill a parameter map through chained setters; build returns a copy that later setters
 * leave unchanged.
 */
public class HitBuilders {

    public static class HitBuilder {

        protected final Map<String, String> mParams = new HashMap<String, String>();

        public Map<String, String> build() {
            return new HashMap<String, String>(mParams);
        }
    }

    public static class AppViewBuilder extends HitBuilder {

        public AppViewBuilder() {
            mParams.put("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("&el", label);
            return this;
        }
    }
}
