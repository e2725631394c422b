/*
 * Keeps one process-wide cache of network settings and server node lists, backed by a private
 * SharedPreferences file and loaded into fields once by the constructor through parseCache. Most
 * setters write to the preferences with a blocking commit and then update the field, under the
 * shared mLock. The proxy setters are different: they only change memory until commit() writes
 * host, port and status together. Node lists are grouped by tag, and callers enable or disable
 * individual ServerNode objects in place, so anyone holding a list from getServerNodes sees those
 * flags change.
 */
package com.pritanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.pritanor.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class stored cache for netcore
 */
public class NetCoreCache {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile NetCoreCache SELF = null;

    private static final String TAG = "NetCoreCache";

    private Context mContext;
    private SharedPreferences mPreferences;
    private String csNodes;
    private String did;
    private ArrayList<TagNode> tagNodes = new ArrayList<TagNode>();
    /**
     * Zero-length array used only as the monitor guarding tagNodes and the persisted string
     * fields.
     */
    private byte[] mLock = new byte[0];
    private boolean mUseMockData = false;
    private int intProxyPort;
    private String strAuthToken;
    private String strChatToken;
    private String strAPIKey;
    private String strProxyHost;
    private boolean boolProxyStatus;
    private String en_name;
    private String cn_name;
    private String strUserID;
    private NetCoreClientInfo netCoreClientInfo = null;

    /**
     * Double-checked locking: the fast path skips the class lock once an instance exists. Only the
     * first call's context is used, and later arguments are ignored until release() clears SELF.
     */
    public static NetCoreCache getInstance(Context context) {
        if (SELF != null) {
            return SELF;
        }
        synchronized (NetCoreCache.class) {
            if (SELF == null) {
                SELF = new NetCoreCache(context);
            }
            return SELF;
        }
    }


    private NetCoreCache(Context context) {
        LogUtil.LOGI("[NetCoreCache] <init>");

        this.mContext = context;
        netCoreClientInfo = new NetCoreClientInfo(mContext);
        if (mUseMockData) {
            this.mPreferences = new MockPreferences();
        } else
            if (mContext != null) {
                this.mPreferences = mContext.getSharedPreferences("netCoreCache", Context.MODE_PRIVATE);
                resetTagNode();
            }
        // Fills every field from storage. Any key not yet stored falls back to the default given
        // in parseCache, for example port 80 and proxy status false.
        parseCache();
    }
    public NetCoreClientInfo getNetCoreClientInfo(){
        return netCoreClientInfo;
    }

    /**
     * Expects "tag_nodes" to hold a JSON object mapping each tag to an array of node objects, e.g.
     * {"CS":[{"node_id":"1","ip_addr":"a","c_port":"443"}]}, which yields one TagNode "CS" holding
     * one ServerNode with those values.
     */
    private void parseCache() {
        String tagNodeStr = mPreferences.getString("tag_nodes", "");
        if (!TextUtils.isEmpty(tagNodeStr)) {
            JSONObject tagNodesJson = JsonUtil.convertStrJsonObj(tagNodeStr);
            if (tagNodesJson != null) {
                Iterator<String> iterator = tagNodesJson.keys();
                if (iterator != null) {
                    synchronized (mLock) {
                        // The old list is cleared only after the stored string parses into an
                        // object, so unreadable JSON leaves the current list untouched.
                        this.tagNodes.clear();
                    }
                    while (iterator.hasNext()) {
                        String tag = iterator.next();
                        TagNode tagNode = new TagNode();
                        tagNode.tag = tag;
                        // A TagNode is created before this check, but an empty tag is dropped
                        // before it reaches the list.
                        if (TextUtils.isEmpty(tag))
                            continue;

                        JSONArray nodes = JsonUtil.getJsonArray(tagNodesJson, tag, null);
                        if (nodes == null) {
                            continue;
                        }

                        int length = nodes.length();
                        // A tag whose array is empty gets no TagNode at all, so getServerNodes
                        // returns null for it rather than an empty list.
                        if (length <= 0) {
                            continue;
                        }

                        ArrayList<ServerNode> serverNodes = new ArrayList<ServerNode>();
                        for (int i = 0; i < length; ++i) {
                            ServerNode serverNode = new ServerNode();

                            JSONObject nodeObj = JsonUtil.getJsonObj(nodes, i, null);
                            // Array entries that are not objects are skipped, while the other
                            // entries of the same tag are kept.
                            if (nodeObj == null) {
                                continue;
                            }

                            String node_id = JsonUtil.getString(nodeObj, "node_id", "");
                            String ip_addr = JsonUtil.getString(nodeObj, "ip_addr", "");
                            String base_url = JsonUtil.getString(nodeObj, "base_url", "");
                            serverNode.node_id = node_id;
                            serverNode.ip_addr = ip_addr;
                            serverNode.baseUrl = base_url;

                            // only CS nodes carry connection details
                            if ("CS".equals(tag)) {
                                String c_domain = JsonUtil.getString(nodeObj, "c_domain", "");
                                String c_host = JsonUtil.getString(nodeObj, "c_host", "");
                                String c_port = JsonUtil.getString(nodeObj, "c_port", "");
                                serverNode.c_domain = c_domain;
                                serverNode.c_host = c_host;
                                serverNode.c_port = c_port;
                            }
                            // Fields missing from a node object become empty strings, so a node is
                            // still added even if it has no id or address.
                            serverNodes.add(serverNode);
                        }
                        tagNode.serverNodes = serverNodes;
                        synchronized (mLock) {
                            this.tagNodes.add(tagNode);
                        }
                    }
                }

            }
        }

        this.csNodes = mPreferences.getString("cs_nodes", "");
        // These keys default to null, while cs_nodes, proxy_host and the names default to an empty
        // string.
        this.did = mPreferences.getString("did", null);
        this.strAPIKey = mPreferences.getString("api_key", null);
        this.strAuthToken = mPreferences.getString("auth_token", null);
        this.strChatToken = mPreferences.getString("chat_token", null);
        this.strUserID = mPreferences.getString("user_id", null);
        this.intProxyPort=mPreferences.getInt("proxy_port",80);
        this.strProxyHost=mPreferences.getString("proxy_host", "");
        this.boolProxyStatus=mPreferences.getBoolean("proxy_status", false);
        this.en_name=mPreferences.getString("en_name", "");
        this.cn_name=mPreferences.getString("cn_name", "");
    }

