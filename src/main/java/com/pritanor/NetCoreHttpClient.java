/*
 * Wraps the Apache HttpClient for the app's GET, form POST and multipart file POST calls and turns
 * each reply into a NetCore.NetCoreResponse holding a status code and body string. The constructor
 * builds one DefaultHttpClient with a pooled connection manager, an HTTPS factory that checks host
 * names, and the static proxy settings read at that moment. Every public request method builds an
 * HttpUriRequest, adds headers and passes it to makeRequestWithRetries. That method loops with
 * RetryHandler and converts final failures into NetCoreException types.
 */
package com.pritanor;

import android.Manifest;
import android.os.SystemClock;
import android.util.Log;

import com.pritanor.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;
import org.apache.http.util.EntityUtils;

class NetCoreHttpClient {
	/**
	 * Failure counter passed to RetryHandler; it is only ever incremented, before each handler
	 * call, and nothing in this class sets it back to zero.
	 */
	private int executionCount;
	private final HttpContext mHttpContext;
	private final DefaultHttpClient mHttpClient;
	/**
	 * Charset used for GET query strings, form bodies and the text parts of multipart bodies.
	 */
	private static String ENCODING = "UTF-8";
	private static String PROXY_HOST = null;
	private static int PROXY_PORT = -1;
	private static boolean PROXY_STATUS = false;
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final String VERSION = "1.0";
	private static final int DEFAULT_MAX_RETRIES = 1;

	/**
	 * Proxy values are static and read only in the constructor, so a call here affects clients
	 * built afterwards, not ones that already exist.
	 */
	public static void setProxy(String host, int port, boolean status) {
		PROXY_HOST = host;
		PROXY_PORT = port;
		PROXY_STATUS = status;
	}

	public static String getProxyHost() {
		return PROXY_HOST;
	}

	public static int getProxyPort() {
		return PROXY_PORT;
	}

	public static boolean getProxyStatus() {
		return PROXY_STATUS;
	}

