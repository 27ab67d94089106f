package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.StringDownloader;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public final class XomoAPI {
	
	// User Agent
	public static String USER_AGENT = "guideandroidapp";

	// Debugging variables
    public static String DEBUG_API_ROOT = null;
    public static String DEBUG_PID = null;
    
	// Web service API urls
	private static final String NEW_DB_URL = "https://api.service.example/v1/admin/product/database/legacy-info/";
    private static final String NEW_DEV_DB_URL = "https://staging-api.service.example/v1/admin/product/database/legacy-info/";
	
	public XomoAPI() {
		;
	}
	
	// --------------------------------------------------------
	
    /**
     * Retrive the API version url. This API function returns the version of the API
     * onto the remote server used to retrieve a given product. This function
     * should be use only to check the version of the local product.
     * 
     * @param pid
     *            The product identifier.
     * @param cid
     *            The client identifier that ownes the desired product.
     * @return The url of the db version request
     */
	public static String db_version_uri(Context c, String pid, String cid) {
		String api = c.getString(R.string.API_version_uri);
        // A non-empty R.string.API_version_uri overrides the built URL. Unlike the changelist URL,
        // pid gets no language suffix here.
        if (api.equals(""))
            api = getApiRoot(c) + "?method=db_version&cid=" + cid + "&pid=" + pid;
        return api;
	}
	
	/**
	 * Retrive the API version in an asyncronous way
	 * @param c The App's context
	 * @param pid The Product id to get
	 * @param cid The Client id to get
	 * @param onStringListener the listener to get the version when download is finished
	 */
	public static void dbVersionAsync(Context c, String pid, String cid, OnStringListener onStringListener) {
		String url = db_version_uri(c, pid, cid);
		
		StringDownloader task = new StringDownloader(url, onStringListener);
		
		HttpQueue.addTask(task);
	}
	
    /**
     * Download the changes between version local_version and the remote
     * version. This function allow the API to efficiently build the
     * differential database.
     * 
     * 
     * @param pid
     *            The product identifier.
     * @param cid
     *            The client identifier that ownes the desired product.
     * @param local_version
     *            The local version of the database
     * @return a valid URL
     */
	public static String dbChangelistUri(Context c, String pid, String cid, int local_version) {
        // The changelist is requested for the language-qualified pid, so it must match the pid
        // used for db_content.
        String new_pid = addLanguageSupport(pid);
        return getApiRoot(c) + "?method=db_with_version&v="
                + local_version + "&cid=" + cid + "&pid=" + new_pid;
	}
	
	/**
	 * Async download of the changelist between version local_version and the remote version
	 * @param context The App's context
	 * @param pid The Product id to get
	 * @param cid The Client id to get
	 * @param local_version The local version
	 * @param onStringListener the listener
	 */
	public static void dbChangeListAsync(Context context, String pid, String cid, int local_version, OnStringListener onStringListener) {
		String url = dbChangelistUri(context, pid, cid, local_version);
		
		StringDownloader task = new StringDownloader(url, onStringListener);
		HttpQueue.addTask(task);
	}
    
    // ----------------------------------------------------

    /**
     * Returns uri that can be used to download size of database.
     * 
     * {@link dbSize}
     * 
     * @param pid
     *            The product identifier.
     * @param cid
     *            The client identifier that owns the desired product.
     * @return Database size url
     */
	public static String db_size_uri(Context c, String pid, String cid) {
        return getApiRoot(c) + "?method=db_size&cid=" + cid + "&pid=" + pid;
	}

    /**
     * Returns uri of the complete .sqlite file conforming to a given product,
     * for a given client identifier.
     * 
     * @param pid
     *            The product identifier.
     * @param cid
     *            The client identifier that owns the desired product.
     * @return Database content url
     */
	public static String db_content_uri(Context c, String pid, String cid, boolean append_lang) {
        String api = c.getString(R.string.API_content_uri);
        String new_pid = addLanguageSupport(pid);
        // The language-qualified pid is used only when no fixed content URI resource is set;
        // append_lang is not consulted.
        if (api.equals(""))
            api = getApiRoot(c) + "?method=db_content&cid=" + cid + "&pid=" + new_pid;
        
        return api;
	}

    /*
	 * Adds the current device language code to the product code so that the db
	 * can be requested in the current country lanuage
	 */
    private static String addLanguageSupport(String pid) {
        // A pid that already contains "_" is treated as already qualified, e.g. "abc" becomes
        // "abc_en" but "abc_fr" stays as is.
        if (!pid.contains("_")) {
            pid = pid + "_" + Locale.getDefault().getLanguage();
        }
        return pid;
    }
	
	/**
	 * Downloads the database to the temporary db path
	 * @param c A valid context
	 * @param pid The product to get
	 * @param cid the client owner id
	 * @param onFinishListener a OnFinishListener to be called when download is finished
	 */
	public static void dbContentAsync(Context c, String pid, String cid, boolean append_lang,
			OnProgressListener onProgressListener,
			OnFinishListener onFinishListener) {
		String url = db_content_uri(c, pid, cid, append_lang);
		
		// Downloads go to the temporary database path, not the live database file, so a partial
		// download never replaces the live database.
		FileDownloader fileDownloader = new FileDownloader(Database.getTempDbPath(c), url, onProgressListener, onFinishListener) {

			@Override
			protected void sendValidationHeaders(HttpURLConnection connection) {
				// no validation headers are sent
			}
		};
		
		HttpQueue.addTask(fileDownloader);
	}
	
	// ------------------------------------------------------------------
	
    /**
     * Returns the url of the list of valid products.
     * 
     * @param pid
     *            The identifier passed as cid.
     * @return Product list url
     */
	public static String db_list_uri(Context c, String pid) {
        return getApiRoot(c) + "?method=list_products_cluster&cid="
                + pid + "&locale=" + Locale.getDefault().toString();
	}

	
	/**
	 * Returns the api root path
	 * @param c
	 * @return
	 */
    public static String getApiRoot(Context c) {
        Resources r = c.getResources();
        // With the new admin tools flag set, the live/staging REST endpoint is chosen and
        // DEBUG_API_ROOT and server_root are ignored.
        if(r.getBoolean(R.bool.CONFIG_new_admin_tools) == true) {
	        return Settings.getBoolean("is_live_api", true) ? 
	        		NEW_DB_URL : NEW_DEV_DB_URL; 
        }
        else {
        	// Otherwise the root is the server root, or DEBUG_API_ROOT if set, plus "api.php".
        	return buildServerRoot(c) + "api.php";
        }
    }
	
	// --------------------------------------------------------------------------

	/**
	 * @return The server root
	 */
	public static String buildServerRoot(Context c) {
        // A non-empty DEBUG_API_ROOT takes precedence over the configured server root.
        if( ! TextUtils.isEmpty(DEBUG_API_ROOT)) {
            return DEBUG_API_ROOT;
        }
        return c.getString(R.string.server_root);
	}

	public static String buildEmbeddedPageRoot(Context c) {
        // Appending "event/" to the API root yields paths like ".../api.php/event/" in legacy
        // mode.
        return (getApiRoot(c) + "event/");
	}

	public static String buildMapsRoot(Context c) {
        return (getApiRoot(c) + "data/stories/");
	}

    public static String buildPidListUrl(Context c, String cid) {
        // URLEncoder.encode without a charset uses the platform default encoding.
        return getApiRoot(c) + "?method=pid_list&cid=" + URLEncoder.encode(cid);
    }

	public static String buildMultiEventCatalogUrl(Context context, final String cid) {
		String base_url;
		
		Resources r = context.getResources();
		if(r.getBoolean(R.bool.CONFIG_new_admin_tools) == true) {			
			base_url = Settings.getBoolean("is_live_api", true) ? 
	        		"https://api.service.example/v1/admin/info/cluster/guides" : "https://staging-api.service.example/v1/admin/info/cluster/guides"; 
		}
		else {
			base_url = XomoAPI.getApiRoot(context);
		}
		
		String locale;

        // Chinese locales map to script-based codes: zh_CN becomes zhhans, while zh_TW and zh_HK
        // become zhhant. All other locales send the bare language code.
        if (Locale.getDefault().toString().equals("zh_CN")) {
			locale = "zhhans";
		} else if (Locale.getDefault().toString().equals("zh_TW")) {
            locale = "zhhant";
        } else if (Locale.getDefault().toString().equals("zh_HK")) {
            locale = "zhhant";
        } else {
        	locale = Locale.getDefault().getLanguage();
        }

        StringBuilder catalogUrlBuilder = new StringBuilder();
        catalogUrlBuilder.append(base_url) //
                .append("?legacy=0") //
                .append("&method=pid_featured_category_json") //
                .append("&cid=").append(URLEncoder.encode(cid)) //
                .append("&lang=").append(locale);
        return catalogUrlBuilder.toString();
	}
	
	public static String buildMultiEventCatalogByCategoryUrl(Context c,
			String cid, int category) {

        StringBuilder catalogUrlBuilder = new StringBuilder();
        catalogUrlBuilder.append(getApiRoot(c)) //
                .append("?method=pid_category_json") //
                .append("&cid=").append(URLEncoder.encode(cid)) //
                .append("&category=").append(category);
        return catalogUrlBuilder.toString();
	}

    /**
     * Returns multi event banner.
     * 
     * @param c
     *            Context to resolve application resources
     * @param cid
     *            The client identifier
     * @return An absolute url to the banner json
     */
    public static String buildMultiEventBannerUrl(Context c, String cid) {
        String base_url;
        // The banner URL uses plain http, and live/staging is chosen regardless of the admin tools
        // flag.
        base_url = Settings.getBoolean("is_live_api", true) ? 
        		"http://api.service.example/v1/static/banners_cid_" : "http://staging-api.service.example/v1/static/banners_cid_";
        		
        return base_url +  URLEncoder.encode(cid) + ".json";

    }
	
	// --------------------------------------------------------------------------
	
	/**
	 * Uri to get embeded page
	 **/
	public static String embedded_page(Context c, String suffix, String cid, String pid) {
		return new StringBuilder(buildEmbeddedPageRoot(c)).append(cid)
				.append("/").append(pid).append("/").append(suffix).toString();
	}

	/**
	 * Uri to get embedded maps
	 **/
	public static String map_uri(Context c, String cid, String pid) {
		return new StringBuilder(buildMapsRoot(c)).append(cid).append("/")
				.append(pid).append("/").append("Tiles").toString();

	}
	
    /**
     * Uri to get the Live Experience gallery RSS feed
     */
    public static String buildLiveXpGalleryRssUrl(Context c, boolean recent) {
        Resources r = c.getResources();
        // This uses R.string.server_root directly, so DEBUG_API_ROOT and the new admin tools root
        // do not apply.
        String server_root = r.getString(R.string.server_root);
        String cid = r.getString(R.string.cid);
        String pid = Model.getPid();
        String type = (recent) ? "default" : "popular";

        StringBuilder buffer = new StringBuilder(server_root);
        buffer.append("api.php?method=rss_stories");

        buffer.append("&cid=").append(URLEncoder.encode(cid.toLowerCase()));
        buffer.append("&pid=").append(URLEncoder.encode(pid.toLowerCase()));
        buffer.append("&version=1.0");
        buffer.append("&type=").append(URLEncoder.encode(type));
        return buffer.toString();
    }

    /**
     * Downloads the response of db_size_uri as a string; no listener is passed here.
     */
    public static class dbSize extends StringDownloader {
        public dbSize(Context context, String pid, String cid) {
            super(db_size_uri(context, pid, cid));
        }

    }
}
