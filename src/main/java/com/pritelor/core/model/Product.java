package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Reflect;
import com.selbero.calgarystampede.BuildConfig;

/**
 * Describes the product the app is built as. The instance is the product's ProductCustom, found by
 * name from the application id; a plain Product stands in when there is none.
 */
public class Product {

    private static Product sInstance = null;

    protected final Context mContext;

    public Product(Context context) {
        mContext = context;
    }

    public static synchronized Product getInstance() {
        if (sInstance == null) {
            Context context = Controller.getContext();
            try {
                // The class must be named <applicationId>.ProductCustom and have a public
                // constructor taking a Context.
                Class<?> custom = Class.forName(BuildConfig.APPLICATION_ID + ".ProductCustom");
                sInstance = (Product) custom.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                Log.e(Product.class, Log.currentMethodName(), e);
                sInstance = new Product(context);
            }
        }
        return sInstance;
    }

    public boolean isCalgaryStampede() {
        return false;
    }

    /** A test build of a single event, set by the string resource "is_test_single" */
    public boolean isTestSingle() {
        return Reflect.getResourceBoolean(mContext, "is_test_single", false);
    }

    public boolean isGartner() {
        return false;
    }

    @Nullable
    public String getDbEncryptionSecret() {
        // No secret by default.
        return null;
    }

    /**
     * A product-specific lister for the helper, or null to use the one named after the helper class
     */
    @Nullable
    public DataObjectLister listerForHelper(DataObject helper) {
        return null;
    }
}
