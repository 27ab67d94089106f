package com.selbero.azimov.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * What the host activity asks of a screen fragment.
 */
public interface AzimovFragment {

    Nav getNav();

    Fragment getRightDrawer();

    /**
     * The boolean tells the host whether this fragment took the back press.
     */
    boolean onBackPress();

    CharSequence getTitle();

    Context getApplicationContext();

    /**
     * Where the host puts this fragment on screen.
     */
    FragmentPlacement getFragmentPlacement();
}
