/*
 * A loopback HTTP server that serves one generated 400x200 PNG. It counts hits per path and
 * records the If-Modified-Since header of the latest request. Requests under /missing get 404, any
 * request with that header gets 304, and every other request gets 200 with Last-Modified and the
 * PNG. Port 0 picks a free port, which url reads back. await idles the main looper until a
 * condition holds or about 5 s pass.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Loopback HTTP server of the tests: a 400x200 PNG under any path, 304 to If-Modified-Since, 404 under /missing. */
public class ImageServer implements AutoCloseable {
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public volatile String lastIfModifiedSince;
    public final byte[] png;
    private final HttpServer server;

    public ImageServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", bytes);
        png = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // merge adds 1 to the path's count, starting at 1 on its first hit.
            hits.merge(path, 1, Integer::sum);
            // Recorded before the branch, so every request, a 404 too, overwrites it, with null
            // when the header is absent.
            lastIfModifiedSince = ex.getRequestHeaders().getFirst("If-Modified-Since");
            if (path.startsWith("/missing")) {
                // A length of -1 sends headers with no body.
                ex.sendResponseHeaders(404, -1);
            } else if (lastIfModifiedSince != null) {
                ex.sendResponseHeaders(304, -1);
            } else {
                ex.getResponseHeaders().add("Last-Modified", "Wed, 16 Dec 2026 10:00:00 GMT");
                // The body length is known, so the reply is sent with a fixed Content-Length.
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(png); }
            }
            ex.close();
        });
        server.start();
    }

    public String url(String path) {
        // The port is read from the bound address because the server asked for port 0.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 passes, each idling the main looper and sleeping 10 ms, about 5 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the last pass, so a condition met on that pass
        // still counts.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }
}
