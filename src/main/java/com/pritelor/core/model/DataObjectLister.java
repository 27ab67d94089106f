package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.util.SqliteDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists the rows of a helper's table in the schedule database that match a FilterSet. This class
 * answers the filters every table shares; the per-type listers, found by DataObject.lister as
 * "<HelperClass>Lister", add the filters of their type.
 */
public class DataObjectLister {

    public enum Sort {
        SORT_NONE, SORT_DEFAULT, SORT_DATE, SORT_NAME
    }

    public enum Section {
        SECTION_NONE
    }

    /**
     * The WHERE clauses of one query and the values bound to them. The table is aliased "t".
     */
    protected static class Where {
        private final SqliteDB mDb;
        private final String mTable;
        private final ArrayList<String> mClauses = new ArrayList<String>();
        private final ArrayList<Object> mArgs = new ArrayList<Object>();

        Where(SqliteDB db, String table) {
            mDb = db;
            mTable = table;
        }

        public boolean has(String column) {
            return mDb.columnExists(mTable, column);
        }

        /**
         * Adds the clause and its values; when the table lacks the column the clause relies on, a
         * clause that matches nothing is added instead.
         */
        public void add(@Nullable String column, String clause, Object... values) {
            // A null column means the clause needs no optional column, such as one on serial.
            if (column == null || has(column)) {
                mClauses.add(clause);
                Collections.addAll(mArgs, values);
            } else {
                // "0" is false in SQLite, so the AND-joined WHERE returns no rows instead of
                // failing on a missing column.
                mClauses.add("0");
            }
        }
    }

    protected final DataObject mHelper;

    protected DataObjectLister(DataObject helper) {
        mHelper = helper;
    }

    /** The column that holds the serial of a row's parent row in the same table */
    protected String getParentColumn() {
        return "parent_ref";
    }

    protected void where(Where w, FilterSet filters) {
        if (filters.uids != null) {
            // One placeholder per uid, e.g. three uids give "t.serial IN (?, ?, ?)".
            w.add(null, "t.serial IN (" + TextUtils.join(", ", Collections.nCopies(filters.uids.length, "?")) + ")", (Object[]) filters.uids);
        }
        if (filters.favorite) {
            Store store = Model.sharedInstance().getLocalStore();
            // Favorites live in the local store, attached to the schedule database; if attaching
            // fails, no row matches. Degree 0 counts as not a favorite.
            w.add(null, w.mDb.attach(store) ? "t.serial IN (SELECT uid FROM " + store.attachedDynamicTable(mHelper, Store.TableType.FAVORITE) + " WHERE degree > 0)" : "0");
        }
        String parent = getParentColumn();
        if (filters.parentObj != null) {
            // Children of the parent object, leaving out a row that names itself as its own
            // parent.
            w.add(parent, "t." + parent + " = ? AND t.serial != ?", filters.parentObj.getUid(), filters.parentObj.getUid());
        }
        if (filters.childObj != null) {
            // Selects the child's parent: the row whose serial the child holds in its parent
            // column.
            w.add(parent, "t.serial IN (SELECT " + parent + " FROM " + w.mTable + " WHERE serial = ?)", filters.childObj.getUid());
        }
    }

    private String orderBy(Where w, Sort sort) {
        // With no ORDER BY, the rows come in whatever order SQLite returns them.
        if (sort == Sort.SORT_NONE) {
            return "";
        }
        String first = "";
        // SORT_DEFAULT prefers sort_order, then time_start; SORT_DATE uses time_start. Name,
        // case-insensitive, is always last, and is the only key when the table lacks the others.
        if (sort == Sort.SORT_DEFAULT && w.has("sort_order")) {
            first = "t.sort_order, ";
        } else if (sort != Sort.SORT_NAME && w.has("time_start")) {
            first = "t.time_start, ";
        }
        return " ORDER BY " + first + "t.name COLLATE NOCASE";
    }

    /**
     * @param filters the filters to match, or null for all rows
     * @return the matching objects, shared through the local store's object cache
     */
    @NonNull
    public DataObject[] listForFilters(@Nullable FilterSet filters, Sort sort) {
        SqliteDB db = Model.sharedInstance().getScheduleDb();
        String table = mHelper.getDbTableName();
        if (db == null || table == null) {
            return DataObject.EMPTY_ARRAY;
        }
        Where w = new Where(db, table);
        if (filters != null) {
            where(w, filters);
        }
        // Clauses are joined by AND; with none, every row is listed.
        String sql = "SELECT t.serial FROM " + table + " AS t" +
                (w.mClauses.isEmpty() ? "" : " WHERE " + TextUtils.join(" AND ", w.mClauses)) + orderBy(w, sort);
        String[] uids = db.getStrings(sql, w.mArgs);
        Store store = Model.sharedInstance().getLocalStore();
        DataObject[] result = new DataObject[uids.length];
        for (int i = 0; i < uids.length; i++) {
            result[i] = mHelper.createWithUid(uids[i], store, mHelper.getDbTypeName());
        }
        return result;
    }

    /**
     * Sections the list by the object related to each item through the section helper's type; items
     * without one go under defaultSectionName.
     */
    @NonNull
    public SectionedList sectionedListForFilters(@Nullable FilterSet filters, Sort sort, Section section, String defaultSectionName, @Nullable DataObject sectionHelper) {
        SectionedList result = new SectionedList();
        for (DataObject obj : listForFilters(filters, sort)) {
            // With no section helper, every item goes under defaultSectionName.
            Object sectionData = (sectionHelper == null ? null : obj.getRelatedType(sectionHelper.getDbTypeName()));
            result.add(obj, sectionData == null ? defaultSectionName : sectionData);
        }
        return result;
    }

    @NonNull
    public HashMap<String, DataObject> mapForFilters(@Nullable FilterSet filters) {
        HashMap<String, DataObject> result = new HashMap<String, DataObject>();
        for (DataObject obj : listForFilters(filters, Sort.SORT_NONE)) {
            // Keys are uids; a repeated uid keeps the last object.
            result.put(obj.getUid(), obj);
        }
        return result;
    }
}
