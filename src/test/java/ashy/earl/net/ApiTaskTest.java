/*
 * Checks ApiTask with each retry policy on Robolectric's paused main looper, where idleFor moves
 * the clock forward and runs whatever is due. start builds an API whose request throws until call
 * number okAt, counting calls in mCalls; the result callback records "result,message" in mResults.
 * Both loops passed to the task are the main loop, so every request, retry and result happens
 * inside the test's idle calls.
 */
package ashy.earl.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.util.DefaultNetworkRetryPolicy;
import ashy.earl.common.util.DefaultRetryPolicy;
import ashy.earl.common.util.NoRetry;
import ashy.earl.common.util.RetryPolicyBase;
import ashy.earl.common.util.Retryable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiTask with the retry policies. */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    int mCalls;
    final List<String> mResults = new ArrayList<>();

    /** Starts an ApiTask whose request fails until call number okAt. */
    ApiTask<Object, String, Exception> start(int okAt, RetryPolicyBase<Exception> policy) {
        AbsApiBase<Object, String, Exception> api = new AbsApiBase<Object, String, Exception>("test") {
            @Override
            public Exception convertError(Throwable e) {
                return (Exception) e;
            }

            @Override
            public String request(Object engine) {
                // With okAt 3, calls 1 and 2 throw "down1" and "down2" and call 3 returns "ok";
                // with okAt 2 only the first call fails.
                if (++mCalls < okAt) throw new IllegalStateException("down" + mCalls);
                return "ok";
            }
        };
        MessageLoop main = MessageLoop.current();
        // A null error is written as "null", so a success shows as "ok,null" and a failure as
        // "null,down1".
        return new ApiTask<>(new Object(), api, (r, e) -> mResults.add(r + "," + (e == null ? null : e.getMessage())),
                policy, main, main).go();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void defaultPolicyRetriesEveryFiveSeconds() {
        start(3, new DefaultRetryPolicy<>());
        // The first call runs at once; the retry is due at 5000 ms, so 4999 ms leaves one call and
        // one more millisecond makes two.
        idle(4999);
        assertEquals(1, mCalls);
        idle(1);
        assertEquals(2, mCalls);
        idle(5000);
        assertEquals(3, mCalls);
        assertEquals(List.of("ok,null"), mResults);
    }

    @Test
    public void cancelStopsThePendingRetry() {
        ApiTask<Object, String, Exception> task = start(2, new DefaultRetryPolicy<>());
        // idle(0) runs the first, failing call; after cancel nothing more runs in 60 s and no
        // result is reported.
        idle(0);
        task.cancel();
        idle(60_000);
        assertEquals(1, mCalls);
        assertEquals(List.of(), mResults);
    }

    @Test
    public void noRetryReportsTheErrorAtOnce() {
        start(2, new NoRetry<>());
        idle(60_000);
        assertEquals(1, mCalls);
        // NoRetry passes the first error to the callback with a null result.
        assertEquals(List.of("null,down1"), mResults);
    }

    @Test
    public void networkPolicyWaitsForANetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // shouldRetry always says yes, so whether and when a retry happens depends only on the
        // network.
        DefaultNetworkRetryPolicy<Exception> policy = new DefaultNetworkRetryPolicy<Exception>() {
            @Override
            public boolean shouldRetry(Retryable<? super Exception> api, Exception e) {
                return true;
            }
        };
        // With no active network and the connectivity broadcast sent, the policy sees the device
        // as offline, so no retry comes within 60 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        start(2, policy);
        idle(60_000);
        assertEquals(1, mCalls);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Bringing the network back and broadcasting lets the retry run at once, without waiting
        // for a timer.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(2, mCalls);
        assertEquals(List.of("ok,null"), mResults);
    }
}
