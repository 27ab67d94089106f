package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A button of a bottom bar: its title over an optional icon. The bar shares its width among them.
 */
public class BarItem extends Button {

    private BarItem(Context context) {
        // Borderless, so the items blend into the bar's own background.
        super(context, null, android.R.attr.borderlessButtonStyle);
    }

    public static class BarItemBuilder {

        private final String mTitle;

        private final Drawable mIcon;

        private View.OnClickListener mOnClickListener;

        private ViewGroup mBar;

        public BarItemBuilder(String title, Drawable icon) {
            mTitle = title;
            mIcon = icon;
        }

        public BarItemBuilder onClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
            return this;
        }

        public BarItemBuilder addToBar(ViewGroup bar) {
            mBar = bar;
            return this;
        }

        /**
         * Makes the item and adds it to the bar given to addToBar.
         */
        public BarItem build() {
            // addToBar must be called first; without a bar this throws a NullPointerException.
            BarItem item = new BarItem(mBar.getContext());
            item.setText(mTitle);
            // The icon sits above the title; a null icon leaves the title alone.
            item.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
            item.setOnClickListener(mOnClickListener);
            // Width 0 with weight 1 splits the bar's width evenly: three items get a third each.
            mBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            return item;
        }
    }
}
