/*
 * A Switch built from code that takes the app's custom font from the shared CustomFont instance.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.Switch;

import com.selbero.azimov.util.CustomFont;

/**
 * A switch in the app's font.
 */
public class AzimovSwitch extends Switch {

    public AzimovSwitch(Context context) {
        super(context);
        CustomFont.getInstance(context).applyfont(this);
    }
}
