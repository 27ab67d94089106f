package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image as wide as it is allowed, as high as its picture's proportions make it, up to the
 * maximum height.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // No drawable, or one without an intrinsic width, such as a colour, falls back to normal
        // measuring and avoids dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // With width 1080 and a 400×300 picture: 1080 * 300 / 400 = 810, then capped at the
            // maximum height; integer division rounds down.
            int height = Math.min(width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth(), getMaxHeight());
            setMeasuredDimension(width, height);
        }
    }
}
