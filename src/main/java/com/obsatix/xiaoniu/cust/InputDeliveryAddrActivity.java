/*
 * Lets the user choose a delivery address from one list that is filled from three sources and
 * narrowed by typed search. onCreate starts two server tasks, one for preset addresses and one for
 * recent ones, plus a Baidu reverse geocode of the stored position. The tasks share the getSetAdd,
 * getAroundAdd and aroundResult flags so that recent rows are parsed only after the preset task
 * has finished. Typing replaces the list with Baidu POI search results, and clearing the text
 * restores the server rows kept in tempAddrData. Tapping a row copies its coordinates, name and
 * address into fields and hands them on through returnAddRessTo.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.BMapManager;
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
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 输入送货地址
 */
public class InputDeliveryAddrActivity extends XNActivity{
	private final static String TAG = "InputDeliveryAddrActivity";
	@ViewInject(id = R.id.addressKeyword)
	EditText deliveryAddressText;
	// 返回送货地址布局
	@ViewInject(id = R.id.returnDeliveryAddress, click = "returnAddress")
	LinearLayout deliveryAddressBack;
	// 地址列表
	List<Map<String, Object>> addressListData = null;
	/**
	 * nearAddData collects the reverse-geocode POIs; tempAddrData keeps every server row (last
	 * address, preset and recent) so the list can be rebuilt when the search text is cleared.
	 */
	List<Map<String, Object>> nearAddData = null, tempAddrData = null;
	BMapManager mBMapManager = null;
	MKSearch mMKSearch = null;
	private ListView AddressListView = null;
	/**
	 * Both coordinates are plain degrees read from ConfigMdl, kept only to build myPositon.
	 */
	double latitude;
	double longitude;
	GeoPoint myPositon;
	int poiNumber;// 记录百度查到的POI数
	String deliveryAddress;// 要搜索的投递地址
	String deliveryAddr, deliveryAddrName,addrDetails;
	/**
	 * Micro-degree values taken from the tapped row's GeoPoint, passed on as longs.
	 */
	long deliveryLatitude, deliveryLongitude;
	ShipAddressAdapter adapter;
	/**
	 * Set once the preset task has finished, whether or not its request succeeded; the recent task
	 * checks it to decide between parsing now and stashing.
	 */
	private boolean getSetAdd = false;
	/**
	 * Set with aroundResult when recent rows arrive before the preset task is done, so the preset
	 * task parses them afterwards.
	 */
	private boolean getAroundAdd = false;
	private JSONArray aroundResult = null;
	/**
	 * While true, POI search results are ignored so they cannot overwrite the restored server
	 * rows.
	 */
	private boolean isEmpty = false;
	/**
	 * Raised by onTextChanged and cleared by afterTextChanged; the delayed search runs only if it
	 * is false when the runnable fires.
	 */
	private boolean isInput = false;
	private int startType = 0;//启动类型 0-正常启动，1-修改送货地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_ship_address);
		Log.e(TAG, "进入送货地址....");
		
		deliveryAddressText.addTextChangedListener(textWatcher);

