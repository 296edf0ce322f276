/*
 * Collects an order's details from the intent and the user (address detail, delivery minutes, tip,
 * the hurry flag and selected tags) and submits them through XNService, then opens
 * OrderWaitingActivity with the returned order id. onCreate reads the intent extras, prefills the
 * address from ConfigMdl, starts LoadOrderADTask for the given province and city, and wires the
 * drag and seek-bar listeners that write submitTimer and submitTips. The time and tip panels open
 * and close through CountDownTimer animations that move layout weight between panels, with
 * timeSpanTag and tipsSpanTag recording which one is open. confirmSend checks the address and
 * joins the selected tags. For order type "2" it first uploads the recording and starts
 * SubmitOrderTask from the upload callback; other types start SubmitOrderTask directly.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SendOrderActivity extends XNActivity {
	private static final String TAG = "SendOrderActivity";
	
	/**
	 * Each ViewInject field is bound to the view with the given id. Where click is set, taps on
	 * that view call the public method of that name on this activity, which is why those handlers
	 * take a single View.
	 */
	@ViewInject(click = "hurry" , id=R.id.jinjiLayout)
	LinearLayout jinjiLayout;
	@ViewInject(id=R.id.timerSpan)
	ImageView timerSpanImageView;
	@ViewInject(id=R.id.tipsSpan)
	ImageView tipsSpanImageView;
	@ViewInject(id=R.id.jinjiImg)
	ImageView jinjiImg;
	@ViewInject(id=R.id.timerScrollTextView)
	TextView timerScrollTextView;
	@ViewInject(click = "hideAndTimeSpan", id=R.id.timeNumLayout)
	LinearLayout timeNumLayout;
	@ViewInject(click = "hideAndTipsSpan", id=R.id.tipsNumLayout)
	LinearLayout tipsNumLayout;
	@ViewInject(id=R.id.timerLayout)
	LinearLayout timerLayout;
	@ViewInject(id=R.id.tipsLayout)
	LinearLayout tipsLayout;
	@ViewInject(id=R.id.toCloseLay)
	LinearLayout toCloseLayout;
	@ViewInject(id=R.id.timerRelativeLayout)
	RelativeLayout timerRelativeLayout;
	@ViewInject(id=R.id.timerRelativeLayout2)
	RelativeLayout timerRelativeLayout2;
	@ViewInject(id=R.id.tipsRelativeLayout)
	RelativeLayout tipsRelativeLayout;
	@ViewInject(id=R.id.tipsRelativeLayout2)
	RelativeLayout tipsRelativeLayout2;
	
	@ViewInject(id=R.id.timer_seekBar)
	SeekBar timer_seekBar;
	@ViewInject(id=R.id.tips_seekBar)
	SeekBar tips_seekBar;
	
	@ViewInject(id=R.id.positionEditText)
	EditText positionEditText;
	
	@ViewInject(id=R.id.timeNumTextView)
	TextView timeNumTextView;
	@ViewInject(id=R.id.orderMsg)
	LinearLayout orderMsg;
	@ViewInject(click = "playRecordVoice",id=R.id.playLayout)
	LinearLayout playLayout;
	@ViewInject(click = "backToLastActivity",id=R.id.backToLastLayout)
	LinearLayout backToLastLayout;
	@ViewInject(click = "clearPosition" ,id=R.id.clearPositionLayout)
	LinearLayout clearPositionLayout;
	@ViewInject(id = R.id.playLayoutleft)
	LinearLayout playLayoutLeft;
	@ViewInject(id = R.id.playLayoutright)
	LinearLayout playLayoutRight;
	@ViewInject(click = "confirmSend",id=R.id.confirmSendOrderBtn)
	Button confirmSendOrderBtn;
	@ViewInject(id=R.id.textorderlayout)
	LinearLayout textLayout;
	@ViewInject(id=R.id.textordertxt)
	TextView textOrderTextView;
	@ViewInject(id=R.id.soundLengthTextView)
	TextView soundLengthTextView;
	@ViewInject(id=R.id.backToLastBtn)
	Button backToLastBtn;
	@ViewInject(id=R.id.mintips)
	TextView mintipsTextView;
	@ViewInject(id=R.id.maxtips)
	TextView maxtipsTextView;
	@ViewInject(id=R.id.tipsScrollTextView)
	TextView tipsScrollTextView;
	@ViewInject(id=R.id.tipsTextView)
	TextView tipsTextView;
	
	@ViewInject(id=R.id.clearPositionImg)
	ImageView clearPositionImg;
	
	@ViewInject(id=R.id.timerHengxian)
	ImageView timerHengxian;
	@ViewInject(id=R.id.tipsHengxian)
	ImageView tipsHengxian;
	
	@ViewInject(click = "tagClick",id=R.id.tagTextView1)
	TextView tagTextView1;
	@ViewInject(click = "tagClick",id=R.id.tagTextView2)
	TextView tagTextView2;
	@ViewInject(click = "tagClick",id=R.id.tagTextView3)
	TextView tagTextView3;
	@ViewInject(click = "tagClick",id=R.id.tagTextView4)
	TextView tagTextView4;
	@ViewInject(click = "tagClick",id=R.id.tagTextView5)
	TextView tagTextView5;
	@ViewInject(click = "tagClick",id=R.id.tagTextView6)
	TextView tagTextView6;
	
	/**
	 * Delivery minutes sent with the order. It stays 0 until a drag, the timer seek bar or hurry
	 * mode sets it, and confirmSend replaces 0 with minTimer.
	 */
	int submitTimer;
	/**
	 * Tip sent with the order. While isHurryTag is true, a value of 0.0 blocks submission in
	 * confirmSend.
	 */
	double submitTips;
	/**
	 * True while hurry mode is on. It makes hideAndTimeSpan ignore taps and makes confirmSend send
	 * shifouJJ "1" with the minutes from SystemParameter.getJinJiSC.
	 */
	boolean isHurryTag = false;
	/**
	 * True when the time panel is open or opening. The flag changes as soon as an animation
	 * starts, not when it ends.
	 */
	boolean timeSpanTag = false;
	boolean tipsSpanTag = false;
	/**
	 * Left edge of the tip drag handle at its last release, reapplied to the handle on ACTION_UP.
	 */
	int tipsLeft = 0;
	
	/**
	 * Recording length in milliseconds from the intent. It is shown as whole seconds, so 4500
	 * becomes "4 ''".
	 */
	public static int voiceLength;
	private MediaPlayer mPlayer = new MediaPlayer();
	private String recordingPath = null;		//录音文件路径
	
	/**
	 * Limits are read once, when the activity object is built, so later changes in SystemParameter
	 * do not reach an open screen.
	 */
	int stepTips = SystemParameter.getStepTips();
	int maxTips = SystemParameter.getMaxTips();
	/**
	 * The lowest tip is 0 normally. Hurry mode raises it to SystemParameter.getMinTips and turning
	 * hurry off sets it back to 0, and both tip listeners add it to their computed value.
	 */
	int minTips = 0 ;
	/**
	 * Minutes per step of the timer drag handle. For example, with minTimer 30 and maxTimer 120
	 * the handle has (120-30)/10 = 9 steps.
	 */
	int stepTimer = 10;
	int maxTimer = SystemParameter.getMaxTimer();
	int minTimer = SystemParameter.getMinTimer();
	
	String wenjianUrl = null;
	String diZhiMX = ""; 
	String shifouJJ = "";
	String tag = null;
	String dingdanlx = "";
	String gouwuwb = "";
	String shopStr = "";
	private String addrDetails= "";
	private String province = "";
	private String city = "";
	
	/**
	 * Maps each tag key (column 0 of a SystemParameter tag row) to whether it is selected. Because
	 * this is a HashMap, the submitted tag string follows hash iteration order, not the order on
	 * screen.
	 */
	private Map<String,Boolean> tagMaps = new HashMap<String, Boolean>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_order);
		Intent odr = getIntent();
		
		// The picture request runs only when both province and city are non-empty; otherwise no
		// LoadOrderADTask starts.
		this.city = odr.getStringExtra("city");
		this.province = odr.getStringExtra("province");
		
		if(this.city != null && this.city.length() > 0 && this.province != null && this.province.length() > 0)
		{
			new LoadOrderADTask().execute(this.province,this.city);
		}
		
		
		shopStr = odr.getStringExtra("shopStr");
		dingdanlx = odr.getStringExtra("orderType");
		gouwuwb = odr.getStringExtra("orderText");
		addrDetails = odr.getStringExtra("addrDetails");
		Log.d(TAG,"购物类型:"+dingdanlx+",购物文本:"+gouwuwb);
		/**判断下订单的类型**/
		if("1".equals(dingdanlx))
		{
			// Type "1" hides orderMsg, type "2" shows playLayout, and any other value leaves both
			// as the layout defines them.
			orderMsg.setVisibility(View.GONE);
		}else if("2".equals(dingdanlx))
		{
			playLayout.setVisibility(View.VISIBLE);
		}
		
		// addrType is read and then overwritten with "3" at once. The prefill below therefore
		// happens only while the stored value is "1" (work address) or "2" (home address), and on
		// later openings only if something sets it again.
		String addrType = Valid.getNonNullString(ConfigMdl.getVal("addrType"));
		ConfigMdl.saveVal("addrType","3");
		if(addrType.equals("1"))
		{
			String addr = Valid.getNonNullString(ConfigMdl.getVal("workAddressMingxi"));
			positionEditText.setText(addr);
			// Places the cursor after the prefilled text so typing appends to it.
			positionEditText.setSelection(addr.length());
		}else if(addrType.equals("2"))
		{
			String addr = Valid.getNonNullString(ConfigMdl.getVal("homeAddressMingxi"));
			positionEditText.setText(addr);
			positionEditText.setSelection(addr.length());
		}
		textOrderTextView.setText(gouwuwb);
		// A missing extra gives 0, which is shown as "0 ''".
		voiceLength = odr.getIntExtra("voiceLength", 0);
		recordingPath = odr.getStringExtra("recordingPath");
		// Integer division drops the remainder, so 1999 ms shows as 1 second.
		soundLengthTextView.setText(""+voiceLength/1000+" ''");
		
		timerScrollTextView.setOnTouchListener(timerMovingEventListener);
		tipsScrollTextView.setOnTouchListener(tipsMovingEventListener);
		tipsScrollTextView.setLeft(0);
		
		// The seek bar gets one position more than the number of tip steps. With maxTips 20 and
		// stepTips 2 the max is 11. Progress 11 would give 22, which the listener clamps to 20.
		// minTips is 0 here because hurry mode always starts off.
		tips_seekBar.setMax((maxTips-minTips)/stepTips+1);
		tips_seekBar.setOnSeekBarChangeListener(new seekbarChangeListener());
		// Both seek bars get separate instances of the same listener class, which tells them apart
		// by view id.
		timer_seekBar.setOnSeekBarChangeListener(new seekbarChangeListener());
		
		initView();
		// Enter on key-down toggles the soft keyboard and returns true, so the EditText never
		// receives that key. Every other key returns false and passes through.
		positionEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN))
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
		/**
		 * start dance
		 */
		imgDance = (ImageView)super.findViewById(R.id.imageView1);
		// The drawable of imageView1 must be an AnimationDrawable, or this cast throws. animDance
		// drives the playback animation in playRecordVoice.
		animDance = (AnimationDrawable)imgDance.getDrawable();		
	}
	
	private ImageView imgDance;
	private AnimationDrawable animDance;
	
	/**
	 * Relies on animDance, which is set at the end of onCreate.
	 */
	public void onStartDance()  
	{  
		animDance.start();  
	}
	
	public void onStopDance()  
	{  
		animDance.stop();  
	}
	
	@Override
	protected void onDestroy() {
		// The player is released before the superclass teardown. No method may use mPlayer after
		// this.
		mPlayer.release();
		super.onDestroy();
	}
	
     /**
      * Fills up to six tag views from SystemParameter.getTags and seeds tagMaps, then writes the
      * time and tip range labels.
      */
     private void initView() {
		// When there are no tags, the six tag views keep their layout state and tagMaps stays
		// empty, so tagClick ignores every tap.
		if(SystemParameter.getTags()!=null&&!SystemParameter.getTags().isEmpty())
		{
			
			// rowNum is the number of tags shown, capped at 6. With 4 tags, views 5 and 6 are
			// hidden.
			int rowNum = 0;
			if(SystemParameter.getTags().size()<6)
			{
				rowNum = SystemParameter.getTags().size();
			}
			else
			{
				rowNum = 6;
			}
			
			int[] tagTextViewId = {R.id.tagTextView1,R.id.tagTextView2,R.id.tagTextView3
					,R.id.tagTextView4,R.id.tagTextView5,R.id.tagTextView6};
			
			for (int i = 0; i < 6; i++) {
				TextView tv = (TextView) findViewById(tagTextViewId[i]);
				if (i >= rowNum) {
					// 没有对应标签的控件隐藏
					tv.setVisibility(View.GONE);
				} else {
					// Each tag row holds the key in index 0, which becomes the view tag and the
					// map key, and the label in index 1, which becomes the view text.
					Object[] tags = SystemParameter.getTags().get(i);
					tv.setText(tags[1].toString());
					tv.setTag(tags[0].toString());
					tagMaps.put(tags[0].toString(), false);
				}
			}
		}
		
		
		// The lowest time label is written here; the tip labels below are written again by hurry
		// whenever minTips changes.
		TextView tv = (TextView) findViewById(R.id.min_timer);
		tv.setText(minTimer+"'");
    	tv = (TextView) findViewById(R.id.max_timer);
    	tv.setText(maxTimer+"'");
    	tv = (TextView) findViewById(R.id.timeNumTextView);
    	tv.setText(minTimer+"分钟");
    	
    	mintipsTextView.setText("¥"+minTips);
    	maxtipsTextView.setText("¥"+maxTips);
    	
		
	}

	/**
	 * 调用展开收缩方法
	 * @param view timeNumLayout
	 */
	public void hideAndTimeSpan(View view){
		// While hurry mode is on, taps on the time row do nothing, because the minutes come from
		// getJinJiSC. Otherwise the tap closes an open time panel, switches straight from the tip
		// panel, or opens the time panel.
		if(!isHurryTag)
		{
			if(timeSpanTag){
				closeTimeSpan();
			}else if(tipsSpanTag){
				openTimeCloseTips();
			}else{
				openTimeSpan();
			}			
		}
	}
	/**
	 * 调用展开收缩方法
	 * @param view tipsNumLayout
	 */
	public void hideAndTipsSpan(View view){
		// Unlike the time row, the tip row also responds during hurry mode. The three cases mirror
		// hideAndTimeSpan: close, switch from time, or open.
		if(tipsSpanTag){
			closeTipsSpan();
		}else if(timeSpanTag){
			openTipsCloseTime();
		}else{
			openTipsSpan();
		}
	}
	/**
	 * 展开时间栏，收起标签栏
	 */
	public void openTimeSpan(){
		timerRelativeLayout.setVisibility(View.INVISIBLE);
		timerRelativeLayout2.setVisibility(View.VISIBLE);
		// Animates over 500 ms with 2 ms ticks. Each tick moves 0.05 of weight from toCloseLayout
		// to timerLayout, so about 20 ticks complete the change.
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTimerLay = 0;
			float stepWeightTagLay = 1;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTimerLay<1){
					stepWeightTimerLay += 0.05;
					stepWeightTagLay -= 0.05;
					// Height is passed as 0, so each panel's size comes only from its weight in
					// the parent.
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, stepWeightTimerLay));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, stepWeightTagLay));
				}else{
					// Once the weight reaches 1, the remaining ticks pin the weights to exactly 1
					// and 0, removing drift from repeated 0.05 float steps, and show the expanded
					// arrow.
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, 1));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, 0));
					timerSpanImageView.setBackgroundResource(R.drawable.zhankai1_sendorder);
				}				
			}			
			@Override
			public void onFinish() {}
		};
		cTimer.start();
		// Set right away rather than in onFinish, so the flag holds the target state while the
		// animation still runs.
		timeSpanTag = true;
	}
	/**
	 * 收起时间栏，展开标签栏
	 */
	public void closeTimeSpan(){
		// Both timer header layouts are hidden here, while openTimeSpan shows the second one. The
		// animation is the reverse of openTimeSpan and ends at weights 0 and 1 with the collapsed
		// arrow.
		timerRelativeLayout.setVisibility(View.INVISIBLE);
		timerRelativeLayout2.setVisibility(View.INVISIBLE);
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTimerLay = 1;
			float stepWeightTagLay = 0;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTimerLay>0){
					stepWeightTimerLay -= 0.05;
					stepWeightTagLay += 0.05;
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, stepWeightTimerLay));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, stepWeightTagLay));
				}else{
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, 0));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, 1));
					timerSpanImageView.setBackgroundResource(R.drawable.zhankai2_sendorder);
				}
			}			
			@Override
			public void onFinish() {}
		};
		cTimer.start();
		timeSpanTag = false;
	}
	/**
	 * 展开小费栏，收起标签栏
	 */
	public void openTipsSpan(){
		// Same 500 ms weight animation as openTimeSpan, applied to tipsLayout and toCloseLayout.
		tipsRelativeLayout.setVisibility(View.INVISIBLE);
		tipsRelativeLayout2.setVisibility(View.VISIBLE);
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTipsLay = 0;
			float stepWeightTagLay = 1;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTipsLay<1){
					stepWeightTipsLay += 0.05;
					stepWeightTagLay -= 0.05;
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, stepWeightTipsLay));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, stepWeightTagLay));
				}else{
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, 1));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, 0));
					tipsSpanImageView.setBackgroundResource(R.drawable.zhankai1_sendorder);
				}				
			}			
			@Override
			public void onFinish() {}
		};
		cTimer.start();
		tipsSpanTag = true;
	}
	/**
	 * 收起小费栏，展开标签栏
	 */
	public void closeTipsSpan(){
		// Reverse of openTipsSpan, handing the weight back to toCloseLayout.
		tipsRelativeLayout.setVisibility(View.INVISIBLE);
		tipsRelativeLayout2.setVisibility(View.INVISIBLE);
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTipsLay = 1;
			float stepWeightTagLay = 0;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTipsLay>0){
					stepWeightTipsLay -= 0.05;
					stepWeightTagLay += 0.05;
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, stepWeightTipsLay));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, stepWeightTagLay));
				}else{
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, 0));
					toCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(toCloseLayout.getWidth(), 0, 1));
					tipsSpanImageView.setBackgroundResource(R.drawable.zhankai2_sendorder);
				}
			}			
			@Override
			public void onFinish() {}
		};
		cTimer.start();
		tipsSpanTag = false;
	}
	/**
	 * 从小费状态切换到时间状态
	 */
	public void openTimeCloseTips(){
		// Used when the tip panel is open. Weight passes directly from tipsLayout to timerLayout,
		// and toCloseLayout is left alone because it already holds no weight.
		timerRelativeLayout.setVisibility(View.INVISIBLE);
		timerRelativeLayout2.setVisibility(View.VISIBLE);
		tipsRelativeLayout.setVisibility(View.INVISIBLE);
		tipsRelativeLayout2.setVisibility(View.INVISIBLE);
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTipsLay = 1;
			float stepWeightTimeLay = 0;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTipsLay>0){
					stepWeightTipsLay -= 0.05;
					stepWeightTimeLay += 0.05;
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, stepWeightTipsLay));
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, stepWeightTimeLay));
				}else{
					// The final tick sets both arrows, so the tip arrow shows collapsed and the
					// time arrow shows expanded.
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, 0));
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, 1));
					tipsSpanImageView.setBackgroundResource(R.drawable.zhankai2_sendorder);
					timerSpanImageView.setBackgroundResource(R.drawable.zhankai1_sendorder);
				}		
			}			
			@Override
			public void onFinish() {}
		};
		// Both flags change together, which keeps at most one panel marked open.
		cTimer.start();
		tipsSpanTag = false;
		timeSpanTag = true;
	}
	/**
	 * 从时间状态切换到小费状态
	 */
	public void openTipsCloseTime(){
		// Mirror of openTimeCloseTips: weight passes from timerLayout to tipsLayout and the flags
		// swap the other way.
		timerRelativeLayout.setVisibility(View.INVISIBLE);
		timerRelativeLayout2.setVisibility(View.INVISIBLE);
		tipsRelativeLayout.setVisibility(View.INVISIBLE);
		tipsRelativeLayout2.setVisibility(View.VISIBLE);
		CountDownTimer cTimer = new CountDownTimer(500,2) {
			float stepWeightTipsLay = 0;
			float stepWeightTimeLay = 1;
			@Override
			public void onTick(long millisUntilFinished) {
				if(stepWeightTipsLay<1){
					stepWeightTipsLay += 0.05;
					stepWeightTimeLay -= 0.05;
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, stepWeightTipsLay));
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, stepWeightTimeLay));
				}else{
					tipsLayout.setLayoutParams(new LinearLayout.LayoutParams(tipsLayout.getWidth(), 0, 1));
					timerLayout.setLayoutParams(new LinearLayout.LayoutParams(timerLayout.getWidth(), 0, 0));
					tipsSpanImageView.setBackgroundResource(R.drawable.zhankai1_sendorder);
					timerSpanImageView.setBackgroundResource(R.drawable.zhankai2_sendorder);
				}				
			}			
			@Override
			public void onFinish() {}
		};
		cTimer.start();
		tipsSpanTag = true;
		timeSpanTag = false;
	}
	
	/**
	 * 清除地址栏内容
	 */
	public void clearPosition(View view){
		positionEditText.setText("");
	}
	/**
	 * 加急
	 */
	public void hurry(View view){
		// Turning hurry on hides the time arrow, raises minTips, and sets submitTips to that
		// minimum. The tip is therefore already above 0 unless getMinTips returns 0, in which case
		// confirmSend will refuse the order.
		if(!isHurryTag){
			timerSpanImageView.setVisibility(View.INVISIBLE);
			jinjiImg.setImageResource(R.drawable.open_sendorder);
			isHurryTag = true;
			// The tip seek-bar max set in onCreate is kept. With a raised minTips, high progress
			// values pass maxTips and are clamped by the listener.
			minTips = SystemParameter.getMinTips();
			timeNumTextView.setText(SystemParameter.getJinJiSC()+"分钟");
			tipsTextView.setText(minTips+"元");
			submitTips=minTips;
			mintipsTextView.setText("¥"+minTips);
			// Moves the view to the tip panel: switch from an open time panel, or open the tip
			// panel when neither is open. If the tip panel is already open, nothing moves.
			if(timeSpanTag){
				openTipsCloseTime();
				Log.d(TAG,"1进去了");
			}else if(!tipsSpanTag){
				openTipsSpan();
				Log.d(TAG,"2也进去了");
			}						
		}else{
			// Turning hurry off resets the tip to 0 and the minutes to minTimer. Earlier drags are
			// lost, so the user has to choose them again.
			minTips = 0;
			submitTips=minTips;
			tipsTextView.setText(minTips+"元");
			timerSpanImageView.setVisibility(View.VISIBLE);
			timeNumTextView.setText(minTimer+"分钟");
			submitTimer=minTimer;
			jinjiImg.setImageResource(R.drawable.close_sendorder);
			isHurryTag = false;
			// Opens the time panel by switching from the tip panel when that is open, otherwise by
			// opening it directly.
			if(tipsSpanTag){
				openTimeCloseTips();
				Log.e(TAG, "已执行openTimeCloseTips操作");
			}else{
				openTimeSpan();
			}
			mintipsTextView.setText("¥"+minTips);
		}		
	} 
	
	/**
	 * Holds the tag view tapped most recently; tagClick overwrites it on each tap.
	 */
	TextView currentTextView;
	/**
	 * 设置选中和取消选中的背景颜色
	 */
	public void tagClick(View view){
		currentTextView =(TextView)view;
		String tag = (String) currentTextView.getTag();
		// Views whose tag is not a key in tagMaps are ignored, so taps on hidden or unseeded views
		// change nothing.
		if(tagMaps.containsKey(tag))
		{
			boolean checked = tagMaps.get(tag);
			
			// A selected tag becomes unselected (border background, grey text); an unselected one
			// becomes selected (filled background, white text).
			if(checked){
				currentTextView.setBackgroundResource(R.drawable.radius_text_view_border_sendorder);
				currentTextView.setTextColor(0xFF747474);
			}else{
				currentTextView.setBackgroundResource(R.drawable.radius_text_view_sendorder);
				currentTextView.setTextColor(Color.WHITE);
			}
			// The stored state is flipped after the styling, so the map always matches what the
			// view shows.
			tagMaps.put(tag, !checked);
		}
	}
	
	/**
	 * 播放录制的语音
	 */
	public void playRecordVoice(View view){
		// A tap while audio plays stops it. The player is reset to idle, and frame 2 of the
		// animation is selected before stopping so the icon rests on a fixed frame.
		if(mPlayer.isPlaying())
		{
			mPlayer.stop();
			mPlayer.reset();
			animDance.selectDrawable(2);
			onStopDance(); //停止动画
		}else{
			try{
				// Reset comes first so a player left in the completed or stopped state can take a
				// new data source. prepare runs synchronously on the UI thread.
				mPlayer.reset();
				mPlayer.setDataSource(recordingPath);
				mPlayer.prepare();
				// Playback that ends by itself stops the dance, as a second tap does.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						animDance.selectDrawable(2);
						onStopDance();
					}
				});
				mPlayer.start();
				onStartDance(); //启动动画
			}catch(Exception ex){
				// Any exception from reset, setDataSource, prepare or start ends here with a
				// toast, before the animation starts.
				Log.e("语音播放", "语音播放失败");
				toast("语音播放失败");					
			}
		}		
	}

	/**
	 * 返回按钮
	 */
	public void backToLastActivity(View view){
		// Leaves the screen the same way as the system back key.
		onBackPressed();
	}
	
	/**
	 * 确定
	 */
	public void confirmSend(View view){
		
		// Runs the whole submission. If the address check fails, or hurry mode is on with a tip of
		// 0.0, nothing is sent and the button stays enabled.
		Valid valid = new Valid(this);
		
		 // The address detail is read fresh on every tap, so edits after a failed attempt are
		 // picked up.
		 diZhiMX=((EditText)findViewById(R.id.positionEditText)).getText().toString();
		
		   // "2" is the default flag; it becomes "1" only in hurry mode.
		   shifouJJ="2";
		if (valid.notEmpty(diZhiMX,"详细楼层、房号")) {
			// More than 128 characters is refused with a toast. Exactly 128 passes.
			if (diZhiMX.length()>128) {
				//Toast 提示
				toast("详细楼层、房号输入过长");
			}else {
				if(isHurryTag){
					if(submitTips==0.0){
						toast("紧急订单必须添加小费");
						return;
					}					
					shifouJJ="1";
					// In hurry mode the minutes come from getJinJiSC, which must parse as an int,
					// replacing anything dragged or picked.
					submitTimer= Integer.parseInt(SystemParameter.getJinJiSC());
					if (submitTips == 0.0) {
						submitTips = SystemParameter.getMinTips();
					}
				}
				
				// 0 means no time was chosen, so the lowest minutes apply.
				if(submitTimer==0){
					submitTimer=minTimer;
				}

				// Selected keys are joined with "|". Selecting "a" and "c" gives "a|c|", and the
				// trailing bar is cut to "a|c".
				tag = "";
				if(tagMaps!=null&&!tagMaps.isEmpty())
				{
					Set<Map.Entry<String, Boolean>> entrySet = tagMaps.entrySet();
					
					for (Iterator<Map.Entry<String, Boolean>> iterator = entrySet.iterator(); iterator
							.hasNext();) {
						 Map.Entry<String, Boolean> entry = iterator.next();
						if(entry.getValue())
						{
							tag += entry.getKey()+"|";
						}
					}
				}
				
				if(tag!=null&&tag.length()>0)
				{
					tag = tag.substring(0, tag.length()-1);
				}else
				{
					// With nothing selected the tag value is null rather than an empty string.
					tag = null;
				}
				// For a voice order the recording is uploaded first, because the order needs the
				// uri the server returns.
				if("2".equals(dingdanlx))
				{//上传录音 
					FinalHttp fh = new FinalHttp();
					String url = XNUrl.of("http://api.example/mservice/fileUpload");
					AjaxParams p = new AjaxParams();
					// An exception while filling the parameters is only printed, and the post
					// below is still sent with whatever was added.
					try {
						p.put("wenjianlb", "3");
						p.put("wenjian", new File(recordingPath));
						// The vcode comes from XNService.genVCode with the type "3" and the stored
						// token; its format is defined there.
						String vCode = XNService.genVCode("","3",ConfigMdl.getVal("TokenStr"));
						p.put("vcode",vCode);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Log.d(TAG,"上传购物语音:"+url);
					fh.post(url,p,
							new AjaxCallBack<String>(){
						@Override
						public void onStart() {
							Log.d(TAG,"开始上传文件");
							// The button is disabled once the upload begins, so repeated taps
							// cannot start a second upload.
							updateSubmitOrderBtn(true);
							super.onStart();
						}
						@Override
						public void onSuccess(String t) {
							Log.d(TAG,"上传购物语音onSuccess,"+t);
							if(t!=null)
							{
								JSONObject obj = (JSONObject)JSONValue.parse(t);
								// The upload counts as successful only when yewujgdm is "0" and
								// uri is non-empty. Every other outcome re-enables the button
								// through updateSubmitOrderBtn(false), which also shows a failure
								// toast.
								if("0".equals(obj.get("yewujgdm").toString()))
								{
									wenjianUrl = obj.get("uri").toString();
									if(wenjianUrl!=null&&wenjianUrl.length()>0)
									{
										// Parameter order for SubmitOrderTask: type, text, voice
										// uri, address detail, minutes, tip, flag, tags. A voice
										// order sends an empty text here.
										new SubmitOrderTask().execute(dingdanlx, "",wenjianUrl, diZhiMX,submitTimer+"",submitTips+"",shifouJJ,tag);
									}else
									{
										updateSubmitOrderBtn(false);
									}
								}else
								{
									Log.d(TAG,"上传文件错误:"+obj.get("yewujgdm"));
									updateSubmitOrderBtn(false);
								}
							}else
							{
								updateSubmitOrderBtn(false);
							}
							}
						// Network or HTTP failure of the upload re-enables the button in the same
						// way.
						public void onFailure(Throwable t,int errorNo,String strMsg) {
							Log.d(TAG,"上传文件失败"+strMsg);
							Log.e(TAG, strMsg, t);
							updateSubmitOrderBtn(false);
						}
					});
					
				}else
				{
					// Text orders are submitted at once. The button is disabled before the task
					// starts, and SubmitOrderTask re-enables it on failure.
					updateSubmitOrderBtn(true);
					new SubmitOrderTask().execute(dingdanlx, gouwuwb,"" ,diZhiMX,submitTimer+"",submitTips+"",shifouJJ,tag);
				}
		   }
	    }
	}
	/**
	 * 更新提交订单按钮提示
	 * @param submitting true表示提交中,不能再点击
	 * 			false 提交失败,恢复点击
	 */
	private void updateSubmitOrderBtn(boolean submitting) {
		// true disables the button and shows a submitting label. false is used only on failure
		// paths, so it always shows a failure toast as it restores the label and the click.
		if(submitting)
		{
			confirmSendOrderBtn.setText("提交订单中...");
			confirmSendOrderBtn.setClickable(false);
		}else
		{
			Toast.makeText(this, "提交订单失败", Toast.LENGTH_SHORT).show();
			
			confirmSendOrderBtn.setText("确     定");
			confirmSendOrderBtn.setClickable(true);
		}
	}
	
	/**
	 * tipsLayout可移动的TextView触屏显示事件监听
	 */
	private View.OnTouchListener tipsMovingEventListener = new View.OnTouchListener() {
		// These fields persist across all touch events of this listener, so values from
		// ACTION_DOWN and earlier moves carry into the next event.
		int steps;
		int tips;
		int lastX;
		int lastY;
		int left;
		int right;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				lastY = (int) event.getRawY();
				// Number of tip steps, recomputed on each press so a minTips change from hurry
				// mode is used.
				steps = (maxTips - minTips)/stepTips;
				break;
			case MotionEvent.ACTION_MOVE:
				//获取相对X轴的偏移量
				int dx = (int) event.getRawX() - lastX;

				// The handle moves by the finger's horizontal change since the last event;
				// vertical movement is ignored.
				left = v.getLeft() + dx;
				right = v.getRight() + dx;
				
				// Both clamps keep the handle inside tipsHengxian while keeping its width.
				if(left<tipsHengxian.getLeft()){
					left = tipsHengxian.getLeft();
					right = left + v.getWidth();
				}
				
				if(right>tipsHengxian.getRight()){
					right = tipsHengxian.getRight();
					left = right - v.getWidth();
				}
				
				int leftLength = (left - tipsHengxian.getLeft());
				// The handle's offset, as a fraction of the travel (track width minus handle
				// width), times steps, cut down to a whole step. With a track at 0 that is 300
				// wide, a handle 60 wide, steps 10 and left 120: 120/240*10 = 5.
				int stepsNum=(int) (((float)leftLength/((float)tipsHengxian.getWidth() - v.getWidth()))*steps);
				// Continuing the example with stepTips 2 and minTips 0: 2*5+0 = 10.
				tips = stepTips*stepsNum+minTips;
				// setLeft and setRight move the view without changing its layout params.
				v.setLeft(left);
				v.setRight(right);
				tipsTextView.setText(tips+"元");
				submitTips = tips;
				
				// The last position is updated after each move, so dx is always the change since
				// the previous event.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:

				Log.e("up_left", ""+left);
				// Stores the last left edge computed during moves and reapplies it to the handle
				// when the finger lifts.
				tipsLeft=left;
				tipsScrollTextView.setLeft(tipsLeft);
				break;
			}
			// Returning true for every event keeps the rest of the gesture coming to this
			// listener.
			return true;
		}
	};
	

	/**
	 * timerLayout可移动的TextView触屏显示事件监听
	 */
	private View.OnTouchListener timerMovingEventListener = new View.OnTouchListener() {
		// Same drag scheme as the tip handle, but over timerHengxian with a step of stepTimer
		// minutes.
		int steps;
		int timer;
		int lastX;
		int lastY;
		int left;
		int right;
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				lastY = (int) event.getRawY();
				// For example, with minTimer 30 and maxTimer 120 this gives 9 steps.
				steps = (maxTimer - minTimer)/stepTimer;
				break;
			case MotionEvent.ACTION_MOVE:
				//获取相对X轴的偏移量
				int dx = (int) event.getRawX() - lastX;

				left = v.getLeft() + dx;
				right = v.getRight() + dx;
				
				if(left<timerHengxian.getLeft()){
					left = timerHengxian.getLeft();
					right = left + v.getWidth();
				}
				
				if(right>timerHengxian.getRight()){
					right = timerHengxian.getRight();
					left = right - v.getWidth();
				}
				
				int leftLength = (left - timerHengxian.getLeft());
				// A handle two thirds along its travel gives (int)(0.667*9) = 6 steps, so with
				// minTimer 30 the time is 10*6+30 = 90 minutes.
				int stepsNum=(int) (((float)leftLength/((float)timerHengxian.getWidth() - v.getWidth()))*steps);
				timer = stepTimer*stepsNum+minTimer;
				Log.d("时间滑动","leftLength:"+leftLength+",timerHengxian.getLeft():"+timerHengxian.getLeft()+",width:"+timerHengxian.getWidth()+",w:"+v.getWidth());	
				v.setLeft(left);
				v.setRight(right);
				// The drag writes submitTimer directly, and confirmSend overrides it only in hurry
				// mode or when it is 0.
				submitTimer = timer;
				timeNumTextView.setText(timer+"分钟");
				
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			// Unlike the tip handle, release stores nothing here.
			case MotionEvent.ACTION_UP:

				Log.e("up_left", ""+left);

				break;
			}
			return true;
		}
	};
	
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	

	/**
	 * Fetches picture data for the province and city, and downloads the first entry's file into
	 * the app storage directory.
	 */
	class LoadOrderADTask extends AsyncTask<String, Integer, Integer> {
		
		JSONArray object = null;
		String path = null;
		@Override
		protected Integer doInBackground(String... params) {
			// 0 on success, -2 on a session error, -1 on a service error. onPostExecute does not
			// read this code and looks only at object.
			int result_code = 0;
			
			try {
				Log.d("开始请求获取宣传信息", "开始请求获取宣传信息");
				LinkedHashMap<String, Object> reqParams=new LinkedHashMap<String, Object>();
				reqParams.put("xinxilb", 2);
				// The location is sent as "province|city", the order of the execute arguments.
				reqParams.put("suozaics", params[0]+"|"+params[1]);
				
				// The reply must be a JSONArray or this cast throws; a ClassCastException is not
				// caught here.
				object = (JSONArray) XNService.reqGk("getXuanchuanxx", reqParams);
				if (object != null) {
					Log.d("开始请求获取宣传信息", object.toString() );
				} else {
					Log.d("开始请求获取宣传信息", "result object null");					
				}
				
			} catch (XNOutOfSessionException e) {
				result_code = -2;
			} catch (XNServiceException e) {
				Log.e("开始请求获取宣传信息", "调用服务器数据失败!");
				Log.e("API异常",e.getMessage(),e);
				result_code = -1;
			}
			
			
			return Integer.valueOf(result_code);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Every exception in this block is caught and dropped, so a bad reply leaves the order
			// screen working.
			try
			{
				if(object!=null)
				{
					if(!object.isEmpty())
					{
						// Only the first array element is used, with its wenjianming and uri
						// fields.
						JSONObject obj = (JSONObject) object.get(0);
				    	String filename = (String) obj.get("wenjianming");
				    	String uri = (String) obj.get("uri");
				    	
				    	File baseDir = Storage.getDir(SendOrderActivity.this);
				    	path = baseDir.getAbsolutePath();
				    	path=path+"/"+filename;
				    	// The base path ends in a separator so a sibling directory whose name
				    	// starts with the same text does not pass the prefix test.
				    	String basePath = baseDir.getCanonicalPath() + File.separator;
				    	// The file name is joined to the base directory and resolved to its
				    	// canonical form. A name such as "../a.png" resolves outside the
				    	// directory, fails this test, and no download starts.
				    	boolean inBaseDir = new File(path).getCanonicalPath().startsWith(basePath);
				    	if(!inBaseDir)
				    	{
				    		Log.d(TAG,"宣传图片文件名无效:"+filename);
				    	}
						if(uri!=null&&uri.length()>0&&inBaseDir)
						{
							FinalHttp fh = new FinalHttp();
							String vCode = XNService.genVCode("",uri,ConfigMdl.getVal("TokenStr"));
							// The uri and vcode are put into the query string as they are.
							String url = XNUrl.of("http://api.example/mservice/fileDownload?uri="+uri+"&vcode="+vCode);
							Log.d(TAG,"下载宣传图片:"+uri);
							fh.download(url,path,new AjaxCallBack<File>(){
								@Override
								public void onStart() {
									Log.d(TAG,"开始下载图片");
									super.onStart();
								}
								@Override
								public void onSuccess(File f) {
									Log.d(TAG,"下载图片onSuccess,"+f.getName());
									// The file path is stored in ConfigMdl under orderAdPicPath
									// only after the download succeeds.
									ConfigMdl.saveVal("orderAdPicPath", path);
									super.onSuccess(f);
								}
								public void onFailure(Throwable t,int errorNo,String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									Log.d(TAG,"下载图片失败"+strMsg);
									Log.e(TAG, strMsg, t);
								}
							});
						}
					}
				}else
				{
					Log.d("开始请求订单广告宣传信息", "result is null");
				}
				
			}catch(Exception ex)
			{
				
			}
		}
		
	}
	
	/**
	 * Sends the order through XNService.reqGk("submitDingdan") and then moves to
	 * OrderWaitingActivity, or restores the submit button.
	 */
	class SubmitOrderTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * The order id returned by the server; null or empty means the submission failed.
		 */
		String resp = null;
		ProgressDialog mProcessDialog = null;
		@Override
		protected void onPreExecute() {
			mProcessDialog = new ProgressDialog(SendOrderActivity.this);
			// The dialog can be cancelled, which only closes the dialog; the request carries on
			// and onPostExecute still runs.
			mProcessDialog.setCancelable(true);
			mProcessDialog.setMessage("正在提交订单,请稍后...");
			mProcessDialog.show();
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int result_code = 0;
			
			try {
				Log.d(TAG, "开始提交订单");
				LinkedHashMap<String, Object> reqParams=new LinkedHashMap<String, Object>();
				reqParams.put("gouwuyqlx", Integer.parseInt(params[0]));
				// Type "1" sends the text and a null voice value, type "2" the reverse; any other
				// type sends neither key.
				if("1".equals(params[0].toString()))
				{
					reqParams.put("wenbenyq", params[1]);
					reqParams.put("yuyinyq", null);
				}else if("2".equals(params[0].toString()))
				{
					reqParams.put("wenbenyq", null);
					reqParams.put("yuyinyq", params[2]);
				}
				// The address name and full address come from ConfigMdl, not from this screen,
				// which supplies only the detail.
				reqParams.put("dizhijc", ConfigMdl.getVal("lastAddressName"));
				reqParams.put("dizhi", ConfigMdl.getVal("lastAddress"));
				reqParams.put("dizhimx", params[3]);
				
				// Coordinates are stored as whole millionths of a degree, so a stored "116397000"
				// becomes 116.397.
				double jingdu = Integer.parseInt(ConfigMdl.getVal("lastLongtitude")) / (double)1000000; 
				double weidu = Integer.parseInt(ConfigMdl.getVal("lastLatitude")) / (double)1000000;
				
				reqParams.put("dizhijd", jingdu);
				reqParams.put("dizhiwd", weidu);
				
				// Minutes, tip and flag travel as strings through execute and are parsed back to
				// numbers here.
				reqParams.put("songhuosc", Integer.parseInt(params[4]));
				reqParams.put("xiaofei", Double.parseDouble(params[5]));
				reqParams.put("jinjibz", Integer.parseInt(params[6]));
				// Null when no tag was selected.
				reqParams.put("biaoqian", params[7]);
				reqParams.put("shangdianbh", null);
				resp = (String) XNService.reqGk("submitDingdan", reqParams);
				Log.d(TAG,"订单编号:"+resp);
				
			} catch (XNOutOfSessionException e) {
				Log.w("Session异常", e.getMessage());
				result_code = -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e("API异常",e.getMessage(),e);
				result_code = -1;
			}
			
			
			return Integer.valueOf(result_code);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before any branch runs, so every outcome closes it.
			mProcessDialog.dismiss();
			try
			{
				// A session error sends the user to LoginActivity and closes this screen.
				if(result == -2 )
				{
					toast("请先登陆");
					Intent intent = new Intent(SendOrderActivity.this,LoginActivity.class);
					startActivity(intent);
					SendOrderActivity.this.finish();
				}else if(result == -1)
				{
					// A service error keeps the user here and re-enables the button for another
					// try.
					toast("没联网!随叫随到无法应答!");
					confirmSendOrderBtn.setText("确     定");
					confirmSendOrderBtn.setClickable(true);
				}else if(resp!=null&&resp.length()>0)
				{
					// On success the order id and the location extras received in onCreate go to
					// OrderWaitingActivity, and this screen closes.
					Intent intent = new Intent();
					intent.putExtra("OrderID",resp);
					intent.putExtra("shopStr", shopStr);
					intent.putExtra("addrDetails", addrDetails);
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					intent.putExtra("OrderSendType", "firstSend");
					intent.putExtra("isFirstPlay", true);
					intent.setClass(SendOrderActivity.this,OrderWaitingActivity.class);
					startActivity(intent);
					SendOrderActivity.this.finish();
				}else
				{
					// No session or service error but no id either is treated as a failed
					// submission.
					Toast.makeText(SendOrderActivity.this, "提交订单失败...", Toast.LENGTH_SHORT).show();
					confirmSendOrderBtn.setText("确     定");
					confirmSendOrderBtn.setClickable(true);
				}
			}catch(Exception ex)
			{
				// Any exception while handling the result logs it, shows a toast and re-enables
				// the button.
				Log.e(TAG, ex.getMessage(),ex);
				toast("程序开小差了!请联系我们的客服。");
				confirmSendOrderBtn.setText("确     定");
				confirmSendOrderBtn.setClickable(true);
			}
		}
	}
	
	/**
	 * One class serves both seek bars and chooses the behaviour by view id. It runs for every
	 * progress change, whether or not it came from the user.
	 */
	class seekbarChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			switch(seekBar.getId()){
				case R.id.timer_seekBar:
					int seekBarProgress = timer_seekBar.getProgress();
					// The timer bar uses 30-minute steps from 30, separate from minTimer and
					// stepTimer, so progress 3 gives 120 minutes.
					int v = seekBarProgress*30+30;
					timeNumTextView.setText(v+"分钟");
					submitTimer = v;
					break;
				case R.id.tips_seekBar:
					
					Log.e("消费参数：", minTips+"--"+stepTips+"--"+maxTips);
					
					seekBarProgress = tips_seekBar.getProgress();
					// The tip is progress times stepTips plus minTips. With minTips 5, stepTips 2
					// and progress 10 that is 25.
					v = seekBarProgress*stepTips + minTips;
					// Values above maxTips are clamped, so in the example 25 becomes 20 when
					// maxTips is 20.
					if(v>maxTips)
					{
						v = maxTips;
					}
					tipsTextView.setText(v+"元");
					submitTips = v;
					break;
			}
		}

		/**
		 * Start and stop of tracking need no handling; all updates happen in onProgressChanged.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	}

}
