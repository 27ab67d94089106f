package com.selbero.azimov.util;

/**
 * Page views and page events, sent through Analytics (which prefixes them with the pid).
 */
public class AnalyticsUtils {

    private static AnalyticsUtils sInstance;

    /**
     * The instance is created on first use. The method is synchronized so two threads cannot
     * create two instances.
     */
    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public void trackPageView(String pageUri) {
        Analytics.getInstance().trackScreen(pageUri);
    }

    /**
     * The event's category is the page and its category, its label the value.
     */
    public void trackEvent(String pageUri, String category, String action, int value) {
        // Page "home", category "menu" and value 3 give category "home/menu" and label "3".
        Analytics.getInstance().trackEvent(pageUri + "/" + category, action, Integer.toString(value));
    }
}
