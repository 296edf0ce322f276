/*
 * Edits one saved delivery address. initAddressInfo fills the form from the starting intent's
 * extras, and the address row opens InputDeliveryAddrActivity; its result replaces the name,
 * address, detail and coordinates. Saving posts everything to the setYushedz request on a
 * background task. On success, number 1 or 2 copies the values into ConfigMdl under home or work
 * keys, and the static AddHomeOrWorkFlag decides whether to open HomeActivity or go back. Between
 * these steps, the coordinates live as degree strings in the address_jingdu and address_weidu
 * views.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class DeliveryAddressActivity extends XNActivity {
	BMapManager mBMapManager = null;
	MKSearch mMKSearch = null;
	List<Map<String, Object>> addressListData = null;
	Map<String, MKPoiInfo> addMap = null;
	Map<String, MKSuggestionInfo> mksMap = null;
	String deliveryAddress;
	ArrayAdapter<String> adapter;
	private ListView AddressListView = null;
	  int poiNumber;
      private static final String TAG = "DeliveryAddressActivity";
      /**
       * Static, so all instances share it: addCommonAddress sets it from the "isAddHomeOrWork"
       * extra or to "false", and onPostExecute reads it.
       */
      public static String AddHomeOrWorkFlag = "false";
     
	Button saveButton;
	/**
	 * These hold longitude and latitude as degree strings, which the save path parses back into
	 * numbers.
	 */
	TextView address_jingdu,address_weidu;
	double longitude, latitude;
	GeoPoint myPositon;

	@ViewInject(id = R.id.textAddressDetail)
	TextView address_jiancheng;

	@ViewInject(id = R.id.addressLayout, click = "startAddressChoice")
	LinearLayout addressLayout;

	@ViewInject(id = R.id.dizhi_input)
	EditText address_mingxi;
	@ViewInject(id = R.id.textAddressLBS)
	TextView address;
	@ViewInject(id = R.id.imageAddressIcon)
	ImageView address_icon;
	@ViewInject(id = R.id.addrType)
	TextView addrType;

	@ViewInject(id = R.id.deliveryAddrBack, click = "deliveryAddrBack")
	LinearLayout deliveryAddrBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delivery_address);
	
		address_jingdu=(TextView)findViewById(R.id.address_jingdu);
		address_weidu=(TextView)findViewById(R.id.address_weidu);
		
		// Runs after the two findViewById calls because it writes into those views.
		initAddressInfo();

		saveButton = (Button) findViewById(R.id.rateSubmitButton);
		
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				addCommonAddress();
			}
		});

		address_mingxi.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Enter on key down hides the soft keyboard and returns true, consuming the key;
				// every other key returns false and is handled normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) DeliveryAddressActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					flag = true;
				}
				return flag;
			}
		});
	}
	
	// 用于修改地址
	public void initAddressInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The starting intent must carry extras with a "bianhao" value, since it is compared below
		// without a null check.
		String bianhao = bundle.getString("bianhao");
		bundle.getString("biaoqian");
		String jiancheng =bundle.getString("jiancheng"); 
		String dizhi = bundle.getString("dizhi");
		String mingxi = Valid.getNonNullString(bundle.getString("mingxi"));
		
		// "1" selects the home icon, label and hint, and "2" the work ones; any other number only
		// gets the generic around_address icon and keeps the layout's label and hint.
		if (bianhao.equals("1")) {
			address_icon.setImageResource(R.drawable.home_address);
			addrType.setText("家庭地址");
			address_mingxi.setHint("详细家庭地址，如 楼号，房号");
		} else if (bianhao.equals("2")) {
			address_icon.setImageResource(R.drawable.business_address);
			addrType.setText("办公地址");
			address_mingxi.setHint("详细办公地址，如 楼号，房号");
		} else {
			address_icon.setImageResource(R.drawable.around_address);
		}
		
		address_jiancheng.setText(jiancheng);
		address.setText(dizhi);
		address_mingxi.setText(mingxi);
		address_mingxi.setSelection(mingxi.length());
		
		String jingdu=bundle.getString("jingdu");
		String weidu=bundle.getString("weidu");
		address_jingdu.setText(jingdu);
		address_weidu.setText(weidu);
	}

	public void startAddressChoice(View v) {
		Intent intent = new Intent(DeliveryAddressActivity.this,
				InputDeliveryAddrActivity.class);
		// onActivityResult does not check the request code, so only the result code decides
		// whether the pick is applied.
		intent.putExtra("startType", 1);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
		if (resultCode == RESULT_OK) {
			// Coordinates come back as longs in millionths of a degree and default to 0 when
			// absent; the form is updated only when both are non-zero.
			Long Latitude = data.getLongExtra("Latitude", 0);// 获取
			Long Longitude = data.getLongExtra("Longitude", 0);// 获取
			if (Longitude != 0 && Latitude != 0) {
				address_jiancheng.setText(data.getStringExtra("Name"));
				address.setText(data.getStringExtra("Address"));
				//传回来的detail如果有值：详细地址
				String mingxi=data.getStringExtra("addrDetails");
				// Detail is replaced only when the pick returns a non-empty one, so a pick without
				// detail keeps what the user typed.
				if(mingxi!=null && mingxi.length()>0) {
				     	address_mingxi.setText(mingxi); //设置详细地址
					address_mingxi.setSelection(mingxi.length());
				}
				//设置经纬度的值
				address_jingdu.setText(String.valueOf(Longitude/1E6));
				// Dividing by 1E6 turns millionths into degrees; for example, 39915000 becomes
				// "39.915". setConfigMdlValue multiplies by 1E6 again.
				address_weidu.setText(String.valueOf(Latitude/1E6));
			}
		}
	}

	public void deliveryAddrBack(View v) {
		onBackPressed();
	}

	/**
	 * 添加常用地址
	 */
	public void addCommonAddress(){
		// A non-empty detail is required before anything is sent; otherwise only the toast at the
		// end is shown.
		if(address_mingxi.getText().toString() != null && !address_mingxi.getText().toString().equals("")){
			
			Bundle bundle = getIntent().getExtras();
			String caozuolx =bundle.getString("caozuolx");
			String bianhao=bundle.getString("bianhao");
			String biaoqian=Valid.getNonNullString(bundle.getString("biaoqian"));
			
			
			// Only an extra named "isAddHomeOrWork" sets the flag. onPostExecute compares it with
			// "isAddHomeOrWork" and "false", and any other value neither opens home nor goes back.
			if(bundle.containsKey("isAddHomeOrWork")){
				
          	         AddHomeOrWorkFlag=bundle.getString("isAddHomeOrWork");
          	         Log.e("AddHomeOrWorkFlagTester",AddHomeOrWorkFlag);
              }else{
              	 AddHomeOrWorkFlag="false";
              	 Log.d("normal","aaaaaaa");
              }
			
			
			
			// 地址名称
			if (address.getText().toString() == null || address.getText().toString().equals("")) {
				// An address, whether picked or passed in, is also required; detail alone is not
				// enough.
				Toast.makeText(getApplicationContext(), "请选择地址", Toast.LENGTH_SHORT).show();
			}else{
				//由于有通过地图选址修改地址，修改地址不是在同一个控件下
				UpdateAddAddressTask updateAddAddressTask = new UpdateAddAddressTask();
				// The argument order must match the indices read in doInBackground: operation
				// type, number, label, short name, address, detail, longitude, latitude. The first
				// two must be integer strings and the last two decimal strings.
				updateAddAddressTask.execute(caozuolx,bianhao,biaoqian, address_jiancheng.getText(),address.getText(), address_mingxi.getText(),	address_jingdu.getText().toString(),address_weidu.getText().toString());
			}
		}else{
			Toast.makeText(getApplicationContext(), "请填写详细送货地址", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 改变ConfigMdl的值
	 */
	private void setConfigMdlValue(){
		//根据编号给ConfigMdl中对应值赋值
		Intent intent=getIntent();
		// Called only after a successful save and keyed by the intent's number, so only "1" and
		// "2" write anything.
		String bianhao=intent.getExtras().getString("bianhao");
		if(bianhao.equals("1")){
			// Scales the degree string back to millionths and truncates it to int; for example,
			// "116.404" gives 116404000, the same unit the picker returns.
			ConfigMdl.saveVal("homeLongtitude", String.valueOf((int)(Double.parseDouble(address_jingdu.getText().toString())*1E6)));
			ConfigMdl.saveVal("homeLatitude", String.valueOf((int)(Double.parseDouble(address_weidu.getText().toString())*1E6)));
			ConfigMdl.saveVal("homeAddressName", address_jiancheng.getText().toString());
			ConfigMdl.saveVal("homeAddress", address.getText().toString());
			ConfigMdl.saveVal("homeAddressMingxi",address_mingxi.getText().toString());
		}else if(bianhao.equals("2")){
			ConfigMdl.saveVal("workLongtitude", String.valueOf((int)(Double.parseDouble(address_jingdu.getText().toString())*1E6)));
			ConfigMdl.saveVal("workLatitude", String.valueOf((int)(Double.parseDouble(address_weidu.getText().toString())*1E6)));
			ConfigMdl.saveVal("workAddressName", address_jiancheng.getText().toString());
			ConfigMdl.saveVal("workAddress", address.getText().toString());
			ConfigMdl.saveVal("workAddressMingxi",address_mingxi.getText().toString());
		}
	}
	
	/**
	 * 常用地址修改，添加
	 */
	class UpdateAddAddressTask extends AsyncTask<Object, Object, Integer> {
		/**
		 * result holds the response text and retVal the outcome: -99 before the call, 0 when it
		 * returned, -2 on session expiry and -1 on any other exception.
		 */
		String result = null;
		int retVal = -99;
		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog= new ProgressDialog(DeliveryAddressActivity.this);
			// Back can close the dialog, but the task keeps running and onPostExecute still
			// dismisses it.
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在提交数据,请稍后...");
		    mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			LinkedHashMap<String,Object> reqParams = new LinkedHashMap<String,Object>();	
			Object caozuolx=params[0];
			Object bianhao=params[1];
			Object biaoqian=params[2];
			Object jiancheng=params[3];
			Object dizhi=params[4];
			Object mingxi=params[5];
			double jingdu=Double.parseDouble(params[6].toString());
			double weidu=Double.parseDouble(params[7].toString());
			
			// The LinkedHashMap keeps insertion order, so fields are sent in this order; operation
			// type and number go as Integers and the coordinates as doubles.
			reqParams.put("caozuolx", Integer.valueOf(caozuolx.toString()));
			reqParams.put("bianhao", Integer.valueOf(bianhao.toString()));
			reqParams.put("biaoqian",String.valueOf(biaoqian.toString()));
			reqParams.put("jiancheng",String.valueOf(jiancheng.toString()));
			reqParams.put("dizhi",String.valueOf(dizhi.toString()));
			reqParams.put("mingxi",String.valueOf(mingxi.toString()));
			reqParams.put("jingdu",jingdu);
			reqParams.put("weidu",weidu);
            
			
			try {
				Log.d(TAG,"开始调用修改预设送货地址");
				// 开始调用修改预设送货地址的接口
				result = XNService.reqGk("setYushedz", reqParams).toString();
				retVal = 0;
			} 
			catch(XNOutOfSessionException e) {
				Log.d(TAG,"session timeout");
				retVal = -2;
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer code) {
			mProcessDialog.dismiss();
			Log.d(TAG,"result is : " + result);
			// An expired session sends the user to LoginActivity and closes this screen.
			if(code == -2){
				toast("你在其他设备已经登录,请重新登录");
				Intent intent=new Intent(DeliveryAddressActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
			else{
				// Success needs both a completed call and a response text of exactly "0"; any
				// other text, or code -1, shows the failure toast.
				if (code == 0 && result != null && result.equals("0")) {
					setConfigMdlValue();			
					if(DeliveryAddressActivity.AddHomeOrWorkFlag.equals("isAddHomeOrWork")){
						Log.d("AddHomeOrWorkFlag",DeliveryAddressActivity.AddHomeOrWorkFlag);
						Intent intent=new Intent(DeliveryAddressActivity.this,HomeActivity.class);
						startActivity(intent);
					}
					if(DeliveryAddressActivity.AddHomeOrWorkFlag.equals("false")){
						onBackPressed();
					}
	            }else{
	            	toast("设置送货地址失败,请稍后再试");
	            }
			}
		}
	}
}
