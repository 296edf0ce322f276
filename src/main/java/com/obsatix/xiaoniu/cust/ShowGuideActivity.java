/*
 * Reuses the guide screen, but its start button only closes it: it leaves the first-run flag
 * untouched and opens nothing.
 */
package com.obsatix.xiaoniu.cust;

import android.view.View;

/**
 * 从“关于”页再看一次引导，点按钮回到“关于”页
 */
public class ShowGuideActivity extends Guide_zActivity {

	@Override
	public void startUse(View view) {
		finish();
	}
}
