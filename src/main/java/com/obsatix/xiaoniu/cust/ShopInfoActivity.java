/*
 * Shows one shop's details and recent evaluations, fetched from the server for the shop number
 * passed in the "ShangDianBH" extra. onCreate starts QueryShangDianInfoTask, which shows a
 * progress dialog, requests "getShangdian" off the main thread and keeps the JSON reply in its
 * resp field. onPostExecute then turns the integer result into one of three outcomes: a return to
 * login, a network-failure toast, or filling the injected views and the evaluation ListView.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.Util;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

public class ShopInfoActivity extends XNActivity {
	
	private static final String TAG="ShopInfoActivity";
	/**
	 * Fields marked with ViewInject are bound to views by id, and the click attribute names the
	 * handler method as a string, so it must match shopInfoBackHome exactly.
	 */
	@ViewInject(id=R.id.shangdianmc)
	TextView shangDianMC;
	
	@ViewInject(id=R.id.paiming)
	TextView paiMing;
	
	@ViewInject(id=R.id.shangdianra)
	RatingBar	shangDianRA;
	@ViewInject(id=R.id.xiaoshousl)
	TextView xiaoShouSL;
	
	@ViewInject(id=R.id.shangdian_mark)
	ImageView shopMark;
	
	@ViewInject(id=R.id.shangdiandizhi)
	TextView shangDianDZ;
	
	@ViewInject(id=R.id.chushouwp)
	TextView chuShouWP;
	
	@ViewInject(id=R.id.shopInfoBack, click="shopInfoBackHome")
	LinearLayout shopInfoBack;
	Context context;
	private ListView shopEvaluation=null;
	List<Map<String,Object>> recentEvaluationInfo=null;
	/**
	 * The task appends one map per evaluation here, with the keys time, telephone, ratedInfo and
	 * dengJi, and the list is then handed to ShopEvaluationAdapter.
	 */
	List<Map<String,Object>> pingjialist = new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_shop_info);
		// The application context is kept for building the evaluation adapter in onPostExecute.
		context=getApplicationContext();
		Bundle bundle=getIntent().getExtras();
		String shangDianBH=bundle.getString("ShangDianBH");
		Log.d(TAG,"shangDianBHliuxin:"+shangDianBH);
		new QueryShangDianInfoTask().execute(shangDianBH);
	}
	public void shopInfoBackHome(View v){
		ShopInfoActivity.this.onBackPressed();
		
	}
	
	/**
	 * 调用获取商店资料
	 * @Description: 调用获取商店资料
	 * @ClassName QueryShangDianInfoTask
	 */
	class QueryShangDianInfoTask extends AsyncTask<String, Integer, Integer> {
		//进度条
		ProgressDialog	mProcessDialog	= null;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when the request
		 * throws or the server returns nothing.
		 */
		JSONObject resp = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(ShopInfoActivity.this);
			// Back dismisses the dialog, but no cancel listener is set, so the request keeps
			// running and onPostExecute still fills the views.
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes: 0 when the call returned (resp may still be null), -2 when the session
			// was taken over, and -1 for any other exception.
			int retVal = 0;
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String,Object>();
			String shangdianbh = params[0];
			reqParams.put("shangdianbh", shangdianbh);
			Log.d("shangdianbh",shangdianbh);
			try {
				Log.d(TAG, "开始调用获取商店详情");
				resp = (JSONObject) XNService.reqGk("getShangdian", reqParams);
			} catch(XNOutOfSessionException ex) {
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
		protected void onPostExecute(Integer retVal) {
			try {
				mProcessDialog.dismiss();
				// On -2 the screen opens LoginActivity and finishes, which removes this shop
				// screen from the back stack.
				if(retVal == -2) {
					toast("您已在其他设备登录,请重新登录");
					Intent intent = new Intent(ShopInfoActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if(retVal == -1) {
					toast("没联网!随叫随到无法应答!");
				} else {
					if (resp != null) {
						Log.d(TAG,resp.toString());
						shangDianMC.setText((CharSequence)resp.get("mingcheng"));
						// The casts expect Long values, and a missing key or another number type
						// throws; the outer catch turns that into the error toast.
						long dengji = (Long)resp.get("dengji");
						// dengji goes straight into the RatingBar progress, so its scale has to
						// match the bar's maximum in the layout.
						shangDianRA.setProgress((int)dengji);
						long xiaoshousl = (Long)resp.get("dingdansl");
						xiaoShouSL.setText(xiaoshousl+"单");
						long paiming = ( Long )resp.get("paiming");
						// A rank of 0 shows the no-rank text; any other rank is shown as a number,
						// so 3 becomes "3名".
						if(paiming==0){
							paiMing.setText("暂无排名");
						} else{
							paiMing.setText(paiming+"名");
						}
						shangDianDZ.setText(resp.get("dizhi").toString());
						chuShouWP.setText("经营："+resp.get("chushoulb").toString());
						// Only the exact string "1" selects u34_original, and every other leixing
						// value gets u34_shop_milk.
						if(resp.get("leixing").toString().equals("1")) {
							shopMark.setBackgroundResource(R.drawable.u34_original);
						} else {
							shopMark.setBackgroundResource(R.drawable.u34_shop_milk);
						}
						//解析评价列表
						JSONArray orderArray = (JSONArray) resp.get("pingjialb");
						// A missing or empty pingjialb still reaches the adapter below, so the
						// ListView simply shows no rows.
						if(orderArray != null && orderArray.size() > 0)
						{
							int dingdNum = orderArray.size();
							for(int i=0;i< dingdNum ;i++)
							{
								JSONObject object = (JSONObject)orderArray.get(i);
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("time", Util.formatDate(object.get("shijian").toString()));
								map.put("telephone",Util.getHiddenPhoneNo(object.get("shoujihm").toString()));
								// neirong is cast without toString, so a null value reaches
								// Valid.getNonNullString rather than throwing. shijian and
								// shoujihm use toString and throw if either is absent.
								map.put("ratedInfo", Valid.getNonNullString((String)object.get("neirong")));
								map.put("dengJi", (Long)object.get("dengji"));
								pingjialist.add(map);
							}
						}
						recentEvaluationInfo=pingjialist;
						shopEvaluation=(ListView)findViewById(R.id.shopEvaluation);
						shopEvaluation.setAdapter(new ShopEvaluationAdapter(context,recentEvaluationInfo));
						Log.d(TAG,resp.toString());
						
					} else {
						// A successful call with an empty body shows the error toast.
						Log.w(TAG, "result is null");
						toast("程序开小差了!请联系我们的客服。");
					}
				}
			} catch(Exception ex) {
				// Any runtime error while filling the views ends here and shows the same toast as
				// an empty reply.
				Log.e(TAG, ex.getMessage(), ex);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}
}
