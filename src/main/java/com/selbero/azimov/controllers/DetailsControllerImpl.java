/*
 * Builds the sections of a details screen for the object carried by the view's Nav. createSections
 * makes a header section with id 0 and one extension section per key, numbered from 1, then starts
 * one loader per extension section through the view's loader manager and callback. Each loader
 * queries its key's rows off the UI thread, and onLoadFinished stores the title and joined values
 * and rebinds any created view. Subclasses change where keys and values come from, the subtitle,
 * and whether values are editable and how they are saved.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The read-only details of the Nav's object: a header section with its title, subtitle and
 * picture, and one section per data extension key of the object, each loaded by the loader whose
 * id is the section id. Its details_display options style a section; the options of the key
 * "header" style the header.
 */
public class DetailsControllerImpl implements DetailsController {

    private static final String TAG = "DetailsControllerImpl";

    /**
     * Style name whose details_display options style the header section.
     */
    private static final String HEADER_STYLE = "header";

    protected final DetailsView mView;

    protected final Nav mNav;

    /**
     * The core object of the Nav, or null.
     */
    protected final com.pritelor.core.model.DataObject mItem;

    /**
     * The azimov object of the Nav, or null.
     */
    protected final DataObject mDataObject;

    /**
     * Holds only extension sections; the header is kept apart and has no loader.
     */
    private final ArrayList<ExtensionSection> mSections = new ArrayList<>();

    private HeaderSection mHeaderSection;

    public DetailsControllerImpl(DetailsView view) {
        mView = view;
        mNav = view.getNav();
        // Both objects are read once here from the Nav, and either may be null.
        mItem = mNav.getObj();
        mDataObject = mNav.obj();
    }

    @Override
    public void createSections() {
        FragmentActivity activity = mView.getActivity();
        mHeaderSection = new HeaderSection(activity);
        // Cleared so that a repeated call does not duplicate sections; the header is replaced.
        mSections.clear();
        for (String key : getExtensionKeys()) {
            if (key != null) {
                // Ids follow list position from 1, so they never collide with the header's 0, and
                // a null key takes no id: keys {a, null, b} give sections 1 and 2.
                mSections.add(new ExtensionSection(activity, mSections.size() + 1, key));
            }
        }
        for (ExtensionSection section : mSections) {
            // initLoader reuses a loader that already exists for the id, so a recreated screen
            // gets the earlier result instead of a new query.
            mView.getLoaderManager().initLoader(section.getId(), null, mView.getCallBack());
        }
    }

    @Override
    public void reloadSections() {
        for (ExtensionSection section : mSections) {
            // restartLoader drops any current load and queries again, so changed values are shown.
            mView.getLoaderManager().restartLoader(section.getId(), null, mView.getCallBack());
        }
    }

    @Override
    public String getDetailsType() {
        return mNav.getPath();
    }

    @Override
    public List<? extends DetailsSection> getSections() {
        return mSections;
    }

    @Override
    public DetailsSection getHeaderSection() {
        return mHeaderSection;
    }

    @Override
    public DataObject getDataObject() {
        return mDataObject;
    }

    @Override
    public DetailsSection getSectionById(int id) {
        // The header's id 0 is never found here, so this returns null for it.
        for (ExtensionSection section : mSections) {
            if (section.getId() == id) {
                return section;
            }
        }
        return null;
    }

