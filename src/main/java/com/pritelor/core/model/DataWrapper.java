/*
 * Wraps an optional DataObject, or just a uid, as an object with no table or type name, reporting
 * existence through the wrapped object.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class DataWrapper extends DataObject {

    private final DataObject mObj;

    public DataWrapper(@Nullable String uid) {
        super(uid, null);
        mObj = null;
        mHydrated = true;
    }

    public DataWrapper(@Nullable DataObject obj) {
        // A null object gives a null uid.
        super(obj == null ? null : obj.getUid(), null);
        mObj = obj;
        mHydrated = true;
    }

    @Override
    public String getDbTableName() {
        return null;
    }

    @Override
    public String getDbTypeName() {
        return null;
    }

    @Override
    @NonNull
    public DataObject createWithUid(String uid) {
        // Copies made here carry only the uid, so their getObj is null and existsInDb is always
        // false.
        return new DataWrapper(uid);
    }

    @Override
    public boolean existsInDb(String aUid) {
        return mObj != null && mObj.existsInDb(aUid);
    }

    @Override
    public String getUidForOriginalSerial(String originalSerial) {
        return null;
    }

    public DataObject getObj() {
        return mObj;
    }
}
