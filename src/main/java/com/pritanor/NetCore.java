/*
 * Sends HTTP requests to named server nodes through one shared instance per process. A caller
 * names a node and an API path. The class gets that node's base URLs from NetCoreCache, picks one
 * through NetCoreLookup, builds the URL and sends it with HttpClient or NetCoreHttpClient.
 * Authenticated calls first block on the shared mLock monitor until the cache holds a did and,
 * where required, an auth token, and they give up early when MEntry reports connect status 3. A
 * 415 or 416 error body clears the token, asks MEntry for a new one and resends, and a connection
 * failure without a timeout marks the node bad and moves to another one. getInstance must run
 * first, because it fills Globle.context and the cache, lookup and entry fields that every request
 * reads.
 */
package com.pritanor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dorsazo.server.client.MEntry;
import com.pritanor.NetCoreException.DorsazoServerNotReadyException;
import com.pritanor.NetCoreException.NetCoreConnectException;
import com.pritanor.NetCoreException.NetCoreParaException;
import com.pritanor.NetCoreException.NetCoreParseException;
import com.pritanor.NetcoreConnect.NetCoreConnectManager;
import com.pritanor.device.IEnvListener;
import com.pritanor.http.HttpClient;
import com.pritanor.http.HttpUtil;
import com.pritanor.http.MResponse;
import com.pritanor.thread.ThreadManager;
import com.pritanor.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists per process, held in SELF. release clears SELF and Globle.context, so
 * the next getInstance builds a new instance instead of returning the old one.
 */
public class NetCore {
    /**
     * Set by setDebug. When true, the request methods log each failed base URL as a warning, even
     * when the netcore tag is not loggable at DEBUG.
     */
    boolean sDebug;
    private static boolean  mLoginStatus = true;

    /**
     * Bound for the retry loops, which run while i <= TOKEN_ERROR_RETRY. With the value 1, i takes
     * 0 and then 1, so a request is sent at most twice: the first try, plus one more after a token
     * refresh or a node switch.
     */
    private final int TOKEN_ERROR_RETRY = 1;

    private IEnvListener envListener;
    /**
     * The only two values requestMessage accepts for intHttpMethod; any other value throws
     * NetCoreParaException before any lookup.
     */
    public final static int HTTP_METHOD_GET = 0;
    public final static int HTTP_METHOD_POST = 1;
    /**
     * Declared volatile so that the unsynchronized first check in each getInstance sees a fully
     * constructed instance published by another thread.
     */
    private static volatile NetCore SELF;
    private HttpClient httpClient;
    private NetCoreClientInfo mClientInfo;
    /**
     * Filled once in the constructor. If getClientInfoToJSONString throws JSONException it stays
     * null, and every request's client_info entry then carries that null.
     */
    private JSONObject strClientInfo;
    private ConnectivityManager mConnectivityManager;
    private NetCoreLookup mLookup;
    private NetCoreConnectManager netCoreConnectManager;
    private MEntry mEntry = null;
    private ThreadManager threadManager;
    /**
     * A zero-length array used only as a monitor. It guards both listener fields, and it is the
     * object that every wait for a did or token blocks on. No method of this class calls notify on
     * it, so waiting threads need a notify or notifyAll from code holding this object, which
     * getmLock hands out.
     */
    private byte []mLock = new byte[0];
    private NetCoreCache	mCache;
    private NetCoreConnectListener netCoreConnectListener;

    /**
     * Double-checked locking: once SELF is set, the fast path skips the lock, and the re-check
     * inside the lock stops two racing threads from both constructing. Once the instance is built,
     * later calls ignore their context and loginStatus arguments.
     */
    public static NetCore getInstance(Context mContext, boolean loginStatus){
        if(SELF != null){
            return SELF;
        }
        synchronized(NetCore.class){
            if(SELF == null){
                SELF = new NetCore(mContext, loginStatus);
            }
            return SELF;
        }
    }

    /**
     * Works like the two-argument form, but the listener is attached only when this call is the
     * one that builds the instance. If SELF already exists, the listener argument is dropped, and
     * setNetCoreConnectListener is the way to change it afterwards.
     */
    public static NetCore getInstance(Context mContext, boolean loginStatus, NetCoreConnectListener NetcoreConnectListener){
        if(SELF != null){
            return SELF;
        }
        synchronized(NetCore.class){
            if(SELF == null){
                SELF = new NetCore(mContext, loginStatus);
                if(NetcoreConnectListener != null){
                    SELF.netCoreConnectListener = NetcoreConnectListener;
                }
            }
            return SELF;
        }
    }

    /**
     * Synchronized on mLock so that it pairs with getNetCoreConnectListener. A null argument
     * clears the listener.
     */
    public void setNetCoreConnectListener(NetCoreConnectListener netCoreConnectListener) {
        synchronized(mLock){
            this.netCoreConnectListener = netCoreConnectListener;
        }
    }

    public NetCoreConnectListener getNetCoreConnectListener() {
        synchronized(mLock) {
            return netCoreConnectListener;
        }
    }

    /**
     * Builds or returns the same singleton as the two-argument form; flag is never read. The
     * return after the synchronized block reads the volatile SELF again.
     */
    public static NetCore getInstance(Context mContext, boolean loginStatus, boolean flag){
        if(SELF != null){
            return SELF;
        }
        synchronized(NetCore.class){
            if(SELF == null){
                SELF = new NetCore(mContext, loginStatus);
            }
        }
        return SELF;
    }

