/*
 * Stand-in for the player app's Messenger service
 * com.dorsazo.player/com.dorsazo.player.server.MessageProxyerService (codes in PlayerConstans):
 * records what a game sends (REGIST, PLAY_END, READY_PREPARE_NEXT, IM_MESSAGE, APP_CRASH, ...) and
 * sends START, STOP, PAUSE, RESUME and IM messages to the registered client.
 */
package com.dorsazo.stubs;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dorsazo.player.server.DorsazoGameClient;
import com.dorsazo.player.server.PlayerConstans;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class PlayerStub {
    /** One message a game sent: its code and its data (null where it sent none). */
    public static class Received {
        public final int what;
        public final Bundle data;

        Received(int what, Bundle data) {
            this.what = what;
            this.data = data;
        }

        @Override
        public String toString() {
            return PlayerConstans.getMsgString(what) + (data == null ? "" : " " + data);
        }
    }

    public final List<Received> received = new ArrayList<>();
    private Messenger client;
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PlayerConstans.MSG_TO_PLAYER_REGIST) {
                client = msg.replyTo;
            }
            received.add(new Received(msg.what, msg.obj == null ? null : new Bundle((Bundle) msg.obj)));
        }
    });

    public boolean got(int what) {
        for (Received r : received) {
            if (r.what == what) {
                return true;
            }
        }
        return false;
    }

    public void start(String screenKey, long screenId, int rotation, String startMessage) throws RemoteException {
        Bundle data = new Bundle();
        data.putString(PlayerConstans.EXTRA_SCREEN_KEY, screenKey);
        data.putLong(PlayerConstans.EXTRA_SCREEN_ID, screenId);
        data.putInt(PlayerConstans.EXTRA_ROTATION, rotation);
        data.putString(PlayerConstans.EXTRA_START_MESSAGE, startMessage);
        send(PlayerConstans.MSG_TO_CLIENT_START, data);
    }

    public void imMessage(String from, String message) throws RemoteException {
        Bundle data = new Bundle();
        data.putString(PlayerConstans.EXTRA_IM_FROM, from);
        data.putString(PlayerConstans.EXTRA_IM_MESSAGE, message);
        send(PlayerConstans.MSG_TO_CLIENT_IM_MESSAGE, data);
    }

    /** STOP, PAUSE or RESUME (no data). */
    public void send(int what) throws RemoteException {
        send(what, null);
    }

    private void send(int what, Bundle data) throws RemoteException {
        if (client == null) {
            throw new IllegalStateException("no client registered");
        }
        client.send(Message.obtain(null, what, data));
    }

    /** The player process dies: every bound game client loses its connection. */
    public void crash(Application app) {
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (connection instanceof DorsazoGameClient) {
                connection.onServiceDisconnected(null);
            }
        }
    }
}
