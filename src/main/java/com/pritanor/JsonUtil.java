/*
 * Static helpers around org.json that parse strings and read typed values. They return the
 * caller's fallback instead of throwing when a key or index is missing or the value cannot be
 * converted. The parse helpers return null on bad input, and each getter takes its fallback as the
 * last argument.
 */
package com.pritanor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Returns null rather than throwing when the text is not a valid JSON object, for example
     * "[1]" or "abc".
     */
    public static JSONObject convertStrJsonObj(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    public static JSONArray convertStrJsonArray(String jsonStr) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonStr);
        } catch (JSONException e) {

        }
        return jsonArray;
    }

    /**
     * Unlike the other getters, this one accepts a null object, and it does no coercion: for
     * {"a":5}, reading "a" returns invalid, not "5".
     */
    public static String getString(JSONObject json, String key, String invalid) {
        if (json == null) {
            return invalid;
        }
        Object obj;
        try {
            obj = json.get(key);
            if (obj instanceof String) {
                return (String) obj;
            }
        } catch (JSONException e) {

        }
        return invalid;
    }

    public static long getLong(JSONObject json, String key, long invalid) {

        try {
            return json.getLong(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    public static boolean getBoolean(JSONObject json, String key, boolean invalid) {
        try {
            return json.getBoolean(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    public static double getDouble(JSONObject json, String key, double invalid) {
        try {
            return json.getDouble(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    /**
     * Read as a double and then narrowed to float, so any precision beyond float is lost.
     */
    public static float getFloat(JSONObject json, String key, float invalid) {

        try {
            return (float) json.getDouble(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    /**
     * org.json coerces numbers and numeric strings: 3.7 gives 3 and "12" gives 12, while true or a
     * missing key gives invalid.
     */
    public static int getInt(JSONObject json, String key, int invalid) {
        try {
            return json.getInt(key);

        } catch (JSONException e) {

        }
        return invalid;
    }

    public static JSONObject getJsonObj(JSONObject json, String key, JSONObject invalid) {
        try {
            return json.getJSONObject(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    public static JSONArray getJsonArray(JSONObject json, String key, JSONArray invalid) {
        try {
            return json.getJSONArray(key);

        } catch (JSONException e) {

        }
        return invalid;

    }

    public static JSONArray getJsonArray(JSONArray json, int index, JSONArray invalid) {
        try {
            return json.getJSONArray(index);

        } catch (JSONException e) {

        }
        return invalid;

    }

    public static JSONObject getJsonObj(JSONArray json, int index, JSONObject invalid) {
        try {
            return json.getJSONObject(index);

        } catch (JSONException e) {

        }
        return invalid;
    }

    /**
     * Unlike the object overload, JSONArray.getString converts any non-null value, so for [5]
     * index 0 returns "5"; invalid comes back only for a null entry or an out-of-range index.
     */
    public static String getString(JSONArray json, int index, String invalid) {
        try {
            return json.getString(index);

        } catch (JSONException e) {

        }
        return invalid;

    }

}