    public String getDid() {
        synchronized (mLock) {
            return did;
        }
    }

    /**
     * An empty or null id is ignored, so this method can never clear a stored id. The value is
     * committed to storage before the field changes, and both steps happen under the lock.
     */
    public void setDid(String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }

        synchronized (mLock) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("did", did);
            edit.commit();
            this.did = did;
        }
    }

    public String getCsNodes() {
        synchronized (mLock) {
            return csNodes;
        }
    }

    public String getAPIKey(){
        synchronized (mLock) {
            return strAPIKey;
        }
    }

    public void setAPIKey(String strAPIKey) {
        synchronized (mLock){
            if (TextUtils.isEmpty(strAPIKey)) {
                return;
            }
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("api_key", strAPIKey);
            edit.commit();
            this.strAPIKey=strAPIKey;
        }
    }
    public String getEn_name() {
        synchronized (mLock) {
            return en_name;
        }
    }

    public void setEn_name(String en_name) {
        synchronized (mLock){
            if (TextUtils.isEmpty(en_name)) {
                return;
            }
            // An unchanged name returns early and skips the blocking disk commit.
            if (en_name.equals(this.en_name)) {
                return;
            }
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("en_name", en_name);
            edit.commit();
            this.en_name=en_name;
        }
    }
    public String getCn_name() {
        synchronized (mLock) {
            return cn_name;
        }
    }
    public void setCn_name(String cn_name) {
        synchronized (mLock){
            if (TextUtils.isEmpty(cn_name)) {
                return;
            }
            if (cn_name.equals(this.cn_name)) {
                return;
            }
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("cn_name", cn_name);
            edit.commit();
            this.cn_name=cn_name;
        }
    }


    public String getAuthToken() {
        synchronized (mLock) {
            return strAuthToken;
        }
    }

    public void setAuthToken(String strToken) {
        if (TextUtils.isEmpty(strToken)) {
            return;
        }

        synchronized (mLock) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("auth_token", strToken);
            edit.commit();
            this.strAuthToken=strToken;
        }
    }

    /**
     * Stores an empty string but sets the field to null, so this instance reports null while a
     * later load reads the key back as "".
     */
    public void clearAuthToken() {
        synchronized (mLock) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("auth_token", "");
            edit.commit();
            this.strAuthToken = null;
        }
    }

    public String getChatToken() {
        synchronized (mLock) {
            return strChatToken;
        }
    }

    public void setChatToken(String strToken) {
        if (TextUtils.isEmpty(strToken)) {
            return;
        }

        synchronized (mLock) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("chat_token", strToken);
            edit.commit();
            this.strChatToken=strToken;
        }
    }


    public String getUserID() {
        synchronized (mLock) {
            return strUserID;
        }
    }

    public void setUserID(String strUserID) {
        if (TextUtils.isEmpty(strUserID)) {
            return;
        }

        synchronized (mLock) {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("user_id", strUserID);
            edit.commit();
            this.strUserID=strUserID;
        }
    }

    /**
     * Persists the three proxy values that the setters below change only in memory. Call it after
     * those setters, or the changes are lost when the instance is rebuilt. Storage errors are
     * logged, not thrown.
     */
    public void commit() {
        try {
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("proxy_host", strProxyHost);
            edit.putInt("proxy_port", intProxyPort);
            edit.putBoolean("proxy_status", boolProxyStatus);
            edit.commit();
        } catch (Exception e) {
            Log.e(TAG, "commit is Error! ErrorCode = " + e.getMessage());
        }
    }

    public String getProxyHost() {
        return strProxyHost;
    }

    /**
     * Changes memory only, without mLock, and takes effect in storage only through commit().
     */
    public void setProxyHost(String strProxyHost) {
        this.strProxyHost=strProxyHost;
    }

    public int getProxyPort() {
        return intProxyPort;
    }

    public void setProxyPort(int intProxyPort) {
        this.intProxyPort = intProxyPort;
    }

    public boolean getProxyStatus() {
        return boolProxyStatus;
    }

    public void setProxyStatus(boolean proxyStatus) {
        this.boolProxyStatus = proxyStatus;
    }

    /**
     * The caller supplies both the parsed list and its JSON text. Only the text is stored, and the
     * list itself becomes the cache, not a copy. Nothing checks that the two match, and a later
     * parseCache rebuilds the list from the stored text alone. Either argument being empty makes
     * the call do nothing.
     */
    public void restoreTagNodes(ArrayList<TagNode> tagNodes, String tagNodesStr) {
        synchronized (mLock) {
            if (tagNodes == null || tagNodes.isEmpty()) {
                return;
            }
            if (TextUtils.isEmpty(tagNodesStr)) {
                return;
            }
            SharedPreferences.Editor edit = mPreferences.edit();
            edit.putString("tag_nodes", tagNodesStr);
            edit.commit();
            this.tagNodes = tagNodes;
        }
    }

    /**
     * 重置每个node的可用性
     */
    public void resetTagNode() {
        synchronized (mLock) {
            if (tagNodes == null || tagNodes.isEmpty()) {
                return;
            }
            // Sets isEnable back to true on every node under every tag, undoing earlier
            // markServerNode(node, false) calls.
            for (TagNode tagNode : tagNodes) {
                ArrayList<ServerNode> serverNodes = tagNode.serverNodes;
                if (serverNodes != null && !serverNodes.isEmpty()) {
                    for (ServerNode node : serverNodes) {
                        node.isEnable = true;
                    }
                }

            }

        }
    }

    public void resetTagNode(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        synchronized (mLock) {
            if (tagNodes == null || tagNodes.isEmpty()) {
                return;
            }

            ArrayList<ServerNode> serverNodes = null;
            // The first TagNode whose tag matches wins. parseCache keys come from one JSON object,
            // so there is normally one per tag.
            for (TagNode node : tagNodes) {
                if (tag.equals(node.tag)) {
                    serverNodes = node.serverNodes;
                    break;
                }
            }

            if (serverNodes == null || serverNodes.isEmpty()) {
                return;
            }

            for (ServerNode node : serverNodes) {
                node.isEnable = true;
            }
        }


    }

    /**
     * Works on whatever nodes are passed in, typically a list taken from getServerNodes, which is
     * the same list the cache holds.
     */
    public void resetServerNodes(ArrayList<ServerNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        synchronized (mLock) {
            for (ServerNode node : nodes) {
                node.isEnable = true;
            }
        }
    }

    /**
     * Changes the flag on the shared node object, so every holder of that tag's list sees the
     * change.
     */
    public void markServerNode(ServerNode node, boolean isEnable) {
        synchronized (mLock) {
            if (node == null) {
                return;
            }
            node.isEnable = isEnable;
        }
    }


    /**
     * Returns the cached list itself, not a copy, so changes made by the caller alter the cache.
     * The result is null for an empty tag, an unknown tag, or a tag that was dropped while
     * parsing.
     */
    public ArrayList<ServerNode> getServerNodes(String tag) {
        if (TextUtils.isEmpty(tag)) {
            LogUtil.LOGE("[NetCoreCache][getServerNodes] tagName is empty, abort...");
            return null;
        }
        synchronized (mLock) {
            for (TagNode node : tagNodes) {
                if (tag.equals(node.tag)) {
                    return node.serverNodes;
                }
            }
        }
        return null;
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh instance and reloads everything
     * from storage. Fields already held through this instance stay as they are.
     */
    public void release() {
        synchronized (NetCoreCache.class) {
            mContext=null;
            if (this.SELF != null) {
                this.SELF = null;
            }
        }
    }

}
