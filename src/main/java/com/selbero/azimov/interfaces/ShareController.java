/*
 * Lets a controller add its items to an options menu through the given inflater.
 */
package com.selbero.azimov.interfaces;

import android.view.Menu;
import android.view.MenuInflater;

public interface ShareController {

    void createMenu(Menu menu, MenuInflater inflater);
}
