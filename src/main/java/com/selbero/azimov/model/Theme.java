/*
 * Resolves themed drawables, colors and dimensions, by resource id or, through Reflect, by
 * resource name, so a product can override a look by defining a resource with that name. Each
 * small builder holds a context plus an id or name set by chained calls, and resolves only when
 * its final method is called.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Themed resources, looked up by id or by name (a product defines a name to override a look).
 */
public class Theme {

    private static boolean isType(Context context, int resId, String type) {
        // Compares the type part of the resource's name, for example "color" for an R.color id or
        // "dimen" for an R.dimen id.
        return type.equals(context.getResources().getResourceTypeName(resId));
    }

    /**
     * A drawable from a drawable or color resource.
     */
    public static class DrawableBuilder {

        private Context mContext;

        private int mResId;

        private String mName;

        public static DrawableBuilder with(Context context) {
            DrawableBuilder result = new DrawableBuilder();
            result.mContext = context;
            return result;
        }

        public DrawableBuilder res(int resId) {
            mResId = resId;
            return this;
        }

        public DrawableBuilder name(String resourceName) {
            mName = resourceName;
            return this;
        }

        /**
         * Null when no such resource exists.
         */
        public Drawable build() {
            // A name takes precedence over an id. A drawable of that name is preferred, and a
            // color of that name is tried only when no drawable exists; the color is then wrapped
            // in a ColorDrawable.
            if (mName != null) {
                Drawable drawable = Reflect.getResourceDrawable(mContext, mName);
                Integer color = drawable == null ? Reflect.getResourceColor(mContext, mName) : null;
                return color != null ? new ColorDrawable(color) : drawable;
            }
            // A color id becomes a ColorDrawable of that color. An unset id of 0 skips the type
            // lookup and goes straight to Reflect.
            if (mResId > 0 && isType(mContext, mResId, "color")) {
                return new ColorDrawable(mContext.getResources().getColor(mResId));
            }
            return Reflect.getResourceDrawable(mContext, mResId);
        }
    }

    public static class GetColor {

        private Context mContext;

        private int mResId;

        public static GetColor with(Context context) {
            GetColor result = new GetColor();
            result.mContext = context;
            return result;
        }

        public GetColor res(int colorRes) {
            mResId = colorRes;
            return this;
        }

        public int getColor() {
            return mContext.getResources().getColor(mResId);
        }
    }

    /**
     * A dimension or integer resource.
     */
    public static class GetDimension {

        private Context mContext;

        private int mResId;

        public static GetDimension with(Context context) {
            GetDimension result = new GetDimension();
            result.mContext = context;
            return result;
        }

        public GetDimension res(int resId) {
            mResId = resId;
            return this;
        }

        public Integer getDimensionInt() {
            Resources res = mContext.getResources();
            // A dimension is converted to whole pixels, and any other resource is read as an
            // integer.
            return isType(mContext, mResId, "dimen") ? res.getDimensionPixelSize(mResId) : res.getInteger(mResId);
        }

        public float getDimensionFloat() {
            Resources res = mContext.getResources();
            // getDimension keeps the fractional pixel size that getDimensionPixelSize would round
            // away.
            return isType(mContext, mResId, "dimen") ? res.getDimension(mResId) : res.getInteger(mResId);
        }
    }

    /**
     * The drawable named baseName, shown as the drawable baseName + "_selected" when selected (and
     * also when pressed, if pressed is true); null when baseName names no drawable.
     */
    public static Drawable getDrawableSelector(Context context, String baseName, boolean pressed) {
        Drawable normal = Reflect.getResourceDrawable(context, baseName);
        if (normal == null) {
            return null;
        }
        Drawable selected = Reflect.getResourceDrawable(context, baseName + "_selected");
        // Without a _selected variant, the plain drawable is returned as it is.
        if (selected == null) {
            return normal;
        }
        StateListDrawable selector = new StateListDrawable();
        // The first matching state wins, so selected (and pressed) must be added before the empty
        // catch-all set that holds the normal drawable.
        selector.addState(new int[] { android.R.attr.state_selected }, selected);
        if (pressed) {
            selector.addState(new int[] { android.R.attr.state_pressed }, selected);
        }
        selector.addState(new int[0], normal);
        return selector;
    }

    /**
     * The drawable resource, a selector that follows the view's states.
     */
    public static Drawable getDrawableSelector(Context context, int drawableRes) {
        return Reflect.getResourceDrawable(context, drawableRes);
    }

    /**
     * The dimension named resourceName, else defaultDimenRes, in sp.
     */
    public static float getDimensionSp(Context context, String resourceName, int defaultDimenRes) {
        int resId = Reflect.getResourceId(context, "dimen", resourceName);
        Resources res = context.getResources();
        // A non-positive id means the name was not found, so the default resource is used.
        // Dividing pixels by scaledDensity gives sp; for example, 24 px at a scaled density of 1.5
        // gives 16 sp.
        return res.getDimension(resId > 0 ? resId : defaultDimenRes) / res.getDisplayMetrics().scaledDensity;
    }
}
