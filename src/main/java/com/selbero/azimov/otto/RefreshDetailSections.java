package com.selbero.azimov.otto;

/**
 * Posted when the data behind the details sections has changed.
 */
public class RefreshDetailSections {
}
