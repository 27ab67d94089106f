/*
 * Each reader returns null instead of throwing when the container is null, when the key or index
 * is missing, or when the value is JSON null. Values come back as strings, objects or arrays.
 */
package com.pritelor.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers that give null for a null container, a missing key or a JSON null.
 */
public final class JsonUtil {

    @NonNull
    public static JSONObject jso(@NonNull String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        return new JSONObject(json);
    }

    @NonNull
    public static JSONArray jsa(@NonNull String[] values) {
        JSONArray jsa = new JSONArray();
        for (String value : values) {
            jsa.put(value);
        }
        return jsa;
    }

    @Nullable
    public static Object nullObj(@Nullable JSONObject jso, @Nullable String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so both give null.
        return (jso == null || key == null || jso.isNull(key)) ? null : jso.opt(key);
    }

    @Nullable
    public static String nullString(@Nullable JSONObject jso, @Nullable String key) {
        Object value = nullObj(jso, key);
        // Non-string values give their text, for example the number 5 gives "5", and a nested
        // object gives its JSON text.
        return value == null ? null : value.toString();
    }

    @Nullable
    public static String nullString(@Nullable JSONArray jsa, int index) {
        // isNull is also true for an index out of range, so opt is never reached with a bad index.
        return (jsa == null || jsa.isNull(index)) ? null : jsa.opt(index).toString();
    }

    @Nullable
    public static JSONObject nullJso(@Nullable JSONArray jsa, int index) {
        // A null result also means the element is not a JSON object.
        return jsa == null ? null : jsa.optJSONObject(index);
    }

    @Nullable
    public static JSONArray nullJsa(@Nullable JSONObject jso, @Nullable String key) {
        return (jso == null || key == null) ? null : jso.optJSONArray(key);
    }

    @NonNull
    public static String[] nullStringArray(@Nullable JSONArray jsa) {
        return StringUtil.arrayValue(jsa);
    }
}
