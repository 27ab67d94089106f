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
 * XomoAPI's URL rules: the API root, the language-qualified pid, and the catalog's locale codes.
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
        assertEquals("http://10.0.0.2:9/api.php?method=db_content&cid=c&pid=p_fr",
                XomoAPI.db_content_uri(mContext, "p", "c", false));
        assertEquals("http://10.0.0.2:9/api.php?method=db_with_version&v=3&cid=c&pid=p_en",
                XomoAPI.dbChangelistUri(mContext, "p_en", "c", 3));
        XomoAPI.DEBUG_API_ROOT = null;
        assertEquals("http://127.0.0.1:8089/api.php?method=db_size&cid=c&pid=p", XomoAPI.db_size_uri(mContext, "p", "c"));
    }

    @Test
    public void catalogLocales() {
        XomoAPI.DEBUG_API_ROOT = "http://10.0.0.2:9/";
        String url = "http://10.0.0.2:9/api.php?legacy=0&method=pid_featured_category_json&cid=a+b&lang=";
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(url + "zhhans", XomoAPI.buildMultiEventCatalogUrl(mContext, "a b"));
        Locale.setDefault(new Locale("zh", "HK"));
        assertEquals(url + "zhhant", XomoAPI.buildMultiEventCatalogUrl(mContext, "a b"));
        Locale.setDefault(Locale.GERMANY);
        assertEquals(url + "de", XomoAPI.buildMultiEventCatalogUrl(mContext, "a b"));
    }
}
