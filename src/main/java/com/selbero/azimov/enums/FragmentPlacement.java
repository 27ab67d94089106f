package com.selbero.azimov.enums;

/**
 * Where the dual-pane host shows a fragment: its own (master) pane or the detail pane.
 */
public enum FragmentPlacement {
    /**
     * Shown in the fragment's own pane; the default of AzimovFragmentImpl.
     */
    INDEPENDENT,
    SLAVE
}
