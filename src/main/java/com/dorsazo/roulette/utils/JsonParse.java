/*
 * Turns JSON text received for a wheel-draw game into beans, and builds the JSON command strings
 * sent back. Draw-user payloads become DrawUserInfoBean objects or a two-item list. The two start
 * parsers read top-level scalar keys into a new Info. They then hand the same root JSONObject and
 * Info to a fixed chain of private helpers, and each helper fills one separate part: player, prize
 * table, image URL maps, layout coordinates, font styles, light radius and ball resources. Every
 * helper returns at once when the object or Info is null, so a start payload that fails to parse
 * yields null with no helper work. The three set* builders each create a
 * cmd/args/screen_id/expire_tm object and wrap its text in a fixed frame.
 */
package com.dorsazo.roulette.utils;

import android.util.Log;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.bean.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state: every method is static and the only field is the logging tag, so the
 * parsers can be called from any thread without setup.
 */
public class JsonParse {
    /**
     * Tag used by most log calls here; getPictureUrl logs under the literal "JsonParse" and
     * getUserInfo under "GameJsonParse:".
     */
    private static final String TAG = "JsonParse";
    /*
    * 解析服务器端返回的数据，解析info中的bi和sid
    *
     */
    public static List<String> parseServiceDataByJson(String datas){
        // On success the list always holds exactly two items, "bi" at index 0 and "sid" at index
        // 1. If "info" is absent or JSON null, both items are null. Any exception is thrown before
        // the first add, so on failure the list is empty rather than half-filled. Example:
        // {"info":{"bi":"x"},"sid":"s1"} gives ["x","s1"], while {"sid":"s1"} gives [null,null].
        List<String> dataList = new ArrayList<>();
        try {
            // Logs the whole raw payload before parsing, so malformed input still shows up in the
            // log.
            Log.d(TAG, "jsonData:" + datas);
            JSONObject rootObject = new JSONObject(datas);
            JSONObject jsonObject = null;
            String sid = null;
            // isNull is true both for a missing key and for an explicit JSON null. "sid" is read
            // from the root object, not from inside "info", and only when "info" is present.
            if (!rootObject.isNull("info")) {
                jsonObject = rootObject.getJSONObject("info");
                // getString throws when "sid" is missing. The catch below then returns the
                // still-empty list.
                sid = rootObject.getString("sid");
                Log.d(TAG,"jsonObject.getString(sid):"+rootObject.getString("sid"));
            }
            // A present "info" without "bi" also throws here, before either add, which again
            // leaves the list empty.
            dataList.add(jsonObject != null ? jsonObject.getString("bi") : null);
            dataList.add(sid);
        } catch (Exception e) {
            // Malformed JSON, a non-object "info" and missing keys all end here; callers must
            // handle both the empty list and null items.
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Builds one bean per array element, in array order. An element that is not an object, or
     * lacks any of user_name, user_id or user_icon, is skipped, so the result can be shorter than
     * the input. The array itself must be non-null, because length() is called on it outside any
     * try.
     */
    public static ArrayList<DrawUserInfoBean> parseLuckDrawUserInfoBeans(JSONArray drawUserInfoArray) {
        ArrayList<DrawUserInfoBean> luckDrawUserInfoBeanList = new ArrayList<>();
        for (int i = 0; i < drawUserInfoArray.length(); i++) {
            // A new bean is made on every pass, and it is added only after all three fields are
            // read. A skipped element therefore never leaves a half-filled bean in the list.
            DrawUserInfoBean drawUserInfoBean = new DrawUserInfoBean();
            try {
                JSONObject drawUserInfo = drawUserInfoArray.getJSONObject(i);
                drawUserInfoBean.setUser_name(drawUserInfo.getString("user_name"));
                // getLong throws JSONException when the value is missing or cannot be converted to
                // a number, which skips this element.
                drawUserInfoBean.setUser_id(drawUserInfo.getLong("user_id"));
                drawUserInfoBean.setUserIconUrl(drawUserInfo.getString("user_icon"));
                // These log calls run after the three setters. A failure inside them would still
                // drop the element, because the add comes after them.
                Log.d(TAG,"drawUserInfoArray.length:"+drawUserInfoArray.length());
                Log.d(TAG,"user_name:"+ drawUserInfo.getString("user_name")+"  user_icon:"+drawUserInfo.getString("user_icon")+"    user_id:"+drawUserInfo.getString("user_id"));
                // Reached only when every read above succeeded.
                luckDrawUserInfoBeanList.add(drawUserInfoBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return luckDrawUserInfoBeanList;
    }

    /**
     * @description:  解析后台返回的sid和用户的名字-头像信息
     */
    public static DrawUserInfoBean parseStartLuckDrawData(String userInfo) {
        // The returned bean is never null; fields that could not be read keep their defaults.
        DrawUserInfoBean drawUserInfoBean = new DrawUserInfoBean();
        try {
            JSONObject rootObject = new JSONObject(userInfo);
            JSONObject jsonObject = null;
            // Fields are set in a fixed order, so a failure part-way leaves the earlier ones set.
            // Example: {"info":{"user_id":7},"sid":"s"} sets sid to "s" and user_id to 7, then
            // getString("user_name") throws; the bean keeps sid and id but has no name or icon.
            if (!rootObject.isNull("info")) {
                jsonObject = rootObject.getJSONObject("info");
                // As in parseServiceDataByJson, "sid" sits beside "info" at the root and is only
                // read when "info" is present.
                drawUserInfoBean.setSid(rootObject.getString("sid"));
            }
            if (jsonObject != null) {
                drawUserInfoBean.setUser_id(jsonObject.getLong("user_id"));
                drawUserInfoBean.setUser_name(jsonObject.getString("user_name"));
                drawUserInfoBean.setUserIconUrl(jsonObject.getString("user_icon"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawUserInfoBean;
    }

    /**
     * description: 解析开始游戏的数据
     */
    public static Info parseStartDataByJsonForTouch(String startData) {
        // This variant expects the payload to be a JSON array and uses only its first element as
        // the start object. It also reads prize_level as an int into prize_result and reads
        // prize_accepting_url. Unlike parseStartDataByJson, it does not read g_mod.
        JSONObject startDataObject = null;
        JSONObject userInfoObject = null;
        Info info = null;
        try {
            // Text that is not an array, or an empty array, throws before Info is created.
            // startDataObject and info then stay null, every helper below skips, and the method
            // returns null.
            JSONArray jsonObject = new JSONArray(startData);
            startDataObject = jsonObject.getJSONObject(0);
            // Info exists from here on, so a later failure returns a partly filled Info and not
            // null.
            info = new Info();

            // Every scalar read is guarded by isNull, so a missing or JSON-null key leaves that
            // Info field at its default. A present value of the wrong type still throws and stops
            // all the remaining scalar reads in this try.
            if (!startDataObject.isNull("g_t")){
                info.setG_t(startDataObject.getInt("g_t"));
            }

            if (!startDataObject.isNull("prize_level")){
                // The same prize_level key is read again below as a string into prize_level, but
                // only when j_u is present.
                info.setPrize_result(startDataObject.getInt("prize_level"));
            }

            if (!startDataObject.isNull("prize_accepting_url")){
                info.setPrize_accepting_url(startDataObject.getString("prize_accepting_url"));
            }

            if (!startDataObject.isNull("cmd")){
                info.setCmd(startDataObject.getString("cmd"));
            }

            if (!startDataObject.isNull("gid")){
                info.setGid(startDataObject.getString("gid"));
            }

            if (!startDataObject.isNull("g_img")){
                // The same g_img key is read as an array by getPictureUrl. getString stores the
                // value's text form here.
                info.setGameImage(startDataObject.getString("g_img"));
            }

            if (!startDataObject.isNull("dura")){
                info.setDura(startDataObject.getInt("dura"));
            }

            if (!startDataObject.isNull("w_e")){
                info.setmMaxWait(startDataObject.getString("w_e"));
            }

            if (!startDataObject.isNull("e_s")){
                info.setmReminderTime(startDataObject.getString("e_s"));
            }

            if (!startDataObject.isNull("loop")){
                info.setLoop(startDataObject.getString("loop"));
            }

            if (!startDataObject.isNull("sid")){
                info.setSid(startDataObject.getString("sid"));
            }

            if (!startDataObject.isNull("screen_id")){
                info.setScreen_id(startDataObject.getString("screen_id"));
            }

            if (!startDataObject.isNull("ga_act")){
                info.setGa_act(startDataObject.getString("ga_act"));
            }
            if (!startDataObject.isNull("show_des")){
                // Because of the isNull guard, the fallback 1 only applies when show_des is
                // present but not convertible to an int.
                info.setShow_description(startDataObject.optInt("show_des",1));
            }

            // j_u is only captured here; getUserInfo reads its fields after the try.
            if (!startDataObject.isNull("j_u")) {
                userInfoObject = startDataObject.getJSONObject("j_u");
                if (!startDataObject.isNull("prize_level")){
                    info.setPrize_level(startDataObject.getString("prize_level"));
                }
            }
        } catch (JSONException e) {
            // Fields already set before the failure stay set, and the helper chain below still
            // runs.
            e.printStackTrace();
        }
        // The helpers run outside the try, so a scalar failure above does not stop them. Each
        // helper catches its own JSONException and writes a separate Info field, so one bad
        // section does not affect the others. getUserInfo takes the j_u object; the rest read
        // their own keys from the root.
        getUserInfo(userInfoObject,info);
        getPrizeInfo(startDataObject, info);
        getPictureUrl(startDataObject, info);
        getUserIconLoacation(startDataObject,info);
        getUserNameLoacation(startDataObject,info);
        getTimeLocation(startDataObject,info);
        getCircleLocation(startDataObject,info);
        getFontColorAndSize(startDataObject, info);
        getPrizeFontStyle(startDataObject,info);
        getLightRadius(startDataObject,info);
        getBallResource(startDataObject,info);
        return info;
    }
    /**
     * Same flow as parseStartDataByJsonForTouch, except that the payload is a single JSON object.
     * It also reads g_mod, but not prize_result or prize_accepting_url.
     */
    public static Info parseStartDataByJson(String startData) {
        JSONObject startDataObject = null;
        JSONObject userInfoObject = null;
        Info info = null;
        try {
            // Malformed text throws here, before Info exists. Both locals stay null, every helper
            // skips, and null is returned.
            startDataObject = new JSONObject(startData);
            info = new Info();

            if (!startDataObject.isNull("g_t")){
                info.setG_t(startDataObject.getInt("g_t"));
            }

            if (!startDataObject.isNull("cmd")){
                info.setCmd(startDataObject.getString("cmd"));
            }

            if (!startDataObject.isNull("gid")){
                info.setGid(startDataObject.getString("gid"));
            }

            if (!startDataObject.isNull("g_img")){
                info.setGameImage(startDataObject.getString("g_img"));
            }

            if (!startDataObject.isNull("dura")){
                info.setDura(startDataObject.getInt("dura"));
            }

            if (!startDataObject.isNull("w_e")){
                info.setmMaxWait(startDataObject.getString("w_e"));
            }

            if (!startDataObject.isNull("e_s")){
                info.setmReminderTime(startDataObject.getString("e_s"));
            }

            if (!startDataObject.isNull("loop")){
                info.setLoop(startDataObject.getString("loop"));
            }

            if (!startDataObject.isNull("sid")){
                info.setSid(startDataObject.getString("sid"));
            }

            if (!startDataObject.isNull("screen_id")){
                info.setScreen_id(startDataObject.getString("screen_id"));
            }

            if (!startDataObject.isNull("ga_act")){
                info.setGa_act(startDataObject.getString("ga_act"));
            }
            // g_mod is only written when present; otherwise Info keeps its own default.
            if (!startDataObject.isNull("g_mod")) {
                info.setG_mod(startDataObject.optString("g_mod","normal"));
            }
            if (!startDataObject.isNull("show_des")){
                info.setShow_description(startDataObject.optInt("show_des",1));
            }

            if (!startDataObject.isNull("j_u")) {
                userInfoObject = startDataObject.getJSONObject("j_u");
                if (!startDataObject.isNull("prize_level")){
                    // prize_level is stored as a string, and only when j_u is present.
                    info.setPrize_level(startDataObject.getString("prize_level"));
                }
            }
        } catch (JSONException e) {
            // As in the array variant, fields set before the failure remain set on the returned
            // Info.
            e.printStackTrace();
        }
        // Same helper chain and order as the array variant, applied to the root object.
        getUserInfo(userInfoObject,info);
        getPrizeInfo(startDataObject, info);
        getPictureUrl(startDataObject, info);
        getUserIconLoacation(startDataObject,info);
        getUserNameLoacation(startDataObject,info);
        getTimeLocation(startDataObject,info);
        getCircleLocation(startDataObject,info);
        getFontColorAndSize(startDataObject, info);
        getPrizeFontStyle(startDataObject,info);
        getLightRadius(startDataObject,info);
        getBallResource(startDataObject,info);

        return info;
    }

    /**
     * description: 获得游戏玩家的basic信息，start里面的j_u字段
     * @param userJsonObject userInfo 字段
     * @param roulette 抽奖类
     * @return void
     */
    private static void getUserInfo(JSONObject userJsonObject, Info roulette) {
        // Does nothing when either argument is null, which is the case whenever j_u was absent or
        // the start parse failed.
        if (userJsonObject != null && roulette != null && userJsonObject != null) {
            try{
                // UserInfo is an inner class of Info, so it has to be created through an Info
                // instance.
                com.dorsazo.bean.Info.UserInfo userInfo = roulette.new UserInfo();
                // id, t and n are each optional; missing ones leave the matching UserInfo field
                // unset.
                if (!userJsonObject.isNull("id")) {
                    userInfo.setID(userJsonObject.getString("id"));
                }
                if (!userJsonObject.isNull("t")) {
                    userInfo.setUserImage(userJsonObject.getString("t"));
                }
                if (!userJsonObject.isNull("n")) {
                    userInfo.setUserName(userJsonObject.getString("n"));
                }
                // setUserInfo runs before the log line, so a JSONException raised by
                // getString("t") in that log does not undo it.
                roulette.setUserInfo(userInfo);
                Log.d("GameJsonParse:","[userInfo.getUserImage()]"+userInfo.getUserImage()+"[userJsonObject.getString(t)]"+userJsonObject.getString("t"));
            } catch (JSONException e){
            }
        }
    }
    /**
     *
     * 获取所有的抽奖结果和范围
     */
    private static void getPrizeInfo(JSONObject gaJumgJsonObject, Info roulette) {
        // ga_info must be an array of arrays shaped [rewardName, minDegree, maxDegree,
        // description]. Example: [["A",0,90,"a"],[],["B",90,180,"b"]] yields two PrizeInfo
        // entries, A and B, and the empty inner array is skipped.
        if (gaJumgJsonObject != null && roulette != null) {
            if (gaJumgJsonObject.isNull("ga_info")) {
                return;
            }
            try {
                JSONArray prizeArray = gaJumgJsonObject.getJSONArray("ga_info");
                ArrayList<com.dorsazo.bean.Info.PrizeInfo> PrizeInfoArray = new ArrayList<>();
                int prizeArrayLength = prizeArray.length();
                // An empty ga_info array leaves the prize list on Info untouched.
                if (prizeArrayLength > 0) {
                    for (int i = 0; i < prizeArrayLength; i++) {
                        // A non-empty inner array needs all four elements. A shorter one, or
                        // non-integer degrees, throws and drops the whole list, because the setter
                        // comes after the loop.
                        JSONArray prizejsonArray = prizeArray.getJSONArray(i);
                        if(prizejsonArray.length() == 0){
                            continue;
                        }
                        com.dorsazo.bean.Info.PrizeInfo prizeInfo = roulette.new PrizeInfo();
                        prizeInfo.setRewardName(prizejsonArray.getString(0));
                        prizeInfo.setMinDegree(prizejsonArray.getInt(1));
                        prizeInfo.setMaxDegree(prizejsonArray.getInt(2));
                        prizeInfo.setRewardDescription(prizejsonArray.getString(3));
                        PrizeInfoArray.add(prizeInfo);
                    }
                    // Called once with the complete list, so Info never sees a partly built prize
                    // table.
                    roulette.setPrizelist(PrizeInfoArray);
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取各种图片的url
     */

    private static void getPictureUrl(JSONObject gaJumgJsonObject, Info roulette) {
        // Each image key holds an array of URLs for different screen variants, stored in a map
        // under keys ending in _1080, _720 and _1364. Each key has its own try, so a bad entry
        // affects only its own map. A map reaches Info only when its array is non-empty and every
        // read for it succeeds.
        if (gaJumgJsonObject != null && roulette != null) {
            HashMap<String, String> g_img = new HashMap<String, String>();
            HashMap<String, String> bg_img = new HashMap<String, String>();
            HashMap<String, String> pointer = new HashMap<String, String>();
            HashMap<String, String> prompt = new HashMap<String, String>();
            /*mask_bg，light图片资源*/
            HashMap<String, String> mask_bg = new HashMap<String, String>();
            HashMap<String, String> light = new HashMap<String, String>();
            /*转盘和分割线图片资源*/
            HashMap<String, String> mDisk = new HashMap<String, String>();
            HashMap<String, String> divide_line = new HashMap<String, String>();
            // 开始解析 g_img
            if (!gaJumgJsonObject.isNull("g_img")) {
                try {
                    JSONArray g_img_jsonArray = gaJumgJsonObject.getJSONArray("g_img");
                    int g_img_jsonArray_length = g_img_jsonArray.length();
                    // getString(1) needs at least two elements. With exactly one, this throws and
                    // g_img is not set.
                    if (g_img_jsonArray_length > 0) {
                        g_img.put("lunpan_1080", g_img_jsonArray.getString(0));
                        g_img.put("lunpan_720", g_img_jsonArray.getString(1));
                        g_img.put("lunpan_1364", g_img_jsonArray.getString(1));
                        Log.d("JsonParse", "[g_img]:" + g_img.toString());
                        roulette.setG_img(g_img);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 开始解析 bg_img
            if (!gaJumgJsonObject.isNull("bg_img")) {
                try {
                    JSONArray bg_img_jsonArray = gaJumgJsonObject.getJSONArray("bg_img");
                    int bg_img_jsonArray_length = bg_img_jsonArray.length();
                    // bg_img reads indices 0, 1 and 2, so it needs at least three elements to be
                    // stored.
                    if (bg_img_jsonArray_length > 0) {
                        bg_img.put("bg_image_1080", bg_img_jsonArray.getString(0));
                        bg_img.put("bg_image_720", bg_img_jsonArray.getString(1));
                        bg_img.put("bg_image_1364", bg_img_jsonArray.getString(2));
                        Log.d("JsonParse", "[bg_img]:" + bg_img.toString());
                        roulette.setBg_img(bg_img);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 开始解析 pointer
            if (!gaJumgJsonObject.isNull("pointer")) {
                try {
                    JSONArray pointer_jsonArray = gaJumgJsonObject.getJSONArray("pointer");
                    int pointer_jsonArray_length = pointer_jsonArray.length();
                    if (pointer_jsonArray_length > 0) {
                        pointer.put("pointer_1080", pointer_jsonArray.getString(0));
                        pointer.put("pointer_720", pointer_jsonArray.getString(1));
                        pointer.put("pointer_1364", pointer_jsonArray.getString(1));
                        Log.d("JsonParse", "[pointer]:" + pointer.toString());
                        roulette.setPointer(pointer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 开始解析 prompt
            if (!gaJumgJsonObject.isNull("prompt")) {
                try {
                    JSONArray prompt_jsonArray = gaJumgJsonObject.getJSONArray("prompt");
                    int prompt_jsonArray_length = prompt_jsonArray.length();
                    if (prompt_jsonArray_length > 0) {
                        prompt.put("prompt_1080", prompt_jsonArray.getString(0));
                        prompt.put("prompt_720", prompt_jsonArray.getString(1));
                        prompt.put("prompt_1364", prompt_jsonArray.getString(1));
                        // The fourth element is optional. When it is present, it is stored under
                        // prompt_unwin in addition to the three size entries.
                        if (prompt_jsonArray_length >= 4) {
                            prompt.put("prompt_unwin", prompt_jsonArray.getString(3));
                        }
                        Log.d("JsonParse", "[prompt]:" + prompt.toString());
                        roulette.setPrompt(prompt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 开始解析 wheel
            if (!gaJumgJsonObject.isNull("wheel")) {
                try {
                    JSONArray wheel_jsonArray = gaJumgJsonObject.getJSONArray("wheel");
                    int wheel_jsonArray_length = wheel_jsonArray.length();
                    // The wheel array is stored on Info under the name mDisk.
                    if (wheel_jsonArray_length > 0) {
                        mDisk.put("mdisk_1080", wheel_jsonArray.getString(0));
                        mDisk.put("mdisk_720", wheel_jsonArray.getString(1));
                        mDisk.put("mdisk_1364", wheel_jsonArray.getString(1));
                        Log.d("JsonParse", "[mDisk]:" + mDisk.toString());
                        roulette.setmDisk(mDisk);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 开始解析 divide_line
            if (!gaJumgJsonObject.isNull("divide_line")) {
                try {
                    JSONArray divide_line_jsonArray = gaJumgJsonObject.getJSONArray("divide_line");
                    int divide_line_jsonArray_length = divide_line_jsonArray.length();
                    if (divide_line_jsonArray_length > 0) {
                        divide_line.put("divide_line_1080", divide_line_jsonArray.getString(0));
                        divide_line.put("divide_line_720", divide_line_jsonArray.getString(1));
                        divide_line.put("divide_line_1364", divide_line_jsonArray.getString(1));
                        Log.d("JsonParse", "[divide_line]:" + divide_line.toString());
                        roulette.setDivide_line(divide_line);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 开始解析 mask_bg
            if (!gaJumgJsonObject.isNull("mask_bg")) {
                try {
                    JSONArray mask_bg_jsonArray = gaJumgJsonObject.getJSONArray("mask_bg");
                    int mask_bg_jsonArray_length = mask_bg_jsonArray.length();
                    if (mask_bg_jsonArray_length > 0) {
                        mask_bg.put("mask_bg_1080", mask_bg_jsonArray.getString(0));
                        mask_bg.put("mask_bg_720", mask_bg_jsonArray.getString(1));
                        mask_bg.put("mask_bg_1364", mask_bg_jsonArray.getString(1));
                        Log.d("JsonParse", "[mask_bg]:" + mask_bg.toString());
                        roulette.setMask_bg(mask_bg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 开始解析 light
            if (!gaJumgJsonObject.isNull("light")) {
                try {
                    JSONArray light_jsonArray = gaJumgJsonObject.getJSONArray("light");
                    int light_jsonArray_length = light_jsonArray.length();
                    // light is not split by screen size. Its three elements are stored under
                    // light, dark_light and light_num, all as strings, including the third.
                    if (light_jsonArray_length > 0) {
                        light.put("light", light_jsonArray.getString(0));
                        light.put("dark_light", light_jsonArray.getString(1));
                        light.put("light_num", light_jsonArray.getString(2));
                        Log.d("JsonParse", "[light]:" + light.toString());
                        roulette.setLight(light);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * description:解析头像的X,Y,width,height
     */
    private static void getUserIconLoacation(JSONObject startDataObject, Info info){
        // user_icon_p must be an array of per-resolution arrays shaped [x, y, width, height]. The
        // outer array needs at least two elements, or getJSONArray(1) throws and nothing is
        // stored. Example: [[10,20,100,100],[6,12,64,64]] fills user_icon_x_1080 = 10 and
        // userIcon_Width_720 = 64, plus the other keys.
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("user_icon_p")){
            return;
        }
        HashMap<String,Integer> userIconLocation = new HashMap<>();
        try {
            JSONArray userIconLocationArray = startDataObject.getJSONArray("user_icon_p");
            if (userIconLocationArray.length() <= 0){
                return;
            }

            JSONArray userIcon1080 = userIconLocationArray.getJSONArray(0);
            JSONArray userIcon720 = userIconLocationArray.getJSONArray(1);
            JSONArray userIcon1364 = userIconLocationArray.getJSONArray(1);

            // An empty inner array skips that resolution. A non-empty one with fewer than four
            // ints throws, and the whole map is dropped.
            if (userIcon1080.length() > 0){
                userIconLocation.put("user_icon_x_1080",userIcon1080.getInt(0));
                userIconLocation.put("user_icon_y_1080",userIcon1080.getInt(1));
                userIconLocation.put("userIcon_Width_1080",userIcon1080.getInt(2));
                userIconLocation.put("userIcon_Height_1080",userIcon1080.getInt(3));
            }
            if (userIcon720.length() > 0){
                userIconLocation.put("user_icon_x_720",userIcon720.getInt(0));
                userIconLocation.put("user_icon_y_720",userIcon720.getInt(1));
                userIconLocation.put("userIcon_Width_720",userIcon720.getInt(2));
                userIconLocation.put("userIcon_Height_720",userIcon720.getInt(3));
            }
            if (userIcon1364.length() > 0){
                userIconLocation.put("user_icon_x_1364",userIcon1364.getInt(0));
                userIconLocation.put("user_icon_y_1364",userIcon1364.getInt(1));
                userIconLocation.put("userIcon_Width_1364",userIcon1364.getInt(2));
                userIconLocation.put("userIcon_Height_1364",userIcon1364.getInt(3));
            }
            Log.d(TAG,"[user_icon_p]:"+userIconLocation.toString());
            // Set only after every resolution has been read.
            info.setUser_icon_p(userIconLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as getUserIconLoacation, but the inner arrays are [x, y] pairs. Here the outer
     * array needs three elements, because index 2 is read for the 1364 entry.
     */
    private static void getUserNameLoacation(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("user_name_p")){
            return;
        }
        HashMap<String,Integer> userNameLocation = new HashMap<>();
        try {
            JSONArray userNameLocationArray = startDataObject.getJSONArray("user_name_p");
            if (userNameLocationArray.length() <= 0){
                return;
            }

            JSONArray userNmae1080 = userNameLocationArray.getJSONArray(0);
            JSONArray userNmae720 = userNameLocationArray.getJSONArray(1);
            JSONArray userNmae1364 = userNameLocationArray.getJSONArray(2);

            // An inner array with a single element throws at getInt(1) and drops the whole map.
            if (userNmae1080.length() > 0){
                userNameLocation.put("user_name_x_1080",userNmae1080.getInt(0));
                userNameLocation.put("user_name_y_1080",userNmae1080.getInt(1));
            }
            if (userNmae720.length() > 0){
                userNameLocation.put("user_name_x_720",userNmae720.getInt(0));
                userNameLocation.put("user_name_y_720",userNmae720.getInt(1));
            }
            if (userNmae1364.length() > 0){
                userNameLocation.put("user_name_x_1364",userNmae1364.getInt(0));
                userNameLocation.put("user_name_y_1364",userNmae1364.getInt(1));
            }
            Log.d(TAG,"[user_name_p]:"+userNameLocation.toString());
            info.setUser_name_p(userNameLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads time_p as per-resolution [x, y] pairs. The outer array needs at least two elements,
     * and an empty inner array skips that resolution.
     */
    private static void getTimeLocation(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("time_p")){
            return;
        }
        HashMap<String,Integer> pTimeLocation = new HashMap<>();
        try {
            JSONArray pTimeLocationArray = startDataObject.getJSONArray("time_p");
            if (pTimeLocationArray.length() <= 0){
                return;
            }

            JSONArray userNmae1080 = pTimeLocationArray.getJSONArray(0);
            JSONArray userNmae720 = pTimeLocationArray.getJSONArray(1);
            JSONArray userNmae1364 = pTimeLocationArray.getJSONArray(1);

            if (userNmae1080.length() > 0){
                pTimeLocation.put("time_x_1080",userNmae1080.getInt(0));
                pTimeLocation.put("time_y_1080",userNmae1080.getInt(1));
            }
            if (userNmae720.length() > 0){
                pTimeLocation.put("time_x_720",userNmae720.getInt(0));
                pTimeLocation.put("time_y_720",userNmae720.getInt(1));
            }
            if (userNmae1364.length() > 0){
                pTimeLocation.put("time_x_1364",userNmae1364.getInt(0));
                pTimeLocation.put("time_y_1364",userNmae1364.getInt(1));
            }
            Log.d(TAG,"[time_p]:"+pTimeLocation.toString());
            info.setTime_p(pTimeLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads circle_p as per-resolution [x, y] pairs, stored as Float. The outer array needs three
     * elements.
     */
    private static void getCircleLocation(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("circle_p")){
            return;
        }
        HashMap<String,Float> circleLocation = new HashMap<>();
        try {
            JSONArray circleLocationArray = startDataObject.getJSONArray("circle_p");
            if (circleLocationArray.length() <= 0){
                return;
            }

            JSONArray userNmae1080 = circleLocationArray.getJSONArray(0);
            JSONArray userNmae720 = circleLocationArray.getJSONArray(1);
            JSONArray userNmae1364 = circleLocationArray.getJSONArray(2);

            if (userNmae1080.length() > 0){
                // getInt truncates before the cast, so a fractional coordinate such as 12.7 is
                // stored as 12.0f.
                circleLocation.put("circle_x_1080",(float)userNmae1080.getInt(0));
                circleLocation.put("circle_y_1080",(float)userNmae1080.getInt(1));
            }
            if (userNmae720.length() > 0){
                circleLocation.put("circle_x_720",(float)userNmae720.getInt(0));
                circleLocation.put("circle_y_720",(float)userNmae720.getInt(1));
            }
            if (userNmae1364.length() > 0){
                circleLocation.put("circle_x_1364",(float)userNmae1364.getInt(0));
                circleLocation.put("circle_y_1364",(float)userNmae1364.getInt(1));
            }
            Log.d(TAG,"[circle_p]:"+circleLocation.toString());
            info.setCircle_p(circleLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * font_style holds per-resolution [size, color] pairs. Both are read with getInt, so the color
     * must be numeric; a text color throws and no map is stored. The outer array needs at least
     * two elements.
     */
    private static void getFontColorAndSize(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("font_style")){
            return;
        }
        HashMap<String,Integer> pTimeLocation = new HashMap<>();
        try {
            JSONArray pTimeLocationArray = startDataObject.getJSONArray("font_style");
            if (pTimeLocationArray.length() <= 0){
                return;
            }

            JSONArray userNmae1080 = pTimeLocationArray.getJSONArray(0);
            JSONArray userNmae720 = pTimeLocationArray.getJSONArray(1);
            JSONArray userNmae1364 = pTimeLocationArray.getJSONArray(1);

            if (userNmae1080.length() > 0){
                pTimeLocation.put("font_size_1080",userNmae1080.getInt(0));
                pTimeLocation.put("font_color_1080",userNmae1080.getInt(1));
            }
            if (userNmae720.length() > 0){
                pTimeLocation.put("font_size_720",userNmae720.getInt(0));
                pTimeLocation.put("font_color_720",userNmae720.getInt(1));
            }
            if (userNmae1364.length() > 0){
                pTimeLocation.put("font_size_1364",userNmae1364.getInt(0));
                pTimeLocation.put("font_color_1364",userNmae1364.getInt(1));
            }
            info.setFontColorAndSize(pTimeLocation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same [size, color] pair layout as getFontColorAndSize, read from prize_font_style and stored
     * under prize_font_ keys.
     */
    private static void getPrizeFontStyle(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("prize_font_style")){
            return;
        }
        HashMap<String,Integer> prizeFontStyle = new HashMap<>();
        try {
            JSONArray prizeFontStyleArray = startDataObject.getJSONArray("prize_font_style");
            if (prizeFontStyleArray.length() <= 0){
                return;
            }

            JSONArray userNmae1080 = prizeFontStyleArray.getJSONArray(0);
            JSONArray userNmae720 = prizeFontStyleArray.getJSONArray(1);
            JSONArray userNmae1364 = prizeFontStyleArray.getJSONArray(1);

            if (userNmae1080.length() > 0){
                prizeFontStyle.put("prize_font_size_1080",userNmae1080.getInt(0));
                prizeFontStyle.put("prize_font_color_1080",userNmae1080.getInt(1));
            }
            if (userNmae720.length() > 0){
                prizeFontStyle.put("prize_font_size_720",userNmae720.getInt(0));
                prizeFontStyle.put("prize_font_color_720",userNmae720.getInt(1));
            }
            if (userNmae1364.length() > 0){
                prizeFontStyle.put("prize_font_size_1364",userNmae1364.getInt(0));
                prizeFontStyle.put("prize_font_color_1364",userNmae1364.getInt(1));
            }
            info.setPrize_font_style(prizeFontStyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * light_radius is a flat array of three ints, not nested pairs. Index 0 becomes
     * light_size_1080, 1 becomes light_size_720 and 2 becomes light_size_1364, so fewer than three
     * elements throws and nothing is stored.
     */
    private static void getLightRadius(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("light_radius")){
            return;
        }
        HashMap<String,Integer> lightRadius = new HashMap<>();
        try {
            JSONArray lightRadiusArray = startDataObject.getJSONArray("light_radius");
            if (lightRadiusArray.length() <= 0){
                return;
            }

            if (lightRadiusArray.length() > 0){
                lightRadius.put("light_size_1080",lightRadiusArray.getInt(0));
                lightRadius.put("light_size_720",lightRadiusArray.getInt(1));
                lightRadius.put("light_size_1364",lightRadiusArray.getInt(2));
            }
            info.setLightRadius(lightRadius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one list: every ball_style string in order, then ga_circle_bg, then theme_id.
     * Example: ball_style ["a","b"], ga_circle_bg "c" and theme_id 5 give ["a","b","c","5"].
     * Without ga_circle_bg the method returns early, so the list stays ["a","b"] even when
     * theme_id is present.
     */
    private static void getBallResource(JSONObject startDataObject, Info info){
        if (startDataObject == null || info ==  null){
            return;
        }
        if (startDataObject.isNull("ball_style")){
            // When ball_style is missing or null, the list is cleared to null and ga_circle_bg and
            // theme_id are not read at all.
            info.setBallresourceUrls(null);
            return;
        }
        ArrayList<String> ballResourcesUrls = new ArrayList<>();
        try {
            JSONArray ballResourceArray = startDataObject.getJSONArray("ball_style");
            int ballResourceArrayLength = ballResourceArray.length();
            if (ballResourceArrayLength > 0) {
                for (int i = 0; i < ballResourceArrayLength; i++) {
                    ballResourcesUrls.add(ballResourceArray.getString(i));
                }
            }
            // If ball_style is present but not an array, this setter is skipped, yet the appends
            // below still store a list that starts with ga_circle_bg.
            info.setBallresourceUrls(ballResourcesUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (startDataObject.isNull("ga_circle_bg")){
            return;
        }
        try {
            // Appends to the same list object that was already passed to Info, then sets it again.
            ballResourcesUrls.add(startDataObject.getString("ga_circle_bg"));
            info.setBallresourceUrls(ballResourcesUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (startDataObject.isNull("theme_id")){
            return;
        }
        try {
            // getString stores a numeric theme_id in its text form.
            ballResourcesUrls.add(startDataObject.getString("theme_id"));
            info.setBallresourceUrls(ballResourcesUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成上报游戏结果的数据，cmd为dsg_game_result，args中包含gid、result、sid和loop
     */
    public static String setResultJsonData(String result, int loop, String gid, String sid,Long screenId) {
        // Produces
        // {"cmd":"dsg_game_result","args":{gid,result,sid,loop},"screen_id":…,"expire_tm":222}
        // inside the fixed frame. Passing null for gid, sid or screenId removes that key instead
        // of writing a JSON null, because JSONObject.put drops a mapping when the value is null.
        JSONObject jsonObject = new JSONObject();
        JSONObject objectArgs = null;
        try {
            jsonObject.put("cmd", "dsg_game_result");
            objectArgs = new JSONObject();
            objectArgs.put("gid", gid);
            objectArgs.put("result", result); // result表示抽中的奖品信息
            objectArgs.put("sid", sid);
            objectArgs.put("loop", loop);
            jsonObject.put("args", objectArgs);
            jsonObject.put("screen_id",screenId);
            // expire_tm is the same constant in all three builders.
            jsonObject.put("expire_tm",222);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The format has only a %s, so the fixed locale does not change the output; the frame text
        // must stay as it is for whatever parses these messages.
        String resultJsonData = String.format(Locale.CHINA, "[#ds_player#][[##json##:%s]]", jsonObject.toString());
        Log.d(TAG, "[setResultJsonData:]" + resultJsonData);
        return resultJsonData;
    }

    /**
     * 生成上报Ready指令的数据
     */
    public static String setReadyJsonData(String sid, String gid ,Long screenId) {
        // Builds a dsg_game_ready command whose args carry only gid and sid, with no result or
        // loop, in the same frame and with the same screen_id and expire_tm as the other builders.
        JSONObject jsonObject = new JSONObject();
        JSONObject objectArgs = null;
        try {
            jsonObject.put("cmd", "dsg_game_ready");
            objectArgs = new JSONObject();
            objectArgs.put("gid", gid);
            objectArgs.put("sid", sid);
            jsonObject.put("args", objectArgs);
            jsonObject.put("screen_id",screenId);
            jsonObject.put("expire_tm",222);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String endJsonData = String.format(Locale.CHINA, "[#ds_player#][[##json##:%s]]", jsonObject.toString());
        Log.d(TAG, "[setReadyJsonData:----]" + endJsonData);
        return endJsonData;
    }

    /**
     * 生成上报结束（next_user）结果的数据
     */
    public static String setEndJsonData(int loop, String gid , String sid, Long screenId) {
        // Uses the same cmd as setResultJsonData but fixes result to "next_user". The output
        // equals setResultJsonData("next_user", loop, gid, sid, screenId).
        JSONObject jsonObject = new JSONObject();
        JSONObject objectArgs = null;
        try {
            jsonObject.put("cmd", "dsg_game_result");
            objectArgs = new JSONObject();
            objectArgs.put("gid", gid);
            objectArgs.put("result", "next_user"); // result字段上报 next_user
            objectArgs.put("sid", sid);
            objectArgs.put("loop", loop);
            jsonObject.put("args", objectArgs);
            jsonObject.put("screen_id",screenId);
            jsonObject.put("expire_tm",222);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same frame as the other builders.
        String resultJsonData = String.format(Locale.CHINA, "[#ds_player#][[##json##:%s]]", jsonObject.toString());
        Log.d(TAG, "[setResultJsonData:]" + resultJsonData);
        return resultJsonData;
    }
}
