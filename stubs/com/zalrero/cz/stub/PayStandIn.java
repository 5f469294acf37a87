/*
 * Stand-in for the WeChat Pay and Alipay SDKs, billing services that are not rebuilt here. It
 * takes the payment request the backend prepared and always answers unpaid.
 */
package com.zalrero.cz.stub;

import android.app.Activity;
import android.util.Log;

public class PayStandIn {

	/** Returns whether the payment went through: never, here. */
	public static boolean pay(Activity activity, String payment, String payInfo) {
		Log.i("PayStandIn", payment + " payment not made: " + payInfo);
		return false;
	}
}
