/*
 * Receives the two binding events, service connected and disconnected, that ReportClient raises.
 */
package com.dorsazo.server.client;

public interface IReportListener {

    void onConnect();

    void onDisconnect();
}
