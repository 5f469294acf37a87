/*
 * Runs one HTTP request (POST, GET, PUT, DELETE, or a plain file GET) against a URI built once in
 * the constructor, and reports the outcome through HttpTaskListener. exec makes up to
 * MAX_TRY_COUNT attempts and creates a new DefaultHttpClient for each one through
 * createHttpClient. That method also records the active network type in the network field and adds
 * a proxy when the network is one of the wap access points. Another thread can set the volatile
 * bNeedStop flag through cancel; exec checks it between steps and returns quietly when it is set.
 * Only 200 and 206 responses reach onReceiveResponseData; other status codes, bad URIs, and a
 * failed final attempt go to onDealHttpError with a numeric code.
 */
package com.zalrero.cz.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.utils.Log;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpTask {

	private static final String TAG = "HttpTask";

	/**
	 * Passed back unchanged in every listener callback, so the listener can tell which request a
	 * response or error belongs to.
	 */
	protected int cmdType; // 请求类型
	
	private HttpTaskListener listener = null;

	private int mSerialId = 0; // 本次任务的唯一编号

	private int priority = 0; // 任务的优先级

	/**
	 * Counts failed attempts and is never reset, so calling exec again after all attempts have
	 * failed breaks out of the loop at once, with no callback.
	 */
	private int tryCounts = 0; // 尝试次数

	private boolean is_use_proxy = false; // 是否使用wap代理服务

	/**
	 * Used with proxy_port by createHttpClient whenever the current network matches one of the wap
	 * types other than ctwap, which has PROXY_CTWAP.
	 */
	private String proxy_host = PROXY_CMWAP; // 代理服务的主机地址

	private int proxy_port = PROXY_PORT; // 代理服务的端口号

	/**
	 * Volatile so that cancel, called from another thread, is seen by the thread running exec.
	 * exec checks it before the first attempt, after creating the client, after execute returns,
	 * and before handing over the body.
	 */
	public volatile boolean bNeedStop = false;

	public volatile boolean bNeedStopCauseByPause = false; // 由于冲突等原因暂停

	/**
	 * exec resets this to false at its start.
	 */
	public volatile boolean bHasReceiveData = false;

	public String url = "";
	
	private int requestType = 0;
	
	/**
	 * Sent as the body for POST and PUT, or as the query string for GET. formParams and
	 * formCmdType are only stored for callers.
	 */
	private RequestParams params = null;	
	
	private RequestParams formParams = null;
	
	protected int formCmdType = -1;

	// =====================
	// 将本线程的时间交给UI线程处理
	public Handler handler = null;

	/**
	 * Kept as fields so the status-code check can abort the same request object that was just
	 * executed.
	 */
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	HttpPut httpPut = null;
	HttpDelete httpDelete = null;
	HttpGet httpFileGet = null;

	/**
	 * A HashMap keyed by name, so a second addHeader with the same key replaces the value and only
	 * one header per name is sent.
	 */
	private Map<String, String> httpHeader = new HashMap<String, String>();

	protected int dataRangeIndex = -1;

	/**
	 * Stays null if URI parsing in the constructor throws; exec then reports error 6 without
	 * making any attempt.
	 */
	private URI uri = null;

	/**
	 * Percent-encodes only the last path segment. For example, "my file+1.png" becomes
	 * "my+file%2B1.png" through URLEncoder, and then "my%20file%2B1.png" after the plus signs are
	 * replaced. The original "+" was already encoded as %2B, so the replace only touches plus
	 * signs that stood for spaces.
	 */
	private HttpTask(String url, int requestType, RequestParams params, HttpTaskListener listener) {
		this.url = url;
		this.requestType = requestType;
		this.params = params;
		this.listener = listener;
		try {
			Uri tempUri = Uri.parse(url);
			String encodeUrl = new String(url);
			String oldPath = tempUri.getLastPathSegment();
			if (oldPath != null && oldPath.length() > 0) {
				String path = tempUri.getLastPathSegment();
				path = URLEncoder.encode(path);
				path = path.replace("+", "%20");
				// String.replace swaps every occurrence of the segment text anywhere in the URL,
				// not only the one in the path.
				encodeUrl = encodeUrl.replace(oldPath, path);
			}
			// new URI throws on characters that are still illegal elsewhere in the URL; the catch
			// below leaves uri null.
			uri = new URI(encodeUrl);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(TAG, "new URI Exception:" + e.getMessage());
		}
	}

	public HttpTask(String url, int cmdType, int requestType, RequestParams params, HttpTaskListener listener) {
		this(url, requestType, params, listener);
		this.cmdType = cmdType;
	}

	public int getmSerialId() {
		return mSerialId;
	}

	public void setmSerialId(int mSerialId) {
		this.mSerialId = mSerialId;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setDataRangeIndex(int idx) {
		this.dataRangeIndex = idx;
	}

	public boolean isUseProxy() {
		return is_use_proxy;
	}

	public void useProxy(boolean _isUseProxy) {
		is_use_proxy = _isUseProxy;
	}

	/**
	 * Only sets the flag and does not interrupt a blocking execute. The check that follows execute
	 * returns without calling the listener.
	 */
	public void cancel() {
		bNeedStop = true;
		Log.v(TAG, "canceled");
	}

	/**
	 * Null or empty keys are ignored; a null value is stored as given.
	 */
	public void addHeader(String key, String value) {
		if (key != null && key.length() > 0) {
			this.httpHeader.put(key, value);
		}
	}

	private boolean isUrlAvailable(URI uri) {
		// The prefix test accepts both http and https schemes.
		return uri != null && uri.getScheme() != null && uri.getScheme().startsWith("http");
	}

	/**
	 * Blocks the calling thread for every attempt. With the default timeouts, one attempt can wait
	 * about 20 s to connect plus 20 s per read.
	 */
	public void exec() {
		HttpClient httpClient = null;
		HttpResponse response = null;

		bHasReceiveData = false;

		if (bNeedStop) // 已经取消的任务，直接退出吧
			return;

		if (!isUrlAvailable(uri)) { // 判定URL地址是否符合语法
			// Code 6 means the URI is missing or not http(s). It is reported before the loop, so
			// tryCounts does not change.
			listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_URI_FORMAT_ERROR, "", this);
			Log.e(TAG, "ERROR_URI_format_error:" + uri);
			return;
		}

		while (true) {
			// With MAX_TRY_COUNT 3, attempts run with tryCounts 0, 1 and 2.
			if (tryCounts >= HttpTask.MAX_TRY_COUNT) { // 重试次数达到最大 , 退出循环
				break;
			}

			try {
				// A new client is built on every attempt, and the finally block shuts its
				// connection manager down.
				httpClient = createHttpClient();
				if (bNeedStop) {// 在运行中途被停止，则直接return吧
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
					return;
				}
				HttpContext localContext = new BasicHttpContext();
				switch (requestType) {
				case 0: // POST
					httpPost = new HttpPost();
					httpPost.setURI(uri);
					if (params != null) {
						httpPost.setEntity(paramsToEntity(params));
					}
					if (httpHeader.size() > 0) {
						for (String headerName : httpHeader.keySet()) {
							httpPost.addHeader(headerName, httpHeader.get(headerName));
						}
					}
					response = httpClient.execute(httpPost, localContext);
					Log.w(TAG, "httpSend:" + Thread.currentThread().getName() + " requestType:POST" + " URL:" + httpPost.getURI());
					break;
				case 1: // GET
					String requestUrl;
					if (params != null) {
						// The query string is whatever RequestParams.toString() returns, appended
						// after "?".
						requestUrl = uri + "?" + params;
					} else {
						requestUrl = uri.toString();
					}
					httpGet = new HttpGet(requestUrl);
					if (httpHeader.size() > 0) {
						for (String headerName : httpHeader.keySet()) {
							httpGet.addHeader(headerName, httpHeader.get(headerName));
						}
					}
					response = httpClient.execute(httpGet, localContext);
					Log.w(TAG, "httpSend:" + Thread.currentThread().getName() + " requestType:GET" + " URL:" + httpGet.getURI());
					break;
				case 2: // PUT
					httpPut = new HttpPut();
					httpPut.setURI(uri);
					if (params != null) {
						httpPut.setEntity(paramsToEntity(params));
					}
					if (httpHeader.size() > 0) {
						for (String headerName : httpHeader.keySet()) {
							httpPut.addHeader(headerName, httpHeader.get(headerName));
						}
					}
					response = httpClient.execute(httpPut, localContext);
					Log.w(TAG, "httpSend:" + Thread.currentThread().getName() + " requestType:PUT" + " URL:" + httpPut.getURI());
					break;
				case 3: // DELETE
					httpDelete = new HttpDelete();
					httpDelete.setURI(uri);
					if (httpHeader.size() > 0) {
						for (String headerName : httpHeader.keySet()) {
							httpDelete.addHeader(headerName, httpHeader.get(headerName));
						}
					}
					response = httpClient.execute(httpDelete, localContext);
					Log.w(TAG, "httpSend:" + Thread.currentThread().getName() + " requestType:DELETE" + " URL:" + httpDelete.getURI());
					break;
				// Any requestType other than 0 to 3 is sent as a GET with headers but without
				// params.
				default: // FILE_GET
					httpFileGet = new HttpGet();
					httpFileGet.setURI(uri);
					if (httpHeader.size() > 0) {
						for (String headerName : httpHeader.keySet()) {
							httpFileGet.addHeader(headerName, httpHeader.get(headerName));
						}
					}
					response = httpClient.execute(httpFileGet, localContext);
					Log.w(TAG, "httpSend:" + Thread.currentThread().getName() + " requestType:FILE GET" + " URL:" + httpFileGet.getURI());
					break;
				}

				if (bNeedStop && httpClient != null) { // 在运行中途被停止，则直接return吧
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
					return;
				}

				int statusCode = response.getStatusLine().getStatusCode();
				Date date = new Date(System.currentTimeMillis());
				Log.w(TAG, "httpRes "+ Thread.currentThread().getName() + " StatusCode:" + statusCode + " " + date.toLocaleString());
				// Redirects are followed by the client, so a 3xx status only gets here when it was
				// not followed. Any status other than 200 or 206 ends exec at once, without
				// retrying.
				if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_PARTIAL_CONTENT) { // 只有返回CODE为200或206时才继续处理
					// Aborting the request releases its connection before the client is shut down.
					if (requestType == 0) { // POST		
						httpPost.abort();											
					}else if (requestType == 1) { // GET							
						httpGet.abort();												
					}else if (requestType == 2) { // PUT							
						httpPut.abort();												
					}else if (requestType == 3) { // DELETE							
						httpDelete.abort();												
					}else if (requestType == 4) { // FILE_GET	
						httpFileGet.abort();	
					}
					
					// 释放HttpClient资源
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
						httpClient = null;
					}
					// 释放HttpResponse资源
					if (response != null) {
						response = null;
					}
					if (listener != null) {
						// The HTTP status itself is passed as the error code (for example 404),
						// which keeps it apart from the small internal codes 1 to 7.
						listener.onDealHttpError(cmdType, statusCode, "", this);
					}
					return;
				}

				// 得到Content-Type信息, 检查是否为空
				// 首先得到所有的Content-Type的header
				Header[] headers = response.getHeaders(HTTP.CONTENT_TYPE);
				// 将其中的HTTP.CONTENT_TYPE的header取出来
				Header cur_header = null;
				// getHeaders already filters by name; the loop just takes the first matching
				// header.
				if (headers != null && headers.length > 0) {
					for (int i = 0; i < headers.length; i++) {
						if (headers[i].getName().equalsIgnoreCase(HTTP.CONTENT_TYPE)) {
							cur_header = headers[i];
							break;
						}
					}
				}
				// wifi下返回text/html时按错误处理
				if ("wifi".equals(network)) {	
					if (cur_header != null) {				
						if (cur_header.getValue().startsWith("text/html")) {
							// The exception is caught by the Throwable handler, so a text/html
							// reply on wifi is retried. If it happens on the last attempt, it is
							// reported as code 5.
							throw new Exception("content-Type Error " + cur_header.getValue());
						}
					} else {
						Log.w(TAG, "no content-type");
					}
				}
				// 如果已经标识需要中断此任务，则不处理返回内容
				if (bNeedStop && httpClient != null) { // 在运行中途被停止，则直接return吧
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
					return;
				}

				if (listener != null) {
					// 操作完成后，返回信息给监听者
					listener.onReceiveResponseData(cmdType, response, this);
				}
				// 释放HttpClient资源
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				// 释放HttpResponse资源
				if (response != null) {
					response = null;
				}
				return;

			} catch (ClientProtocolException e) { // ClientProtocolException
				e.printStackTrace();
				log("HttpTask.exec(), ClientProtocolException : " + e.toString());
				if (listener != null) {
					// Only the last attempt notifies the listener. With MAX_TRY_COUNT 3, failures
					// at tryCounts 0 and 1 are retried without a callback, and a failure at
					// tryCounts 2 reports.
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_CLIENT_PROTOCOL_EXCEPTION, e.toString(), this);
					}
				}
			} catch (SocketException e) { // SocketException
				log("HttpTask.exec(), SocketException : " + e.toString());
				e.printStackTrace();
				if (listener != null) {
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_SOCKET_EXCEPTION, e.toString(), this);
					}
				}
			} catch (SocketTimeoutException e) { // SocketTimeoutException
				log("HttpTask.exec(), SocketTimeoutException : " + e.toString());
				e.printStackTrace();
				if (listener != null) {
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_SOCKET_TIMEOUT_EXCEPTION, e.toString(), this);
					}
				}
			} catch (IOException e) { // IOException
				log("HttpTask.exec(), IOException : " + e.toString());
				e.printStackTrace();
				if (listener != null) {
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_IO_EXCEPTION, e.toString(), this);
					}
				}
			} catch (ClassCastException e) { // ClassCastException
				log("HttpTask.exec(), ClassCastException : " + e.toString());
				e.printStackTrace();
				if (listener != null) {
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_CLASSCAST_EXCEPTION, e.toString(), this);
					}
				}
			} catch (Throwable e) { // OTHER: 未知错误，尝试次数
				log("HttpTask.exec(), Throwable : " + e.toString());
				e.printStackTrace();
				if (listener != null) {
					if (tryCounts >= HttpTask.MAX_TRY_COUNT - 1) {
						listener.onDealHttpError(cmdType, HttpTaskListener.ERROR_THROWABLE, e.toString(), this);
					}
				}
			} finally {
				// Also runs on the return paths inside try. There the client has already been shut
				// down and set to null, so nothing runs twice.
				if (httpClient != null) {//最终清理，不受重试次数影响
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
				// 释放HttpResponse资源
				if (response != null) {
					response = null;
				}
			}
			// Only failed attempts reach this line, because every successful or final outcome
			// inside try returns first.
			tryCounts++;
			Log.w(TAG, "try count " + tryCounts);
		}
	}

	/**
	 * Returns null when params is null; the callers already check for that case before calling.
	 */
	private HttpEntity paramsToEntity(RequestParams params) {
		HttpEntity entity = null;
		if (params != null) {
			entity = params.getEntity();
		}
		return entity;
	}

	/**
	 * Returns "wifi" for a wifi network, the network's extra info (the access point name on
	 * mobile) otherwise, or "" when the permission is denied, no network is active, or the extra
	 * info is null.
	 */
	public static String getNetStatus(Context context) {
		String netType = "";
		int permission = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
		// -1 is PackageManager.PERMISSION_DENIED.
		if (permission == PackageManager.PERMISSION_DENIED) {
			return netType;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null) {
			return netType;
		}
		if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else {
			netType = networkinfo.getExtraInfo();
			if (netType == null)
				netType = "";
		}
		return netType;
	}

	/**
	 * Besides building the client, this writes the network field, which exec reads later in the
	 * same attempt for the content-type check.
	 */
	private HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, HttpTask.HTTP_CONNECTIONTIMEOUT); // 尝试连接等待时间为20秒
		HttpConnectionParams.setSoTimeout(httpParams, HttpTask.HTTP_SOTIMEOUT); // 等待数据超时时间20秒
		HttpConnectionParams.setSocketBufferSize(httpParams, HttpTask.HTTP_SOCKETBUFFERSIZE); // 设置缓存
		HttpClientParams.setRedirecting(httpParams, true); // 支持重定向

		HttpClient httpClient = new DefaultHttpClient(httpParams);

		// 检查当前网络类型，wap接入点需要设置proxy
		network = HttpTask.getNetStatus(WashcarApplication.getInstance().getContext());
		// The comparison ignores case, so an access point reported as "CMWAP" also gets the proxy.
		if (network != null
				&& (network.equalsIgnoreCase(HttpTask.TYPE_CMWAP) || network.equalsIgnoreCase(HttpTask.TYPE_3GWAP)
						|| network.equalsIgnoreCase(HttpTask.TYPE_UNIWAP) || network.equalsIgnoreCase(HttpTask.TYPE_CTWAP))) {
			// 新建一个Proxy设置; ctwap has its own gateway
			HttpHost proxy = new HttpHost(network.equalsIgnoreCase(HttpTask.TYPE_CTWAP) ? PROXY_CTWAP : proxy_host, proxy_port);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpClient;
	}

	protected void log(String msg) {
		Log.w(TAG, msg + "\n");
	}

	// 最大请求次数
	public static final int MAX_TRY_COUNT = 3;

	// 超时时间
	public static final int HTTP_CONNECTIONTIMEOUT = 20 * 1000;// 连接超时
	public static final int HTTP_SOTIMEOUT = 20 * 1000;// 数据传输超时
	public static final int HTTP_SOCKETBUFFERSIZE = 4096;// 缓冲区大小
	
	// =================================================================================================================
	// 几种标志的判断
	public static final int PRIORITY_NORMAL = 0; // 优先等级 正常
	public static final int PRIORITY_DOWNLOAD_ICON = 1; // 优先等级 正常下, 即图标的下载（但比下载数据的任务的等级低）
	public static final int PRIORITY_DOWNLOAD_APK = 2; // 优先等级 ：apk的下载是优先等级最低的。

	// 网络状态
	public static String TYPE_CTNET = "ctnet";
	public static String TYPE_CTWAP = "ctwap";
	public static String TYPE_CMNET = "cmnet";
	public static String TYPE_CMWAP = "cmwap";
	public static String TYPE_UNINET = "uninet";
	public static String TYPE_UNIWAP = "uniwap";
	public static String TYPE_3GNET = "3gnet";
	public static String TYPE_3GWAP = "3gwap";

	private static final String PROXY_CMWAP = "10.0.0.172"; // 移动cmwap接入点指定的HTTP代理服务器地址
	private static final String PROXY_CTWAP = "10.0.0.200"; // 电信ctwap接入点指定的HTTP代理服务器地址
	private static final int PROXY_PORT = 80; // HTTP服务时的端口
	
	// ==========================
	private String network;

	public int getCmdType() {
		return cmdType;
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public RequestParams getFormParams() {
		return formParams;
	}

	public void setFormParams(RequestParams formParams) {
		this.formParams = formParams;
	}

	public int getFormCmdType() {
		return formCmdType;
	}

	public void setFormCmdType(int formCmdType) {
		this.formCmdType = formCmdType;
	}

}
