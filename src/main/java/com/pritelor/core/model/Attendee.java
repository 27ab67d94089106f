/*
 * Attendee model type on DataObject: createWithUid builds instances through the protected
 * constructor, helper returns the class-wide helper, and myAttendee always returns null.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Attendee extends DataObject {
	
	@Override
	@NonNull
	public DataObject createWithUid(String uid) {
		return new Attendee(uid);
	}

	protected Attendee(String uid) {
		super(uid, null);
	}

	@Nullable
	public static DataObject myAttendee() { return null; }
	
	@NonNull
	public static DataObject helper() {
		return DataObject.helper(Attendee.class);
	}

}
