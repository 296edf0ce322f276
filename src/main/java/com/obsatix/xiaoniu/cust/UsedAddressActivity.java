/*
 * Lists the user's saved delivery addresses in two ListViews: a home row and a work row, and up to
 * three other common addresses. Each onResume clears both backing lists and runs QueryAddressTask,
 * whose result getAddressData sorts by number (1 home, 2 work, anything else common) before both
 * adapters are refreshed. Tapping a row, or the add button, opens DeliveryAddressActivity with the
 * row's fields in a Bundle. In edit mode, taps remove common rows locally and queue their numbers
 * in bianhaoList. Leaving edit mode sends one DeleteAddressTask per queued number. The bianhao
 * list of common numbers is shared state that the add button reads and successful deletes shrink.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Registered in onCreate as the scroll listener of the common-address list.
 */
public class UsedAddressActivity extends XNActivity implements OnScrollListener{
	private static final String TAG="UsedAddressActivity";
	/**
	 * ViewInject binds each field to the view with the given id and sends that view's clicks to
	 * the method named in click, which receives the tapped View.
	 */
	@ViewInject(id = R.id.usedAddressBackToLastLayout, click = "backToHome")
	LinearLayout usedAddressBackToLastLayout;
	
	@ViewInject(id = R.id.addCommonAddress, click = "addCommonAddress")
	LinearLayout addCommonAddress;
	
	@ViewInject(id = R.id.editCommonUsedAddress, click = "editCommonUsedAddress")
	LinearLayout editCommonUsedAddress;
	
	
	//家和公司的地址
	private ListView homeWorkAddressListview=null;
	
	//其他常用地址
	private ListView commonUsedAddressListview=null;
	private View listCommonMoreView;
	
	
	// 家和公司
	int flaghomework =1;
	// 常用地址
	int flagcommonuse =2;
	/**
	 * True only between entering and leaving edit mode; the edit-mode click listener checks it
	 * before deleting a row.
	 */
	boolean flagEditOrFinish=false;
	
    // 家和公司
	ArrayList<HashMap<String, Object>> list_home_work_data  = new ArrayList<HashMap<String, Object>>();
	UsedHomeAndWorkAddressAdspter addHomeWorkAdspter = null;
	
	// 常用地址
	ArrayList<HashMap<String, Object>> list_commonuse_data  = new ArrayList<HashMap<String, Object>>();
	UsedCommonAddressAdspter addCommonAdspter = null;
	/**
	 * Numbers of the common addresses last loaded from the server. getAddressData rebuilds it, and
	 * addCommonAddress reads it both to enforce the limit of three and to find a free number. A
	 * successful DeleteAddressTask drops the matching entry.
	 */
	private List<Integer> bianhao = new ArrayList<Integer>();
	/**
	 * Numbers, as strings, of common rows removed in edit mode; nothing is sent to the server
	 * until UpdateListFinishImage drains and clears it.
	 */
	private List bianhaoList= new ArrayList();
	
	//常用地址区域的条目数
	private int commonUsedItemCount;
	//listview的最后一个条目
	private int commonUsedLastItem;
	
