/*
 * Shows the licence text in a TextView, with a back bar that closes the screen. The text is kept
 * as an HTML-formatted string resource and rendered through Html.fromHtml, so markup in the
 * resource becomes styled text. onDestroy only logs and then runs the default teardown.
 */
package com.obsatix.xiaoniu.cust;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SoftwareLicenceAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_software_licence_agreement);
		
		LinearLayout btnBack = (LinearLayout)findViewById(R.id.softwareLicenceAgreementBack);
		TextView txv = (TextView)findViewById(R.id.textSoftwareLicenceAgreement);
		txv.setText(Html.fromHtml(this.getString(R.string.formatted_license)));
		btnBack.setOnClickListener(new View.OnClickListener() {
			//点击后关闭本页面
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	@Override  
	public void onDestroy() {  
	    Log.d("SoftwareLicence","onDestroy");
	    super.onDestroy();  
	}  

}
