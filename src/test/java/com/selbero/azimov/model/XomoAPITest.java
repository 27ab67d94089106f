/*
 * Checks the database version and content URLs that XomoAPI builds from its debug API root and the
 * default locale. The test changes both globals, so the fields keep their first values and restore
 * puts them back after it.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * XomoAPI's URLs of the database download: the API root and the language-qualified pid.
 */
@RunWith(RobolectricTestRunner.class)
public class XomoAPITest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final String mRoot = XomoAPI.DEBUG_API_ROOT;
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restore() {
        XomoAPI.DEBUG_API_ROOT = mRoot;
        Locale.setDefault(mLocale);
    }

    @Test
    public void databaseUrls() {
        Locale.setDefault(Locale.FRANCE);
        XomoAPI.DEBUG_API_ROOT = "http://10.0.0.2:9/";
        assertEquals("http://10.0.0.2:9/api.php?method=db_version&cid=c&pid=p", XomoAPI.db_version_uri(mContext, "p", "c"));
        // With the French locale a bare pid becomes p_fr; a pid already suffixed, as p_en, is kept
        // as it is.
        assertEquals("http://10.0.0.2:9/api.php?method=db_content&cid=c&pid=p_fr", XomoAPI.db_content_uri(mContext, "p", "c", false));
        assertEquals("http://10.0.0.2:9/api.php?method=db_content&cid=c&pid=p_en", XomoAPI.db_content_uri(mContext, "p_en", "c", false));
        XomoAPI.DEBUG_API_ROOT = null;
        // A null debug root falls back to the local address shown.
        assertEquals("http://127.0.0.1:8089/api.php?method=db_version&cid=c&pid=p", XomoAPI.db_version_uri(mContext, "p", "c"));
    }
}
