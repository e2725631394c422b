/*
 * Turns JSON text from the game server into bean objects for a prize-wheel game screen, and builds
 * the JSON command strings sent back. parseStartDataByJson and parseStartDataByJsonForTouch create
 * an Info, copy its scalar fields, then hand the same parsed object to a chain of private helpers.
 * Each helper fills one group: user, prizes, image URLs, layout coordinates, fonts, light radius
 * and ball resources. Each helper checks for null, guards its own keys and catches its own
 * JSONException, so one bad group leaves the others intact. The three set*JsonData methods each
 * wrap a command object in the same bracketed text frame.
 */
package com.dorsazo.utils;

import android.util.Log;

import com.dorsazo.hotwindbean.DrawUserInfoBean;
import com.dorsazo.hotwindbean.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  JsonParse {
    private static final String TAG = "JsonParse";
    /**
     * Returns a list that holds either nothing or exactly two entries: [info.bi, sid]. For
     * example, {"info":{"bi":"x"},"sid":"s"} gives ["x","s"]. If the text fails to parse, or info
     * lacks bi, the exception is caught before anything is added, so the list comes back empty.
     */
    public static List<String> parseServiceDataByJson(String data){
        List<String> mBiSid = new ArrayList<String>();
        JSONObject jsonObject = null;
        String gameBi = null;
        String gameSid = null;
        try {
            Log.d(TAG, "jsonData:" + data);
            jsonObject = new JSONObject(data);
            if(!jsonObject.isNull("info")){
                gameBi = jsonObject.getJSONObject("info").getString("bi");
                gameSid = jsonObject.getString("sid");
                Log.d(TAG, "jsonObject.getString(sid):" + jsonObject.getString("sid"));
            }

            // These adds run even when info is null or absent, so a well-formed object without
            // info yields [null, null] rather than an empty list.
            mBiSid.add(gameBi);
            mBiSid.add(gameSid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBiSid;
    }

    /**
     * Builds one DrawUserInfoBean per array element, keeping input order. Each element is parsed
     * inside its own try, so an element missing user_name, user_id or user_icon is dropped and the
     * loop moves on to the next one. The array itself must be non-null, because its length is read
     * before any guard.
     */
    public static ArrayList<DrawUserInfoBean> parseLuckDrawUserInfoBeans(JSONArray drawUserInfoArray) {
        ArrayList<DrawUserInfoBean> drawUserInfoBeans = new ArrayList<>();
        for(int i=0;i < drawUserInfoArray.length(); i++){
            DrawUserInfoBean userInfo = new DrawUserInfoBean();
            try {
                JSONObject drawUserInfo = drawUserInfoArray.getJSONObject(i);
                userInfo.setUser_name(drawUserInfo.getString("user_name"));
                userInfo.setUser_id(drawUserInfo.getLong("user_id"));
                userInfo.setUserIconUrl(drawUserInfo.getString("user_icon"));
                Log.d(TAG, "drawUserInfoArray.length:"+ drawUserInfoArray.length());
                Log.d(TAG, "user_name:" + drawUserInfo.getString("user_name")+
                                                "  user_icon:" + drawUserInfo.getString("user_icon")+
                                                "    user_id:" + drawUserInfo.getString("user_id"));
                // The bean is added only after every getter above has succeeded, so a dropped
                // element never leaves a half-filled bean in the result.
                drawUserInfoBeans.add(userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  drawUserInfoBeans;
    }
    /**
     * Always returns a bean, never null. On bad input, or when info is absent, it comes back with
     * only the fields that were read before the failure.
     */
    public static DrawUserInfoBean parseStartLuckDrawData(String data) {
        DrawUserInfoBean userInfo = new DrawUserInfoBean();
        JSONObject jsonObject = null;
        JSONObject drawUserInfo = null;
        try {
            jsonObject = new JSONObject(data);
            if (!jsonObject.isNull("info")) {
                drawUserInfo = jsonObject.getJSONObject("info");
                // sid is read from the top-level object, not from inside info, and only when info
                // is present.
                userInfo.setSid(jsonObject.getString("sid"));
            }
            // drawUserInfo stays null unless info was present, so the user fields are filled only
            // in that case.
            if(drawUserInfo != null){
                userInfo.setUser_id(drawUserInfo.getLong("user_id"));
                userInfo.setUser_name(drawUserInfo.getString("user_name"));
                userInfo.setUserIconUrl(drawUserInfo.getString("user_icon"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 	userInfo;
    }
    /**
     * Same flow as parseStartDataByJson, but the payload is a JSON array whose first element is
     * the game object. It also reads prize_level into the prize result and reads
     * prize_accepting_url. It returns null if the text is not an array or the array is empty,
     * because Info is created only after element 0 is read.
     */
    public static Info parseStartDataByJsonForTouch(String data){
        Info gameStartInfo = null;
        JSONObject jsonObject = null;
        JSONObject userJsonObject = null;
        try {
            JSONArray jArray = new JSONArray(data);
            jsonObject = jArray.getJSONObject(0);
            gameStartInfo = new Info();
            if(!jsonObject.isNull("g_t"))
                gameStartInfo.setG_t(jsonObject.getInt("g_t"));

            // prize_level is read here as an int for the prize result, independently of the string
            // copy taken in the j_u block below.
            if(!jsonObject.isNull("prize_level"))
                gameStartInfo.setPrize_result(jsonObject.getInt("prize_level"));

            if(!jsonObject.isNull("prize_accepting_url"))
                gameStartInfo.setPrize_accepting_url(jsonObject.getString("prize_accepting_url"));

            if(!jsonObject.isNull("cmd"))
                gameStartInfo.setCmd(jsonObject.getString("cmd"));

            if(!jsonObject.isNull("gid"))
                gameStartInfo.setGid(jsonObject.getString("gid"));

            if(!jsonObject.isNull("g_img"))
                gameStartInfo.setGameImage(jsonObject.getString("g_img"));

            if(!jsonObject.isNull("dura"))
                gameStartInfo.setDura(jsonObject.getInt("dura"));

            if(!jsonObject.isNull("w_e"))
                gameStartInfo.setmMaxWait(jsonObject.getString("w_e"));

            if(!jsonObject.isNull("e_s"))
                gameStartInfo.setmReminderTime(jsonObject.getString("e_s"));

            if(!jsonObject.isNull("loop"))
                gameStartInfo.setLoop(jsonObject.getString("loop"));

            if(!jsonObject.isNull("sid"))
                gameStartInfo.setSid(jsonObject.getString("sid"));

            if(!jsonObject.isNull("screen_id"))
                gameStartInfo.setScreen_id(jsonObject.getString("screen_id"));

            if(!jsonObject.isNull("ga_act")) {
                gameStartInfo.setGa_act(jsonObject.getString("ga_act"));
            }
            // j_u holds the user object; getUserInfo reads it after the try. Inside this block the
            // top-level prize_level is also stored as a string, so that string copy exists only
            // when j_u is present.
            if(!jsonObject.isNull("j_u")) {
                userJsonObject =jsonObject.getJSONObject("j_u");

                if(!jsonObject.isNull("prize_level"))
                    gameStartInfo.setPrize_level(jsonObject.getString("prize_level"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These helpers run outside the try, so they still run after a partial parse. Each helper
        // returns at once if jsonObject or gameStartInfo is null, and each writes a separate field
        // of the Info.
        getUserInfo(userJsonObject, gameStartInfo);
        getPrizeInfo(jsonObject,gameStartInfo);
        getPictureUrl(jsonObject, gameStartInfo);
        getUserIconLoacation(jsonObject, gameStartInfo);
        getUserNameLoacation(jsonObject,gameStartInfo);
        getTimeLocation(jsonObject,gameStartInfo);
        getCircleLocation(jsonObject,gameStartInfo);
        getFontColorAndSize(jsonObject,gameStartInfo);
        getLightRadius(jsonObject,gameStartInfo);
        getBallResource(jsonObject, gameStartInfo);
        return gameStartInfo;
    }

    /**
     * Parses a single JSON object into a new Info, or returns null if the text is not an object.
     * Scalar keys are copied only when present and non-null, so an absent key leaves that Info
     * field unchanged. The helpers then fill the grouped fields from the same object.
     */
    public static Info parseStartDataByJson(String data){
        Info gameStartInfo = null;
        JSONObject jsonObject = null;
        JSONObject userJsonObject = null;
        try {
            jsonObject = new JSONObject(data);
                gameStartInfo = new Info();
            if(!jsonObject.isNull("g_t"))
                gameStartInfo.setG_t(jsonObject.getInt("g_t"));

            if(!jsonObject.isNull("cmd"))
                gameStartInfo.setCmd(jsonObject.getString("cmd"));

            if(!jsonObject.isNull("gid"))
                gameStartInfo.setGid(jsonObject.getString("gid"));

            if(!jsonObject.isNull("g_img"))
                gameStartInfo.setGameImage(jsonObject.getString("g_img"));

            if(!jsonObject.isNull("dura"))
                gameStartInfo.setDura(jsonObject.getInt("dura"));

            if(!jsonObject.isNull("w_e"))
                gameStartInfo.setmMaxWait(jsonObject.getString("w_e"));

            if(!jsonObject.isNull("e_s"))
                gameStartInfo.setmReminderTime(jsonObject.getString("e_s"));

            if(!jsonObject.isNull("loop"))
                gameStartInfo.setLoop(jsonObject.getString("loop"));

            if(!jsonObject.isNull("sid"))
                gameStartInfo.setSid(jsonObject.getString("sid"));

            if(!jsonObject.isNull("screen_id"))
                gameStartInfo.setScreen_id(jsonObject.getString("screen_id"));

            if(!jsonObject.isNull("ga_act")) {
                gameStartInfo.setGa_act(jsonObject.getString("ga_act"));
            }
            if(!jsonObject.isNull("j_u")) {
                userJsonObject = jsonObject.getJSONObject("j_u");
                if(!jsonObject.isNull("prize_level"))
                    gameStartInfo.setPrize_level(jsonObject.getString("prize_level"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getUserInfo(userJsonObject, gameStartInfo);
        getPrizeInfo(jsonObject,gameStartInfo);
        getPictureUrl(jsonObject, gameStartInfo);
        getUserIconLoacation(jsonObject, gameStartInfo);
        getUserNameLoacation(jsonObject,gameStartInfo);
        getTimeLocation(jsonObject,gameStartInfo);
        getCircleLocation(jsonObject,gameStartInfo);
        getFontColorAndSize(jsonObject,gameStartInfo);
        getLightRadius(jsonObject,gameStartInfo);
        getBallResource(jsonObject, gameStartInfo);
        return gameStartInfo;
    }

    /**
     * Builds an Info.UserInfo from j_u: id, t as the user image and n as the user name, each only
     * if present.
     */
    private static void getUserInfo(JSONObject userJsonObject, Info info){

        if(userJsonObject == null || info == null || info == null)
            return;
        if(userJsonObject == null)
            return;
        try {
            // UserInfo is an inner class, so it is created through the Info instance it will be
            // attached to.
            Info.UserInfo userInfo = info.new UserInfo();
            if(!userJsonObject.isNull("id"))
                userInfo.setID(userJsonObject.getString("id"));
            if(!userJsonObject.isNull("t")) {
                userInfo.setUserImage(userJsonObject.getString("t"));
            }
            if(!userJsonObject.isNull("n"))
                userInfo.setUserName(userJsonObject.getString("n"));

            // The user info is stored before the log line. If t is missing, that line's
            // getString("t") throws, but the exception is caught silently and the stored user info
            // is kept.
            info.setUserInfo(userInfo);
            Log.d("GameJsonParse:", "[userInfo.getUserImage()]" + userInfo.getUserImage() +
                    "[userJsonObject.getString(t)]" + userJsonObject.getString("t"));
        } catch (JSONException e) {
        }
    }

    /**
     * ga_info is an array of rows. Each non-empty row is [name, minDegree, maxDegree,
     * description]. For example, [["Gold",0,45,"x"],[]] yields one PrizeInfo, and the empty row is
     * skipped.
     */
    private static void getPrizeInfo(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null )
            return;
        if(jsonObject.isNull("ga_info"))
            return;
        try {
            JSONArray prizeInfoJA = jsonObject.getJSONArray("ga_info");
            ArrayList<Info.PrizeInfo> prizelist = new ArrayList<Info.PrizeInfo>();
            int lenth = prizeInfoJA.length();
            if(lenth > 0){
                for (int i=0;i<lenth;i++) {
                    JSONArray subJSON = prizeInfoJA.getJSONArray(i);
                    if (subJSON.length() == 0)
                        continue;
                    else {
                        Info.PrizeInfo prizeInfo = info.new PrizeInfo();
                        // A non-empty row with fewer than four entries, or with non-numeric
                        // degrees, throws here and abandons the whole list.
                        prizeInfo.setRewardName(subJSON.getString(0));
                        prizeInfo.setMinDegree(subJSON.getInt(1));
                        prizeInfo.setMaxDegree(subJSON.getInt(2));
                        prizeInfo.setRewardDescription(subJSON.getString(3));

                        prizelist.add(prizeInfo);
                    }
                }
                // The list is stored only after every row parsed, so one bad row leaves the prize
                // list unset. An empty ga_info array also leaves it unset, because of the length
                // check above.
                info.setPrizelist(prizelist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image key maps to a JSON array of URLs, which is turned into a map keyed by screen
     * resolution. Each group has its own try, so a short or malformed array skips only that group.
     */
    private static void getPictureUrl( JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;

        HashMap<String,String> g_img = new HashMap<String,String>();
        HashMap<String,String> bg_img = new HashMap<String,String>();
        HashMap<String,String> pointer = new HashMap<String,String>();
        HashMap<String,String> prompt = new HashMap<String,String>();
        HashMap<String,String> mDisk = new HashMap<String,String>();
        HashMap<String,String> mask_bg = new HashMap<String,String>();
        HashMap<String,String> light = new HashMap<String,String>();
        if(!jsonObject.isNull("g_img")) {
            try {
                JSONArray g_imgUrl = jsonObject.getJSONArray("g_img");
                // A non-empty array still needs at least two entries, because index 1 is read.
                // Otherwise the JSONException skips this group before setG_img runs.
                if(g_imgUrl.length() > 0 ) {
                    g_img.put("lunpan_1080", g_imgUrl.getString(0));
                    g_img.put("lunpan_720", g_imgUrl.getString(1));
                    g_img.put("lunpan_1364", g_imgUrl.getString(1));
                    Log.d(TAG, "[g_img]:" + g_img.toString());
                    info.setG_img(g_img);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("bg_img")) {
            try {
                JSONArray bg_imgUrl = jsonObject.getJSONArray("bg_img");
                // bg_img reads indices 0, 1 and 2, so it needs three entries to be stored.
                if(bg_imgUrl.length() > 0 ) {
                    bg_img.put("bg_image_1080", bg_imgUrl.getString(0));
                    bg_img.put("bg_image_720", bg_imgUrl.getString(1));
                    bg_img.put("bg_image_1364", bg_imgUrl.getString(2));
                    Log.d(TAG, "[bg_img]:" + bg_img.toString());
                    info.setBg_img(bg_img);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("pointer")) {
            try {
                JSONArray pointerUrl = jsonObject.getJSONArray("pointer");
                if(pointerUrl.length() > 0 ) {
                    pointer.put("pointer_1080", pointerUrl.getString(0));
                    pointer.put("pointer_720", pointerUrl.getString(1));
                    pointer.put("pointer_1364", pointerUrl.getString(1));
                    Log.d(TAG, "[pointer]:" + pointer.toString());
                    info.setPointer(pointer);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("prompt")) {
            try {
                JSONArray promptUrl = jsonObject.getJSONArray("prompt");
                int arrLength = promptUrl.length();
                if(arrLength > 0) {
                    prompt.put("prompt_1080", promptUrl.getString(0));
                    prompt.put("prompt_720", promptUrl.getString(1));
                    prompt.put("prompt_1364", promptUrl.getString(1));

                    // A fourth entry, index 3, is optional and becomes prompt_unwin. With exactly
                    // three entries the third is not read at all.
                    if(arrLength >=4)
                        prompt.put("prompt_unwin", promptUrl.getString(3));

                    Log.d(TAG, "[prompt]:" + prompt.toString());
                    info.setPrompt(prompt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("wheel")) {
            try {
                JSONArray mDiskUrl = jsonObject.getJSONArray("wheel");
                if(mDiskUrl.length() > 0) {
                    mDisk.put("mdisk_1080", mDiskUrl.getString(0));
                    mDisk.put("mdisk_720", mDiskUrl.getString(1));
                    mDisk.put("mdisk_1364", mDiskUrl.getString(1));
                    Log.d(TAG, "[mDisk]:" + mDisk.toString());
                    info.setmDisk(mDisk);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("mask_bg")) {
            try {
                JSONArray mask_bgUrl = jsonObject.getJSONArray("mask_bg");
                if(mask_bgUrl.length() > 0){
                    mask_bg.put("mask_bg_1080",mask_bgUrl.getString(0));
                    mask_bg.put("mask_bg_720",mask_bgUrl.getString(1));
                    mask_bg.put("mask_bg_1364",mask_bgUrl.getString(1));
                    Log.d(TAG, "[mask_bg]:" + mask_bg.toString());
                    info.setMask_bg(mask_bg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!jsonObject.isNull("light")) {
            try {
                JSONArray lightUrl = jsonObject.getJSONArray("light");
                if(lightUrl.length() > 0) {
                    // light is positional: [light, dark_light, light_num]. All three values are
                    // kept as strings, including light_num.
                    light.put("light",lightUrl.getString(0));
                    light.put("dark_light",lightUrl.getString(1));
                    light.put("light_num",lightUrl.getString(2));
                    Log.d(TAG, "[light]:" + light.toString());
                    info.setLight(light);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * user_icon_p is an array of per-resolution arrays, each [x, y, width, height]. For example,
     * [[10,20,96,96],[7,13,64,64]] gives keys such as user_icon_x_1080=10 and
     * userIcon_Width_720=64. The outer array needs at least two entries, because index 1 is read.
     */
    private static void getUserIconLoacation(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("user_icon_p"))
            return;

        HashMap<String,Integer> user_icon_p = new HashMap<String,Integer>();

        try {
            JSONArray loation_UserIcon = jsonObject.getJSONArray("user_icon_p");
            // An empty outer array returns without storing anything, so any earlier user_icon_p
            // map on the Info is kept.
            if(loation_UserIcon.length() <= 0 )
                return;
            JSONArray p_1080 = loation_UserIcon.getJSONArray(0);
            JSONArray p_720 = loation_UserIcon.getJSONArray(1);
            JSONArray p_1364 = loation_UserIcon.getJSONArray(1);
            // An empty per-resolution array skips that resolution's keys. A non-empty one must
            // hold all four ints, or the exception discards the whole map.
            if(p_1080.length() > 0 ){
                user_icon_p.put("user_icon_x_1080",p_1080.getInt(0));
                user_icon_p.put("user_icon_y_1080",p_1080.getInt(1));
                user_icon_p.put("userIcon_Width_1080", p_1080.getInt(2));
                user_icon_p.put("userIcon_Height_1080", p_1080.getInt(3));
            }
            if(p_720.length() > 0){
                user_icon_p.put("user_icon_x_720",p_720.getInt(0));
                user_icon_p.put("user_icon_y_720",p_720.getInt(1));
                user_icon_p.put("userIcon_Width_720", p_720.getInt(2));
                user_icon_p.put("userIcon_Height_720", p_720.getInt(3));
            }
            if(p_1364.length() > 0){
                user_icon_p.put("user_icon_x_1364",p_1364.getInt(0));
                user_icon_p.put("user_icon_y_1364",p_1364.getInt(1));
                user_icon_p.put("userIcon_Width_1364", p_1364.getInt(2));
                user_icon_p.put("userIcon_Height_1364", p_1364.getInt(3));
            }
            Log.d(TAG, "[user_icon_p]:" + user_icon_p.toString());
            info.setUser_icon_p(user_icon_p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * user_name_p holds three per-resolution [x, y] arrays, read at indices 0, 1 and 2. A missing
     * third array throws and nothing is stored.
     */
    private static void getUserNameLoacation(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("user_name_p"))
            return;

        HashMap<String,Integer> user_name_p = new HashMap<String,Integer>();
        try {
            JSONArray loation_UserName = jsonObject.getJSONArray("user_name_p");
            if(loation_UserName.length() <= 0 )
                return;
            JSONArray p_1080 = loation_UserName.getJSONArray(0);
            JSONArray p_720 = loation_UserName.getJSONArray(1);
            JSONArray p_1364 = loation_UserName.getJSONArray(2);
            if(p_1080.length() > 0 ){
                user_name_p.put("user_name_x_1080",p_1080.getInt(0));
                user_name_p.put("user_name_y_1080",p_1080.getInt(1));
            }
            if(p_720.length() > 0){
                user_name_p.put("user_name_x_720",p_720.getInt(0));
                user_name_p.put("user_name_y_720",p_720.getInt(1));
            }
            if(p_1364.length() > 0){
                user_name_p.put("user_name_x_1364",p_1364.getInt(0));
                user_name_p.put("user_name_y_1364",p_1364.getInt(1));
            }
            Log.d(TAG, "[user_name_p]:" + user_name_p.toString());
            info.setUser_name_p(user_name_p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * time_p holds per-resolution [x, y] arrays, stored as time_x_<res> and time_y_<res>. Indices
     * 0 and 1 of the outer array must exist.
     */
    private static void getTimeLocation(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("time_p"))
            return;

        HashMap<String,Integer> time_p= new HashMap<String,Integer>();
        try {
            JSONArray loation_Time = jsonObject.getJSONArray("time_p");
            if(loation_Time.length() <= 0 )
                return;
            JSONArray p_1080 = loation_Time.getJSONArray(0);
            JSONArray p_720 = loation_Time.getJSONArray(1);
            JSONArray p_1364 = loation_Time.getJSONArray(1);
            if(p_1080.length() > 0 ){
                time_p.put("time_x_1080",p_1080.getInt(0));
                time_p.put("time_y_1080",p_1080.getInt(1));
            }
            if(p_720.length() > 0){
                time_p.put("time_x_720",p_720.getInt(0));
                time_p.put("time_y_720",p_720.getInt(1));
            }
            if(p_1364.length() > 0){
                time_p.put("time_x_1364",p_1364.getInt(0));
                time_p.put("time_y_1364",p_1364.getInt(1));
            }
            Log.d(TAG, "[time_p]:" + time_p.toString());
            info.setTime_p(time_p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * circle_p holds three per-resolution [x, y] arrays. The values are stored as Float so callers
     * can use them directly as drawing coordinates.
     */
    private static void getCircleLocation(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("circle_p"))
            return;

        HashMap<String,Float> circle_p= new HashMap<String,Float>();
        try {
            JSONArray loation_Circle = jsonObject.getJSONArray("circle_p");
            if(loation_Circle.length() <= 0 )
                return;
            JSONArray p_1080 = loation_Circle.getJSONArray(0);
            JSONArray p_720 = loation_Circle.getJSONArray(1);
            JSONArray p_1364 = loation_Circle.getJSONArray(2);
            if(p_1080.length() > 0 ){
                // Values are read with getInt and then boxed, so 540 becomes 540.0f, while a
                // fractional 12.7 in the JSON is cut to 12 before the conversion.
                circle_p.put("circle_x_1080", Float.valueOf(p_1080.getInt(0)));
                circle_p.put("circle_y_1080", Float.valueOf(p_1080.getInt(1)));
            }
            if(p_720.length() > 0){
                circle_p.put("circle_x_720",Float.valueOf(p_720.getInt(0)));
                circle_p.put("circle_y_720",Float.valueOf(p_720.getInt(1)));
            }
            if(p_1364.length() > 0){
                circle_p.put("circle_x_1364",Float.valueOf(p_1364.getInt(0)));
                circle_p.put("circle_y_1364",Float.valueOf(p_1364.getInt(1)));
            }
            Log.d(TAG, "[circle_p]:" + circle_p.toString());
            info.setCircle_p(circle_p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * font_style holds per-resolution [size, color] pairs. Both are ints, so the color must be
     * sent as a numeric value, not as a string such as a hex code.
     */
    private static void getFontColorAndSize(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("font_style"))
            return;

        HashMap<String,Integer> FontColorAndSize= new HashMap<String,Integer>();
        try {
            JSONArray FontColorAndSize_JA = jsonObject.getJSONArray("font_style");
            if(FontColorAndSize_JA.length() <= 0 )
                return;
            JSONArray p_1080 = FontColorAndSize_JA.getJSONArray(0);
            JSONArray p_720 = FontColorAndSize_JA.getJSONArray(1);
            JSONArray p_1364 = FontColorAndSize_JA.getJSONArray(1);
            if(p_1080.length() > 0){
                FontColorAndSize.put("font_size_1080",p_1080.getInt(0));
                FontColorAndSize.put("font_color_1080", p_1080.getInt(1));
            }
            if(p_720.length() > 0){
                FontColorAndSize.put("font_size_720",p_720.getInt(0));
                FontColorAndSize.put("font_color_720", p_720.getInt(1));
            }
            if(p_1364.length() > 0){
                FontColorAndSize.put("font_size_1364",p_1364.getInt(0));
                FontColorAndSize.put("font_color_1364", p_1364.getInt(1));
            }
            info.setFontColorAndSize(FontColorAndSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * light_radius is a flat array of three ints in the order 1080, 720, 1364. For example,
     * [30,20,36] gives light_size_720=20. Fewer than three entries throws, and nothing is stored.
     */
    private static void getLightRadius(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;
        if(jsonObject.isNull("light_radius"))
            return;

        HashMap<String,Integer> lightRadius= new HashMap<String,Integer>();
        try {
            JSONArray lightRadiusJA = jsonObject.getJSONArray("light_radius");
            if(lightRadiusJA.length() <= 0 )
                return;

            if(lightRadiusJA.length() > 0){
                lightRadius.put("light_size_1080",lightRadiusJA.getInt(0));
                lightRadius.put("light_size_720",lightRadiusJA.getInt(1));
                lightRadius.put("light_size_1364",lightRadiusJA.getInt(2));
            }
            info.setLightRadius(lightRadius);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the ball resource list: every ball_style string in order, then ga_circle_bg, then
     * theme_id. For example, ball_style ["a","b"] with ga_circle_bg "c" and theme_id "7" gives
     * [a,b,c,7].
     */
    private static void getBallResource(JSONObject jsonObject, Info info){
        if(jsonObject == null || info == null)
            return;

        // Unlike the other helpers, an absent ball_style actively clears the field to null instead
        // of leaving it unchanged.
        if(jsonObject.isNull("ball_style")) {
            info.setBallresourceUrls(null);
            return;
        }

        ArrayList<String> ballstyle= new ArrayList<String>();
        try {
            JSONArray ball_style = jsonObject.getJSONArray("ball_style");

            int length = ball_style.length();
            if(length > 0){
                for (int i =0; i < length; i++){
                    ballstyle.add(ball_style.getString(i));
                }
            }
            // If ball_style is not an array, this set is skipped. The list stays empty, and the
            // steps below can still store a list holding only ga_circle_bg and theme_id.
            info.setBallresourceUrls(ballstyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This return also skips theme_id, so theme_id is appended only when ga_circle_bg is
        // present. That keeps ga_circle_bg immediately after the ball styles whenever theme_id is
        // in the list.
        if(jsonObject.isNull("ga_circle_bg"))
            return;
        try {
            String ga_circle_bg = jsonObject.getString("ga_circle_bg");
            ballstyle.add(ga_circle_bg);
            info.setBallresourceUrls(ballstyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObject.isNull("theme_id"))
            return;
        try {
            String theme_id = jsonObject.getString("theme_id");
            ballstyle.add(theme_id);
            info.setBallresourceUrls(ballstyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the game result. The payload is
     * {"cmd":"dsg_game_result","args":{gid,result,sid,loop},"screen_id":...,"expire_tm":222},
     * framed by the same text wrapper the other two builders use.
     */
    public static String setResultJsonData(String result, int loop, String gid, String sid, Long screenId){
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd","dsg_game_result");
            JSONObject argsJson = new JSONObject();
            argsJson.put("gid", gid);
            argsJson.put("result",result);
            argsJson.put("sid",sid);
            argsJson.put("loop",loop);
            dataJson.put("args",argsJson);
            // In org.json, put with a null value removes the key, so a null screenId, gid or sid
            // is left out of the payload rather than written as null.
            dataJson.put("screen_id",screenId);
            dataJson.put("expire_tm",222);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is embedded between the [#ds_player#][[##json##: prefix and the ]] suffix. The
        // %s conversion of a String does not depend on the locale given.
        String sendResultData =String.format(Locale.CHINA,"[#ds_player#][[##json##:%s]]",dataJson.toString());
        Log.d(TAG, "[setResultJsonData:]" + sendResultData);
        return sendResultData;
    }

    /**
     * Sends a ready signal. It uses the dsg_game_ready command with args holding only gid and sid,
     * plus the same screen_id, expire_tm and frame as the result message.
     */
    public static String setReadyJsonData(String sid, String gid, Long screenId){
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd","dsg_game_ready");

            JSONObject argsJson = new JSONObject();
            argsJson.put("gid",gid);
            argsJson.put("sid",sid);
            dataJson.put("args",argsJson);
            dataJson.put("screen_id",screenId);
            dataJson.put("expire_tm",222);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendResultData =String.format(Locale.CHINA,"[#ds_player#][[##json##:%s]]",dataJson.toString());
        Log.d(TAG, "[setReadyJsonData:----]" + sendResultData);
        return sendResultData;
    }

    /**
     * Sends the same dsg_game_result command as setResultJsonData, with result fixed to next_user.
     * Receivers therefore tell this end signal apart by that result value, not by the command.
     */
    public static String setEndJsonData( int loop, String gid, String sid, Long screenId){
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmd","dsg_game_result");
            JSONObject jsonArgs = new JSONObject();
            jsonArgs.put("gid",gid);
            jsonArgs.put("result","next_user");
            jsonArgs.put("sid",sid);
            jsonArgs.put("loop",loop);
            dataJson.put("args", jsonArgs);
            dataJson.put("screen_id",screenId);
            dataJson.put("expire_tm",222);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendResultData =String.format(Locale.CHINA,"[#ds_player#][[##json##:%s]]",dataJson.toString());
        Log.d(TAG, "[setResultJsonData:]" + sendResultData);

        return sendResultData;
    }
}
