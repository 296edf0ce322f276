/*
 * Shows the about screen. onCreate renders a tappable rating link and redraws it without an
 * underline by swapping each URLSpan for a recoloured subclass. Click handlers bound through the
 * annotations go back, open the guide or licence screens, or ask for confirmation and then call
 * the help line.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends XNActivity {
	@ViewInject(id = R.id.aboutGoBack,click="returnHome")
	LinearLayout returnToHomeBtn;
	
	@ViewInject(id = R.id.aboutSoftwareLicenceAgreement,click="softwareLicenceAgreement")
	LinearLayout aboutSoftwareLicenceAgreement;
	
	@ViewInject(click = "doshowGuidePage", id = R.id.showGuidePage)
	LinearLayout showGuidePage;
	
	@ViewInject(click="callHotLine",id=R.id.callHotLine)
	LinearLayout callHotLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature has to be requested before setContentView, because window features
		// cannot change once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		TextView lianjie1 = (TextView) findViewById(R.id.lianjie1);

		String strHtml = "<font color='#000000'><a href=\"http://app.example/portal/commentapp.jsp?appname=android-shopper&version={version}@channel=innerapp\">给随叫随到商店评分</a></font><br/>";

		lianjie1.setText(Html.fromHtml(strHtml));
		// Makes the anchor tappable and leaves the view holding spannable text, which the cast in
		// stripUnderlines relies on.
		lianjie1.setMovementMethod(LinkMovementMethod.getInstance());
		// Runs after setText because it rewrites the spans of the text the view currently holds.
		stripUnderlines(lianjie1);
	}

	private class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The base call applies the default link colour and underline first, so the two
			// settings below override them.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.linkb));
		}
	}

	private void stripUnderlines(TextView textView) {
		Spannable s = (Spannable) textView.getText();
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		// Each span is removed and replaced over the same start and end with its URL kept, so
		// tapping still opens the same link.
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	public void returnHome(View view) {
		onBackPressed();
	}
	
	public void doshowGuidePage(View v){
		Log.e("Dev","doshowGuidePage");
		Intent intent=new Intent(AboutActivity.this,ShowGuideActivity.class);
		startActivity(intent);
	}
	public void callHotLine(View v){
		// The call is placed only from the positive button; the negative button just closes the
		// dialog.
		new AlertDialog.Builder(this)  
		.setTitle("提示")  
		.setMessage("确定拨打客服电话?")  
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {  			
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) { 
				call();	  		
			}  
		})  
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int whichButton) {  

			}  
		})  
		.show();
	}
	private void call() {		
		String hotLine=getResources().getString(R.string.help_line);
		// ACTION_CALL dials the help_line string resource directly rather than opening the
		// dialler, which requires the call-phone permission.
		Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+hotLine));
		//启动
		startActivity(phoneIntent);
	}
	
	public void softwareLicenceAgreement(View v){
		Intent intent=new Intent(AboutActivity.this,SoftwareLicenceAgreementActivity.class);
		startActivity(intent);
	}
}