    /**
     * A null context throws IllegalArgumentException before any shared state is touched. After
     * that the order matters: Globle.context must be set first, because the cache, MEntry and
     * client info are all created from it, and the connect manager gets this instance before
     * MEntry receives its listener.
     */
    private NetCore(Context mContext, boolean loginStatus){
        if(mContext == null){
            Log.e("netcore", "[NetCore]<init> context is null,abort...");
            throw new IllegalArgumentException("context should not be null");
        }

        LogUtil.LOGI("[NetCore]<init>");

        // The application context is kept instead of the caller's context, so an Activity passed
        // in is not held by this long-lived singleton.
        Globle.context = mContext.getApplicationContext();
        Globle.PkgName = Globle.context.getPackageName();
        LogUtil.setPkgName(Globle.PkgName);
        httpClient = HttpClient.getInstance();
        mLoginStatus = loginStatus;
        threadManager = ThreadManager.getInstance();
        mCache = NetCoreCache.getInstance(Globle.context);
        mLookup = NetCoreLookup.getInstance();
        netCoreConnectManager = NetCoreConnectManager.getInstance();
        // The connect manager keeps a reference to this instance, and its listener goes to MEntry
        // on the next lines, so status changes from MEntry reach the manager.
        netCoreConnectManager.setNetCore(this);
        mEntry = MEntry.getInstance(Globle.context);
        mEntry.setIConnectListener(netCoreConnectManager.getMConnectListener());
        mClientInfo = new NetCoreClientInfo(Globle.context);
        // A JSONException is only printed and construction continues, leaving strClientInfo null.
        try {
            strClientInfo = mClientInfo.getClientInfoToJSONString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // checkNetWork reads this manager. A null manager makes every network check report that
        // there is no network.
        mConnectivityManager = (ConnectivityManager) Globle.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LogUtil.LOGI("[NetCore]<init> end ");
    }

    /**
     * After this call SELF and Globle.context are null, so the next getInstance builds a new
     * object, and requestServerMedia on the old object returns null at its context check.
     * httpClient, mCache and mEntry are not released here.
     */
    public void release() {
        LogUtil.LOGI("[NetCore][release]");
        if(threadManager != null) {
            threadManager.release();
            threadManager = null;
        }
        if(netCoreConnectManager != null) {
            netCoreConnectManager.release();
        }
        Globle.context = null;
        SELF = null;
    }

    /**
     * Also sets LogUtil's static logDebug flag, which changes logging for every user of LogUtil,
     * not only for this instance.
     */
    public void setDebug(boolean mode){
        sDebug = mode;
        LogUtil.logDebug = mode;
    }

    /**
     * 检查网络状态，如果已联网，则返回true.
     */
    public boolean checkNetWork(){

        if(mConnectivityManager == null){
            LogUtil.LOGD("[NetCore][checkNetWork] mConnectivityManager is null");
            return false;
        }
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as no network. Otherwise the result is
        // isAvailable() of the active network.
        return (info != null) ? info.isAvailable() : false;
    }

    /**
     * Returns the monitor object itself, so callers can synchronize on it and notify the threads
     * parked in the did and token waits below.
     */
    public byte[] getmLock() {
        return mLock;
    }

    /**
     * 请求远程服务器(mediaserver)资源
     *
     * @param strNodeName 服务器节点名称
     * @param strAPIPath 接口地址
     * @param mPostArg 请求参数
     * @param strFileKey 文件索引 key
     * @param mFile 请示操作的文件
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     * @throws FileNotFoundException
     * @throws DorsazoServerNotReadyException
     */
    public String requestServerMedia(String strNodeName, String strAPIPath,
                                     Map<String, Object> mPostArg,String strFileKey, File mFile,
                                     Map<String, String> mHeaderArg) throws FileNotFoundException,
            NetCoreParaException, NetCoreConnectException, DorsazoServerNotReadyException {

        // The file is checked before any waiting. A missing file fails at once with its absolute
        // path as the message, or with a null message when mFile is null.
        if(mFile == null || !mFile.exists()) {
            LogUtil.LOGE("[NetCore][requestServerMedia] photo is null or not exist, throw FileNotFoundException");
            throw new FileNotFoundException(mFile == null ? null : mFile.getAbsolutePath());
        }
        if (TextUtils.isEmpty(strNodeName)){
            LogUtil.LOGE("[NetCore][requestServerMedia] " +
                    "[NetCore][requestServerMedia] strNodeName is empty,throw NetCoreParaException");
            throw new NetCoreParaException("node name should not be null!!!");
        }
        // After release, Globle.context is null and this method returns null instead of throwing.
        if(Globle.context == null){
            LogUtil.LOGE("[NetCore][requestServerMedia] " +
                    "[NetCore][requestServerMedia] context is null,please reInit netcore ...");
            return null;
        }
        // Re-creates the cache from Globle.context when the field is null, before the did is read.
        if(mCache == null){
            mCache = NetCoreCache.getInstance(Globle.context);
        }
        //判断did是否已经获得
        String strDID = mCache.getDid();
        // Blocks until the cache has a did. Connect status 3 throws at once, and status 2 with a
        // positive error code throws. Otherwise, including when getErrorCode throws
        // RemoteException, the thread waits on mLock and checks again. An interrupt keeps the
        // interrupt flag set and returns null.
        while(TextUtils.isEmpty(strDID)){
            if(mEntry.getConnectStatus() == 3) {
                LogUtil.LOGI("[NetCore][requestServerMedia] can't connect dorsazo server,try later...");
                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
            } else if (mEntry.getConnectStatus() == 2){
                try {
                    if(mEntry.getErrorCode() > 0) {
                        LogUtil.LOGE("[NetCore][requestServerMedia] " +
                                "[NetCore][requestServerMedia] get did from server error...");
                        throw new DorsazoServerNotReadyException("Haven't obtain did");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.LOGI("[NetCore][requestServerMedia] [NetCore][requestServerMedia] wait server get did...");
            synchronized (mLock) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            strDID = mCache.getDid();
        }
        LogUtil.LOGI("[NetCore][requestServerMedia] [NetCore][requestServerMedia] get did OK");

        // These entries are written into the caller's own map, so the map must be modifiable and
        // it keeps the additions after the call. auth_id reads the did from the cache again
        // instead of reusing strDID.
        mPostArg.put("client_info", strClientInfo);
        mPostArg.put("client_type",mClientInfo.getClientType());
        mPostArg.put("device_type", mClientInfo.getDeviceType());
        mPostArg.put("auth_id", mCache.getDid());
        // This method does not wait for an auth token before the first send. An empty token goes
        // out as it stands, and a 415 or 416 reply is handled by the refresh branch below.
        mPostArg.put("auth_token",mCache.getAuthToken());
        //get node info(base urls)
        ArrayList<ServerNode> serverNodeList = mCache.getServerNodes(strNodeName);
        // A null or empty node list throws at once, with no retry.
        if(serverNodeList == null || serverNodeList.isEmpty()){
            LogUtil.LOGE("[NetCore][requestServerMedia] [NetCore][requestServerMedia] serverNodes is null, try later..." );
            throw new NetCoreParaException("no node info(base url) for " + strNodeName);
        }
        // A null mLookup is fetched again for later calls, but this call still throws.
        if(mLookup == null) {
            LogUtil.LOGE("[NetCore][requestServerMedia] [NetCore][requestServerMedia] mLookup is null, try later..." );
            mLookup = NetCoreLookup.getInstance();
            throw new NetCoreParaException("netcore not init... ");
        }
        // When the lookup finds no node, the cache's resetServerNodes runs on the list before
        // NetCoreParaException is thrown. The catch block below does the same when it runs out of
        // nodes.
        ServerNode serverNode = mLookup.getAvalibServerNode(serverNodeList);
        if(serverNode == null){
            LogUtil.LOGE("[NetCore][requestServerMedia] [NetCore][requestServerMedia] " +
                    "serverNode is null, try later..." );
            mCache.resetServerNodes(serverNodeList);
            throw new NetCoreParaException("no node info(base url) for " + strNodeName);
        }
        String strBaseUrl = serverNode.baseUrl;
        //request url
        String strUrl = joinUrl(strBaseUrl, strAPIPath, null);
        //request
        for(int i = 0;i<=TOKEN_ERROR_RETRY;i++){
            try {
                NetCoreResponse netCoreResponse = httpPost(strUrl, mPostArg,mHeaderArg,strFileKey,mFile);
                // A null response or a null body becomes a NetCoreConnectException with code 1.
                // The catch below treats it like any other failure without a timeout, so it moves
                // to another node.
                if(netCoreResponse != null && netCoreResponse.strResponse != null){

                    String reponseStr = netCoreResponse.strResponse;
                    /*
                     * If the server reports an expired token (415/416),
                     * delete the token from the cache, wait for a new one
                     * and retry the request.
                     */
                    JSONObject reponseJson = JsonUtil.convertStrJsonObj(reponseStr);
                    // JsonUtil.getString defaults to an empty string, so a body without rst or
                    // error_code is treated as success and returned as it is.
                    if("error".equals(JsonUtil.getString(reponseJson, "rst", ""))){
                        String  error_code = JsonUtil.getString(reponseJson, "error_code", "");
                        // Codes are compared as text, ignoring case. Any other error code falls
                        // through to the return below and reaches the caller unchanged.
                        if(error_code.equalsIgnoreCase("416") || error_code.equalsIgnoreCase("415")) {
                            // The expired token is cleared before a new one is requested, so the
                            // inner wait below cannot take the old cached token for the fresh one.
                            mCache.clearAuthToken();
                            LogUtil.LOGE("[NetCore][requestServerMedia] " +
                                    "[NetCore][requestServerMedia] authtoken expoir, start get authtoken from server...");
                            String strToken = null;
                            // Refresh loop: any status other than 2 or 3 waits on mLock. Status 2
                            // requests a new token and then waits until the cache holds a
                            // non-empty one. Status 3 throws, and a RemoteException from
                            // retryGetToken becomes DorsazoServerNotReadyException.
                            while(true) {
                                if (mEntry.getConnectStatus() == 3) {
                                    throw new DorsazoServerNotReadyException("can't connect DorsazoServer");
                                } else if (mEntry.getConnectStatus() == 2) {
                                    try {

                                        // Called once each time the outer loop sees status 2. The
                                        // inner loop then only waits and re-reads the cache; it
                                        // does not request again.
                                        mEntry.retryGetToken();
                                        while (true) {
                                            strToken = mCache.getAuthToken();
                                            if(TextUtils.isEmpty(strToken)) {
                                                if (mEntry.getConnectStatus() == 3) {
                                                    throw new DorsazoServerNotReadyException("can't connect DorsazoServer");
                                                } else if(mEntry.getConnectStatus() == 2){
                                                    try {
                                                        if(mEntry.getErrorCode() > 0) {
                                                            throw new DorsazoServerNotReadyException("Haven't obtain auth_token");
                                                        }
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                synchronized (mLock) {
                                                    try {
                                                        mLock.wait();
                                                    } catch (InterruptedException e) {
                                                        Thread.currentThread().interrupt();
                                                        return null;
                                                    }
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    } catch (RemoteException e) {
                                        throw new DorsazoServerNotReadyException("can't connect DorsazoServer");
                                    }
                                    // The inner loop leaves only through break with a non-empty
                                    // token, so this stores the fresh token in the caller's map
                                    // and leaves the outer loop.
                                    if (!TextUtils.isEmpty(strToken)) {
                                        mPostArg.put("auth_token",mCache.getAuthToken());
                                        break;
                                    }
                                } else {
                                    synchronized (mLock) {
                                        try {
                                            mLock.wait();
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            return null;
                                        }
                                    }
                                }
                            }
                            if(TextUtils.isEmpty(strToken)){
                                return reponseStr;
                            }
                            // Resends the same request to the same URL with the new auth_token. If
                            // this was the second pass, the for loop ends instead and null is
                            // returned.
                            continue;
                        }
                    }
                    return reponseStr;
                } else {
                    throw new NetCoreConnectException(new JSONException(
                            netCoreResponse == null ? null : netCoreResponse.strResponse),
                            1,"Sever reponse format error");
                }
            } catch (NetCoreConnectException e){
                if(sDebug || Log.isLoggable("netcore", Log.DEBUG)) {
                    Log.w("netcore", "use base_url:" + strBaseUrl + " failed!!!");
                }
                // A message containing ConnectTimeoutException is rethrown with code 0 and no node
                // switch, so one timeout ends the call. The "no network!!!" exception from
                // httpPost does not match, so it marks the current node bad like any other
                // failure.
                String errorMsg = e.getMessage();
                if(!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ConnectTimeoutException")) {
                    //router not response
                    throw new NetCoreConnectException(e, 0,errorMsg);
                } else{
                    // Marks the failed node, asks the lookup for another node from the same list,
                    // and rebuilds strUrl. serverNode is updated too, so a later failure marks the
                    // new node and not the old one.
                    mCache.markServerNode(serverNode, false);
                    serverNode = mLookup.getAvalibServerNode(serverNodeList);
                    if(serverNode == null){
                        mCache.resetServerNodes(serverNodeList);
                        throw new NetCoreParaException("no node info(base url) for " + strNodeName);
                    }
                    strBaseUrl = serverNode.baseUrl;
                    strUrl = joinUrl(strBaseUrl, strAPIPath, null);
                }
            }
        }//end for
        // Reached only after two passes that each ended with a node switch or a token refresh.
        return null;
    }

    /**
     * Request resources from the server specified node
     *
     * @param strNodeName Server node name
     * @param strAPIPath Interface path
     * @param intHttpMethod HTTP_METHOD_GET or HTTP_METHOD_POST
     * @param lisArg Requests
     *               If it is a GET request, pass the parameter to mPostArg
     *               If it is a POST request, pass the parameter to lisArg
     * @param mPostArg request parameters,address
     * @param strMethod method name
     * @param mHeaderArg Http request header
     * @param isAuth true puts client_type into the auth info, false puts device_type
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     */
    public String requestMessageJsonAuth(String strNodeName, String strAPIPath,
                                         int intHttpMethod, List<Map<String, Object>> lisArg,
                                         Map<String, String> mPostArg, String strMethod,
                                         Map<String, String> mHeaderArg, boolean isAuth)
            throws NetCoreParaException, NetCoreConnectException, DorsazoServerNotReadyException {
        if (TextUtils.isEmpty(strNodeName)){
            LogUtil.LOGE("[NetCore][requestMessageJsonAuth] strNodeName is empty,abort...");
            throw new NetCoreParaException("node name should not be null!!!");
        }
        if (TextUtils.isEmpty(strAPIPath)){
            LogUtil.LOGE("[NetCore][requestMessageJsonAuth] strAPIPath is empty,abort...");
            throw new NetCoreParaException("strAPIPath should not be null!!!");
        }
        // The network is checked before any waiting, so a device with no network fails at once
        // with code 0 instead of blocking on mLock.
        if (!checkNetWork()){
            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] no net,abort...");
            throw new NetCoreConnectException(null, 0, "no avalib net");
        }

        //Determine if did has been obtained
        if(mCache == null){
            mCache = NetCoreCache.getInstance(Globle.context);
        }
        String strDID = mCache.getDid();
        // Same did wait as in requestServerMedia; an interrupt here returns null.
        while(TextUtils.isEmpty(strDID)) {
            if (mEntry.getConnectStatus() == 3) {
                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
            } else if (mEntry.getConnectStatus() == 2) {
                try {
                    if(mEntry.getErrorCode() > 0) {
                        throw new DorsazoServerNotReadyException("Haven't obtain did");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            synchronized (mLock) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            strDID = mCache.getDid();
        }
        LogUtil.LOGI("[NetCore][requestMessageJsonAuth] did OK");
        //If auth_token has not been obtained, wait for DorsaZo to deliver
        String strToken = mCache.getAuthToken();
        while(TextUtils.isEmpty(strToken)){
            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] no cache auth token");
            if(mEntry.getConnectStatus() == 3){
                LogUtil.LOGE("[NetCore][requestMessageJsonAuth] connect server error");
                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
            } else if (mEntry.getConnectStatus() == 2){
                try {
                    int errorCode = mEntry.getErrorCode();
                    if(errorCode > 0) {
                        LogUtil.LOGE("[NetCore][requestMessageJsonAuth] server error ");
                        throw new DorsazoServerNotReadyException("Instwallserver Error : " + errorCode);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] get auth token , wait server response");
            synchronized (mLock) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            strToken = mCache.getAuthToken();
        }
        LogUtil.LOGI("[NetCore][requestMessageJsonAuth] auth_token OK");

        // auth is built once and shared by both passes; only auth_token is replaced after a
        // refresh. A JSONException while filling it is only printed, and the partly filled object
        // still passes requestMessageJson's null check.
        JSONObject auth = new JSONObject();
        try {
            auth.put("auth_id",strDID);
            auth.put("auth_token",strToken);
            if(isAuth){
                auth.put("client_type",mClientInfo.getClientType());
            }else {
                auth.put("device_type", mClientInfo.getDeviceType());
            }
            auth.put("client_version",mClientInfo.getVersion());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String requestJsonString = null;

        // At most two sends: the first one, and one more after a 415 or 416 token refresh. Every
        // other outcome returns the body at once.
        for(int i = 0;i <= TOKEN_ERROR_RETRY;i++){
            try {
                requestJsonString = requestMessageJson(
                        strNodeName, strAPIPath, intHttpMethod,
                        lisArg, mPostArg, strMethod, mHeaderArg,auth);
                // A null result is passed straight back, for example when requestMessageJson
                // returns null after a JSONException.
                if(requestJsonString == null) {
                    return requestJsonString;
                }
                // A body that NetCoreUtil cannot turn into a map is returned untouched.
                Map<String,?> reponseMap = NetCoreUtil.getJsonString2MapALL(requestJsonString);
                if(reponseMap == null){
                    return requestJsonString;
                }
                // error_code is converted with toString, so a numeric value and a string value are
                // both compared against "415" and "416" as text.
                if("error".equals(reponseMap.get("rst"))){
                    String  error_code = "";
                    if(reponseMap.containsKey("error_code")) {
                        error_code = reponseMap.get("error_code").toString();
                    }
                    if(error_code.equalsIgnoreCase("416") || error_code.equalsIgnoreCase("415")) {
                        LogUtil.LOGI("[NetCore][requestMessageJsonAuth] authToken expior,get new authToken");
                        // Clearing the cache first means the step 2 wait below sees an empty token
                        // until a fresh one is stored.
                        mCache.clearAuthToken();
                        // Step 1 waits on mLock until the connect status is 2 and throws as soon
                        // as it reads 3. Only after that is a new token requested.
                        while(mEntry.getConnectStatus() != 2){
                            if(mEntry.getConnectStatus() == 3){
                                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
                            } else {
                                LogUtil.LOGI("[NetCore][requestMessageJsonAuth] step 1 wait");
                                synchronized (mLock) {
                                    try {
                                        mLock.wait();
                                    } catch (InterruptedException e) {
                                        return null;
                                    }
                                }
                                LogUtil.LOGI("[NetCore][requestMessageJsonAuth] step 1 after wait");
                            }
                        }
                        if(mEntry == null){
                            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] mEntry is null");
                            mEntry = MEntry.getInstance(Globle.context);
                            throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
                        } else {
                            try {
                                // A RemoteException from the token request becomes
                                // DorsazoServerNotReadyException and ends the call.
                                mEntry.retryGetToken();
                            } catch (RemoteException e) {
                                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
                            }
                        }
                        strToken = mCache.getAuthToken();
                        // Step 2 waits until the cache holds a non-empty token. It throws on
                        // status 3, or on status 2 with a positive error code; a RemoteException
                        // from getErrorCode is printed, and the wait goes on.
                        while (TextUtils.isEmpty(strToken)){
                            if(mEntry.getConnectStatus() == 3){
                                throw new DorsazoServerNotReadyException("Haven't connect to instwallserver");
                            } else if (mEntry.getConnectStatus() == 2){
                                try {
                                    int errorCode = mEntry.getErrorCode();
                                    if(errorCode > 0) {
                                        throw new DorsazoServerNotReadyException("Instwallserver Error : " + errorCode);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] step 2  wait");
                            synchronized (mLock) {
                                try {
                                    mLock.wait();
                                } catch (InterruptedException e) {
                                    return null;
                                }
                            }
                            LogUtil.LOGI("[NetCore][requestMessageJsonAuth] step 2 after wait");
                            strToken = mCache.getAuthToken();
                        }

                        if(i >1){
                            return requestJsonString;
                        } else {
                            // The new token replaces auth_token inside the shared auth object, so
                            // the next pass sends it. If the second pass also gets 415 or 416, the
                            // refresh still runs, the loop ends, and the second error body is
                            // returned.
                            auth.put("auth_token", strToken);
                            if(strToken == null)
                                return requestJsonString;
                        }
                    } else
                        return requestJsonString;
                } else
                    return requestJsonString;
            } catch (JSONException e) {
                // A JSONException from parsing or from auth.put returns the last body that was
                // received.
                return requestJsonString;
            }
        }
        return requestJsonString;
    }

    /**
     * Send a JSON request to the server specified node (using Base_URLS)
     *
     * @param strNodeName Server node name
     * @param strAPIPath Interface path
     * @param intHttpMethod HTTP_METHOD_GET or HTTP_METHOD_POST
     * @param lisArg Requests
     *        If it is a GET request, pass the parameter to mPostArg
     *        If it is a POST request, pass the parameter to lisArg
     * @param mPostArg request parameters,address
     * @param strMethod method name
     * @param mHeaderArg Http request header
     *
     * @param auth Authentication information (auth_id, auth_token)
     * 					Required when using requests (POST) to the JSON API
     *
     * @return JSON string
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     */
    public String requestMessageJson(String strNodeName, String strAPIPath,
                                     int intHttpMethod, List<Map<String, Object>> lisArg, Map<String, String> mPostArg,
                                     String strMethod, Map<String, String> mHeaderArg, JSONObject auth)
            throws NetCoreParaException, NetCoreConnectException {
        // A method name is required only for POST. For GET, mArg stays null and no JSON body is
        // built.
        if(intHttpMethod == HTTP_METHOD_POST) {
            if (TextUtils.isEmpty(strMethod)) {
                throw new NetCoreParaException("method should not be null!!!");
            }
        }
        // auth is required for both methods, even though only the POST body puts it into the
        // request.
        if (auth == null || auth.equals("")){
            throw new NetCoreParaException("auth info should not be null!!!");
        }
        Map<String,Object> mArg = null;
        try {
            if(intHttpMethod == HTTP_METHOD_POST) {
                JSONObject jsonObj = new JSONObject();

                // The request id is the current time in milliseconds, so two calls made in the
                // same millisecond carry the same id.
                jsonObj.put("id", System.currentTimeMillis());
                jsonObj.put("method", strMethod);
                jsonObj.put("auth",auth);
                jsonObj.put("client_info",strClientInfo);
                // params is left out entirely when lisArg is null; an empty list gives an empty
                // array.
                if(lisArg != null){
                    JSONArray jsonAry = new JSONArray();
                    for(Map<String,Object> map : lisArg) {
                        jsonAry.put(NetCoreUtil.getMap2JSONObjectALL(map));
                    }
                    jsonObj.put("params", jsonAry);
                }
                //As a request to the server, it also sends a jsonObj data to the server, here through the map packaging
                mArg = new HashMap<String, Object>();
                mArg.put("data", jsonObj);
            }

            // For GET, mPostArg is passed on as requestMessage's mParams and ends up in the URL
            // query string.
            return requestMessage(strNodeName, strAPIPath, intHttpMethod,
                    mArg, mPostArg, mHeaderArg);

        } catch (JSONException e) {
            // The stack trace is printed and null is returned. requestMessageJsonAuth passes that
            // null straight back to its caller.
            e.printStackTrace();
        }
        return null;
    }

    private String joinUrl(String base, String path, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(base);
        if(base.endsWith("/")){
            sb.deleteCharAt(sb.length() -1);
        }
        if(path != null) {
            if (!path.startsWith("/")) {
                sb.append('/');
            }
            sb.append(path);
        }
        if (params != null && params.size() != 0){
            sb.append('?');
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries){
                sb.append(entry.getKey().trim());
                sb.append('=');
                sb.append(entry.getValue().trim());
                sb.append('&');
            }
            // The loop appends '&' after every pair, so with at least one entry the last character
            // is always '&', and it is dropped here.
            if(sb.charAt(sb.length() -1) == '&') {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * request server resource
     *
     * @param strNodeName server node name
     * @param intHttpMethod HTTP_METHOD_GET , HTTP_METHOD_POST
     * @param mPostArg request parameters
     * @param mParams url query parameters
     * @param mHeaderArg request header
     *
     * @return server response--String
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     */
    public String requestMessage(String strNodeName, String strAPIPath,
                                 int intHttpMethod, Map<String,Object> mPostArg,
                                 Map<String, String> mParams, Map<String, String> mHeaderArg)
            throws NetCoreParaException, NetCoreConnectException {

        if (TextUtils.isEmpty(strNodeName)){
            throw new NetCoreParaException("node name should not be null!!!");
        }

        if (intHttpMethod != HTTP_METHOD_GET && intHttpMethod != HTTP_METHOD_POST) {
            throw new NetCoreParaException("intHttpMethod should be one of (HTTP_METHOD_GET,HTTP_METHOD_POST)");
        }

        //get node infomation(Domain Name/ip)
        ArrayList<ServerNode> serverNodeList = mCache.getServerNodes(strNodeName);
        // The node is chosen by strNodeName alone; strAPIPath and mParams only shape the URL.
        if(serverNodeList == null || serverNodeList.isEmpty()){
            throw new NetCoreParaException("can't find node info(base url) for " + strNodeName);

        }
        if(mCache == null) {
            mCache = NetCoreCache.getInstance(Globle.context);
        }
        // A null mLookup is fetched again for later calls, but this call still throws.
        if(mLookup == null) {
            mLookup = NetCoreLookup.getInstance();
            throw new NetCoreParaException("netcore not init... ");
        }
        ServerNode serverNode = mLookup.getAvalibServerNode(serverNodeList);
        if(serverNode == null){
            mCache.resetServerNodes(serverNodeList);
            throw new NetCoreParaException("no node info(base url) for " + strNodeName);

        }
        String strBaseUrl = serverNode.baseUrl;

        // Query parameters go on the URL for both GET and POST.
        String strUrl = joinUrl(strBaseUrl, strAPIPath, mParams);
        // GET sends no body: mPostArg is not used, and null is passed as the argument map.
        if(intHttpMethod==HTTP_METHOD_GET){
            try {
                NetCoreResponse netCoreResponse = httpGet(strUrl, (Map<String, Object>) null, mHeaderArg);
                if(netCoreResponse != null && netCoreResponse.strResponse != null){
                    return netCoreResponse.strResponse;
                } else {
                    // A null response or a null body becomes a code 1 exception, which the catch
                    // below treats as a node failure.
                    throw new NetCoreConnectException(null, 1,"Sever reponse format error");
                }
            } catch (NetCoreConnectException e){
                if(sDebug || Log.isLoggable("netcore", Log.DEBUG)) {
                    Log.w("netcore", "use base_url:" + strBaseUrl + " failed!!!");
                }
                String errorMsg = e.getMessage();
                if(!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ConnectTimeoutException")) {
                    //router not response
                    throw new NetCoreConnectException(e, 0,errorMsg);
                } else{
                    // Marks the failed node and calls this method again with the same arguments,
                    // so the node list is re-read from the cache and the lookup picks again. The
                    // recursion ends with a success, a timeout, or a lookup that finds no node.
                    mCache.markServerNode(serverNode, false);
                    return requestMessage(strNodeName, strAPIPath, intHttpMethod,
                            mPostArg, mParams , mHeaderArg);  //try another server node
                }
            }
        }

        // Only reached for HTTP_METHOD_POST, because the GET branch above always returns or
        // throws.
        try {
            // mPostArg is sent as the POST body with no file. For JSON calls it holds the single
            // "data" entry built by requestMessageJson.
            NetCoreResponse netCoreResponse = httpPost(strUrl, mPostArg, mHeaderArg);
            if(netCoreResponse != null && netCoreResponse.strResponse != null){
                return netCoreResponse.strResponse;
            } else {
                throw new NetCoreConnectException(null, 1,"Sever reponse format error");
            }
        } catch (NetCoreConnectException e){
            if(sDebug || Log.isLoggable("netcore", Log.DEBUG)) {
                Log.w("netcore", "use base_url:" + strBaseUrl + " failed!!!");
            }
            String errorMsg = e.getMessage();
            if(!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ConnectTimeoutException")) {
                //router not response
                throw new NetCoreConnectException(e, 0,errorMsg);
            } else{
                // The same node switch by recursion as in the GET branch.
                mCache.markServerNode(serverNode, false);
                return requestMessage(strNodeName, strAPIPath, intHttpMethod,
                        mPostArg, mParams , mHeaderArg);
            }
        }
    }

    /**
     * Upload files to the server
     *
     * @param mPostArg request parameters
     * @param mHeaderArg request header
     * @param strFileKey file index key
     * @param mFile upload file
     * @return server response--String
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     * @throws NetCoreParseException
     */
    public String uploadFile(String strNodeName, String strAPIPath,Map<String,Object> mPostArg,
                             Map<String, String> mHeaderArg,String strFileKey ,File mFile)
            throws NetCoreParaException, NetCoreConnectException, NetCoreParseException {
        // Checks run in the order node name, file key, file, and the first failure throws
        // NetCoreParaException. A missing file also throws NetCoreParaException here, where
        // requestServerMedia throws FileNotFoundException.
        if (strNodeName == null || strNodeName.equals("")){
            throw new NetCoreParaException("node name should not be null!!!");
        }

        if (strFileKey == null || strFileKey.equals("")){
            throw new NetCoreParaException("file key should not be null!!!");
        }

        if (mFile == null || (!mFile.exists())){
            throw new NetCoreParaException("file not exists!!!");
        }

        // A null mLookup or mCache is fetched again here, so, unlike requestMessage, this method
        // carries on instead of failing.
        if(mLookup == null) {
            mLookup = NetCoreLookup.getInstance();
        }
        if(mCache == null) {
            mCache = NetCoreCache.getInstance(Globle.context);
        }
        ArrayList<ServerNode> serverNodeList = null;
        //Domain Name/ipList
        while(true) {
            serverNodeList = mCache.getServerNodes(strNodeName);
            if(serverNodeList == null || serverNodeList.isEmpty()){
                throw new NetCoreParaException("can't find server node  for " + strNodeName);
            }
            if(mLookup == null) {
                throw new NetCoreParaException("netcore not init... ");
            }
            ServerNode serverNodeMERD = mLookup.getAvalibServerNode(serverNodeList);
            if(serverNodeMERD == null){
                break;
            }
            String strBaseUrl = serverNodeMERD.baseUrl;
            //upload url
            String strUrl = joinUrl(strBaseUrl, strAPIPath, null);
            try {
                NetCoreResponse netCoreResponse = httpPost(strUrl, mPostArg, mHeaderArg, strFileKey, mFile);
                // Any response body is returned as it is, without checking status or content, and
                // a null response gives null. This path never refreshes the token.
                return (netCoreResponse != null)?netCoreResponse.strResponse:null;

            } catch (NetCoreConnectException e){
                if(sDebug || Log.isLoggable("netcore", Log.DEBUG)) {
                    Log.w("netcore", "use base_url:" + strBaseUrl + " failed!!!");
                }
                String errorMsg = e.getMessage();
                // A timeout is rethrown with code 0 and no node is marked; any other connect
                // failure marks the node, and the loop picks again.
                if(!TextUtils.isEmpty(errorMsg) && errorMsg.contains("ConnectTimeoutException")) {
                    //router not response
                    throw new NetCoreConnectException(e, 0,errorMsg);
                } else{
                    mCache.markServerNode(serverNodeMERD, false);
                }
            }
        }
        // Reached only through the break, when the lookup finds no available node.
        mCache.resetServerNodes(serverNodeList);
        throw new NetCoreParaException("no node info(base url) for " + strNodeName);
    }
    /**
     * Asks MEntry for a new token only when its connect status is 2; otherwise it does nothing. It
     * does not wait for the token, and a RemoteException is only printed, so callers read the
     * cache or call getAuthToken afterwards.
     */
    public void retryGetToken(){
        if (mEntry.getConnectStatus() == 2){
            if (mEntry != null){
                try {
                    mEntry.retryGetToken();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    /**
     * Upload files to the server and parse it
     * @throws NetCoreParaException
     * @throws NetCoreConnectException
     * @throws NetCoreParseException
     */
    public Map<String,?> uploadFileParse(String strNodeName, String strAPIPath,
                                         Map<String,Object> mPostArg, Map<String, String> mHeaderArg,
                                         String strFileKey ,File mFile)
            throws NetCoreParaException, NetCoreConnectException, NetCoreParseException {
        // The body from uploadFile is parsed with NetCoreUtil.getJsonString2MapALL, and exceptions
        // from uploadFile propagate unchanged.
        return NetCoreUtil.getJsonString2MapALL(uploadFile(strNodeName, strAPIPath, mPostArg, mHeaderArg, strFileKey, mFile));
    }
    /**
     * get method httpClient wrapper
     *
     * @throws NetCoreConnectException
     * @throws NetCoreParaException
     */
    public NetCoreResponse httpGet(String strUrl, Map<String,Object> mPostArg,Map<String, String> mHeaderArg)
            throws NetCoreConnectException, NetCoreParaException {
        // Each httpGet and httpPost overload that throws checks the network first and throws
        // NetCoreConnectException with code 0 and "no network!!!". The request methods treat that
        // message as a node failure, because it does not contain ConnectTimeoutException.
        if(!checkNetWork()) {
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        // GET uses the shared HttpClient instance, while each post creates a new
        // NetCoreHttpClient. The MResponse is copied into a NetCoreResponse.
        MResponse response = httpClient.doGet(strUrl, mPostArg, mHeaderArg);
        return convertMResponseToNetCoreResponse(response);
    }
    /**
     * Shorter overload that passes null for the argument map.
     */
    public NetCoreResponse httpGet(String strUrl, Map<String,String> mHeaderArg)
            throws NetCoreConnectException, NetCoreParaException {
        if(!checkNetWork()) {
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        MResponse response = httpClient.doGet(strUrl, null, mHeaderArg);
        return convertMResponseToNetCoreResponse(response);
    }
    /**
     * Passes null for both the argument map and the header map.
     */
    public NetCoreResponse httpGet(String strUrl) throws NetCoreConnectException, NetCoreParaException {
        if(!checkNetWork()) {
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        MResponse response = httpClient.doGet(strUrl, null, null);
        return convertMResponseToNetCoreResponse(response);
    }

    /**
     * post method HttpClient wrapper
     *
     * @throws NetCoreConnectException
     * @throws NetCoreParaException
     */
    public NetCoreResponse httpPost(String strUrl, Map<String,Object> mPostArg,
                                    Map<String, String> mHeaderArg, String mPhotoKey ,
                                    File mFile) throws NetCoreConnectException, NetCoreParaException {
        if(!checkNetWork()) {
            LogUtil.LOGI("[NetCore][httpPost] no net, abort");
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        // mPhotoKey and mFile are passed on as the file key and the file; the two shorter
        // overloads below pass null for both.
        return new NetCoreHttpClient().post(strUrl, mPostArg, mHeaderArg, mPhotoKey, mFile);
    }
    public NetCoreResponse httpPost(String strUrl, Map<String,Object> mPostArg,
                                    Map<String, String> mHeaderArg)
            throws NetCoreConnectException, NetCoreParaException {
        if(!checkNetWork()) {
            LogUtil.LOGI("[NetCore][httpPost] no net, abort");
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        return new NetCoreHttpClient().post(strUrl, mPostArg, mHeaderArg,null, null);
    }
    public NetCoreResponse httpPost(String strUrl, Map<String,Object> mPostArg)
            throws NetCoreConnectException, NetCoreParaException {
        if(!checkNetWork()) {
            LogUtil.LOGI("[NetCore][httpPost] no net, abort");
            throw new NetCoreConnectException(null, 0, "no network!!!");
        }
        return new NetCoreHttpClient().post(strUrl, mPostArg, null, null, null);
    }
    /**
     * Unlike the other overloads, this one never throws. No network, NetCoreConnectException and
     * NetCoreParaException all lead to a null return, and the exceptions are only printed.
     */
    @Deprecated
    public NetCoreResponse httpPost(String strUrl, List<NameValuePair> lisNameValuePair) {//表单
        if(!checkNetWork()){
            Log.e("netcore", "please check your internet connection!!!");
            return null;
        }

        NetCoreResponse netCoreResponse = null;
        // Start time for the elapsed-time log line below.
        long s = System.currentTimeMillis();
        try {
            netCoreResponse = new NetCoreHttpClient().post(strUrl, lisNameValuePair, null);
        } catch (NetCoreConnectException e) {
            e.printStackTrace();
        } catch (NetCoreParaException e) {
            e.printStackTrace();
        }


        if(netCoreResponse != null){
            // The URL, the full parameter list, the status, the body and the elapsed time are
            // logged only when the netcore tag is loggable at DEBUG.
            if(Log.isLoggable("netcore", Log.DEBUG)){
                Log.d("netcore", "httpPost request url------> " + strUrl);
                Log.d("netcore", "httpPost request para-----> " + lisNameValuePair);
                Log.d("netcore", "httpPost response status -> " + netCoreResponse.intStatus);
                Log.d("netcore", "httpPost response --------> " + netCoreResponse.strResponse);
                Log.d("netcore", "httpPost request use time(ms) = "
                        + String.valueOf(System.currentTimeMillis() - s));
                Log.d("netcore", "------------------------------------------------------------------");
            }
        }

        return netCoreResponse;
    }

    /**
     * Saves host, port and status to the cache with a single commit, then sets them as
     * NetCoreHttpClient's static proxy settings. The three getters below read NetCoreHttpClient,
     * not the cache.
     */
    public void setProxyInfo(String host, int port, boolean status) {

        mCache.setProxyHost(host);
        mCache.setProxyPort(port);
        mCache.setProxyStatus(status);
        mCache.commit();

        NetCoreHttpClient.setProxy(host, port, status);
    }

    public String getProxyHost() {
        return NetCoreHttpClient.getProxyHost();
    }

    public int getProxyPort() {
        return NetCoreHttpClient.getProxyPort();
    }

    public boolean getProxyStatus() {
        return NetCoreHttpClient.getProxyStatus();
    }

    /**
     * Synchronized on mLock, like the connect listener setter.
     */
    public void setEnvListener(IEnvListener listener) {
        synchronized(mLock){
            envListener = listener;
        }

    }
    public IEnvListener getEnvListener() {
        synchronized(mLock) {
            return envListener;
        }
    }

    /**
     * A non-empty cached did is returned without calling MEntry. Otherwise the did is asked from
     * MEntry only at connect status 2, and any other status or a RemoteException throws
     * DorsazoServerNotReadyException. This never waits, and MEntry's value is returned as it is,
     * even when empty.
     */
    public String getDid() throws DorsazoServerNotReadyException {
        String did = mCache.getDid();
        if(!TextUtils.isEmpty(did))
            return did;
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getDid();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * The same cache-then-MEntry lookup as getDid, for the auth token. It does not wait the way
     * requestMessageJsonAuth does.
     */
    public String getAuthToken() throws DorsazoServerNotReadyException{
        String authToken = mCache.getAuthToken();
        if(!TextUtils.isEmpty(authToken))
            return authToken;
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getAuthToken();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * The same cache-then-MEntry lookup as getDid, for the user id read by mCache.getUserID.
     */
    public String getUserId() throws DorsazoServerNotReadyException{
        String strUserId = mCache.getUserID();
        if(!TextUtils.isEmpty(strUserId))
            return strUserId;
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getUserId();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * Null in gives null out; requestMessage turns that null into a code 1
     * NetCoreConnectException. Body, status and header map are assigned directly from the
     * MResponse fields.
     */
    private NetCoreResponse convertMResponseToNetCoreResponse(MResponse response) {
        if(response == null) {
            return null;
        }
        NetCoreResponse netCoreResponse = new NetCoreResponse();
        netCoreResponse.strResponse = response.strResponse;
        netCoreResponse.intStatus = response.status;
        netCoreResponse.responseHeader = response.responseHeader;
        return netCoreResponse;
    }

    /**
     * The same cache-then-MEntry lookup as getDid, for the chat token.
     */
    public String getChatToken() throws DorsazoServerNotReadyException {
        String chatToken = mCache.getChatToken();
        if (!TextUtils.isEmpty(chatToken))
            return chatToken;
        if(mEntry.getConnectStatus() == 2) {
            try {
                return mEntry.getChatToken();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * The same cache-then-MEntry lookup as getDid, for the name read by getCn_name.
     */
    public String getEnvNameCn() throws DorsazoServerNotReadyException {
        String cn_name = mCache.getCn_name();
        if(!TextUtils.isEmpty(cn_name)) {
            return cn_name;
        }
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getEnvNameCn();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * The same cache-then-MEntry lookup as getDid, for the name read by getEn_name.
     */
    public String getEnvNameEn() throws DorsazoServerNotReadyException{
        String en_name = mCache.getEn_name();
        if(!TextUtils.isEmpty(en_name)) {
            return en_name;
        }
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getEnvNameEn();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * No cache step: the result always comes from MEntry, so this throws whenever the connect
     * status is not 2 or the call raises RemoteException.
     */
    public boolean isNtpSyncSucess() throws DorsazoServerNotReadyException {
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.isNtpSyncSucess();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * The value always comes from MEntry at connect status 2; the device clock is never used as a
     * fallback.
     */
    public long getTime() throws DorsazoServerNotReadyException{
        if (mEntry.getConnectStatus() == 2){
            try {
                return mEntry.getTime();
            } catch (RemoteException e) {
                throw new DorsazoServerNotReadyException("DorsazoServer not ready");
            }
        } else
            throw new DorsazoServerNotReadyException("DorsazoServer not ready");
    }

    /**
     * netcore server response
     */
    public static class NetCoreResponse {
        /**
         * The fields are package-private, so code in com.pritanor, such as
         * convertMResponseToNetCoreResponse, sets them directly, and other callers read them
         * through the getters.
         */
        String strResponse;
        /** Http status */
        int intStatus;
        /**
         * Maps each header name to its list of values, as taken from MResponse.responseHeader.
         */
        Map<String, List<String>> responseHeader;

        public String getResponse() {
            return strResponse;
        }

        public int getStatus() {
            return intStatus;
        }

        public Map<String, List<String>> getResponseHeader() {
            return responseHeader;
        }

        /**
         * Joins status, headers from HttpUtil.convertMapToString and the full body, separated by
         * blank lines, so the string grows with the size of the body.
         */
        @Override
        public String toString() {
            String s = "status code: " + intStatus + "\n\n";
            s += "header : " + HttpUtil.convertMapToString(responseHeader) + "\n\n";
            s += "response: " + strResponse;
            return s;
        }
    }
}
