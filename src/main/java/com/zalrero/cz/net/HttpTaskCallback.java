/*
 * Routes the results of numbered network commands to one ICommonCallBackListener. onDealData
 * passes a non-null result to the listener method that matches its command type, and
 * onDealHttpException does the same for failures, but only for some commands. onAuthException
 * forwards authentication failures unchanged. One shared static instance holds the listener:
 * getInstance creates it on the first call, setICommonCallBackListener swaps the target later, and
 * destroy clears the shared reference so the next getInstance builds a new object. No dispatch
 * checks the listener for null, so one must be supplied before any result arrives.
 */
package com.zalrero.cz.net;

import android.os.Handler;

import com.zalrero.cz.manager.ICommonCallBackListener;

/** @brief 支线公共消息回调类
 */
public class HttpTaskCallback {

	private static final String TAG = "HttpTaskCallback";

	// 消息体参数
	public static int guid = 0;
	public static final String PacketKey_ServantName = "dloader";
	public static final String PacketKey_ReqHeader = "reqHeader";
	public static final String PkgEncodeName = "UTF-8";
	private static final int ResponseCode_SUCCESS = 0;

	/**
	 * Shared instance handed out by getInstance; it is null before the first call and again after
	 * destroy.
	 */
	private static HttpTaskCallback instance = null;
	/**
	 * Target of every dispatch in this class; it can be replaced at any time through the setter.
	 */
	private ICommonCallBackListener listener = null;

	/**
	 * Private, so objects are created only through getInstance.
	 */
	private HttpTaskCallback(ICommonCallBackListener listener) {
		this.listener = listener;
	}

