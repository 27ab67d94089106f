/*
 * Groups DataObjects into sections in the order the sections first appear. Three parallel
 * collections hold the state: per-section data, per-section rows, and a map from section key to
 * section index. Only add writes them, and it keeps all three in step. The getters read by index
 * and return null or zero when the index is at or past the end.
 */
package com.pritelor.core.model;

import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

// a simple two-dimensional list for storing sectioned lists
public class SectionedList {
	/**
	 * Holds the data passed for each section when it was created; index i matches mSectionList
	 * index i.
	 */
	private ArrayList<Object> mSectionData = new ArrayList<Object>();
	private ArrayList<ArrayList<DataObject>> mSectionList = new ArrayList<ArrayList<DataObject>>();
	/**
	 * Maps a section key to its index. The key is the uid for a DataObject and the string itself
	 * for a String.
	 */
	private HashMap<String, Integer> mSectionIndexMap = new HashMap<String, Integer>();

	public int getSectionCount() {
		return mSectionList.size();
	}

	@Nullable
	public Object getSectionData(int section) {
		return (mSectionData.size() > section) ? mSectionData.get(section) : null;
	}

	@Nullable
	public String getSectionName(int section) {
		Object sectionData = (mSectionData.size() > section) ? mSectionData.get(section) : null;
		// A DataObject section shows its own name; any other non-null data shows its toString, so
		// a String section shows itself.
		return (sectionData instanceof DataObject) ? ((DataObject)sectionData).getName() : (sectionData != null) ? sectionData.toString() : null;
	}

	public int getRowCount(int section) {
		return (mSectionList.size() > section) ? mSectionList.get(section).size() : 0;
	}

	@Nullable
	public DataObject get(int section, int row) {
		ArrayList<DataObject> sec = (mSectionList.size() > section) ? mSectionList.get(section) : null;
		return (sec != null && sec.size() > row) ? sec.get(row) : null;
	}

	public void add(DataObject obj, Object sectionData) {
		if (obj == null) {
			Log.e(this, "tried adding null object");
			return;
		}
		// Sections are matched by key, not by identity, so two DataObjects with the same uid share
		// one section and the first one's data is kept.
		String key;
		if (sectionData instanceof DataObject) {
			key = ((DataObject)sectionData).getUid();
		} else if (sectionData instanceof String) {
			key = (String)sectionData;
		} else {
			Log.e(this, "tried adding invalid section data");
			return;
		}
		Integer index = mSectionIndexMap.get(key);
		// On a new key the section is appended at index size(). For example, adding a under "X", b
		// under "Y" and c under "X" gives sections X [a, c] and Y [b].
		if (index == null) {
			index = mSectionList.size();
			mSectionData.add(sectionData);
			mSectionList.add(new ArrayList<DataObject>());
			mSectionIndexMap.put(key, index);
		}
		mSectionList.get(index).add(obj);
	}
}
