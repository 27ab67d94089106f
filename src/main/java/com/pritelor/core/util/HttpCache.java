package com.pritelor.core.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashSet;

/**
 * Where downloads from a server are kept on the device: one file per URL in the cache folder
 * named after the cache. Query parameters added with addNonCachedParam are left out of the key,
 * so a URL maps to the same file whatever their values.
 */
public class HttpCache {

    private final File mFolder;
    private final HashSet<String> mNonCachedParams = new HashSet<>();

    public HttpCache(@NonNull Context ctx, int maxEntries, @NonNull String name) {
        mFolder = new File(ctx.getCacheDir(), name);
    }

    public void addNonCachedParam(@NonNull String param) {
        mNonCachedParams.add(param);
    }

    /**
     * The local file for the URL, which may not exist yet.
     */
    @Nullable
    public File dataPathForUrlString(@Nullable String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // The key keeps every other parameter in its order. With token ignored, "?id=3&token=a"
        // and "?id=3&token=b" map to one file.
        Uri.Builder key = uri.buildUpon().clearQuery();
        for (String param : uri.getQueryParameterNames()) {
            if (!mNonCachedParams.contains(param)) {
                // Every value of a repeated parameter is kept.
                for (String value : uri.getQueryParameters(param)) {
                    key.appendQueryParameter(param, value);
                }
            }
        }
        // The folder is created on first use; a failure is only logged, and the file is still
        // returned.
        if (!mFolder.exists() && !mFolder.mkdirs()) {
            Log.e(this, Log.currentMethodName() + " could not create " + mFolder);
        }
        // The MD5 of the key gives a fixed-length file name with none of the URL's characters.
        return new File(mFolder, StringUtil.md5(key.build().toString()));
    }
}
