/*
 * Stand-in for the Dorsazo server app's com.dorsazo.server.im.ImService (another program on the
 * device, the games' link to the IM peer cloudapi-engine): records each message the app sends and
 * delivers messages to the client that registered with it.
 */
package com.dorsazo.stubs;

import android.os.RemoteException;

import com.dorsazo.server.aidl.IImClient;
import com.dorsazo.server.aidl.IImService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServiceStub extends IImService.Stub {
    /** Each sent message as {to, message}, in order. */
    public final List<String[]> sent = new CopyOnWriteArrayList<>();
    public String status = "logined";
    public IImClient client;

    @Override
    public void registerClient(IImClient client) {
        this.client = client;
    }

    @Override
    public void sendMessage(String to, String message) {
        sent.add(new String[]{to, message});
    }

    @Override
    public String getImStatus() {
        return status;
    }

    /** Delivers a message to the registered client, as the IM service does on receipt. */
    public void deliver(String messageType, String message) throws RemoteException {
        if (client == null) {
            throw new IllegalStateException("no IM client registered");
        }
        client.onReceiveMessage(messageType, message);
    }
}
