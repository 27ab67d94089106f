package com.pritelor.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view of the row layouts; it takes its font, colour and size from the theme and the
 * layout attributes.
 */
public class ThemedTextView extends TextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        // Inflating from layout XML goes through this two-argument constructor.
        super(context, attrs);
    }
}
