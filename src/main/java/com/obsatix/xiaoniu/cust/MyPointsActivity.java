/*
 * Shows a three-page points screen: a list of gifts to exchange, an exchange history and a points
 * history, each a pre-inflated view paged by a ViewPager. During onCreate four AsyncTasks fetch
 * the balance, the gift list and the first page of each history through XNService.reqGk. Their
 * onPostExecute methods fill the matching ListView or show a hint text on that page. Tapping a
 * gift's button checks its cost against the balance text and, when it is affordable, pushes
 * MyPointsExchangeListFragment into frameMyPoints; that fragment's success callback re-runs the
 * balance and history queries. The title click listener and the page-change listener share
 * currIndex, which tracks the highlighted title and the position of the sliding cursor image.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;
import com.obsatix.xiaoniu.cust.MyPointsExchangeListFragment.SubmitPointService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.tsz.afinal.FinalBitmap;

public class MyPointsActivity extends FragmentActivity 
{
	/**日志标签**/
	private static final String TAG = "MyPointsActivity";

	private ViewPager viewPager; // 页卡内容
	private List<View> views; // Tab页面列表
	private View view1;
	private View view2;
	private View view3;

	/**
	 * Filled in initView in the same order as views, so pageTitle[i] is the title of page i.
	 */
	private TextView[] pageTitle = new TextView[3];// 页标题

	private ImageView imageView;// 动画图片

	private int offSet = 0;// 移动条图片的偏移量

	/**
	 * Read as the starting slot of the cursor animation and to un-highlight the old title, so each
	 * listener must read it before overwriting it.
	 */
	private int currIndex = 0; // 当前页卡编号
	
	private TextView currentPoints;
	/** 使用三方finalBitmap显示图片 */
	FinalBitmap finalBitMap = null;

	/**
	 * Pixel width of the decoded cursor drawable, set in initView.
	 */
	private int bmpW;// 动画图片宽度

	/**
	 * Display width in pixels, set in initView; MyOnPageChangeListener reads it when it is
	 * constructed.
	 */
	private int screenWidth;// 屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_points);
		// initView must run before initListener, because the listener wiring uses pageTitle, views
		// and screenWidth, which initView sets.
		try {
			initView();
		} catch (XNServiceException e) {
			// The network calls run inside AsyncTasks, so this handler only logs; the tasks report
			// their own failures.
			e.printStackTrace();
		}
		initListener();
		
		//返回按钮
		LinearLayout btnBack =(LinearLayout)findViewById(R.id.myPointsBack);
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Callback given to every exchange fragment. After an exchange succeeds it reloads the balance
	 * and page 1 (11 rows) of both histories; the gift list is not reloaded.
	 */
	private SubmitPointService submitPointService = new SubmitPointService() {
		@Override
		public void onSuccess() {
			new QueryPointsTask().execute();		
			new QueryExchangeRecordsTask().execute(1, 11);
			new QueryPointsRecordsTask().execute(1, 11);
		}
	};

	/**
	 * Opens the exchange fragment for one gift; it gets the gift's cost, id and name as the "info"
	 * string array, in that order, plus the shared success callback.
	 */
	private void initFragment(String jifen,String id,String mingcheng) {
		
		MyPointsExchangeListFragment mf = new MyPointsExchangeListFragment();
		mf.setSubmitPointService(submitPointService);
		
		Bundle bundle = new Bundle();
	        //传递数据值去Fragment
	        bundle.putStringArray("info", new String[]{jifen,id,mingcheng});
	        Log.e("Alex",currentPoints.getText()+"");
	        Log.e(TAG,"jifen:"+jifen+";id:"+id+";mingcheng:"+mingcheng);
	        
	        String getcurrentpoints = (String) currentPoints.getText();
	        // The exchange screen opens only when the cost is at most the balance shown in
	        // currentPoints. A balance that is not a number (the -1 text) counts as too few points.
	        if (getcurrentpoints.matches("\\d+") && Integer.parseInt(jifen)<=Integer.parseInt(getcurrentpoints)){
	        // addToBackStack(null) lets the back key pop the fragment and return to the pager.
	        mf.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.frameMyPoints,  mf).addToBackStack(null).commit();
	        }else Toast.makeText(this, "积分不足！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the data loads, inflates the three pages and sizes the cursor from the display width.
	 */
	private void initView() throws XNServiceException {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		imageView = (ImageView) findViewById(R.id.cursor);
		currentPoints = (TextView) findViewById(R.id.currentPoints);
		
		// These tasks start before the pages are inflated. Their onPostExecute runs on the UI
		// thread only after onCreate returns, so view1 to view3 are set by the time they are used.
		new QueryPointsTask().execute();
		new QueryGoodsTask().execute();		
		// The two arguments are the page number and the page size; doInBackground sends them as
		// the yema and meiyesl request parameters.
		new QueryExchangeRecordsTask().execute(1, 11);
		new QueryPointsRecordsTask().execute(1, 11);

		pageTitle[0] = (TextView) findViewById(R.id.textPointsExchange);// 获取页标题
		pageTitle[1] = (TextView) findViewById(R.id.textExchangeHistory);// 获取页标题
		pageTitle[2] = (TextView) findViewById(R.id.textPointsHistory);// 获取页标题

		// 将要分页显示的View装入数组中
		LayoutInflater mLi = getLayoutInflater();
		view1 = mLi.inflate(R.layout.viewpager_item_points_exchange, null);
		view2 = mLi.inflate(R.layout.viewpager_item_exchange_history, null);
		view3 = mLi.inflate(R.layout.viewpager_item_points_history, null);

		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		/**获取移动条图片的宽度*/
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.obsatix_cursor).getWidth();
		Log.d("TAG", String.valueOf(bmpW));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenWidth = dm.widthPixels;
		Log.d("TAG", String.valueOf(screenWidth));
		offSet = (screenWidth / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenWidth, 0);
		imageView.setImageMatrix(matrix);
		
		LinearLayout.LayoutParams para;
		// The cursor covers one title slot, a third of the screen, and is 3 px tall. For example,
		// a 1080 px wide screen gives a 360 px wide cursor.
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		para.width = (screenWidth / 3);
		para.height = 3;
		imageView.setLayoutParams(para);
	}

	/**
	 * Links titles and pager together. Title 0 is colored here so the initial highlight matches
	 * currIndex 0.
	 */
	private void initListener() {
		// 标题点击切换页卡
		pageTitle[0].setOnClickListener(new MyOnClickListener(0));
		pageTitle[1].setOnClickListener(new MyOnClickListener(1));
		pageTitle[2].setOnClickListener(new MyOnClickListener(2));

		viewPager.setAdapter(new MyPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);
		pageTitle[0].setTextColor(getResources().getColor(
				R.color.mypoints_page_title_selected));
	}

	/**
	 * Pages the three views built in initView for the life of the activity. instantiateItem adds
	 * the existing view and returns that same view as the page key, so isViewFromObject is an
	 * identity check. destroyItem only detaches the view; it is kept for reuse.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/* 删除一个页卡 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		/* 初始化遍历到的页卡 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		/* 该函数用来判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是Key . */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/* 获得当前页卡的个数 */
		@Override
		public int getCount() {
			return mListViews.size();
		}

	}

	/**
	 * Click listener for one page title; index is the page the title opens.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index); //切换页卡，会触发OnPageChangeListener监听 
			// Resets the previously highlighted title, highlights the clicked one and stores the
			// new index.
			pageTitle[currIndex].setTextColor(getResources().getColor(R.color.mypoints_page_title));
			((TextView) v).setTextColor(getResources().getColor(R.color.mypoints_page_title_selected));
			currIndex = index;
		}
	}

	/***页卡切换监听 ***/
	private class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Width of one title slot; the cursor's x offset for page i is one * i. For example, with
		 * 360 px, moving from page 0 to page 2 animates x from 0 to 720. The value is taken when
		 * initListener builds the listener, after initView has set screenWidth.
		 */
		int one = screenWidth / 3; // 页卡1 -> 页卡2 偏移量

		public void onPageSelected(int pageSelected) {
			// The animation starts from currIndex's slot, so currIndex must still hold the old
			// page here; it is updated only at the end of this method.
			Animation mAnimation = new TranslateAnimation(one * currIndex, one* pageSelected, 0, 0);
			// true表示图片停在动画结束位置
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(300);
			imageView.startAnimation(mAnimation);

			pageTitle[currIndex].setTextColor(getResources().getColor(R.color.mypoints_page_title));

			pageTitle[pageSelected].setTextColor(getResources().getColor(R.color.mypoints_page_title_selected));
			currIndex = pageSelected;
		}

		/**当前页面被滑动时调用，该方法会被连续调用*/
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**scrollstate滑动后的状态有三个状态值：0 1 2,0：什么都没做，1：开始滑动,2：滑动结束** */
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
   /**
    * Turns each gift object from the server into a row map with the keys PointsExchangeAdapter
    * reads. "uri", "mingcheng" and "shue" are converted with toString, so a gift missing any of
    * them throws NullPointerException. The id stays a raw object and is converted to a string in
    * getView.
    */
   private List<Map<String,Object>> getDataPointsExchange(JSONArray jSONArray){
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < jSONArray.size(); i++) {
			JSONObject json = (JSONObject) jSONArray.get(i);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("id", json.get("bianhao"));
			map.put("giftImage", json.get("uri").toString());
			map.put("giftDesc",json.get("mingcheng").toString());
			map.put("pointsCost",json.get("shue").toString());
			data.add(map);
		}
		return data;
	}
   
   /**
    * Builds exchange-history rows. The points text is concatenated, so a jifensl of 200 becomes
    * "使用200分".
    */
   private List<Map<String,Object>> getDataExchangeHistory(JSONArray jSONArray){
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < jSONArray.size(); i++) {
			JSONObject json = (JSONObject) jSONArray.get(i);
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("time", formatDate(json.get("tijiaosj").toString()));
			map.put("gift",json.get("xiangmumc"));
			map.put("points", "使用"+json.get("jifensl")+"分");
			data.add(map);
		}
		return data;
	}
   
   /**
    * Builds points-history rows. "time" is put only when shijian is present; otherwise the key is
    * absent and the adapter passes null to setText. Points stay raw, and PointsHistoryAdapter
    * parses them.
    */
   private List<Map<String,Object>> getDataPointsHistory(JSONArray jSONArray){
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < jSONArray.size(); i++) {
			JSONObject json = (JSONObject) jSONArray.get(i);
			Map<String,Object> map = new HashMap<String, Object>();
			if(json.get("shijian") != null)
				map.put("time", formatDate(json.get("shijian").toString()));
			map.put("item", json.get("neirong"));
			map.put("points", json.get("shuliang"));
			data.add(map);
		}
		return data;
	}
   
   /**
    * Splits the text at the first space after turning T into a space, then cuts the date 4/2/rest
    * and the time 2/2/rest. For example, "12345678 901234" becomes "1234年56月78日 90:12:34". Input
    * with no space or T gives one part, and riqi[1] then throws ArrayIndexOutOfBoundsException.
    */
   private String formatDate(String str)
   {   
	   // 输入形如 yyyyMMdd HHmmss（日期与时间之间也可为T）
	   String[] riqi = str.replace("T", " ").split(" ");            
	   riqi[0] = riqi[0].substring(0,4) + "年" + riqi[0].substring(4,6) + "月" + riqi[0].substring(6, riqi[0].length()) + "日";
	   riqi[1] = riqi[1].substring(0,2) + ":" + riqi[1].substring(2,4) + ":" + riqi[1].substring(4, riqi[1].length());
	   return riqi[0] + " " + riqi[1];
   }
   
   /**
    * A null array leaves the page unchanged. Each call installs a new adapter, replacing any
    * earlier list.
    */
   private void fillGoodsList(JSONArray goodslist)
   {
	   if(goodslist != null)
	   {
		   List<Map<String,Object>> data = getDataPointsExchange(goodslist);
		   ListView listViewPointsExchange = (ListView)view1.findViewById(R.id.listViewPointsExchange);
		   listViewPointsExchange.setAdapter(new PointsExchangeAdapter(this,data));
	   }
   } 
   
   private void fillExchangeRecordsList(JSONArray recordslist)
   {
	   if(recordslist != null)
	   {
		   List<Map<String,Object>> data = getDataExchangeHistory(recordslist);
		   ListView listViewExchangeHistory = (ListView)view2.findViewById(R.id.listViewExchangeHistory);
		   listViewExchangeHistory.setAdapter(new ExchangeHistoryAdapter(this,data));
		   // Hides the empty hint that QueryExchangeRecordsTask shows for a null or empty result,
		   // so a later refresh with records clears it.
		   view2.findViewById(R.id.noexchangehistory).setVisibility(View.GONE);
	   }
   }  
   
   private void fillPointsRecordsList(JSONArray recordslist)
   {
	   if(recordslist != null)
	   {
		   List<Map<String,Object>> data = getDataPointsHistory(recordslist);
		   ListView listViewPointsHistory = (ListView)view3.findViewById(R.id.listViewPointsHistory);
		   listViewPointsHistory.setAdapter(new PointsHistoryAdapter(this,data));
		   view3.findViewById(R.id.nopointshistory).setVisibility(View.GONE);
	   }
   }  
   
   /**
    * View holder stored as the row's tag, so recycled rows skip the findViewById lookups.
    */
   private final class PointsExchangeItem
   {
   		public ImageView giftImage;
   		public TextView giftDesc;
   		public Button btnToExchange;
   }
   
   private class PointsExchangeAdapter extends BaseAdapter
   {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String,Object>> data;
	
		public PointsExchangeAdapter(Context context,List<Map<String,Object>> data){
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return data.size();
		}
		
		public Object getItem(int position) {
			return data.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * The holder is created once per inflated row and reused from the tag when the list
		 * recycles convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final PointsExchangeItem pointsExchangeItem;
			if(convertView == null){
				pointsExchangeItem = new PointsExchangeItem();
				convertView = layoutInflater.inflate(R.layout.listview_item_points_exchange, null);
				pointsExchangeItem.giftImage = (ImageView)convertView.findViewById(R.id.giftImage);
				pointsExchangeItem.giftDesc = (TextView)convertView.findViewById(R.id.giftDesc);
				pointsExchangeItem.btnToExchange = (Button)convertView.findViewById(R.id.btnToExchange);
				convertView.setTag(pointsExchangeItem);
			}else{
				pointsExchangeItem = (PointsExchangeItem)convertView.getTag();
			}
			
			/**这里使用了一个Finalbitmap的图片显示框架*/
			finalBitMap = FinalBitmap.create(MyPointsActivity.this);
			finalBitMap.display(pointsExchangeItem.giftImage, getImageUrl(data.get(position).get("giftImage").toString()));
			final String mingcheng = (String) data.get(position).get("giftDesc");
			pointsExchangeItem.giftDesc.setText((String)data.get(position).get("giftDesc"));
			final String jifen = (String)data.get(position).get("pointsCost");
			pointsExchangeItem.btnToExchange.setText((String)data.get(position).get("pointsCost") + " 分兑换");			
			// Cost, id and name are captured as final locals, so the listener set below uses this
			// position's gift even after the row view is recycled. Each bind replaces the previous
			// listener.
			final String id = data.get(position).get("id").toString();
			pointsExchangeItem.btnToExchange.setOnClickListener(new OnClickListener()
			{					
				@Override
				public void onClick(View v) 
				{	
					initFragment(jifen,id,mingcheng);
				}
			});
			
			return convertView;
		}
   }
   
   /**
    * View holder shared by both history adapters: exchange rows fill time, gift and points, and
    * points rows fill time, item and points.
    */
   private final class Zujian
   {
	   public TextView time;
	   public TextView gift;
	   public TextView item;
	   public TextView points;
   }
   
   /**
    * Shows exchange-history rows; all three values are already formatted strings from
    * getDataExchangeHistory.
    */
   private class ExchangeHistoryAdapter extends BaseAdapter
   {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String,Object>> data;
	
		public ExchangeHistoryAdapter(Context context,List<Map<String,Object>> data){
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return data.size();
		}
		
		public Object getItem(int position) {
			return data.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian;
			if(convertView == null){
				zujian = new Zujian();
				convertView = layoutInflater.inflate(R.layout.listview_item_exchange_history, null);
				zujian.time = (TextView)convertView.findViewById(R.id.time);
				zujian.gift = (TextView)convertView.findViewById(R.id.gift);
				zujian.points = (TextView)convertView.findViewById(R.id.points);
				convertView.setTag(zujian);
			}else{
				zujian = (Zujian)convertView.getTag();
			}
			zujian.time.setText((String)data.get(position).get("time"));
			zujian.gift.setText((String)data.get(position).get("gift"));
			zujian.points.setText((String)data.get(position).get("points"));
			
			return convertView;
		}
   } 
   
   /**
    * Shows points-history rows, with the amount formatted and colored by its sign.
    */
   private class PointsHistoryAdapter extends BaseAdapter
   {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String,Object>> data;
	
		public PointsHistoryAdapter(Context context,List<Map<String,Object>> data){
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return data.size();
		}
		
		public Object getItem(int position) {
			return data.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian;
			if(convertView == null){
				zujian = new Zujian();
				convertView = layoutInflater.inflate(R.layout.listview_item_points_history, null);
				zujian.time = (TextView)convertView.findViewById(R.id.time);
				zujian.item = (TextView)convertView.findViewById(R.id.item);
				zujian.points = (TextView)convertView.findViewById(R.id.points);
				convertView.setTag(zujian);
			}else{
				zujian = (Zujian)convertView.getTag();
			}
			zujian.time.setText((String)data.get(position).get("time"));
			zujian.item.setText((String)data.get(position).get("item"));
			
			// Parsed from the value's string form, so a missing or non-numeric shuliang throws
			// here. For example, 50 is shown as "+50" in the first color, while -30 is shown as
			// "-30" and 0 as "0", both in the second color.
			int pointsVal = Integer.parseInt(data.get(position).get("points").toString());
			zujian.points.setText(pointsVal > 0 ? "+" + pointsVal : "" + pointsVal);
			zujian.points.setTextColor(pointsVal > 0 ? 0xFF65B851 : 0xFFFE6920);
			
			return convertView;
		}
   }
   
   /**
    * Builds the download URL for a gift image from the uri and a vcode. The vcode comes from
    * XNService.genVCode over the session key, the uri and the configured TokenStr; the result
    * passes through XNUrl.of.
    */
   private String getImageUrl(String uri)
   {
	   String SESSIONKEY = "";
	   String vcode = XNService.genVCode(SESSIONKEY, uri, ConfigMdl.getVal("TokenStr"));
	   return XNUrl.of("http://files.example/mservice/fileDownload?uri=" + uri + "&vcode=" + vcode);
   }
   
  /**
   * Loads the balance. doInBackground stores the reply in result and returns a status: 0 for
   * success, -2 when the session is gone, -1 for any other service error. A non-cancelable
   * progress dialog covers the screen from onPreExecute until onPostExecute dismisses it.
   */
  class QueryPointsTask extends AsyncTask<Integer, Integer, Integer>{
	   Integer retVal;
	   ProgressDialog mProcessDialog = null;
	   Long result = Long.valueOf(0);
	   
		@Override
		protected void onPreExecute() {
			/**获取到Activity上下文，设置不可取消，显示正在加载数据*/
			mProcessDialog = new ProgressDialog(MyPointsActivity.this);
			mProcessDialog.setCancelable(false);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String, Object>();
			String action = "getJifen";
			try {
				Log.d(TAG, "开始调用我的积分");
				// The reply is cast to Long, so the service must return the balance as a long
				// value.
				result = (Long)XNService.reqGk(action, reqParams);
				retVal = 0;
			} catch (XNOutOfSessionException ex) {
				Log.w("Session异常", ex.getMessage());
				retVal = -2;
			} catch (XNServiceException ex) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常", ex.getMessage(), ex);
				retVal = -1;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			try{
					mProcessDialog.dismiss();	
					// -2 opens LoginActivity and finishes this activity, so going back does not
					// return to this screen.
					if (retVal == -2) {
						Toast.makeText(MyPointsActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MyPointsActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();							
					} else if (retVal == 0){
						// A balance of -1 is shown as the hopewait string rather than a number, so
						// initFragment's digit check finds no usable balance.
						if(result == -1){
							currentPoints.setText(getResources().getString(R.string.hopewait));
						}else{
							currentPoints.setText(result.toString());
						}						
					}else {
						Toast.makeText(MyPointsActivity.this, "暂无可兑换的积分兑换项目", Toast.LENGTH_SHORT).show();
					} 
			} catch(Exception ex){		
					Log.e(TAG, ex.getMessage(), ex);
					Toast.makeText(MyPointsActivity.this, "程序开小差了!请联系我们的客服。", Toast.LENGTH_SHORT).show();
			}
		}
  }
  
  /**
   * Loads the gift list. Every exception is caught and turned into a null result.
   */
  class QueryGoodsTask extends AsyncTask<Integer, Integer, JSONArray>{
	  	@Override
		protected JSONArray doInBackground(Integer... params) {
			JSONArray array = null;
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String, Object>();
			String action = "getJifendhxmlb";
			try {
				Log.d(TAG, "开始调用获取积分兑换项目列表");
				array = (JSONArray)XNService.reqGk(action, reqParams);
			} catch (Exception ex) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, ex.getMessage(), ex);
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
				// null shows the nopointsexchange hint with the hopewait text. An empty array
				// still goes to fillGoodsList and produces an empty list with no hint.
				if(result != null){					
					fillGoodsList(result);
				} else {
					TextView noResultHints = (TextView)view1.findViewById(R.id.nopointsexchange);
					noResultHints.setVisibility(View.VISIBLE);
					noResultHints.setText(getResources().getString(R.string.hopewait));
				}
		}
	}
  
  /**
   * Loads one page of exchange records; params must hold the page number and the page size, in
   * that order.
   */
  class QueryExchangeRecordsTask extends AsyncTask<Integer, Integer, JSONArray>{
	  	@Override
		protected JSONArray doInBackground(Integer... params) {
			JSONArray array = null;
			int yema = params[0];
			int meiyesl = params[1];
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String, Object>();
			String action = "getJifendhdlb";
			reqParams.put("yema", yema);
			reqParams.put("meiyesl", meiyesl);
			
			try {
				Log.d(TAG, "开始调用获取积分兑换记录列表");
				array = (JSONArray)XNService.reqGk(action, reqParams);
			} catch (Exception ex) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, ex.getMessage(), ex);
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
				// A null or empty result shows the nohistory hint; otherwise the list is filled
				// and the hint hidden.
				if(result!=null && result.size()>0){
					Log.d(TAG, "积分兑换记录:" + result);
					fillExchangeRecordsList(result);
				} else {
					TextView noResultHints = (TextView)view2.findViewById(R.id.noexchangehistory);
					noResultHints.setVisibility(View.VISIBLE);
					noResultHints.setText(getResources().getString(R.string.nohistory));
					Log.d(TAG, "result is null");
				}
		}
	}
  
  /**
   * Loads one page of points records; the params are the page number and the page size, as in
   * QueryExchangeRecordsTask.
   */
  class QueryPointsRecordsTask extends AsyncTask<Integer, Integer, JSONArray>{
	  	@Override
		protected JSONArray doInBackground(Integer... params) {
			JSONArray array = null;
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String, Object>();
			String action = "getJifenmxlb";
			int yema = params[0];
			int meiyesl = params[1];
			reqParams.put("yema", yema);
			reqParams.put("meiyesl", meiyesl);
			try {
				Log.d(TAG, "开始调用获取积分明细记录列表");
				array = (JSONArray)XNService.reqGk(action, reqParams);
			} catch (Exception ex) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, ex.getMessage(), ex);
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
				// A null or empty result shows the nopointshistory hint with the hopewait text
				// rather than nohistory.
				if(result != null && result.size() > 0){
					Log.d(TAG, "积分明细记录:" + result);
					fillPointsRecordsList(result);
				} else {
					TextView noResultHints = (TextView)view3.findViewById(R.id.nopointshistory);
					noResultHints.setVisibility(View.VISIBLE);
					noResultHints.setText(getResources().getString(R.string.hopewait));
					Log.d(TAG, "result is null");
				}	
		}
   }
}
