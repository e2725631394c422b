/*
 * Fetches the participants of one luck draw game. requestAPI sends gid as the single parameter map
 * of an authenticated JSON POST. parseResult turns the reply's "data" array into DrawUserInfoBean
 * objects through JsonParse.
 */
package com.dorsazo.game.net;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.roulette.utils.JsonParse;
import com.pritanor.NetCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the game server for the participants of the luck draw game gid: the reply's "data" array
 * of {user_id, user_name, user_icon}.
 */
public class GetDrawUserInfoAPI extends NetAPIBase<ArrayList<DrawUserInfoBean>> {
    public static final String NODE_TAG = "API";
    public static final String API_PATH = "/game/api/get_draw_user_info/";
    public static final String METHOD = "get_draw_user_info";

    private final int mGid;

    public GetDrawUserInfoAPI(int gid) {
        mGid = gid;
    }

    @Override
    protected String requestAPI() throws Throwable {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("gid", mGid);
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        params.add(param);
        return mNetCore.requestMessageJsonAuth(NODE_TAG, API_PATH, NetCore.HTTP_METHOD_POST,
                params, null, METHOD, null, false);
    }

    @Override
    protected ArrayList<DrawUserInfoBean> parseResult(JSONObject result) throws Throwable {
        // getJSONArray throws JSONException when "data" is missing or is not an array, so such a
        // reply fails in parsing instead of giving an empty list.
        return JsonParse.parseLuckDrawUserInfoBeans(result.getJSONArray("data"));
    }
}
