/*
 * Lets the user set a login password in one of two ways: typing it twice, which Valid.isCorrPwd
 * must accept, or tapping the setPasswordBack view, which generates a random six-digit one. Either
 * path runs SetPasswordTask. That task transforms the password with XNService.calcDesPass and
 * sends it with the stored "PhoneNo" through reqTy("setPassword"). On result 0 it saves an SKey
 * derived from the plain password and starts LoginTask. LoginTask fetches and validates a token
 * and closes the screen on success.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.security.SecureRandom;
import java.util.LinkedHashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 密码设置画面
 */
public class SetLoginPasswordActivity extends XNActivity {

	private static final String TAG = "SetLoginPasswordActivity";

	LinearLayout btnBack;

	// 设置密码
	Button btnSetPassword;

	// 密码
	@ViewInject(id = R.id.inputPassword)
	EditText textPassword;

	// 确认密码
	@ViewInject(id = R.id.inputConfirmPassword)
	EditText textConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_set_login_password);
		
		btnSetPassword = (Button) findViewById(R.id.setPasswordBtn);
		btnBack = (LinearLayout) findViewById(R.id.setPasswordBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 生成随机6位数密码并完成设置
				String rpwd = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
				Log.i("SetLoginPasswordActivity", "RandomPassword generated");

				new SetPasswordTask().execute(rpwd);

			}
		});

		btnSetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String password = textPassword.getText().toString();
				String confirmPassword = textConfirmPassword.getText().toString();

				Valid valid = new Valid(SetLoginPasswordActivity.this);
				// The task starts only when Valid accepts the pair; otherwise this click does
				// nothing further.
				if (valid.isCorrPwd(password, confirmPassword)) {
					new SetPasswordTask().execute(password);
				}

			}
		});
	}

	class SetPasswordTask extends AsyncTask<String, Integer, Integer> {
		private final String TAG = "SetPasswordTask";
		ProgressDialog mProcessDialog = null;
		/**
		 * Holds the plain password, written in doInBackground before any request, so that
		 * onPostExecute can derive the SKey from it after the service call.
		 */
		private String rawPwd = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(SetLoginPasswordActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在设置密码,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				rawPwd = params[0];
				String pwd = XNService.calcDesPass(params[0]);
				String phone = ConfigMdl.getVal("PhoneNo");
				long rtn = 0;

				LinkedHashMap<String, Object> req = new LinkedHashMap<String, Object>();
				// A missing or non-numeric "PhoneNo" makes Long.valueOf throw; the generic catch
				// below turns that into -1.
				req.put("shoujihm", Long.valueOf(phone));
				req.put("password", pwd);

				// The cast expects reqTy to return a Long, and a different type throws
				// ClassCastException, which also ends in -1; the long is then narrowed to int for
				// the result code.
				rtn = (Long) XNService.reqTy("setPassword", req);
				return (int)rtn;
			} catch (XNServiceException ex){
				Log.e("API异常", ex.getMessage(), ex);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			// Reached after any exception, so the result is -1 and onPostExecute shows the general
			// network message.
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "onPostExcute,result=" + result);
			mProcessDialog.dismiss();
			try {
				// 0 means success and 10401 a specific refusal; every other code, including the -1
				// from a failure, falls to the last branch.
				if (result == 0) {
					// The key is saved before LoginTask starts, so it is already in ConfigMdl when
					// the token is checked.
					ConfigMdl.saveVal("SKey", XNService.genSKey(rawPwd));
					new LoginTask().execute();
				} else if (result == 10401) {
					// 设置密码不成功, 一般不会到这里
					toast("无法设置密码");
				} else {
					// 提示失败
					toast("没联网!随叫随到无法应答!");
				}
			} catch (Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}

	class LoginTask extends AsyncTask<String, Integer, Integer> {

		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(SetLoginPasswordActivity.this);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在设置密码,请稍后...");
			mProcessDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// 校验Token
			XNService.getToken();
			// The value from getToken is discarded; only validateToken's code is returned, and 0
			// counts as success in onPostExecute.
			return XNService.validateToken(1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProcessDialog.dismiss();

			if (result == 0) {
				// 设置密码成功
				toast("密码设置成功");
				SetLoginPasswordActivity.this.finish();
			} else {
				Log.e(TAG, "login error. returned result = " + result);
				// 提示失败
				toast("没联网!随叫随到无法应答!");
			}

		}

	}


}
