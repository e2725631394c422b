/*
 * Checks NetAPIManager sending requests to the Cloud server and reporting results through a
 * listener. Before any test, Hosts.mService is given the node tag for GetDrawUserInfoAPI and the
 * server that Cloud starts; manager() waits until NetCoreCache has an auth token and nodes for
 * that tag. record returns a listener that adds "start" with a main-thread flag, then a
 * main-thread flag and the result or ErrorInfo, so a finished request leaves three events. Each
 * test sets a reply for a method with Cloud.reply, makes a request and polls until three events
 * exist.
 */
package com.dorsazo.game.net;

import android.os.Looper;

import com.dorsazo.bean.DrawUserInfoBean;
import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;
import com.pritanor.NetCoreCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.pritanor.NetCoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class NetAPIManagerTest {
    /**
     * The list is written by listener callbacks while the test thread polls it, hence
     * CopyOnWriteArrayList.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void nodes() {
        // Runs once for the class, before Robolectric sets up the first test's application.
        Hosts.mService = new MServiceStub(GetDrawUserInfoAPI.NODE_TAG, Cloud.start());
    }

    NetAPIManager manager() throws Exception {
        NetCoreCache cache = NetCoreCache.getInstance(RuntimeEnvironment.getApplication());
        // Requests made before the cache holds a token and the server nodes could not reach the
        // server, so this waits for both.
        await(() -> cache.getAuthToken() != null && cache.getServerNodes(GetDrawUserInfoAPI.NODE_TAG) != null);
        return NetAPIManager.getInstance(RuntimeEnvironment.getApplication());
    }

    <R> NetAPIListener<R> record() {
        return new NetSimpleListener<R>() {
            boolean main() {
                return Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onStart(NetAPIBase<R> api) {
                events.add("start " + main());
            }

            @Override
            public void onSucceed(NetAPIBase<R> api, R result) {
                // Two events per ending, the thread flag and then the payload, so with onStart a
                // request leaves three.
                events.add(main());
                events.add(result);
            }

            @Override
            public void onError(NetAPIBase<R> api, ErrorInfo errorInfo) {
                events.add(main());
                events.add(errorInfo);
            }
        };
    }

    /** onStart, then onSucceed with the parsed participants, on the main thread; a multi request runs each. */
    @Test
    public void requestGivesParsedResultOnMainThread() throws Exception {
        Cloud.reply(GetDrawUserInfoAPI.METHOD,
                "{\"rst\":\"ok\",\"data\":[{\"user_id\":42,\"user_name\":\"Bob\",\"user_icon\":\"http://h/bob.png\"}]}");
        manager().requestAPI(new GetDrawUserInfoAPI(1249), record());
        await(() -> events.size() == 3);
        assertEquals("start true", events.get(0));
        assertEquals(true, events.get(1));
        // The result is the list of beans parsed from the reply's data array.
        DrawUserInfoBean bean = ((ArrayList<DrawUserInfoBean>) events.get(2)).get(0);
        assertEquals("Bob", bean.getUser_name());
        assertEquals(42L, (long) bean.getUser_id());
        assertEquals("http://h/bob.png", bean.getUserIconUrl());
        Cloud.Request r = Cloud.requests.get(Cloud.requests.size() - 1);
        assertEquals(GetDrawUserInfoAPI.API_PATH, r.path);
        // The gid given to the constructor appears in the first object of the request's params
        // array.
        assertEquals(1249, r.data.getJSONArray("params").getJSONObject(0).getInt("gid"));

        events.clear();
        // Here data is a string holding JSON; the check below shows this API's result is the whole
        // reply text.
        Cloud.reply(GetTouchGameResultApi.METHOD, "{\"rst\":\"ok\",\"data\":\"[{\\\"g_t\\\":1001}]\"}");
        manager().multiRequestAPI(new MultiRequest(new GetTouchGameResultApi("k-1", 7), new GetDrawUserInfoAPI(3)),
                record());
        await(() -> events.size() == 3);
        // A multi request gives one result per API, in the order they were passed.
        List<?> results = (List<?>) events.get(2);
        assertEquals("{\"rst\":\"ok\",\"data\":\"[{\\\"g_t\\\":1001}]\"}", results.get(0));
        assertEquals("Bob", ((ArrayList<DrawUserInfoBean>) results.get(1)).get(0).getUser_name());
        // The second-to-last request is the touch-result call, whose params carry the key "k-1".
        assertEquals("k-1", Cloud.requests.get(Cloud.requests.size() - 2).data.getJSONArray("params")
                .getJSONObject(0).getString("key"));
    }

    /** An rst:error reply gives onError with the server's code and message. */
    @Test
    public void errorReplyGivesErrorInfo() throws Exception {
        Cloud.reply(GetDrawUserInfoAPI.METHOD, "{\"rst\":\"error\",\"error_code\":7,\"error_msg\":\"no such game\"}");
        manager().requestAPI(new GetDrawUserInfoAPI(1), record());
        await(() -> events.size() == 3);
        ErrorInfo info = (ErrorInfo) events.get(2);
        assertEquals(true, events.get(1));
        assertEquals(ErrorInfo.ErrorType.apiError, info.errorType);
        assertEquals(7, info.errorCode);
        assertEquals("no such game", info.errorMsg);
    }

    /** A reply whose data does not parse gives a parseResultError carrying the parser's message. */
    @Test
    public void unparsableDataGivesParseError() throws Exception {
        // data is an object where an array is expected, so parsing fails and the parser's message
        // names JSONArray.
        Cloud.reply(GetDrawUserInfoAPI.METHOD, "{\"rst\":\"ok\",\"data\":{\"user_id\":1}}");
        manager().requestAPI(new GetDrawUserInfoAPI(1), record());
        await(() -> events.size() == 3);
        ErrorInfo info = (ErrorInfo) events.get(2);
        assertEquals(ErrorInfo.ErrorType.parseResultError, info.errorType);
        assertTrue(info.errorMsg, info.errorMsg.contains("JSONArray"));
    }
}
