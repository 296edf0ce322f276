/*
 * Binds to CustomerOrderWaitService through a Messenger and sends one POLL_CUSTUMER_ORDER_WAIT
 * request for order "000" with dangqiansjc 0. It then waits for the toast saying the order has not
 * been pushed yet, and destroys the service.
 */
package com.obsatix.xiaoniu.cust;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.cust.service.CustomerOrderWaitService;

public class CustomerOrderWaitServiceTest extends ServerTestBase {

	@Test
	public void orderNotYetKnownIsToldOnTheMainThread() throws Exception {
		signIn(PHONE, "123456");
		ServiceController<CustomerOrderWaitService> c = Robolectric.buildService(
				CustomerOrderWaitService.class).create();
		Message msg = Message.obtain(null, CustomerOrderWaitService.POLL_CUSTUMER_ORDER_WAIT);
		Bundle order = new Bundle();
		order.putString("dingdanbh", "000");
		order.putLong("dangqiansjc", 0L);
		msg.setData(order);
		// replyTo is built on the main looper, so any reply is handled on the main thread, where
		// ShadowToast records the toast.
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		new Messenger(c.get().onBind(new Intent())).send(msg);
		waitFor(() -> "目前订单还未推送,请稍等。".equals(ShadowToast.getTextOfLatestToast()));
		c.destroy();
	}
}
