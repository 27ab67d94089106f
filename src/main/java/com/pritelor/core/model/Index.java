/*
 * Index model type stored in the event_type table under type name TYPE_INDEX, created by uid
 * through createWithUid and reached through its class helper.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

public class Index extends ScheduleDBObject {
	
	private final static String TAG = "eb.Index";
	
	private static final String TABLE_NAME = "event_type";

	@Override
	@NonNull
	public DataObject createWithUid(String uid) {
		return new Index(uid);
	}

	protected Index(String uid) {
		super(uid);
	}

	@SuppressWarnings({"unchecked", "WeakerAccess"})
	@NonNull
	public static DataObject helper() {
		return DataObject.helper(Index.class);
	}
	
	@Override
	@Nullable
	public String getDbTableName() { return TABLE_NAME; }
	@Override
	@Nullable
	public  String getDbTypeName() { return TYPE_INDEX; }

	@SuppressWarnings("unused")
	@NonNull
	public static HashMap<String, DataObject[]> getParticipantsForEvent(DataObject event) {
		// Returns the shared EMPTY_ARRAY_MAP whatever event is passed, so no participants are ever
		// reported.
		return EMPTY_ARRAY_MAP;
	}

}
