/*
 * Acts as the single entry point between screens and the network layer. Each request method packs
 * its arguments into a RequestParams under fixed server keys, usually adding the app id, and hands
 * them with the caller's Handler to MainHttpEngine, returning the int the engine gives back. The
 * controller passes itself into MainHttpEngine and FileHttpEngine, and each success callback it
 * implements wraps the reply in a Message for the Handler that started the request. When a request
 * fails authentication, it reads the stored user, runs a quick login carrying the failed request's
 * params and command number, and on a good login resends that request by number. Icon and APK
 * download callbacks are forwarded to ImageManager and ApkDownloadManager.
 */
package com.zalrero.cz.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.WashcarContant;
import com.zalrero.cz.database.CarData;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.net.FileHttpEngine;
import com.zalrero.cz.net.HttpThreadPoolController;
import com.zalrero.cz.net.MainHttpEngine;
import com.zalrero.cz.net.RequestParams;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.SharedPrefUtils;

/**
 * Implements both listener interfaces, so this one object can be handed to the HTTP engine and to
 * the file engine as their callback target.
 */
public class MainLogicController implements ICommonCallBackListener, IFileDownloadListener{

	/**
	 * The shared instance, created by getInstance on first use. The Context constructor never sets
	 * it.
	 */
	private static MainLogicController instance = null;
	/**
	 * A three-character delimiter, a space between single quotes, that sendDownloadIcon splits its
	 * argument on.
	 */
	private final String separater = "' '";
	
	/**
	 * Filled only by the private constructor. Instances built with the Context constructor leave
	 * it null.
	 */
	private SharedPreferences mSharePref;
	
	/**
	 * Read by onAuthException to load the stored user. It comes from the application on the
	 * singleton path and from the caller otherwise.
	 */
	private Context mContext;
	
	/**
	 * Pulls preferences and context from WashcarApplication, so the application instance must
	 * already exist before the first getInstance call.
	 */
	private MainLogicController() {
		mSharePref = WashcarApplication.getInstance().getSharePref();
		mContext = WashcarApplication.getInstance().getContext();
    }
	
	/**
	 * Builds a separate controller outside the singleton that holds only a Context. mSharePref
	 * stays null here, and getInstance keeps returning its own, different instance.
	 */
	public MainLogicController(Context context) {
		mContext = context;
    }
	
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MainLogicController getInstance() {
        if (instance == null) {
            instance = new MainLogicController();
        }
        return instance;
    }
    
    /**
     * Holds at most one listener. A later registerListener replaces it, and passing null clears
     * it, which isRegisterListener then reports as false.
     */
    private ICommonCallBackListener managerListener = null;
    public void registerListener(ICommonCallBackListener listener) {
    	managerListener = listener;
    }
    public boolean isRegisterListener() {
		return managerListener != null;
    }
    
    /**
     * Same as the two-argument form with the pause flag set to false.
     */
    public int cancelRequestTask(int serialId) {
        return HttpThreadPoolController.getInstance().cancelTask(serialId, false);
    }
    
    public int cancelRequestTask(int serialId, boolean bCausePause) {
        return HttpThreadPoolController.getInstance().cancelTask(serialId, bCausePause);
    }
    
    public int sendDownloadIcon(String url) {
    	RequestParams param = new RequestParams();
    	
    	// url carries the download address and the target folder, joined by the separator
    	String[] tempData = CommUtils.parseUrlToArray(url, separater);
		// tempData[0] is the address and tempData[1] the folder. If the split yields fewer than
		// two entries, reading index 1 throws ArrayIndexOutOfBoundsException.
		param.put("folder", tempData[1]);
    	return FileHttpEngine.getInstance(this).sendDownloadIcon(tempData[0], param);
    }
    
    /**
     * Sends url unchanged with null params. Unlike the one-argument form, it does no split and
     * adds no folder entry.
     */
    public int sendDownloadIcon(String url, Handler handler) {
    	return FileHttpEngine.getInstance(this).sendDownloadIcon(url, null);
    }
    
