/*
 * Checks that the IM and report clients reach their services. A message sent through ImClient
 * arrives at Hosts.im, and a message Hosts.im delivers reaches the listener on the main looper. A
 * status report arrives at Hosts.report as three strings.
 */
package com.dorsazo.server.client;

import android.os.Looper;

import com.dorsazo.stubs.HostedGameApplication;
import com.dorsazo.stubs.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.pritanor.NetCoreTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class ServerClientsTest {

    /** A sent message reaches the IM service; a message it delivers reaches the listener. */
    @Test
    public void imMessagesGoBothWays() throws Exception {
        // A thread-safe list, because the test checks which thread the callback runs on.
        List<String> received = new CopyOnWriteArrayList<>();
        ImClient im = ImClient.getInstance(RuntimeEnvironment.getApplication());
        im.setImListener(new ImListener() {
            @Override public void onConnect() { }
            @Override public void onDisconnect() { }
            @Override public void onImStatusChange(String imId, String status) { }

            @Override
            public void onReceiveMessage(String messageType, String message) {
                // Records whether the callback ran on the main looper, the looper handed to
                // setImListener.
                received.add(messageType + " " + message + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }, Looper.getMainLooper());
        // Sending is only checked after the IM service has bound its client.
        await(() -> Hosts.im.client != null);
        im.sendMessage("cloudapi-engine", "{\"cmd\":\"dsg_game_ready\"}");
        assertArrayEquals(new String[]{"cloudapi-engine", "{\"cmd\":\"dsg_game_ready\"}"}, Hosts.im.sent.get(0));
        assertEquals("logined", im.getImStatus());

        Hosts.im.deliver("chat", "{\"cmd\":\"dsg_event\"}");
        // Delivery is posted to the main looper, so await idles it until the callback has run.
        await(() -> received.size() == 1);
        assertEquals("chat {\"cmd\":\"dsg_event\"} true", received.get(0));
    }

    /** A status report reaches the report service. */
    @Test
    public void statusReportReachesService() throws Exception {
        ReportClient client = ReportClient.getInstance(RuntimeEnvironment.getApplication());
        await(client::isConnect);
        client.reportStatus("game", "ready", 2);
        // The priority int 2 arrives as the string "2".
        assertArrayEquals(new String[]{"game", "ready", "2"}, Hosts.report.reports.get(0));
    }
}
