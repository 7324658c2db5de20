/*
 * Performs HTTP GET and POST requests and file downloads through one shared Apache Commons
 * HttpClient, and reports failures in a NetResponse instead of throwing. The private constructor,
 * reached through getInstance, configures the client once: HTTPS through SslSocketFactory, two
 * connections per host, connect and read timeouts, and a retry handler. request sends a form POST
 * when given parameters and a GET otherwise, then reads the body. download sends a GET, with a
 * Range header when resuming, and streams the body into a file. Both resolve the JVM's proxy for
 * the URL and release the connection in finally.
 */
package com.mt.util.net.net;

import android.os.Handler;

import com.renvozo.library.util.Debug.Debug;
import com.mt.util.download.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class HttpManager {

	public static String TAG = "httpclient";
	public static int OK_CODE = 200;// 成功
	public static int NOT_FOUND_CODE = 404;// 失败
	/**
	 * Values that the methods below write to NetResponse.error: ERROR_TIMEOUT for timeouts and
	 * interrupted I/O, ERROR_NET for other I/O failures, and ERROR_STATUS when the download
	 * directory cannot be made.
	 */
	public static String ERROR_STATUS = "error";
	public static String ERROR_JSON = "error_json";// 服务器返回error信息
	public static String ERROR_NET = "error_net";// 连接错误
	public static String ERROR_TIMEOUT = "error_timeout";// 连接超时
	public static String ERROR_SERVER = "error_server";// 服务器错误
	public static String ERROR_PIC_NOT_FOUND = "error_picNotFound";// 图片没有
	public static String ERROR_UNKNOWN = "error_unknow";// 未知错误

	/**
	 * Built once by createClient and shared by every call; its multi-threaded connection manager
	 * lets concurrent callers share it, limited to two connections per host.
	 */
	public HttpClient client;
	private final String charset = "UTF-8";

	private final int maxRetries = 2;

	final int connectTimeout = 20 * 1000;
	final int readTimeout = 60 * 1000;

	/**
	 * Volatile so that the double-checked locking in getInstance gives other threads a fully
	 * constructed manager.
	 */
	volatile static HttpManager instance = null;

	private HttpManager() {
		createClient();
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Joins the pairs as name=value separated by ampersands, then drops the trailing one; for
	 * example, a=1 and b=2 give "a=1&b=2". Values are not URL-encoded, and the result is used only
	 * for the log line in buildRequest.
	 */
	private String buildQueryString(NameValuePair[] params) {
		StringBuilder queryString = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			NameValuePair param = params[i];
			queryString.append(param.getName() + "=");
			queryString.append(param.getValue() + "&");
		}
		// 去掉最后一个&符
		if (queryString.length() > 0) {
			queryString.deleteCharAt(queryString.length() - 1);
		}
		return queryString.toString();
	}

	/**
	 * When both a file and a field name are given, sends a multipart body with one text part per
	 * parameter followed by the file part. Otherwise it sends the parameters as a form-encoded
	 * body.
	 */
	private HttpMethod buildRequest(String url,
			Map<String, Object> paramsMap, String pictureField, File file)
			throws FileNotFoundException {

		final PostMethod request = new PostMethod(url);

		final NameValuePair[] params = toNameValuePairs(paramsMap);
		Debug.log(TAG, "bodyData:" + buildQueryString(params));

		if (file != null && pictureField != null) {

			final Part[] parts = new Part[params.length + 1];

			for (int i = 0; i < params.length; i++) {
				parts[i] = new StringPart(
						params[i].getName(), params[i].getValue(), charset);
			}

			final FilePart filePart = new FilePart(pictureField, file);
			filePart.setCharSet(charset);
			final String fileName = file.getName();

			// The content type is chosen by a case-sensitive file suffix; any other suffix keeps
			// FilePart's default type.
			if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"))
				filePart.setContentType("image/jpeg");
			if (fileName.endsWith(".png"))
				filePart.setContentType("image/png");
			if (fileName.endsWith(".gif"))
				filePart.setContentType("image/gif");
			parts[params.length] = filePart;
			request.setRequestEntity(new MultipartRequestEntity(parts,
					request.getParams()));

		} else {
			request.setRequestBody(params);
		}
		return request;
	}

	/**
	 * Each value is turned into text by string concatenation, so a null value becomes "null". The
	 * pairs follow the map's key iteration order.
	 */
	private NameValuePair[] toNameValuePairs(Map<String, Object> paramsMap) {
		Set<String> set = paramsMap.keySet();
		NameValuePair[] nvps = new NameValuePair[set.size()];
		Iterator<String> it = set.iterator();
		int i = 0;
		while (it.hasNext()) {
			String key = it.next();
			nvps[i] = new NameValuePair(key, "" + paramsMap.get(key));
			i++;
		}
		return nvps;
	}

	private HttpClient createClient() {

		if (client == null) {

			// Protocol registration is global in HttpClient, so from here on every HTTPS
			// connection in the process goes through SslSocketFactory.
			Protocol
					.registerProtocol("https",
							new Protocol(
									"https", new SslSocketFactory(this),
									443));

			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

			connectionManager.getParams().setDefaultMaxConnectionsPerHost(2);

			client = new HttpClient(
					connectionManager);

			client.getParams().setParameter(
					"http.protocol.content-charset", charset);

			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(connectTimeout);
			client.getHttpConnectionManager().getParams()
					.setSoTimeout(readTimeout);
			// Retries a failed method up to three times, but not after its request has been fully
			// sent.
			client.getParams().setParameter(
					"http.method.retry-handler",
					new DefaultHttpMethodRetryHandler(3,
							false));
		}

		return client;
	}

	/**
	 * Honours the JVM's proxy settings (http.proxyHost, http.proxyPort, http.nonProxyHosts), which
	 * the default ProxySelector reads on each call.
	 */
	private HostConfiguration hostConfiguration(String url) {
		HostConfiguration hostConfiguration = new HostConfiguration();
		// Uses only the first proxy chosen for the URL. Only an HTTP proxy is applied; any other
		// choice, including DIRECT, leaves a direct connection.
		Proxy proxy = ProxySelector.getDefault().select(URI.create(url)).get(0);
		if (proxy.type() == Proxy.Type.HTTP) {
			InetSocketAddress address = (InetSocketAddress) proxy.address();
			hostConfiguration.setProxy(address.getHostString(), address.getPort());
		}
		return hostConfiguration;
	}

	/**
	 * threadSize defaults to 8 when null, and completeSize is the number of bytes already saved.
	 */
	public NetResponse download(String url, String savePath, String fileName,
			Handler handler, Integer threadSize, Integer completeSize,
			Integer contentSize) {

		NetResponse response = new NetResponse();
		HttpMethod method = null;

		try {

			Debug.log(TAG, "download url=" + url + " savePath=" + savePath
					+ " fileName=" + fileName);
			// Returns ERROR_STATUS, before any network traffic, when the target directory cannot
			// be ensured.
			boolean success = StorageUtils.ensureDirectory(savePath);

			if (!success) {
				response.error = ERROR_STATUS;
				return response;
			}

			method = new GetMethod(url);

			// ranges=bytes=1024-此种只获取1024之后的数据
			if (completeSize != null && completeSize > 0 && contentSize != null && contentSize > 0) {
				// Sent only when both sizes are positive; for example, completeSize 1024 and
				// contentSize 5000 send bytes=1024-5000. Otherwise the whole resource is fetched.
				method.setRequestHeader("Range", "bytes=" + completeSize
						+ "-" + contentSize);// 断点续传设置，指定断点

				Debug.log(TAG, "ombdownload compeleteSize=" + completeSize
						+ " contentSize=" + contentSize);
			}

			client.executeMethod(hostConfiguration(url), method);

			response.setMethod(method);
			int threadTemp = threadSize == null ? 8 : threadSize;
			// savePath and fileName are joined directly, so savePath must end with a separator.
			response.saveToFile(savePath + fileName, handler, threadTemp,
					completeSize, url);

		} catch (SocketTimeoutException ste) {
			// This catch comes before InterruptedIOException and IOException, its supertypes, so a
			// read timeout is reported as ERROR_TIMEOUT rather than ERROR_NET.
			response.error = ERROR_TIMEOUT;
			Debug.log(TAG,
					"exception: " + ste.getClass().getName() + " "
							+ ste.getMessage());
			Debug.logError(ste);
		} catch (InterruptedIOException iiow) {
			response.error = ERROR_TIMEOUT;
			Debug.log(TAG,
					"Fatal transport error: " + iiow.getClass().getName()
							+ iiow.getMessage());
			Debug.logError(iiow);
		} catch (IOException iow) {
			response.error = ERROR_NET;
			Debug.log(TAG,
					"Fatal transport error: " + iow.getClass().getName()
							+ iow.getMessage());
			Debug.logError(iow);
		} catch (Exception e) {
			Debug.log(TAG,
					"exception: " + e.getClass().getName() + " "
							+ e.getMessage());
			Debug.logError(e);
		} finally {
			// Closes the file stream and releases the pooled connection even after a failure, so
			// failed downloads do not use up the two connections allowed per host.
			if (response != null && response.stream != null) {
				response.closeStream();
			}
			if (method != null) {
				try {
					method.releaseConnection();
				} catch (Exception e) {
					Debug.logError(e);
				}
			}

			Debug.log(TAG, "" + (response == null ? "" : "" + response));

		}

		return response;
	}

	/**
	 * Sends a GET when the map is null and a form POST of the map otherwise. The body is read into
	 * the response before finally releases the connection.
	 */
	public NetResponse request(String url,
			Map<String, Object> paramsMap) {

		NetResponse response = new NetResponse();
		HttpMethod method = null;

		try {

			Debug.log(TAG, "request url=" + url);

			if (paramsMap != null) {
				method = buildRequest(url, paramsMap, null, null);
			} else {
				method = new GetMethod(url);
			}

			client.executeMethod(hostConfiguration(url), method);

			response.setMethod(method);
			response.readContent();

		} catch (IOException iow) {
			response.error = ERROR_NET;
			Debug.log(TAG,
					"Fatal transport error: " + iow.getClass().getName()
							+ iow.getMessage());
			Debug.logError(iow);
			return response;
		} catch (Exception e) {
			Debug.log(TAG,
					"exception: " + e.getClass().getName() + " "
							+ e.getMessage());
			Debug.logError(e);
			return response;
		} finally {
			if (method != null) {
				method.releaseConnection();
			}

			Debug.log(TAG, "" + response);

		}

		return response;
	}

}
