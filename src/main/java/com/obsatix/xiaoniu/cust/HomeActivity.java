/*
 * Runs the home screen: a Baidu map whose centre marks the chosen delivery point, a sliding side
 * menu, shortcuts for the saved home and work addresses, and a button that opens
 * TextOrder_zActivity. Whenever the centre settles, the point is reverse-geocoded, shown in a
 * floating popup above the centre and saved in ConfigMdl under the "last" keys. The centre can
 * settle after a drag, an animation, a location result or a shortcut. That point is then used to
 * query nearby shops, and getShopsHandler draws the answer as markers plus a count banner.
 * ConfigMdl is the shared state: the "last", "home" and "work" coordinates are integer microdegree
 * strings, while "latitude" and "longtitude" hold the device position in plain degrees. The flags
 * isFirstLoc, isRequest and shipTag decide how each location result moves the map, and AsyncTasks
 * fetch saved addresses, an advertising picture and shops, with ShareSDK sharing offered from the
 * menu.
 */
package com.obsatix.xiaoniu.cust;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenStartListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;
import com.obsatix.xiaoniu.cust.comm.Util;
import com.obsatix.xiaoniu.view.MarqueeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONStyle;
import net.minidev.json.JSONValue;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * The activity is also the ShareSDK PlatformActionListener, whose callbacks forward to mHandler,
 * and a Handler.Callback that only receives the delayed message posted after the share image is
 * prepared.
 */
