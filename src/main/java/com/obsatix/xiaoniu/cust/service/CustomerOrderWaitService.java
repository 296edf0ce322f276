/*
 * Polls the server for one order's status while a client is bound, and relays each result back
 * over a Messenger. Binding starts a Timer that ticks every 1500 ms; each tick runs OrderPolling
 * on the timer thread, which calls XNService.reqGk and sends the client a Message. The client must
 * first send what=2 with replyTo and a bundle holding dingdanbh and dangqiansjc. Before that,
 * orderData is null, so each tick fails inside the try and nothing is sent. Polling stops when a
 * status of 1 arrives or the client sends what=1.
 */
package com.obsatix.xiaoniu.cust.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import com.obsatix.xiaoniu.comm.service.XNService;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONObject;

public class CustomerOrderWaitService extends Service {

	public static final String TAG = "CustomerOrderWaitService";
	public static final int POLL_CUSTUMER_ORDER_ACCEPTED = 1;
	public static final int POLL_CUSTUMER_ORDER_WAIT = 2;
	public static final int POLL_CUSTUMER_ORDER_end = 3;
	
	int mOrderStatus = POLL_CUSTUMER_ORDER_WAIT;
	// 用来接收来自其他activity的handler的Message
	Messenger rMessenger = new Messenger(new IncomingHandler());

	// 用来向其他activity发送消息，自己初始为空即可
	Messenger sMessenger = null;

	Thread runningOrderStatusPollThread;

	private Timer timer;
	Bundle orderData = null;
	/**
	 * Zero means unseeded; each successful reply replaces it with the server's shijianchuo, so the
	 * next request continues from there.
	 */
	Long mLastQueryTime = 0L;

	public CustomerOrderWaitService(){
		runningOrderStatusPollThread = new OrderPolling();
		timer = null;
	}
	private int count = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "activity和服务绑定成功");
		// Only the first bind creates the timer; later binds return the same binder.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new OrderStatusCheckTimer(), 1, 1500);
		}
		return rMessenger.getBinder();
	}

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public void onDestroy() {
		timer.cancel();
		timer = null;
		super.onDestroy();
		Log.i(TAG, "service onDestroy() executed");
	}

	class OrderPolling extends Thread {
		@Override
		public void run() {

			/**
			 * 每次被调用要执行的任务
			 */

			JSONObject orderStatus = null;
			try {
				Log.e(TAG, "order Timestamp : " + mLastQueryTime);
				// Seeds from the registration bundle while the timestamp is still zero.
				if (mLastQueryTime == 0L) {
					mLastQueryTime = orderData.getLong("dangqiansjc");
				}
				Log.d("开始请求结果", "向服务器发送数据请求");

				String order_num = orderData.getString("dingdanbh");
				Object res;
				LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
				Log.e("order_num", order_num);
				reqParams.put("dingdanbh", order_num);
				reqParams.put("shijianchuo", mLastQueryTime);

				// A null result leaves orderStatus null, so the client gets code 100 with what -1.
				res = XNService.reqGk("getDingdanslqk", reqParams);
				Log.e("得到请求结果", res + "aaaa数据");
				if (res != null) {
					orderStatus = (JSONObject) res;
					mLastQueryTime = (Long) (orderStatus.get("shijianchuo"));

				} else {
					// 轮询在定时器线程上，提示交给主线程显示
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "目前订单还未推送,请稍等。",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}

			int orderStatusNow = -1;
			// With no registered client nothing is sent, though the request still ran and the
			// timestamp may have moved.
			if (sMessenger != null) {
				Bundle mBundle = new Bundle();
				if (orderStatus != null) {
					Log.i("orderStatusNow", orderStatus.get("dingdanzt")
							.toString());
					// Example: dingdanzt "1" gives what=1, code 200 and the JSON text under data,
					// and the timer is cancelled before sending.
					orderStatusNow = Integer.parseInt(orderStatus.get(
							"dingdanzt").toString());
					mBundle.putString("data", orderStatus.toJSONString());
					mBundle.putInt("code", 200);
				} else {
					mBundle.putInt("code", 100);
				}
				Message replyMsg = Message.obtain(null, orderStatusNow, 0,
						0);
				replyMsg.setData(mBundle);
				if (orderStatusNow == 1 && timer != null) {
					timer.cancel();
				}
				try {
					sMessenger.send(replyMsg);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, e.getMessage());
				}
			}
		}
	}

	class OrderStatusCheckTimer extends TimerTask {
		/*
		 * 定时任务每次执行时判断轮询线程是否正在运行，如果没有，就执行一次轮询
		 */
		public void run() {
			// Runs one poll synchronously here; Timer runs its tasks one at a time, so a slow
			// request delays the next tick.
			if (!runningOrderStatusPollThread.isAlive()) {
				runningOrderStatusPollThread.run();
				Log.d(TAG, "创建轮询进程完成，开始轮询;");
			}
		}
	}

	// 接收消息的handler，别的activity要发消息过来需要将消息发给这个handler
	class IncomingHandler extends Handler { // Handler of incoming
		// messages from
		// clients.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Stops future ticks without unbinding or destroying the service.
			case POLL_CUSTUMER_ORDER_ACCEPTED:
				if (timer != null)
					timer.cancel();
				break;
			case POLL_CUSTUMER_ORDER_WAIT:
				Log.d(TAG, "收到来自activity的信息，设定service的发送信使;");
				// A later registration replaces the previous client and reseeds the timestamp from
				// its bundle.
				sMessenger = msg.replyTo;
				orderData= msg.getData();
				mLastQueryTime = orderData.getLong("dangqiansjc");
				break;
			}
		}
	}

}
