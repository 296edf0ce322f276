/*
 * Order screen where a customer types a shopping list, confirms an address, chooses immediate or
 * delayed delivery and sets a tip. onCreate fills the address and coordinates from stored
 * configuration. The now/later buttons set btnNowOrLaterTag, the plus-five button and cleanTip
 * change the tip text, and ConfirmSendTextOrder gathers all of these into one parameter array.
 * SendOrder posts it in the background and, on success, replaces this screen with the
 * order-waiting screen.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @ClassName: TextOrderActivity
 * @Description: 文本订单
 */
public class TextOrderActivity extends XNActivity {

	@ViewInject(click = "showMyPositionInEditView", id = R.id.mypositionTextImg)
	ImageView mypositionTextImg;

	@ViewInject(id = R.id.mypositionText)
	EditText mypositionEditText;

	@ViewInject(id = R.id.goodsList)
	EditText goodsListEditText;

	@ViewInject(click = "deliverGoods", id = R.id.btnTextNow)
	Button btnTextNow;

	@ViewInject(click = "deliverGoods", id = R.id.btnTextLater)
	Button btnTextLater;

	@ViewInject(id=R.id.plusFiveTextbtn)
	Button plusFiveTextbtn;

	@ViewInject(click = "cleanTip", id = R.id.tipTextView)
	TextView tipTextView;

	@ViewInject(click = "ConfirmSendTextOrder", id = R.id.confirmSendTextbtn)
	Button confirmSendbtn;

	/**
	 * Read once in onCreate and sent unchanged; showMyPositionInEditView refreshes only the
	 * address text, not these coordinates.
	 */
	double myLatitude = 0; 
	
	double myLongitude = 0;

