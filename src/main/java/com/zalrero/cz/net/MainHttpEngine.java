/*
 * Builds and queues HTTP requests for the app's server endpoints and two other configured URLs,
 * then turns each response into a ResponseData handed to a shared callback. Each request method
 * creates an HttpTask with a URL, its own command number and the caller's params, attaches the
 * caller's Handler and usually the stored session cookie, queues it on the thread pool controller
 * and returns the task's serial id. The pool reports back through the HttpTaskListener methods
 * here, which parse the body, save a JSESSIONID cookie into SharedPreferences and forward data or
 * errors to HttpTaskCallback with the handler, command number and serial id. The engine is a
 * lazily built singleton; destory tears down the pool and callback and clears it so the next
 * getInstance builds a fresh one.
 */
package com.zalrero.cz.net;

import android.content.SharedPreferences;
import android.os.Handler;

import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.manager.ICommonCallBackListener;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONTokener;

public class MainHttpEngine implements HttpTaskListener{

	private static final String TAG = "MainHttpEngine";
	/**
	 * Shared engine; set by the first getInstance call and reset to null by destory.
	 */
	private static MainHttpEngine instance = null;
	
	/**
	 * Receives every parsed response and error; null after destory, which makes the listener
	 * methods drop results.
	 */
	private HttpTaskCallback tCallback = null;
	/**
	 * Runs the queued HttpTasks; every request method here hands its task to it.
	 */
	private HttpThreadPoolController tPooler = null;
	/**
	 * Holds the saved session cookie under the key SP_SESSION_ID_FLAG, written on responses and
	 * read when building requests.
	 */
	private SharedPreferences mSharePref = null;
	
	/**
	 * Private so callers must go through getInstance.
	 */
	private MainHttpEngine(ICommonCallBackListener mCallBackListener){
		tCallback = HttpTaskCallback.getInstance(mCallBackListener);
		tPooler = HttpThreadPoolController.getInstance();
		mSharePref = WashcarApplication.getInstance().getSharePref();
	}
	
	/**
	 * Only the listener from the call that builds the engine is used; later calls return the
	 * existing engine and ignore the argument, so setICommonCallBackListener is the way to switch
	 * listeners.
	 */
	public static MainHttpEngine getInstance(ICommonCallBackListener mCallBackListener){
		if(instance == null){
			instance = new MainHttpEngine(mCallBackListener);
		}
		return instance;
	}
	
	/**
	 * Swaps the listener on the existing callback without rebuilding the pool or engine.
	 */
	public void setICommonCallBackListener(ICommonCallBackListener mCallBackListener){
		tCallback.setICommonCallBackListener(mCallBackListener);
	}

	/**
	 * Called for each completed task: reads the body, maps it to ResponseData, stores the session
	 * cookie, raises the empty-body and auth callbacks, then delivers the data via onDealData.
	 */
	@Override
	public void onReceiveResponseData(int cmdType, HttpResponse response, HttpTask httpTask) throws Exception {
		try{
			String responseBody = null;
			ResponseData responseData = null;
			// After destory tCallback is null, so late responses are dropped without any callback.
			if(tCallback != null){
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// BufferedHttpEntity buffers the content before it is read; UTF-8 is the
					// fallback charset when the response names none.
					responseBody = EntityUtils.toString(new BufferedHttpEntity(entity), "UTF-8");
					Object mRes = parseResponse(responseBody);
					// parseResponse returns a JSONObject, JSONArray or plain string, and its
					// toString() is what JsonUtils maps onto ResponseData.
					responseData = JsonUtils.fromJson(mRes.toString(), ResponseData.class);
				}
				// Only the first Set-Cookie header found is examined; any further cookies in later
				// headers are not stored.
				Header[] headers = response.getHeaders("Set-Cookie");
				Header ct = null;
				if(headers != null) {
					for( int i = 0; i < headers.length; i++) {
						if(headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
							ct = headers[i];
							break;
						}
					}
				}
				if (ct != null) {
					// Example: "JSESSIONID=ABC123; Path=/; HttpOnly" splits so cookieArr[0] is
					// "JSESSIONID=ABC123" and cId is ["JSESSIONID", "ABC123"].
					String[] cookieArr = ct.getValue().split("; ");			
					String[] cId = cookieArr[0].split("=");  // cookie name and value
					// Cookies with any other name in the first pair are ignored and the previously
					// saved session stays in place.
					if("JSESSIONID".equals(cId[0])){
						// The whole "JSESSIONID=value" pair is saved, so request methods can send
						// it unchanged as the Cookie header; it is written before the callbacks
						// below run, so a request started from them already carries the new id.
						mSharePref.edit().putString("SP_SESSION_ID_FLAG", cookieArr[0]).commit();
					}
				}
				// An empty body reports an exception to the callback, but execution falls through
				// to the error-code check and onDealData below.
				if(responseBody.equals("")) {
					Log.w(TAG, "服务器返回的流中没有数据 \n cmdType:" +cmdType);
	        		handleException(cmdType, httpTask);
	        	}
				// An errorcode of 400 triggers the auth callback first; the response is still
				// delivered through onDealData afterwards.
				if(responseData.getErrorcode() == 400){
					authException(cmdType, httpTask);
				}
				// The form params and form command type are whatever the task carries; among these
				// request methods only reqQuickLoginData sets them.
				tCallback.onDealData(httpTask.url, cmdType, responseData, httpTask.handler, httpTask.getFormParams(), httpTask.getFormCmdType(), httpTask.getmSerialId());
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while reading, parsing, mapping or storing the cookie ends here, so the
			// caller gets the generic exception callback and no onDealData.
			handleException(cmdType, httpTask);
		}
	}
	
