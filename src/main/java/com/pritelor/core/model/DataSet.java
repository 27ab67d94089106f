/*
 * DataSet model type on DataObject, created through the protected constructor by createWithUid and
 * reached through its class helper.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;

public class DataSet extends DataObject {
	
	@Override
	@NonNull
	public DataObject createWithUid(String uid) {
		return new DataSet(uid);
	}

	protected DataSet(String uid) {
		super(uid, null);
	}
	
	@NonNull
	public static DataObject helper() {
		return DataObject.helper(DataSet.class);
	}
	
}