	public void setICommonCallBackListener(ICommonCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears only the static reference; this object keeps its listener, so a caller still holding
	 * it can keep dispatching.
	 */
	public void destroy() {
		instance = null;
	}

	/** @brief 获取单例
	 * @param listener 主动监听
	 * @return 实例
	 */
	protected static HttpTaskCallback getInstance(ICommonCallBackListener listener) {
		// The listener argument is used only when the instance is created. On later calls it is
		// ignored, and the existing instance keeps its listener until setICommonCallBackListener
		// replaces it.
		if (instance == null) {
			instance = new HttpTaskCallback(listener);
		}
		return instance;
	}

	/** @brief 解析网络返回的正确数据并广播
	 * @param cmdType   命令类型
	 * @param obj       数据
	 * @param sender    广播开始者
	 */
	public void onDealData(String servantName, int cmdType, Object obj, Handler sender, RequestParams params, int ptotoId, int extra) {
		// A null result fires no callback, and a cmdType outside 101 to 134 falls through the
		// switch with no effect.
		if (obj != null) {
			switch (cmdType) {
				case 101:
					listener.onReceiveVersionData(sender, cmdType, obj);
					break;

				case 102:
					listener.onReceiveWeatherData(sender, cmdType, obj);
					break;

				case 103:
					listener.onReceiveTrafficData(sender, cmdType, obj);
					break;

				case 104:
					listener.onReceiveRegistCaptchaData(sender, cmdType, obj);
					break;
				case 105:
					listener.onReceiveRegistData(sender, cmdType, obj);
					break;
				case 106:
					listener.onReceiveLoginData(sender, cmdType, obj);
					break;
				case 107:
					listener.onReceiveForgetData(sender, cmdType, obj);
					break;
				case 108:
					listener.onReceiveForgetCaptchaData(sender, cmdType, obj);
					break;
				case 109:
					// Only quick login also passes the request params and protocol id. For
					// example, cmdType 109 calls onReceiveQuickLoginData(sender, 109, params,
					// ptotoId, obj). servantName and extra reach no callback here.
					listener.onReceiveQuickLoginData(sender, cmdType, params, ptotoId,obj);
					break;
				case 110:
					listener.onReceiveModifyPasswdData(sender, cmdType, obj);
					break;
				case 111:
					listener.onReceiveLogoutData(sender, cmdType, obj);
					break;
				case 112:
					listener.onReceiveUnionListData(sender, cmdType, obj);
					break;
				case 113:
					listener.onReceiveUnionDetailData(sender, cmdType, obj);
					break;
				case 114:
					listener.onReceiveUnionCommnetData(sender, cmdType, obj);
					break;
				case 115:
					listener.onReceiveProductListData(sender, cmdType, obj);
					break;
				case 116:
					listener.onReceiveProductDetailData(sender, cmdType, obj);
					break;
				case 117:
					listener.onReceiveOrderConfirmData(sender, cmdType, obj);
					break;
				case 118:
					listener.onReceiveOrderPayData(sender, cmdType, obj);
					break;
				case 119:
					listener.onReceiveOrderPaySuccessData(sender, cmdType, obj);
					break;
				case 120:
					listener.onReceiveQRcodeData(sender, cmdType, obj);
					break;
				case 121:
					listener.onReceiveOrderListData(sender, cmdType, obj);
					break;
				case 122: //维修订单列表
					listener.onReceiveServiceListData(sender, cmdType, obj);
					break;
				case 123: //维修订单评价
					listener.onReceiveServiceCommentData(sender, cmdType, obj);
					break;
				case 124: //用户信息
					listener.onReceiveUserInfoData(sender, cmdType, obj );
					break;
				case 125: //车辆列表
					listener.onReceiveCarListData(sender, cmdType, obj );
					break;
				case 126: //添加车辆
					listener.onReceiveCarAddData(sender, cmdType, obj );
					break;
				case 127: //删除车辆
					listener.onReceiveCarDelData(sender, cmdType, obj );
					break;
				case 128: //意见反馈
					listener.onReceiveFeedBackData(sender, cmdType, obj );
					break;
				case 129: //推广赚钱明细
					listener.onReceivePromoteListData(sender, cmdType, obj);
					break;
				case 130: //推广金额提现
					listener.onReceivePromoteWithdrawData(sender, cmdType, obj);
					break;
				case 131:
					listener.onReceivePromoteCodeData(sender, cmdType, obj);
					break;
				case 132:  //修改银行帐号
					listener.onReceiveModifyBankData(sender, cmdType, obj);
					break;
				case 133:  //银行帐号列表
					listener.onReceiveBankData(sender, cmdType, obj);
					break;
				case 134:  //get修改银行卡校验码
					listener.onReceiveBankCaptchaData(sender, cmdType, obj);
					break;
			}
		}
	}

	/** @brief 处理网络请求返回的失败数据
	 */
	public void onDealHttpException(Handler sender, int cmdType, int errorCode, String errString, int extra) {
		// The error callbacks get this empty ret as their message, not errString, so the listener
		// learns only errorCode.
		String ret = "";
		// Only some commands report failures; codes such as 103 or 109 fall to default and their
		// errors are dropped.
		switch (cmdType) {
			case 101:
				listener.onReceiveVersionDataError(sender, errorCode, ret);
				break;
			case 102:
				listener.onReceiveWeatherDataError(sender, errorCode, ret);
				break;
			case 104:
				listener.onReceiveRegistCaptchaDataError(sender, errorCode, ret);
				break;
			case 105:
				listener.onReceiveRegistDataError(sender, errorCode, ret);
				break;
			case 106:
				listener.onReceiveLoginDataError(sender, errorCode, ret);
				break;
			case 107:
				listener.onReceiveForgetDataError(sender, errorCode, ret);
				break;
			case 108:
				listener.onReceiveForgetCaptchaDataError(sender, errorCode, ret);
				break;
			case 110:
				listener.onReceiveModifyPasswdDataError(sender, errorCode, ret);
				break;
			case 111:
				listener.onReceiveLogoutDataError(sender, errorCode, ret);
				break;
			case 112:
				listener.onReceiveUnionListDataError(sender, errorCode, ret);
				break;
			case 113:
				listener.onReceiveUnionDetailDataError(sender, errorCode, ret);
				break;
			case 115:
				listener.onReceiveProductListDataError(sender, errorCode, ret);
				break;
			case 116:
				listener.onReceiveProductDetailDataError(sender, errorCode, ret);
				break;
			case 134:
				listener.onReceiveBankCaptchaDataError(sender, errorCode, ret);
				break;
			default:
				break;
		}
	}

	/** 权限验证错误
	 * @param sender 发出广播者
	 */
	public void onAuthException(Handler sender, int cmdType, RequestParams params, int extra) {
		// Forwarded for every cmdType, unlike the data and error paths; this is the only path that
		// hands extra on to the listener.
		listener.onAuthException(sender, cmdType, params, extra);
	}

}
