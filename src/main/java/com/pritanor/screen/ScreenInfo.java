/*
 * Holds one screen's identity, type and use pattern, and converts it to and from the JSON string
 * that ScreenCache stores. jsonStrToObject and toJsonStr use the same nine keys, so a record
 * written by one can be read back by the other.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenInfo {
    public static final String TYPE_PRICEBOARD = "PRICEBOARD";
    public static final String TYPE_PRODPOSTER = "PRODPOSTER";
    public static final String TYPE_WELPOSTER = "WELPOSTER";
    public static final String USE_PATTERN_PLAYER = "player";
    public static final String USE_PATTERN_TOUCH = "touch";
    public long bind_user_id;
    public long device_uid;
    public long id;
    public String key;
    public String label;
    public String name;
    /**
     * These defaults apply only to instances made with new. jsonStrToObject overwrites type and
     * use_pattern with whatever it reads, falling back to "" when they are absent.
     */
    public String type = TYPE_WELPOSTER;
    private String use_pattern = USE_PATTERN_PLAYER;
    public int level = 1;

    /**
     * Returns null for a null or empty string, or when JsonUtil.convertStrJsonObj returns null.
     * Missing keys fall back to "" or 0, so a parsed object can have type "" and level 0.
     * use_pattern is assigned directly, bypassing the normalisation in setUse_pattern.
     */
    public static ScreenInfo jsonStrToObject(String infoStr) {
        if (TextUtils.isEmpty(infoStr)) {
            return null;
        } else {
            JSONObject object = JsonUtil.convertStrJsonObj(infoStr);
            if (object == null) {
                return null;
            } else {
                String name = JsonUtil.getString(object, "name", "");
                long id = JsonUtil.getLong(object, "id", 0L);
                String label = JsonUtil.getString(object, "label", "");
                String key = JsonUtil.getString(object, "key", "");
                String type = JsonUtil.getString(object, "type", "");
                long deviceUid = JsonUtil.getLong(object, "device_uid", 0L);
                long bindUserId = JsonUtil.getLong(object, "bind_user_id", 0L);
                int level = JsonUtil.getInt(object, "level", 0);
                String use_pattern = JsonUtil.getString(object, "use_pattern", "");

                ScreenInfo info = new ScreenInfo();
                info.name = name;
                info.id = id;
                info.label = label;
                info.key = key;
                info.type = type;
                info.device_uid = deviceUid;
                info.bind_user_id = bindUserId;
                info.level = level;
                info.use_pattern = use_pattern;

                return info;
            }
        }
    }

    /**
     * info must be non-null because it is dereferenced at once. org.json's put with a null value
     * removes the key, so null strings are left out and read back as "".
     */
    public static String toJsonStr(ScreenInfo info) {
        JSONObject object = new JSONObject();

        try {
            object.put("name", info.name);
            object.put("id", info.id);
            object.put("label", info.label);
            object.put("key", info.key);
            object.put("type", info.type);
            object.put("device_uid", info.device_uid);
            object.put("bind_user_id", info.bind_user_id);
            object.put("level", info.level);
            object.put("use_pattern", info.use_pattern);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    public String getUse_pattern() {
        return this.use_pattern;
    }

    /**
     * Only an exact "touch" is kept; every other value, including null, becomes "player".
     */
    public void setUse_pattern(String use_pattern) {
        if (USE_PATTERN_TOUCH.equals(use_pattern)) {
            this.use_pattern = USE_PATTERN_TOUCH;
        } else {
            this.use_pattern = USE_PATTERN_PLAYER;
        }
    }
}