	/**
	 * Delivery delay in minutes sent with the order: 0 means deliver now, otherwise 30, 60, 90 or
	 * 120.
	 */
	int btnNowOrLaterTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_order);

		// If a stored value is not a number, parseDouble throws and the screen fails to open.
		myLatitude = Double.parseDouble(ConfigMdl.getVal("latitude"));
		myLongitude = Double.parseDouble(ConfigMdl.getVal("longtitude"));

		String myPositionLBS = ConfigMdl.getVal("address");

		mypositionEditText.setText(myPositionLBS);
		
		plusFiveTextbtn.setOnTouchListener(new btnTouchListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		

	}

	/**
	 * The goods list is checked before the address, so only one toast shows when both are empty.
	 * The button is disabled before the request starts so a second tap cannot submit again; only
	 * SendOrder's failure path re-enables it.
	 */
	public void ConfirmSendTextOrder(View v) {
		String shojihm = ConfigMdl.getVal("PhoneNo");
		String shopType = "1";// 默认1
		String goodsList = goodsListEditText.getText().toString();
		String voiceOrderUrlString = "no url";
		String myPosition = mypositionEditText.getText().toString();
		Double longitude =myLongitude;
		Double latitide = myLatitude;
		int deliverTime = btnNowOrLaterTag;
		// Parsed before validation, so a non-numeric tip throws even when the form would be
		// rejected.
		Double tips = Double.parseDouble(tipTextView.getText().toString());
		Log.d("data", shopType + "---" + goodsList + "---" + voiceOrderUrlString
				+ "---" + myPosition + "---" + longitude + "---" + latitide + "---" + deliverTime + "---" + tips);
		if (Valid.notEmpty(goodsList)) {
			if (Valid.notEmpty(myPosition)) {
				confirmSendbtn.setText("正在提交...");
				confirmSendbtn.setBackgroundResource(R.color.btnGray);
				v.setEnabled(false);
				// The order of these values is the argument order that the submitDingdan request
				// receives.
				Object[] params = { shojihm, shopType, goodsList,
						voiceOrderUrlString, myPosition, longitude, latitide,
						deliverTime, tips };
				new SendOrder().execute(new Object[][] { params });
			} else {
				Toast.makeText(getApplicationContext(), "请确认您的地址！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "请填写您想购买的商品！",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void cleanTip(View view) {
		tipTextView.setText("0");
	}

	public void deliverGoods(View v) {
		switch (v.getId()) {
		case R.id.btnTextNow:
			btnTextNow.setBackgroundResource(R.color.btnRed);
			btnTextLater.setBackgroundResource(R.color.btnGray);
			btnNowOrLaterTag = 0;
			toast("马上为您送货！");
            
			break;
		case R.id.btnTextLater:
			btnTextNow.setBackgroundResource(R.color.btnGray);
			btnTextLater.setBackgroundResource(R.color.btnRed);
			 // List index 0 to 3 maps to (which+1)*30, i.e. 30, 60, 90 or 120 minutes.
			 new AlertDialog.Builder(this)
	        .setTitle("请选择时间")
	        .setIcon(android.R.drawable.ic_dialog_info)
	        .setSingleChoiceItems(new String[] {"30分钟后", "60分钟后", "90分钟后", "120分钟后"}, 0,
	                          new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	            btnNowOrLaterTag = (which+1)*30;
	           }
	        })
	        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	                // The preselected first item fires no click, so confirming without touching
	                // the list would keep 0 from "now"; 30 matches the shown selection.
	                if(btnNowOrLaterTag == 0){
	                	btnNowOrLaterTag =30;
	                }
	                toast(btnNowOrLaterTag+"分钟后将为您送货！");
	           }
	        }
	        )
	        .show();

			break;

		default:
			break;
		}
	}

	public void showMyPositionInEditView(View v) {
		String myPositionLBS = ConfigMdl.getVal("address");
		toast("当前位置： " + myPositionLBS);
		mypositionEditText.setText(myPositionLBS);
	}

	/**
	 * 
	 * @ClassName: SendOrder
	 * @Description: 发单后异步操作
	 */
	class SendOrder extends AsyncTask<Object[], Integer, String> {

		protected String doInBackground(Object[]... params) {
			// 此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
			String orderNumber = "-1";
			try {
				// Any service error leaves "-1", which onPostExecute treats as failure; otherwise
				// the reply's toString is the order number.
				orderNumber = XNService.reqGk("submitDingdan",
						params[0]).toString();
				Log.d("OrderNumber", orderNumber);
			} catch (XNServiceException e) {
				Log.e("API异常", e.getMessage(), e);
			}
			return orderNumber;
		}

		protected void onPostExecute(String result) {
			// result就是doInBackground()返回的数据
			// 对于刚才提交请求做出的处理
			Log.d("订单编号", result);
			// On success the order number goes out as OrderID, and finish removes this form from
			// the back stack.
			if (!"-1".equals(result)) {
				Intent intent = new Intent();
				intent.setClass(TextOrderActivity.this,
						OrderWaitingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("OrderID", result);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				// Restores the pre-submit label, colour and enabled state so the user can retry.
				confirmSendbtn.setText("确认发送");
				confirmSendbtn.setBackgroundResource(R.color.btnRed);
				confirmSendbtn.setEnabled(true);
				Toast.makeText(getApplicationContext(), "订单发送失败，请检查网络。",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	class btnTouchListener implements View.OnTouchListener {

		/**
		 * Only finger-up adds 5, so each press raises the tip once, e.g. 10 becomes 15. Returning
		 * true consumes every touch on this view.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.plusFiveTextbtn) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					plusFiveTextbtn.setBackgroundResource(R.color.tianCheng);
					break;
				case MotionEvent.ACTION_UP:
					int currentTip = Integer.parseInt(tipTextView.getText()
							.toString());
					int afterPlusTip = currentTip + 5;
					tipTextView.setText("" + afterPlusTip);
					plusFiveTextbtn.setBackgroundResource(R.color.white);
					break;
				}
			}
			return true;
		}
	}

}
