/*
 * Models a tag row in the local store's "tag" table; createWithUid and helper give the generic
 * model code a way to build tags by uid.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Tag extends DataObject {
	private static final String TABLE_NAME = "tag";

	@NonNull
	@Override
	public DataObject createWithUid(String uid) {
		return new Tag(uid);
	}

	protected Tag(String uid) {
		super(uid, Model.sharedInstance().getLocalStore());
	}

	// helper
	@NonNull
	public static DataObject helper() {
		// Passes the class to the shared DataObject helper factory.
		return helper(Tag.class);
	}

	@Override
	@Nullable
	public String getDbTableName() {
		return TABLE_NAME;
	}
	@Override
	@Nullable
	public String getDbTypeName() {
		return TYPE_TAG;
	}
}
