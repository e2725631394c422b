/*
 * Records a screen's state as strings, with setters that force each state field into a fixed set
 * of constant values. jsonStrToObject sends parsed values through those setters, while toJsonStr
 * writes the raw fields out.
 */
package com.pritanor.screen;

import android.text.TextUtils;

import com.pritanor.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StateInfo {

    /**
     * Private, unlike the other state fields, so only setBindState can change it, and it stays
     * "bind" or "unbind".
     */
    private String bindState = STATUS_UNBIND;

    /**
     * These fields are public, so a direct assignment bypasses the normalising setters.
     */
    public String sgState = NOT_JOINED;
    public String playState = STOP;
    public String linkmoveState = LINK_MOVE_NOT_JOIN;
    public String runLevel = BASIC;
    public String contentVersion;
    public int pub_cs_status;
    public String rpt_status = "normal";

    public String getBindState() {
        return bindState;
    }

    public void setBindState(String bindState) {
        // Empty input keeps the current value, whereas the other setters reset to a default. The
        // match is case-sensitive, so "BIND" becomes "unbind".
        if (TextUtils.isEmpty(bindState)) {
            return;
        }
        if (STATUS_BIND.equals(bindState)) {
            this.bindState = STATUS_BIND;
        } else {
            this.bindState = STATUS_UNBIND;
        }
    }

    public String getSgState() {
        return sgState;
    }

    /**
     * Null or any value other than "joined" becomes "notjoin".
     */
    public void setSgState(String sgState) {
        if (JOINED.equals(sgState)) {
            this.sgState = JOINED;
        } else {
            this.sgState = NOT_JOINED;
        }
    }

    public String getPlayState() {
        return playState;
    }

    public void setPlayState(String playState) {
        if (START.equals(playState)) {
            this.playState = START;
        } else {
            this.playState = STOP;
        }
    }

    public String getLinkmoveState() {
        return linkmoveState;
    }

    /**
     * Accepts JOINED, but its fallback is LINK_MOVE_NOT_JOIN ("not-join"), not NOT_JOINED
     * ("notjoin"). For example, "notjoin" becomes "not-join".
     */
    public void setLinkmoveState(String linkmoveState) {
        if (JOINED.equals(linkmoveState)) {
            this.linkmoveState = JOINED;
        } else {
            this.linkmoveState = LINK_MOVE_NOT_JOIN;
        }
    }

    public String getRunLevel() {
        return runLevel;
    }

    /**
     * The four known levels are kept as given. Anything else, including null or "medium", becomes
     * "low", even though a new instance starts at "basic".
     */
    public void setRunLevel(String runLevel) {
        if (BASIC.equals(runLevel)) {
            this.runLevel = runLevel;
        } else if (FULL.equals(runLevel)) {
            this.runLevel = runLevel;
        } else if (FUNCTION.equals(runLevel)) {
            this.runLevel = runLevel;
        } else if (LOW.equals(runLevel)) {
            this.runLevel = runLevel;
        } else {
            this.runLevel = LOW;
        }
    }

    /**
     * stateInfo must be non-null. A null contentVersion or rpt_status is left out of the output by
     * JSONObject.put.
     */
    public static String toJsonStr(StateInfo stateInfo) {
        JSONObject stateObj = new JSONObject();
        try {
            stateObj.put("bindState", stateInfo.bindState);
            stateObj.put("sgState", stateInfo.sgState);
            stateObj.put("playState", stateInfo.playState);
            stateObj.put("linkmoveState", stateInfo.linkmoveState);
            stateObj.put("runLevel", stateInfo.runLevel);
            stateObj.put("contentVersion", stateInfo.contentVersion);
            stateObj.put("pub_cs_status", stateInfo.pub_cs_status);
            stateObj.put("rpt_status", stateInfo.rpt_status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stateObj.toString();
    }

    /**
     * Missing keys read as "" and then pass through the setters. For "{}", bindState stays
     * "unbind", sgState becomes "notjoin", playState "stop", linkmoveState "not-join", runLevel
     * "low" and pub_cs_status 0. rpt_status becomes "" rather than the field default "normal".
     */
    public static StateInfo jsonStrToObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObj = JsonUtil.convertStrJsonObj(json);
        if (jsonObj == null) {
            return null;
        }
        String bindState = JsonUtil.getString(jsonObj, "bindState", "");
        String sgState = JsonUtil.getString(jsonObj, "sgState", "");
        String playState = JsonUtil.getString(jsonObj, "playState", "");
        String linkmoveState = JsonUtil.getString(jsonObj, "linkmoveState", "");
        String runLevel = JsonUtil.getString(jsonObj, "runLevel", "");
        String contentVersion = JsonUtil.getString(jsonObj, "contentVersion", "");
        int pub_cs_status = JsonUtil.getInt(jsonObj, "pub_cs_status", 0);
        String rpt_status = JsonUtil.getString(jsonObj, "rpt_status", "");

        StateInfo stateInfo = new StateInfo();
        stateInfo.setBindState(bindState);
        stateInfo.setSgState(sgState);
        stateInfo.setPlayState(playState);
        stateInfo.setLinkmoveState(linkmoveState);
        stateInfo.setRunLevel(runLevel);
        stateInfo.contentVersion = contentVersion;
        stateInfo.pub_cs_status = pub_cs_status;
        stateInfo.rpt_status = rpt_status;

        return stateInfo;
    }

    /**
     * All of these are compared with case-sensitive equals.
     */
    public static final String STATUS_BIND = "bind";
    public static final String STATUS_UNBIND = "unbind";

    public static final String STOP = "stop";
    public static final String START = "start";

    public static final String NOT_JOINED = "notjoin";
    public static final String JOINED = "joined";

    public static final String BASIC = "basic";
    public static final String FULL = "full";
    public static final String FUNCTION = "function";
    public static final String LOW = "low";

    public static final String LINK_MOVE_NOT_JOIN = "not-join";
}
