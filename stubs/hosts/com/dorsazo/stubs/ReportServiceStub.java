/*
 * Stand-in for the Dorsazo server app's com.dorsazo.report.ReportService (another program on the
 * device): records the status reports it receives, each as {type, value, level}.
 */
package com.dorsazo.stubs;

import com.dorsazo.server.aidl.IReportClient;
import com.dorsazo.server.aidl.IReportService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServiceStub extends IReportService.Stub {
    public final List<String[]> reports = new CopyOnWriteArrayList<>();
    public IReportClient client;

    @Override
    public void registerClient(IReportClient client) {
        this.client = client;
    }

    @Override
    public void reportMStatus(String type, String value, int level) {
        reports.add(new String[]{type, value, String.valueOf(level)});
    }
}
