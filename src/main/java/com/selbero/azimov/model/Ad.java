/*
 * A banner row of advertising_banners, loaded lazily through DataObject's hydrate. The first call
 * to name, text, url_link or loadPicture runs one query that fills the text, the link and four
 * picture urls. loadPicture picks the url for the device class and orientation, falls back to the
 * portrait picture, and passes the loading to ImageUtil.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;

/**
 * A banner row of advertising_banners.
 */
public class Ad extends DataObject implements IBanner {

    private static final String TABLE_NAME = "advertising_banners";

    private String mUrlLink;

    // portrait, landscape, tablet portrait, tablet landscape
    private final String[] mPictures = new String[4];

    public Ad(int serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    private static final RowQuery HYDRATION_QUERY = new RowQuery("SELECT text, url_link, picture_url, picture_url_landscape, "
            + "picture_url_tablet, picture_url_tablet_landscape FROM " + TABLE_NAME + " WHERE serial = ?1") {
        @Override
        protected String signature(DataObject object) {
            return "hydrate ad " + object.serial();
        }

        @Override
        protected void onRow(DataObject object, Cursor cursor) {
            Ad ad = (Ad) object;
            ad.mName = SqliteDB.string(cursor, 0, null);
            ad.mUrlLink = SqliteDB.string(cursor, 1, null);
            // Columns are read by position: picture columns 2 to 5 of the SELECT fill mPictures[0]
            // to [3], so both orders must match.
            for (int i = 0; i < ad.mPictures.length; i++) {
                ad.mPictures[i] = SqliteDB.string(cursor, 2 + i, null);
            }
            // The portrait picture also serves as DataObject's generic picture_url.
            ad.mPicture_url = ad.mPictures[0];
        }
    };

    /**
     * The picture for the orientation and device; a missing one falls back to the plain picture.
     */
    @Override
    public void loadPicture(Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener) {
        hydrate();
        // The index is 2 for a tablet plus 1 for landscape, matching the array order. A landscape
        // tablet gives 2 + 1 = 3, and a portrait phone gives 0.
        String url = mPictures[(isTablet ? 2 : 0) + (isLandscape ? 1 : 0)];
        if (TextUtils.isEmpty(url)) {
            url = mPictures[0];
        }
        // With no picture at all, nothing is loaded and the listener is not called.
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.LoadBitmapFromUrl.with(context, url, listener).run();
        }
    }

    @Override
    public String text() {
        // The banner text is stored in the name field.
        return name();
    }

    @Override
    public String url_link() {
        hydrate();
        return mUrlLink;
    }
}
