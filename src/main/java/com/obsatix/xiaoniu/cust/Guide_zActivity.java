/*
 * Shows the first-run guide. The start button writes isFirstIn=false to the first_pref preferences
 * and opens HomeActivity, passing an extra that names this screen as the origin, then closes the
 * guide.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 第一次启动时的引导页。点“开始使用”后记下已看过引导（SplashActivity 读 first_pref 的 isFirstIn），
 * 然后进入首页。
 */
public class Guide_zActivity extends XNActivity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@ViewInject(id = R.id.guideStart, click = "startUse")
	Button guideStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	public void startUse(View view) {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before the next screen starts and this
		// one finishes.
		preferences.edit().putBoolean("isFirstIn", false).commit();

		Intent intent = new Intent(Guide_zActivity.this, HomeActivity.class);
		Bundle bundle = new Bundle();
		// HomeActivity receives originActivity=Guide_zActivity. ShowGuideActivity overrides this
		// method, so it never sends this.
		bundle.putString("originActivity", "Guide_zActivity");
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
