/*
 * Runs one connection check and binds the manager's listener to MEntry. If the status shows the
 * service connected or connecting it leaves it alone, otherwise it starts the service, and in both
 * cases it schedules the next check CHECK_CONNECT_DURATION later. Cancelled tasks return without
 * scheduling.
 */
package com.pritanor.NetcoreConnect;

import com.dorsazo.server.client.MEntry;
import com.pritanor.Globle;
import com.pritanor.thread.BasicTask;
import com.pritanor.util.LogUtil;

/**
 * connect check task in queue
 */
public class NetcoreConnectCheckTask extends BasicTask {

    private MEntry mEntry;
    private NetCoreConnectManager netCoreConnectManager;

    @Override
    public void doWork() {

        LogUtil.LOGI("[NetcoreConnectCheckTask][doWork]");

        mEntry = MEntry.getInstance(Globle.context);

        if (mEntry == null) {
            // recheck later
            LogUtil.LOGI("[NetcoreConnectCheckTask][doWork] mEntry is null, abort...");
            // Even without an entry, the check is rescheduled so the periodic chain keeps going.
            NetCoreConnectManager.getInstance().checkConnectDelay(NetCoreConnectManager.CHECK_CONNECT_DURATION);
            return;
        }

        netCoreConnectManager = NetCoreConnectManager.getInstance();
        // Set on every pass, so callbacks go to whichever instance getInstance returns now,
        // including one recreated after release.
        mEntry.setIConnectListener(netCoreConnectManager.getMConnectListener());

        int current_status = mEntry.getConnectStatus();

        // status 1 / 2: connected or connecting
        if (current_status == 1 || current_status == 2) {
            // connected or connecting, only schedule the next check
            LogUtil.LOGI("[NetcoreConnectCheckTask][doWork] is connected or connecting, ignore...");

            // Checked only after the status is read; a cancelled task returns without scheduling,
            // which ends the chain this task would continue.
            if (!isRunning) {
                // task cancelled, ignore
                LogUtil.LOGI("[NetcoreConnectCheckTask][doWork] cancel, exit...");
                return;
            }

            netCoreConnectManager.checkConnectDelay(NetCoreConnectManager.CHECK_CONNECT_DURATION);

            return;
        }

        if (!isRunning) {
            // task cancelled, ignore
            LogUtil.LOGI("[NetcoreConnectCheckTask][doWork] cancel, exit...");
            return;
        }

        // Reached for any status other than 1 or 2; the next check then sees whether the start
        // took effect.
        mEntry.startService();
        netCoreConnectManager.checkConnectDelay(NetCoreConnectManager.CHECK_CONNECT_DURATION);
        return;
    }

    @Override
    public void cancel() {
        isRunning = false;
    }

    @Override
    public int getPriority() {
        return 0;
    }

}
