/*
 * Startup screen that sets up local storage and then routes the user to the guide, home, or an
 * order-waiting screen. onCreate opens the "xncust" database, stores the app id, shows the launch
 * image and reads the ad picture path and display time from ConfigMdl. init, run from onStart,
 * picks the route. A first start goes to the guide, while a stored last order triggers
 * QueryOrderState, which may chain GetSystemParameterTask before opening OrderWaitingActivity.
 * Each route is a Runnable posted on mHandler that finishes this activity.
 */
package com.obsatix.xiaoniu.cust;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;

/**
 * @Description 程序启动时显示的Activity
 * @Filename SplashActivity.java
 */
public class SplashActivity extends XNActivity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	boolean isFirstIn = false;
	private Drawable adPic = null;
	
	/**
	 * Static, so a value read from adShowTimer stays in force for the process. It is in
	 * milliseconds, while the config value is in seconds.
	 */
	private static long SPLASH_DELAY_MILLIS=1000;

	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final String TAG = "SplashActivity";

	private String orderId = null;
	private String shopStr = null;
	private String orderSendType = null;
	private String tijiaosj = null;
	/**
	 * Set when init starts; the async callbacks subtract it so the splash lasts
	 * SPLASH_DELAY_MILLIS in total, however long the requests took.
	 */
	long timeStartAsyncTask = 0;

	
	private RelativeLayout mainLayout;

	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handler:跳转到不同界面
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
	};
	
	/**
	 * If no ad picture was decoded, the launch image stays as the background.
	 */
	Runnable showAdPic = new Runnable(){
		public void run(){
			Log.i(TAG, "now switch to AD pic");
			if (adPic != null){
				mainLayout.setBackgroundDrawable(adPic);
			}
		}
	};

	Runnable goHome = new Runnable() {
		public void run(){
			Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
			Bundle bundle = new Bundle(); 
		    bundle.putString("originActivity","SplashActivity");
		    intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	};

	Runnable goGuide = new Runnable() {
		public void run(){
			Intent intent = new Intent(SplashActivity.this, Guide_zActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * tijiaosj comes from QueryOrderState's server reply, while the other three order values come
	 * from ConfigMdl in init.
	 */
	Runnable goOrderWaiting = new Runnable() {
		public void run(){
			Intent intent = new Intent(SplashActivity.this, OrderWaitingActivity.class);
			// 传值
			Bundle bundle = new Bundle(); // key-value 对
			bundle.putString("OrderID",orderId);	
			bundle.putString("shopStr",shopStr);
			bundle.putString("OrderSendType", orderSendType);
			bundle.putString("tijiaosj",tijiaosj);
			bundle.putString("flag","SplashActivity");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();			
		}
	};			
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Created before the ConfigMdl reads that follow in this method and in init.
		XNDb.createDb(this, "xncust");
		
		// 设定appId
		ConfigMdl.saveVal("AppId", "1101");

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		String filePath = null;

		mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		mainLayout.setBackgroundResource(R.drawable.startpage_luncher);
		
		try {
			filePath = ConfigMdl.getVal("adPicPath");
			String splashDelaySec =  ConfigMdl.getVal("adShowTimer");
			Log.i(TAG, "splashDelaySec=" + splashDelaySec);
			if (Valid.notEmpty(splashDelaySec)){
				// adShowTimer "3" gives 3000 ms. A non-numeric value throws NumberFormatException,
				// which is caught below, and the delay keeps its previous value.
				SPLASH_DELAY_MILLIS = Long.parseLong(splashDelaySec)*1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (filePath != null && filePath.length() > 0){
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			// A missing or undecodable file keeps the launch image.
			if (bitmap != null)
				adPic = bd;
		} 
	}

	/**
	 * 初始化
	 */
	private void init() {

		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		timeStartAsyncTask = System.currentTimeMillis();
		// 取得相应的值，如果没有该值(第一次启动) ,说明还未写入，用true作为默认值；
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if (!isFirstIn) {

			// 获取上次订单号码
			orderId = ConfigMdl.getVal("lastOrderId");
			shopStr = ConfigMdl.getVal("lastShopStr");
			orderSendType = ConfigMdl.getVal("lastSendType");

			// All three stored values must be non-empty for the order to be checked. Otherwise the
			// ad shows at 1.5 s and home opens at SPLASH_DELAY_MILLIS + 1000, which is 4000 ms for
			// a 3 s timer.
			if (Valid.notEmpty(orderId) && Valid.notEmpty(shopStr) && Valid.notEmpty(orderSendType)) {
				new QueryOrderState().execute(orderId);
			} else {
				Log.i(TAG, "now postDelay");
				mHandler.postDelayed(showAdPic, 1500);
				mHandler.postDelayed(goHome, SPLASH_DELAY_MILLIS + 1000);
			}

		} else {
			// A first start waits the delay and then opens the guide, and the ad picture is never
			// shown.
			mHandler.postDelayed(goGuide, SPLASH_DELAY_MILLIS);
		}
	}

	/**
	 * 清空注销信息
	 */
	private void cleanDB() {
		// 清除本地储存的登录、位置和最后订单信息
		ConfigMdl.deleteKey("custbirthday");
		ConfigMdl.deleteKey("custsex");
		ConfigMdl.deleteKey("PhoneNo");
		ConfigMdl.deleteKey("Pass");
		ConfigMdl.deleteKey("SKey");
		ConfigMdl.deleteKey("TokenStr");
		ConfigMdl.deleteKey("TokenExpires");

		ConfigMdl.deleteKey("latitude");
		ConfigMdl.deleteKey("longtitude");
		ConfigMdl.deleteKey("lastLatitude");
		ConfigMdl.deleteKey("lastLongtitude");
		ConfigMdl.deleteKey("homeLatitude");
		ConfigMdl.deleteKey("homeLongtitude");
		ConfigMdl.deleteKey("workLatitude");
		ConfigMdl.deleteKey("workLongtitude");

		// Removing the last-order keys makes the next launch skip QueryOrderState and go straight
		// home.
		ConfigMdl.deleteKey("lastOrderId");
		ConfigMdl.deleteKey("lastShopStr");
		ConfigMdl.deleteKey("lastSendType");

	}
	
	/**
	 * 
	 * @Description 获取系统参数
	 * @ClassName GetSystemParameterTask
	 */
	class GetSystemParameterTask extends AsyncTask<String, Integer, Integer> {
	
		@Override
		protected Integer doInBackground(String... arg0) {
			
			int retVal = 0;
			JSONObject result;
			try {
				Log.d("开始请求系统参数数据","开始请求系统参数数据");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				result = (JSONObject) XNService.reqGk("getXitongcs", reqParams);
				//服务端返回结果不为空，解析
				if(result!=null)
				{
					// A null reply is only logged and still returns 0, so the waiting screen
					// opens.
					SystemParameter.parse(result);//具体的解析函数
					Log.d("开始请求系统参数数据",result.toString());
				}
				else
				{
					Log.d("开始请求系统参数数据","result object null");
				}
			} 
			catch(XNOutOfSessionException ex) 
			{
				retVal = -2;
			}
			catch (XNServiceException e) 
			{
				Log.e("开始请求系统参数数据", "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				retVal = -1;
			}			
			return retVal;
		}
		@Override
		protected void onPostExecute(Integer retVal) {
			// On -1 the waiting screen still opens, with the parameters' defaults.
			if(retVal == 0 || retVal == -1) 
			{	
				// The remaining wait is the delay plus the start time minus now. With a 1000 ms
				// delay and a request that finished 400 ms after init, the screen waits 600 ms
				// more; a slower request gives 0 and navigates at once.
				long remainTime = SPLASH_DELAY_MILLIS + timeStartAsyncTask - System.currentTimeMillis();
				if (remainTime <= 0) remainTime = 0;
				mHandler.postDelayed(goOrderWaiting, remainTime);
			} 
			else if(retVal == -2) 
			{
				cleanDB();
				long remainTime = SPLASH_DELAY_MILLIS + timeStartAsyncTask - System.currentTimeMillis();
				if (remainTime <= 0) remainTime = 0;
				mHandler.postDelayed(goHome, remainTime);
			} 
		}
	}	

	
	/**
	 * 开始订单查询请求
	 * @Description 开始订单查询请求
	 * @ClassName QueryOrderState
	 */
	class QueryOrderState extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * zhuangtai starts at 0, so a null server reply still ends with retVal 0 and takes the
		 * default branch home.
		 */
		Long zhuangtai = 0L;
		int retVal = -99;
		String shangdianbh = null;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String mDingdanBH = params[0];

				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("dingdanbh", mDingdanBH);
				Object results = XNService.reqGk("getDingdan", reqParams);
				if (results != null) {
					JSONObject obj = (JSONObject) results;
					zhuangtai = (Long) obj.get("dingdanzt");
					tijiaosj = (String) obj.get("tijiaosj");
					try {
						// A failed cast of shangdianbh is ignored here and leaves the field null.
						shangdianbh = (String) obj.get("shangdianbh");
					} catch (Exception e) {

					}
				}
				retVal = 0;
			} catch (XNOutOfSessionException e) {
				retVal = -2;
			} catch (XNServiceException e) {
				Log.e("开始请求系统参数数据", "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				retVal = -1;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Reads the field retVal, which holds the same value as the result parameter. Both
				// failure kinds go home; only a login taken elsewhere (-2) clears stored data, so a
				// failed request (-1) keeps the login and the order for the next launch.
				if(retVal == -2 || retVal == -1) {
					if (retVal == -2)
						cleanDB();
					long remainTime = SPLASH_DELAY_MILLIS + timeStartAsyncTask - System.currentTimeMillis();
					if (remainTime <= 0) remainTime = 0;
					mHandler.postDelayed(goHome, remainTime);
					finish();
				} else if(retVal == 0) {
					// Only status 1 leads toward the waiting screen, through the system-parameter
					// fetch; any other status goes home after the remaining delay.
					switch (zhuangtai.intValue()) {
						case 1 :
							new GetSystemParameterTask().execute(); //获取系统参数
							break;						
						default:
						{
							long remainTime = SPLASH_DELAY_MILLIS + timeStartAsyncTask - System.currentTimeMillis();
							if (remainTime <= 0) remainTime = 0;
							mHandler.postDelayed(goHome, remainTime);
						}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
