/*
 * Validates user input and, when a check fails, shows a short toast through the context given at
 * construction. The instance checks return false after toasting, so a caller can stop at the first
 * failed rule. The static helpers test for non-blank text without showing anything.
 */
package com.obsatix.xiaoniu.comm;

import android.content.Context;
import android.widget.Toast;

/**
 * 输入校验，校验不通过时提示用户
 * 
 * 
 */
public class Valid {

	private Context context;

	public Valid(Context context) {
		this.context = context;
	}

	public static boolean notEmpty(String value) {
		return value != null && value.trim().length() > 0;
	}

	public static String getNonNullString(String value) {
		return value == null ? "" : value;
	}

	public boolean notEmpty(String value, String label) {
		if (notEmpty(value)) {
			return true;
		}
		// 标签本身是提示语时（如“请输入要购买的东西”）直接提示
		toast(label.startsWith("请") ? label : label + "不能为空");
		return false;
	}

	// 手机号码：1开头的11位数字
	public boolean phoneNo(String value) {
		// matches needs the whole string to fit, so twelve digits or a leading space fail.
		if (value != null && value.matches("1\\d{10}")) {
			return true;
		}
		toast("请输入正确的手机号码");
		return false;
	}

	// 密码6到16位，两次输入一致
	public boolean isCorrPwd(String password, String confirmPassword) {
		// Blank fields are reported first, then length, then mismatch, so only the first failing
		// rule is toasted. The length counts the untrimmed characters.
		if (!notEmpty(password, "密码") || !notEmpty(confirmPassword, "确认密码")) {
			return false;
		}
		if (password.length() < 6 || password.length() > 16) {
			toast("密码长度为6到16位");
			return false;
		}
		if (!password.equals(confirmPassword)) {
			toast("两次输入的密码不一致");
			return false;
		}
		return true;
	}

	private void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
