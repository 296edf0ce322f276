/*
 * Shows and edits the signed-in customer's profile: name, sex, birthday and invitation code. On
 * creation a background query fetches the profile and fills the views. Sex and birthday are picked
 * through dialogs, and the edit action reads the displayed values back, converts them to request
 * form and sends them in a second background task. Both tasks map a session-expiry exception to
 * -2, which opens the login screen and finishes this one. Logging out deletes the stored profile,
 * session, credential and location keys before finishing.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.Calendar;
import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyInfoActivity extends XNActivity {
	private static final String TAG = "MyInfoActivity";
	
	@ViewInject(id=R.id.addBirthday)
	TextView addBirthdayText;
	@ViewInject(id=R.id.addSexText)
	TextView addSexText;
	/**
	 * Holds the "yaoqingma" value from the profile query; checkTwoDimensionCode encodes whatever
	 * text it shows.
	 */
	@ViewInject(id=R.id.showTwoDimensionCode)
	TextView yaoQingMaText;
	/**
	 * Editable name field, filled from "xingming" and sent as the first task parameter by
	 * editUserInfo.
	 */
	@ViewInject(id=R.id.gukexm)
	EditText guKeXMText;
	
	/**
	 * 上一页
	 */
	@ViewInject(id = R.id.MyInfoBackToLastLayout,click = "backToHome")
	LinearLayout MyInfoBackToLastLayout;
	/**
	 * 修改性别LinearLayout
	 */
	@ViewInject(id=R.id.addSexTextLinearLayout,click="simpleList")
	LinearLayout addSexTextLinearLayout;
	/**
	 * 修改生日
	 */
	@ViewInject(id=R.id.addBirthdayTextLinearLayout, click="addBirthdayClick")
	LinearLayout addBirthdayTextLinearLayout;
	/**
	 * 查看二维码
	 */
	@ViewInject(id=R.id.checkTwoDimensionCode, click = "checkTwoDimensionCode")
	LinearLayout checkTwoDimensionCode;
	
	/**
	 * 修改个人信息
	 */
	@ViewInject(id=R.id.editUserInfo, click="editUserInfo")
	LinearLayout editUserInfoLinearLayout;
	
	/**
	 * Bound to exitLogin, which asks for confirmation before clearing stored data.
	 */
	@ViewInject(id=R.id.buttonReceivedOrder, click="exitLogin")
	Button exitButton;
	
	
	
	/**
	 * 选择的性别
	 */
	private String sex = null;
	private String age = null;
	/**
	 * 提交到后台的生日
	 */
	String submitBir = null;
	/**
	 * 生日
	 */
	String birthday;
	
	Context context;
	
	/**
	 * Replaced with a new dialog on every birthday click.
	 */
	DatePickerDialog dpd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getBaseContext();
		//以下代码则去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title bar is removed before the content is set, because Android throws if a window
		// feature is requested after setContentView.
		setContentView(R.layout.activity_my_info);
		// 每次进入请求服务端获取个人信息
		(new QueryMyInfoTask()).execute();
		// The keyboard shows a Done action for the name field.
		guKeXMText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// All three callbacks are empty, so typing changes nothing until editUserInfo reads the
		// field.
		guKeXMText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	/**
	 * 性别选择
	 * @param view
	 */
	static String[] SEX_ITEMS = {"先生", "女士"};
	/**
	 * Picking row which stores SEX_ITEMS[which] in sex, shows it in addSexText and saves it under
	 * "custsex", for example row 1 gives "女士".
	 */
	public void simpleList(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("选择性别")
			.setItems(SEX_ITEMS, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex = SEX_ITEMS[which];
					if(sex != null){
						TextView addSextext = (TextView)MyInfoActivity.this.findViewById(R.id.addSexText);
						if (addSextext == null) {
							Log.e("addSex", "addsextext 为空");
						}
						addSextext.setText(sex.toString());
						// exitLogin deletes this key on logout.
						ConfigMdl.saveVal("custsex", sex);
						
					}
				}
			});
		// Adds the cancel button before building and showing the dialog.
		setNegativeButton(builder).create().show();
		
	}
	
	/**
	 * The cancel handler only logs; AlertDialog buttons dismiss the dialog themselves.
	 */
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder){
		return builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("aaa", "111");
			}
		});
	}
	/**
	 * 时间选择器
	 * @param view
	 */
	public void addBirthdayClick(View view){
		
		
		// Process to get Current Date
		final Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, so the picker opens on today and every displayed month adds
		// 1.
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// Launch Date Picker Dialog
			dpd = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Display Selected date in TextView
							addBirthdayText.setText(year + "年"
									+ (monthOfYear + 1) + "月" + dayOfMonth);
							// Captures the unpadded text before the branches below overwrite it
							// with a padded form.
							birthday = (String) addBirthdayText.getText();
							// 日期补足两位
							String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
							// Pads the month to two digits; for 2001, monthOfYear 2, day 5 this
							// gives submitBir "20010305" and the display "2001年03月05", with no 日
							// suffix.
							if(monthOfYear+1>=10){
								submitBir = String.valueOf(year)+String.valueOf(monthOfYear+1)+dayStr;
								addBirthdayText.setText(year + "年"
										+ (monthOfYear + 1) + "月" + dayStr);
							}else{
								submitBir = String.valueOf(year)+"0"+String.valueOf(monthOfYear+1)+dayStr;
								addBirthdayText.setText(year + "年0"
										+ (monthOfYear + 1)+"月" + dayStr);
							}
							Log.e("submitBir",submitBir);
							
						}
					}, mYear, mMonth, mDay);
			// Dates after today cannot be picked.
			dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
			dpd.show();
	}
	
	/**
	 * 查看邀请码二维码
	 * @param view
	 */
	public void checkTwoDimensionCode(View view){
		Log.e("111","222");
		// The invitation code text travels to ShowBarcodeActivity as the "textBarcode" extra.
		Intent twoDimensionCodeIntent = new Intent(this, ShowBarcodeActivity.class);
		String textToCode = yaoQingMaText.getText().toString();
		twoDimensionCodeIntent.putExtra("textBarcode", textToCode);
		startActivity(twoDimensionCodeIntent);
		
	}
	
	public void backToHome(View view){
		// The back-arrow layout behaves like the system back key.
		onBackPressed();
	}
	
	/**
	 * Sends the displayed values as name, sex code and birthday, in the order SetMyInfoTask reads
	 * them.
	 */
	public void editUserInfo(View view){
		//直接获取文本的值
		String nicheng = guKeXMText.getText().toString();
		//去掉年月日后的生日
		String shengri = addBirthdayText.getText().toString().replaceAll("年", "").replaceAll("月", "").replaceAll("日", "");
		// An empty birthday is sent as null instead of an empty string.
		if (!Valid.notEmpty(shengri)) {
			shengri = null;
		}
		String xingbie = addSexText.getText().toString();
		// The codes are the SEX_ITEMS index plus one, the same mapping QueryMyInfoTask decodes;
		// any other text sends a null sex.
		if(xingbie.equals("先生")){
			new SetMyInfoTask().execute(nicheng, "1", shengri);
		}else 
			if(xingbie.equals("女士")){
			new SetMyInfoTask().execute(nicheng, "2", shengri);
		}else{
			new SetMyInfoTask().execute(nicheng, null, shengri);
		}
		
	}
	
	/**
	 * On confirmation, clears the stored keys and finishes; when the activity was opened with the
	 * "flag" extra "OrderWaitingActivity", HomeActivity is started first.
	 */
	public void exitLogin(View view){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确定退出?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			//确定按钮的点击事件
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
                // Removes profile, login, session token, location and last-order entries.
                ConfigMdl.deleteKey("custbirthday");
                ConfigMdl.deleteKey("custsex");
                ConfigMdl.deleteKey("PhoneNo");
                ConfigMdl.deleteKey("Pass");	// 密码需要清理
                ConfigMdl.deleteKey("SKey");	// 会话码也完全清理
                ConfigMdl.deleteKey("TokenStr");
                ConfigMdl.deleteKey("TokenExpires");
                ConfigMdl.deleteKey("latitude");
                ConfigMdl.deleteKey("longtitude");
                ConfigMdl.deleteKey("homeLatitude");
                ConfigMdl.deleteKey("homeLongtitude");
                ConfigMdl.deleteKey("workLatitude");
                ConfigMdl.deleteKey("workLongtitude");
                ConfigMdl.deleteKey("lastOrderId");
                ConfigMdl.deleteKey("lastShopStr");
                ConfigMdl.deleteKey("lastSendType");
                String flag = getIntent().getStringExtra("flag");
                if (Valid.notEmpty(flag) && flag.equals("OrderWaitingActivity")) {
    				Intent i = new Intent(MyInfoActivity.this, HomeActivity.class);
    				startActivity(i);
                }
                finish();
                
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			//取消按钮的点击事件
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
		// Runs as soon as the dialog appears, not after the user answers, because show() returns
		// immediately.
		exitButton.setClickable(true);
	}
	
	/**
	 * Takes name, sex code and birthday strings and returns 0 on success, the server's own code,
	 * -2 for an expired session or -1 for any other failure.
	 */
	class SetMyInfoTask extends AsyncTask<String, Integer, Integer> {
		
		ProgressDialog mProcessDialog = null;
		
		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work and dismissed first thing in
			// onPostExecute.
			mProcessDialog = new ProgressDialog(MyInfoActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在更新数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			String xingMing = params[0];
			String xingBie = params[1];
			String shengRi = params[2];
			reqParams.put("xingming", xingMing);
			// A sex code such as "1" is sent as the integer 1; a missing code still adds the key
			// with a null value.
			if (Valid.notEmpty(xingBie)) {
				reqParams.put("xingbie", Integer.parseInt(xingBie));
			} else {
				reqParams.put("xingbie", null);
			}
			reqParams.put("shengri", shengRi);
			
			int retVal = 0;
			try {
				// The reply is expected as a Long and narrowed to int; a different type or null
				// reply throws and falls into the generic catch as -1.
				long result = (Long)XNService.reqGk("setGuke", reqParams);

				retVal = (int)result;
			} catch (XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				// session超时，调用登录方法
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
			mProcessDialog.dismiss();
			try {
				// Codes other than 0, 21601, 21602, -2 and -1 close the dialog without any
				// message.
				if(retVal == 0){
					MyInfoActivity.this.toast("更新成功");
				}else
					if(retVal == 21601){
						MyInfoActivity.this.toast("手机号不匹配");
					}else
						if(retVal == 21602){
						MyInfoActivity.this.toast("提交出错了");
					}else 
						if(retVal == -2){
						// An expired session shows a message, opens LoginActivity and finishes
						// this activity.
						MyInfoActivity.this.toast("您的账号已经在其他设备登录，请重新登录后修改密码，确保帐号安全");
						Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						MyInfoActivity.this.finish();
					}else if(retVal == -1){
						MyInfoActivity.this.toast("没联网!随叫随到无法应答!");
					}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				MyInfoActivity.this.toast("程序开小差了!请联系我们的客服。");
		
			} 

		}

	}
	
	/**
	 * Fetches the profile in the background and fills the views; result is written on the worker
	 * thread and read in onPostExecute.
	 */
	class QueryMyInfoTask extends AsyncTask<Integer, Integer, Integer> {
		
		ProgressDialog mProcessDialog = null;
		JSONObject result = null;
		
		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(MyInfoActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在加载数据,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			
			// Stays 0 when the call succeeds; onPostExecute then decides on result alone.
			int retVal = 0;
			try {
				Log.d(TAG, "开始调用我的订单");
				result = (JSONObject)XNService.reqGk("getGuke", reqParams);
			} catch (XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				// session超时，调用登录方法
				retVal = -2;
			}  catch (XNServiceException e) {
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}
			return retVal;
		}
		
		@Override
		protected void onPostExecute(Integer retVal) {
			try {
				mProcessDialog.dismiss();
				if (retVal == -2) {
					toast("您已在其他设备登录,请重新登录");
					Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
					startActivity(intent);
					MyInfoActivity.this.finish();
				}else if(retVal == -1){
					MyInfoActivity.this.toast("没联网!随叫随到无法应答!");
				}
				else if(result!=null){
					Log.i(TAG, "result = " + result.toString());
					String shengri = (String) result.get("shengri");
			        // Only an eight-digit yyyyMMdd value is reformatted, for example "19900815"
			        // becomes "1990年08月15日"; any other value leaves the text as it was.
			        if(!(shengri==null)&&shengri.length()==8){
			        	shengri = shengri.substring(0, 4)+"年"+shengri.substring(4, 6)+"月"+shengri.substring(6, shengri.length())+"日";
						addBirthdayText.setText(shengri);
					}
					Long sex = (Long)result.get("xingbie");
					if(sex!=null&&sex>0){
					    // Codes start at 1, so 1 shows "先生" and 2 shows "女士"; null or 0 leaves the
					    // text unchanged.
					    String sexStr = SEX_ITEMS[Integer.parseInt(String.valueOf(sex)) - 1];
					    addSexText.setText(sexStr);
					}
					String name = (String)result.get("xingming");
					if(Valid.notEmpty(name)){
						guKeXMText.setText(name);
						// Puts the caret after the loaded name.
						guKeXMText.setSelection(name.length());
					}
					yaoQingMaText.setText((CharSequence)result.get("yaoqingma"));
				}else{
					guKeXMText.setEnabled(false);
					addBirthdayTextLinearLayout.setClickable(false);
					addSexTextLinearLayout.setClickable(false);
					Log.d(TAG, "result is null");
				}
				
				
			} catch (Exception e) {
				// A cast failure or other error while filling the views is logged and shown as a
				// generic message.
				Log.e(TAG, e.getMessage(), e);
				MyInfoActivity.this.toast("程序开小差了!请联系我们的客服。");
		
			} 

		}

	}
	
	
	
}