    /**
     * Progress, cached chunks, state changes and completion for this download arrive through the
     * APK callbacks further down.
     */
    public int sendDownloadApk(String baseUrl) {
    	return FileHttpEngine.getInstance(this).sendDownloadApk(baseUrl, -1);
    }
	/**
	 * Static pass-throughs to ImageManager, so a view can ask for a bitmap without holding the
	 * controller. The scroll-idle flag is forwarded unchanged.
	 */
	public static Bitmap getImageBitmap(String url, ImageView iv, boolean isListScorllStateIdle) {
		return ImageManager.getInstance().getImgBitmap(url, iv, isListScorllStateIdle);
	}
	
	public static Bitmap getImageBitmap(String url, String cid) {
		return ImageManager.getInstance().getImgBitmap(url, cid);
	}
    
    @Override
    public void onDownloadIconFinish(String url, byte[] icon, RequestParams params) {
		// Passes the finished icon's bytes, together with the params the engine reports, to
		// ImageManager, which owns caching and display.
		ImageManager.getInstance().onDownloadIconFinish(url, icon, params);
	}
    
    public static void createImageHandler() {
    	ImageManager.getInstance().newRefreshImageHandler();
    }
    
    @Override
    public void onDownloadIconException(String url, int exceptionType,
    		String e) {
	}

	/**
	 * Reports completion first and then queues the final bytes for saving. Its queue call differs
	 * from the one in onSaveApkCacheData only in the third argument, which is true here and false
	 * there.
	 */
	@Override
	public void onDownloadApkFinish(String url, byte[] saveData) {
		ApkDownloadManager.getInstance().downloadFinish(url, saveData);
		ApkDownloadManager.getInstance().addSaveApkDataQueue(url, saveData, true, false);
	}

	@Override
	public void onDownloadStateChange(String url, int state) {
		// Records the new state, then calls startDownloadApk for the same url on every state
		// change, whatever the state value is.
		ApkDownloadManager.getInstance().downloadStateChange(url, state);
	    ApkDownloadManager.getInstance().startDownloadApk(url);
	}

	@Override
	public void onSaveApkCacheData(String url, byte[] temp) {
		// Queues the bytes with both flags false, the form that onDownloadApkFinish does not use.
		ApkDownloadManager.getInstance().addSaveApkDataQueue(url, temp, false, false);
	}

	@Override
	public void onDownloadApkException(String url, byte[] saveData, int exceptionType,
			String e) {
		
	}

	@Override
	public void onProgressUpdate(String url, int maxLength, int progress) {
		// Hands the total length and the count received so far straight to ApkDownloadManager,
		// which does no scaling here.
		ApkDownloadManager.getInstance().updateProgress(url, maxLength, progress);
	}
	
	
	/**
	 * Like every request method here, returns the engine's int unchanged. This request carries
	 * only the app id.
	 */
	public int loadVersionData(Handler handler) {
    	RequestParams param = new RequestParams();
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getVersionData(handler, param);
	}
	
	/**
	 * Weather and traffic requests send location, a JSON output switch and the API key, with no
	 * app id.
	 */
	public int loadWeatherData(Handler handler, String loc) {
    	RequestParams param = new RequestParams();
    	param.put("location", loc);
    	param.put("output", "json");
    	param.put("ak", WashcarContant.BAIDU_API_AK);
    	return MainHttpEngine.getInstance(this).getWeatherData(handler, param);
	}
	
	/**
	 * Uses the same three keys as loadWeatherData; only the engine method differs.
	 */
	public int loadTrafficData(Handler handler, String loc) {
    	RequestParams param = new RequestParams();
    	param.put("location", loc);
    	param.put("output", "json");
    	param.put("ak", WashcarContant.BAIDU_API_AK);
    	return MainHttpEngine.getInstance(this).getTrafficData(handler, param);
	}
	
