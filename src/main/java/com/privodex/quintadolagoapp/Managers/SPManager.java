/*
 * Static helpers over the app's default SharedPreferences: one setter writes any key by value
 * type, and getters read fixed or caller-given string keys with fixed defaults. The fences string
 * is what GeofenceManager parses as JSON, and the category keys are values callers pass to
 * setValue and getCategoryData.
 */
package com.privodex.quintadolagoapp.Managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Shared preferences helper
 */
public class SPManager {
    private static final String TAG = "SPManager";

    /**
     * Private key read only by getCategories; the public keys are for callers of setValue and
     * getCategoryData.
     */
    private static final String KEY_CATEGORIES = "categories";
    public static final String KEY_CATEGORY_HIGHLIGHTED = "main_highlighted_category";
    public static final String KEY_CATEGORY_FACILITY = "main_facility_category";
    public static final String KEY_CATEGORY_RESTAURANT = "main_restaurant_category";
    public static final String KEY_CATEGORY_PROPERTIES = "main_properties_category";
    public static final String KEY_CATEGORY_EVENTS = "main_events_category";
    public static final String KEY_CATEGORY_MAP = "main_map_category";
    public static final String KEY_FILTER_TAGS = "key_filter_tags";
    public static final String KEY_LOCALE = "key_locale";
    public static final String KEY_PN_TOKEN = "pn_token";
    public static final String KEY_FENCES = "key_fences";

    public static SharedPreferences getDSP(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getFilterTags(Context context) {
        SharedPreferences sp = getDSP(context);

        return sp.getString(KEY_FILTER_TAGS, null);
    }


    /**
     * Only String, Integer and Boolean are written; null or any other type, such as a Long,
     * matches no branch and the apply commits no change.
     */
    public static void setValue(Context context, String key, Object val) {
        SharedPreferences sp = getDSP(context);

        SharedPreferences.Editor editor = sp.edit();
        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    public static String getCategories(Context context) {
        SharedPreferences sp = getDSP(context);

        return sp.getString(KEY_CATEGORIES, null);
    }

    public static String getLocale(Context context) {
        SharedPreferences sp = getDSP(context);

        // Falls back to "en" when no locale is stored.
        return sp.getString(KEY_LOCALE, "en");
    }

    public static String getPNToken(Context context) {
        SharedPreferences sp = getDSP(context);

        return sp.getString(KEY_PN_TOKEN, null);
    }

    public static String getCategoryData(Context context, String categoryKey) {
        SharedPreferences sp = getDSP(context);

        // Reads any caller-given key, meant for the KEY_CATEGORY_ constants; null when absent.
        return sp.getString(categoryKey, null);
    }

    public static String getFences(Context context) {
        SharedPreferences sp = getDSP(context);

        // Null when nothing is stored; GeofenceManager treats null and empty alike as
        // RESULT_NO_DATA.
        return sp.getString(KEY_FENCES, null);
    }
}
