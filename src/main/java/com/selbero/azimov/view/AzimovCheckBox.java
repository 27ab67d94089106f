package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;

import com.selbero.azimov.util.CustomFont;

/**
 * A check box in the app's font.
 */
public class AzimovCheckBox extends CheckBox {

    public AzimovCheckBox(Context context) {
        super(context);
        // Applied once at construction; a later setTypeface call replaces it.
        CustomFont.getInstance(context).applyfont(this);
    }
}
