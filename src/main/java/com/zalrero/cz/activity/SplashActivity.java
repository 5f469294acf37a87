/*
 * Runs the launch screen: after a short post it makes sure the bundled database can be opened,
 * schedules an 800 ms check that starts automatic login, and starts a location request with a 12 s
 * timeout. Every step then runs through splashHandler on the main thread. The timer message leads
 * to checkAccount, whose login reply stores the user and requests the order list. That reply
 * stores the first order and opens the home screen. The location fix and the timeout both write a
 * LocationData under the same preference key, and the aMapLocation field decides which one wins.
 */
package com.zalrero.cz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalrero.cz.R;
import com.zalrero.cz.WashcarApplication;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.ResponseData;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.manager.MainLogicController;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.ExitUtils;
import com.zalrero.cz.utils.JsonUtils;
import com.zalrero.cz.utils.SharedPrefUtils;
import com.zalrero.cz.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SplashActivity extends BaseActivity implements AMapLocationListener
{
	/**
	 * These two codes are sent by this activity to itself as delayed empty messages, so msg.obj is
	 * null when they are handled.
	 */
	private static final int MSG_SPLASH_WAIT = 1;
	private static final int MSG_LOCATION_FAIL = 2;
	
	private LocationManagerProxy aMapLocManager = null;
    /**
     * Stays null until the first non-null fix arrives; MSG_LOCATION_FAIL writes the default
     * location only while it is still null.
     */
    private AMapLocation aMapLocation;// 用于判断定位超时
	
	private static Context mContext;
	private ConnectivityManager mConnectManager;
	private SharedPreferences mSharePref;
	
	private MainLogicController mMainController;
	
	/**
	 * Kept from the stored account because the user object rebuilt from the login reply is saved
	 * over the stored one, and this value is put back into it first.
	 */
	private String passwordStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		setContentView(R.layout.splash_layout);
		 
		mContext = WashcarApplication.getInstance().getContext();
		mSharePref = WashcarApplication.getInstance().getSharePref();
		mConnectManager = WashcarApplication.getInstance().getConnectManager();
		mMainController = WashcarApplication.getInstance().getMainController();
		
		ExitUtils.getInstance().addActivity(this);
		
		MobclickAgent.updateOnlineConfig(mContext);
		 
		// The posted task runs after onCreate returns, so the splash layout is set before the
		// database copy runs on the main thread.
		splashHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// 初始化应用数据
				initSplash();
			}
		}, 10L);
	}
	 
	// 应用数据初始化
	public void initSplash()
	{
		// 初始化数据库
		initDataBase();
		// 等待800毫秒后启动验证和首页加载
		splashHandler.sendEmptyMessageDelayed(MSG_SPLASH_WAIT, 800L);
		// 开始定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
        // Fixes are delivered to this activity's onLocationChanged(AMapLocation).
        aMapLocManager.requestLocationData("lbs", -1L, 10.0F, this);
		// 12秒后定位超时
		splashHandler.sendEmptyMessageDelayed(MSG_LOCATION_FAIL, 12000L);
	}
	
	// 验证账号
	private void checkAccount()
	{
		// No saved account means automatic login is skipped and the login screen opens at once.
		UserData userData = SharedPrefUtils.getObject(mContext, "SP_USER_INFO_FLAG", UserData.class);
		if(userData != null)
		{
			passwordStr = userData.getPassword();
			
			// The reply is handled in splashHandler under MSG_LOGIN_REQ_OK.
			mMainController.reqLoginData(splashHandler, userData);
		}
		else
		{
			toLogin();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	    ExitUtils.getInstance().delActivity(this);
	}
	
	/**
	 * 创建数据库
	 */
	private void initDataBase()
	{
		// The asset is copied only when a read-only open of the database path fails, so an
		// existing database is never overwritten.
		boolean dbExist = checkDataBaseExist();
		if (dbExist)
		{
			// 数据库已存在
		}
		else
		{
			try
			{
				// 确保/data/data/APP_PACKAGE_NAME/databases目录存在
				File dir = new File("//data/data/com.zalrero.cz/databases/");
				if (!dir.exists()) dir.mkdirs();
				// 得到数据库的路径
				File dbf = new File("//data/data/com.zalrero.cz/databases/cedadacz");
				if (dbf.exists())
				{
					// 存在则删除
					dbf.delete();
				}
				// 得到assets目录下准备好的数据库文件
				InputStream is = mContext.getAssets().open("cedadacz");
				String outFileName = "//data/data/com.zalrero.cz/databases/" + "cedadacz";
				OutputStream os = new FileOutputStream(outFileName);
				
				// 数据库拷贝
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((length = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, length);
				}
				// 关闭文件流
				os.flush();
				os.close();
				is.close();
				
				SQLiteDatabase.openOrCreateDatabase(dbf, null).close();
			}
			catch (IOException e)
			{
				// Any copy failure becomes an Error, which ends the launch instead of continuing
				// without a database.
				throw new Error("\u6570\u636e\u5e93\u521b\u5efa\u5931\u8d25");
			}
		}
	}
	
	private boolean checkDataBaseExist()
	{
		SQLiteDatabase checkDB = null;
		
		try
		{
			String databasePath = "//data/data/com.zalrero.cz/databases/cedadacz";
			// If the open throws, checkDB stays null and the method returns false. A successful
			// open is closed right away and only its success is reported.
			checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
		}
		if (checkDB != null)
		{
			checkDB.close();
		}
		
		return checkDB == null ? false : true;
	}
	
	private static final int MSG_LOGIN_REQ_OK = 106;
	private static final int MSG_ORDER_CHECK_REQ_OK = 121;
	
	private Handler splashHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only the two request replies carry a ResponseData; for the timer messages this is
			// null and is not read.
			ResponseData responsedata = (ResponseData) msg.obj;
			
			switch(msg.what)
			{
			case MSG_SPLASH_WAIT:
				// With no network the login is never tried: the wireless settings screen opens and
				// the splash finishes.
				if(CommUtils.isNetworkAvailable(SplashActivity.mContext))
				{
					checkAccount();
				}
				else
				{
					CommUtils.toast(SplashActivity.this, R.string.net_status_fail);
					
					// 直接跳转到设置页面
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
					finish();
				}
				break;
			case MSG_LOGIN_REQ_OK:
				// An error code of 0 means success. A null reply or any other code shows the
				// password error and goes to the login screen.
				if(responsedata != null && responsedata.getErrorcode() == 0)
				{
					// 读取登录信息
					UserData userData = JsonUtils.fromJson(responsedata.getData().toJSONString(), UserData.class);
					userData.setPassword(passwordStr);
					
					SharedPrefUtils.setObject(SplashActivity.this, "SP_USER_INFO_FLAG", userData);
					
					// 加载订单列表
					mMainController.loadOrderListData(splashHandler, "1");
				}
				else
				{
					CommUtils.toast(SplashActivity.this, R.string.user_password_error);
					
					toLogin();
				}
				break;
			case MSG_ORDER_CHECK_REQ_OK:
				// A failed or null reply leaves the stored order entry untouched, but the home
				// screen still opens below.
				if(responsedata != null && responsedata.getErrorcode() == 0)
				{
					//获取订单列表数据
					String orderListStr = responsedata.getData().getString("orderlist");
					List<OrderAuthData> orderList = JsonUtils.fromJsonList(orderListStr, OrderAuthData.class);
					if(orderList != null && orderList.size() > 0)
					{
						// Only the first order is kept. An empty or missing list clears the entry
						// by storing null.
						SharedPrefUtils.setObject(mContext, "SP_ORDER_AUTH_FLAG", orderList.get(0));
					}
					else
					{
						SharedPrefUtils.setObject(mContext, "SP_ORDER_AUTH_FLAG", null);
					}
				}
				toHome();
				break;
			case MSG_LOCATION_FAIL:
				// This message always fires after 12 s, even if a fix has already been stored, so
				// it must act only when no fix arrived.
				if(aMapLocation == null)
				{
					stopLocation();
					// 如果定位失败使用默认位置
                    LocationData dData = new LocationData();
                    dData.setCityname("\u6c88\u9633");
                    dData.setCityid("210100");
                    dData.setAreaid("210102");
                    dData.setManual(false);
                    dData.setLat(41.794544);
                    dData.setLng(123.395219);
                    SharedPrefUtils.setObject(mContext, "SP_LOCATION_INFO_FLAG", dData);
				}
				break;
			}
		};
	};
	
	private void toHome()
	{
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void toLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onLocationChanged(AMapLocation loc)
	{
		if (loc != null)
		{
			aMapLocation = loc;
			// 获取定位结果
			Double geoLat = loc.getLatitude();
			Double geoLng = loc.getLongitude();
			
			// 存入默认SharedPreferences，以供后续使用
            LocationData dData = new LocationData();
            dData.setCityname(loc.getCity());
            // The city id is the first four characters of the area code plus "00", e.g. "210102"
            // gives "2101" + "00" = "210100". When the area code is null, the city id is left
            // unset.
            if(loc.getAdCode() != null)
            {
            	String cityid = StringUtils.left(loc.getAdCode(), 4);
            	dData.setCityid(cityid + "00");
            }
            dData.setAreaid(loc.getAdCode());
            dData.setManual(false);
            dData.setLat(geoLat);
            dData.setLng(geoLng);
            SharedPrefUtils.setObject(mContext, "SP_LOCATION_INFO_FLAG", dData);
            // One fix is asked for (minTime -1), so the listener is released once it arrives.
            stopLocation();
		}
	}
	
	//地址变化回调
	@Override
	public void onLocationChanged(Location location) {
		
	}

	//状态变化回调
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	//provider 开启时回调
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	//provider 关闭时回调
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	private void stopLocation()
    {
        // Setting the field to null makes any later call a no-op.
        if(aMapLocManager != null)
        {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }
}
