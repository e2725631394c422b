/*
 * Chains several NetAPIBase requests into one. requestAPI runs each child's requestAPI in turn,
 * using this request's net core and client info. It stops at the first reply that is null,
 * unparsable or marked as an error, and returns that reply as its own. Otherwise it wraps all the
 * replies in one success object. parseResult then passes each stored reply to its own child's
 * parser, matched by position.
 */
package com.dorsazo.game.net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs several requests in turn on one worker, as one request: the result is the list of their
 * results in order; the first that fails ends the run with its error.
 */
public class MultiRequest extends NetAPIBase<Object> {
    private final List<NetAPIBase<?>> mRequests = new ArrayList<NetAPIBase<?>>();

    public MultiRequest(NetAPIBase<?>... requests) {
        mRequests.addAll(Arrays.asList(requests));
    }

    @Override
    protected String requestAPI() throws Throwable {
        JSONArray replies = new JSONArray();
        for (NetAPIBase<?> request : mRequests) {
            request.mNetCore = mNetCore;
            request.mClientInfo = mClientInfo;
            String reply = request.requestAPI();
            if (reply == null) {
                return null;
            }
            JSONObject json;
            try {
                json = new JSONObject(reply);
            } catch (Exception e) {
                return reply;
            }
            if (checkAPIResultError(json)) {
                return reply;
            }
            replies.put(json);
        }
        // parseResult pairs replies with requests by index, so "data" must keep the request order.
        return new JSONObject().put("rst", "ok").put("data", replies).toString();
    }

    @Override
    protected Object parseResult(JSONObject result) throws Throwable {
        JSONArray replies = result.getJSONArray("data");
        ArrayList<Object> results = new ArrayList<Object>();
        for (int i = 0; i < mRequests.size(); i++) {
            results.add(mRequests.get(i).parseResult(replies.getJSONObject(i)));
        }
        return results;
    }
}
