package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQL text built piece by piece, with the values bound to its ? parameters.
 */
public class SqlQuery {

    private final StringBuilder mSql = new StringBuilder();

    private final List<Object> mArgs = new ArrayList<Object>();

    /**
     * Args are kept in call order, and no space is added between pieces. sqlAppend("a = ?",
     * 1).sqlAppend(" AND b = ?", 2) binds 1 then 2.
     */
    public SqlQuery sqlAppend(String sql, Object... args) {
        mSql.append(sql);
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public String getSql() {
        return mSql.toString();
    }

    public Object[] getArgs() {
        return mArgs.toArray();
    }
}
