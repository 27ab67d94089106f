/*
 * Collects query column names, growable after construction, and returns them as a String array.
 */
package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The column list of a query.
 */
public class Projection {

    private final List<String> mColumns;

    public Projection(String... columns) {
        // Copied into an ArrayList because the Arrays.asList list is fixed-size and addColumn
        // would throw on it.
        mColumns = new ArrayList<String>(Arrays.asList(columns));
    }

    public Projection addColumn(String column) {
        mColumns.add(column);
        return this;
    }

    public String[] columnsSqlArray() {
        return mColumns.toArray(new String[mColumns.size()]);
    }
}