		// 查询百度数据初始化
		mBMapManager = new BMapManager(this.getApplication());
		// The manager is created and initialised before mMKSearch.init receives it.
		mBMapManager.init(null);
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager,new MySearchListener());
		
		// A stored value that is not a number makes parseDouble throw here and stops onCreate.
		longitude = Double.parseDouble(ConfigMdl.getVal("longtitude"));
		latitude = Double.parseDouble(ConfigMdl.getVal("latitude"));
		// Degrees are scaled to micro-degrees and truncated, e.g. 31.2304 becomes 31230400.
		myPositon = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));

		addressListData = new ArrayList<Map<String, Object>>();
		nearAddData = new ArrayList<Map<String, Object>>();
		tempAddrData =  new ArrayList<Map<String, Object>>();
		AddressListView = (ListView) findViewById(R.id.delivery_Address);
		// The adapter wraps this same list instance, so every later update mutates addressListData
		// in place and then notifies; reassigning the field would detach the view.
		adapter = new ShipAddressAdapter(this, addressListData);
        // Type 1 is used while server rows are shown; the search runnable switches it to 2 and
        // clearing the text switches it back.
        adapter.setType(1);
		AddressListView.setAdapter(adapter);
		AddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
				//获取点击地址 mkPoiInfo.pt
				deliveryLatitude = ((GeoPoint)addressListData.get(position).get("geoPoint")).getLatitudeE6();
				deliveryLongitude = ((GeoPoint)addressListData.get(position).get("geoPoint")).getLongitudeE6();
				deliveryAddrName = addressListData.get(position).get("name").toString();
				deliveryAddr = addressListData.get(position).get("address").toString();
				// Server rows may lack addressDetails; then addrDetails keeps whatever value it
				// already had.
				if(addressListData.get(position).get("addressDetails") != null){
					addrDetails = addressListData.get(position).get("addressDetails").toString();
				}

				returnAddRessTo();
			}
		});
		
		//获取设置送货地址的类型，如果为1，则选中后返回修改送货地址页面。
		startType = getIntent().getIntExtra("startType", 0);

		//获取预设地址线程
		GetSetAddressTask getSetAddressTask = new GetSetAddressTask();
		getSetAddressTask.execute(new String[] { "" });
		//获取最近地址线程
		GetArountAddressTask getArountAddressTask = new GetArountAddressTask();
		getArountAddressTask.execute(new String[] { "" });
		//显示附近地址线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The result arrives in MySearchListener.onGetAddrResult, which appends the
					// POIs to the list.
					mMKSearch.reverseGeocode(myPositon);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}).start();
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The search object is destroyed before the manager it was initialised with.
		mMKSearch.destory();
		mBMapManager.destroy();
		super.onDestroy();
	}
	
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 == 1 does anything: it refreshes the list view.
			switch (msg.arg1) {
			case 1:
				((BaseAdapter) AddressListView.getAdapter()).notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	};

	/**
	 * 解析送货地址
	 */
	private void parseResult(JSONArray result, int type) {
		// Preset rows (type 1) are all used; recent rows (type 2) are capped at five, so eight
		// recent rows give five entries.
		int rowNum = result.size();
		if(type == 2){
			if (result.size()>5) {
				rowNum = 5;
			} else {
				rowNum = result.size();
			}
		}

		for (int i = 0; i < rowNum; i++) {
			JSONObject obj = (JSONObject) result.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			if (1 == type) {
				// The number chosen here only picks the icon: 1 and 2 have their own, 3 to 6 share
				// one, and all copy the same fields.
				switch (((Long) obj.get("bianhao")).intValue()) {
				case 1:
					map.put("image", R.drawable.home_address);
					map.put("name", obj.get("jiancheng"));
					map.put("address", obj.get("dizhi"));
					map.put("addressDetails",obj.get("mingxi"));
					// Both fields are read as doubles, scaled by 1E6 and truncated; the first
					// becomes the GeoPoint latitude and the second the longitude.
					map.put("geoPoint", new GeoPoint((int)((double) obj.get("weidu") * 1E6),
							(int)((double) obj.get("jingdu") * 1E6)));
					break;
				case 2:
					map.put("image", R.drawable.business_address);
					map.put("name", obj.get("jiancheng"));
					map.put("address", obj.get("dizhi"));
					map.put("addressDetails",obj.get("mingxi"));
					map.put("geoPoint", new GeoPoint((int) ((double)obj.get("weidu") * 1E6),
							(int)((double) obj.get("jingdu") * 1E6)));
					break;
				case 3:
				case 4:
				case 5:
				case 6:
					map.put("image", R.drawable.around_address);
					map.put("name", obj.get("jiancheng"));
					map.put("address", obj.get("dizhi"));
					map.put("addressDetails",obj.get("mingxi"));
					map.put("geoPoint", new GeoPoint((int)((double) obj.get("weidu") * 1E6),
							(int)((double) obj.get("jingdu") * 1E6)));
					break;
				}
			} else if (2 == type) {
				map.put("image", R.drawable.record_address);
				map.put("name", obj.get("jiancheng"));
				map.put("address", obj.get("dizhi"));
				map.put("addressDetails",obj.get("mingxi"));
				map.put("geoPoint", new GeoPoint((int)((double) obj.get("weidu") * 1E6),
						(int)((double) obj.get("jingdu") * 1E6)));
			}
			addressListData.add(map);
			// Copied into tempAddrData too, so the row returns when the search box is emptied.
			tempAddrData.add(map);
		}
			Message message = uiHandler.obtainMessage();
			message.arg1 = 1;
			// dispatchMessage calls handleMessage at once on the current thread instead of
			// queueing the message.
			uiHandler.dispatchMessage(message);
	}


	// 百度地址搜索
	public class MySearchListener implements MKSearchListener {
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
											int iError) {
		}

		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
				// Results arriving after the box was emptied are dropped.
				if (!isEmpty) {
					Log.d(TAG, "Get BaiDu LBS search result");
					if (result == null) {
						Log.d(TAG, "BaiDu LBS search is null");
					} else {
						if (result.getAllPoi() != null) {
							// The whole list, server rows included, is replaced by the POIs; the
							// server rows survive only in tempAddrData.
							addressListData.clear();
							List<MKPoiInfo> poiTemp = result.getAllPoi();
							poiNumber = poiTemp.size();
							for (MKPoiInfo mkPoiInfo : poiTemp) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("image", R.drawable.lbs_around_add);
								item.put("name", mkPoiInfo.name);
								item.put("address", mkPoiInfo.address);
								// POI rows carry an empty addressDetails, so a tap sets
								// addrDetails to an empty string.
								item.put("addressDetails","");
								item.put("geoPoint", mkPoiInfo.pt);
								addressListData.add(item);
							}

							Message message = uiHandler.obtainMessage();
							message.arg1 = 1;
							uiHandler.dispatchMessage(message);
						}
					}
				}
		}
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int iError) {
		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int iError) {
		}

		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// These POIs are appended after whatever rows are present and are not copied into
			// tempAddrData, so emptying the search box does not bring them back.
			if (result.poiList != null) {
					ArrayList<MKPoiInfo> poiTemp = result.poiList;
					poiNumber = poiTemp.size();
					for (MKPoiInfo mkPoiInfo : poiTemp) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("image", R.drawable.lbs_around_add);
						item.put("name", mkPoiInfo.name);
						item.put("address", mkPoiInfo.address);
						item.put("addressDetails","");
						item.put("geoPoint", mkPoiInfo.pt);
						nearAddData.add(item);
					}
					addressListData.addAll(nearAddData);

				Message message = uiHandler.obtainMessage();
				message.arg1 = 1;
				uiHandler.dispatchMessage(message);
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
										int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {


		}
	}

	// 地址搜索
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
																	int after) {
			// s is the text before the edit, so this runs when typing starts from an empty box.
			if (s.length() == 0) {
				isEmpty = true;
				addressListData.clear();
				((BaseAdapter) AddressListView.getAdapter())
						.notifyDataSetChanged();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			deliveryAddress = s.toString();
			Log.d(TAG, "search txt:"+s.toString());
			isInput = false;
			if (deliveryAddress != null && deliveryAddress.length() > 0) {
				isEmpty = false;
				// Each POI search returns at most ten results per page.
				mMKSearch.setPoiPageCapacity(10);
				// The search is delayed 500 ms and then runs only while isInput is false.
				deliveryAddressText.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isInput){
							String city = ConfigMdl.getVal("lastCity");
							adapter.setType(2);
							// With a stored city the search runs inside that city; otherwise it
							// searches within 1000 around the stored position.
							if (city != null && city.length() > 0) {
								mMKSearch.poiSearchInCity(city,
										deliveryAddress);
							} else {
								mMKSearch.poiSearchNearBy(
										deliveryAddress, myPositon, 1000);
							}
						}
					}
				}, 500);
			} else {
				// An empty box rebuilds the list from tempAddrData and sets isEmpty so late POI
				// results are ignored.
				adapter.setType(1);
				isEmpty = true;
				addressListData.clear();
				addressListData.addAll(tempAddrData);
				((BaseAdapter) AddressListView.getAdapter())
							.notifyDataSetChanged();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
															int count) {
			// Fires between beforeTextChanged and afterTextChanged for every edit.
			isInput = true;
		}
	};

	/**
	 * 获取预设地址
	 */
	class GetSetAddressTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog mProcessDialog = null;
		JSONArray result = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(InputDeliveryAddrActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The return code drives onPostExecute: 0 success, -1 service failure, -2 session
			// lost.
			Integer retCode = 0;
			try {
				Log.d(TAG, "开始查询预设送货地址");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				// The response is cast straight to JSONArray, so any other response type throws
				// outside these catches.
				result = (JSONArray) XNService.reqGk("getYushedzlb", reqParams);
				retCode = 0;

			} catch (XNOutOfSessionException ex) {
				Log.d(TAG, "session timeout");
				retCode = -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				retCode = -1;
			}
			return retCode;
		}

		protected void onPostExecute(Integer value) {
			mProcessDialog.dismiss();
			try {
				// -2 sends the user to login and closes this screen; -1 still marks the task done
				// and shows any stashed recent rows.
				if (value == -2) {// session过期或者冲突，回到登陆界面
					toast("你在其他设备已经登录,请重新登录");
					Intent intent = new Intent(InputDeliveryAddrActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (value == -1) {
					toast("没联网!随叫随到无法应答!");
					// 预设地址取不到时，已暂存的最近地址照样显示
					getSetAdd = true;
					if(getAroundAdd && aroundResult != null){
						parseResult(aroundResult, 2);
					}
				} else {
					// The first row is always the last known address, added before any server
					// rows.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("image", R.drawable.current_address);
					map.put("name", ConfigMdl.getVal("lastAddressName"));
					map.put("address", ConfigMdl.getVal("lastAddress"));
					map.put("addressDetails","");
					// The stored last coordinates are parsed as integers, so they must already be
					// micro-degrees, unlike the degree values read in onCreate.
					map.put("geoPoint", new GeoPoint(Integer.parseInt(ConfigMdl.getVal("lastLatitude")), Integer.parseInt(ConfigMdl.getVal("lastLongtitude"))));
					addressListData.add(map);
					tempAddrData.add(map);
					if (result != null) {
						Log.d(TAG, result.toString());
						parseResult(result, 1);
					} else {
						Log.d(TAG, "result is null");
					}
					getSetAdd = true;
					// Recent rows that arrived first are parsed now, after the preset rows;
					// otherwise only a refresh is needed.
					if(getAroundAdd && aroundResult != null){
						parseResult(aroundResult, 2);
					}else {
						Message message = uiHandler.obtainMessage();
						message.arg1 = 1;
						uiHandler.dispatchMessage(message);
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}

	/**
	 * 获取最近地址
	 */
	class  GetArountAddressTask extends AsyncTask<String, Integer, Integer> {
		JSONArray result = null;

		@Override
		protected Integer doInBackground(String... params) {
			Integer retCode = 0;
			try {
				// The recent request starts 500 ms late; the getSetAdd check below keeps the order
				// right whichever task finishes first.
				try{Thread.sleep(500);} catch(InterruptedException e){}
				Log.d(TAG, "开始查询最近送货地址");
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				result = (JSONArray) XNService.reqGk("getZuijindzlb", reqParams);
				retCode = 0;
			} catch (XNOutOfSessionException ex) {
				Log.d(TAG, "session timeout");
				retCode = -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!" + e.getMessage(), e);
				retCode = -1;
			}
			return retCode;
		}

		protected void onPostExecute(Integer retVal) {
			try {
				if (retVal == -2) {// session过期或者冲突，回到登陆界面
					toast("您已在其他设备登录,请重新登录");
					Intent intent = new Intent(InputDeliveryAddrActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (retVal == -1) {
					toast("没联网!随叫随到无法应答!");
				} else {
					// Once preset rows are in, recent rows are appended now; if not, they wait in
					// aroundResult.
					if(getSetAdd){
						if (result != null) {
							Log.d(TAG, result.toString());
							parseResult(result, 2);
						} else {
							Log.d(TAG, "result is null");
							Message message = uiHandler.obtainMessage();
							message.arg1 = 1;
							uiHandler.dispatchMessage(message);
						}
					}else {
						// 预设地址尚未加载完成，暂存结果待其处理
						getAroundAdd = true;
						aroundResult = result;
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}

	/**
	 * 输入地址返回事件
	 */
	public void returnAddress(View view) {
		onBackPressed();
	}
	/**
	 * 返回选中的送货地址
	 */
	private void returnAddRessTo(){
		// startType 1 returns the choice to the calling screen as a result; any other value opens
		// HomeActivity with the same extras.
		if(startType == 1){
			Intent intent = new Intent();
			intent.setClass(this, DeliveryAddressActivity.class);
			Bundle bundle = new  Bundle();
			bundle.putBoolean("shipTag", true);
			bundle.putString("Address", deliveryAddr);
			bundle.putString("Name", deliveryAddrName);
			bundle.putLong("Latitude",deliveryLatitude);
			bundle.putLong("Longitude",deliveryLongitude);
			bundle.putString("addrDetails",addrDetails);
			intent.putExtras(bundle);
			// The bundle travels back through setResult, so the caller must have started this
			// screen for a result.
			setResult(RESULT_OK,intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			Bundle bundle = new  Bundle();
			bundle.putBoolean("shipTag", true);
			bundle.putString("Address", deliveryAddr);
			bundle.putString("Name", deliveryAddrName);
			bundle.putLong("Latitude",deliveryLatitude);
			bundle.putLong("Longitude",deliveryLongitude);
			bundle.putString("addrDetails",addrDetails);
			// Tells HomeActivity which screen sent the address.
			bundle.putString("originActivity", "InputDeliveryAddrActivity");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}
}
