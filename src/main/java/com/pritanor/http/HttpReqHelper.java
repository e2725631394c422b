/*
 * Builds the JSON envelope and auth object for API calls, and resolves request URLs against server
 * nodes cached by NetCoreCache. doRequest is the retrying path. It asks NetCoreLookup for an
 * available node and posts to that node's base URL plus the API path through HttpClient.doApiPost.
 * On a connection error it either rethrows or marks the node disabled and asks the lookup again.
 */
package com.pritanor.http;

import android.os.RemoteException;
import android.text.TextUtils;

import com.dorsazo.server.client.MEntry;
import com.pritanor.Globle;
import com.pritanor.JsonUtil;
import com.pritanor.NetCoreCache;
import com.pritanor.NetCoreClientInfo;
import com.pritanor.NetCoreException;
import com.pritanor.NetCoreLookup;
import com.pritanor.ServerNode;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建请求参数模型，可获得服务器返回的普通字符串
 */
public class HttpReqHelper {

    /**
     * Produces {id, method, auth, client_info, params}: id is the current time in milliseconds,
     * client_info is the string from getClientInfoToJSONString rather than a nested object, and a
     * null params array becomes []. On JSONException, the fields added so far are kept and the
     * object is still returned.
     */
    public static JSONObject wrapRequestJsonObj(JSONObject authJson, JSONArray paramsJsonArr, String method) {
        JSONObject jsonObject = new JSONObject();
        NetCoreClientInfo info = NetCoreCache.getInstance(Globle.context).getNetCoreClientInfo();
        try {
            jsonObject.put("id", System.currentTimeMillis());
            jsonObject.put("method", method);
            jsonObject.put("auth", authJson);
            jsonObject.put("client_info", info.getClientInfoToJSONString());
            jsonObject.put("params", paramsJsonArr == null ? new JSONArray() : paramsJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * isClientType chooses the type field: true adds client_type, false adds device_type. auth_id,
     * auth_token and client_version are added in both cases.
     */
    public static JSONObject getAuthJson(String authId, String authToken, boolean isClientType) {
        JSONObject authJson = new JSONObject();

        NetCoreClientInfo info = NetCoreCache.getInstance(Globle.context).getNetCoreClientInfo();
        try {
            authJson.put("auth_id", authId);
            authJson.put("auth_token", authToken);
            if (isClientType) {
                authJson.put("client_type", info.getClientType());
            } else {
                authJson.put("device_type", info.getDeviceType());
            }
            authJson.put("client_version", info.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authJson;
    }

    /**
     * Appends api_path to the node's base URL with no separator added, so base "B/" and path "api"
     * give "B/api". Empty arguments or no available node give null, but an empty or missing node
     * list throws NullPointerException.
     */
    public static String getRequestUrl(String nodeName, String api_path) {
        String baseUrl = "";
        if (TextUtils.isEmpty(nodeName) || TextUtils.isEmpty(api_path)) {
            return null;
        }
        ArrayList<ServerNode> serverNodeInfos = NetCoreCache.getInstance(Globle.context).getServerNodes(nodeName);
        if (serverNodeInfos == null || serverNodeInfos.isEmpty()) {
            throw new NullPointerException("serverNodeInfos is null");
        }
        final ServerNode serverNode = NetCoreLookup.getInstance().getAvalibServerNode(serverNodeInfos);
        if (null == serverNode) {
            return null;
        }
        baseUrl = serverNode.baseUrl;
        return baseUrl + api_path;
    }

    public static MResponse doRequest(String nodeName, String api_path, Map<String, String> headers) throws NetCoreException.NetCoreConnectException, NetCoreException.NetCoreParaException {
        String baseUrl = "";
        if (TextUtils.isEmpty(nodeName) || TextUtils.isEmpty(api_path)) {
            throw new NetCoreException.NetCoreParaException("nodeName or api_path is empty");
        }
        ArrayList<ServerNode> serverNodeInfos = NetCoreCache.getInstance(Globle.context).getServerNodes(nodeName);
        if (serverNodeInfos == null || serverNodeInfos.isEmpty()) {
            throw new NetCoreException.NetCoreParaException("serverNodeInfos is null");
        }
        ServerNode serverNode = null;
        // The loop ends only by a return or a throw; each attempt that disables a node asks
        // getAvalibServerNode again with the same node list.
        while (true) {
            serverNode = NetCoreLookup.getInstance().getAvalibServerNode(serverNodeInfos);
            if (null == serverNode) {
                throw new NetCoreException.NetCoreConnectException(null, 2, "no avalible base url");
            }
            baseUrl = serverNode.baseUrl;
            String url = baseUrl + api_path;
            try {
                MResponse mResponse = HttpClient.getInstance().doApiPost(url, null, null, headers);
                // An empty body is returned as is without parsing, while a body that does not
                // parse as JSON makes the method return null.
                if (mResponse == null || TextUtils.isEmpty(mResponse.strResponse)) {
                    return mResponse;
                }
                JSONObject jsonObject = JsonUtil.convertStrJsonObj(mResponse.strResponse);
                if (jsonObject == null) {
                    return null;
                }
                String rst = JsonUtil.getString(jsonObject, "rst", "");
                // Error codes 415 and 416 trigger a token refresh through MEntry, and the call
                // returns null instead of the response. Other error codes return the response
                // unchanged for the caller to inspect.
                if ("error".equals(rst)) {
                    String error_code = JsonUtil.getString(jsonObject, "error_code", "");
                    if ("415".equals(error_code) || "416".equals(error_code)) {
                        try {
                            MEntry.getInstance(Globle.context).retryGetToken();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }
                return mResponse;
            } catch (NetCoreException.NetCoreParaException e) {
                throw e;
            } catch (NetCoreException.NetCoreConnectException e) {
                String expMsg = e.getMessage();
                int type = e.getExceptionType();
                // For type 0, a DNS failure or a ConnectTimeoutException message is rethrown. A
                // socket timeout or any other type-0 message disables this node and loops to
                // retry.
                if (type == 0) {//服务器连接超时、找不到域名等
                    if (expMsg.contains("java.net.SocketTimeoutException")) {
                        serverNode.isEnable = false;
                    } else if (expMsg.contains("java.net.UnknownHostException")) {//域名解析错误,请检查网络
                        throw e;
                    } else if (expMsg.contains("ConnectTimeoutException")) {
                        throw e;
                    } else {
                        serverNode.isEnable = false;
                    }
                } else if (type == 1) {
                    if (expMsg.contains("java.io.FileNotFoundException")) {//请求错误，找不到文件(url错误)
                        throw e;
                    } else if (expMsg.contains("was not verified")) {
                        serverNode.isEnable = false;
                    } else {
                        serverNode.isEnable = false;
                    }
                } else if (type == 2) {
                    throw e;
                }
            }
        }
    }
}
