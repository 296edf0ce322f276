/*
 * Shows a confirmation screen for spending points on one item: the cost, item id and name come
 * from the "info" argument, and two background requests fill in the recipient name and the list of
 * preset delivery addresses. The user picks an address row and confirms, and SubmitPointTask sends
 * the item id, address text and recipient to the service. The fields address_final,
 * checkedPosition and viewItem are shared between the adapter's getView and onListItemClick, so
 * the checked mark and the address to submit stay in step. The host must call
 * setSubmitPointService before a submission can succeed, because the success path calls it.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class MyPointsExchangeListFragment extends ListFragment {
	private final static String TAG = "MyPointsExchangeListFragment";
	private SubmitPointService submitPointService;
	private View view;
	private Boolean recipientSelected = true;
	SampleAdapter adapter = null ;
	/**
	 * The row view that currently shows the checked mark. getView and onListItemClick set it, and
	 * onListItemClick reads it to clear the old mark.
	 */
	private View viewItem;
	/**
	 * Starts at 0, so before any tap the first row counts as checked.
	 */
	private int checkedPosition;
	/**
	 * Holds the LBS text followed by the detail text of the selected row. An empty string means
	 * nothing is chosen yet, which lets getView preselect a row.
	 */
	private String address_final = "";
	TextView pointsCost,goodsName,shouHuoRen;
	
	/**
	 * SubmitPointTask calls onSuccess on this after a successful exchange, so it must be set
	 * before then.
	 */
	public void setSubmitPointService(SubmitPointService service) {
		this.submitPointService = service;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in a field so onActivityCreated can look up the child views.
		view = inflater.inflate(R.layout.fragment_mypoints_exchange, null);
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button btnNo = (Button) view.findViewById(R.id.btnMyPointsExchangeNo);
		Button btnYes = (Button) view.findViewById(R.id.btnMyPointsExchangeYes);
		LinearLayout layoutRecipient = (LinearLayout) view.findViewById(R.id.layoutPointsExchangeRecipient);
		// Expects at least three entries: index 0 is the points cost, 1 is the item id sent as
		// xiangmubh, and 2 is the goods name.
		final String[] info = getArguments().getStringArray("info");
		final String jifen = info[0];
		final String id = info[1];
		final String mingcheng = info[2];
		pointsCost = (TextView) view.findViewById(R.id.textPointsExchange);
		pointsCost.setText("您将要用 "+ jifen +" 积分兑换：");
		goodsName = (TextView) view.findViewById(R.id.textGoodsName);
		goodsName.setText(mingcheng);
		shouHuoRen = (TextView) view.findViewById(R.id.textPointsExchangeRecipient);
		// Both queries run with no ordering between them. The recipient field stays as laid out
		// until the user-info reply arrives.
		new QueryUserInfoTask().execute();
		// The adapter must exist before QueryAddressTask finishes, because getAddressData adds
		// rows to it.
		adapter = new SampleAdapter(getActivity());
		new QueryAddressTask().execute();
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e(TAG, address_final);
				String shouhr = shouHuoRen.getText().toString();
				// The address is checked before the recipient. The three values become params 0 to
				// 2 of SubmitPointTask.
				if(!Valid.notEmpty(address_final)){
					Toast.makeText(getActivity(), "您还未设置地址", Toast.LENGTH_SHORT).show();
				}else if(!Valid.notEmpty(shouhr)){
					Toast.makeText(getActivity(), "您还未设置收件人信息", Toast.LENGTH_SHORT).show();
				}else{
					new SubmitPointTask().execute(id,address_final,shouhr);
				}		
			}
		});
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		layoutRecipient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(recipientSelected) {
				}
			}
		});	
	}
	
	 @Override  
	 public void onListItemClick(ListView lv, View v, int position, long id) {  
		// Tapping a different row moves the mark from the remembered row view to the tapped one.
		// Tapping the same row again only refreshes address_final.
		if (position != checkedPosition) {
			
			ImageView imageChecked = (ImageView) viewItem.findViewById(R.id.imageAddressChecked);
			imageChecked.setImageResource(R.drawable.obsatix_checked_no);
			ImageView imageChecked2 = (ImageView) v.findViewById(R.id.imageAddressChecked);
			imageChecked2.setImageResource(R.drawable.obsatix_checked_yes);
			viewItem = v;
			checkedPosition = position;
		}
		// Same concatenation as in getView. For example, LBS "A" and detail "B" give "AB".
		address_final = ((TextView) v.findViewById(R.id.textAddressLBS)).getText().toString()+((TextView) v.findViewById(R.id.textAddressDetail)).getText().toString();
	 } 
	
	/**
	 * A bianhao of "1" gets the home icon, "2" gets the business icon, and any other value gets
	 * the around icon. The adapter is attached even when the array is empty.
	 */
	public void getAddressData(JSONArray array){
		if(array.size()>0){
			for(int i=0;i<array.size();i++){
				JSONObject obj = (JSONObject) array.get(i);
				String bianhao = obj.get("bianhao").toString();
				if("1".equals(bianhao)){
					adapter.add(new AddressItem(obj.get("jiancheng").toString(), obj.get("dizhi").toString(), R.drawable.home_address));
				}else if("2".equals(bianhao)){
					adapter.add(new AddressItem(obj.get("jiancheng").toString(), obj.get("dizhi").toString(), R.drawable.business_address));
				}else{
					adapter.add(new AddressItem(obj.get("jiancheng").toString(), obj.get("dizhi").toString(), R.drawable.around_address));
				}
			}
		}
		this.setListAdapter(adapter);
	}
	
	/**
	 * Returns 0 when the call completed, -1 on a service error and -2 when the session is gone.
	 */
	class SubmitPointTask extends AsyncTask<String, String, Integer> {
		int retVal;
		Object result = null;
		ProgressDialog mProcessDialog = null;

		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(getActivity());
			mProcessDialog.setCancelable(false);
			mProcessDialog.setMessage("正在提交积分兑换单,请稍后...");
			mProcessDialog.show();
		}

		protected Integer doInBackground(String... params) {
			String bianhao = params[0];
			String dizhi = params[1];
			String shouhuoren = params[2];
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			try {
				Log.d(TAG, "开始调用提交积分兑换单");
				reqParams.put("xiangmubh",bianhao);
				reqParams.put("shouhuodz",dizhi);
				reqParams.put("shouhuoren",shouhuoren);
				// The reply is kept in a field, because onPostExecute decides success from both
				// the code and this value.
				result = XNService.reqGk("submitJifendhd", reqParams);
				retVal = 0;
			} catch (XNOutOfSessionException e) {
				Log.w("Session异常", e.getMessage());
				return -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常", e.getMessage(), e);
				return -1;
			}
			return retVal;
		}

		protected void onPostExecute(Integer v) {
			try {
				// Dismissed first so the dialog closes on every branch below.
				mProcessDialog.dismiss();
				if (v == -2) {
					Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					// Finishing the host activity means the user returns here only by starting
					// over after logging in.
					getActivity().finish();
				} else if (v == -1) {
					Toast.makeText(getActivity(), "没联网!随叫随到无法应答!", Toast.LENGTH_SHORT).show();
				} else if(v == 0 && result != null) {
					Toast.makeText(getActivity(), "兑换成功", Toast.LENGTH_SHORT).show();
					submitPointService.onSuccess();
					getActivity().onBackPressed();
				} else {
					Log.d(TAG, "result is null");
					Toast.makeText(getActivity(), "积分余额不足或收货信息错误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
				Toast.makeText(getActivity(), "程序开小差了!请联系我们的客服。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class QueryUserInfoTask extends AsyncTask<Integer, Integer, net.minidev.json.JSONObject> {

		protected net.minidev.json.JSONObject doInBackground(Integer... params) {
			net.minidev.json.JSONObject obj = null;
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			try {
				Log.d(TAG, "开始调用获取当前顾客个人信息");
				obj = (net.minidev.json.JSONObject) XNService.reqGk("getGuke", reqParams);
			} catch (Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
			}
			return obj;
		}

		protected void onPostExecute(net.minidev.json.JSONObject result) {
			// The name is filled only when the reply has a non-null xingming.
			if(result != null && result.get("xingming")!=null) {
				shouHuoRen.setText(result.get("xingming").toString());
			} else {
				Log.d(TAG, "result is null");
			}
		}
	}
	
	class QueryAddressTask extends AsyncTask<Integer, Integer, JSONArray> {
		protected JSONArray doInBackground(Integer... params) {
			JSONArray array = null;
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			try {
				Log.d(TAG, "开始调用获取预设送货地址列表");
				// If the service returns null, the size call throws. The catch below handles that,
				// and the task returns null.
				array = (JSONArray) XNService.reqGk("getYushedzlb", reqParams);
				Log.e(TAG, "array.size:"+array.size());
			} catch (Exception e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
			}
			return array;
		}

		protected void onPostExecute(JSONArray result) {
			// On failure no adapter is attached.
			if(result != null) {
				getAddressData(result);
			} else {
				Log.d(TAG, "result is null");
			}
		}
	}
	
	/**
	 * Resource 0 is passed because getView inflates its own row layout.
	 */
	public class SampleAdapter extends ArrayAdapter<AddressItem> {
		public SampleAdapter(Context context) {
			super(context,0);
		}
 
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every field below must be reset for the current
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_address_mypoints_exchange, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.imageAddressIcon);
			icon.setImageResource(getItem(position).iconRes);
			TextView textAddressDetail = (TextView) convertView.findViewById(R.id.textAddressDetail);
			textAddressDetail.setText(getItem(position).addressDetail);
			TextView addressLBS = (TextView) convertView.findViewById(R.id.textAddressLBS);
			addressLBS.setText(getItem(position).addressLBS);
			// no address chosen yet: preselect the first rendered one
			if(address_final.equals("")){
				checkedPosition = position;
				address_final = ((TextView) convertView.findViewById(R.id.textAddressLBS)).getText().toString()+((TextView) convertView.findViewById(R.id.textAddressDetail)).getText().toString();
			}
			// a recycled row shows the mark of its own position
			ImageView imageChecked = (ImageView) convertView.findViewById(R.id.imageAddressChecked);
			imageChecked.setImageResource(position == checkedPosition ? R.drawable.obsatix_checked_yes : R.drawable.obsatix_checked_no);
			// Remembered so that a later tap can clear this row's mark.
			if(position == checkedPosition){
				viewItem = convertView;
			}
			return convertView;
		}
	}
 
	/**
	 * Holds one address row: the drawable for the address type and the two text parts.
	 */
	private class AddressItem {
		public String addressLBS;
		public int iconRes;
		public String addressDetail;
 
		/**
		 * The first argument is stored as addressDetail and the second as addressLBS.
		 * getAddressData passes jiancheng first and dizhi second.
		 */
		public AddressItem(String addressDetail, String addressLBS,int iconRes) {
			this.addressLBS = addressLBS;
			this.iconRes = iconRes;
			this.addressDetail = addressDetail;
		}
	}
	
	/**
	 * Implemented by the host to learn that an exchange succeeded.
	 */
	public interface SubmitPointService {
		void onSuccess();
	}
}