	/**
	 * Example: "  {\"errorcode\":400}  " becomes a JSONObject, while a body such as "ok" comes
	 * back as the string "ok".
	 */
	protected Object parseResponse(String responseBody) throws JSONException {
        Object result = null;
        // trim the string and drop a leading BOM; only text starting with
        // '{' or '[' is parsed as JSON, which throws a JSONException if it
        // is not valid. Anything else is returned as the plain string.
        responseBody = responseBody.trim();
        if (responseBody.startsWith("\uFEFF"))
            responseBody = responseBody.substring(1);
        if (responseBody.startsWith("{") || responseBody.startsWith("["))
            result = new JSONTokener(responseBody).nextValue();
        if (result == null)
            result = responseBody;
        return result;
    }

	/**
	 * Reports with code 0 and an empty message, unlike onDealHttpError, which forwards the real
	 * code and message.
	 */
	private void handleException(int cmdType, HttpTask httpTask) {
		tCallback.onDealHttpException(httpTask.handler, cmdType,
				0, "", httpTask.getmSerialId());
	}
	
	/**
	 * Passes the task's own params rather than its form params, together with the handler and
	 * serial id.
	 */
	private void authException(int cmdType, HttpTask httpTask){
		tCallback.onAuthException(httpTask.handler,
				cmdType, httpTask.getParams(), httpTask.getmSerialId());
	}
	
	/**
	 * Forwards transport-level errors from the pool unchanged, keyed by the task's handler and
	 * serial id.
	 */
	@Override
	public void onDealHttpError(int cmdType, int erroCode, String errorMsg, HttpTask httpTask) {
		if(tCallback != null){
			tCallback.onDealHttpException(httpTask.handler, cmdType,
					erroCode, errorMsg, httpTask.getmSerialId());
		}
	}

	/**
	 * Stops the pool, then clears the singleton and destroys the callback; request methods must
	 * not be called on this object afterwards because tPooler is null.
	 */
	public void destory(){
		if(tPooler != null){
			tPooler.destory();
			tPooler = null;
		}
		instance = null;
		if(tCallback != null){
			tCallback.destroy();
		}
		tCallback = null;
	}
	
