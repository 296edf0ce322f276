/*
 * Shows one closed or missed order. onCreate inflates the layout, and setContentView binds the
 * annotated views. It then starts a background task that asks the server for the order by its
 * number. The task's status code reaches onPostExecute on the main thread, which either fills the
 * four text views, sends the user to login when the session has expired, or toasts an error.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 已关闭或爽约订单的详情。订单编号由 dingDanBH 传入。
 */
public class ClosedOrderDetailActivity extends XNActivity {

	private static final String TAG = ClosedOrderDetailActivity.class.getSimpleName();

	@ViewInject(id = R.id.closedOrderBack, click = "goBack")
	LinearLayout closedOrderBack;
	@ViewInject(id = R.id.closedOrderShop)
	TextView T_shangDianMC;
	@ViewInject(id = R.id.closedOrderTime)
	TextView T_tiJiaoSJ;
	@ViewInject(id = R.id.closedOrderAddress)
	TextView T_diZhi;
	@ViewInject(id = R.id.closedOrderState)
	TextView T_dingDanZT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_closed_order_detail);

		// This runs after setContentView, so the injected text views exist when the task posts its
		// result. A missing extra is passed on as null.
		new QueryDingDanInfoTask().execute(getIntent().getStringExtra("dingDanBH"));
	}

	public void goBack(View view) {
		onBackPressed();
	}

	/**
	 * 查询订单信息的异步任务
	 */
	class QueryDingDanInfoTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Written on the background thread and read in onPostExecute. It stays null when the
		 * request threw.
		 */
		JSONObject result = null;

		@Override
		protected Integer doInBackground(String... params) {
			// 0 means the request finished, -1 a service error and -2 an expired session.
			int retVal = 0;

			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("dingdanbh", params[0]);

			try {
				Log.d(TAG, "开始调用获取订单详情");
				result = (JSONObject) XNService.reqGk("getDingdan", reqParams);
			} catch (XNOutOfSessionException e) {
				Log.d(TAG, "session timeout");
				retVal = -2;
			} catch (XNServiceException e) {
				Log.e(TAG, "调用服务器数据失败!");
				Log.e(TAG, e.getMessage(), e);
				retVal = -1;
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Integer retVal) {
			// The branches are checked in order. On session expiry, login is opened and this
			// screen finishes, so Back does not return here. A service error only toasts. A
			// success with a null body falls to the last branch.
			if (retVal == -2) {
				toast("您已在其他设备登录,请重新登录");
				Intent intent = new Intent(ClosedOrderDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else if (retVal == -1) {
				toast("没联网!随叫随到无法应答!");
			} else if (result != null) {
				// A missing field is concatenated as the text null rather than failing.
				T_shangDianMC.setText("商店：" + result.get("shangdianmc"));
				// String.valueOf turns a missing tijiaosj into the string null before formatting.
				T_tiJiaoSJ.setText("提交：" + MyOrderListActivity.formatDate(String.valueOf(result.get("tijiaosj"))));
				T_diZhi.setText("地址：" + result.get("dizhi"));
				// 5 已关闭，6 已爽约，其他状态直接显示编号
				String dingdanzt = String.valueOf(result.get("dingdanzt"));
				if (dingdanzt.equals("5")) {
					T_dingDanZT.setText("状态：已关闭");
				} else if (dingdanzt.equals("6")) {
					T_dingDanZT.setText("状态：已爽约");
				} else {
					T_dingDanZT.setText("状态：" + dingdanzt);
				}
				Log.d(TAG, result.toString());
			} else {
				Log.w(TAG, "result is null");
				toast("程序开小差了!请联系我们的客服。");
			}
		}
	}
}
