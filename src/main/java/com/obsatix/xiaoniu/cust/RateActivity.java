/*
 * Rates a finished order. The user gives stars, an optional amount and an optional comment, and
 * PingJiaDDTask sends them to the "commentDingdan" service call with the order number from the
 * "dingdanbh" intent extra. The submit button is greyed and disabled while the request runs.
 * enableButton restores it on every path that keeps the user on this screen. Success opens
 * HomeActivity and a lost session opens LoginActivity.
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
import android.widget.RatingBar;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RateActivity extends XNActivity {
		private static final String TAG = "RateActivity"; 

		/**
		 * Rating value that means no stars were given; commentText compares the truncated rating
		 * against it.
		 */
		public interface NullTag {
			int	STATUS_NULL = 0;
		}
	
	    /**
	     * Request values captured by commentText at submit time; dingdanbh is read once in
	     * onCreate.
	     */
	    private String dingdanbh;
	    private String pingjiadj;
	    private String pingjianr;
	    private String jine;
	    
	    @ViewInject(id = R.id.rateEditText) EditText rateEditText;
	    @ViewInject(id = R.id.rateRatingBar) RatingBar rateRatingBar;
	    @ViewInject(id = R.id.jine) EditText jineEditText;
	    @ViewInject(click = "rateBack" , id = R.id.rateToBack) LinearLayout rateBack;
	    @ViewInject(click = "commentText", id = R.id.rateSubmitButton) Button rateSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate);
        dingdanbh = getIntent().getStringExtra("dingdanbh");
    }
    
    public void commentText(View v) {

        // The rating is truncated to whole stars, e.g. 3.5 becomes "3" and 0.5 becomes "0", which
        // counts as no rating.
        pingjiadj = String.valueOf((int)rateRatingBar.getRating());
        pingjianr = rateEditText.getText().toString();
		jine = jineEditText.getText().toString();
        if (Integer.parseInt(pingjiadj) == NullTag.STATUS_NULL) {
        	    Toast.makeText(getApplicationContext(), "请给出评分等级", Toast.LENGTH_SHORT).show();
        }else {			
				rateSubmitButton.setText("正在提交...");
    	    	rateSubmitButton.setBackgroundResource(R.color.btnGray);
    	    	// Disabling the clicked view blocks a second submission until enableButton runs.
    	    	v.setEnabled(false);
				(new PingJiaDDTask()).execute(dingdanbh,jine,pingjiadj,pingjianr);
        }
    } 
    
   /**
    * Undoes the busy look from commentText; the passed view is re-enabled, while text and
    * background are always set on rateSubmitButton.
    */
   public void enableButton(View v) {
	   v.setEnabled(true);
       rateSubmitButton.setBackgroundResource(R.color.btnRed);
       rateSubmitButton.setText("确定");
   }
   
   class PingJiaDDTask extends AsyncTask<String, Double, Integer> {
       // 圆形进交易表示进度条
       ProgressDialog mProcessDialog = null;
       long result ;

       @Override
       protected void onPreExecute() {
	   mProcessDialog = new ProgressDialog(RateActivity.this);
	   mProcessDialog.setCancelable(true);
	       mProcessDialog.setMessage("正在更新数据,请稍后...");
	       mProcessDialog.show();
       }
       @Override
       protected Integer doInBackground(String... parameters) {
	   int retVal ;
	   LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
	   try {
	           // The parameters array is changed in place: a blank amount becomes "0" and a blank
	           // comment "". A non-numeric amount makes parseDouble throw, which the generic catch
	           // maps to -1 and the no-network toast.
	           if(!Valid.notEmpty(parameters[1])) {
	               parameters[1] = "0";
	           } 
	           if(!Valid.notEmpty(parameters[3])) {
	               parameters[3] = "";
	           }
	           reqParams.put("dingdanbh",parameters[0]);
	           reqParams.put("chengjiaoje",Double.parseDouble(parameters[1]));
	           reqParams.put("pingjiadj", Long.parseLong(parameters[2]));
	           reqParams.put("pingjianr", parameters[3]);
	           result = (Long) XNService.reqGk("commentDingdan", reqParams);
	           // retVal is set to 0 only after the call returns, so any exception leaves it to a
	           // catch branch.
	           retVal = 0;	
	   	} catch(XNOutOfSessionException e) {
	   	    	Log.d(TAG, "session timeout");
	   	    	retVal = -2;
	   	} catch (Exception e) {
	   	    	Log.e(TAG, "调用服务器数据失败!");
	   	    	Log.e(TAG, e.getMessage(), e);
	   	    	retVal = -1; // 网络不通.
	   	}
	   	return retVal;
       	}
       @Override
       protected void onPostExecute(Integer retVal) {
	   mProcessDialog.dismiss();
	   try {
	   	    if ( retVal.intValue() == -2) {
	   	    		toast("您已在其他设备登录,请重新登录");
		    		Intent intent = new Intent(RateActivity.this, LoginActivity.class);
		    		startActivity(intent);
		    		RateActivity.this.finish();
	   	    } else if ( retVal.intValue() == -1) {
	   	    		toast("没联网!随叫随到无法应答!");
	   	    		enableButton(rateSubmitButton);
	   	    } else if ( result == 0 ) {
	   	        	Toast.makeText(getApplicationContext(), "评价信息提交成功", Toast.LENGTH_SHORT).show();
			    	Intent intent = new Intent();
			    	intent.setClass(RateActivity.this, HomeActivity.class);
			    	startActivity(intent);
			    	RateActivity.this.finish();
	   	    } else if (result == 21101) {
	   	        Toast.makeText(getApplicationContext(), "订单不存在", Toast.LENGTH_SHORT).show();
	   	        enableButton(rateSubmitButton);
	   	    } else if (result == 21102) {
	   	        Toast.makeText(getApplicationContext(), "提交参数错误", Toast.LENGTH_SHORT).show();
	   	        enableButton(rateSubmitButton);
	   	    } else if ( result == -2) {
	   	        Toast.makeText(RateActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
	   	        Intent intent = new Intent(RateActivity.this , LoginActivity.class);
	   	        startActivity(intent);
	   	    	RateActivity.this.finish();
	   	    } else {
	   	    	toast("没联网!随叫随到无法应答!");
	   	    	enableButton(rateSubmitButton);
	   	    }
	   } catch (Exception e) {
	   	    Log.e(TAG, e.getMessage(), e);
	   	    toast("程序开小差了!请联系我们的客服。");
	   }
       }
   }
   
   /**
    * Second submit task that passes its first Object[] argument to "commentDingdan" as is and
    * returns the reply as a string. Only XNServiceException is caught and mapped to "-1". "0" goes
    * home, while "2" shows a failure toast and anything else the no-network toast; both of those
    * re-enable the button.
    */
   class CommentShop extends AsyncTask<Object[], Integer, String> {
       protected String doInBackground(Object[]... params) {
	   String s;
	   try {
	   	    long fanhuizhi = (Long)XNService.reqGk("commentDingdan", params[0]);
	   	    s = fanhuizhi + "";
	   } catch (XNServiceException e) {
	   			Log.e("API异常", e.getMessage(), e);
	   	    	s = "-1";
	   	}
	   	return s;
       }
       protected void onPostExecute(String result) {
	   	if (result.equals(String.valueOf(0))) {
	     	Toast.makeText(getApplicationContext(), "评论提交成功", Toast.LENGTH_SHORT).show();
		    	Intent intent = new Intent();
		    	intent.setClass(RateActivity.this, HomeActivity.class);
		    	startActivity(intent);
		    	RateActivity.this.finish();
		} else if(result.equals(String.valueOf(2))) {
		    	Toast.makeText(getApplicationContext(), "评论提交失败", Toast.LENGTH_SHORT).show();
		        enableButton(rateSubmitButton);
		} else {
		    	Toast.makeText(getApplicationContext(), "没联网!随叫随到无法应答!", Toast.LENGTH_SHORT).show();
		    	enableButton(rateSubmitButton);
		}
	   	
       }
   }

   public void rateBack(View view) {
       onBackPressed();
   }

}
