/*
 * Lets the user report a missed appointment on an order, either by picking one of three preset
 * reason buttons or by typing a reason, and then submit it. Views are bound through ViewInject
 * annotations whose click attributes name the handler methods as strings, so renaming
 * btnBrokenExchange, btnBrokenConsult or orderBrokenBack breaks the wiring. The order number comes
 * from the launching intent's "dingDanBH" extra. BrokenOrder sends it with the reason to the
 * "failDingdan" service call. Its outcome decides whether the screen returns home, goes to login
 * or stays with a toast.
 */
package com.obsatix.xiaoniu.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderBrokenActivity extends XNActivity {
	
	 private static final String TAG = "OrderBrokenActivity";
	 
	 private long orderNumber;
	 
	 @ViewInject(click = "btnBrokenConsult", id = R.id.orderBrokenSubmitButton)
	 Button orderBrokenSubmitButton;
	 
	 @ViewInject(id = R.id.orderBrokenMissTxt)
	 EditText orderBrokenMissTxt;
	 
	 @ViewInject(click = "btnBrokenExchange" , id = R.id.orderBrokenConsultBtn)
	 Button orderBrokenConsultBtn;
	 
	 @ViewInject(click = "btnBrokenExchange" , id = R.id.orderBrokenOvertimeBtn)
	 Button orderBrokenOvertimeBtn;
	 
	 @ViewInject(click = "btnBrokenExchange" , id = R.id.orderBrokenOthersBtn)
	 Button orderBrokenOthersBtn;
	 
	 @ViewInject(click = "orderBrokenBack" , id = R.id.orderBrokenBack)
	 LinearLayout orderBrokenBack;
	 
	 String orderBrokenText = null;
	 /**
	  * Text of the currently highlighted preset button, or null when no preset is chosen;
	  * btnBrokenExchange keeps it in step with currSelected and buttonId.
	  */
	 String missInfomation = null ;
	 Button currSelected = null ;
	 /**
	  * View id of the chosen preset; 0 after the chosen button is clicked again, while
	  * currSelected still points at that button.
	  */
	 int buttonId;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_broken);
        
    }
    
    /**
     * Non-empty typed text overrides the preset, e.g. preset "A" with typed "B" sends "B". With
     * both empty it only shows a toast and starts no task. getExtras() is dereferenced directly,
     * so the screen must be started with extras.
     */
    public void btnBrokenConsult(View v) {
	    	
    	String dingdanbh = getIntent().getExtras().getString("dingDanBH");
    	String shuangyuyy = null;
    	if (Valid.notEmpty(missInfomation)) {
    		shuangyuyy = missInfomation;
    	} 
    	if (Valid.notEmpty(orderBrokenMissTxt.getText().toString())) {
    		shuangyuyy = orderBrokenMissTxt.getText().toString();
    	}
    	if(!Valid.notEmpty(shuangyuyy)) {
    		toast("请输入爽约信息！");
    	}else {
    		(new BrokenOrder()).execute(dingdanbh,shuangyuyy);
    	}
    	
    }
   
    public void enableButton(View v) {
 	   v.setEnabled(true);
    }
    
    /**
     * Radio-style toggle over the three presets. Clicking a different button whitens the old one
     * and highlights the new one; clicking the chosen one clears the choice. After a clear the
     * next click still lands in the else branch, and it highlights correctly because buttonId 0
     * differs from the clicked id.
     */
    public void btnBrokenExchange(View v) {
    		if(currSelected == null) {
    			buttonId = v.getId();
    			currSelected = (Button)v;
    			missInfomation = currSelected.getText().toString();
    			currSelected.setBackgroundResource(R.drawable.radius_button_orange);
    			currSelected.setTextColor(getResources().getColor(R.color.white));
    		}else {
    			currSelected.setBackgroundResource(R.drawable.radius_button_white);
    			currSelected.setTextColor(getResources().getColor(R.color.order_broken_text_black));
    			if(buttonId == v.getId()) {
    				buttonId = 0;
    				missInfomation = null;
    			}else {
    				currSelected = (Button)v;
    				buttonId = v.getId();
    				missInfomation = currSelected.getText().toString();
    				currSelected.setBackgroundResource(R.drawable.radius_button_orange);
    				currSelected.setTextColor(getResources().getColor(R.color.white));
    			}
    		}
    }
    
    public void orderBrokenBack(View view) {
 	   onBackPressed();
    }

	 /**
	  * retVal carries the transport outcome (0 reply received, -2 session expired, -1 any other
	  * failure). result holds the server's code and is read only when retVal is 0.
	  */
	 class BrokenOrder extends AsyncTask<String, Integer, Integer> {

	 		long result ;
		    ProgressDialog mProcessDialog = null;
	
		    @Override
		    protected void onPreExecute() {
			    mProcessDialog = new ProgressDialog(OrderBrokenActivity.this);
			    mProcessDialog.setCancelable(true);
			    mProcessDialog.setMessage("正在更新数据,请稍后...");
			    mProcessDialog.show();
	    	}
	    
		    @Override
		    protected Integer doInBackground(String ...values) {
		    		LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
		    		String dingdanbh = values[0];
		    		String shuangyueyy = values[1];
		    		reqParams.put("dingdanbh", dingdanbh);
		    		reqParams.put("shuangyueyy", shuangyueyy);
		    		int retVal = 0;
		    		try {
		    			// A reply that is not a Long throws ClassCastException, which the generic
		    			// catch reports as -1 like a network failure.
		    			result = ((Long)XNService.reqGk("failDingdan", reqParams)).longValue();
		    		}catch (XNOutOfSessionException e) {
			    		Log.d(TAG, "session timeout");
			    		retVal = -2;
		    		}catch (Exception e) {
			    		Log.e(TAG, "调用服务器数据失败!");
			    		Log.e(TAG, e.getMessage(), e);
			    		retVal = -1; // 网络不通.
		    		}
		    		return Integer.valueOf(retVal);
		    }
		
		    @Override
		    protected void onPostExecute(Integer retVal) {
			    // The dialog is dismissed before branching, so it closes on every outcome.
			    mProcessDialog.dismiss();
			    try {
			    		if (retVal.intValue() == -2) {
						toast("您已在其他设备登录,请重新登录");
						Intent intent = new Intent(OrderBrokenActivity.this, LoginActivity.class);
						startActivity(intent);
						OrderBrokenActivity.this.finish();
			    		} else if (retVal.intValue() == -1) {
			    				toast("没联网!随叫随到无法应答!");
			    		} else {
			    			// Code 0 goes home, 21201 and 21202 show a toast and re-enable the
			    			// submit button, and -2 sends the user to login; any other code only
			    			// reaches the log line below.
			    			if (result == 0) {
			    				Toast.makeText(getApplicationContext(), "爽约信息提交成功", Toast.LENGTH_SHORT).show();
			    				Intent intent = new Intent();
			    				intent.setClass(OrderBrokenActivity.this, HomeActivity.class);
			    				startActivity(intent);
			    				OrderBrokenActivity.this.finish();
			    			} else if (result == 21201) {
			    				Toast.makeText(getApplicationContext(), "订单不存在", Toast.LENGTH_SHORT).show();
			    				enableButton(orderBrokenSubmitButton);
			    			} else if (result == 21202) {
			    				Toast.makeText(getApplicationContext(), "评价失败", Toast.LENGTH_SHORT).show();
			    				enableButton(orderBrokenSubmitButton);
			    			}else if(result == -2){
			    				Toast.makeText(OrderBrokenActivity.this, "请先登陆", Toast.LENGTH_SHORT).show();
			    				Intent intent = new Intent(OrderBrokenActivity.this , LoginActivity.class);
			    				startActivity(intent);
			    				OrderBrokenActivity.this.finish();
			    			}
			    			Log.d(TAG,String.valueOf(result));
			    		}
			    }catch (Exception e) {
			    		Log.e(TAG, e.getMessage(), e);
			    		toast("程序开小差了!请联系我们的客服。");
			    }
		    }
	 }

}
