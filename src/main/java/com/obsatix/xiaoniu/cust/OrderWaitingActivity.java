/*
 * Shows the customer's wait after an order is sent: a map of candidate shops, a countdown bar and
 * a count of shops notified. It also offers ways to give up or resend the order. onCreate draws
 * the shops from the "shopStr" JSON into shopMap and shopsOverlay. onStart computes the remaining
 * wait from submitTime, starts createWaitingTimer and runs QueryOrderState. It then binds
 * CustomerOrderWaitService, whose replies reach OrderStatusHandler through rMessenger and either
 * recolour notified shops or open OrderAcceptedActivity. The ConfigMdl keys lastOrderId,
 * lastShopStr and lastSendType hold the pending order, and every path that ends the order clears
 * them.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obsatix.xiaoniu.comm.Util;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;
import com.obsatix.xiaoniu.cust.HomeActivity.ExitListenerReceiver;
import com.obsatix.xiaoniu.cust.service.CustomerOrderWaitService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Also acts as the ShareSDK PlatformActionListener; those callbacks are forwarded to mHandler so
 * their UI work runs on the main thread.
 */
public class OrderWaitingActivity extends XNActivity implements PlatformActionListener,Handler.Callback	{
	
	 private static final String FILE_NAME = "pic.jpg";
     public static String TEST_IMAGE;
     private static final String TAG = OrderWaitingActivity.class.getSimpleName();
	 @ViewInject(id = R.id.backToLastOrderWaitingImage)
		ImageView backToLastOrderWaitingImage;
	 @ViewInject(id=R.id.sendorderadlayout)
	 FrameLayout adLayout;
	 @ViewInject(id=R.id.adImage)
	 ImageView adImage;
	 @ViewInject(id=R.id.adClosed)
	 ImageView adClosed;
	 
	 @ViewInject(id = R.id.bottomInfoBar)
	 RelativeLayout bottomInfoBarRelativeLayout;
	 /**
	  * Counts presses of the resend button; the count is only logged.
	  */
	 int resendNum=0;
	 
	// 主菜单隐藏显示
	 SlidingMenu sm;
	 @ViewInject(click="menuClick", id=R.id.menuOrderWaitingLayout)
	 LinearLayout menuOrderWaitingLayout;
	 //点击NavigationDrawer按钮
	 public void menuClick(View view) {
	        Log.d(TAG, "toggle");
	        sm.toggle();
	 }
	 @ViewInject(id=R.id.titleOrderWaitingTextView)
	 TextView titleOrderWaitingTextView;

