/*
 * Tests NetCore against a local HTTP cloud. nodes() gives the MService two API nodes: first a port
 * with nothing listening, then the live cloud. ready() waits until the cache holds both a token
 * and the node list, since both arrive asynchronously. The first test checks the JSON body, GET,
 * multipart form and file uploads. The second test makes the cloud answer the current token with
 * 415, then checks that NetCore gets one new token from the MService, resends, and disables the
 * dead node. The shared await is also used by the other test classes.
 */
package com.pritanor;

import com.dorsazo.stubs.Cloud;
import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;
import com.dorsazo.stubs.MServiceStub;
import com.pritanor.http.UploadFile;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class NetCoreTest {
    static String base;
    static String dead;

    @BeforeClass
    public static void nodes() throws Exception {
        // Port 0 takes a free port; the socket closes when the try ends, so nothing listens there
        // and requests to dead fail to connect.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        base = Cloud.start();
        // dead comes before base, so a request that starts at the first node has to fail over.
        Hosts.mService = new MServiceStub("API", dead, base);
    }

    /** Runs the main looper until the condition holds (binder callbacks and caches run apart). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s; each pass idles the main looper so posted callbacks run, then
        // sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static NetCore ready() throws Exception {
        NetCore netCore = NetCore.getInstance(RuntimeEnvironment.getApplication(), false);
        NetCoreCache cache = NetCoreCache.getInstance(RuntimeEnvironment.getApplication());
        await(() -> cache.getAuthToken() != null && cache.getServerNodes("API") != null);
        return netCore;
    }

    /** A JSON request carries did and token; GET, POST and upload reach the server. */
    @Test
    public void requestsReachTheCloudWithDidAndToken() throws Exception {
        NetCore netCore = ready();
        Cloud.reply("ping", "{\"rst\":\"ok\",\"data\":[]}");
        Map<String, Object> param = new HashMap<>();
        param.put("gid", 5);
        // The single param map becomes the params array of the body, next to an auth object
        // holding the device id.
        String reply = netCore.requestMessageJsonAuth("API", "/game/api/ping/", NetCore.HTTP_METHOD_POST,
                List.of(param), null, "ping", null, false);
        assertEquals("{\"rst\":\"ok\",\"data\":[]}", reply);
        Cloud.Request r = Cloud.requests.get(Cloud.requests.size() - 1);
        assertEquals("/game/api/ping/", r.path);
        // The device id and token are the values the hosts' MService hands out.
        assertEquals("did-1", r.data.getJSONObject("auth").getString("auth_id"));
        assertEquals("auth-1", r.authToken());
        assertEquals(5, r.data.getJSONArray("params").getJSONObject(0).getInt("gid"));

        assertEquals(200, netCore.httpGet(base + "img/a.png").getStatus());
        assertEquals("GET", Cloud.requests.get(Cloud.requests.size() - 1).httpMethod);

        Map<String, Object> form = new HashMap<>();
        form.put("k", "v");
        form.put("prize", "奖品"); // multipart text parts are sent as UTF-8
        netCore.httpPost(base + "form/", form);
        assertEquals("v", Cloud.requests.get(Cloud.requests.size() - 1).fields.get("k"));
        assertEquals("奖品", Cloud.requests.get(Cloud.requests.size() - 1).fields.get("prize"));

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        // A copy of the form map goes in as the text parts of the upload.
        netCore.uploadFile("API", "/up/", new HashMap<>(form), null, "file", file);
        Cloud.Request up = Cloud.requests.get(Cloud.requests.size() - 1);
        assertEquals("/up/", up.path);
        assertEquals("hello", new String(up.files.get("file")));

        // UploadFile sends each added file with its own bytes.
        File second = File.createTempFile("second", ".png");
        Files.write(second.toPath(), "world".getBytes());
        Cloud.reply("/up2/", "{}");
        UploadFile upload = new UploadFile(file);
        upload.addFileParameter("file", file);
        upload.addFileParameter("icon", second);
        upload.doUploadFile(base + "up2/", null, null);
        up = Cloud.requests.get(Cloud.requests.size() - 1);
        assertEquals("hello", new String(up.files.get("file")));
        assertEquals("world", new String(up.files.get("icon")));
    }

    /** A 415 reply makes NetCore get a new token from MService and resend; a dead node fails over. */
    @Test
    public void expiredTokenIsRefreshedAndDeadNodeFailsOver() throws Exception {
        NetCore netCore = ready();
        // Resets the tagged node so that, as the last asserts show, this request tries the dead
        // first node and disables it.
        NetCoreCache.getInstance(RuntimeEnvironment.getApplication()).resetTagNode();
        String token = netCore.getAuthToken();
        // From now on the cloud answers requests carrying this token with status 415.
        Cloud.expireToken(token, 415);
        Cloud.reply("ping", "{\"rst\":\"ok\",\"data\":[]}");
        int before = Hosts.mService.retryCount;
        String reply = netCore.requestMessageJsonAuth("API", "/game/api/ping/", NetCore.HTTP_METHOD_POST,
                null, null, "ping", null, false);
        assertEquals("{\"rst\":\"ok\",\"data\":[]}", reply);
        // The 415 leads to exactly one retry at the MService.
        assertEquals(before + 1, Hosts.mService.retryCount);
        Cloud.Request last = Cloud.requests.get(Cloud.requests.size() - 1);
        assertEquals(Hosts.mService.authToken(), last.authToken());
        // The resent request carries the new token, not the expired one.
        assertTrue(!token.equals(last.authToken()));
        List<ServerNode> nodes = NetCoreCache.getInstance(RuntimeEnvironment.getApplication()).getServerNodes("API");
        assertFalse(nodes.get(0).isEnable);
        assertTrue(nodes.get(1).isEnable);
    }
}
