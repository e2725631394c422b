/*
 * Stand-in for the games' cloud API server (reached through the base URLs that MService pushes in
 * node_tags). A small HTTP server on loopback, on a free port. It answers the JSON-RPC requests
 * that NetCore posts (multipart field "data" holding {"id","method","auth","client_info","params"})
 * with the reply set for the request's path or method, in the shape NetAPIBase checks
 * ({"rst":"ok","data":...} / {"rst":"error","error_code":N,"error_msg":"..."}); it refuses a
 * request carrying a token marked expired with {"rst":"error","error_code":415|416}; it serves
 * files (bytes given, or a solid PNG drawn at run time for any other *.png path) and records every
 * request.
 */
package com.dorsazo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Cloud {
    /** One request as the server saw it. */
    public static class Request {
        public String httpMethod;
        public String path;
        public String query;
        public final Map<String, String> headers = new HashMap<>();
        /** Form fields (multipart or url-encoded), text. */
        public final Map<String, String> fields = new HashMap<>();
        /** Uploaded files by field name. */
        public final Map<String, byte[]> files = new HashMap<>();
        /** The parsed "data" field of a JSON-RPC request, or null. */
        public JSONObject data;

        public String method() {
            return data == null ? null : data.optString("method", null);
        }

        public String authToken() {
            JSONObject auth = data == null ? null : data.optJSONObject("auth");
            return auth == null ? fields.get("auth_token") : auth.optString("auth_token", null);
        }
    }

    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Integer> expiredTokens = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server once (127.0.0.1, a free port) and returns its base URL, ending in '/'. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", Cloud::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The reply body for requests to this path (e.g. "/a/b/") or with this JSON-RPC method. */
    public static void reply(String pathOrMethod, String json) {
        replies.put(pathOrMethod, json);
    }

    /** Bytes served for GET of this path (e.g. "/bg_1080.png"). */
    public static void file(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** Requests carrying this auth token are refused with error_code 415 or 416. */
    public static void expireToken(String token, int errorCode) {
        expiredTokens.put(token, errorCode);
    }

    /** A solid PNG of the given size and colour (ARGB). */
    public static byte[] png(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.httpMethod = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim(), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                r.fields.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (r.fields.containsKey("data")) {
            try {
                r.data = new JSONObject(r.fields.get("data"));
            } catch (Exception ignored) {
                // not JSON: kept as a plain field
            }
        }
        requests.add(r);

        String token = r.authToken();
        Integer expired = token == null ? null : expiredTokens.get(token);
        if (expired != null) {
            send(ex, 200, "application/json", ("{\"rst\":\"error\",\"error_code\":" + expired
                    + ",\"error_msg\":\"auth token expired\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = r.method();
        String reply = method != null && replies.containsKey(method) ? replies.get(method) : replies.get(r.path);
        if (reply != null) {
            send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        } else if (files.containsKey(r.path)) {
            send(ex, 200, contentType(r.path), files.get(r.path));
        } else if ("GET".equals(r.httpMethod) && r.path.endsWith(".png")) {
            // a plain placeholder image whose colour tells paths apart
            send(ex, 200, "image/png", png(64, 64, 0xFF000000 | (r.path.hashCode() & 0xFFFFFF)));
        } else {
            send(ex, 404, "application/json",
                    "{\"rst\":\"error\",\"error_code\":404,\"error_msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Request r) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            if (attr(headers, "filename") != null) {
                r.files.put(name, content);
            } else {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
