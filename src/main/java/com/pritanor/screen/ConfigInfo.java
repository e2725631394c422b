/*
 * Carries the device configuration fields and converts them to and from a flat JSON object whose
 * keys are the field names. toJsonStr writes the same eighteen keys that jsonStrToObject reads
 * back, so a new field has to be added to both methods. jsonArrayEquals compares two integer
 * arrays position by position. Instances are plain holders with public fields and no shared state.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         类说明：当前系统的配置信息
 */

public class ConfigInfo {
    public boolean autoStart;// 是否开机自启动;true 开机自启动,false 不自动启动
    public boolean runLevel;// 系统运行级别 true 在末班系统中常运行,fales 需手动运行,默认:false
    public boolean powerOff;// 是否休眠模式配置 true为拥有休眠模式,false为不存在休眠模式 默认：false
    public boolean screenAattribute;// 是否启用密码控制,true为拥有,false为不存在 默认：flase
    public boolean statusReport;// 是否状态汇报：true汇报，false不汇报
    public boolean screenSnap;// 是否支持屏幕截屏上报：true支持，false不支持 默认：false
    public int reverse;// 显示是否需要旋转：直接作用到界面根布局 0旋转0度 1旋转90度 2旋转180度 3旋转270度 默认0
    /**
     * jsonStrToObject passes null as the read default for this key, and toJsonStr leaves the key
     * out when the value is null.
     */
    public JSONArray reverseDegrees=null;// 显示旋转角度：服务器下发的旋转角度列表
    public int minVolume;// 配置最低音量
    public int maxVolume;// 配置最高音量
    public int brightness;// 亮度
    public int saturation;// 饱和度
    public int contrast;// 对比度
    public String power_on_tm;// 自动开机时间
    public String power_off_tm;// 自动关机时间
    public String holidays_control;// 定时开关机节假日控制
    public String on_off_policy;// 定时开关机策略
    public String cs_update_policy;// 软件更新策略

    /**
     * 转换一个ConfigInfo 对象成对应的json字符串
     */
    public static String toJsonStr(ConfigInfo info) {
        // A null object yields null rather than an empty JSON object string.
        if (info==null)
            return null;
        JSONObject json = new JSONObject();
        try {
            json.put("autoStart", info.autoStart);
            json.put("runLevel", info.runLevel);
            json.put("powerOff", info.powerOff);
            json.put("screenAattribute", info.screenAattribute);
            json.put("statusReport", info.statusReport);
            json.put("screenSnap", info.screenSnap);
            json.put("reverse", info.reverse);
            // org.json's put removes the key when the value is null instead of storing a JSON
            // null, so a null reverseDegrees or a null string field below is absent from the
            // output.
            json.put("reverseDegrees", info.reverseDegrees);
            json.put("minVolume", info.minVolume);
            json.put("maxVolume", info.maxVolume);
            json.put("brightness", info.brightness);
            json.put("saturation", info.saturation);
            json.put("contrast", info.contrast);
            json.put("power_on_tm", info.power_on_tm);
            json.put("power_off_tm", info.power_off_tm);
            json.put("holidays_control", info.holidays_control);
            json.put("on_off_policy", info.on_off_policy);
            json.put("cs_update_policy", info.cs_update_policy);
        } catch (JSONException e) {
            // A failed put is only printed, and the method still returns a string holding the keys
            // put before it.
            e.printStackTrace();
        }

        return json.toString();
    }
    /**
     * 将json字符串转换成对应的ConfigInfo 对象
     */
    public static ConfigInfo jsonStrToObject(String jsonStr) {
        // Null or empty text returns null before any parsing.
        if (TextUtils.isEmpty(jsonStr))
            return null;
        JSONObject json = JsonUtil.convertStrJsonObj(jsonStr);
        // Text that convertStrJsonObj turns into null also returns null, so callers must handle
        // null in both cases.
        if (json==null)
            return null;
        // Every key is read with an explicit default: false for flags, 0 for numbers, null for the
        // array and an empty string for text.
        boolean autoStart = JsonUtil.getBoolean(json, "autoStart", false);
        boolean runLevel = JsonUtil.getBoolean(json, "runLevel", false);
        boolean powerOff= JsonUtil.getBoolean(json, "powerOff", false);
        boolean screenAattribute=JsonUtil.getBoolean(json, "screenAattribute", false);
        boolean statusReport = JsonUtil.getBoolean(json, "statusReport", false);
        boolean screenSnap = JsonUtil.getBoolean(json, "screenSnap", false);
        JSONArray reverseDegrees=JsonUtil.getJsonArray(json, "reverseDegrees", null);
        int reverse = JsonUtil.getInt(json, "reverse", 0);
        int minVolume = JsonUtil.getInt(json, "minVolume", 0);
        int maxVolume = JsonUtil.getInt(json, "maxVolume", 0);
        int brightness=JsonUtil.getInt(json, "brightness", 0);
        int saturation=JsonUtil.getInt(json, "saturation", 0);
        int contrast=JsonUtil.getInt(json, "contrast", 0);
        String power_on_tm=JsonUtil.getString(json, "power_on_tm", "");
        String power_off_tm=JsonUtil.getString(json, "power_off_tm", "");
        String holidays_control=JsonUtil.getString(json, "holidays_control", "");
        String on_off_policy=JsonUtil.getString(json, "on_off_policy", "");
        String cs_update_policy=JsonUtil.getString(json, "cs_update_policy", "");

        // The instance is built only after all keys are read, so each field is set from this one
        // JSON object.
        ConfigInfo info = new ConfigInfo();
        info.autoStart = autoStart;
        info.runLevel=runLevel;
        info.powerOff = powerOff;
        info.screenAattribute=screenAattribute;
        info.statusReport = statusReport;
        info.screenSnap = screenSnap;
        info.reverse = reverse;
        info.reverseDegrees=reverseDegrees;
        info.minVolume = minVolume;
        info.maxVolume = maxVolume;
        info.brightness = brightness;
        info.saturation = saturation;
        info.contrast = contrast;
        info.power_off_tm = power_off_tm;
        info.power_on_tm = power_on_tm;
        info.holidays_control = holidays_control;
        info.on_off_policy = on_off_policy;
        info.cs_update_policy = cs_update_policy;

        return info;
    }

    // 判断两个JsonArray是否相等
    public static boolean jsonArrayEquals(JSONArray a, JSONArray b) {
        // Two nulls are equal, while one null and one non-null array are not.
        if (a == null) {
            return b == null ? true : false;
        }
        if (b == null) {
            return false;
        }
        // Arrays of different length differ before any element is read, e.g. [0,90] against
        // [0,90,180] returns false.
        if (a.length() != b.length()) {
            return false;
        }
        int length = a.length();
        for (int i = 0; i < length; i++) {
            try {
                // Elements are compared as ints by position, so order matters: [0,90] against
                // [0,180] returns false at index 1.
                if (a.getInt(i) != b.getInt(i)) {
                    return false;
                }
            } catch (JSONException e) {
                // An element that getInt cannot read is printed and skipped, so it does not make
                // the arrays unequal.
                e.printStackTrace();
            }
        }
        return true;
    }

}