	public int reqRegistCaptchaData(Handler handler, String phone) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", phone);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getCaptchaData(handler, param);
	}
	
	/**
	 * Hashes the password with md5Encode before sending. The keys are sent verbatim, so renaming
	 * valdiatecode changes the request the server sees.
	 */
	public int reqRegistData(Handler handler, UserData user, String captcha) {
		
    	RequestParams param = new RequestParams();
    	param.put("mobicode", user.getMobicode());
    	param.put("password", CommUtils.md5Encode(user.getPassword()));
    	param.put("valdiatecode", captcha);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqRegistData(handler, param);
	}
	
	/**
	 * Sends getPassword() without hashing, unlike the regist, forget and modify-password requests,
	 * so whatever UserData holds is what goes out.
	 */
	public int reqLoginData(Handler handler, UserData user) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", user.getMobicode());
    	param.put("password", user.getPassword());
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqLoginData(handler, param);
	}
	
	/**
	 * Built the same way as reqRegistData, with a hashed password and the captcha, but sent to a
	 * different engine method.
	 */
	public int reqForgetData(Handler handler, UserData user, String captcha) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", user.getMobicode());
    	param.put("password", CommUtils.md5Encode(user.getPassword()));
    	param.put("valdiatecode", captcha);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqForgetData(handler, param);
	}
	
	public int reqForgetCaptchaData(Handler handler, String phone) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", phone);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getForgetCaptchaData(handler, param);
	}
	
	/**
	 * Builds a fresh login body from user, and also passes the caller's params and cmdType to the
	 * engine untouched. onAuthException relies on this to carry the failed request along until the
	 * login reply arrives.
	 */
	public int reqQuickLoginData(Handler handler, UserData user, RequestParams params, int cmdType) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", user.getMobicode());
    	param.put("password", user.getPassword());
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqQuickLoginData(handler, user, param, params, cmdType);
	}
	
	/**
	 * Both the old and the new password are hashed with md5Encode before sending.
	 */
	public int reqModifyPasswdData(Handler handler, String phone, String oldPw, String newPw) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", phone);
    	param.put("oldpassword", CommUtils.md5Encode(oldPw));
    	param.put("password", CommUtils.md5Encode(newPw));
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqModifyPasswdData(handler, param);
	}
	
	public int reqLogoutData(Handler handler, String id) {
    	RequestParams param = new RequestParams();
    	param.put("id", id);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqLogoutData(handler, param);
	}
	
	/**
	 * Adds areaid only for a manually chosen location. Coordinates and page number go out as
	 * decimal strings; for example, page 2 becomes "2".
	 */
	public int loadUnionListData(Handler handler, LocationData loc, int pageno) {
    	RequestParams param = new RequestParams();
    	param.put("cityid", loc.getCityid());
    	if (loc.isManual()) {
        	param.put("areaid", loc.getAreaid());
    	}
    	param.put("lng", String.valueOf(loc.getLng()));
    	param.put("lat", String.valueOf(loc.getLat()));
    	param.put("pageno", String.valueOf(pageno));
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadUnionListData(handler, param);
	}
	
	public int loadUnionDetailData(Handler handler, String id) {
    	RequestParams param = new RequestParams();
    	param.put("spid", id);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadUnionDetailData(handler, param);
	}
	
	/**
	 * The union id is sent here as merchantid, whereas loadUnionDetailData sends it as spid.
	 */
	public int loadUnionCommentData(Handler handler, String id, int page) {
    	RequestParams param = new RequestParams();
    	param.put("merchantid", id);
    	param.put("pageno", String.valueOf(page));
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadCommentData(handler, param);
	}
	
	public int loadProductListData(Handler handler, String id) {
    	RequestParams param = new RequestParams();
    	param.put("category", id);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadProductListData(handler, param);
	}
	
	public int loadProductDetailData(Handler handler, String productId) {
    	RequestParams param = new RequestParams();
    	param.put("productid", productId);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadProductDetailData(handler, param);
	}
	
	public int loadOrderConfirmData(Handler handler, String productId) {
    	RequestParams param = new RequestParams();
    	param.put("productid", productId);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadOrderConfirmData(handler, param);
	}
	
	public int loadOrderPayData(Handler handler, String productId, String tag) {
    	RequestParams param = new RequestParams();
    	param.put("payment", tag);
    	param.put("productid", productId);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadOrderPayData(handler, param);
	}
	
	public int loadQRcodeData(Handler handler, String orderId) {
    	RequestParams param = new RequestParams();
    	param.put("serviceorderid", orderId);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadQRcodeData(handler, param);
	}
	
	public int loadOrderListData(Handler handler, String tag) {
    	RequestParams param = new RequestParams();
    	param.put("type", tag);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadOrderListData(handler, param);
	}
	
	/**
	 * This request names the page key page, while the union list, comment and promote list
	 * requests use pageno.
	 */
	public int loadServiceListData(Handler handler, String id, int tag, int pageno) {
    	RequestParams param = new RequestParams();
    	param.put("productionid", id);
    	param.put("type", String.valueOf(tag));
    	param.put("page", String.valueOf(pageno));
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadServiceListData(handler, param);
	}
	
	/**
	 * Truncates the rating toward zero before sending: 4.5 becomes "4" and 0.9 becomes "0".
	 */
	public int reqOrderCommentData(Handler handler, String id, float star, String comment) {
    	RequestParams param = new RequestParams();
    	param.put("orderid", id);
    	param.put("score", String.valueOf((int)star));
    	param.put("comment", comment);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqServiceCommentData(handler, param);
	}
	
	public int reqBankCaptchaData(Handler handler, String phone) {
    	RequestParams param = new RequestParams();
    	param.put("mobicode", phone);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getBankCaptchaData(handler, param);
	}
	
	/**
	 * Sends the code under validatecode, which is spelled differently from the valdiatecode key
	 * used by the registration and password-reset requests.
	 */
	public int reqApplyPromoteBankData(Handler handler, String bankno, String bank, String openname, String vcode) {
    	RequestParams param = new RequestParams();
    	param.put("validatecode", vcode);
    	param.put("cardnumber", bankno);
    	param.put("bank", bank);
    	param.put("openname", openname);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqApplyPromoteBankData(handler, param);
	}
	
	public int loadBankData(Handler handler) {
    	RequestParams param = new RequestParams();
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getBankData(handler, param);
	}
	
	public int loadPromoteListData(Handler handler, int tag, int page) {
    	RequestParams param = new RequestParams();
    	param.put("type", String.valueOf(tag));
    	param.put("pageno", String.valueOf(page));
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getPromoteListData(handler, param);
	}
	
	/**
	 * orderlist is sent as a single string under promotelist, so any joining of several orders is
	 * done by the caller.
	 */
	public int reqPromoteWithdrawData(Handler handler, String orderlist) {
    	RequestParams param = new RequestParams();
    	param.put("promotelist", orderlist);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqApplyPromoteWithdrawData(handler, param);
	}
	
	public int getPromoteCodeData(Handler handler) {
    	RequestParams param = new RequestParams();
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).getPromoteCodeData(handler, param);
	}
	
	/**
	 * Every call sends all four profile fields together, taken from user as they stand.
	 */
	public int reqUserInfoData(Handler handler, UserData user) {
    	RequestParams param = new RequestParams();
    	param.put("nickname", user.getNick());
    	param.put("sex", user.getSex());
    	param.put("headerimg", user.getIcon());
    	param.put("vericle", user.getVericle());
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqUserInfoData(handler, param);
	}
	
	public int loadCarListData(Handler handler) {
    	RequestParams param = new RequestParams();
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).loadCarListData(handler, param);
	}
	
	public int reqCarAddData(Handler handler, CarData car) {
    	RequestParams param = new RequestParams();
    	// vehicleid carries getModel() and vehiclenumber carries getCarno().
    	param.put("vehicleid", car.getModel());
    	param.put("vehiclenumber", car.getCarno());
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqCarAddData(handler, param);
	}
	
	public int reqCarDelData(Handler handler, String id) {
    	RequestParams param = new RequestParams();
    	param.put("uuid", id);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqCarDelData(handler, param);
	}
	
	public int reqFeedBackData(Handler handler, String content, String title) {
    	RequestParams param = new RequestParams();
    	param.put("content", content);
    	param.put("title", title);
    	param.put("appid", WashcarContant.APP_ID);
    	return MainHttpEngine.getInstance(this).reqFeedBackData(handler, param);
	}

	@Override
	public void onAuthException(Handler handler, int cmdType, RequestParams params, int seqId) {
		// Reads the user saved under SP_USER_INFO_FLAG through mContext. The same handler is
		// passed on, so the retried request answers the screen that made it.
		UserData user = SharedPrefUtils.getObject(mContext, "SP_USER_INFO_FLAG", UserData.class);
		// With no stored user nobody can sign in again; the 400 reply still reaches the screen.
		if (user != null) {
			reqQuickLoginData(handler, user, params, cmdType);
		}
	}
	
	// After a successful quick login, resend the request that failed authentication
	@Override
	public void onReceiveQuickLoginData(Handler handler, int cmdType, RequestParams params, int fromCmdType, Object obj) {
		// The cast throws ClassCastException if obj is not a ResponseData. A null reply or a
		// non-zero errorcode ends here: the failed request is not resent and nothing is posted
		// from this method.
		ResponseData loginData = (ResponseData)obj;
		if (loginData == null || loginData.getErrorcode() != 0) {
			return;
		}
		// Resends params exactly as they were first built, calling the engine directly instead of
		// the public wrappers, so values such as md5-hashed passwords are not hashed a second
		// time. The int each engine call returns is discarded.
		switch(fromCmdType) {
		case 105:
			MainHttpEngine.getInstance(this).reqRegistData(handler, params);
			break;
		case 110:
			MainHttpEngine.getInstance(this).reqModifyPasswdData(handler, params);
			break;
		case 111:
			MainHttpEngine.getInstance(this).reqLogoutData(handler, params);
			break;
		case 112:
			MainHttpEngine.getInstance(this).loadUnionListData(handler, params);
			break;
		case 113:
			MainHttpEngine.getInstance(this).loadUnionDetailData(handler, params);
			break;
		case 114:
			MainHttpEngine.getInstance(this).loadCommentData(handler, params);
			break;
		case 115:
			MainHttpEngine.getInstance(this).loadProductListData(handler, params);
			break;
		case 116:
			MainHttpEngine.getInstance(this).loadProductDetailData(handler, params);
			break;
		case 117:
			MainHttpEngine.getInstance(this).loadOrderConfirmData(handler, params);
			break;
		case 118:
			MainHttpEngine.getInstance(this).loadOrderPayData(handler, params);
			break;
		case 120:
			MainHttpEngine.getInstance(this).loadQRcodeData(handler, params);
			break;
		case 121:
			MainHttpEngine.getInstance(this).loadOrderListData(handler, params);
			break;
		case 122:
			MainHttpEngine.getInstance(this).loadServiceListData(handler, params);
			break;
		case 123:
			MainHttpEngine.getInstance(this).reqServiceCommentData(handler, params);
			break;
		case 124:
			MainHttpEngine.getInstance(this).reqUserInfoData(handler, params);
			break;
		case 125:
			MainHttpEngine.getInstance(this).loadCarListData(handler, params);
			break;
		case 126:
			MainHttpEngine.getInstance(this).reqCarAddData(handler, params);
			break;
		case 127:
			MainHttpEngine.getInstance(this).reqCarDelData(handler, params);
			break;
		case 128:
			MainHttpEngine.getInstance(this).reqFeedBackData(handler, params);
			break;
		case 129:
			MainHttpEngine.getInstance(this).getPromoteListData(handler, params);
			break;
		case 130:
			MainHttpEngine.getInstance(this).reqApplyPromoteWithdrawData(handler, params);
			break;
		case 131:
			MainHttpEngine.getInstance(this).getPromoteCodeData(handler, params);
			break;
		case 132:
			MainHttpEngine.getInstance(this).reqApplyPromoteBankData(handler, params);
			break;
		case 133:
			MainHttpEngine.getInstance(this).getBankData(handler, params);
			break;
		case 134:
			MainHttpEngine.getInstance(this).getBankCaptchaData(handler, params);
			break;
		// Any fromCmdType not listed above is ignored, and its original request is not resent.
		default:
			break;
		}
	}

    /**
     * Posts the reply to the caller's Handler, with what and obj as the engine supplied them,
     * using a Message taken from Message.obtain's pool. A null handler drops the reply without
     * notice. Each success callback after this one repeats exactly these steps.
     */
    public void onReceiveVersionData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveVersionDataError(Handler handler, int errorType, String errorServiceError) {
	}
	
    public void onReceiveWeatherData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveWeatherDataError(Handler handler, int errorType, String errorServiceError) {
	}

    public void onReceiveTrafficData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveTrafficDataError(Handler handler, int errorType, String errorServiceError) {
	}	

    public void onReceiveRegistCaptchaData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveRegistCaptchaDataError(Handler handler, int errorType, String errorServiceError) {
	}
	
    /**
     * The registration reply is only passed on; the controller keeps nothing from it.
     */
    public void onReceiveRegistData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveRegistDataError(Handler handler, int errorType, String errorServiceError) {
	}
	
    /**
     * Login replies are not stored here. Any saving of the user under SP_USER_INFO_FLAG happens
     * outside this class.
     */
    public void onReceiveLoginData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveLoginDataError(Handler handler, int errorType, String errorServiceError) {
	}
	
    public void onReceiveForgetData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveForgetDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceiveForgetCaptchaData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveForgetCaptchaDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceiveLogoutData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveLogoutDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceiveModifyPasswdData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveModifyPasswdDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	/**
	 * The controller keeps no paging state, so a screen carries its own page number into the next
	 * loadUnionListData call.
	 */
	public void onReceiveUnionListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveUnionListDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceiveUnionDetailData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveUnionDetailDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceiveProductListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveProductListDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveProductDetailData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveProductDetailDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveUnionCommnetData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveUnionCommnetDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveOrderConfirmData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveOrderConfirmDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveOrderPayData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveOrderPayDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveOrderPaySuccessData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveOrderPaySuccessDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveQRcodeData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveQRcodeDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveOrderListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveOrderListDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveServiceListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveServiceListDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveServiceCommentData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveServiceCommentDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveUserInfoData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveUserInfoDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveCarListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveCarListDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveCarAddData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveCarAddDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveCarDelData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveCarDelDataError(Handler handler, int errorType, String errorServiceError) {
	}

	public void onReceiveFeedBackData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveFeedBackDataError(Handler handler, int errorType, String errorServiceError) {
	}	
	

	/**
	 * As with the union list, the next page number for loadPromoteListData comes from the caller,
	 * not from here.
	 */
	public void onReceivePromoteListData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceivePromoteListDataError(Handler handler, int errorType, String errorServiceError) {
	}	

	public void onReceivePromoteWithdrawData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceivePromoteWithdrawDataError(Handler handler, int errorType, String errorServiceError) {
	}	
	
	public void onReceivePromoteCodeData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceivePromoteCodeDataError(Handler handler, int errorType, String errorServiceError) {
	}	
	
	public void onReceiveModifyBankData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveModifyBankDataError(Handler handler, int errorType, String errorServiceError) {
	}	
	
	public void onReceiveBankData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveBankDataError(Handler handler, int errorType, String errorServiceError) {
	}	
	
	/**
	 * The controller keeps no copy of any reply. Once posted, obj is left to the receiving
	 * handler.
	 */
	public void onReceiveBankCaptchaData(Handler handler, int what, Object obj) {
		if (handler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			handler.sendMessage(m);
		}
	}

	public void onReceiveBankCaptchaDataError(Handler handler, int errorType, String errorServiceError) {
	}

}
