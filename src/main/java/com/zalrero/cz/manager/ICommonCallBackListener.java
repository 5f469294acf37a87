/*
 * Callback contract through which request results are delivered, with every call carrying a
 * Handler and an int id. Apart from onReceiveQuickLoginData and onAuthException, every result
 * comes as a pair of callbacks. The success callback gets the payload as an untyped Object, and
 * the error callback gets a String message. An implementation therefore casts obj to the type the
 * matching response produces before use.
 */
package com.zalrero.cz.manager;

import android.os.Handler;

import com.zalrero.cz.net.RequestParams;

public interface ICommonCallBackListener {
	/**
	 * Login and logout results; the error form gets only a message string, so no exception object
	 * reaches the listener.
	 */
	public void onReceiveLoginData(Handler handler, int id, Object obj);
	public void onReceiveLoginDataError(Handler handler, int id, String error);
	public void onReceiveLogoutData(Handler handler, int id, Object obj);
	public void onReceiveLogoutDataError(Handler handler, int id, String error);
	public void onReceiveCarListData(Handler handler, int id,Object obj);
	public void onReceiveCarListDataError(Handler handler, int id,String error);
	public void onReceiveCarAddData(Handler handler, int id,Object obj);
	public void onReceiveCarAddDataError(Handler handler, int id,String error);
	public void onReceiveCarDelData(Handler handler, int id,Object obj);
	public void onReceiveCarDelDataError(Handler handler, int id,String error);
	/**
	 * The only result with no error twin; besides the payload it receives the RequestParams and an
	 * int tag, so the listener can tell which request it answers.
	 */
	public void onReceiveQuickLoginData(Handler handler, int id,RequestParams params,int tag,Object obj);
	/**
	 * The order results come as four pairs, for list, confirm, pay and pay success, with the same
	 * Object and String shapes.
	 */
	public void onReceiveOrderListData(Handler handler, int id,Object obj);
	public void onReceiveOrderListDataError(Handler handler, int id,String error);
	public void onReceiveOrderConfirmData(Handler handler, int id,Object obj);
	public void onReceiveOrderConfirmDataError(Handler handler, int id,String error);
	public void onReceiveOrderPayData(Handler handler, int id,Object obj);
	public void onReceiveOrderPayDataError(Handler handler, int id,String error);
	public void onReceiveOrderPaySuccessData(Handler handler, int id,Object obj);
	public void onReceiveOrderPaySuccessDataError(Handler handler, int id,String error);
	public void onReceiveRegistData(Handler handler, int id,Object obj);
	public void onReceiveRegistDataError(Handler handler, int id,String error);
	public void onReceiveForgetData(Handler handler, int id,Object obj);
	public void onReceiveForgetDataError(Handler handler, int id,String error);
	public void onReceiveUserInfoData(Handler handler, int id,Object obj);
	public void onReceiveUserInfoDataError(Handler handler, int id,String error);
	/**
	 * Called for an authentication failure instead of the usual error callback; params and
	 * the task's seqId are included.
	 */
	public void onAuthException(Handler handler, int id,RequestParams params,int seqId);
	/**
	 * Registration and password-reset captcha results have separate pairs, and bank captcha has
	 * its own pair further down, so each flow is told apart by which method is called.
	 */
	public void onReceiveRegistCaptchaData(Handler handler, int id,Object obj);
	public void onReceiveRegistCaptchaDataError(Handler handler, int id,String error);
	public void onReceiveForgetCaptchaData(Handler handler, int id,Object obj);
	public void onReceiveForgetCaptchaDataError(Handler handler, int id,String error);
	public void onReceiveVersionData(Handler handler, int id,Object obj);
	public void onReceiveVersionDataError(Handler handler, int id,String error);
	public void onReceiveFeedBackData(Handler handler, int id,Object obj);
	public void onReceiveFeedBackDataError(Handler handler, int id,String error);
	public void onReceiveModifyPasswdData(Handler handler, int id,Object obj);
	public void onReceiveModifyPasswdDataError(Handler handler, int id,String error);
	/**
	 * Bank and promotion results; a list payload arrives as a single Object, so the listener must
	 * cast any collection inside it.
	 */
	public void onReceiveBankData(Handler handler, int id,Object obj);
	public void onReceiveBankDataError(Handler handler, int id,String error);
	public void onReceiveModifyBankData(Handler handler, int id,Object obj);
	public void onReceiveModifyBankDataError(Handler handler, int id,String error);
	public void onReceivePromoteCodeData(Handler handler, int id,Object obj);
	public void onReceivePromoteCodeDataError(Handler handler, int id,String error);
	public void onReceivePromoteWithdrawData(Handler handler, int id,Object obj);
	public void onReceivePromoteWithdrawDataError(Handler handler, int id,String error);
	public void onReceivePromoteListData(Handler handler, int id,Object obj);
	public void onReceivePromoteListDataError(Handler handler, int id,String error);
	public void onReceiveBankCaptchaData(Handler handler, int id,Object obj);
	public void onReceiveBankCaptchaDataError(Handler handler, int id,String error);
	/**
	 * From here, each result again comes as a success and error pair. None of these callbacks
	 * receives the RequestParams of its request, unlike the quick-login and auth callbacks.
	 */
	public void onReceiveWeatherData(Handler handler, int id,Object obj);
	public void onReceiveWeatherDataError(Handler handler, int id,String error);
	public void onReceiveTrafficData(Handler handler, int id,Object obj);
	public void onReceiveTrafficDataError(Handler handler, int id,String error);
	public void onReceiveProductListData(Handler handler, int id,Object obj);
	public void onReceiveProductListDataError(Handler handler, int id,String error);
	public void onReceiveProductDetailData(Handler handler, int id,Object obj);
	public void onReceiveProductDetailDataError(Handler handler, int id,String error);
	public void onReceiveUnionListData(Handler handler, int id,Object obj);
	public void onReceiveUnionListDataError(Handler handler, int id,String error);
	public void onReceiveUnionCommnetData(Handler handler, int id,Object obj);
	public void onReceiveUnionCommnetDataError(Handler handler, int id,String error);
	public void onReceiveQRcodeData(Handler handler, int id,Object obj);
	public void onReceiveQRcodeDataError(Handler handler, int id,String error);
	public void onReceiveServiceCommentData(Handler handler, int id,Object obj);
	public void onReceiveServiceCommentDataError(Handler handler, int id,String error);
	public void onReceiveUnionDetailData(Handler handler, int id,Object obj);
	public void onReceiveUnionDetailDataError(Handler handler, int id,String error);
	public void onReceiveServiceListData(Handler handler, int id,Object obj);
	public void onReceiveServiceListDataError(Handler handler, int id,String error);
	
}
