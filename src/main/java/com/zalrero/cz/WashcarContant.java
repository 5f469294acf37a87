package com.zalrero.cz;

/**
 * Addresses and keys the app talks to. Every address is built from one setting, the system
 * property "washcar.server" (default http://127.0.0.1:8899), which points at this machine: the
 * backend, the weather and traffic services and the image store are all answered there.
 */
public class WashcarContant {

	public static final String SERVER_IP = System.getProperty("washcar.server", "http://127.0.0.1:8899");

	public static final String BAIDU_WEATHER_API = SERVER_IP + "/baidu/weather";

	public static final String BAIDU_TRAFFIC_API = SERVER_IP + "/baidu/traffic";

	/** Prefix of user and merchant image keys. */
	public static final String QINIU_URL = SERVER_IP + "/qiniu/";

	/** Prefix of product picture keys. */
	public static final String PRODUCT_PIC = SERVER_IP + "/product/";

	/** A promote QR code holds this address followed by the user's promote id. */
	public static final String PROMOTE_URL = SERVER_IP + "/promote/";

	public static final String APP_ID = "washcar";

	/** Compared with the published version; a larger one offers an update. */
	public static final int APP_VERSION = 1;

	public static final String BAIDU_API_AK = "washcar";
}
