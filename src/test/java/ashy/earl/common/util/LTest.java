/*
 * Checks that one call to L.w reaches all three sinks joined by AndLog: the Android log, the UI
 * log's listener and a log file written on App's file loop. It then checks that LogUtil logs under
 * the tag "netcore" with the package name in brackets, and that EarlLog formats its message printf
 * style.
 */
package ashy.earl.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ashy.earl.common.app.App;
import ashy.earl.common.task.Task;

import com.pritanor.util.LogUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** L with android, ui and file logs; LogUtil; EarlLog. */
@RunWith(RobolectricTestRunner.class)
public class LTest {

    /**
     * Returns the message of the newest entry for the tag; it throws if the tag has none.
     */
    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void linesReachTheirSinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = L.FileLog.processLogFile("t");
        List<String> ui = new ArrayList<>();
        L.UiLog uiLog = L.UiLog.getInstance(null);
        uiLog.setLogUi(new L.UiLog.LogUi() {
            public void setLogs(List<L.UiLog.Log> logs) {}
            public void appendLog(L.UiLog.Log log) { ui.add(log.msg); }
            public void headerLogsRemoved(int count) {}
        });
        // AndLog passes each line to all three sinks; the FileLog gets 4096 along with the file it
        // writes to.
        L.setupLogger(new L.AndLog(new L.AndroidLog(), uiLog, new L.FileLog(4096, file)));
        L.w("lt", "n=%d", 5);
        L.setupLogger(null);
        assertEquals("n=5", lastLog("lt"));
        assertEquals(List.of("n=5"), ui);
        // The empty task goes onto the file loop behind the write, so once it has run the file can
        // be read.
        CountDownLatch written = new CountDownLatch(1);
        App.getFileLoop().postTask(new Task() {
            @Override
            public void run() { written.countDown(); }
        });
        assertTrue(written.await(5, TimeUnit.SECONDS));
        String text = new String(Files.readAllBytes(file.toPath()));
        // The line is checked in three parts: it starts with "000", it carries " W " for the
        // warning level, and it ends with the tag, a colon and the message.
        assertTrue(text, text.startsWith("000") && text.contains(" W ") && text.contains("lt: n=5\n"));

        LogUtil.setPkgName(app.getPackageName());
        LogUtil.LOGI("hi");
        assertEquals("[com.dorsazo.hotwindgame] hi", lastLog("netcore"));

        // "%.1f%%" with 1.5 gives "1.5%": one decimal place, then a literal percent sign.
        ahsy.earl.player.utils.EarlLog.d("el", "%.1f%%", 1.5);
        assertEquals("1.5%", lastLog("el"));
    }
}
