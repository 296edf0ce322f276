/*
 * Signs a customer in with a phone number and password. When the activity is created, it wipes
 * stored session, location and order keys and wires up the views. onResume fills in the phone
 * number from the static LoginActivity.phone or the saved LastPhoneNo, and onPause writes it back.
 * A login click validates the input, saves the phone and a key derived from the password through
 * ConfigMdl, then runs LoginTask. LoginTask fetches and validates a token off the UI thread; a
 * zero result closes the activity, while any other result shows a message, restores the button and
 * wipes the stored keys again.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class LoginByPasswordFragment extends Fragment {

	private static final String TAG = "LoginByPasswordFragment";

	private TextView switchToVerificationCodeLoginMode; // 切换为验证码登陆
	private Button btnLoginByPassword; // 登陆按钮
	private ImageButton btnClearInputPassword;
	/**
	 * Filled from a string resource in onCreateView; used as the number in the blocked-account
	 * dialog and by call().
	 */
	public String helpLine = null;
	private View rootView;
	private EditText inputPhoneNo;
	private EditText inputPassword;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Views are looked up in onActivityCreated rather than here, so rootView must already be
		// set when that runs.
		rootView = inflater.inflate(R.layout.fragment_login_by_password, null);
		helpLine = getResources().getString(R.string.help_line);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		String lastPhoneNo;
		// A number held in LoginActivity.phone, written by onPause, wins over the last submitted
		// one, so text typed before the fragment paused is restored.
		if (Valid.notEmpty(LoginActivity.phone)) {
			lastPhoneNo = LoginActivity.phone;
		} else {
			lastPhoneNo = Valid.getNonNullString(ConfigMdl.getVal("LastPhoneNo"));
		}
		inputPhoneNo.setText(lastPhoneNo);

		// Puts the cursor after the last character; for an 11-digit number the selection index is
		// 11.
		inputPhoneNo.setSelection(lastPhoneNo.length());
	}

	@Override
	public void onPause() {
		// Saves whatever is typed, even if invalid or empty, before the fragment goes out of view.
		LoginActivity.phone = inputPhoneNo.getText().toString();
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs each time the activity is created, so an earlier login's credentials, token and
		// cached locations never carry into this attempt.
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

		switchToVerificationCodeLoginMode = (TextView) rootView.findViewById(R.id.switchToVerificationCodeLoginMode);
		btnLoginByPassword = (Button) rootView.findViewById(R.id.btnLoginByPassword);
		btnClearInputPassword = (ImageButton) rootView.findViewById(R.id.btnClearInputPassword);

		inputPhoneNo = (EditText) rootView.findViewById(R.id.inputPhoneNo);
		inputPassword = (EditText) rootView.findViewById(R.id.inputPassword);

		switchToVerificationCodeLoginMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With addToBackStack, pressing Back returns to this password form.
				getFragmentManager().beginTransaction()
						.replace(R.id.frameLogin, new LoginByVerificationCodeFragment())
						.addToBackStack(null)
						.commit();
			}
		});

		btnLoginByPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLoginClick(v);
			}
		});
		btnClearInputPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the password and leaves the phone number as it is.
				inputPassword.setText(null);
			}
		});

	}


	/**
	 * setClickable(false) is what stops repeat taps while a login is running; passing false
	 * restores both the label and clickability.
	 */
	private void updateLoginBtn(boolean loggingIn) {
		if (loggingIn) {
			btnLoginByPassword.setText("正在登录...");
			btnLoginByPassword.setClickable(false);
		} else {
			btnLoginByPassword.setText("登     录");
			btnLoginByPassword.setClickable(true);
		}
	}

	private void btnLoginClick(View v) {
		String phoneNo = inputPhoneNo.getText().toString();
		String Pass = inputPassword.getText().toString();

		Valid valid = new Valid(getActivity());
		// The checks run in order: phone present, phone format, password present. The first
		// failure returns before anything is saved or the button is disabled.
		if (!valid.notEmpty(phoneNo, "手机号码"))
			return;
		if (!valid.phoneNo(phoneNo))
			return;
		if (!valid.notEmpty(Pass, "密码"))
			return;

		// The button is disabled here, and onPostExecute re-enables it on both the success and the
		// failure path.
		v.setEnabled(false);

		// Only the derived SKey is stored, never the raw password; both values are saved before
		// the task starts, and the task is executed with no parameters.
		String SKey = XNService.genSKey(Pass);
		ConfigMdl.saveVal("LastPhoneNo", phoneNo);
		ConfigMdl.saveVal("PhoneNo", phoneNo);

		ConfigMdl.saveVal("SKey", SKey);
		updateLoginBtn(true);
		new LoginTask().execute();
	}

	class LoginTask extends AsyncTask<String, Integer, Integer> {

		ProgressDialog mProcessDialog = null;

		@Override
		protected void onPreExecute() {
			// Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses
			// it.
			mProcessDialog = new ProgressDialog(getActivity());
			mProcessDialog.setCancelable(false);
			mProcessDialog.setMessage("正在登录,请稍后...");
			mProcessDialog.show();
		}

		public void wrong10302() {// 被禁止了
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("被禁止了，请联系客服(*^_^*) " + helpLine)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {
									// Confirming dials helpLine, while the cancel button only
									// closes the dialog.
									call();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {

								}
							}).show();
		}

		private void call() {
			Intent intent = new Intent(
					Intent.ACTION_CALL, Uri.parse("tel:" + helpLine));
			// ACTION_CALL places the call directly instead of opening the dialer.
			startActivity(intent);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.d(TAG, "LoginTask doInBackground");
			// The return value of getToken is ignored; the code from validateToken(1) becomes the
			// task's result.
			XNService.getToken();
			return XNService.validateToken(1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "onPostExcute,result =" + result);
			// The screen was rebuilt (rotated) while the login ran; its new fragment starts afresh.
			if (getActivity() == null)
				return;
			mProcessDialog.dismiss();
			try {
				// Comparing the Integer result to int literals unboxes it, so a null result would
				// throw NullPointerException and reach the catch below.
				if (result == 0) {
					getActivity().finish();
					updateLoginBtn(false);
					btnLoginByPassword.setEnabled(true);
				} else {
					// Each listed code picks its own message, and any other non-zero code falls
					// through to the final toast.
					if (result == 10301) {
						Toast.makeText(getActivity(), "密码验证有误！再试试吧！",
								Toast.LENGTH_SHORT).show();
					} else if (result == 10302) {
						wrong10302();
					} else if (result == 10303) {
						Toast.makeText(getActivity(),
								"输错次数太多啦！还是用验证码登录吧！", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(), "没联网!随叫随到无法应答!",
								Toast.LENGTH_SHORT).show();
					}
					updateLoginBtn(false);
					btnLoginByPassword.setEnabled(true);

					// After any failed attempt, the stored phone, key, token and cached location
					// and order keys are wiped, so no partial session is left behind.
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

				}
			} catch (Exception e) {
				// Any exception inside the result handling is logged with its stack trace and
				// reported with a generic toast.
				Log.e(TAG, e.getMessage(), e);
				Toast.makeText(getActivity(), "程序开小差了!请联系我们的客服。", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