	 @ViewInject(click="showGiveUpWindow",id=R.id.giveLayout)
	 LinearLayout giveLayout;
	 /**
	  * Full-screen modal popup; confirming runs CancelOrderTask on the current order number, and
	  * the popup closes without waiting for the server result.
	  */
	 public void showGiveUpWindow(View v){
			
			View vPopWindow = 
					((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			        .inflate(R.layout.give_up_popup_window, null, false);
			final PopupWindow popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ,true);
	        vPopWindow.findViewById(R.id.cancleGiveUp).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					
				}
			});
	        vPopWindow.findViewById(R.id.sureGiveUp).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CancelOrderTask cot=new CancelOrderTask();
					cot.execute(mDingdanBH);
					popWindow.dismiss();
				}
			});
	        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	 
	 /**
	  * 检测用户任务返回动作
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Both dialog buttons use the shared listener, which acts only on BUTTON_POSITIVE (the
	        // button set with setButton), so the second button just closes the dialog.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	AlertDialog isExit = new AlertDialog.Builder(this).create();
	        	isExit.setTitle("系统提示");
	        	isExit.setMessage("确定要退出吗");
	        	isExit.setButton("确认取消", listener);
	        	isExit.setButton2("继续等待", listener);
	        	isExit.show();
	        }
	        return false;
	    }
	 public void resendOrder(View view) {
		 resendNum++;
			Log.e("resendNum", resendNum+"");
		 showConfirmResendWindow(view);
		}
	 //第一次发送定单时，发送超时提示
	 public void dingdanchaoshi() {
				// Called when the first send runs out of time, from onStart, createWaitingTimer or
				// QueryOrderState. It builds a separate overlay sOverlay holding the user's saved
				// position and adds it to the map's overlays.
				Drawable mark = getResources().getDrawable(R.drawable.shop_red);
				sOverlay = new XNOverlay(mark, mMapView);
				
				// The position is marked only when lastLongtitude and lastLatitude are both saved,
				// as in onCreate. Values are stored in microdegrees, so "39915000" becomes 39.915
				// and then back to 39915000.
				OverlayItem myPositonItem = null;
				if (ConfigMdl.getVal("lastLongtitude") != null && ConfigMdl.getVal("lastLatitude") != null) {
					double myLongitude = Double.parseDouble(ConfigMdl.getVal("lastLongtitude")) / 1e6;
					double myLatitude = Double.parseDouble(ConfigMdl.getVal("lastLatitude")) / 1e6;	
					GeoPoint myPositon =new GeoPoint((int) (myLatitude * 1e6),(int) (myLongitude * 1e6));				
					myPositonItem = new OverlayItem(myPositon, "myPosition","myPosition");
				}
				
				if (myPositonItem != null) {
					sOverlay.addItem(myPositonItem);
				}
				mMapView.getOverlays().add(sOverlay);
				mMapView.refresh();
				
				// Hides the notified-count bar and shows the resend button, whose click path leads
				// through showConfirmResendWindow to ResubmitOrderTask.
				bottomInfoBarRelativeLayout.setVisibility(View.INVISIBLE);
				resendOrderBtn.setVisibility(View.VISIBLE);
				titleOrderWaitingTextView.setText("发送超时");

			return ;
		}
	 //显示重新发送窗口页面
	 public void showConfirmResendWindow(View v){
			
			// Reuses the give-up popup's button ids, but here the confirm button resends the order
			// instead of cancelling it.
			View vPopWindow = 
					((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			        .inflate(R.layout.confirm_to_resend_popup_window, null, false);
			final PopupWindow popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ,true);
	        vPopWindow.findViewById(R.id.cancleGiveUp).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
	        vPopWindow.findViewById(R.id.sureGiveUp).setOnClickListener(new View.OnClickListener() {
				
				@Override	
				public void onClick(View v) {
					popWindow.dismiss();
					// isFirstSend must be false before the resend starts, so that a later timeout
					// no longer calls dingdanchaoshi and only shows a zero countdown.
					isFirstSend = false;
					showResendLayout();
					ResubmitOrderTask rot=new ResubmitOrderTask();
					rot.execute(mDingdanBH);
				}
			});
	        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	 public void showResendLayout(){
		 // Also reached from onCreate when the order was started as a resend, so the UI matches a
		 // second send.
		 ConfigMdl.saveVal("lastSendType", "reSend");
		// The notified count restarts at 0 for the resend, using the second range
		// SystemParameter.fenPeiFW2 instead of fenPeiFW1.
		textNotifiedNumView.setText("附近" + SystemParameter.fenPeiFW2() + "米的商店已推送" + "0"+ "家");
		bottomInfoBarRelativeLayout.setVisibility(View.VISIBLE);
		resendOrderBtn.setVisibility(View.GONE);
		titleOrderWaitingTextView.setText("重新发送中");
		backToLastOrderWaitingImage.setVisibility(View.VISIBLE);
		
		// 停止计时器
		if(sendWaitingTimer!=null)
		{
			// The old countdown is stopped here; a new one is only created after ResubmitOrderTask
			// reports success.
			sendWaitingTimer.cancel();
			sendWaitingTimer=null;
		}
	 }

	 @ViewInject(click="resendOrder", id = R.id.resendOrderBtn)
	 Button resendOrderBtn;
	 
	 @ViewInject(id=R.id.textNotifiedNum)
	 TextView textNotifiedNumView;
	 @ViewInject(id=R.id.textTimeLeft)
	 TextView textTimeLeftView;
	 @ViewInject(id = R.id.waitingBar)
	 ProgressBar waitingBar;

	 String uncompleteDingdanbh; 
 
	private MapController mMapController = null;
	protected ExitListenerReceiver exitRcv;	

	private static long exitTime = 0;

	LocationClient mLocClient;
	public BDLocationListener myListener = new MyLocationListener();
	BMapManager mBMapMan = null;
	MapView mMapView = null;
	LocationData locData = null;
	double myLatitude = 0.0;
	double myLongitude = 0.0;
	/**
	 * True until the first location fix arrives; only that first fix is logged.
	 */
	Boolean isFirstLoc = true;
	/**
	 * Set only in onServiceConnected and cleared in onServiceDisconnected, onStop and destory, so
	 * it tracks a live connection rather than a pending bind.
	 */
	boolean mBound;
	String mDingdanBH = null;
	// 用来存储或记录商店图标的位置，以便重新再添加时记录于此，再重新添加到地图上，便于对商店图标分门别类
	XNOverlay shopsOverlay = null;
	/**
	 * Overlay created by dingdanchaoshi, apart from shopsOverlay.
	 */
	XNOverlay sOverlay = null;
	
	Bundle bundle = null;
	private String shopStr = null;
	private String flag = null;
	private String addrDetails;//送货地址
	private String city;//城市
	private String province ;//省


	// 记录广播次数
	private int notifiedNum = 0;
	/**
	 * Keyed by shop number; OrderStatusHandler and QueryOrderState use it to find a shop's
	 * coordinates and current marker item.
	 */
	private Map<String, OverlayItem> shopMap = new HashMap<String, OverlayItem>();
	/**
	 * Used as a set of shop numbers, so a shop pushed more than once counts once in the notified
	 * text.
	 */
	private Map<String, String> shopNums = new HashMap<String, String>();
	
	/*
	 * 以下两个参数代表：第一次与第二次发送所用的倒数计时器
	 */
	private CountDownTimer sendWaitingTimer = null;
	@SuppressWarnings("unused")
	private CountDownTimer resendWaitingTimer = null;
	
	/** 
	 * 重新跟后台建立通信，后台推送事件通知功能相关变量
	 */
	Messenger sendMessenger = null;
	/**
	 * Passed to the service as replyTo, so pushed order events arrive in OrderStatusHandler on the
	 * main thread.
	 */
	final Messenger rMessenger = new Messenger(new OrderStatusHandler());
	
	/**
	 * Latest "shijianchuo" value from a notify push. It is sent back to the service as
	 * "dangqiansjc" when the service is bound again.
	 */
	long shijianc=0;
	boolean isFirstGetOrder = true;
	long stopTime=0;
	/**
	 * Start of the current wait, in the same millisecond scale as the server-adjusted clock. It is
	 * reset by a successful resend.
	 */
	long submitTime=0;
	long orderWaitingTime=0;
	/**
	 * Wait length in seconds; every remaining-time formula multiplies it by 1000 to compare with
	 * millisecond clocks.
	 */
	long totaltime=0;
	boolean resendTime=false;
	boolean isRunBack=false;
	/**
	 * True while the order is on its first send; it decides whether running out of time shows the
	 * timeout screen or just a zero countdown.
	 */
	boolean isFirstSend=true;
	/**
	 * When the caller passes true, a sound plays once at the end of onCreate.
	 */
	boolean isFirstPlay = false;

	/**
	 * 包含的功能模块有：
	 * 1、订单发送动画的显示
	 * 2、订单事件通知的监听（主要依赖XNService）
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before super.onCreate and setContentView, because window
		// features must be set before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 创建本地SQLite数据库
        XNDb.createDb(this,"xncust");
		
		Log.i(TAG, "===================onCreate===================");
		
		//必须在setContentView方法之前调用 初始化百度MapApi
        // 初始化地图  
		mBMapMan = new BMapManager(getApplication());  
		// The map manager is initialised before setContentView, because the layout inflates the
		// MapView.
		mBMapMan.init(null);  
		
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_order_waiting_z);
		// Read once here; onStart and the tasks reuse it, while the bar maximum is read again from
		// SystemParameter each time.
		totaltime=SystemParameter.dingDanDDSC();// 订单等待时长
		sm = new SlidingMenu(this);
	    sm.setMenu(R.layout.sliding_menu_background);
	    this.getFragmentManager()
	            .beginTransaction()
	            .replace(R.id.sliding_menu_frame,new SlidingMenuListFragment())
	            .commit();
        sm.setMode(SlidingMenu.LEFT);		
	    // 手势入口
	    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // 阴影
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        //侧滑距离
        DisplayMetrics dm = new DisplayMetrics();
        int screenwidth = 	this.getResources().getDisplayMetrics().widthPixels;
        Log.d(TAG,"screenwidth="+screenwidth);
        // The menu leaves 46% of the screen width visible; on a 1080 px screen the offset is
        // (int)(1080*0.46) = 496 px.
        sm.setBehindOffset((int)(screenwidth*0.46));
        sm.setFadeDegree(0f);
        sm.setAlwaysDrawnWithCacheEnabled(true);
        sm.setAnimationCacheEnabled(true);
        sm.setBehindScrollScale(0);
        sm.setDrawingCacheEnabled(true);
        sm.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);

		String phoneNo = ConfigMdl.getVal("PhoneNo");
		TextView currentPhoneNo = (TextView) findViewById(R.id.textView1);
		currentPhoneNo.setText(phoneNo);
        
		Drawable myMark = null;
		OverlayItem myPositonItem = null;
		// The map is centred on the saved position only when both saved coordinates exist;
		// otherwise it keeps its default centre. The values are converted as in dingdanchaoshi.
		if (ConfigMdl.getVal("lastLongtitude") != null && ConfigMdl.getVal("lastLatitude") != null)	{
			double myLongitude = Double.parseDouble(ConfigMdl.getVal("lastLongtitude")) / 1e6;
			double myLatitude = Double.parseDouble(ConfigMdl.getVal("lastLatitude")) / 1e6;
			
			GeoPoint myPositon =new GeoPoint((int)(myLatitude * 1e6), (int)(myLongitude * 1e6));
			mMapController.setCenter(myPositon);

			myMark = getResources().getDrawable(R.drawable.current_position);
			myPositonItem = new OverlayItem(myPositon, "myPosition","myPosition");
			myPositonItem.setMarker(myMark);
		}

		// shopmarker is only the overlay's default; each shop item below gets its own red or blue
		// marker.
		Drawable mark = getResources().getDrawable(R.drawable.shopmarker);
		shopsOverlay = new XNOverlay(mark, mMapView);
		mMapView.getOverlays().add(shopsOverlay);
		
		if (myPositonItem != null) {
			shopsOverlay.addItem(myPositonItem);
		}

		Intent intent = getIntent();
		bundle = intent.getExtras();
		flag = bundle.getString("flag");
		// Missing keys default to false rather than relying on the bundle's default.
		isFirstPlay = bundle.containsKey("isFirstPlay")?bundle.getBoolean("isFirstPlay"):false;
		mDingdanBH = intent.getStringExtra("OrderID");
		shopStr = intent.getStringExtra("shopStr");
		addrDetails = intent.getStringExtra("addrDetails");
		city = intent.getStringExtra("city");
		province = intent.getStringExtra("province");
		String orderSendType = intent.getStringExtra("OrderSendType");
		Log.i(TAG, "bundle="+bundle.toString());
		// A resend order opens straight in resend mode. onStop later rewrites lastSendType from
		// isFirstSend.
		if (Valid.notEmpty(orderSendType) && orderSendType.equals("reSend")) {
			Log.i(TAG, "onCreate,resend");
			isFirstSend=false;
			showResendLayout();
		}else textNotifiedNumView.setText("附近" + SystemParameter.fenPeiFW1()+ "米的商店已推送" + "0"+ "家");
		// Saving the order number and shop list lets the pending order be found again after this
		// screen closes.
		ConfigMdl.saveVal("lastOrderId", mDingdanBH);
		ConfigMdl.saveVal("lastShopStr", shopStr);
		ConfigMdl.saveVal("lastSendType", "firstSend");
		Log.d(TAG, "附近商店：" + shopStr);
		Log.e("从订单发送页传来的订单编号：",mDingdanBH);
		
		// Any bad entry throws into the catch below, which stops loading the remaining shops but
		// keeps the ones already added.
		if (shopStr != null && shopStr.length() > 0) 	{
		try {
			JSONArray shopArray = (JSONArray) JSONValue.parse(shopStr);
			int shopNum = shopArray.size();
			Log.i(TAG, "shopNum=" + shopNum);
			
			// 加载商店图标（标注）
			Drawable shopMarkRed = getResources()
					.getDrawable(R.drawable.shop_red);
			Drawable shopMarkBlue = getResources().getDrawable(R.drawable.shop_blue);

			shopMap = new HashMap<String, OverlayItem>();
			for (int i = 0; i < shopNum; i++) {
				Log.i(TAG, "now inside for!");
				JSONObject object = (JSONObject) shopArray.get(i);
				Log.i(TAG, "object=" + object.toString());
				double Logtitude = Double.parseDouble(object.get("jingdu")
						.toString());
				double Latitude = Double.parseDouble(object.get("weidu")
						.toString());
				String shopName = (String) object.get("mingcheng");
				String shopNo = (String) object.get("bianhao");
				// The type is read as an Integer and kept as the item's snippet text;
				// OrderStatusHandler later checks whether that snippet equals "1" to pick the
				// matching green marker.
				int shopType = (Integer) object.get("leixing");
				String shopTypeStr = String.valueOf(shopType);
				Log.i(TAG, "shopType=" + shopTypeStr);
				Log.d("shop Position",Logtitude + " " + Latitude);
				// GeoPoint takes integer microdegrees, so 30.5 becomes 30500000; "weidu" gives the
				// first argument and "jingdu" the second.
				GeoPoint p = new GeoPoint((int) (Latitude * 1e6), (int) (Logtitude * 1e6));
				OverlayItem item = new OverlayItem(p, shopName, shopTypeStr);
				if (shopType == 1) {
					item.setMarker(shopMarkRed);
				} else {
					item.setMarker(shopMarkBlue);
				}
				// A later shop with the same "bianhao" replaces the earlier one in the map, but
				// both items stay on the overlay.
				shopMap.put(shopNo, item);
				shopsOverlay.addItem(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
		
		mMapView.refresh();
		
		// The bar works in milliseconds: a wait of 120 s gives a maximum of 120000.
		waitingBar.setMax(SystemParameter.dingDanDDSC().intValue() * 1000);

			adClosed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					adLayout.setVisibility(View.GONE);
				}
			});
			// The ad is shown only when a saved path exists and decodes to a bitmap; the empty
			// catch leaves path null on any failure.
			String path=null;
			try {
				path = ConfigMdl.getVal("orderAdPicPath");
				Log.d("path", path);
			} catch (Exception e) {
				
			}
			if (path!=null &&path.length()>0) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap!=null) {
					adImage.setImageBitmap(bitmap);
					adLayout.setVisibility(View.VISIBLE);
				}
			}
			orderWaitingTime = SystemParameter.dingDanDDSC().intValue();
			// Server-adjusted now: the local clock plus the offset from
			// SystemParameter.getShiJianC.
			long servertime = System.currentTimeMillis()+SystemParameter.getShiJianC();
			
			// A passed "tijiaosj" submit time keeps the countdown continuous across screens;
			// without it the wait starts now.
			if (bundle.containsKey("tijiaosj")) {
				submitTime = Util.dt15ToUnixTS(bundle.getString("tijiaosj"));
				Log.e(TAG, "tijiaosj已经获取");
			}else submitTime = servertime;
		
			// The player releases itself when playback completes, so no reference is kept.
			if (isFirstPlay) {
				Context appContext = getApplicationContext();
				MediaPlayer mMediaPlayer = MediaPlayer.create(appContext, R.raw.sample1);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.stop();
						mp.release();
						
					}
				});
				mMediaPlayer.start();
			}
	}
	
	/**
	 * Created in a field initialiser, so it is bound to the main thread. It turns share results
	 * into a toast and closes the sliding menu.
	 */
	private Handler mHandler = new Handler()
	{
	@Override
	public void handleMessage(Message msg)
	{
		String text = OrderWaitingActivity.actionToString(msg.arg2);
		// arg1 is set by the listener methods below: 1 complete, 2 error, 3 cancel; arg2 is the
		// action code shown through actionToString.
		switch (msg.arg1)
		{
		case 1:
		{
			// 成功
			@SuppressWarnings("unused")
			Platform plat = (Platform) msg.obj;
			String text1 = plat.getName() + " completed at " + text;
		}
		return;
		case 2:
		{
			// 失败
			text = getResources().getString(R.string.share_failed);
			// On error, obj holds the Throwable, and its simple class name picks the
			// client-missing message over the generic failure text.
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {    
				//测试微信
	            text = getResources().getString(R.string.wechat_client_inavailable);    
	        }    
	        if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {    
	            //测试朋友圈
	            text = getResources().getString(R.string.wechat_client_inavailable);    
	        }    
		}
		break;
		case 3:
		{
			// 取消
			Platform plat = (Platform) msg.obj;
			text = plat.getName() + " canceled at " + text;
		}
		break;
		}
		// Reached for error and cancel only; case 1 returns early, so a completed share shows no
		// toast.
		sm.showContent(false);
		Toast.makeText(OrderWaitingActivity.this, text, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Shared by both buttons of the back-key dialog; only the positive button cancels the order.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case AlertDialog.BUTTON_POSITIVE:	// 确定按钮被点击事件
				new CancelOrderTask().execute(mDingdanBH);
				break;

			}
		}
	};
	/**
	 * 启动并绑定订单等待服务
	 */
	private void runService() {
		// Starting the service as well as binding it keeps it running past unbind until onStop
		// calls stopService.
		if(!mBound)
		{
			Intent serviceIntent = new Intent(this, CustomerOrderWaitService.class);
			startService(serviceIntent);
			bindService(new Intent(this, CustomerOrderWaitService.class), mConnection, Context.BIND_AUTO_CREATE);
			
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder iBinder) {

			// The first message asks the service to start polling this order. It carries the order
			// number and the last known timestamp, so after a rebind the service can resume from
			// where pushes stopped.
			sendMessenger = new Messenger(iBinder);
			mBound = true;
			
			Bundle orderData = new Bundle();
			orderData.putString("dingdanbh", mDingdanBH);
			Log.e(TAG + "订单编号：", mDingdanBH);
			orderData.putLong("dangqiansjc", shijianc);

			Message msg = Message.obtain(null, CustomerOrderWaitService.POLL_CUSTUMER_ORDER_WAIT, 0, 0);
			msg.setData(orderData);
			// Without replyTo the service would have no way to send order events back to this
			// activity.
			msg.replyTo = rMessenger;
			try
			{
				sendMessenger.send(msg);
				Log.d(TAG, "绑定服务成功后发送消息给服务，传递orderdata和activity的信使");
			}
			catch (Exception e1)
			{
				Log.d(TAG, e1.getMessage());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			sendMessenger = null;
			// Clearing mBound lets the next onStart bind again.
			mBound = false;
		}
	};

	@Override
	protected void onStart() {
		Log.i("TAG", "===============onstart()===============");

		// Remaining seconds = (total ms − elapsed ms)/1000; with totaltime 120 and submitTime
		// 30000 ms ago, restTime = (120000 − 30000)/1000 = 90.
		long servertime = System.currentTimeMillis()+SystemParameter.getShiJianC();
		long restTime = (totaltime*1000 - (servertime-submitTime))/1000;
		if(restTime>0) {
			createWaitingTimer(restTime);
		}else {
			// With no time left, only a first send shows the timeout screen; a resend just shows
			// the full bar and zero seconds.
			if (isFirstSend) {
				Log.i(TAG, "onStart isFirstSend");
				dingdanchaoshi();
			}else {
				Log.i(TAG, "onStart ReSend");
				textTimeLeftView.setText("( 0秒 )");
				waitingBar.setProgress(SystemParameter.dingDanDDSC().intValue()*1000);
			}
		}
		// The order state is queried on every start, because events pushed while the screen was
		// stopped are not received. The service is only started when not already bound.
		if(mBound)
		{
			new QueryOrderState().execute();
		}else
		{
			new QueryOrderState().execute();
			runService();		
		}
		isRunBack=false;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "activity onStop() executed");
		// The polling service runs only while the activity is visible; onStart starts and binds it
		// again.
		if (mBound) {
			unbindService(mConnection);
			Intent serviceIntent = new Intent(this, CustomerOrderWaitService.class);
			stopService(serviceIntent);
			mBound = false;
		}
		if (sendWaitingTimer != null) {
			sendWaitingTimer.cancel();
			sendWaitingTimer = null;
		}
		if (resendWaitingTimer != null) {
			resendWaitingTimer.cancel();
			resendWaitingTimer = null;
		}
		
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
		
		// Records which send mode was active, so a later return to this order can resume in the
		// same mode.
		ConfigMdl.saveVal("lastSendType", isFirstSend?"firstSend":"reSend");
		stopTime=System.currentTimeMillis();
		isRunBack=true;
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "activity onResume() executed");
		// The phone number is refreshed on every resume, using an empty string when it is unset.
		String phoneNo = Valid.getNonNullString(ConfigMdl.getVal("PhoneNo"));
		TextView currentPhoneNo = (TextView) findViewById(R.id.textView1);
		currentPhoneNo.setText(phoneNo);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "activity onPause() executed");
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		isRunBack=false;
		Log.i(TAG, "activity onDestroy() executed");
		// isRunBack is cleared first; destory then releases the binding, timers and location
		// client.
		destory();
		super.onDestroy();
	}
	
	private void destory() {
		// Only unbinds; stopping the service is left to onStop, which normally runs before this.
		if ( mBound ) {  
			unbindService(mConnection);  
			mBound = false;  
		}
		if (sendWaitingTimer != null) {
			sendWaitingTimer.cancel();
			sendWaitingTimer = null;
		}
		if (resendWaitingTimer != null) {
			resendWaitingTimer.cancel();
			resendWaitingTimer = null;
		}
		
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient = null;
		}
	}

	/**
	 * Handles messages the service sends to rMessenger: what 1 means a shop took the order, what 2
	 * lists shops just notified. Other codes go to the base Handler.
	 */
	class OrderStatusHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle mData = msg.getData();
			Log.d("接受到订单推送的结果", mData.toString());
			switch (msg.what)
			{
			// Counts entries in "shangdianlb" whose "shoulizt" is 1 and keeps the last one found
			// as the accepting shop.
			case 1:
				if (mData.getString("data") != null)
				{
					JSONObject shop = null;

					Log.e(TAG, "已抢单的商店:" + mData.getString("data"));
					JSONObject confirmData = (JSONObject) JSONValue.parse(mData.getString("data"));
					JSONArray tmp = (JSONArray) (confirmData.get("shangdianlb"));
					
					int confirmShop = 0;
					for (int i = 0; i < tmp.size(); i++) {
						if (1 == ((Integer) ((JSONObject)tmp.get(i)).get("shoulizt")).intValue()) {
							shop = (JSONObject)tmp.get(i);
							confirmShop++;
						}
					}
					Log.d("抢单店铺的个数", confirmShop+"");
					if (confirmShop==1) {
						Log.d("抢单店铺的信息", tmp.get(0).toString());
					}
					
					// When no entry has "shoulizt" 1, shopNo is null and the accepted screen
					// receives no shop number.
					String shopNo = shop == null ? null : (String) shop.get("shangdianbh");
					int jingdu = 0;
					int weidu = 0;
					
						// A shop missing from shopMap leaves both coordinates 0 in the extras.
						if (shopMap.containsKey(shopNo)) {
							weidu = shopMap.get(shopNo).getPoint().getLatitudeE6();
							jingdu = shopMap.get(shopNo).getPoint().getLongitudeE6();
						}

					// The order is no longer pending, so the saved order, shop list and send mode
					// are cleared before moving on.
					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastShopStr", "");
					ConfigMdl.saveVal("lastSendType", "");					
					Bundle mBundle = new Bundle();
					Intent intent = new Intent(OrderWaitingActivity.this, OrderAcceptedActivity.class);
					mBundle.putString("dingDanBH", mDingdanBH);
					mBundle.putString("shangdianbh", shopNo);
					mBundle.putInt("jingdu", jingdu);
					mBundle.putInt("weidu", weidu);
					mBundle.putBoolean("isFirstPlay", true);
					
					Log.e("已接受的订单编号", mDingdanBH);
					
					// The countdown is cancelled before finishing, so its onFinish cannot show the
					// timeout screen.
					if (sendWaitingTimer != null) {
						sendWaitingTimer.cancel();
						sendWaitingTimer = null;
					}
					
					intent.putExtras(mBundle);
					startActivity(intent);
					finish();
					
					Log.d(TAG, "已被抢单:");
				}
			break;
			// The data may hold no shop list; only known shops in shopMap are recoloured.
			case 2:
				JSONObject jData = (JSONObject) JSONValue.parse(mData.getString("data"));
				JSONArray notifiedShops = new JSONArray();
				if(jData != null)
				{
					notifiedShops = (JSONArray) jData.get("shangdianlb");
					try
					{
						// The timestamp may be parsed as an Integer or a Long; the int cast is
						// tried first, and a ClassCastException falls back to the long cast. A
						// missing value leaves shijianc unchanged.
						shijianc=(int)jData.get("shijianchuo");
					}
					catch (Exception e)
					{
						try
						{
							shijianc=(long)jData.get("shijianchuo");
						}catch (Exception e2)
						{
							
						}
					}
				}
				if (notifiedShops != null && notifiedShops.size() > 0) {
					// notifiedNum adds every listed shop, repeats included, while the text shows
					// shopNums.size(). Pushes of [A,B] then [B,C] give notifiedNum 4 but show 3.
					notifiedNum += notifiedShops.size();
					Drawable mk = getResources()
							.getDrawable(R.drawable.shop_green);
					Drawable mk2 = getResources().getDrawable(R.drawable.shop_milk_green);

					for (int i = 0; i < notifiedShops.size(); i++) {
						JSONObject shop = (JSONObject) notifiedShops.get(i);
						String shopNo = (String) shop.get("shangdianbh");
						int shoulizt = (int) shop.get("shoulizt");
						// Only shops already drawn from shopStr are handled; unknown shop numbers
						// are ignored.
						if (shopMap.containsKey(shopNo)) {
							Log.i("分配的商店已经存在","分配的商店存在:"+shopNo);
							//分配成功商店个数,防止分配成功的多条指令
							shopNums.put(shopNo, shopNo);
							OverlayItem shopItem = shopMap.get(shopNo);
							String shopTypeStr = shopItem.getSnippet();
							Log.i(TAG, "shopTypeStr="+shopTypeStr);
							// A new item is built instead of changing the marker in place: the old
							// item is removed, and the copy with the green marker is added and
							// stored under the same key.
							OverlayItem newItem = new OverlayItem(shopItem.getPoint(), shopItem.getTitle(), shopItem.getSnippet());
							shopsOverlay.removeItem(shopItem);
							if (shopTypeStr.equals("1")) {
								newItem.setMarker(mk);
							} else {
								newItem.setMarker(mk2);
							}
							shopMap.put(shopNo, newItem);
							shopsOverlay.addItem(newItem);
						}
					}

					// The shown count covers every shop notified so far, not only this push.
					textNotifiedNumView.setText("已推送" + shopNums.size()+ "家商店，马上就有应答啦");
					mMapView.refresh();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/*
	 * 重新提交订单
	 */
	class ResubmitOrderTask extends AsyncTask<String, Integer, Long> {
		
		/**
		 * Modal, non-cancelable dialog that blocks the UI until the server answers.
		 */
		ProgressDialog mProcessDialog = null;
		
		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(OrderWaitingActivity.this);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setMessage("正在重新提交订单...");
			mProcessDialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			// -9999 is the value returned if reqGk throws nothing but the cast never happens; -2
			// marks a lost session and -1 a service failure.
			Long reulst = (long) -9999;

			try {
				Log.d(TAG, "开始请求服务器数据重新提交订单");

				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("dingdanbh", params[0]);

				reulst = (Long) XNService.reqGk("resubmitDingdan", reqParams);

				Log.d(TAG, "重新提交订单结果:" + reulst);
			} catch (XNOutOfSessionException e) {
				Log.w("Session异常", e.getMessage());
				reulst = (long) -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				reulst=(long)-1;
			}

			return reulst;
		}

		@Override
		protected void onPostExecute(Long result) {

			try {
				mProcessDialog.dismiss();
				
				// 0 restarts a full wait from a new submitTime; 20701 means the order is gone and
				// leads home; 20702 means it was accepted and opens the accepted screen. -2 goes
				// to login, and any other code shows the no-network message.
				if (0 == result) {
					isFirstGetOrder = false;
					// The new start is server-adjusted time, so the next onStart computes the
					// remaining time from the resend, not the first send.
					submitTime =System.currentTimeMillis()+SystemParameter.getShiJianC();
					resendTime=true;
					createWaitingTimer(totaltime);
					toast("重新提交订单成功.");
				} else if (20701 == result) {
					// 订单不存在,请重新下单
					toast("订单已经不存在,请重新下单");
					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastSendType", "");
				    Intent intent = new Intent();
					intent.setClass(OrderWaitingActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
				else if(20702 == result) {
					// 订单已经被店铺接受,跳往去哪儿取货页面
					toast("订单已经被受理");
					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastSendType", "");
					Intent intent = new Intent();
					intent.putExtra("dingDanBH", mDingdanBH);
					intent.putExtra("isFirstPlay", true);
					intent.setClass(OrderWaitingActivity.this, OrderAcceptedActivity.class);
					startActivity(intent);
					finish();
				}else if(result==-2){
						//掉线
					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastShopStr", "");
					ConfigMdl.saveVal("lastSendType", "");
						Toast.makeText(OrderWaitingActivity.this, "请重新登陆", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(OrderWaitingActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						}
				else {
					toast("没联网!随叫随到无法应答!");
				}
			} catch (Exception e) {
				Log.e(TAG,e.getMessage(),e);
				toast("程序开小差了!请联系我们的客服。");
			}

		}

	}

	/**
	 * Sends "cancelDingdan" for the order number. The result code chooses between editing the
	 * order again, leaving, moving to the accepted screen or logging in again.
	 */
	class CancelOrderTask extends AsyncTask<String, Integer, Long> {

		ProgressDialog mProcessDialog = null;

		
		
		@Override
		protected void onPreExecute() {
		
			mProcessDialog = new ProgressDialog(OrderWaitingActivity.this);
			mProcessDialog.setCancelable(false);// 是否可以按退格键取消
			mProcessDialog.setMessage("正在取消订单...");
			mProcessDialog.show();
		}		
		
		@Override
		protected Long doInBackground(String... params) {
			// Same code scheme as ResubmitOrderTask: -2 for a lost session, -1 for any other
			// service failure.
			Long reulst = (long) -9999;
			
			try {
				Log.d(TAG, "开始请求服务器数据放弃订单");
				
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				reqParams.put("dingdanbh", params[0]);
				
				//反馈订单系统放弃
				reulst =(Long) XNService.reqGk("cancelDingdan", reqParams);
				
				Log.d(TAG, "放弃订单结果:" + reulst);
			} catch (XNOutOfSessionException e) {
				Log.w("Session异常", e.getMessage());
				reulst = (long) -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);

				// 出错种类无法区分，统一按失败处理
				reulst = (long) -1;
			}
			
			return reulst;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Long result) {
			Log.d(TAG, "放弃订单:" + result);
			
			try {
				mProcessDialog.dismiss();
				
				// Success reopens SendOrderActivity with the earlier order text, shop list and
				// address, so the user can edit and send again.
				if (0 == result){
					toast("放弃订单成功...");

					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastSendType", "");
					// When the screen was opened from SplashActivity, HomeActivity is started
					// first, so it sits below the new screen.
					if (OrderWaitingActivity.this.flag!=null&&OrderWaitingActivity.this.flag.equals("SplashActivity")) {
						Intent intent=new Intent(OrderWaitingActivity.this,HomeActivity.class);
						startActivity(intent);
					}
					//放弃发送，进入文本订单修改页面重新新建一个订单返回填写的信息
					Intent intent = new Intent(OrderWaitingActivity.this,SendOrderActivity.class);
					Bundle bundle = new Bundle();
					// The order text comes from the static TextOrder_zActivity.wenbengw field, not
					// from this activity's extras.
					bundle.putString("orderText", TextOrder_zActivity.wenbengw);
					bundle.putString("orderType", "1");
					bundle.putString("shopStr", shopStr);
					bundle.putString("addrDetails", addrDetails);
					bundle.putString("city", city);
					bundle.putString("province", province);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else if(20801==result) {
					toast("订单不存在...");
					if (OrderWaitingActivity.this.flag!=null&&OrderWaitingActivity.this.flag.equals("SplashActivity")) {
						Intent intent=new Intent(OrderWaitingActivity.this,HomeActivity.class);
						startActivity(intent);
					}
					finish();
				} else if(20802== result) {
					// 订单已经被店铺接受,跳往去哪儿取货页面
					toast("对不起，晚了一步！已有商家接单啦！");
					ConfigMdl.saveVal("lastOrderId", "");
					ConfigMdl.saveVal("lastSendType", "");
					Intent intentB = new Intent();
					intentB.putExtra("dingDanBH", mDingdanBH);
					intentB.putExtra("isFirstPlay", true);
					intentB.setClass(OrderWaitingActivity.this, OrderAcceptedActivity.class);
					startActivity(intentB);
					finish();
				}else if(result==-2){
						//掉线
					    ConfigMdl.saveVal("lastOrderId", "");
					    ConfigMdl.saveVal("lastSendType", "");
						Toast.makeText(OrderWaitingActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(OrderWaitingActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						}
				else {
					toast("没联网!随叫随到无法应答!");
				}
			} catch (Exception e) {
				Log.e(TAG,e.getMessage(),e);
				toast("程序开小差了!请联系我们的客服。");
			}
			
		}	
	}

	/**
	 * Reads the order's current state with "getDingdan". Accepted orders move to
	 * OrderAcceptedActivity, and states 2, 3, 5 and 6 close the screen. Any other state restarts
	 * the countdown from the remaining time.
	 */
	class QueryOrderState extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * Stays 0 when the server returns null, which leads to the default (still waiting) branch.
		 */
		Long zhuangtai=(long)0;
		int retVal = -99;
		String shangdianbh=null;
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
 				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
 				reqParams.put("dingdanbh", mDingdanBH);
				Object results = XNService.reqGk("getDingdan",reqParams);

				if (results != null)
				{
					JSONObject obj = (JSONObject)results;
					// The state is cast to Long; the shop number is read separately, so a failure
					// there still keeps the state.
					zhuangtai=(Long)obj.get("dingdanzt");
					try
					{
						shangdianbh=(String)obj.get("shangdianbh");
					}
					catch (Exception e)
					{
						
					}
				}
				// retVal, not the returned value, drives onPostExecute, so it is set in every
				// path.
				retVal=0;
			} catch (XNOutOfSessionException e) {//XNOutOfSessionException异常处理
				retVal = -2;
			} catch (XNServiceException e) {
				Log.e("开始请求系统参数数据", "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				
				// 出错种类无法区分，统一按失败处理
				retVal = -1;
			}
			return retVal;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Integer result) {
			
			// Any exception while handling the result is only printed, leaving the screen as it
			// is.
			try{
				//XNOutOfSessionException异常
				if(retVal==-2)
				{
					toast("请先登录");
					Intent intent=new Intent(OrderWaitingActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}
				else if (retVal==0)
				{
					Log.e(TAG, "=======QueryOrderState postExecute======");
					Log.e(TAG, zhuangtai+"");
					// 4 goes to the accepted screen with the shop's coordinates from shopMap (0
					// when unknown); 2, 3, 5 and 6 only finish.
					switch ((int)zhuangtai.longValue()) {
					case 4:// 已经接单
						int jingdu = 0;
						int weidu = 0;
						if (shopMap.containsKey(shangdianbh)) {
							weidu = shopMap.get(shangdianbh).getPoint().getLatitudeE6();
							jingdu = shopMap.get(shangdianbh).getPoint().getLongitudeE6();
						}
						
						ConfigMdl.saveVal("lastOrderId", "");
						ConfigMdl.saveVal("lastShopStr", "");
						ConfigMdl.saveVal("lastSendType", "");
						Intent intent = new Intent(OrderWaitingActivity.this, OrderAcceptedActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("dingDanBH", mDingdanBH);
						mBundle.putString("shangdianbh", shangdianbh);
						mBundle.putInt("jingdu", jingdu);
						mBundle.putInt("weidu", weidu);
						mBundle.putBoolean("isFirstPlay", true);
						intent.putExtras(mBundle);
						startActivity(intent);
						finish();

						break;

					case 3:
						finish();
						break;
					
					case 2:
						finish();
						break;
					case 5:
						finish();
						break;
					case 6:
						finish();
						break;
					// Same remaining-time formula as onStart, now using the state the server just
					// confirmed.
					default://未接单
						long servertime = System.currentTimeMillis()+SystemParameter.getShiJianC();
						long restTime = (totaltime*1000 - (servertime-submitTime))/1000;
						Log.d("Ryan","stopTime:"+stopTime);
						Log.d("Ryan","totaltime:"+totaltime);
						Log.d("Ryan","servertime:"+servertime);
						Log.d("Ryan","submitTime:"+submitTime);
						Log.d("Ryan","restTime:"+restTime);
						// The four branches cover every pair of isFirstSend and restTime sign;
						// only a first send with no time left shows the timeout screen.
						if ((!isFirstSend) && restTime<=0) {
							textTimeLeftView.setText("( 0秒 )");
							waitingBar.setProgress(SystemParameter.dingDanDDSC().intValue()*1000);
						}else if((!isFirstSend) && restTime>0){
							createWaitingTimer(restTime);
						}else if (isFirstSend&& restTime>0) {
							createWaitingTimer(restTime);
						}else if (isFirstSend&& restTime<=0) {
							dingdanchaoshi();
						}
						break;
					}
				}
			}catch(Exception e){
						e.printStackTrace();
			}
		}

	}	
	
	/*
	 * 创建订单等待倒计时器
	 */
	
	private void createWaitingTimer(long restTime)
	{
		// Any running countdown is cancelled first, so at most one timer updates the bar. restTime
		// is in seconds.
		Log.d(TAG, "Ryan" + stopTime);
		if (sendWaitingTimer != null)
		{
			sendWaitingTimer.cancel();
			sendWaitingTimer = null;
		}
		if (restTime > 0)
		{
			waitingBar.setMax(SystemParameter.dingDanDDSC().intValue() * 1000);
			// Ticks every 100 ms; with restTime 90 it runs for 90000 ms.
			sendWaitingTimer = new CountDownTimer(restTime * 1000, 100)
			{
				public int tickNum = 0;

				public void onTick(long millisUntilFinished)
				{
					// The text changes on every tenth tick, about once a second; 45300 ms left
					// shows 45 seconds.
					if (tickNum % 10 == 0)
					{
						textTimeLeftView.setText("( "
								+ ((int) millisUntilFinished) / 1000 + "秒 )");
					}
					tickNum++;
					// With a maximum of 120000 and 90000 ms left, progress is 120000 − (90000 −
					// 1000) = 31000.
					waitingBar.setProgress(SystemParameter.dingDanDDSC().intValue() * 1000
							- ((int) millisUntilFinished - 1 * 1000));
				}
				public void onFinish()
				{
					// When time runs out on a resend, nothing more happens; the bar and text keep
					// their last values.
					if (isFirstSend) dingdanchaoshi();
				}
			};
			sendWaitingTimer.start();
		}
		else
		{
			// A call with no time left acts like an immediate finish.
			if (isFirstSend) dingdanchaoshi();
		}
	}

	/**
	 * Stores each fix's coordinates, accuracy and direction in the activity's fields; a null
	 * location is ignored.
	 */
	public class MyLocationListener implements BDLocationListener 
	{

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d(TAG, "order waiting received message");
			
			if (location == null)
				return;

			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();

			// locData must be set before a fix arrives, since it is written here without a null
			// check.
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			
			if (isFirstLoc) 
				Log.d(TAG, myLatitude+" " +myLongitude);

			// Only the first fix is logged; later fixes just update the fields.
			isFirstLoc = false;
		}
		

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	   /**
     * 主菜单栏方法
     */   
    
    protected void itemSelected(int position) {
    	// Positions 0 to 5 match the sliding menu's rows; each opens a screen except the share
    	// row, and then the menu closes.
    	switch (position) {
		case 0:
			Intent intent0 = new Intent(OrderWaitingActivity.this,MyOrderListActivity.class);
			startActivity(intent0);
			break;
		case 1:
			Intent intent1 = new Intent(OrderWaitingActivity.this,MyPointsActivity.class);
			startActivity(intent1);
			break;
		case 2:
			Intent intent2 = new Intent(OrderWaitingActivity.this,MyInfoActivity.class);
			intent2.putExtra("flag", "OrderWaitingActivity");
			startActivity(intent2);
			break;
		case 3:
			Intent intent3 = new Intent(OrderWaitingActivity.this,UsedAddressActivity.class);
			startActivity(intent3);
			break;
		case 4:
			showSharePopwindow();
			// Returns before showContent, because the share popup's cancel button and mHandler
			// close the menu later.
			return;
		case 5:
			Intent intent5 = new Intent(OrderWaitingActivity.this,AboutActivity.class);
			startActivity(intent5);
			break;
		}
		   sm.showContent(false);
    }
    //点击分享按钮
	public void showSharePopwindow(){

		//获取自定义布局文件的视图
		View vPopWindow = 
				((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		        .inflate(R.layout.share_popup_window, null, false);
		// The popup covers the whole display, and its three share icons are squares a quarter of
		// the screen wide.
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		
		// On a 1080 px wide screen each icon is 270 px square.
		int imageWidth = width/4;
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		//创建PopupWindow实例，宽度和高度为屏幕尺寸
		final PopupWindow popWindow = new PopupWindow(vPopWindow,width, height,true);
		
		vPopWindow.findViewById(R.id.cancleShareBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//点击取消时，隐藏掉pop窗口
				popWindow.dismiss();		
				sm.showContent(false);
			}
		});
		ImageView weixinImageView = (ImageView)vPopWindow.findViewById(R.id.weixin);
		weixinImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				shareWeiXin(false,
						getResources().getString(
								R.string.share_title_from_home_page),
						getResources().getString(
								R.string.share_content_from_home_page));
			}
		});
		ImageView pengyouquan = (ImageView)vPopWindow.findViewById(R.id.pengyouquan);
		pengyouquan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				shareWeiXin(true,
						getResources().getString(
								R.string.share_content_from_home_page),
						getResources().getString(
								R.string.share_content_from_home_page));
			}
		});
		ImageView sinaImageView = (ImageView)vPopWindow.findViewById(R.id.weibo);
		sinaImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				shareWeibo(false,"SinaWeibo", false, getResources().getString(
						R.string.share_content_from_home_page));
			}
		});
		weixinImageView.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth)); 
		pengyouquan.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth));
		sinaImageView.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageWidth));
	    //pop窗口显示的位置,参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量  
		popWindow.showAtLocation((View) this.findViewById(R.id.slideMenu), Gravity.BOTTOM , 0,0);
		
		//分享SDK初始化
		ShareSDK.initSDK(this);
		// The SDK is set up and its network timeouts set each time the popup opens, before any
		// share is started.
		ShareSDK.setConnTimeout(5000);
		ShareSDK.setReadTimeout(10000);
		
		// The logo file is written off the main thread, then message 1 is posted to this
		// activity's Handler.Callback, whose handleMessage returns false.
		new Thread() {    
	        @Override    
	        public void run() {    
	            initImagePath();    
	            UIHandler.sendEmptyMessageDelayed(1, 100, OrderWaitingActivity.this);    
	        }    
	    }.start();    
	}
	
	/**
	 * Called by ShareSDK; the result is handed to mHandler, because UI work must run on the main
	 * thread.
	 */
	@Override  
	public void onComplete(Platform plat, int action, HashMap<String, Object> res)  
	{  
		Message msg = new Message();  
		msg.arg1 = 1;  
		msg.arg2 = action;  
		msg.obj = plat;  
		mHandler.sendMessage(msg);  
	} 
	@Override  
	public void onCancel(Platform plat, int action)  
	{
		Message msg = new Message();  
		msg.arg1 = 3;  
		msg.arg2 = action;  
		msg.obj = plat;  
		mHandler.sendMessage(msg);  
	}
	/**
	 * obj carries the Throwable instead of the platform, which lets mHandler pick a message from
	 * its class name.
	 */
	@Override  
    public void onError(Platform plat, int action, Throwable t)  
    {  
        t.printStackTrace();  
        Message msg = new Message();  
        msg.arg1 = 2;    
        msg.arg2 = action;  
        msg.obj = t;  
        mHandler.sendMessage(msg);  
    }  
	/**
	 * Maps a Platform action code to its name for messages; any other code gives "UNKNOWN".
	 */
	public static String actionToString(int action)  
    {  
        String s;
        switch (action) {
		case Platform.ACTION_AUTHORIZING:
			s = "ACTION_AUTHORIZING";
			break;
		case Platform.ACTION_GETTING_FRIEND_LIST:
			s = "ACTION_GETTING_FRIEND_LIST";
			break;
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			s = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case Platform.ACTION_FOLLOWING_USER:
			s = "ACTION_FOLLOWING_USER";
			break;
		case Platform.ACTION_TIMELINE:
			s = "ACTION_TIMELINE";
			break;
		case Platform.ACTION_USER_INFOR:
			s = "ACTION_USER_INFOR";
			break;
		case Platform.ACTION_SHARE:
			s = "ACTION_SHARE";
			break;
		default:
			s = "UNKNOWN";
			break;
		}
        return s;
    }  
	
	/**
	 * Shares a webpage with the logo bitmap and the configured share URL to the platform named
	 * "Wechat", or "WechatMoments" when isWechatMoments is true. Results come back through this
	 * activity's listener methods.
	 */
	private void shareWeiXin(boolean isWechatMoments, String title,
			String content) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);

		sp.setShareType(Platform.SHARE_WEBPAGE);
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.cust_logo);
		sp.setUrl(getResources().getString(R.string.share_url));
		sp.setImageData(imageData);
		Platform plat;
		// The moments call passes the content string as both title and text.
		if (isWechatMoments) {
			plat = ShareSDK.getPlatform("WechatMoments");
		} else {
			plat = ShareSDK.getPlatform("Wechat");
		}
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	/**
	 * TEST_IMAGE is static, so the path is shared by every instance. The file is written only when
	 * missing, and a failure leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			String cache = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cache+FILE_NAME;
			File file = new File( TEST_IMAGE );
			// An existing file is reused without checking its contents.
			if ( !file.exists() ) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.cust_logo);
				FileOutputStream fos = new FileOutputStream( file );
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			// On failure shareWeibo receives a null image path.
			TEST_IMAGE = null;
		}
	}
	/**
	 * Uses the one-key share dialog with the app name as site and venue. silent and captureView
	 * are not read; platform, when not null, limits the dialog to that platform.
	 */
	private void shareWeibo(boolean silent, String platform, boolean captureView,
			String text) {
		OnekeyShare oks = new OnekeyShare();
		
		oks.setAddress("12345678901");
		oks.setTitle( getResources().getString(
				R.string.share_title_from_home_page));
		oks.setText(text);

		// TEST_IMAGE is filled by the background thread in showSharePopwindow; before it finishes
		// it may still hold the earlier or initial value.
		oks.setImagePath(TEST_IMAGE);
		
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(getResources().getString(R.string.share_url));

		oks.setVenueName(this.getResources().getString(R.string.app_name));

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}  
	
	/**
	 * Receives the message posted after the logo file is written; returning false means no
	 * handling is done here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
