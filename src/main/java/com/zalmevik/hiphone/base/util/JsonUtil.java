/*
 * Wraps one shared Gson instance to turn JSON text into typed objects, lists and trees, and
 * objects back into text or trees. Most methods catch and log failures so callers get a fallback
 * instead of an exception: fromJson falls back to an empty instance, fromJsonType to null,
 * fromJsonArray to an empty list, and toJson to "". fromJsonElement is the exception: it lazily
 * creates one JsonParser on first use and lets parse errors propagate.
 */
package com.zalmevik.hiphone.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();
    private static final Gson gson = new Gson();
    private static JsonParser parser;

    /**
     * A parse failure or a null result falls back to clazz.newInstance(), which needs an
     * accessible no-argument constructor; if that also fails, null is returned after both errors
     * are logged.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        try {
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        } finally {
            // Fall back to an empty instance when parsing yields nothing
            if (t == null) {
                try {
                    t = clazz.newInstance();
                } catch (Exception e) {
                    LogUtil.e(TAG, "fromJson error:", e);
                }
            }
        }
        return t;
    }

    /**
     * Unlike fromJson there is no empty-instance fallback, so callers must handle null on any
     * failure.
     */
    public static <T> T fromJsonType(String json, Type type) {
        T t = null;
        try {
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error:", e);
        }
        return t;
    }

    /**
     * Array classes cannot be created by newInstance, so fromJson's fallback fails and returns
     * null, which becomes a new mutable ArrayList; a parsed array is instead wrapped by
     * Arrays.asList as a fixed-size list backed by that array, so add and remove throw on it.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        T[] array = fromJson(json, clazz);
        if (array == null) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(array);
        }
    }

    public static JsonElement toJsonElement(Object object) {
        return gson.toJsonTree(object);
    }

    /**
     * The parser is created without locking, and parse errors are not caught here.
     */
    public static JsonElement fromJsonElement(String json) {
        if (parser == null) {
            parser = new JsonParser();
        }
        return parser.parse(json);
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = gson.toJson(object);
        } catch (Exception e) {
            LogUtil.e(TAG, "toJson error:", e);
        }
        // Callers never see null; a null or failed conversion becomes "".
        return json == null ? "" : json;
    }

}