    /**
     * Editable details offer a save item that stores every section's text.
     */
    @Override
    public void createMenu(Menu menu) {
        if (isEditable()) {
            // The base class returns false from isEditable, so only editable subclasses get this
            // item.
            MenuItem save = menu.add(Menu.NONE, R.id.details_save, Menu.NONE, R.string.details_save);
            save.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    saveSections();
                    return true;
                }
            });
        }
    }

    private void saveSections() {
        for (ExtensionSection section : mSections) {
            // A section whose view was never created has no value view and is skipped, so its
            // stored value is left as it is.
            if (section.mValueView != null) {
                save(section.mKey, section.mValueView.getText().toString());
            }
        }
        InputMethodManager imm = (InputMethodManager) mView.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard left open by an edit text before the refresh is posted.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        // Listeners of RefreshDetailSections on the bus, such as the loading overlay, react once
        // the values are stored.
        BusProvider.getInstance().post(new RefreshDetailSections());
    }

    protected boolean isEditable() {
        return false;
    }

    /**
     * Stores the edited value of a key; only called when isEditable().
     */
    protected void save(String key, String value) {
    }

    /**
     * The data extension keys of the object, in the order of their first row.
     */
    protected String[] getExtensionKeys() {
        // With no item, no table name or no extension database there are no keys, and so no
        // sections.
        String table = mItem == null ? null : mItem.getDataExtensionsTableName();
        com.pritelor.core.util.SqliteDB db = table == null ? null : mItem.getDataExtensionsDb();
        if (db == null) {
            return new String[0];
        }
        // GROUP BY gives each key once, and ORDER BY MIN(rowid) orders keys by their first row, so
        // rows stored with keys x, y, x give x, y.
        return db.getStrings("SELECT key FROM data_extensions WHERE table_name = ? AND serial_ref = ? GROUP BY key ORDER BY MIN(rowid)",
                table, mItem.getUid());
    }

    /**
     * The rows of a key: column 0 the title, column 1 the value. Runs off the UI thread.
     */
    protected Cursor queryValues(String key) {
        // IFNULL puts the link in column 1 when value is NULL, and rowid order keeps the rows in
        // the order they were stored.
        return mItem.getDataExtensionsDb().query("SELECT title, IFNULL(value, link) FROM data_extensions WHERE table_name = ? AND serial_ref = ? AND key = ? ORDER BY rowid",
                mItem.getDataExtensionsTableName(), mItem.getUid(), key);
    }

    protected String getSubtitle() {
        return mItem == null ? null : mItem.getHeaderSubtitle();
    }

    /**
     * The details_display options of a style, never null.
     */
    private JSONObject getStyleOptions(String style) {
        // Falls back to an empty object so that callers can read options without null checks.
        JSONObject options = mItem == null ? null : mItem.getDetailsDisplayOptions(style);
        return options == null ? new JSONObject() : options;
    }

    private static LinearLayout newSectionLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Util.dpToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    private static TextView addText(LinearLayout layout, TextView textView, int appearance) {
        // The appearance is applied before the view is added, and the view is returned so callers
        // can keep it or chain setText.
        textView.setTextAppearance(layout.getContext(), appearance);
        layout.addView(textView);
        return textView;
    }

    private class HeaderSection implements DetailsSection {

        private final FragmentActivity mActivity;

        private JSONObject mStyleOptions;

        HeaderSection(FragmentActivity activity) {
            mActivity = activity;
        }

        @Override
        public int getId() {
            // 0 keeps the header apart from the extension ids, which start at 1.
            return 0;
        }

        @Override
        public CharSequence getTitle() {
            CharSequence title = mItem == null ? null : mItem.getHeaderTitle();
            // Falls back to the Nav's title when there is no item or its header title is empty.
            return TextUtils.isEmpty(title) ? mNav.getTitle() : title;
        }

        @Override
        public View createView() {
            LinearLayout layout = newSectionLayout(mActivity);
            // The picture comes from the azimov object, while the title and subtitle come from the
            // core item.
            String pictureUrl = mDataObject == null ? null : mDataObject.picture_url();
            if (!TextUtils.isEmpty(pictureUrl)) {
                // A fixed height, so that the header keeps the height it is measured with before the picture loads.
                ImageView picture = new ImageView(mActivity);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                layout.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPixel(160)));
                ImageUtil.PopulateImageView.with(mActivity, picture, pictureUrl).run();
            }
            addText(layout, new TextView(mActivity), android.R.style.TextAppearance_Large_Inverse).setText(getTitle());
            // getSubtitle may return null, for instance when there is no item.
            ViewUtil.setTvText(addText(layout, new TextView(mActivity), android.R.style.TextAppearance_Medium_Inverse), getSubtitle());
            return layout;
        }

        @Override
        public JSONObject getStyleOptions() {
            // The options are read once and cached for the life of the section.
            if (mStyleOptions == null) {
                mStyleOptions = DetailsControllerImpl.this.getStyleOptions(HEADER_STYLE);
            }
            return mStyleOptions;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The header starts no loader, so no loader is created and onLoadFinished does
            // nothing.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        }
    }

    /**
     * The values of one data extension key under its title; an edit text when editable.
     */
    private class ExtensionSection implements DetailsSection {

        private final FragmentActivity mActivity;

        private final int mId;

        private final String mKey;

        /**
         * mTitle and mValue hold the last load's result; both are null until a load finishes.
         */
        private String mTitle;

        private String mValue;

        private JSONObject mStyleOptions;

        private TextView mTitleView;

        /**
         * Null until createView; saveSections skips sections without it.
         */
        private TextView mValueView;

        ExtensionSection(FragmentActivity activity, int id, String key) {
            mActivity = activity;
            mId = id;
            mKey = key;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public CharSequence getTitle() {
            // The key serves as the title until a load supplies a non-empty one.
            return TextUtils.isEmpty(mTitle) ? mKey : mTitle;
        }

        @Override
        public View createView() {
            LinearLayout layout = newSectionLayout(mActivity);
            mTitleView = addText(layout, new TextView(mActivity), android.R.style.TextAppearance_Medium);
            // EditText extends TextView, so one field holds either kind, and bind tells them apart
            // by type.
            mValueView = addText(layout, isEditable() ? new EditText(mActivity) : new TextView(mActivity), android.R.style.TextAppearance_Small);
            bind();
            return layout;
        }

        private void bind() {
            // Before createView there is no view to fill; loaded values wait in the fields until
            // createView binds them.
            if (mTitleView != null) {
                mTitleView.setText(getTitle());
                if (mValueView instanceof EditText) {
                    mValueView.setText(mValue);
                } else {
                    // Newlines become <br> for the description text, while the edit text gets the
                    // raw text, so a save stores newlines rather than tags.
                    ViewUtil.setDescriptionText(mValue == null ? null : mValue.replace("\n", "<br>"), mValueView);
                }
            }
        }

        @Override
        public JSONObject getStyleOptions() {
            if (mStyleOptions == null) {
                mStyleOptions = DetailsControllerImpl.this.getStyleOptions(mKey);
            }
            return mStyleOptions;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new AsyncTaskLoader<Cursor>(mActivity) {

                private Cursor mRows;

                @Override
                protected void onStartLoading() {
                    // Loads every time the loader starts, with no check for a result already held.
                    forceLoad();
                }

                @Override
                public void deliverResult(Cursor rows) {
                    // The previous cursor is closed only after the new one is delivered, and only
                    // when it differs, so the UI never holds a closed cursor.
                    Cursor oldRows = mRows;
                    mRows = rows;
                    super.deliverResult(rows);
                    if (oldRows != null && oldRows != rows) {
                        oldRows.close();
                    }
                }

                @Override
                public void onCanceled(Cursor rows) {
                    // The result of a canceled load is never delivered, so it is closed here.
                    if (rows != null) {
                        rows.close();
                    }
                }

                @Override
                protected void onReset() {
                    // A reset closes the last delivered cursor and forgets it.
                    if (mRows != null) {
                        mRows.close();
                        mRows = null;
                    }
                }

                @Override
                public Cursor loadInBackground() {
                    try {
                        Cursor rows = queryValues(mKey);
                        // getCount makes the query run here, off the UI thread, rather than on
                        // first access in onLoadFinished.
                        rows.getCount();
                        return rows;
                    } catch (RuntimeException e) {
                        Log.e(TAG, "load " + mKey, e);
                        // A failed query delivers null, which onLoadFinished treats as no rows.
                        return null;
                    }
                }
            };
        }

        /**
         * Takes the first row's title and the values of all rows, one a line.
         */
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Keeps the title shown before this load, to tell whether the pager titles must be
            // refreshed.
            CharSequence oldTitle = getTitle();
            ArrayList<String> values = new ArrayList<>();
            // Reset so that an empty result turns the title back into the key.
            mTitle = null;
            if (cursor != null && cursor.moveToFirst()) {
                mTitle = cursor.getString(0);
                do {
                    // NULL values are skipped: rows with values "a", NULL and "b" give mValue
                    // "a\nb".
                    if (!cursor.isNull(1)) {
                        values.add(cursor.getString(1));
                    }
                } while (cursor.moveToNext());
            }
            // No rows give an empty string, not null.
            mValue = TextUtils.join("\n", values);
            bind();
            if (!TextUtils.equals(oldTitle, getTitle())) {
                // Posted only when the title changed, for instance from the key to the first row's
                // title.
                BusProvider.getInstance().post(new RefreshPagerTitles());
            }
        }
    }
}
