/*
 * An Android screen that shows the user's orders in one sticky-header list, fetched page by page
 * through XNService.reqGk with the "getDingdanlb" call. onCreate requests the first page. A
 * pull-up refresh raises the page number and fetches the next page through QueryOrderListTask.
 * That task's onPostExecute sorts each returned order by its "zhuangtai" value into an accepted
 * list or a closed list, then refills the adapter's shared data and header lists from both.
 * Tapping a row opens one of two detail screens chosen by the row's "groupName". Two more tasks
 * and a Handler fetch accepted-only and closed-only pages into separate adapters with their own
 * page counters.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyOrderListActivity extends XNActivity implements AbsListView.OnScrollListener{
	
	private static final String TAG = "MyOrderListActivity";
	Context context;
	/**
	 * 布局组件
	 */
	@ViewInject(id = R.id.MyOrderBackToLastLayout,click = "backToHome")
	LinearLayout MyOrderBackToLastLayout;
	DateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒"); 
	private TextView t_shoulisl;
	private TextView t_shuangyuesl;
	private TextView t_guanbisl;
	
	private ListView alreadyAcceptedListView ;
	private ListView closedListView = null;
	private StickyListHeadersListView stickyList;


	private View alreadyAcceptedMoreView;
	MyAcceptedOrderListAdspter addAlreadyAcceptedList = null;
	MyClosedOrderListAdspter addClosedList = null;

	private int alreadyAcceptedLastItem;
	/**
	 * Page number for the main list: it starts at 1, getMoreData raises it before each pull-up
	 * request, and a failed request lowers it again so the same page is asked for next time.
	 */
	int initPageNum=1;
	private int listAlreadyAcceptedCount;
	/**
	 * Next page number for accepted-only requests; it is set to 1 and then raised right after each
	 * request starts, not when the result arrives.
	 */
	int shouliPagNum;
	
	/**
	 * Server total read from "shoulisl" by QueryShouLiListTask; together with guanbisl it bounds
	 * how many pages loadMoreData will request.
	 */
	long shoulisl;
	
	private View closedMoreView;
	
	private int closedLastItem;
	private int listClosedCount;
	int guanbiPageNum;
	long guanbisl;

	/**
	 * Raised by getMoreData; QueryOrderListTask reads it to decide whether to roll back the page
	 * number on failure and whether to scroll and end the pull-up refresh on success.
	 */
	public  boolean isGetMoreData = false;
	ArrayList<HashMap<String, Object>> listAlreadyAcceptedData = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> listClosedData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Backing list held by OrderListAdapter; it is cleared and refilled rather than replaced, so
	 * the adapter keeps seeing the same object.
	 */
	ArrayList<HashMap<String, Object>> listAllData = new ArrayList<HashMap<String, Object>>();
	OrderListAdapter orderListAdapter=null;

	/**
	 * These two values select accepted (1) or closed (2) in getlistAlreadyAndCloseServerData,
	 * loadMoreData and the Handler.
	 */
	int flagAlreadyList = 1;
	int flagClosedList = 2;
	/**
	 * Concatenation of headersA and headersB handed to OrderListAdapter; QueryOrderListTask adds
	 * one "a" to headersA per accepted row and one "b" to headersB per closed row it builds.
	 */
	private ArrayList<String> headers = new ArrayList<String>();
	private ArrayList<String> headersA = new ArrayList<String>();
	private ArrayList<String> headersB = new ArrayList<String>();

	//0：加载更多已受理订单，1：加载更多已关闭订单
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 handles the accepted-only list and 1 the closed-only list; each asks
			// loadMoreData for the next page and hides its footer view. The new rows appear later,
			// when the task's onPostExecute sets a fresh adapter, because loadMoreData only starts
			// an async task.
			switch(msg.what){
			case 0:
				loadMoreData(flagAlreadyList);
				addAlreadyAcceptedList.notifyDataSetChanged();
				alreadyAcceptedMoreView.setVisibility(View.GONE);
				if(listAlreadyAcceptedCount > 30){
					Toast.makeText(MyOrderListActivity.this, "aaa", 3000).show();
				}
				break;
			case 1:
				loadMoreData(flagClosedList);
				addClosedList.notifyDataSetChanged();
				closedMoreView.setVisibility(View.GONE);
				if(listClosedCount > 38){
					Toast.makeText(MyOrderListActivity.this, "aaa", 3000).show();
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order_list);

		// The application context is what the two per-status adapters receive later.
		context = getApplicationContext();


		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		stickyList.setOnScrollListener(this);
		// The first page is requested before the adapter exists; this works because onPostExecute
		// runs on the main thread after onCreate returns, by which time orderListAdapter is set.
		getlistServerData(flagAlreadyList);
		orderListAdapter = new OrderListAdapter(MyOrderListActivity.this,listAllData,headers);
		stickyList.setAdapter(orderListAdapter);
		// A pull-up at the list's end fetches the next page through getMoreData.
		stickyList.setonRefreshListener(new StickyListHeadersListView.OnRefreshListener() {
			@Override
			public void onPullUpRefresh() {
				getMoreData(flagAlreadyList);
				System.out.println("reflesh====================================================================1");
			}
		});

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
				// Rows built by QueryOrderListTask carry groupName "shouli" for status 4 and
				// "guanbiorsy" for 5 or 6. The first opens OrderAcceptedActivity with an extra
				// naming this screen; any other opens ClosedOrderDetailActivity.
				HashMap<String, Object> map = (HashMap<String, Object>) orderListAdapter.getItem((int)id);
				if(map.get("groupName").toString().equals("shouli")){
					Intent intent = new Intent();
					intent.putExtra("dingDanBH",(String)map.get("dingDanBH"));
					intent.putExtra("flag","MyOrderListActivity");
					intent.setClass(MyOrderListActivity.this, OrderAcceptedActivity.class);
					MyOrderListActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("dingDanBH",(String)map.get("dingDanBH"));
					intent.setClass(MyOrderListActivity.this, ClosedOrderDetailActivity.class);
					MyOrderListActivity.this.startActivity(intent);
				}
			}
		});



	}
	
	/**
	 * Both scroll callbacks are empty; the listener is registered in onCreate only because the
	 * interface requires them.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Requests page initPageNum (1 on the first call) with page size 101 and shifoutj 1.
	 */
	public  void getlistServerData(int flag) {

		Log.e("1", "1");
		new QueryOrderListTask().execute(initPageNum, 101, 1);
	}

	/**
	 * Example: after the first load initPageNum is 1, so this requests page 2; if that request
	 * fails, onPostExecute sets it back to 1.
	 */
	public  void getMoreData(int flag){
		Log.e("2", "2");
		initPageNum ++;
		isGetMoreData = true;
		new QueryOrderListTask().execute(initPageNum, 101, 1);
	}
	
	/**
	 * Starts page 1 with 10 items per page and then sets the counter to 2, so the next
	 * loadMoreData call asks for page 2.
	 */
	public void getlistAlreadyAndCloseServerData(int flag){
		Log.e("3", "3");
		switch(flag){
		case 1 :
			shouliPagNum = 1;
			new QueryShouLiListTask().execute(shouliPagNum, 10, 1);
			shouliPagNum++;
			break;
		case 2 :
			guanbiPageNum = 1;
			new QueryGuanBiListTask().execute(guanbiPageNum, 10, 1);
			guanbiPageNum++;
			break;

		}
	}
	
	/**
	 * Both per-status adapters must already exist, since their counts are read first. A page is
	 * requested only while shoulisl+guanbisl exceeds the pages requested so far times 10. Example:
	 * totals 15+10=25 with shouliPagNum 3 gives 25 > 30, which is false, so nothing is requested.
	 */
	public void loadMoreData(int flag){
		Log.e("4", "4");
		listAlreadyAcceptedCount = addAlreadyAcceptedList.getCount();
		listClosedCount = addClosedList.getCount();
		switch(flag){
		case 1 :
			if(shoulisl+guanbisl > shouliPagNum*10 ){
				new QueryShouLiListTask().execute(shouliPagNum, 10, 1);
				shouliPagNum++;
				listAlreadyAcceptedCount = listAlreadyAcceptedData.size();
			}
			break;
		case 2 :
			if(shoulisl+guanbisl > guanbiPageNum*10 ){
				new QueryGuanBiListTask().execute(guanbiPageNum, 10, 1);
				guanbiPageNum++;
				listClosedCount = listClosedData.size();
			}
			break;
		}
	}
	
	
	public void backToHome(View view){
		this.onBackPressed();
	}
	
	//获取订单列表
	class QueryOrderListTask extends AsyncTask<Integer, Integer, Integer> {
		
		/**
		 * Carries the response from doInBackground to onPostExecute; an AsyncTask instance can run
		 * only once, so each request builds a new task.
		 */
		JSONObject obj = null;
		@Override
		protected Integer doInBackground(Integer... params) {
			
			// The arguments arrive in this order: page number, page size, shifoutj.
			int pageNo = params[0];
			int pageSize = params[1];
			int shiFouTJ = params[2];
			
			
			// LinkedHashMap keeps the request parameters in insertion order.
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("yema", pageNo);
			reqParams.put("meiyesl", pageSize);
			reqParams.put("shifoutj", shiFouTJ);

			// Result codes: 0 for a returned response, -2 for a session timeout, -1 for any other
			// failure.
			int retVal;
			try {
				Log.d(TAG, "开始调用我的订单");
				obj = (JSONObject) XNService.reqGk("getDingdanlb",  reqParams);
				retVal = 0;
			}catch(XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				retVal = -2;
			}
			catch (Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The session ended elsewhere, so the task sends the user to LoginActivity and closes
			// this screen.
			if(result==-2) {
				toast("您已在其他设备登录,请重新登录");

				Intent intent = new Intent(MyOrderListActivity.this,
						LoginActivity.class);
				MyOrderListActivity.this.startActivity(intent);
				MyOrderListActivity.this.finish();
			}else if(result==-1) {
				toast("没联网!随叫随到无法应答!");
				// 上拉失败：页码退回，可以再次上拉
				if(isGetMoreData){
					initPageNum--;
					stickyList.onRefreshComplete();
				}
			}else {

				// obj can still be null with result 0 if reqGk returned null; then the result is
				// only logged and the pull-up refresh is left open.
				if(obj != null){
					t_shoulisl = (TextView) findViewById(R.id.shoulisl);
					// String concatenation prints "null" when the server omits a count key.
					t_shoulisl.setText("已受理："+obj.get("shoulisl"));

					t_shuangyuesl = (TextView) findViewById(R.id.shuangyuesl);
					t_shuangyuesl.setText("爽约："+obj.get("shuangyuesl"));

					t_guanbisl = (TextView) findViewById(R.id.guanbisl);
					t_guanbisl.setText("已关闭："+obj.get("guanbisl"));

					JSONArray orderArray = (JSONArray)obj.get("dingdanlb");


					// A non-empty page appends rows and clears the no-more-data mark, an empty
					// array sets that mark, and a missing array leaves it unchanged.
					if(orderArray!=null && orderArray.size()>0){
						int dingdNum = orderArray.size();
						for(int i=0; i<dingdNum; i++){
							JSONObject object = (JSONObject) orderArray.get(i);
							// Status "4" becomes an accepted row and "5" or "6" a closed row; any
							// other status is dropped. Example: statuses 4, 5, 7 give one accepted
							// row and one closed row.
							if(object.get("zhuangtai").toString().equals("4")){
								HashMap<String,Object> map = new HashMap<String, Object>();
								map.put("listItemImage",R.drawable.u34_original);  //图片
								map.put("time",formatDate(object.get("tijiaosj").toString()));
								map.put("address",object.get("shangdianmc").toString());
								map.put("detailaddress",object.get("shouhuodz").toString());
								map.put("dingDanBH",object.get("bianhao").toString());
								map.put("groupName","shouli");
								headersA.add("a");
								listAlreadyAcceptedData.add(map);
							}else{
								if(object.get("zhuangtai").toString().equals("5")||object.get("zhuangtai").toString().equals("6")){
									HashMap<String,Object> map = new HashMap<String, Object>();
									map.put("listItemImage",R.drawable.u34_original_dark);  //图片
									map.put("time",formatDate(object.get("tijiaosj").toString()));
									map.put("address",object.get("shangdianmc").toString());
									map.put("detailaddress",object.get("shouhuodz").toString());
									map.put("dingDanBH",object.get("bianhao").toString());
									map.put("groupName","guanbiorsy");
									// Status 5 gets the closed badge and status 6 the broke badge.
									if(object.get("zhuangtai").toString().equals("5")){
										map.put("listClosedStatus",R.drawable.closed_list_status);  //图片
									}else{
										if(object.get("zhuangtai").toString().equals("6")){
											map.put("listClosedStatus",R.drawable.broke_list_status);  //图片
										}else{
											if(i%2==0){
												map.put("listClosedStatus",R.drawable.closed_list_status);  //图片
											}else{
												map.put("listClosedStatus",R.drawable.broke_list_status);  //图片
											}
										}
									}
									headersB.add("b");
									listClosedData.add(map);
								}
							}
						}
						stickyList.setmNoMoreData(false);
					}else if(orderArray!=null&&orderArray.size()==0){
						stickyList.setmNoMoreData(true);
					}


					// headersA, headersB and the two data lists keep every page so far; the
					// adapter's lists are refilled from them, accepted rows before closed rows.
					headers.clear();
					listAllData.clear();
					headers.addAll(headersA);
					headers.addAll(headersB);
					listAllData.addAll(listAlreadyAcceptedData);
					listAllData.addAll(listClosedData);
					orderListAdapter.notifyDataSetChanged();
					// After a pull-up the list jumps to its last row; for example, 25 rows select
					// index 24.
					if(isGetMoreData){
						stickyList.setSelection(listAllData.size()-1);
						System.out.println("reflesh====================================================================6");
						stickyList.onRefreshComplete();
					}
					Log.d(TAG,obj.toString());
				}else{
					Log.d(TAG,"result is null");
				}
			}
		}
	}


	//获取已受理的订单列表
	class QueryShouLiListTask extends AsyncTask<Integer, Integer, JSONObject> {


		/**
		 * Any exception here, session timeout included, yields null, so onPostExecute only logs
		 * and does not send the user to the login screen.
		 */
		@Override
		protected JSONObject doInBackground(Integer... params) {

			int pageNo = params[0];
			int pageSize = params[1];
			int shiFouTJ = params[2];
			JSONObject res = null;


			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("yema", pageNo);
			reqParams.put("meiyesl", pageSize);
			reqParams.put("shifoutj", shiFouTJ);

			try {
				Log.d(TAG, "开始调用我的订单");
				res = (JSONObject) XNService.reqGk("getDingdanlb",  reqParams);
			}catch(Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
			}

			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if(result != null){
				t_shoulisl = (TextView) findViewById(R.id.shoulisl);
				t_shoulisl.setText("已受理："+result.get("shoulisl"));

				t_shuangyuesl = (TextView) findViewById(R.id.shuangyuesl);
				t_shuangyuesl.setText("爽约："+result.get("shuangyuesl"));

				t_guanbisl = (TextView) findViewById(R.id.guanbisl);
				t_guanbisl.setText("已关闭："+result.get("guanbisl"));

				// Keeps the server total that loadMoreData uses as its paging bound.
				shoulisl = (Long) result.get("shoulisl");



				JSONArray orderArray = (JSONArray)result.get("dingdanlb");



				if(orderArray!=null&&orderArray.size()>0){
					int dingdNum = orderArray.size();
					for(int i=0; i<dingdNum; i++){
						JSONObject object = (JSONObject) orderArray.get(i);
						// Only status "4" is kept; these rows store the number under "dingdanbh"
						// and set no groupName.
						if(object.get("zhuangtai").toString().equals("4")){
							HashMap<String,Object> map = new HashMap<String, Object>();
							map.put("listItemImage",R.drawable.u34_original);  //图片
							map.put("time",formatDate(object.get("tijiaosj").toString()));
							map.put("address",object.get("shangdianmc").toString());
							map.put("detailaddress",object.get("shouhuodz").toString());
							map.put("dingdanbh",object.get("bianhao").toString());
							listAlreadyAcceptedData.add(map);
						}
					}
				}

				// Each page builds a new adapter over the whole accumulated list, so earlier pages
				// stay visible.
				listAlreadyAcceptedCount = listAlreadyAcceptedData.size();
				Log.d(TAG,result.toString());
				addAlreadyAcceptedList = new MyAcceptedOrderListAdspter(context, listAlreadyAcceptedData);
				alreadyAcceptedListView.setAdapter(addAlreadyAcceptedList);
			}else{
				Log.d(TAG,"result is null");
			}
		}
	}



	//获取已关闭的订单列表
	class QueryGuanBiListTask extends AsyncTask<Integer, Integer, JSONObject> {


		/**
		 * The request matches the other two tasks; only the page number and page size passed in
		 * differ.
		 */
		@Override
		protected JSONObject doInBackground(Integer... params) {

			int pageNo = params[0];
			int pageSize = params[1];
			int shiFouTJ = params[2];
			JSONObject res = null;


			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("yema", pageNo);
			reqParams.put("meiyesl", pageSize);
			reqParams.put("shifoutj", shiFouTJ);

			try {
				Log.d(TAG, "开始调用我的订单");
				res = (JSONObject) XNService.reqGk("getDingdanlb",  reqParams);
			}catch(Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
			}

			return res;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			if(result != null){
				t_shoulisl = (TextView) findViewById(R.id.shoulisl);
				t_shoulisl.setText("已受理："+result.get("shoulisl"));

				t_shuangyuesl = (TextView) findViewById(R.id.shuangyuesl);
				t_shuangyuesl.setText("爽约："+result.get("shuangyuesl"));

				t_guanbisl = (TextView) findViewById(R.id.guanbisl);
				t_guanbisl.setText("已关闭："+result.get("guanbisl"));

				// Keeps the closed total that loadMoreData adds to shoulisl for its bound.
				guanbisl = (Long) result.get("guanbisl");



				JSONArray orderArray = (JSONArray)result.get("dingdanlb");


				if(orderArray!=null&&orderArray.size()>0){
					int dingdNum = orderArray.size();
					for(int i=0; i<dingdNum; i++){
						JSONObject object = (JSONObject) orderArray.get(i);
						// Only statuses "5" and "6" are kept, and each keeps its status badge.
						if(object.get("zhuangtai").toString().equals("5")||object.get("zhuangtai").toString().equals("6")){
							HashMap<String,Object> map = new HashMap<String, Object>();
							map.put("listItemImage",R.drawable.u34_original);  //图片
							map.put("time",formatDate(object.get("tijiaosj").toString()));
							map.put("address",object.get("shangdianmc").toString());
							map.put("detailaddress",object.get("shouhuodz").toString());
							map.put("dingdanbh",object.get("bianhao").toString());

							if(object.get("zhuangtai").toString().equals("5")){
								map.put("listClosedStatus",R.drawable.closed_list_status);  //图片
							}else{
								if(object.get("zhuangtai").toString().equals("6")){
									map.put("listClosedStatus",R.drawable.broke_list_status);  //图片
								}else{
									if(i%2==0){
										map.put("listClosedStatus",R.drawable.closed_list_status);  //图片
									}else{
										map.put("listClosedStatus",R.drawable.broke_list_status);  //图片
									}
								}
							}
							listClosedData.add(map);
						}
					}
				}

				listClosedCount = listClosedData.size();
				// The new adapter wraps the whole accumulated closed list; setting it on the list
				// view redraws every row.
				addClosedList = new MyClosedOrderListAdspter(context, listClosedData);

				closedListView.setAdapter(addClosedList);

				Log.d(TAG,result.toString());
			}else{
				Log.d(TAG,"result is null");
			}
		}
	}

	/**
	 * Expects a date part of 8 digits (yyyyMMdd) and a time part of 6 digits (HHmmss), separated
	 * by "T" or a space. For example, the time part "142530" becomes "14:25:30" and the date part
	 * gains 年, 月 and 日. Input with no separator has no second part, so riqi[1] throws
	 * ArrayIndexOutOfBoundsException; parts that are too short make substring throw.
	 */
	static String formatDate(String str) {

		String[] riqi = str.replace("T", " ").split(" ");

		riqi[0] = riqi[0].substring(0, 4) + "年" + riqi[0].substring(4, 6) + "月"
				+ riqi[0].substring(6, riqi[0].length()) + "日";

		riqi[1] = riqi[1].substring(0, 2) + ":" + riqi[1].substring(2, 4)
				+ ":" + riqi[1].substring(4, riqi[1].length());

		return riqi[0] + " " + riqi[1];

	}



}