	/**
	 * Posts to /api/login like reqLoginData but under command 109, and also stores the form params
	 * and cmdType on the task so onDealData can hand them back with the login result.
	 */
	public int reqQuickLoginData(Handler handler, UserData userData, RequestParams param, RequestParams mFormParams, int cmdType){
		String url = WashcarContant.SERVER_IP + "/api/login";
		HttpTask ht = new HttpTask(url, 109,
				0, param, this);
		ht.setHandler(handler);
		ht.setFormParams(mFormParams);
		ht.setFormCmdType(cmdType);
		// Sends the saved "JSESSIONID=value" pair, or the literal "0" when no session has been
		// stored yet.
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Unlike the server calls that send the session cookie, this task gets no Cookie header and is
	 * built with 1 instead of 0 as its third argument.
	 */
	public int getVersionData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/version";
		HttpTask ht = new HttpTask(url, 101,
				1, param, this);
		ht.setHandler(handler);
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Targets the external weather URL with command 102 and no session cookie.
	 */
	public int getWeatherData(Handler handler, RequestParams param){
		String url = WashcarContant.BAIDU_WEATHER_API;
		HttpTask ht = new HttpTask(url, 102,
				1, param, this);
		ht.setHandler(handler);
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Targets the external traffic URL with command 103, also without a cookie.
	 */
	public int getTrafficData(Handler handler, RequestParams param){
		String url = WashcarContant.BAIDU_TRAFFIC_API;
		HttpTask ht = new HttpTask(url, 103,
				1, param, this);
		ht.setHandler(handler);
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 104; sends the session cookie, so a JSESSIONID saved from this response is reused by
	 * the registration and login requests that follow.
	 */
	public int getCaptchaData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/checkcode";
		HttpTask ht = new HttpTask(url, 104,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 105, posting registration params to /api/users with the session cookie.
	 */
	public int reqRegistData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/users";
		HttpTask ht = new HttpTask(url, 105,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 106; shares /api/login with reqQuickLoginData, and the callback tells the two apart
	 * only by command number.
	 */
	public int reqLoginData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/login";
		HttpTask ht = new HttpTask(url, 106,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 108 for the first forgot-password step; reqForgetData uses 107 for the second.
	 */
	public int getForgetCaptchaData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/forgetpassword1";
		HttpTask ht = new HttpTask(url, 108,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqForgetData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/forgetpassword2";
		HttpTask ht = new HttpTask(url, 107,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 110; like the other cookie-bearing requests, the serial id returned lets the caller
	 * match the later callback to this call.
	 */
	public int reqModifyPasswdData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/modifypasswd";
		HttpTask ht = new HttpTask(url, 110,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqLogoutData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/logout";
		HttpTask ht = new HttpTask(url, 111,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadUnionListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/sp/list";
		HttpTask ht = new HttpTask(url, 112,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadUnionDetailData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/sp/detail";
		HttpTask ht = new HttpTask(url, 113,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadCommentData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/sp/comment";
		HttpTask ht = new HttpTask(url, 114,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadProductListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/servlist";
		HttpTask ht = new HttpTask(url, 115,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadProductDetailData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/product/detail";
		HttpTask ht = new HttpTask(url, 116,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadOrderConfirmData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/confirm";
		HttpTask ht = new HttpTask(url, 117,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadOrderPayData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/paymoney";
		HttpTask ht = new HttpTask(url, 118,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 120, calling /api/order/generate.
	 */
	public int loadQRcodeData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/generate";
		HttpTask ht = new HttpTask(url, 120,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadOrderListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/list";
		HttpTask ht = new HttpTask(url, 121,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadServiceListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/detail";
		HttpTask ht = new HttpTask(url, 122,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqServiceCommentData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/order/evaluate";
		HttpTask ht = new HttpTask(url, 123,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 134; the bank and promote methods below use 129 to 133, so each endpoint keeps its
	 * own number regardless of its order here.
	 */
	public int getBankCaptchaData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/merchant/bankmobile";
		HttpTask ht = new HttpTask(url, 134,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int getBankData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/merchant/bankinfo";
		HttpTask ht = new HttpTask(url, 133,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqApplyPromoteBankData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/promote/apply";
		HttpTask ht = new HttpTask(url, 132,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int getPromoteListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/promote/list";
		HttpTask ht = new HttpTask(url, 129,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqApplyPromoteWithdrawData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/promote/withdraw";
		HttpTask ht = new HttpTask(url, 130,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int getPromoteCodeData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/promote/code";
		HttpTask ht = new HttpTask(url, 131,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 124, fetching /api/center/info with the session cookie.
	 */
	public int reqUserInfoData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/center/info";
		HttpTask ht = new HttpTask(url, 124,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int loadCarListData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/client/vehicles";
		HttpTask ht = new HttpTask(url, 125,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	public int reqCarAddData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/client/addvehicle";
		HttpTask ht = new HttpTask(url, 126,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
	/**
	 * Command 127; the URL path is spelled "deltevehicle" and must stay matched to the server
	 * route exactly as written.
	 */
	public int reqCarDelData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/client/deltevehicle";
		HttpTask ht = new HttpTask(url, 127,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	/**
	 * Command 128, the last of the request methods, following the same build, attach cookie, queue
	 * and return serial id steps.
	 */
	public int reqFeedBackData(Handler handler, RequestParams param){
		String url = WashcarContant.SERVER_IP + "/api/addfeedback";
		HttpTask ht = new HttpTask(url, 128,
				0, param, this);
		ht.setHandler(handler);
		ht.addHeader("Cookie", mSharePref.getString("SP_SESSION_ID_FLAG", "0"));
		tPooler.addHttpTask(ht);
		return ht.getmSerialId();
	}
	
}
