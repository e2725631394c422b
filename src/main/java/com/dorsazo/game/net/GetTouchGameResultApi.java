package com.dorsazo.game.net;

import com.pritanor.NetCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the game server for the touch wheel's result of the game started with this key on this
 * screen. The result is the whole reply text; the game reads its "data".
 */
public class GetTouchGameResultApi extends NetAPIBase<String> {
    public static final String NODE_TAG = "API";
    public static final String API_PATH = "/game/api/get_touch_game_result/";
    public static final String METHOD = "get_touch_game_result";

    private final String mKey;
    private final long mScreenId;

    public GetTouchGameResultApi(String key, long screenId) {
        mKey = key;
        mScreenId = screenId;
    }

    @Override
    protected String requestAPI() throws Throwable {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("key", mKey);
        param.put("screen_id", mScreenId);
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        params.add(param);
        return mNetCore.requestMessageJsonAuth(NODE_TAG, API_PATH, NetCore.HTTP_METHOD_POST,
                params, null, METHOD, null, false);
    }

    @Override
    protected String parseResult(JSONObject result) throws Throwable {
        return result.toString();
    }
}
