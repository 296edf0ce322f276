/*
 * Shows an accepted delivery order. On creation it reads the order number and the shop's number
 * and coordinates from the launching intent, centres a Baidu map on a saved location fix, and
 * fetches the order from the server on a background task. When the reply arrives, the task fills
 * in the shop name, distance and acceptance time. It also starts a once-per-second elapsed-time
 * counter driven by liShiHandler and setLiShi, and adds map markers for the order address and,
 * when the shop matches, for the shop. The order number, shop number and phone from that reply are
 * what the click handlers later pass to the rating, broken-appointment, shop-info and dialler
 * screens, so those handlers depend on the query having succeeded.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

public class OrderAcceptedActivity extends XNActivity {
	/**
	 * LOG TAG
	 */
	private static final String TAG = OrderAcceptedActivity.class
			.getSimpleName();

	/**
	 * Passes the order number under the key "dingdanbh" to the rating screen; mDingdanBH stays
	 * null until the order query succeeds.
	 */
	public void buttonReceivedOrderClick(View view) {
		buttonReceivedOrder.setClickable(false);
		Intent intent = new Intent(this, RateActivity.class);
		intent.putExtra("dingdanbh", mDingdanBH);
		startActivity(intent);
		buttonReceivedOrder.setClickable(true);
	}// 用户点击订单送达

	/**
	 * The view-injection annotation wires the click to buttonReceivedOrderClick by name, so
	 * renaming that method breaks the binding.
	 */
	@ViewInject(id = R.id.buttonReceivedOrder, click = "buttonReceivedOrderClick")
	Button buttonReceivedOrder;

	Boolean isFirstLoc = true;// 是否首次定位
	BMapManager mBMapMan = null;

	MapView mMapView = null; // 地图View

	double myLatitude = 0, myLongitude = 0;

	/**
	 * MapController完成地图控制
	 */
	private MapController mMapController = null;
	/**
	 * Set from the "isFirstPlay" intent extra; while it is true, each onStart plays the sound, and
	 * it is cleared only when playback completes.
	 */
	private boolean isFirstPlay = false;

	String mDingdanBH = null;

	/**
	 * 电话图标
	 */
	@ViewInject(id = R.id.imageCallIcon, click = "callShop")
	ImageView ShopTel;

	/**
	 * 点击预约失败
	 */
	@ViewInject(id = R.id.OrderAcceptedBreakAppointment, click = "breakAppointment")
	LinearLayout OrderAcceptedBreakAppointment;

	/**
	 * 点击返回
	 */
	@ViewInject(id = R.id.OrderAcceptedBackToLastLayout, click = "backToHome")
	LinearLayout OrderAcceptedBackToLastLayout;

	/**
	 * 商店名
	 */
	@ViewInject(id = R.id.shopMingChen)
	TextView T_shangDianMC;

	/**
	 * 商店距离
	 */
	@ViewInject(id = R.id.shopJuLi)
	TextView T_shangDianJL;

	/**
	 * 送货历时
	 */
	@ViewInject(id = R.id.liShi)
	TextView T_songHuoLS;
	
	/**
	 * 受理时间
	 */
	TextView T_shouLiSJ;

	/**
	 * Acceptance time as yyyyMMddHHmmss digits, which is the server value with "T" removed; the
	 * elapsed-time loop runs only while it is non-empty.
	 */
	private String shouLiSJ = null;

	/**
	 * 查看商店
	 */
	@ViewInject(id = R.id.viewshangdian, click = "jumpToShopInfo")
	ImageView showShangDianInfo;

	/**
	 * 商店编号
	 */
	private String shangDianBH;

	/**
	 * 电话
	 */
	String mShopTel = null;

	/**
	 * Shop coordinates from the intent, already in integer 1E6-degree units; a value of 0 means
	 * absent and suppresses the shop marker.
	 */
	private int shopJingdu;
	private int shopWeidu;
	/**
	 * Shop number passed in by the caller, compared with the one the server returns before the
	 * shop marker is drawn.
	 */
	private String mShangDianBH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "=============onCreate=============");

		XNDb.createDb(this, "xncust");

		// mapinit
		mBMapMan = new BMapManager(getApplication());
		// The map manager is initialised before setContentView inflates the layout containing the
		// MapView.
		mBMapMan.init(null);

		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_order_accepted_z);

		T_shouLiSJ=(TextView)findViewById(R.id.shouLiSJ);
		
		mShangDianBH = getIntent().getStringExtra("shangdianbh");
		shopJingdu = getIntent().getIntExtra("jingdu", 0);
		shopWeidu = getIntent().getIntExtra("weidu", 0);

		// 显示当前位置
		// 获取地图控件
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 设置不显示缩放控制器
		mMapView.setBuiltInZoomControls(false);
		// 获取地图控制器
		mMapController = mMapView.getController();

		// 用给定的经度和纬度创建一个GeoPoint，单位是1E6degrees
		// The map is centred only when a location fix was saved; without one it keeps its centre.
		if (ConfigMdl.getVal("longtitude") != null && ConfigMdl.getVal("latitude") != null) {
				// Degrees are scaled by 1E6 and truncated to int for GeoPoint, latitude first; for
				// example, 31.2304 becomes 31230400.
				double myLongitude = Double.parseDouble(ConfigMdl
						.getVal("longtitude"));
				double myLatitude = Double.parseDouble(ConfigMdl.getVal("latitude"));
				GeoPoint myPositon = new GeoPoint((int) (myLatitude * 1E6),
						(int) (myLongitude * 1E6));

			mMapController.setCenter(myPositon);// 设置地图中心点
		}
		mMapController.setZoom(15.00f);// 设置地图zoom级别

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// A missing extra defaults to false, so the sound plays only when the caller asks for it.
		isFirstPlay = bundle.containsKey("isFirstPlay") ? bundle
				.getBoolean("isFirstPlay") : false;

		// The order number is read under "dingDanBH"; the task's onPostExecute displays the reply
		// on the UI thread.
		new QueryDingDanInfoTask().execute(intent.getExtras().getString(
				"dingDanBH"));
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "=============onStart=============");
		if (isFirstPlay) {
			Log.i(TAG, "isFirstPlay");
			// The completion listener stops and releases this player and clears isFirstPlay, so
			// later onStart calls stay silent.
			MediaPlayer mMediaPlayer = MediaPlayer.create(getApplicationContext(),
					R.raw.sample2);
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							mp.release();
							isFirstPlay = false;
						}
					});
			mMediaPlayer.start();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "=============onResume=============");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "=============onStop=============");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "=============onDestroy=============");
		// An empty shouLiSJ ends the elapsed-time loop at its next tick.
		shouLiSJ = null;
		// The map view is destroyed before its manager.
		mMapView.destroy();
		mBMapMan.destroy();
		super.onDestroy();
	}

	/**
	 * 历时数字刷新
	 */
	private Handler liShiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null or empty acceptance time schedules no next tick, which is what stops the
			// chain.
			if (shouLiSJ != null && shouLiSJ.length() > 0) {
				String lishi = "00:00";

				try {
					final SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.CHINA);
					final Date curDate = new Date();
					// Elapsed seconds equal now plus SystemParameter.getShiJianC() minus the
					// acceptance time, all in milliseconds, divided by 1000.
					final int s = (int) ((curDate.getTime()
							+ SystemParameter.getShiJianC() - sdf.parse(
							shouLiSJ).getTime()) / 1000);
					// An s of exactly 0 leaves the default "00:00".
					if (s != 0) {
						// For example, s = 3725 gives 3725/60 = 62 minutes, 62 % 60 = 2, hours
						// 62/60 = 1 and seconds 3725 % 60 = 5, so "1:02:05"; s = 125 gives "02:05"
						// because hours are 0.
						long fen = (s / 60) % 60;
						long xiaoshi = (s / 60) / 60;
						int miao = s % 60;
						String f;
						if (fen < 10) {
							f = "0" + fen;
						} else {
							f = String.valueOf(fen);
						}

						String ss;
						if (miao < 10) {
							ss = "0" + miao;
						} else {
							ss = String.valueOf(miao);
						}
						if (xiaoshi == 0) {
							lishi = f + ":" + ss;
						} else {
							lishi = xiaoshi + ":" + f + ":" + ss;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The label is updated and the next tick scheduled even when parsing threw, in
				// which case it shows "00:00".
				T_songHuoLS.setText("历时：" + lishi);
				// Each refresh schedules the next one, so the counter keeps ticking once per
				// second while shouLiSJ is non-empty; onDestroy clears it.
				setLiShi();
			}
		}
	};

	/**
	 * Schedules one tick a second later on the label's view; the runnable calls dispatchMessage
	 * directly, so handleMessage runs on the UI thread without passing through the message queue.
	 */
	private void setLiShi() {

		T_songHuoLS.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = liShiHandler.obtainMessage();
				liShiHandler.dispatchMessage(msg);
			}
		}, 1000);

	}

	/**
	 * 定义查询订单信息的异步任务
	 */
	class QueryDingDanInfoTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Filled by doInBackground and read in onPostExecute; it stays null when the request
		 * fails.
		 */
		JSONObject result = null;
		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(OrderAcceptedActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Return codes are 0 for success, -1 for a service error and -2 for an expired
			// session; a 0 with a null result is treated as an unexpected reply.
			int retVal = 0;

			// 准备数据
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			String dingdanbh = params[0];
			reqParams.put("dingdanbh", dingdanbh);

			try {
				Log.d(TAG, "开始调用获取订单详情");
				result = (JSONObject) XNService.reqGk("getDingdan", reqParams);
			} catch (XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				retVal = -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// The dialog is dismissed first, so it closes on every outcome.
			mProcessDialog.dismiss();
			try {
				if (retVal == -2) {
					toast("您已在其他设备登录,请重新登录");
					Intent intent = new Intent(OrderAcceptedActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (retVal == -1) {
					toast("没联网!随叫随到无法应答!");
				} else if (result != null) {
					// 开始显示结果数据
					T_shangDianMC.setText((CharSequence) result.get("shangdianmc"));
					// The casts assume the JSON types: songhuojl a Long, dizhijd and dizhiwd
					// Doubles. A mismatch throws ClassCastException, which the catch below turns
					// into the generic error toast.
					long songhuojl = (Long) result.get("songhuojl");
					T_shangDianJL.setText("距离：" + songhuojl + "米");

					// 显示受理时间
					shouLiSJ = result.get("shoulisj").toString().replace("T", "");
					// formatDate needs the original value, with its "T" separator, to split the
					// date from the time.
					T_shouLiSJ.setText("受理："+formatDate(result.get("shoulisj").toString()));

					final Message msg = liShiHandler.obtainMessage();
					// Called directly to render the first value at once and start the one-second
					// chain.
					liShiHandler.handleMessage(msg);
					// The click handlers read these three values; until this point they are null.
					shangDianBH = (String) result.get("shangdianbh");
					mDingdanBH = (String) result.get("dingdanbh");
					mShopTel = (String) result.get("dianzhusjhm");
					Log.d(TAG, result.toString());

					Drawable shopMark = getResources().getDrawable(
							R.drawable.shop_green);
					XNOverlay itemOverlay = new XNOverlay(shopMark, mMapView);
					Double mJingdu = (Double) result.get("dizhijd");
					Double mWeidu = (Double) result.get("dizhiwd");
					// The order address marker uses the server's coordinates, scaled by 1E6 like
					// the saved fix in onCreate.
					GeoPoint myGt = new GeoPoint((int) (mWeidu * 1E6),
							(int) (mJingdu * 1E6));
					OverlayItem myPositonItem = new OverlayItem(myGt,
							"shopPosition", "shopPositonItem");
	 
					// 添加图标
					myPositonItem.setMarker(shopMark);
					itemOverlay.addItem(myPositonItem);
					
					// The shop marker is drawn only when the server's shop number equals the
					// caller's and both intent coordinates are nonzero; both markers share one
					// drawable.
					if (shangDianBH != null&&shangDianBH.equals(mShangDianBH)&&shopWeidu != 0&&shopJingdu != 0) {
						GeoPoint shopPositon = new GeoPoint(shopWeidu, shopJingdu);
						OverlayItem shopPositonItem = new OverlayItem(shopPositon,
								"myPositon", "myPositon");
						// 添加图标
						shopPositonItem.setMarker(shopMark);
						itemOverlay.addItem(shopPositonItem);
					}
					
					Log.e(TAG, "查询商店:"+shangDianBH+",传递商店:"+mShangDianBH+"订单纬度:"+mWeidu+",订单精度:"+mJingdu+",商店纬度:"+shopWeidu+",商店精度:"+shopJingdu);

					// 在地图上添加Overlay，用于显示
					mMapView.getOverlays().add(itemOverlay);
					// 执行刷新，使修改生效
					mMapView.refresh();

				} else {
					Log.w(TAG, "result is null");
					toast("程序开小差了!请联系我们的客服。");
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				toast("程序开小差了!请联系我们的客服。");
			}
		}

	}

	// 在当前Activity中，监听按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果返回键被按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A back press whose "flag" is anything other than "MyOrderListActivity" opens
			// HomeActivity and consumes the key.
			String flag = Valid.getNonNullString(getIntent().getStringExtra(
					"flag"));
			Log.e(TAG, "" + flag);
			// 如果不是从订单列表页进入，跳转到HomeActivity
			if (!flag.equals("MyOrderListActivity")) {
				startActivity(new Intent(OrderAcceptedActivity.this,
						HomeActivity.class));
				finish();
				return true;
			} else {
				// 否则直接退出
				finish();
			}
		}
		// In the order-list case, finish() has already run and the key still reaches the default
		// handler.
		return super.onKeyDown(keyCode, event);
	}

	public void breakAppointment(View v) {
		OrderAcceptedBreakAppointment.setClickable(false);
		Intent intent = new Intent(this, OrderBrokenActivity.class);
		// The broken-appointment screen receives the order number under "dingDanBH", spelled
		// differently from the key given to the rating screen.
		intent.putExtra("dingDanBH", mDingdanBH);
		startActivity(intent);
		OrderAcceptedBreakAppointment.setClickable(true);
	}

	public void callShop(View view) {
		Log.d(TAG, "btnGetVerificationCodeClick has been listened");

		// Dialling happens only after the user confirms; cancelling just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定拨打电话?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								call();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * 拨打电话业务
	 */
	public void call() {
		// ACTION_CALL places the call directly instead of opening the dialler, which Android
		// allows only with the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + mShopTel));
		startActivity(intent);
	}

	public void jumpToShopInfo(View view) {
		showShangDianInfo.setClickable(false);
		// 跳到商店信息界面
		Intent intent = new Intent(this, ShopInfoActivity.class);
		// Uses the shop number from the server reply, not the one passed in by the caller.
		intent.putExtra("ShangDianBH", shangDianBH);
		startActivity(intent);
		showShangDianInfo.setClickable(true);
	}

	public void backToHome(View view) {
		String flag = Valid.getNonNullString(getIntent().getStringExtra("flag"));
		// From the order list it returns through onBackPressed, otherwise it opens HomeActivity;
		// either way the activity then finishes.
		if (flag.equals("MyOrderListActivity")) {
			// 如果是从订单列表页传递过来的，就直接退出
			onBackPressed();
		} else {
			startActivity(new Intent(this, HomeActivity.class));
			Log.d(TAG, "pressed BackToHome");
		}
		finish();
	}

	/**
	 * Turns a server time shaped like yyyyMMddTHHmmss into "MM月dd日 HH:mm:ss"; for example, a time
	 * part "091530" becomes "09:15:30". Input with neither a "T" nor a space has no second part
	 * and throws, which onPostExecute catches.
	 */
	private String formatDate(String str) {
		String[] riqi = str.replace("T", " ").split(" ");

		// Year digits 0–3 are dropped; digits 4–5 become the month and the remaining digits the
		// day.
		riqi[0] = riqi[0].substring(4, 6) + "月" + riqi[0].substring(6, riqi[0].length()) + "日";
		riqi[1] = riqi[1].substring(0, 2) + ":" + riqi[1].substring(2, 4) + ":" + riqi[1].substring(4, riqi[1].length());

		return riqi[0] + " " + riqi[1];
	}
}
