package com.selbero.azimov.model;

public class Model {

    /**
     * The pid of the event shown, as the core model selects it.
     */
    public static String getPid() {
        // Read on each call, so it follows the core's current selection.
        return com.pritelor.core.model.Model.sharedInstance().getSelectedPid();
    }
}