	/**
	 * Only wires views and adapters to the still-empty backing lists; the data is filled in by
	 * onResume, which runs right after this on first start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_used_address);

	    Log.d("UsedAddressActivity", "my city is :"+ConfigMdl.getVal("lastCity"));

		homeWorkAddressListview = (ListView) findViewById(R.id.list_home_work_address);

		addHomeWorkAdspter = new UsedHomeAndWorkAddressAdspter(getApplicationContext(), list_home_work_data);

		homeWorkAddressListview.setAdapter(addHomeWorkAdspter);
		homeWorkAddressListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				Log.e("position", "" + position);
				onItemClicked(view);
			}
		});
		
		
		commonUsedAddressListview = (ListView) findViewById(R.id.list_common_use_address);
		listCommonMoreView=getLayoutInflater().inflate(R.layout.order_list_show_waiting, null);
		
		// This is always 0 here, because the list is filled later by QueryAddressTask.
		commonUsedItemCount= list_commonuse_data.size();
		
		addCommonAdspter = new UsedCommonAddressAdspter(this, list_commonuse_data);
		commonUsedAddressListview.setAdapter(addCommonAdspter);
		commonUsedAddressListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				onItemClicked(view);
			}
		});
		
		commonUsedAddressListview.setOnScrollListener(this);
	}

	/**
	 * Reads the hidden and visible TextViews of the tapped row and forwards them as strings under
	 * the key names DeliveryAddressActivity is given. Works for home, work and common rows alike,
	 * since all share these view ids.
	 */
	private void onItemClicked(View view) {
		Intent intent = new Intent();
		intent.setClass(this, DeliveryAddressActivity.class);
		Bundle bundle = new Bundle();
		// addCommonAddress also sends operation code 1, while deletion sends 2.
		bundle.putString("caozuolx", "1");
		TextView txtBianHao = (TextView) view.findViewById(R.id.diZhiBH);
		bundle.putString("bianhao", txtBianHao.getText().toString());
		TextView biaoqian = (TextView) view.findViewById(R.id.diZhiBQ);
		bundle.putString("biaoqian", biaoqian.getText().toString());
		TextView jiancheng = (TextView) view.findViewById(R.id.detailAddress);
		String addStr = jiancheng.getText().toString();
		// detailAddress is shown as "jiancheng(mingxi)", as built in getAddressData. Cutting
		// "(mingxi)" off the end recovers jiancheng, so "Office(Floor 5)" gives "Office" even when
		// mingxi holds a "(". An empty text, as in the placeholder rows, sends an empty jiancheng.
		if (addStr != null && addStr.length() > 0) {
			// The 2 accounts for the two parentheses. For example, "Office(Floor 5)" has length
			// 15, mingxi "Floor 5" has length 7, so idx is 15 - 7 - 2 = 6 and the substring is
			// "Office".
			int idx = addStr.length() - ((TextView) view.findViewById(R.id.xiangXiDZ)).getText().length() - 2;
			bundle.putString("jiancheng", addStr.substring(0, idx));
		} else {
			bundle.putString("jiancheng", "");
		}
		TextView dizhi = (TextView) view.findViewById(R.id.roadAddress);
		bundle.putString("dizhi", dizhi.getText().toString());
		TextView mingxi = (TextView) view.findViewById(R.id.xiangXiDZ);
		bundle.putString("mingxi", mingxi.getText().toString());
		TextView txtJingDu = (TextView) view.findViewById(R.id.diZhiJD);
		bundle.putString("jingdu", txtJingDu.getText().toString());
		TextView txtWeiDu = (TextView) view.findViewById(R.id.diZhiWD);
		bundle.putString("weidu", txtWeiDu.getText().toString());

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Toggles the common list between view and edit mode, keyed on the title text "编辑" or "完成".
	 * Edit mode is entered only when there is at least one common address. With an empty list in
	 * view mode, neither branch matches and nothing happens.
	 */
	public void editCommonUsedAddress(View v) {
		TextView title=(TextView) findViewById(R.id.editCommonUsedAddressText);
		boolean isViewMode=title.getText().equals("编辑");
		
		if (list_commonuse_data.size() > 0&isViewMode) {
			UpdateListEditImage();
			flagEditOrFinish=true;
			
			//设置title显示内容
			title.setText("完成");	
						
			//设置条目点击事件
			commonUsedAddressListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					if(flagEditOrFinish){
						// The click position is used directly as the index into
						// list_commonuse_data, the same list the adapter shows.
						list_commonuse_data.remove(position);
						TextView bianHaoView=(TextView) view.findViewById(R.id.diZhiBH);
						// The number is read from the tapped row before notifyDataSetChanged
						// rebinds the views, so it still belongs to the removed row.
						bianhaoList.add(bianHaoView.getText().toString()) ;
						commonUsedItemCount--;
						addCommonAdspter.notifyDataSetChanged();
					}
				}
				});
		} else if(title.getText().equals("完成")) {
			UpdateListFinishImage();
			Log.e("title2", title.getText().toString());
			
			//设置里title显示内容
			title.setText("编辑");
			flagEditOrFinish=false;
		}
	}

	/**
	 * Swaps each common row's trailing icon to the delete image by changing the row map returned
	 * by getItem in place. The adapter then shows the new icon once notified.
	 */
	public void UpdateListEditImage() {
		ListAdapter la = addCommonAdspter;
		int itemNum = commonUsedAddressListview.getCount();
		for (int i = 0; i < itemNum; i++) {
			HashMap<String, Object> map = (HashMap<String, Object>) la.getItem(i);
			map.remove("commonUsedNextStepImage");
			map.put("commonUsedNextStepImage", R.drawable.del_address);
			addCommonAdspter.notifyDataSetChanged();
		}

		addCommonAdspter.notifyDataSetChanged();
	}

	/**
	 * Puts back the normal icons and the normal click listener, then sends the queued deletions.
	 * The order matters: after the listener swap, taps open the detail screen again instead of
	 * removing rows.
	 */
	public void UpdateListFinishImage() {
		ListAdapter la = addCommonAdspter;
		int itemNum = commonUsedAddressListview.getCount();
		
		//恢复条目图标
		for (int i = 0; i < itemNum; i++) {
			HashMap<String, Object> map = (HashMap<String, Object>) la.getItem(i);
			map.remove("commonUsedNextStepImage");
			map.put("commonUsedNextStepImage", R.drawable.address_extend);
			addCommonAdspter.notifyDataSetChanged();
		}
		
		//改变listview监听
		commonUsedAddressListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				onItemClicked(view);
			}
		});
		
		addCommonAdspter.notifyDataSetChanged();
		
		if(bianhaoList != null && !bianhaoList.isEmpty()){
			//调用删除接口
			for(int m=0;m<bianhaoList.size();m++){
				// The argument order matches DeleteAddressTask: operation code 2, the address
				// number, then four empty text fields. Each task shows its own progress dialog.
				new DeleteAddressTask().execute(2, bianhaoList.get(m).toString(), "", "", "", "", 0, 0);
			}
			// Clearing the queue keeps the next exit from edit mode from sending the same
			// deletions again.
			bianhaoList.clear();
		}
	}

	/**
	 * Appends rows to both backing lists without clearing them, so callers must clear the lists
	 * first, as onResume does. Each row keeps "jiancheng(mingxi)" as its display text together
	 * with the raw fields that onItemClicked later reads back.
	 */
	public void getAddressData(JSONArray array) {
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		bianhao.clear();
		for (int i = 0; i < array.size(); i++) {
			JSONObject jo = (JSONObject) array.get(i);
			// A non-numeric number throws here. Since this runs inside
			// QueryAddressTask.onPostExecute's try block, that shows the generic error toast.
			int bianhao_tmp=Integer.valueOf(jo.get("bianhao").toString());
			switch(bianhao_tmp){
			case 1:
				map1.put("homeWorkUsedImage", R.drawable.home_address); // 图片
				// 获取标签
				map1.put("detailAddress", jo.get("jiancheng").toString()+"("+ jo.get("mingxi").toString()+")");
				map1.put("roadAddress", jo.get("dizhi").toString());
				map1.put("homeWorkUsedNextStepImage", R.drawable.address_extend);
				// 添加用户传过来的信息
				map1.put("diZhi", jo.get("mingxi").toString());
				map1.put("addressBH", jo.get("bianhao").toString());
				map1.put("biaoQian", jo.get("biaoqian").toString());
				map1.put("jingDu", jo.get("jingdu").toString());
				map1.put("weiDu", jo.get("weidu").toString());
				// The home position is cached only when none is stored yet, as integer millionths
				// of a degree. For example, jingdu "121.5" is saved as "121500000". An already
				// stored home position is kept.
				if(ConfigMdl.getVal("homeLatitude") == null || ConfigMdl.getVal("homeLatitude").length() <= 0){
					ConfigMdl.saveVal("homeLongtitude", String.valueOf((int)(Double.parseDouble(jo.get("jingdu").toString()) * 1E6)));
					ConfigMdl.saveVal("homeLatitude", String.valueOf((int)(Double.parseDouble(jo.get("weidu").toString()) * 1E6)));
					ConfigMdl.saveVal("homeAddressName", jo.get("jiancheng").toString());
					ConfigMdl.saveVal("homeAddress", jo.get("dizhi").toString());
				}
				list_home_work_data.add(map1);
				break;
			case 2:
				map2.put("homeWorkUsedImage", R.drawable.business_address); // 图片
				// 获取标签
				map2.put("detailAddress", jo.get("jiancheng").toString()+"("+ jo.get("mingxi").toString()+")");
				map2.put("roadAddress", jo.get("dizhi").toString());
				map2.put("homeWorkUsedNextStepImage", R.drawable.address_extend);
				// 添加用户传过来的信息
				map2.put("diZhi", jo.get("mingxi").toString());
				map2.put("addressBH", jo.get("bianhao").toString());
				map2.put("biaoQian", jo.get("biaoqian").toString());
				map2.put("jingDu", jo.get("jingdu").toString());
				map2.put("weiDu", jo.get("weidu").toString());
				// Same caching for the work address, again written only when no value is stored
				// yet.
				if(ConfigMdl.getVal("workLongtitude") == null || ConfigMdl.getVal("workLongtitude").length() <= 0){
					ConfigMdl.saveVal("workLongtitude", String.valueOf((int)(Double.parseDouble(jo.get("jingdu").toString()) * 1E6)));
					ConfigMdl.saveVal("workLatitude", String.valueOf((int)(Double.parseDouble(jo.get("weidu").toString()) * 1E6)));
					ConfigMdl.saveVal("workAddressName", jo.get("jiancheng").toString());
					ConfigMdl.saveVal("workAddress", jo.get("dizhi").toString());
				}
				list_home_work_data.add(map2);
				break;
			default:
				// Any number other than 1 or 2 counts as a common address and is recorded for the
				// add-limit and free-number checks.
				bianhao.add(bianhao_tmp);
				
				HashMap<String,Object> commonAddress=new HashMap<String, Object>();
				commonAddress.put("homeWorkUsedImage", R.drawable.around_address); // 图片
				// 获取标签
				commonAddress.put("detailAddress", jo.get("jiancheng").toString()+"("+ jo.get("mingxi").toString()+")");
				commonAddress.put("roadAddress", jo.get("dizhi").toString());
				commonAddress.put("commonUsedNextStepImage", R.drawable.address_extend);
				// 添加用户传过来的信息
				commonAddress.put("diZhi", jo.get("mingxi").toString());
				commonAddress.put("addressBH", jo.get("bianhao").toString());
				commonAddress.put("biaoQian", jo.get("biaoqian").toString());
				commonAddress.put("jingDu", jo.get("jingdu").toString());
				commonAddress.put("weiDu", jo.get("weidu").toString());
				

				list_commonuse_data.add(commonAddress);
				break;
			}
		}
		// With no home entry in the data, a placeholder row carrying only the icon and number "1"
		// keeps a home row on screen. Tapping it sends empty text fields to the detail screen.
		if (map1.isEmpty()) {
			map1.put("homeWorkUsedImage", R.drawable.home_address); // 图片
			
			map1.put("homeWorkUsedNextStepImage", R.drawable.address_extend);
			map1.put("addressBH", "1");

			list_home_work_data.add(map1);
		}
		// The same placeholder logic applies to the work row with number "2".
		if (map2.isEmpty()) {
			map2.put("homeWorkUsedImage", R.drawable.business_address); // 图片
			
			map2.put("homeWorkUsedNextStepImage", R.drawable.address_extend);
			map2.put("addressBH", "2");

			list_home_work_data.add(map2);
		}

	}

	/**
	 * Refuses a fourth common address. Otherwise it passes the lowest unused number to the detail
	 * screen with zero coordinates and the tag "changyongdz". For example, with bianhao [3, 5] the
	 * free list becomes [4], so "4" is sent.
	 */
	public void addCommonAddress(View v) {
		if (bianhao.size()>=3) {
			Toast.makeText(getApplicationContext(), "对不起，最多只能保存3个常用地址", Toast.LENGTH_SHORT).show();
		} else {
			// 常用地址占用编号3到5，取第一个空闲编号
			List<Integer> freeNumbers = new ArrayList<Integer>();
			freeNumbers.add(3);
			freeNumbers.add(4);
			freeNumbers.add(5);
			Intent intent = new Intent();
			intent.setClass(this, DeliveryAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("caozuolx", "1");
			// removeAll compares Integer values with equals, so stored numbers remove their
			// matching candidates.
			freeNumbers.removeAll(bianhao);
			Log.d("当前编号串...", "" + freeNumbers.toArray());
			bundle.putString("bianhao", String.valueOf(freeNumbers.get(0)));
			bundle.putString("biaoqian", "changyongdz");
			bundle.putString("jingdu", "0.000000");
			bundle.putString("weidu", "0.000000");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void backToHome(View v) {
		onBackPressed();
	}

	/**
	 * Loads the address list. doInBackground returns 0 on success, -2 when the session has expired
	 * and -1 on any other failure. onPostExecute acts on that code on the UI thread.
	 */
	class QueryAddressTask extends AsyncTask<Integer,Integer,Integer>{

		ProgressDialog mProcessDialog = null;
		JSONArray result = null;
		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(UsedAddressActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}
		@SuppressWarnings("rawtypes")
		@Override
		protected Integer doInBackground(Integer... arg0) {
			int retVal = 0;
			LinkedHashMap reqParams = new LinkedHashMap();
			try{
				Log.d(TAG, "开始调用获取预设送货地址列表");
				// A reply that is not a JSONArray fails this cast and is reported as -1, the same
				// as a network error.
				result=(JSONArray) XNService.reqGk("getYushedzlb",reqParams);
			}catch(XNOutOfSessionException e){
				Log.d(TAG, "session timeout");
				retVal = -2;
			}catch(Exception e){
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// The dialog is dismissed before the result is handled, so it closes on every outcome.
			mProcessDialog.dismiss();
			try{
				if(retVal==-2){
					toast("请登录后再设置地址");
					Intent loginPage = new Intent(UsedAddressActivity.this, LoginActivity.class);
					startActivity(loginPage);
					// On an expired session, the login screen opens and this activity closes, so
					// it does not remain in the back stack.
					finish();
				}else if(retVal==-1){
					toast("没联网!随叫随到无法应答!");
				}else{
					Log.d(TAG,"get set Addr is :"+result);
					if(result!=null){
						// Fills the backing lists; both adapters must then be notified, because
						// getAddressData only changes the data.
						getAddressData(result);
						addHomeWorkAdspter.notifyDataSetChanged();
						addCommonAdspter.notifyDataSetChanged();
					}else{
						Log.d(TAG,"result is null");
						toast("没联网!随叫随到无法应答!");
					}
				}
			}catch(Exception e){
				Log.e(TAG,e.getMessage(),e);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}

	/**
	 * Sends one address change with parameters in order: operation code, address number, label,
	 * short name, street address, detail. Both coordinates are sent as 0. The server reply is
	 * parsed as an integer, where 0 means success.
	 */
	class DeleteAddressTask extends AsyncTask<Object,Object,Integer>{
		ProgressDialog mProcessDialog = null;
		/**
		 * Set in doInBackground and read in onPostExecute to know which number was deleted. -99
		 * stays only if parsing the parameters failed.
		 */
		int curDZ = -99;
		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(UsedAddressActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在删除数据,请稍后...");
			mProcessDialog.show();
		}
		@SuppressWarnings("rawtypes")
		@Override
		protected Integer doInBackground(Object ... params) {
			int retVal = 0;
			LinkedHashMap reqParams = new LinkedHashMap();
			int caozuolx = Integer.parseInt(params[0].toString());
			curDZ = Integer.parseInt(params[1].toString());
			String biaoqian = params[2].toString();
			String jiancheng = params[3].toString();
			String dizhi = params[4].toString();
			String mingxi = params[5].toString();
			try{
				Log.d(TAG,"开始调用删除预设送货地址");
				reqParams.put("caozuolx", caozuolx);
				reqParams.put("bianhao", curDZ);
				reqParams.put("biaoqian", biaoqian);
				reqParams.put("jiancheng", jiancheng);
				reqParams.put("dizhi", dizhi);
				reqParams.put("mingxi", mingxi);
				reqParams.put("jingdu", 0);
				reqParams.put("weidu", 0);
				retVal = Integer.parseInt(XNService.reqGk("setYushedz", reqParams).toString());
			}catch(XNOutOfSessionException e){
				Log.d(TAG, "session timeout");
				retVal = -2;
			}catch(Exception e){
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}
			return retVal;
		}
		@Override
		protected void onPostExecute(Integer result) {
			try{
				mProcessDialog.dismiss();
				if(result!=null){
					Log.d(TAG,"result:"+result+",bh:"+curDZ);
					if(result==-2){
						toast("你在其他设备已经登录,请重新登录");
						Intent loginPage = new Intent(UsedAddressActivity.this, LoginActivity.class);
						startActivity(loginPage);
						finish();
					}else if(result==-1){
						toast("没联网!随叫随到无法应答!");
					}else{
						if(result==0){
							// The index is found first because List.remove with an int argument
							// removes by position, not by value. Dropping the number frees its
							// slot for addCommonAddress before the next reload.
							for(int j = 0;j<bianhao.size();j++){
								if(curDZ == bianhao.get(j).intValue()){
									bianhao.remove(j);
									break;
								}
							}
						  Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Log.d(TAG,"result is null");
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				Log.e(TAG,e.getMessage(),e);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}

	/**
	 * Message code 1 opens the login screen; other codes are only logged.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG,"重新登录:"+msg.what);
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(UsedAddressActivity.this,LoginActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Runs on first start and every time the user returns, for example from
	 * DeliveryAddressActivity. Clearing the lists first keeps getAddressData's appends from
	 * duplicating rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		list_home_work_data.clear();
		list_commonuse_data.clear();
		new QueryAddressTask().execute();
	}

}
