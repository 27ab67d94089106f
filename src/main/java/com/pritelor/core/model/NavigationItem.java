/*
 * Ties data objects to the navigation table. The helper methods name the table and type for
 * listers, and createWithUid makes each new instance.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A row of the schedule database's navigation table.
 */
public class NavigationItem extends DataObject {

    protected NavigationItem(String uid) {
        super(uid, null);
    }

    @Override
    @NonNull
    public DataObject createWithUid(String uid) {
        return new NavigationItem(uid);
    }

    @Override
    @Nullable
    public String getDbTableName() {
        return "navigation";
    }

    @Override
    @Nullable
    public String getDbTypeName() {
        return TYPE_NAVIGATION;
    }
}