	NetCoreHttpClient() {
		// If building the HTTPS factory throws, the exception is printed and the factory stays
		// null when it is registered for "https" below.
		SSLSocketFactoryEx socketFactoryEx = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			socketFactoryEx = new SSLSocketFactoryEx(keyStore);
			socketFactoryEx
					.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpParams params = new BasicHttpParams();// 无参数构成
		// 可配置代理
		if (PROXY_STATUS) {
			// The proxy is used only when the status flag is on and the host is non-empty; the
			// port is passed through as given.
			if (PROXY_HOST != null && !PROXY_HOST.equals("")) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(PROXY_HOST, PROXY_PORT, "http"));
			}
		}
		// 设置请求超时时间
		ConnManagerParams.setTimeout(params, DEFAULT_SOCKET_TIMEOUT);
		// 设置主机连接数
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
		// 设置最大连接数
		ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
		// 设置链接超时连接
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_SOCKET_TIMEOUT);
		// 设置TCP_NODELAY
		HttpConnectionParams.setTcpNoDelay(params, true);
		// 设置SOCKET的buffer size
		HttpConnectionParams.setSocketBufferSize(params,
				DEFAULT_SOCKET_BUFFER_SIZE);
		// 设置http版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 设置user agent
		HttpProtocolParams.setUserAgent(params,
				String.format(
						"android-simple-http/%s (NetCore --2012.4.27)", VERSION));
		// 设置支持http、https请求方式
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Port 80 and 443 are the defaults used when a URL of that scheme names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", socketFactoryEx, 443));

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		// The context is shared by every request on this client; the retry loop also stores the
		// current request in it for RetryHandler to read.
		mHttpContext = new SyncBasicHttpContext(new BasicHttpContext());
		mHttpClient = new DefaultHttpClient(manager, params);
		// The library consults this handler for its own internal retries, and
		// makeRequestWithRetries asks the same handler again around each execute call.
		mHttpClient.setHttpRequestRetryHandler(new RetryHandler(
				DEFAULT_MAX_RETRIES));
	}

	/**
	 * Runs the request until it succeeds or RetryHandler says stop. With DEFAULT_MAX_RETRIES = 1
	 * and a fresh counter, the first IOException raises executionCount to 1 (not above 1, so a
	 * retry may follow after a one-second sleep), and a second raises it to 2, which ends the
	 * loop.
	 */
	private NetCore.NetCoreResponse makeRequestWithRetries(HttpUriRequest request)
			throws NetCoreException.NetCoreParaException, NetCoreException.NetCoreConnectException {
		boolean retry = true;
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = mHttpClient
				.getHttpRequestRetryHandler();
		while (retry) {
			try {
				HttpResponse response = mHttpClient.execute(request,
						mHttpContext);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Buffering reads the whole body into memory before the finally block below
					// shuts the connection manager down.
					response.setEntity(new BufferedHttpEntity(entity));
				}
				// Setting retry to false before returning makes the finally block shut the manager
				// down on success as well.
				retry = false;
				return getEarlResponse(response);
			} catch (IOException e) {
				cause = e;
				// 重试
				Log.d("netcore", "retry " + executionCount);
				// RetryHandler reads the request from the context to decide whether it was a POST.
				mHttpContext.setAttribute(ExecutionContext.HTTP_REQUEST, request);
				retry = retryHandler.retryRequest(cause, ++executionCount, mHttpContext);
			} catch (NullPointerException e) {
				// 将HttpClient内部抛出的NPE当作IO异常重试
				cause = new IOException("NPE in HttpClient " + e.getMessage());
				retry = retryHandler.retryRequest(cause, ++executionCount,
						mHttpContext);
			} catch (IllegalStateException e) {
				// An IllegalStateException is not retried and is reported as a parameter error
				// together with the URI.
				retry = false;
				throw new NetCoreException.NetCoreParaException("uri:" + request.getURI() + ","
						+ e.getMessage());
			} finally {
				// Runs on every path that ends the loop (success, handler refusal or parameter
				// error), so each finished call closes all of this client's pooled connections.
				if (!retry) {// 关闭所有连接
					mHttpClient.getConnectionManager().shutdown();
				}
			}
		}
		// Unlike RetryHandler, which matches exact classes, this uses instanceof, so subclasses
		// such as ConnectException also mark the failure as not retryable (flag 0 rather than 1).
		boolean retryAble = true;
		if (cause instanceof UnknownHostException
				|| cause instanceof SocketException
				|| cause instanceof InterruptedIOException) {
			retryAble = false;
		}
		earlExceptionCheck(cause);
		throw new NetCoreException.NetCoreConnectException(cause, !retryAble ? 0 : 1,
				cause.toString());
	}

	/**
	 * Only logs a hint: a refused host connection suggests checking the network and server, and a
	 * SocketException whose message is exactly "Permission denied" suggests declaring the INTERNET
	 * permission.
	 */
	private void earlExceptionCheck(IOException cause) {
		if (cause == null) {
			return;
		}
		if (cause instanceof HttpHostConnectException) {
			Log.e("netcore",
					"can't connect server,check your connection and server!!!");
		} else if (cause instanceof SocketException) {
			if ("Permission denied".equals(cause.getMessage())) {
				Log.e("netcore", "you should add permission \""
						+ Manifest.permission.INTERNET + "\"");
			}
		}
	}

	/**
	 * Converts a map into name/value pairs using each value's toString(), so a null value throws
	 * NullPointerException; a null map yields null.
	 */
	protected List<BasicNameValuePair> getParamsList(Map<String, Object> params) {
		if (params == null) {
			return null;
		}
		List<BasicNameValuePair> lParams = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			lParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()
					.toString()));
		}
		return lParams;
	}

	/**
	 * 以get方式请求数据
	 */
	public NetCore.NetCoreResponse get(String url, Map<String, Object> params,
			Map<String, String> headers) throws NetCoreException.NetCoreConnectException,
			NetCoreException.NetCoreParaException {
		if (url == null || url.equals("")) {
			throw new NetCoreException.NetCoreParaException("url should not be null!!!");
		}
		HttpUriRequest request = null;
		if (params != null && params.size() != 0) {
			if (url.indexOf('?') == -1) {
				url += "?";
			}
			url += URLEncodedUtils.format(getParamsList(params), ENCODING);
			request = new HttpGet(url);
		} else {
			request = new HttpGet(url);
		}
		if (headers != null && headers.size() != 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		// The measured time covers the whole retry loop, including any one-second retry sleeps.
		long start = System.currentTimeMillis();
		NetCore.NetCoreResponse response = makeRequestWithRetries(request);
		if (LogUtil.logDebug
				|| (Log.isLoggable("netcore", Log.DEBUG) && response != null)) {
			Log.d("netcore", "httpGet request url ------> "
					+ request.getURI().toString());
			Log.d("netcore", "httpGet request header ---> "
					+ Arrays.toString(request.getAllHeaders()));
			Log.d("netcore", "httpGet response status --> "
					+ response.intStatus);
			Log.d("netcore", "httpGet response data ----> "
					+ response.strResponse);
			Log.d("netcore", "httpGet request use time(ms) = "
					+ String.valueOf(System.currentTimeMillis() - start));
			Log.d("netcore",
					"-----------------------------------------------------------");
		}
		return response;
	}

	/**
	 * 以post方式请求数据
	 */
	public NetCore.NetCoreResponse post(String url, List<NameValuePair> params,
			Map<String, String> headers) throws NetCoreException.NetCoreConnectException,
			NetCoreException.NetCoreParaException {
		// A null parameter list sends a POST with no body; an unsupported encoding makes this
		// method return null instead of a response.
		if (url == null || url.equals("")) {
			throw new NetCoreException.NetCoreParaException("url should not be null!!!");
		}
		try {
			NetCore.NetCoreResponse response = post(url,
					params != null ? new UrlEncodedFormEntity(params, ENCODING)
							: null, headers);
			if (LogUtil.logDebug
					|| (Log.isLoggable("netcore", Log.DEBUG) && response != null)) {
				Log.d("netcore", "httpPost request url ------> " + url);
				// The header map is logged, not the request's headers, because the request object
				// is built inside the private overload.
				Log.d("netcore", "httpPost request header ---> "
						+ headers);
				Log.d("netcore", "httpPost request param ----> "
						+ params);
				Log.d("netcore", "httpPost response status --> "
						+ response.intStatus);
				Log.d("netcore", "httpPost response data ----> "
						+ response.strResponse);
				Log.d("netcore",
						"-----------------------------------------------------------");
			}
			return response;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shared by both public POST variants: it attaches the ready-made body and the headers and
	 * then enters the retry loop.
	 */
	private NetCore.NetCoreResponse post(String url, HttpEntity entity,
			Map<String, String> headers) throws NetCoreException.NetCoreConnectException,
			NetCoreException.NetCoreParaException {
		HttpEntityEnclosingRequestBase request = new HttpPost(url);
		if (entity != null) {
			request.setEntity(entity);
		}
		if (headers != null && headers.size() != 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return makeRequestWithRetries(request);
	}

	/**
	 * 支持，以post方式发送文件
	 */
	public NetCore.NetCoreResponse post(String url, Map<String, Object> params,
			Map<String, String> headers, String key, File file)
			throws NetCoreException.NetCoreConnectException, NetCoreException.NetCoreParaException {
		// The existence check applies only when both key and file are given; otherwise the request
		// goes out without it.
		if (key != null && file != null) {
			if (!file.exists()) {
				throw new NetCoreException.NetCoreParaException(file.getAbsolutePath()
						+ " not exists!!!");
			}
		}
		long start = System.currentTimeMillis();
		// Returns null for a null file or an unrecognised extension, which getEntity then handles.
		String mimeType = getMimeType(file);
		NetCore.NetCoreResponse response = post(url, getEntity(params, key, file, mimeType),
				headers);
		if (LogUtil.logDebug
				|| (Log.isLoggable("netcore", Log.DEBUG) && response != null)) {
			Log.d("netcore", "httpPost request url ------> " + url);
			Log.d("netcore", "httpPost request header ---> " + headers);
			Log.d("netcore", "httpPost request param ----> " + params);
			Log.d("netcore", "httpPost response status --> "
					+ response.intStatus);
			Log.d("netcore", "httpPost response data ----> "
					+ response.strResponse);
			Log.d("netcore", "httpPost request use time(ms) = "
					+ String.valueOf(System.currentTimeMillis() - start));
			Log.d("netcore",
					"-----------------------------------------------------------");
		}
		return response;
	}

	private HttpEntity getEntity(Map<String, Object> params, String key,
			File file, String mimeType) {
		// BROWSER_COMPATIBLE mode writes the multipart headers in the simpler form that browsers
		// send.
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				try {
					// Each value is sent as its toString() text in UTF-8, so a null value throws
					// NullPointerException.
					entity.addPart(entry.getKey(), new StringBody(entry
							.getValue().toString(), Charset.forName(ENCODING)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (key != null) {
			FileBody fileBody = null;
			// Without a detected type, the FileBody constructor picks the library's default
			// content type.
			if (mimeType == null) {// 无法获取文件类型时
				fileBody = new FileBody(file);
			} else {
				fileBody = new FileBody(file, mimeType);
			}
			entity.addPart(key, fileBody);
		}
		return entity;
	}

	/**
	 * Matches the end of the file name case-sensitively, so "photo.JPG" gets null while
	 * "photo.jpg" gets "image/jpeg". The first matching branch wins, and each suffix includes its
	 * dot, so "a.gtar" matches only ".gtar", not ".tar".
	 */
	private String getMimeType(File file) {
		if (file == null) {
			return null;
		}
		// get by extension name
		String document = file.getName();
		if (document.endsWith(".3gp")) {
			return "video/3gpp";
		} else if (document.endsWith(".avi")) {
			return "video/x-msvideo";
		} else if (document.endsWith(".bmp")) {
			return "application/x-MS-bmp";
		} else if (document.endsWith(".doc")) {
			return "application/msword";
		} else if (document.endsWith(".exe")) {
			return "application/octet-stream";
		} else if (document.endsWith(".gif")) {
			return "image/gif";
		} else if (document.endsWith(".gps")) {
			return "application/x-gps";
		} else if (document.endsWith(".gtar")) {
			return "application/x-gtar";
		} else if (document.endsWith(".gz")) {
			return "application/x-gzip";
		} else if (document.endsWith(".htm")) {
			return "text/html";
		} else if (document.endsWith(".html")) {
			return "text/html";
		} else if (document.endsWith(".ico")) {
			return "application/octet-stream";
		} else if (document.endsWith(".jar")) {
			return "application/java-archive";
		} else if (document.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (document.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (document.endsWith(".mid")) {
			return "audio/midi";
		} else if (document.endsWith(".midi")) {
			return "audio/midi";
		} else if (document.endsWith(".mif")) {
			return "application/x-mif";
		} else if (document.endsWith(".mov")) {
			return "video/quicktime";
		} else if (document.endsWith(".mp3")) {
			return "audio/x-mpeg";
		} else if (document.endsWith(".mp4")) {
			return "video/mp4";
		} else if (document.endsWith(".mpe")) {
			return "video/mpeg";
		} else if (document.endsWith(".mpeg")) {
			return "video/mpeg";
		} else if (document.endsWith(".pdf")) {
			return "application/pdf";
		} else if (document.endsWith(".png")) {
			return "image/png";
		} else if (document.endsWith(".pnz")) {
			return "image/png";
		} else if (document.endsWith(".rar")) {
			return "application/x-rar-compressed";
		} else if (document.endsWith(".rm")) {
			return "audio/x-pn-realaudio";
		} else if (document.endsWith(".rmvb")) {
			return "audio/x-pn-realaudio";
		} else if (document.endsWith(".sis")) {
			return "application/vnd.symbian.install";
		} else if (document.endsWith(".svg")) {
			return "image/svg-xml";
		} else if (document.endsWith(".swf")) {
			return "application/x-shockwave-flash";
		} else if (document.endsWith(".swfl")) {
			return "application/x-shockwave-flash";
		} else if (document.endsWith(".tar")) {
			return "application/x-tar";
		} else if (document.endsWith(".taz")) {
			return "application/x-tar";
		} else if (document.endsWith(".ttf")) {
			return "application/octet-stream";
		} else if (document.endsWith(".txt")) {
			return "text/plain";
		} else if (document.endsWith(".vcd")) {
			return "application/x-cdlink";
		} else if (document.endsWith(".wav")) {
			return "audio/x-wav";
		} else if (document.endsWith(".wma")) {
			return "audio/x-ms-wma";
		} else if (document.endsWith(".wmv")) {
			return "audio/x-ms-wmv";
		} else if (document.endsWith(".x-gzip")) {
			return "application/x-gzip";
		} else if (document.endsWith(".xml")) {
			return "text/xml";
		} else if (document.endsWith(".zip")) {
			return "application/zip";
		}
		return null;
	}

	/**
	 * Reads the status code and decodes the body with EntityUtils, which uses the entity's
	 * declared charset or ISO-8859-1 when none is given. If reading fails, the error is logged and
	 * strResponse is left unset while the status is still returned.
	 */
	NetCore.NetCoreResponse getEarlResponse(HttpResponse response) {
		if (response == null) {
			return null;
		}
		NetCore.NetCoreResponse result = new NetCore.NetCoreResponse();
		result.intStatus = response.getStatusLine().getStatusCode();
		try {
			HttpEntity entity = response.getEntity();
			result.strResponse = EntityUtils
					.toString(entity != null ? new BufferedHttpEntity(entity)
							: null);
		} catch (IOException e) {
			Log.e("netcore", String.valueOf(e.getMessage()), e);
		}
		return result;
	}

	/**
	 * Layered HTTPS factory whose sockets come from a TLS context initialised with the platform
	 * default key and trust managers. The parent class receives the empty key store only to
	 * satisfy its constructor.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		/**
		 * Wraps an already-connected (possibly proxied) socket in TLS, then checks the host
		 * against the certificate using the verifier set in the client constructor; a mismatch
		 * throws and the socket is not returned.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Decides whether a failed execution may be repeated. It refuses when the count exceeds
	 * maxRetries, when the exception's exact class is blacklisted, or when a POST was already sent
	 * and its exception is not whitelisted. Subclasses of the listed exceptions are not matched,
	 * because lookups use getClass().
	 */
	private static class RetryHandler implements HttpRequestRetryHandler {
		private static HashSet<Class<?>> exceptionWhitelist = new HashSet<Class<?>>();
		private static HashSet<Class<?>> exceptionBlacklist = new HashSet<Class<?>>();
		static {
			// 可以尝试重试请求异常的请求
			exceptionWhitelist.add(NoHttpResponseException.class);
			exceptionWhitelist.add(UnknownHostException.class);
			exceptionWhitelist.add(SocketException.class);

			// 不能尝试重试请求异常的请求
			exceptionBlacklist.add(InterruptedIOException.class);
			exceptionBlacklist.add(SSLHandshakeException.class);
		}
		private final int maxRetries;
		private static final int RETRY_SLEEP_TIME_MILLIS = 1000;

		public RetryHandler(int maxRetries) {
			this.maxRetries = maxRetries;
		}

		@Override
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// HTTP_REQ_SENT is set by the library once the request has been written; when it is
			// absent, the request counts as not sent.
			Boolean b = (Boolean) context
					.getAttribute(ExecutionContext.HTTP_REQ_SENT);
			boolean sent = (b != null && b.booleanValue());
			boolean retry = true;
			if (executionCount > maxRetries) {
				retry = false;
			} else if (exceptionBlacklist.contains(exception.getClass())) {
				retry = false;
			} else if (!exceptionWhitelist.contains(exception.getClass())
					&& sent
					&& ((HttpUriRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST))
							.getMethod().equals("POST")) {
				retry = false;
			}
			// Sleeps on the calling thread for one second before every approved retry.
			if (retry) {
				// 重试等待
				SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
			} else if (LogUtil.logDebug
					|| Log.isLoggable("netcore", Log.DEBUG)) {
				exception.printStackTrace();
			}
			return retry;
		}
	};
}
