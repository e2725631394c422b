/*
 * Blocking HTTP helper that sends GET or form-encoded POST requests through HttpURLConnection and
 * returns the body text, status code and header map in an MResponse. Each request method validates
 * the URL, calls trustAllHosts (which sets the static HttpsURLConnection defaults for the whole
 * process), opens the connection with 15-second timeouts, reads the body with
 * getBytesByInputStream, and disconnects in finally. I/O failures become NetCoreConnectException
 * with a type code: 1 for FileNotFoundException (and, for POST, a "was not verified" message), 0
 * otherwise. HttpReqHelper uses that code to decide whether to rethrow or try another node.
 */
package com.pritanor.http;

import android.text.TextUtils;
import android.util.Log;

import com.pritanor.NetCoreException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpClient {

    /**
     * Created lazily under the class lock in getInstance; the class keeps only static fields, so
     * one instance serves every caller and thread.
     */
    private static HttpClient SELF;
    /**
     * Charset used to URL-encode form fields and sent as the charset request header in doApiPost.
     */
    private static String ENCODING = "UTF-8";

    private HttpClient() {

    }

    public static HttpClient getInstance() {
        synchronized (HttpClient.class) {
            if (SELF == null) {
                SELF = new HttpClient();
            }
        }
        return SELF;
    }

    /**
     * 发送get请求 (http)
     *
     * @param base_url
     * @param params
     * @return
     * @throws NetCoreException.NetCoreParaException
     * @throws NetCoreException.NetCoreConnectException
     */
    public MResponse doGet(String base_url, Map<String, Object> params, Map<String, String> headers) throws NetCoreException.NetCoreParaException, NetCoreException.NetCoreConnectException {
        // validUrl decides the path: a URL it rejects never opens a connection and ends in
        // NetCoreParaException from the else branch.
        if (HttpUtil.validUrl(base_url)) {
            // HttpUtil merges the query parameters into the URL before the connection opens; GET
            // sends no body.
            String url = HttpUtil.convertGetParam(base_url, params);
            trustAllHosts();
            HttpURLConnection conn = null;
            try {
                URL mURL = new URL(url);
                conn = (HttpURLConnection) mURL.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // getInputStream is called before getResponseCode, and HttpURLConnection throws
                // here for an error status (a 404 gives FileNotFoundException), so such responses
                // reach the IOException branch rather than an MResponse.
                InputStream in = conn.getInputStream();
                int status = conn.getResponseCode();
                byte[] bytes = getBytesByInputStream(in);
                // getBytesByInputStream swallows read errors and returns null; rethrowing as
                // IOException sends that case through the same error mapping below, while an empty
                // body still yields an empty string.
                if (bytes == null) {
                    throw new IOException("response body read failed");
                }
                Map<String, List<String>> mResponseHeader = conn.getHeaderFields();
                MResponse response = new MResponse();
                response.strResponse = HttpUtil.convertByteToString(bytes);
                response.status = status;
                response.responseHeader = mResponseHeader;
                return response;
            } catch (MalformedURLException e) {
                throw new NetCoreException.NetCoreParaException("MalformedURLException : " + e.getMessage());
            } catch (IOException e) {
                // Classification uses toString, which starts with the class name. A timeout gives
                // "java.net.SocketTimeoutException: ...", type 0, and that whole string as the
                // message. Unmatched exceptions keep type 0 and their own message, and are only
                // logged.
                int type = 0;
                String msg = e.getMessage();
                String couseMsg = e.toString();
                if (!TextUtils.isEmpty(couseMsg)) {
                    if (couseMsg.contains("java.net.SocketTimeoutException")) {//服务器连接超时
                        type = 0;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.io.FileNotFoundException")) {//请求错误，找不到文件(url 错误)
                        type = 1;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.net.UnknownHostException")) {//域名解析错误,请检查网络
                        type = 0;
                        msg = couseMsg;
                    } else {
                        Log.e("netcore", "[HttpClient][doApiPost] couseMsg : " + couseMsg);
                    }
                }
                // Ensures the thrown exception always has a non-empty message; HttpReqHelper calls
                // contains on it without a null check.
                if (TextUtils.isEmpty(msg)) {
                    msg = "unknown exception ";
                }
                // Passes e.getCause(), which can be null, so callers learn the failure kind from
                // type and msg.
                throw new NetCoreException.NetCoreConnectException(e.getCause(), type, msg);
            } finally {
                // Runs on both success and failure; on success the body has already been copied
                // into memory, so disconnecting loses nothing.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            throw new NetCoreException.NetCoreParaException("invalid url : " + base_url);
        }
    }

    /**
     * 发送get请求 (https)
     *
     * @param base_url
     * @param params
     * @return
     * @throws NetCoreException.NetCoreParaException
     * @throws NetCoreException.NetCoreConnectException
     */
    public MResponse doGetSSL(String base_url, Map<String, Object> params, Map<String, String> headers) throws NetCoreException.NetCoreParaException, NetCoreException.NetCoreConnectException {
        // Same flow and error mapping as doGet, except that the connection is typed as
        // HttpsURLConnection.
        if (HttpUtil.validUrl(base_url)) {
            String url = HttpUtil.convertGetParam(base_url, params);
            trustAllHosts();
            HttpsURLConnection conn = null;
            try {
                URL mURL = new URL(url);
                // For an http URL, openConnection returns a plain HttpURLConnection, and this cast
                // throws ClassCastException. That exception is not an IOException, so it reaches
                // the caller unchecked while conn stays null.
                conn = (HttpsURLConnection) mURL.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                InputStream in = conn.getInputStream();
                int status = conn.getResponseCode();
                byte[] bytes = getBytesByInputStream(in);
                if (bytes == null) {
                    throw new IOException("response body read failed");
                }
                Map<String, List<String>> mResponseHeader = conn.getHeaderFields();
                MResponse response = new MResponse();
                response.strResponse = HttpUtil.convertByteToString(bytes);
                response.status = status;
                response.responseHeader = mResponseHeader;
                return response;
            } catch (MalformedURLException e) {
                throw new NetCoreException.NetCoreParaException("MalformedURLException : " + e.getMessage());
            } catch (IOException e) {
                int type = 0;
                String msg = e.getMessage();
                String couseMsg = e.toString();
                if (!TextUtils.isEmpty(couseMsg)) {
                    if (couseMsg.contains("java.net.SocketTimeoutException")) {//服务器连接超时
                        type = 0;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.io.FileNotFoundException")) {//请求错误，找不到文件(url 错误)
                        type = 1;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.net.UnknownHostException")) {//域名解析错误,请检查网络
                        type = 0;
                        msg = couseMsg;
                    } else {
                        Log.e("netcore", "[HttpClient][doApiPost] couseMsg : " + couseMsg);
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "unknown exception ";
                }
                throw new NetCoreException.NetCoreConnectException(e.getCause(), type, msg);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            throw new NetCoreException.NetCoreParaException("invalid url : " + base_url);
        }
    }

    /**
     * 发送post请求 (http)
     *
     * @param params
     * @param base_url
     * @return
     * @throws NetCoreException.NetCoreConnectException
     * @throws NetCoreException.NetCoreParaException
     */
    public MResponse doApiPost(String base_url, JSONObject params, Map<String, String> headers, Map<String, String> formParams) throws NetCoreException.NetCoreParaException, NetCoreException.NetCoreConnectException {
        // Unlike the GET methods, base_url is used as given; all parameters travel in the request
        // body.
        if (HttpUtil.validUrl(base_url)) {
            HttpURLConnection conn = null;
            trustAllHosts();
            try {
                URL mURL = new URL(base_url);
                conn = (HttpURLConnection) mURL.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // Must be set before getOutputStream, which the body writes below call.
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", ENCODING);

                // Caller headers are applied after the defaults, so one with the same name, such
                // as Content-Type, overwrites the value set above.
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // Builds key=value pairs joined by "&", URL-encoding each key and value. For
                // example, {a: "x y", b: "1"} becomes "a=x+y&b=1", with the order following the
                // map's iteration.
                if (formParams != null && !formParams.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> param : formParams.entrySet()) {
                        if (sb.length() > 1) {
                            sb.append("&");
                        }
                        sb.append(URLEncoder.encode(param.getKey(), ENCODING));
                        sb.append("=");
                        sb.append(URLEncoder.encode(param.getValue(), ENCODING));
                    }
                    // getBytes uses the platform charset, but URLEncoder output is plain ASCII, so
                    // the bytes are the same under any common charset.
                    conn.getOutputStream().write(sb.toString().getBytes());
                }
                // When both formParams and params are given, the JSON text is written straight
                // after the form string on the same stream, with no separator.
                if (params != null) {
                    conn.getOutputStream().write(params.toString().getBytes());
                }

                // Reading the response sends the body written above and blocks until the server
                // answers or the 15-second read timeout expires.
                InputStream in = conn.getInputStream();
                int status = conn.getResponseCode();

                byte[] bytes = getBytesByInputStream(in);
                if (bytes == null) {
                    throw new IOException("response body read failed");
                }
                Map<String, List<String>> mResponseHeader = conn.getHeaderFields();
                String strResponse = HttpUtil.convertByteToString(bytes);
                MResponse r = new MResponse();
                r.strResponse = strResponse;
                r.status = status;
                r.responseHeader = mResponseHeader;
                return r;
            } catch (MalformedURLException e) {
                throw new NetCoreException.NetCoreParaException("MalformedURLException : " + e.getMessage());
            } catch (IOException e) {
                int type = 0;
                String msg = e.getMessage();
                String couseMsg = e.toString();
                if (!TextUtils.isEmpty(couseMsg)) {
                    if (couseMsg.contains("java.net.SocketTimeoutException")) {//服务器连接超时
                        type = 0;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.io.FileNotFoundException")) {//请求错误，找不到文件(url 错误)
                        type = 1;
                        msg = couseMsg;
                    } else if (couseMsg.contains("java.net.UnknownHostException")) {//域名解析错误,请检查网络
                        type = 0;
                        msg = couseMsg;
                    } else if (couseMsg.contains("was not verified")) {
                        type = 1;
                        msg = couseMsg;
                    } else {
                        Log.e("netcore", "[HttpClient][doApiPost] couseMsg : " + couseMsg);
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = "unknown exception ";
                }
                throw new NetCoreException.NetCoreConnectException(e.getCause(), type, msg);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            throw new NetCoreException.NetCoreParaException("invalid url : " + base_url);
        }
    }

    /**
     * Copies the whole stream into memory in 8196-byte reads and returns the bytes, or null if a
     * read or flush fails. Closing the buffered input stream also closes the connection's stream.
     */
    private byte[] getBytesByInputStream(InputStream in) {
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bos2 = new BufferedOutputStream(bos);
        byte[] bufferByte = new byte[8196];

        int length = 0;
        byte[] data = null;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((length = bis.read(bufferByte)) > 0) {
                bos2.write(bufferByte, 0, length);
            }
            // Moves whatever the BufferedOutputStream still holds into bos; without it,
            // toByteArray would miss the tail of the body.
            bos2.flush();

            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private void trustAllHosts() {

        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            public java.security.cert.X509Certificate[] getAcceptedIssuers() {

                return new java.security.cert.X509Certificate[]{};

            }



            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                Log.i("trustAllHosts", "checkClientTrusted");

            }



            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                Log.i("trustAllHosts", "checkServerTrusted");
            }
        }};



        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession session) {

                return true;
            }
        });



        try {

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trustAllHosts(HttpsURLConnection connection) {

        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            public java.security.cert.X509Certificate[] getAcceptedIssuers() {

                return new java.security.cert.X509Certificate[]{};

            }



            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                Log.i("trustAllHosts", "checkClientTrusted");

            }



            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                Log.i("trustAllHosts", "checkServerTrusted");
            }
        }};



        try {

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                public boolean verify(String hostname, SSLSession session) {

                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
