/*
 * Runs the screen for signing in with a phone number and an SMS code. When the host activity is
 * created it prefills the phone number, deletes the stored session and location keys from
 * ConfigMdl, and wires the widgets. Requesting a code asks for confirmation, checks the number,
 * starts a 62-second countdown on the button and runs GetVerificationCodeTask. Logging in checks
 * the agreement box and the inputs, stores the phone number and an SKey derived from the code, and
 * runs LoginTask. curTime, stopedTime and isRunback carry the countdown across onStop and
 * onResume, and a scan result fills the invitation code field.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.LinkedHashMap;

public class LoginByVerificationCodeFragment extends Fragment {

	private static final String TAG = "LoginByVerificationCodeFragment";

	private View rootView;

	private CheckBox checkBoxReadAgreement;

	private TextView textViewSoftwareLicenceAgreement;

	private EditText inputInvitationCode;

	/**
	 * Starts true, so login is allowed until the user unchecks the box; only the checkbox listener
	 * changes it, and only btnLoginClick reads it.
	 */
	private boolean isReadAgreement = true;

	
	private Button btnScan;

	// 扫描跳转Activity RequestCode
	private static final int SCAN_CODE = 1;

	private static final int RESULT_OK = -1; // Result OK

	private static final int RESULT_CANCELED = 0; // RESULT CENCELED
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in rootView because onActivityCreated, onActivityResult and GetVerificationCodeTask
		// look widgets up through it.
		rootView = inflater.inflate(R.layout.fragment_login_by_verification_code, null);

		// A field so GetVerificationCodeTask can show the invitation code row when the server
		// answers 10201.
		loginLayoutInvitationCode = (LinearLayout) rootView
				.findViewById(R.id.loginLayoutInvitationCode);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 获取缓存登录成功phoneNo，如果缓存中没有获取配置文件中的lastPhoneNo
		String lastPhoneNo;
		// LoginActivity.phone is written in onPause, so a number typed before the fragment was
		// rebuilt takes precedence over the stored LastPhoneNo.
		if (Valid.notEmpty(LoginActivity.phone)) {
			lastPhoneNo = LoginActivity.phone;
		} else {
			lastPhoneNo = Valid.getNonNullString( ConfigMdl.getVal("LastPhoneNo") );
		}

		// 注销删除本地登录信息
		ConfigMdl.deleteKey("custbirthday");
		ConfigMdl.deleteKey("custsex");
		ConfigMdl.deleteKey("PhoneNo");
		ConfigMdl.deleteKey("Pass");
		ConfigMdl.deleteKey("SKey");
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
		

		// 绑定录入控件

		inputPhoneNo = (EditText) rootView.findViewById(R.id.inputPhoneNo);
		inputPhoneNo.setText(lastPhoneNo);
		inputPhoneNo.setSelection(lastPhoneNo.length());

		inputVerificationCode = (EditText) rootView.findViewById(R.id.inputVerificationCode);

		inputInvitationCode	= (EditText) rootView.findViewById(R.id.inputInvitationCode);

		btnGetVerificationCode = (Button) rootView.findViewById(R.id.btnGetVerificationCode);
		
		btnScan=(Button)rootView.findViewById( R.id.btnScan);

		btnLoginByVerificationCode = (Button) rootView.findViewById(R.id.btnLoginByVerificationCode);

		textViewSoftwareLicenceAgreement = (TextView) rootView.findViewById(R.id.textViewSoftwareLicenceAgreement);

		checkBoxReadAgreement = (CheckBox) rootView.findViewById(R.id.checkBoxReadSoftwareLicenceAgreement);

		// 同意勾选监听
		checkBoxReadAgreement.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				isReadAgreement = isChecked;
			}
		});

		// 获取绑定按钮监听
		btnGetVerificationCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击获取短信验证码事件
				btnGetVerificationCodeClick(v);
			}
		});
		

		// 触发二维码扫描
				btnScan.setOnClickListener( new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(), CaptureActivity.class);
							startActivityForResult(intent, SCAN_CODE);
						}

						
					});


		// 登录按钮监听
		btnLoginByVerificationCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击登录事件
				btnLoginClick(v);
			}
		});

		// 服务条款连接监听
		textViewSoftwareLicenceAgreement
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent( getActivity(), SoftwareLicenceAgreementActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * startTime overwrites this reference and stopTime cancels and clears it.
	 */
	private CountDownTimer timer;

	// 开始倒计时函数
	private void startTime(int t) {

		// Counts down t seconds on the button. The timer ticks every 100 ms, and only every tenth
		// tick redraws the label and records curTime, so the text changes about once a second. The
		// shown value is one second less than the time left: with t = 62, about 62000 ms left
		// shows 61 and 1999 ms left shows 0. The button stays unclickable until onFinish or
		// stopTime restores it.
		btnGetVerificationCode.setClickable(false);

		btnGetVerificationCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 构造CountDownTimer对象
		timer = new CountDownTimer(t * 1000, 100) {
			// 用于计数onTick被执行的次数.
			public int tickNum = 0;

			// 重写父类方法
			public void onTick(long millisUntilFinished) {
				// 每隔1000毫秒刷新一次按钮的内容
				if (tickNum % 10 == 0) {
					// onResume uses this value to restart the countdown; onStop leaves it
					// untouched.
					curTime = (int) ((millisUntilFinished - 1000) / 1000);
					btnGetVerificationCode.setText(" (剩余" + (int) ((millisUntilFinished - 1000) / 1000)+ "秒 )");
				}

				tickNum++;
			}

			// 重写父类方法
			public void onFinish() {
				btnGetVerificationCode.setText(getResources().getString( R.string.login_get_verification_code));
				btnGetVerificationCode.setClickable(true);
			}
		};

		timer.start();// 启动计时器

	}

	/**
	 * Cancels any running countdown and restores the button at once; curTime is kept, so onResume
	 * can still pick the countdown up.
	 */
	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		btnGetVerificationCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		btnGetVerificationCode.setText(getResources().getString(R.string.login_get_verification_code));
		btnGetVerificationCode.setClickable(true);
	}

	@Override
	public void onPause() {
		// Stored in a static on LoginActivity so onActivityCreated can prefill the number when the
		// fragment is created again.
		LoginActivity.phone = inputPhoneNo.getText().toString();
		super.onPause();
	}

	/**
	 * Seconds left at the countdown's last once-a-second update; 0 means there is nothing to
	 * restore.
	 */
	private int curTime = 0;

	/**
	 * Set by onStop and cleared by onResume, so only a resume that follows a stop tries to restore
	 * the countdown.
	 */
	private boolean isRunback = false;

	private long stopedTime = 0;
	
	@Override
	public void onResume() {
		if (isRunback) {
			// Whole seconds spent stopped. Example: curTime 40 and 15 s away restarts the
			// countdown at 25; 45 s away leaves the button as stopTime left it.
			int backTime = (int) ( ( System.currentTimeMillis() - stopedTime ) / 1000);

			if (curTime > 0 && curTime > backTime) {
				startTime(curTime - backTime);
			}
		}

		isRunback = false;

		super.onResume();
	}

	@Override
	public void onStop() {
		isRunback = true;

		stopedTime = System.currentTimeMillis();

		stopTime();

		super.onStop();
	}

	
	
	// 二维码扫描结果处理
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) 
	{
		switch( requestCode)
		{
			case SCAN_CODE:
			{
				// The scanned text goes into the invitation code field; any result code other than
				// OK or cancel is ignored.
				TextView scanResult=(TextView)rootView.findViewById(R.id.inputInvitationCode );
				
				if( resultCode==RESULT_OK )
				{
					String result=data.getStringExtra("scan_result");
					
					scanResult.setText(result);
				}
				else if( resultCode==RESULT_CANCELED )
				{
					Toast.makeText(getActivity(), "没有扫描出结果", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			default:break;
		}
		
	}
	
	
	private LinearLayout loginLayoutInvitationCode;
	
	private EditText inputPhoneNo;

	private EditText inputVerificationCode;

	private Button btnGetVerificationCode;

	private Button btnLoginByVerificationCode;

	// 点击登录事件
	private void btnLoginClick(View view) {
		String phoneNo = inputPhoneNo.getText().toString();
		String verificationCode = inputVerificationCode.getText().toString();
		String invitationCode=inputInvitationCode.getText().toString();

		Valid valid = new Valid(getActivity());

		// The agreement check comes first; after it the checks run in order (phone not empty,
		// phone format, code not empty), and the first that fails stops the login.
		if (!isReadAgreement) {
			Toast.makeText(getActivity(), "请先阅读并同意软件许可及服务协议",
					Toast.LENGTH_SHORT).show();
		}
		else if (valid.notEmpty(phoneNo, "手机号码") && valid.phoneNo(phoneNo)
				&& valid.notEmpty(verificationCode, "短信验证码")) {
			// PhoneNo and SKey are stored before LoginTask starts; a failed login deletes them
			// again, while LastPhoneNo stays for the next prefill.
			String sKey = XNService.genSKey(verificationCode);

			ConfigMdl.saveVal("LastPhoneNo", phoneNo);
			ConfigMdl.saveVal("PhoneNo", phoneNo);
			ConfigMdl.saveVal("SKey", sKey);

			// 执行登录
			new LoginTask().execute(invitationCode);
		}
	}

	/**
	 * Validates the session in the background, then on the UI thread maps the returned code to a
	 * message, opening SetLoginPasswordActivity on 0 and clearing the stored login keys on any
	 * other value.
	 */
	class LoginTask extends AsyncTask<String, Integer, Integer> {
		private static final String TAG = "LoginTask";

		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(getActivity());
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在登录,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.d(TAG, "doInBackground");

			String invitationCode = params[0]; // 邀请码

			// getToken runs before validateToken; the invitation code may be empty when the field
			// was left blank.
			XNService.getToken();

			return XNService
					.validateToken(2, invitationCode);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 解析反馈
			Log.d(TAG, "onPostExcute,result =" + result);
			// The screen was left or rebuilt while the login ran; the fragment shown now starts afresh.
			if (getActivity() == null)
				return;
			// Everything below sits in one try, so an exception while showing messages or starting
			// the next screen is logged and reported with a generic toast.
			try {
				// 关闭正在登录的模态框,Dialog
				mProcessDialog.dismiss();

				// 验证码正确，登录成功
				if (result == 0) // 0 返回成功
				{
					Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT)
							.show();

					// 跳转设置密码页面
					Intent intent = new Intent(getActivity(),
							SetLoginPasswordActivity.class);
					startActivity(intent);

					// Finishing the host activity closes the login screen behind the password
					// screen.
					getActivity().finish();
				} else if (result == 10301) // 10301 验证码有误！
				{
					Toast.makeText(getActivity(), "验证码有误！再试试吧！",
							Toast.LENGTH_SHORT).show();

				} else if (result == 10302) // 10302 该用户已禁用
				{
					Toast.makeText(getActivity(), "该用户已禁用", Toast.LENGTH_SHORT)
							.show();

				} else if (result == 10303) // 10303 密码认证已禁用
				{
					Toast.makeText(getActivity(), "密码认证已禁用",
							Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getActivity(), "没联网!随叫随到无法应答!",
							Toast.LENGTH_SHORT).show();
				}

				// On every failure the keys saved by btnLoginClick are deleted, along with the
				// other keys cleared in onActivityCreated.
				if (result != 0) {
					btnLoginByVerificationCode.setEnabled(true);

					// 删除本地登录信息
					ConfigMdl.deleteKey("custbirthday");
					ConfigMdl.deleteKey("custsex");
					ConfigMdl.deleteKey("PhoneNo");
					ConfigMdl.deleteKey("Pass");
					ConfigMdl.deleteKey("SKey");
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
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				Toast.makeText(getActivity(), "程序开小差了!请联系我们的客服。",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 点击获取短信验证码事件
	public void btnGetVerificationCodeClick(View view) {
		Log.d(TAG, "btnGetVerificationCodeClick has been listened");

		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定发送短信验证码?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendMassage();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();

	}

	/**
	 * Nothing is sent unless the number passes both checks; the countdown starts before the
	 * request, and the task's answer may stop it again.
	 */
	private void sendMassage() {
		String phoneNo = inputPhoneNo.getText().toString();

		Valid valid = new Valid(getActivity());

		if (valid.notEmpty(phoneNo, "手机号码") && valid.phoneNo(phoneNo)) {

			ConfigMdl.saveVal("PhoneNo", phoneNo);

			Toast.makeText(getActivity(), "开始下发短信验证码", Toast.LENGTH_SHORT)
					.show();

			// 开始倒计时
			startTime(62);

			// 执行获取验证码短信
			new GetVerificationCodeTask().execute(phoneNo);
		}
	}

	/**
	 * Requests an SMS code in the background, then on the UI thread turns the returned code into a
	 * message, stopping the countdown for every result except 0.
	 */
	class GetVerificationCodeTask extends AsyncTask<String, Integer, Integer> {
		private static final String TAG = "GetVerificationCodeTask";

		@Override
		protected Integer doInBackground(String... params) {

			XNService.getToken();

			String phoneNo = params[0];

			String token = ConfigMdl.getVal("TokenStr");

			Log.d(TAG, "doInBackground");

			int r;

			try {
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();

				// The number is sent as a Long; it has already passed valid.phoneNo in
				// sendMassage.
				reqParams.put("shoujihm", Long.valueOf(phoneNo));
				reqParams.put("token", token);

				long result = (Long) XNService.reqTy("requestDuanxinyzm",
						reqParams);

				Log.d(TAG, "result=" + result);

				r = (int) result;

			} catch (XNOutOfSessionException e) {
				// -2 and -1 are local codes; neither matches a case in onPostExecute, so both show
				// the no-network message.
				r = -2;
			} catch (XNServiceException e) {
				Log.e("API异常", e.getMessage(), e);
				r = -1;
			}

			return r;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 解析反馈
			Log.d(TAG, "onPostExcute");
			// The screen was left or rebuilt while the request ran; the fragment shown now starts afresh.
			if (getActivity() == null)
				return;

			// 如果成功下发
			if (result == 0) // 0 发送成功
			{
				Toast.makeText(getActivity(), "短信验证码发送成功",
						Toast.LENGTH_SHORT).show();
			} else if (result == 10201) // 10201 发送成功，需填写邀请码
			{
				// 10201 counts as sent but needs an invitation code: the row is shown, the
				// countdown stops so the button works again, and the stored keys are kept.
				Toast.makeText(getActivity(), "短信验证码发送成功",
						Toast.LENGTH_SHORT).show();
				//显示邀请码文本框
				loginLayoutInvitationCode.setVisibility(LinearLayout.VISIBLE);
				//隐藏偏移文本框文本框
				LinearLayout loginOffset=(LinearLayout)rootView.findViewById(R.id.loginOffset);
				loginOffset.setVisibility( LinearLayout.GONE);
				//停止计时器
				stopTime();
				
				
			} else if (result == 10202) // 10202 冻结中，无法发送
			{
				// 取消显示倒计时
				stopTime();

				Toast.makeText(getActivity(), "冻结中，无法发送", Toast.LENGTH_SHORT)
						.show();
				
			} else if (result == 10203) // 10203 该用户已禁用
			{
				// 取消显示倒计时
				stopTime();

				Toast.makeText(getActivity(), "用户已禁用", Toast.LENGTH_SHORT)
						.show();

			} else {
				// 取消显示倒计时
				stopTime();
				Toast.makeText(getActivity(), "没联网!随叫随到无法应答!",
						Toast.LENGTH_SHORT).show();
			}

			// The countdown stopped above is not restarted on resume.
			if (result != 0)
				curTime = 0;

			// 10201 is left out so the PhoneNo saved in sendMassage survives while the user fills
			// in the invitation code; every other failure clears the same keys as LoginTask does.
			if (result != 0 && result != 10201) {
				btnLoginByVerificationCode.setEnabled(true);

				// 删除本地登录信息
				ConfigMdl.deleteKey("custbirthday");
				ConfigMdl.deleteKey("custsex");
				ConfigMdl.deleteKey("PhoneNo");
				ConfigMdl.deleteKey("Pass");
				ConfigMdl.deleteKey("SKey");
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
			}
		}
	}
}