public class HomeActivity extends SlidingFragmentActivity implements
		PlatformActionListener,Handler.Callback
{
  
	private LinearLayout btnMenu;

	private CharSequence mTitle;
	/**
	 * Coordinates handed in through the launching intent's "Latitude" and "Longitude" extras, in
	 * microdegrees; zero on either means no address was supplied.
	 */
	long reLatitude;
	long reLongitude;
	private BDLocation location;

	/**
	 * Holds one marker per nearby shop; getShopsHandler clears and refills it on every shop query.
	 */
	MyItemizedOverlay shopsOverlay = null;
	BMapManager mBMapMan = null;
	Boolean isFirstLoc = true;
	/**
	 * Static, so the two-second back-to-exit window is kept across instances within the same
	 * process.
	 */
	private static long exitTime = 0;
	private SlidingMenu sm;
	private Button callShopToSwitchButton;
    private LinearLayout btnLogin;
    private String city;
    private String province;
    
    LocationData locData = null;
    LocationData shopLocData = null;
    /**
     * Static so that the static getPosition can issue reverse-geocode requests; the listener set
     * in showBaiduMap handles every result.
     */
    static MKSearch mkSerach;

    
    private ImageView homeAddrToSwitchButton;
    private ImageView businessAddrToSwitchButton;
    private RelativeLayout homeAddrBackground;
    private RelativeLayout businessAddrBackground;
    
   LayoutInflater centerInflater;
   PopupWindow centerPopWindow;
   View centerPopView;
   TextView locationNameTextView;
   TextView locationTipsTextView;
   /**
    * closeCenterPopTimer keeps the centre popup hidden while the side menu opens;
    * openCenterPopTimer cancels it and re-shows the popup once the menu has closed.
    */
   CountDownTimer closeCenterPopTimer;
   CountDownTimer openCenterPopTimer;
	MyMapView mMapView;
	private MapController mMapController = null;
	public BDLocationListener myListener;
	/**
	 * Set when the user asks for a new position and none is saved, so the next location result
	 * recentres the map on the device.
	 */
	Boolean isRequest = false;
	Boolean requestOrReturn = true;
	LocationClient mLocClient;
	protected ExitListenerReceiver exitRcv;
	private LocationOverlay myLocationOverlay = null;
	private PopupOverlay mPopupOverlay = null;

	ArrayList<String> poiInfo=new ArrayList<String>();
	private static final String TAG=HomeActivity.class.getSimpleName();
	/**
	 * Ensures the advertising request is sent at most once per activity instance, on the first
	 * geocode result that has both a province and a city.
	 */
	boolean ADDownloadFlag=false;
	View myAddressCurrView;
	/**
	 * Device position in degrees from the latest location result.
	 */
	double myLatitude = 0;
	double myLongitude = 0;
	String shipAddrName;
	String shipAddress;
	/**
	 * Delivery point supplied by another screen through the onStart extras, in microdegrees;
	 * shipTag tells the next location result to move the map there instead of to the device.
	 */
	int shipLocLatitude;
	int shipLocLongitude;
	String shipAddrDetails;
	boolean shipTag=false;
	/**
	 * Tracks whether the side menu has finished closing; set by the opened and closed listeners.
	 */
	boolean isSlideClosed=true;
	/**
	 * True while closeCenterPopTimer runs, so the open-start and open callbacks do not restart it;
	 * cleared when the timer finishes or is cancelled by openCenterPopTimer.
	 */
	boolean isStartCloseCenterPopTimerTag=false;
	private PopupOverlay shopPopView=null;
	private static final String FILE_NAME = "pic.jpg";
	private String path="";
	public static String TEST_IMAGE;
	/**
	 * Display time read from the advertising entry's "xianshisc" field and saved with the picture
	 * path once the download succeeds; -1 until an entry is read.
	 */
	private long showTimer=-1;
	/**
	 * True while a nearby-shop query is running; the order button refuses to go on meanwhile.
	 */
	private boolean isLoadShop=false;
	private MarqueeTextView shopNumView;
	/**
	 * Number of shops from the latest query; the order button requires it to be above zero.
	 */
	private int shopCount=0;
	/**
	 * JSON text of the latest shop list, passed unchanged to the order screen.
	 */
	private String shopStr;
	public static boolean shopOrMypositionTag=false;
	/**
	 * Record which saved-address shortcut set the current centre; the order button clears both.
	 */
	private boolean businessAddrFlag=false;
	private boolean homeAddrFlag=false;

	/* 处理周边商店的查询结果，刷新商店图层和商店数量提示 */
	private Handler getShopsHandler = new Handler()
	{
		// Receives the JSON text produced by GetAroundShops, or null when the query failed or
		// returned nothing, and runs on the UI thread because the handler was created with the
		// activity.
		public void handleMessage(Message msg)
		{
			String result = (String) msg.obj;
			try
			{
				if (shopsOverlay == null)
				{
					shopsOverlay = new MyItemizedOverlay(HomeActivity.this, getResources().getDrawable(R.drawable.shop_red), mMapView);
				}
				shopNumView = (MarqueeTextView) findViewById(R.id.shopNums);
				Log.d(TAG, "移除商店图层:");
				// Old markers are removed first, so each result fully replaces the previous set
				// and a failed query leaves the map without shop markers.
				shopsOverlay.removeAll();
				if (result != null && result.length() > 0)
				{
					// The reply is read as an object whose "shangdianlb" holds the shop list and
					// "chushoupllb" the goods list.
					JSONObject results = (JSONObject) JSONValue.parse(result);
					JSONArray shopArray = (JSONArray) results.get("shangdianlb");
					JSONArray goodsArray = (JSONArray) results.get("chushoupllb");
					Log.d(TAG, "出售商品列表:" + goodsArray);
					// Both the banner and shopCount depend on the goods list: with no goods
					// entries shopCount becomes 0 and the order button refuses to continue,
					// whatever the shop list holds.
					if (goodsArray != null && goodsArray.size() > 0)
					{
						String goods = (String) ((JSONObject) goodsArray.get(0)).get("shangpinlb");
						// Each later name is appended as separator, name and a space; for goods
						// "a", "b", "c" the text becomes "a，b ，c ".
						for (int i = 1; i < goodsArray.size(); i++)
						{
							JSONObject obj = (JSONObject) goodsArray.get(i);
							goods = goods + "，" + obj.get("shangpinlb") + " ";
						}
						shopCount = shopArray.size();
						shopNumView.setText("目前周边有" + shopArray.size() + "家商店，可买到 " + goods);
					}
					else
					{
						shopCount = 0;
						shopNumView.setText("目前周边有0家商店");
					}
					if (shopArray != null && !shopArray.isEmpty())
					{
						// Kept for the order screen and replaced only when the list is non-empty,
						// so an empty result keeps the previous text.
						shopStr = shopArray.toJSONString();
						int shopNum = shopArray.size();
						for (int i = 0; i < shopNum; i++)
						{
							JSONObject object = (JSONObject) shopArray.get(i);
							Log.e("shop=============", object.toString());
							// "jingdu" is parsed as longitude and "weidu" as latitude, both in
							// degrees, then scaled to microdegrees for the GeoPoint, so 30.25
							// becomes 30250000.
							double Logtitude = Double.parseDouble(object.get("jingdu").toString());
							double Latitude = Double.parseDouble(object.get("weidu").toString());
							String shopName = (String) object.get("mingcheng");
							String shopNo = (String) object.get("bianhao");
							Log.d("shop Position", Logtitude + " " + Latitude);
							GeoPoint p = new GeoPoint((int) (1e6 * Latitude), (int) (1e6 * Logtitude));
							OverlayItem item = new OverlayItem(p, shopName, shopNo);
							// The item's snippet becomes a JSON object holding the shop number and
							// type, while its title stays the shop name.
							JSONObject shopInfo = new JSONObject();
							shopInfo.put("shopNo", shopNo);
							shopInfo.put("leixing", object.get("leixing").toString());
							String shopInfoJSON = JSONValue.toJSONString(shopInfo, JSONStyle.NO_COMPRESS);
							item.setSnippet(shopInfoJSON);
							Log.e("leixing1", object.get("leixing").toString());
							// Type "1" gets the red marker and every other type the blue one.
							if (object.get("leixing").toString().equals("1"))
							{
								Log.e("leixing2", object.get("leixing").toString());
								item.setMarker(getResources().getDrawable(R.drawable.shop_red));
							}
							else
							{
								item.setMarker(getResources().getDrawable(R.drawable.shop_blue));
							}
							shopsOverlay.addItem(item);
						}
					}
					mMapView.refresh();
				}
				else
				{
					shopNumView.setText("目前周边有0家商店");
					mMapView.refresh();
					shopCount = 0;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate and before any content view is set, because window
		// features cannot be requested once the content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.w(TAG, "=====onCreate=====");
		
		/* 创建本地数据库 */
		XNDb.createDb(this, "xncust");
		// Written on every creation, overwriting any stored value.
		ConfigMdl.saveVal("AppId", "1101");

		// The popup must exist before showBaiduMap, because map callbacks and onStart write into
		// its text views.
		initCenterAddrPop();
		// Sets the content view, so every findViewById below depends on this call having run
		// first.
		showBaiduMap();
		
		// With a 1 ms interval the tick fires continually for two seconds, dismissing the popup
		// again whenever it is shown, which keeps it hidden while the side menu slides open.
		closeCenterPopTimer = new CountDownTimer(2000, 1) {
			public void onTick(long millisUntilFinished) 
			{
				if(centerPopView.isShown())
				{
					centerPopWindow.dismiss();
				}
			}
			public void onFinish() 
			{
				isStartCloseCenterPopTimerTag=false;
			}
		};
		
		// During its 200 ms it stops the close timer and keeps the popup shown; it is started once
		// the side menu has fully closed.
		openCenterPopTimer = new CountDownTimer(200, 1) {
			public void onTick(long millisUntilFinished) 
			{
				if(closeCenterPopTimer!=null)
				{
					closeCenterPopTimer.cancel();
					isStartCloseCenterPopTimerTag=false;
				}
				if(!centerPopView.isShown())
				{
					// The negative y offset lifts the popup by the height of the centre icon's
					// bitmap, so it sits above the icon rather than over it.
					centerPopWindow.showAtLocation(callShopToSwitchButton, Gravity.CENTER,0,-CenterIcon.mBitmap.getHeight());					
				}
			}
			public void onFinish() 
			{
				
			}
		};

		
		setSlidingActionBarEnabled(true);
		// The menu listeners installed here use callShopToSwitchButton, which is looked up only
		// afterwards; this works because those listeners fire later.
		initSlidingMenu(savedInstanceState);
		
		callShopToSwitchButton = (Button) findViewById(R.id.callToSwitch);
		
		// Swaps the background while pressed; returning false leaves the event to the click
		// listener below.
		callShopToSwitchButton.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()){  
		        case MotionEvent.ACTION_DOWN:  
		        	callShopToSwitchButton.setBackgroundResource(R.drawable.call_shop_dark);
		            break;  
		        case MotionEvent.ACTION_UP:  
		        	callShopToSwitchButton.setBackgroundResource(R.drawable.call_shop);
		            break;  
		        default:  
		            break;  
		        }  
				return false;
			}
		});
		
		callShopToSwitchButton.setOnClickListener(new Button.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Refuses to go on while a shop query runs or when the last result had no shops.
				if(isLoadShop)
				{
					Toast.makeText(getApplicationContext(), "正在加载附近商店,请稍等。", Toast.LENGTH_SHORT).show();
					return;
				}
				if(shopCount<=0)
				{
					Toast.makeText(getApplicationContext(), "附近暂时没有商店不能下单。", Toast.LENGTH_SHORT).show();
					return;
				}
				// These are the centre coordinates saved in microdegrees by the last geocode,
				// shortcut or location result, so both saved values must exist.
				int jingdu = Integer.parseInt(ConfigMdl.getVal("lastLongtitude"));
				int weidu = Integer.parseInt(ConfigMdl.getVal("lastLatitude"));
				// 需保证已登录,否则转到登录页面,登录之后再返回
				if (Util.checkLogin(HomeActivity.this))
				{
					Intent intent = new Intent();
					intent.putExtra("shopStr", shopStr);
					intent.putExtra("province", HomeActivity.this.province);
					intent.putExtra("city", HomeActivity.this.city);
					Log.d(TAG, "shipLocLongitude:"+shipLocLongitude+",shipLocLatitude:"+shipLocLatitude+",jingdu:"+jingdu+",weidu:"+weidu);
					// The extra address details from another screen are passed only while the
					// current centre still equals that address, compared in microdegrees.
					if(jingdu==HomeActivity.this.shipLocLongitude&&weidu==HomeActivity.this.shipLocLatitude)
					{
						intent.putExtra("addrDetails", shipAddrDetails);
					}
					intent.setClass(HomeActivity.this, TextOrder_zActivity.class);
					startActivity(intent);
				}
				// Both shortcut flags are cleared even when the login check failed and no order
				// screen started.
				businessAddrFlag=false;
				homeAddrFlag=false;
			}
		});
		
		//菜单按钮，打开或关闭侧滑菜单
		btnMenu = (LinearLayout) findViewById(R.id.homeMenu);
		btnMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The centre popup is dismissed before toggling so it does not float over the
				// menu.
				centerPopWindow.dismiss();
				toggle();
			}
		});

		//登录按钮，启动登录页面
        btnLogin= (LinearLayout) findViewById(R.id.homeActivityLogin);
		btnLogin.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		// 获取地址，初次登陆的时候，需要设置地址
        if (Valid.notEmpty(ConfigMdl.getVal("PhoneNo")) && !Valid.notEmpty(ConfigMdl.getVal("workLongtitude")))
        {
           	// Runs only when a phone number is stored but no work longitude is; the task stores
           	// the home and work addresses through getAddressData.
           	QueryAddressTask questTask=new QueryAddressTask();
           	questTask.execute();
        }

		// Registers the receiver that terminate's broadcast reaches.
		RegExitListener();
		
		// The listener is registered now, but the client starts only in onStart and stops in
		// onStop, so location results arrive only while the activity is visible.
		myListener = new MyLocationListener();
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");//返回的定位结果包含地址信息
		// "bd09ll" asks for coordinates in the map SDK's own system, matching the GeoPoints built
		// from each result.
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		
	}

	/**
	 * Runs after setContentView in onCreate, since the menu wraps the current content; it also
	 * places SlidingMenuListFragment in the behind view.
	 */
	private void initSlidingMenu(Bundle savedInstanceState)
	{
		// set the Behind View
		setBehindContentView(R.layout.sliding_menu_background);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.sliding_menu_frame,
						new SlidingMenuListFragment()).commit();
		
		// configure the SlidingMenu
		sm = getSlidingMenu();
		DisplayMetrics dm = new DisplayMetrics();
		int screenWidth=getResources().getDisplayMetrics().widthPixels ;
		Log.d(TAG, "screenwidth="+screenWidth);
		// Pixels of the content left visible when the menu is open: on a 720-pixel-wide screen
		// (int)(720 × 0.46) = 331.
		sm.setBehindOffset((int)(screenWidth*0.46));//滑动时显示占屏幕宽度的百分比
		sm.setShadowWidthRes(R.dimen.shadow_width);//滑动过程中阴影宽度
		sm.setShadowDrawable(R.drawable.shadow);//滑动过程中阴影
		sm.setFadeDegree(0f);//滑动过程中滑动区的透明度
		
		
		sm.setAlwaysDrawnWithCacheEnabled(true);
		sm.setAnimationCacheEnabled(true);
		

		sm.setBehindScrollScale(0f);
		sm.setDrawingCacheEnabled(true);
		
		// TOUCHMODE_MARGIN lets a swipe open the menu only from the screen edge, leaving drags
		// elsewhere to the map.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		// Both open callbacks start the close timer, and the flag ensures only one run at a time.
		sm.setOnOpenStartListener(new OnOpenStartListener()
		{
			@Override
			public void onOpenStart()
			{
				if(closeCenterPopTimer!=null&&!isStartCloseCenterPopTimerTag)
				{
					closeCenterPopTimer.start();
					isStartCloseCenterPopTimerTag=true;
				}
				
				Log.d(TAG, "onOpenStart");
			}
		});
		
		sm.setOnOpenListener(new OnOpenListener()
		{
			@Override
			public void onOpen()
			{
				if(closeCenterPopTimer!=null&&!isStartCloseCenterPopTimerTag)
				{
					closeCenterPopTimer.start();
					isStartCloseCenterPopTimerTag=true;
				}
				Log.d(TAG, "onOpen");
			}
		});
		
		sm.setOnOpenedListener(new OnOpenedListener()
		{
			@Override
			public void onOpened()
			{
				isSlideClosed = false;
				Log.d(TAG, "onOpened");
			}
		});
		
		sm.setOnCloseListener(new OnCloseListener()
		{
			
			@Override
			public void onClose()
			{
				Log.d(TAG, "onclose");
			}
		});
		// After the menu closes the popup is shown at once, and the open timer keeps it shown for
		// 200 ms, overriding any close-timer ticks still pending.
		sm.setOnClosedListener(new OnClosedListener()
		{
			@Override
			public void onClosed()
			{
				isSlideClosed = true;	
				openCenterPopTimer.start();
				centerPopWindow.showAtLocation(callShopToSwitchButton, Gravity.CENTER,0,-CenterIcon.mBitmap.getHeight());
			}
			
		});
		
	}

	

	@Override
	public void onBackPressed()
	{
		// A first press, or one more than 2000 ms after the previous, only records the time and
		// shows a hint; a second press within 2000 ms exits, e.g. presses at 10000 and 11500 ms
		// are 1500 ms apart and exit.
		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			exitTime = System.currentTimeMillis(); // 如果两次按键时间间隔大于2秒，则不退出
			Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();
			Log.d("city", city+","+province);
		}
		else
		{
			// 否则退出程序
			terminate();
		}
	}

	/**
	 * Called with the menu row index; rows 0 to 4 need a login, and when Util.checkLogin fails
	 * nothing opens and the menu stays open.
	 */
	protected void itemSelected(int position)
	{
	//目前点击菜单前五项均检查登录
		if (position < 5)
		{
			if (!Util.checkLogin(HomeActivity.this))
			{
				return;
			}
		}
		
		// 菜单项跳转子页面
		switch (position)
		{
		case 0:// 我的定单
			
			Intent intent0 = new Intent(HomeActivity.this,
					MyOrderListActivity.class);
			startActivity(intent0);
			break;
		case 1:// 我的积分
			Intent intent1 = new Intent(HomeActivity.this, MyPointsActivity.class);
			startActivity(intent1);
			break;
		case 2:// 我的资料
			
			Intent intent2 = new Intent(HomeActivity.this, MyInfoActivity.class);
			startActivity(intent2);
			break;
		case 3:// 地址库
			Intent intent3 = new Intent(HomeActivity.this, UsedAddressActivity.class);
			startActivity(intent3);
			break;
		// Share shows its own popup and returns early, so the menu is not closed for it.
		case 4:// 分享
			showSharePopwindow();
			return;
		case 5:// 关于小牛外卖
			Intent intent5 = new Intent(HomeActivity.this, AboutActivity.class);
			startActivity(intent5);
			break;
		}
		// Closes the menu without animation after a sub-screen is opened.
		getSlidingMenu().showContent(false);
	}
	
	@Override
	protected void onDestroy()
	{
		Log.w(TAG, "=====onDestroy=====");
		// The map view, location client and exit receiver are released before super.onDestroy.
		mMapView.destroy();
		if (mBMapMan != null)
		{
			mBMapMan = null;
		}
		if (mLocClient != null)
		{
			mLocClient.stop();
			mLocClient = null;
		}
		if (exitRcv != null)
		{
			try {
				this.unregisterReceiver(exitRcv);
			}
			catch (IllegalArgumentException e) {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// only that message is swallowed, any other is rethrown.
				if (e.getMessage().contains("Receiver not registered")) {
					// Ignore this exception. This is exactly what is desired
				} else {
					// unexpected, re-throw
					throw e;
				}
			}
		}
		super.onDestroy();
		// Ends the whole process once this screen is destroyed.
		System.exit(0);
	}

	@Override
	protected void onStart()
	{	
		Log.w(TAG, "=====onStart=====");
		
		// Extras from the launching intent are applied only once: "used" is set to true at the
		// end, so later onStart calls on the same intent skip this block.
		Intent intent = this.getIntent();
		if(intent != null && !intent.getBooleanExtra("used", false)){
			Log.e("isFirst", intent.getStringExtra("originActivity") + "aaaaaaaa");
			// Only launches from the guide or splash screens keep isFirstLoc true, so the first
			// location result recentres on the device; any other launch sets it false and the
			// saved address is shown instead.
			if(intent.getStringExtra("originActivity") != null && 
					(intent.getStringExtra("originActivity").equals("Guide_zActivity")
					||intent.getStringExtra("originActivity").equals("SplashActivity"))){
				Log.d("isFirst", isFirstLoc + "aaaaaaaa");
			}
			else{
				isFirstLoc=false;
				Log.d("isFirst", isFirstLoc + "bbbbbbbbbbb");
			}
			// Nonzero extras mean another screen chose a delivery point; it is stored here and
			// shipTag makes the next location result move the map there.
			reLatitude = intent.getLongExtra("Latitude", 0);
			reLongitude = intent.getLongExtra("Longitude", 0);
			if(reLatitude != 0 && reLongitude != 0){
				Log.d(TAG, "reLatitude != 0 && reLongitude = !0");
				shipTag = intent.getBooleanExtra("shipTag", false);
				shipAddrName = intent.getStringExtra("Name");
				shipAddress = intent.getStringExtra("Address");
				shipAddrDetails = intent.getStringExtra("addrDetails");
				// The long extras are narrowed to int, matching the microdegree ints used by
				// GeoPoint.
				shipLocLatitude = (int)reLatitude;
				shipLocLongitude = (int)reLongitude;
			}else
			{
				Log.d(TAG, "reLatitude = 0 || reLongitude = 0");
				
				// Otherwise the last saved address is restored: its texts go into the popup and
				// the map animates there, which also triggers a reverse geocode through
				// onMapAnimationFinish.
				if (Valid.notEmpty(ConfigMdl.getVal("lastLatitude"))
						&& Valid.notEmpty(ConfigMdl.getVal("lastLongtitude"))
						&& Valid.notEmpty(ConfigMdl.getVal("lastAddress")) 
						&& reLatitude == 0)
				{
					locationNameTextView.setText(ConfigMdl.getVal("lastAddressName"));
					locationTipsTextView.setText(ConfigMdl.getVal("lastAddress"));
					int lastLatitude = Integer.parseInt(ConfigMdl.getVal("lastLatitude"));
					int lastLongitde = Integer.parseInt(ConfigMdl.getVal("lastLongtitude"));
					shipTag = false;
					isRequest = false;
					if(lastLatitude!=0&&lastLongitde!=0)
					{
						Log.i(TAG, "lastLatitude != 0 && lastLongitde != 0, animateTo(new GeoPoint)");
						mMapController.animateTo(new GeoPoint(lastLatitude, lastLongitde));
					}
					
				}
				else
				{
					// With nothing saved, the popup stays hidden until a location result or a map
					// move fills it.
					Log.i(TAG, "to dismiss");
					centerPopWindow.dismiss();
				}
				
			}
		}
		
		
		// This changes the activity's own intent, so the flag is still set on later onStart calls.
		intent.putExtra("used", true);
		// Location updates run only between onStart and onStop.
		if (mLocClient != null)
		{
			mLocClient.start();
		}
		super.onStart();
		Log.d(TAG, "=====onStart finished=====");
	}

	@Override
	protected void onStop()
	{
		Log.d(TAG, "=====onStop=====");
		//取消定位
		if (mLocClient != null)
		{
			mLocClient.stop();
		}
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG, "=====onPause=====");
		// The map view and map manager are paused here and resumed in onResume.
		mMapView.onPause();
		if (mBMapMan != null)
		{
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "=====onResume=====");
		String phone = ConfigMdl.getVal("PhoneNo");
		// The login button is shown only when no phone number is stored, which is taken as not
		// logged in.
		if (!Valid.notEmpty(phone))
		{
			findViewById(R.id.homeActivityLogin).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.homeActivityLogin).setVisibility(View.INVISIBLE);
		}
        ((TextView)findViewById(R.id.textView1)).setText(Valid.getNonNullString(phone));
		mMapView.onResume();
		if (mBMapMan != null)
		{
			mBMapMan.start();
		}
		super.onResume();
		Log.w(TAG, "=====onResume finished=====");
	}

    /**
     * 向MKSearch请求定位点的详细信息
     * @param g
     */
	public static void getPosition(GeoPoint g)
	{
		// Asynchronous; the answer arrives in onGetAddrResult of the listener set in showBaiduMap,
		// which updates the popup, the saved address and the shops.
		mkSerach.reverseGeocode(g);
	}

	
	public void showBaiduMap() 	// 百度地图相关处理
	{ 
		//初始化地图SDK
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(null);
		setContentView(R.layout.activity_home);
		
		// CenterIcon is laid over the content; its static w and h give the pixel point taken as
		// the map centre, and its bitmap height positions the popup.
		CenterIcon pic = new CenterIcon(this);
		getWindow().addContentView(
				pic,
				new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		
		//获取地图控制器
		mMapView =  (MyMapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(false);//不显示内置缩放控件
		mMapController = mMapView.getController();
		mMapView.setLongClickable(true);
		mMapView.setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return false;
			}
		});

		// Each time the map stops, the point under the centre icon is reverse-geocoded: after a
		// drag following a 500 ms delay, after an animation at once.
		mMapView.regMapViewListener(mBMapMan, new MKMapViewListener()
		{
			
			private long delaySecs = 500;

			
			// Converts the icon's pixel position to map coordinates and requests the address
			// there.
			Runnable showAddr = new Runnable()
			{	
				
				@Override
				public void run()
				{
					GeoPoint g=mMapView.getProjection().fromPixels(CenterIcon.w, CenterIcon.h);
					Log.i("============", CenterIcon.w+"wwwwwwwwww============"+CenterIcon.h);
					getPosition(g);
				}
			};
			
			// Posts showAddr on the UI thread; earlier delayed posts are not cancelled, so several
			// quick moves each send their own request.
			private Handler mHandler = new Handler()
			{

			};
			
			public void onMapMoveFinish()
			{
				Log.i("Loaded Finished", CenterIcon.w+"wwwwwwwwww===========" + CenterIcon.h);
				mHandler.postDelayed(showAddr, delaySecs);
			}

			@Override
			public void onMapLoadFinish() {
			}

			@Override
			public void onMapAnimationFinish() {
				mHandler.postDelayed(showAddr, 0);
			}

			public void onGetCurrentMap(Bitmap bitmap)
			{
			
			}

			/**
			 * 在地图上点击单击触发此回调
			 * @param poi 底图标注
			 */
			public void onClickMapPoi(MapPoi arg0)
			{
				
			}
		
		});
		
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		
		//自定义标注图层
		shopsOverlay=new MyItemizedOverlay(this, getResources().getDrawable(R.drawable.shop_red),mMapView);
		mMapView.getOverlays().add(shopsOverlay);

		
		Button but = (Button) findViewById(R.id.locationBtn);
		but.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				requestLocation();
			}
		});
		// The saved device position is kept as degree strings; scaling by 1E6 turns 30.25 into
		// 30250000 microdegrees for the GeoPoint.
		if(Valid.notEmpty(ConfigMdl.getVal("longtitude")) && Valid.notEmpty(ConfigMdl.getVal("latitude")))
		{
			  double myLongitude = Double.parseDouble(ConfigMdl.getVal("longtitude"));
			  double myLatitude = Double.parseDouble(ConfigMdl.getVal("latitude"));
			  GeoPoint myPositon = new GeoPoint((int)(myLatitude * 1E6), (int)(myLongitude * 1E6));
			  mMapController.setCenter(myPositon);//设置地图中心点
		}
		mMapController.setZoom(15);//设置缩放级别
		
		// Shares locData with the location listener, which updates it on each result.
		myLocationOverlay = new LocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.current_location));		
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		
		
		//建立百度地图检索对象，通过经度纬度 
		//向服务器发送查询地址请求
        mkSerach = new MKSearch();
        // Bound to the map manager; of all the listener callbacks only onGetAddrResult acts.
        mkSerach.init(mBMapMan, new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			/*根据坐标查询到结果*/
			@Override
			public void onGetAddrResult(MKAddrInfo info, int arg1) {
				// city and province keep their previous values when info is null.
				if (info != null)
				{
					city=info.addressComponents.city;
					province=info.addressComponents.province;
					ConfigMdl.saveVal("lastCity", city);
				}
				
				Log.w(TAG, "province : " + province + " city : " + city);
				// The advertising request goes out once, on the first result that yields both a
				// province and a city.
				if (city!=null&&province!=null&&city.length()>0&&province.length()>0&&!ADDownloadFlag)
				{
						//请求后台最新的广告信息
						new GetADInfoTask().execute(new String[] { province, city });
						ADDownloadFlag=true;
				}
				
				if (info == null || info.geoPt == null)
					Log.d(TAG, "地图没有搜索到结果");
				else
				{
					// The popup title is the first nearby POI's name, or the business area text
					// when no POIs came back.
					String pointName=null;
					if(info.poiList == null || info.poiList.size() < 1){
						pointName=info.strBusiness;
					}
					else{
					   MKPoiInfo pointInfo = info.poiList.get(0);
					   pointName = pointInfo.name;
					}
					   try
					   {
						   showCenterAddrPop(info.geoPt.getLatitudeE6(), info.geoPt.getLongitudeE6(), pointName, info.strAddr);
					   }catch(Exception e)
					   {
						   e.printStackTrace();
					   }
					   
					// Saved as microdegree strings and read back as degrees for the shop query, so
					// 31230416 becomes 31230416 / 1e6 = 31.230416.
					ConfigMdl.saveVal("lastLatitude", String.valueOf(info.geoPt.getLatitudeE6()));
					ConfigMdl.saveVal("lastLongtitude", String.valueOf(info.geoPt.getLongitudeE6()));
					ConfigMdl.saveVal("lastAddressName", String.valueOf(pointName));
					ConfigMdl.saveVal("lastAddress", String.valueOf(info.strAddr));
					double lastLong = Double.parseDouble(ConfigMdl.getVal("lastLongtitude"))/1e6;
					double lastLat = Double.parseDouble(ConfigMdl.getVal("lastLatitude"))/1e6;
					GetAroundShops getAroundShopTask = new GetAroundShops();
					// Longitude goes first, as GetAroundShops expects.
					getAroundShopTask.execute(new Double[] {lastLong, lastLat});
				}
	        }
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
				
			}
		});
        
        
        homeAddrToSwitchButton=(ImageView) findViewById(R.id.homeAddrToSwitch);
        businessAddrToSwitchButton=(ImageView) findViewById(R.id.businessAddrToSwitch);
        businessAddrBackground=(RelativeLayout) findViewById(R.id.businessAddrBackground);
        businessAddrToSwitchButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Login is checked only on press; other actions skip the check, and true is
				// returned for every event so the view consumes the whole gesture.
				if (event.getAction()!=MotionEvent.ACTION_DOWN || Util.checkLogin(HomeActivity.this))
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						businessAddrBackground.setBackgroundColor(getResources().getColor(R.color.address_to_press));
						String workLatitude=ConfigMdl.getVal("workLatitude");
						String workLogtitude=ConfigMdl.getVal("workLongtitude");
						// With a saved work position the map centres there, the popup shows its
						// name and address, and it becomes the new last address.
						if(workLatitude!=null&&workLatitude.length()>0&&workLogtitude!=null&&workLogtitude.length()>0)
						{
							Log.d(TAG, "my work latitude:"+workLatitude+",logtitude:"+workLogtitude);
							mMapController.setCenter(new GeoPoint(Integer.parseInt(workLatitude), Integer.parseInt(workLogtitude)));
				            mMapView.refresh();
				            showCenterAddrPop(Integer.parseInt(workLatitude), Integer.parseInt(workLogtitude), ConfigMdl.getVal("workAddressName"), ConfigMdl.getVal("workAddress"));
							ConfigMdl.saveVal("lastLatitude", workLatitude);
							ConfigMdl.saveVal("lastLongtitude", workLogtitude);
							ConfigMdl.saveVal("lastAddressName", ConfigMdl.getVal("workAddressName"));
							ConfigMdl.saveVal("lastAddress", ConfigMdl.getVal("workAddress"));
							try
							{
								// doInBackground runs directly on a new thread instead of through
								// execute; its result still goes to getShopsHandler, which updates
								// the UI on the main thread.
								new Thread(new Runnable()
								{
									
									@Override
									public void run()
									{
										new GetAroundShops().doInBackground(Double.parseDouble(ConfigMdl.getVal("workLongtitude"))/1e6, Double.parseDouble(ConfigMdl.getVal("workLatitude"))/1e6);
									}
								}).start();
								
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							homeAddrFlag=false;
							businessAddrFlag=true;
							// "1" marks the work address as current; the home shortcut writes "2".
							ConfigMdl.saveVal("addrType", "1");
						}else
						{
							// Without a saved work address the address screen opens with "bianhao"
							// "2", the number getAddressData stores as the work entry.
							Toast.makeText(HomeActivity.this, "您还没有设置工作地址",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(HomeActivity.this, DeliveryAddressActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("caozuolx", "1");
							bundle.putString("bianhao", "2");
							bundle.putString("isAddHomeOrWork", "isAddHomeOrWork");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else if(event.getAction()==MotionEvent.ACTION_UP)
					{
			        	// Release restores the normal colour.
			        	businessAddrBackground.setBackgroundColor(getResources().getColor(R.color.bottom_text_orange));
					}
					
					
				}
				return true;
			}
		});
        
        homeAddrBackground=(RelativeLayout) findViewById(R.id.homeAddrBackground);
        // Mirrors the work shortcut with the home keys, "bianhao" "1" and address type "2".
        homeAddrToSwitchButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()!=MotionEvent.ACTION_DOWN || Util.checkLogin(HomeActivity.this))
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						homeAddrBackground.setBackgroundColor(getResources().getColor(R.color.address_to_press));
						String homeLatitude=ConfigMdl.getVal("homeLatitude");
						String homeLogtitude=ConfigMdl.getVal("homeLongtitude");
						if(homeLatitude!=null&&homeLatitude.length()>0&&homeLogtitude!=null&&homeLogtitude.length()>0)
						{
							Log.d(TAG, "my home latitude:"+homeLatitude+",logtitude:"+homeLogtitude);
							mMapController.setCenter(new GeoPoint(Integer.parseInt(homeLatitude), Integer.parseInt(homeLogtitude)));
				            mMapView.refresh();
				            showCenterAddrPop(Integer.parseInt(homeLatitude), Integer.parseInt(homeLogtitude), ConfigMdl.getVal("homeAddressName"), ConfigMdl.getVal("homeAddress"));
							ConfigMdl.saveVal("lastLatitude", homeLatitude);
							ConfigMdl.saveVal("lastLongtitude", homeLogtitude);
							ConfigMdl.saveVal("lastAddressName", ConfigMdl.getVal("homeAddressName"));
							ConfigMdl.saveVal("lastAddress", ConfigMdl.getVal("homeAddress"));
							try
							{
								new Thread(new Runnable()
								{
									
									@Override
									public void run()
									{
										new GetAroundShops().doInBackground(Double.parseDouble(ConfigMdl.getVal("homeLongtitude"))/1e6, Double.parseDouble(ConfigMdl.getVal("homeLatitude"))/1e6);
									}
								}).start();
								
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							homeAddrFlag=true;
							businessAddrFlag=false;
							ConfigMdl.saveVal("addrType", "2");
						}else
						{
							Toast.makeText(HomeActivity.this, "您还没有设置家庭地址",Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(HomeActivity.this, DeliveryAddressActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("caozuolx", "1");
							bundle.putString("bianhao", "1");
							bundle.putString("isAddHomeOrWork", "isAddHomeOrWork");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else if(event.getAction()==MotionEvent.ACTION_UP)
					{
			        	homeAddrBackground.setBackgroundColor(getResources().getColor(R.color.bottom_text_orange));
					}
					
					
				}
				return true;
			}
		});
        mMapView.refresh();
	}
	
	public void requestLocation()
	{
		// With a saved device position the map recentres on it and requests its address at once,
		// without waiting for a new location result.
		if(ConfigMdl.getVal("longtitude") != null&&ConfigMdl.getVal("latitude")!=null){
			
			findViewById(R.id.locationBtn).setBackgroundResource(R.drawable.location_button);
			double nowLatitude = Double.parseDouble(ConfigMdl.getVal("latitude"));//纬度
			double nowLongitude = Double.parseDouble(ConfigMdl.getVal("longtitude"));//经度
			  GeoPoint myPositon = new GeoPoint((int)(nowLatitude * 1E6), (int)(nowLongitude * 1E6));
			  Log.d(TAG, "my work latitude:"+nowLatitude+",logtitude:"+nowLongitude);
			  mMapController.setCenter(myPositon);//设置地图中心点
			  mMapView.refresh();
			  getPosition(myPositon);
			  findViewById(R.id.locationBtn).setBackgroundResource(R.drawable.original_location_btn);
		}
		else if (mLocClient != null && mLocClient.isStarted())
		{   
			// Without a saved position a new location result is requested; isRequest makes the
			// listener centre on it and restore the button image.
			isRequest = true;
			mLocClient.requestLocation();
			findViewById(R.id.locationBtn).setBackgroundResource(R.drawable.location_button);
		}
		else
			Log.d("LocSDK3", "locClient is null or not started");
	}
	
	/*
	 * 显示中间悬浮的地址气泡
	 */
	public void showCenterAddrPop(int latitude,int longitude,String name,String address)
	{
		Log.w(TAG, "Now showCenterAddrPop");
		// While the side menu is open nothing is shown and the popup's texts are left as they
		// were.
		if (sm.isMenuShowing())
		{
			Log.w(TAG, "SlidingMenu is showing, CenterAddrPop blocked!");
		}
		else
		{
			// A null or empty name hides the title line rather than showing a blank one.
			if(name != null && name.length() != 0)
			{
				locationNameTextView.setVisibility(View.VISIBLE);
				locationNameTextView.setText(name);
			}
			else
			{
				locationNameTextView.setVisibility(View.GONE);
			}
			
			locationTipsTextView.setText(address);
			centerPopWindow.showAtLocation(callShopToSwitchButton, Gravity.CENTER,0,-CenterIcon.mBitmap.getHeight());
		}
	}
	/**
	 * Builds the popup once in onCreate; showCenterAddrPop later only changes its texts and shows
	 * it.
	 */
	public void initCenterAddrPop() 
	{
		Log.w(TAG, "Now initCenterAddrPop");
		//initial popUpView
		centerInflater=(LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		centerPopView = centerInflater.inflate(R.layout.home_pop_layout, null, false);
		
		centerPopWindow=new PopupWindow(centerPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		centerPopWindow.setOutsideTouchable(true);
		
		locationNameTextView=(TextView)centerPopView.findViewById(R.id.locationName);
		locationTipsTextView=(TextView)centerPopView.findViewById(R.id.locationTips);
		
		// Tapping the popup opens InputDeliveryAddrActivity.
		centerPopView.findViewById(R.id.pop_home_layout).setOnClickListener(new OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, InputDeliveryAddrActivity.class);
                startActivity(intent);
            }
        });
	}
	
	/* 注册退出广播监听Listener */
	protected void RegExitListener() 
	{
		// terminate broadcasts this action; the receiver finishes the activity, whose onDestroy
		// then ends the process.
		exitRcv = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(ExitListenerReceiver.ExitListenerAction);
		this.registerReceiver(exitRcv, intentfilter);
	}

	/*退出程序*/
	protected void terminate() 
	{
		// Exiting goes through a broadcast, so every receiver registered for this action is
		// reached, not only this activity.
		Intent intent = new Intent(ExitListenerReceiver.ExitListenerAction);
		this.sendBroadcast(intent);
	}
	
	protected class ExitListenerReceiver extends BroadcastReceiver
	{
		/**
		 * The same action string is used both to register and to send the exit broadcast.
		 */
		public static final String ExitListenerAction = "com.obsatix.xiaoniu.comm.ExitListenerReceiver";

		/**
		 * Finishes the activity passed in as the context.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			((Activity) context).finish();
		}
	}
	
	/**
	 * Handles each location result: updates the device marker, picks one of three ways to set the
	 * centre, then queries shops.
	 */
	public class MyLocationListener implements BDLocationListener
	{
	
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			Log.d(TAG, "receive my location");
			// Null results are ignored entirely.
			if (location != null)
			{	
				HomeActivity.this.location = location;
				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				Log.e("经度", myLongitude+"");
				Log.e("维度", myLatitude+"");
				locData.latitude = myLatitude;
				locData.longitude = myLongitude;
				locData.direction = location.getDerect();
				myLocationOverlay.setData(locData);
				
				// First branch: an address from another screen wins over the device position; it
				// becomes the last address and the map animates to it.
				if (shipTag)
				{
					myLocationOverlay.setData(locData);
					ConfigMdl.saveVal("lastLatitude", String.valueOf(shipLocLatitude));
					ConfigMdl.saveVal("lastLongtitude", String.valueOf(shipLocLongitude));
					ConfigMdl.saveVal("lastAddressName", String.valueOf(shipAddrName));
					ConfigMdl.saveVal("lastAddress", String.valueOf(shipAddress));
					
					mMapController.animateTo(new GeoPoint(shipLocLatitude, shipLocLongitude));
                    showCenterAddrPop(shipLocLatitude, shipLocLongitude, shipAddrName, shipAddress);
                    
					isRequest = false;
					isFirstLoc = false;
					shipTag = false;
					Log.i(TAG,"isRequest="+isRequest+"isFirstLoc="+isFirstLoc);
				}
				else if (!isRequest && !isFirstLoc)
				{
					Log.e("isFirstLocdevuser11111", isFirstLoc+"");
					// Second branch, for automatic results after the first: the saved last address
					// is shown again and the map is not moved.
					if (ConfigMdl.getVal("lastLatitude")!=null)
					{
						int dbLatitude = Integer.parseInt(ConfigMdl.getVal("lastLatitude"));
						int dbLogtitude = Integer.parseInt(ConfigMdl.getVal("lastLongtitude"));
						String dbAddrName = ConfigMdl.getVal("lastAddressName");
						String dbAddresss = ConfigMdl.getVal("lastAddress");
                        if (dbAddresss != null && !dbAddresss.equals(""))
                        {
    						showCenterAddrPop(dbLatitude, dbLogtitude, dbAddrName, dbAddresss);
                        	
                        }
                       
					}
					isRequest = false;
					isFirstLoc = false;
					shipTag = false;

				}
				else
				{
					// Third branch, for the first result after a guide or splash launch or one the
					// user requested: the device position, scaled so 30.25 degrees gives 30250000,
					// becomes the last address and the map animates there.
					Log.e("isFirstLocdevuser", isFirstLoc+"");
					int currentLocLatitude = (int)(location.getLatitude()*1e6);
					int currnetLocLongitude = (int)(location.getLongitude()*1e6);
					String currrentLocAddrName = location.getStreet();
					String currentLocAddress = location.getAddrStr();
	
					ConfigMdl.saveVal("lastLatitude", String.valueOf(currentLocLatitude));
					ConfigMdl.saveVal("lastLongtitude", String.valueOf(currnetLocLongitude));
					ConfigMdl.saveVal("lastAddressName", String.valueOf(currrentLocAddrName));
					ConfigMdl.saveVal("lastAddress", String.valueOf(currentLocAddress));
					mMapController.animateTo(new GeoPoint(currentLocLatitude, currnetLocLongitude));
	                showCenterAddrPop(currentLocLatitude, currnetLocLongitude, currrentLocAddrName, currentLocAddress);
	        		((Button)HomeActivity.this.findViewById(R.id.locationBtn)).setBackgroundResource(R.drawable.original_location_btn);
	                isRequest = false;
					isFirstLoc = false;
					shipTag = false;
				}
				
				mMapView.refresh();
				// Saved in degrees, the form that requestLocation and showBaiduMap read back.
				ConfigMdl.saveVal("longtitude", String.valueOf(myLongitude));
				ConfigMdl.saveVal("latitude", String.valueOf(myLatitude));
				shopOrMypositionTag=false;
				
				mMapView.refresh();
				// These defaults are used only if the saved last coordinates cannot be parsed.
				double lastLong = 120.0;
				double lastLat = 39.5;
				try
				{
					lastLong = Double.parseDouble(ConfigMdl.getVal("lastLongtitude"))/1e6;
					lastLat = Double.parseDouble(ConfigMdl.getVal("lastLatitude"))/1e6;				
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// Every non-null result triggers a shop query around the last address, whichever
				// branch ran.
				GetAroundShops getAroundShopTask = new GetAroundShops();
				getAroundShopTask.execute(new Double[] {lastLong, lastLat});
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation)
		{
			return;
		}
		
	}
	
	
	private class LocationOverlay extends MyLocationOverlay
	{
		/**
		 * Both overrides in this class only call the superclass.
		 */
		public LocationOverlay(MapView mapView)
		{
			super(mapView);
		}
		
		@Override
		protected boolean dispatchTap()
		{
			return super.dispatchTap();
		}

		@Override
		public void setMarker(Drawable marker)
		{
			super.setMarker(marker);
		}
	}
	
	/**
	 * 查询用户的送货地址
	 *
	 */

	class QueryAddressTask extends AsyncTask<Integer, Integer, Integer>
	{
		/**
		 * Written on the background thread and read in onPostExecute; stays null on failure.
		 */
		JSONArray result = null;

		@Override
		protected void onPreExecute()
		{
		}
		
	
		@Override
		protected Integer doInBackground(Integer... params)
		{
			// 0 on success, -2 when the session expired, -1 on any other failure.
			int retVal = 0;
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			try {
				Log.d(TAG, "开始调用获取预设送货地址列表");
				result = (JSONArray) XNService.reqGk("getYushedzlb",
						reqParams);
			} catch (XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				retVal = -2;
			} catch (Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal)
		{
			try {
				// An expired session opens the login screen; other failures are only logged.
				if (retVal == -2) {// session timeout
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (result != null) {
					getAddressData(result);

				}
				else
				{
					Log.d(TAG, "result is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the home entry (bianhao 1) and the work entry (bianhao 2), with degrees scaled to
	 * microdegree strings, so "120.125" becomes "120125000"; other numbers are skipped and a
	 * repeated number overwrites the earlier one.
	 */
	public void getAddressData(JSONArray array){
		JSONObject object;
		for(int i = 0; i < array.size(); i++){
			object = (JSONObject) array.get(i);
			int bianhao_tmp = Integer.valueOf(object.get("bianhao").toString()).intValue();
			if(bianhao_tmp == 1){
				ConfigMdl.saveVal("homeLongtitude", String.valueOf((int)(Double.parseDouble(object.get("jingdu").toString())*1e6)));
				ConfigMdl.saveVal("homeLatitude", String.valueOf((int)(Double.parseDouble(object.get("weidu").toString())*1e6)));
				ConfigMdl.saveVal("homeAddressName", object.get("jiancheng").toString());
				ConfigMdl.saveVal("homeAddress", object.get("dizhi").toString());
				ConfigMdl.saveVal("homeAddressMingxi", object.get("mingxi").toString());
			}
			else if(bianhao_tmp == 2){
				ConfigMdl.saveVal("workLongtitude", String.valueOf((int)(Double.parseDouble(object.get("jingdu").toString())*1e6)));
				ConfigMdl.saveVal("workLatitude", String.valueOf((int)(Double.parseDouble(object.get("weidu").toString())*1e6)));
				ConfigMdl.saveVal("workAddressName", object.get("jiancheng").toString());
				ConfigMdl.saveVal("workAddress", object.get("dizhi").toString());
				ConfigMdl.saveVal("workAddressMingxi", object.get("mingxi").toString());
			}
		}
	}

	
	/**
	 * Fetches the advertising entry for the current province and city and downloads its picture,
	 * saving the path and display time on success.
	 */
	class GetADInfoTask extends AsyncTask<String, Integer, Integer>
	{
		JSONArray object = null;

		protected Integer doInBackground(String... params)
		{
			int retVal = 0;
			
			try {
				Log.d("开始请求获取宣传信息", "开始请求获取宣传信息");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("xinxilb", 1);
				// Province and city are joined with "|", in the order onGetAddrResult passes them.
				reqParams.put("suozaics", params[0] + "|" + params[1]);
				object = (JSONArray) XNService.reqGk("getXuanchuanxx",
						reqParams);
				if (object != null){

					Log.d("开始请求获取宣传信息", object.toString());

				}
				else
				{
					Log.d("开始请求获取宣传信息", "result object null");
				}				

			} catch (XNOutOfSessionException e) {
				retVal = -2;
			} catch (XNServiceException e) {
				Log.e("开始请求获取宣传信息", "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				retVal = -1;
			}
			return retVal;

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			try 
			{

				if (object != null)
				{
					if(!object.isEmpty())
					{
						// Only the first entry is used.
						JSONObject obj=(JSONObject) object.get(0);
						String filename=(String) obj.get("wenjianming");
						String uri=(String) obj.get("uri");
						// If "xianshisc" is not a Long the cast throws, the outer catch logs it
						// and no download happens.
						showTimer= (Long) obj.get("xianshisc");
						path=Storage.getDir(HomeActivity.this).getAbsolutePath();
						path=path+"/"+filename;
						// The filename comes from the server, so the resolved path must stay
						// inside the storage directory; a name such as "../x" is rejected and
						// nothing is downloaded.
						if (!isInsideDir(Storage.getDir(HomeActivity.this), new File(path)))
						{
							Log.d(TAG, "宣传图片文件名无效:" + filename);
						}
						else if (uri != null && uri.length()>0)
						{
							FinalHttp fh = new FinalHttp();  
							// The download URL carries a verification code built from the uri and
							// the stored token.
							String vCode = XNService.genVCode("", uri, ConfigMdl.getVal("TokenStr"));
							String url = XNUrl.of("http://files.example/mservice/fileDownload?uri=" + uri + "&vcode=" + vCode);
							Log.d(TAG, "下载宣传图片:" + url);
					       	fh.download(url, path, 
					            	new AjaxCallBack<File>() {
					                   @Override
					                   public void onStart() {
					   					Log.d(TAG, "开始下载图片");
					                       super.onStart();
					                   }
					                   @Override
					                   public void onSuccess(File f) {
					       				Log.d(TAG, "下载图片onSuccess," + f.getName());
					       				// Path and display time are saved only after the file has
					       				// fully arrived.
					       				ConfigMdl.saveVal("adPicPath", path);
					       				ConfigMdl.saveVal("adShowTimer", showTimer+"");
					       				super.onSuccess(f);
					                   }
					                   @Override
					                   public void onFailure(Throwable t, int errorNo,String strMsg) {
					                        super.onFailure(t, errorNo, strMsg);
					               			Log.d(TAG, "下载图片失败" + strMsg);
					               			Log.e(TAG, strMsg, t);
					                   }
					                 });
						}	
					}
					
				}
				else
				{
					Log.d("开始请求获取宣传信息", "result is null");
				}
				
			} catch (Exception e) {
				Log.e(TAG, "宣传信息处理失败", e);
			}

		}
		
	}

	/**
	 * Queries shops near a point given as longitude then latitude in degrees; the result goes to
	 * getShopsHandler, not through onPostExecute.
	 */
	class GetAroundShops extends AsyncTask<Double, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Double... params)
		{
			double Logtitude=params[0];
			double Latitude=params[1];
			int retVal = 0;
			JSONObject resultObject=new JSONObject();
			String str=null;
			try {
				// Set on the worker thread; the order button reads it on the UI thread.
				isLoadShop=true;
				Log.d("开始请求数据", "开始查找附件的商店:精度："+Logtitude+",纬度:"+Latitude);
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("jingdu", Logtitude);
				reqParams.put("weidu", Latitude);
				resultObject = (JSONObject) XNService.reqGk("getFujinsdlb", reqParams);
				if (resultObject != null)
				{
					Log.d(TAG, "result object not null");
					str=resultObject.toString();
					Log.d(TAG, str);
				}
				else
				{
					Log.d(TAG, "result object null");
				}

			}catch (XNOutOfSessionException e) {
				Log.w("Session异常", e.getMessage());
				retVal = -2;
			}catch (XNServiceException e) {
				Log.e("HomeActivity", "调用周边商店服务器数据失败!");
				Log.e("API异常", e.getMessage(),e);
				retVal = -1;
			}
			// A message is sent even after a failure, with null text, so the banner resets to zero
			// shops.
			Message msg=getShopsHandler.obtainMessage();
			msg.obj=str;
			getShopsHandler.sendMessage(msg);
			isLoadShop=false;
			return retVal;
		
		}
		protected void onPostExecute(JSONObject results) {
		}
	}

	/**
	 * Shows a full-screen focusable popup with three share targets; each icon is a quarter of the
	 * screen width, 180 pixels on a 720-pixel screen.
	 */
	public void showSharePopwindow()
	{
		/*分享微信*/
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.share_popup_window, null, false);
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int imageWidth=width/4;/*分享坐标间距*/
		/* 获取状态栏高度 */
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int top = frame.top;

		/* 创建popwindow实例 */
		final PopupWindow popWindow = new PopupWindow(vPopWindow, width, height, true);

		vPopWindow.findViewById(R.id.cancleShareBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0)
					{
						popWindow.dismiss();
					}
				});
		ImageView weixinImageView=(ImageView) vPopWindow.findViewById(R.id.weixin);
		weixinImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				shareWeiXin(false, getResources().getString(R.string.share_title_from_home_page), getResources().getString(R.string.share_content_from_home_page));
				
			}
		});
		
		ImageView pengyouquan=(ImageView) vPopWindow.findViewById(R.id.pengyouquan);
		pengyouquan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				shareWeiXin(true, getResources().getString(R.string.share_content_from_home_page),getResources().getString(R.string.share_content_from_home_page));
			}
		});
		
		ImageView sinaImageView=(ImageView) vPopWindow.findViewById(R.id.weibo);
		sinaImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				shareWeibo(false, "SinaWeibo", false, getResources().getString(R.string.share_content_from_home_page)+getResources().getString(R.string.share_url));
				
			}
		});
		
		weixinImageView.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth));
		pengyouquan.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth));
		sinaImageView.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth));
		
		popWindow.showAtLocation((View) findViewById(R.id.slideMenu), Gravity.BOTTOM, 0, 0);		
		// ShareSDK is set up after the popup shows, with 5-second connect and 10-second read
		// timeouts.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
		// The share image file is written off the UI thread; message 1 then reaches this
		// activity's handleMessage after 100 ms.
		new Thread() {
			public void run() {
				initImagePath();
				UIHandler.sendEmptyMessageDelayed(1, 100, HomeActivity.this);
			}}.start();
		
	}
	
	/**
	 * The ShareSDK callbacks post to mHandler with arg1 set to 1 for success, 2 for error and 3
	 * for cancel, and arg2 set to the action, so the toast is shown on the UI thread.
	 */
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res)
	{
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		mHandler.sendMessage(msg);
	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		mHandler.sendMessage(msg);
	}
	
	public void onError(Platform plat, int action, Throwable t)
	{
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors obj is the Throwable rather than the platform; mHandler tells errors apart by
		// its class name.
		msg.obj = t;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created with the activity, so its messages run on the UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String text = actionToString(msg.arg2);
			switch (msg.arg1) {
			// Success returns before the toast.
			case 1: {
				// 成功，不提示
				return;
			}
			case 2: {
				// 失败
				if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
					text = getResources().getString(R.string.wechat_client_inavailable);
				} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())){
					text = getResources().getString(R.string.wechat_client_inavailable);
				} 
				else {
					text = getResources().getString(R.string.share_failed);
				}
			}
				break;
			case 3: {
				// 取消
				Platform plat = (Platform) msg.obj;
				// For example "Wechat canceled at ACTION_SHARE".
				text = plat.getName() + " canceled at " + text;
			}
				break;
			}
			Toast.makeText(HomeActivity.this, text, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Turns a Platform action code into its constant's name for messages; unknown codes give
	 * "UNKNOWN".
	 */
	public static String actionToString(int action)
	{
		switch (action) {
		case Platform.ACTION_AUTHORIZING: return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST: return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER: return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE: return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE: return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR: return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE: return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}
	
	/*分享信息*/
    private void shareWeiXin(boolean isWechatMoments,String title,String content) {
		// Shares a web page with the app's share URL and an image decoded from resources; the
		// boolean selects "WechatMoments" or "Wechat", and results come back to this activity's
		// callbacks.
		Platform.ShareParams sp = new Platform.ShareParams();
		Platform plat;
	    sp.setTitle(title);

		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);

	    Bitmap imageData = BitmapFactory.decodeResource(getResources(),R.drawable.sharejiao);
	    sp.setUrl(getResources().getString(R.string.share_url));
		sp.setImageData(imageData);
				
		if(isWechatMoments){
			plat = ShareSDK.getPlatform("WechatMoments");
		}else{
			plat = ShareSDK.getPlatform("Wechat");
		}
	  
		plat.setPlatformActionListener(this);
	    plat.share(sp);
	 
	}
    /**
     * Writes the share picture as a JPEG into ShareSDK's cache directory once and reuses it; on
     * any failure TEST_IMAGE becomes null, and shareWeibo then passes a null image path.
     */
    private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + FILE_NAME;
			
			File file = new File(TEST_IMAGE);
			// An existing file is kept as it is.
			if(!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.sharejiao);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}
    private void shareWeibo(boolean silent, String platform, boolean captureView,String text) {
		// Opens ShareSDK's one-key share dialog with title, text, image path and site fields
		// filled in.
		OnekeyShare oks = new OnekeyShare();

		// address是接收短信的地址
		oks.setAddress("12345678901");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、
		// 人人网、QQ和QQ空间使用，否则可以不提供
		oks.setTitle(getResources().getString(R.string.share_title_from_home_page));
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(TEST_IMAGE);
		// site是分享此内容的网站名称，仅在QQ空间使用，否则可以不提供
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用，否则可以不提供
		oks.setSiteUrl(getResources().getString(R.string.share_url));
		// venueName是分享社区名称，仅在Foursquare使用，否则可以不提供
		oks.setVenueName(getResources().getString(R.string.app_name));
		if (platform != null) {
			oks.setPlatform(platform);
		}
	oks.setDialogMode();
	// SSO authorisation is turned off for this share.
	oks.disableSSOWhenAuthorize();
	oks.show(this);
	}
	/**
	 * Receives the delayed message 1 from showSharePopwindow and does nothing; returning false
	 * reports it as not handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/* 判断文件是否位于指定目录之内 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links; the appended separator stops
		// "/data/ads2/p.jpg" from matching base "/data/ads".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/* 判断当前手机是否含有sdcard */
	private boolean hasSDCard() {
		// True only when external storage is mounted with read and write access.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
