/*
 * Drives RateActivity and OrderBrokenActivity against the test server, for success, for refusals
 * found before sending, for server and network failures, and for a session replaced on another
 * device. rate and broken build the screens from an order number, which the two activities read
 * under differently cased keys. Submitting is asynchronous, so tests wait for the toast with the
 * expected text before checking which activity was started. next consumes the started intent, so
 * each call sees a later start.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

/** Rating the order and reporting a no-show. */
public class RateAndBrokenTest extends ServerTestBase {

	private static final String ORDER = "202503201910450004";// 已受理
	private static final String CLOSED = "202503081830120001";// 已评价

	/**
	 * The stars are set after setup, on the built RatingBar, so the screen reads them only when
	 * submit is clicked.
	 */
	private static RateActivity rate(String order, int stars) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateActivity.class);
		intent.putExtra("dingdanbh", order);
		RateActivity a = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		((RatingBar) a.findViewById(R.id.rateRatingBar)).setRating(stars);
		return a;
	}

	private static OrderBrokenActivity broken(String order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderBrokenActivity.class);
		intent.putExtra("dingDanBH", order);
		return Robolectric.buildActivity(OrderBrokenActivity.class, intent).setup().get();
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * getNextStartedActivity removes the intent it returns. With nothing started, getComponent
	 * throws NullPointerException.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rateWithStarsAmountAndTextGoesHome() throws Exception {
		// Only tests that reach the server sign in. A refusal without stars is found before any
		// request is sent.
		signIn(PHONE, "123456");
		RateActivity a = rate(ORDER, 4);
		((EditText) a.findViewById(R.id.jine)).setText("25.5");
		((EditText) a.findViewById(R.id.rateEditText)).setText("啤酒很冰");
		a.findViewById(R.id.rateSubmitButton).performClick();
		waitForToast("评价信息提交成功");
		assertEquals(HomeActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void ratingWithoutStarsIsRefused() {
		RateActivity a = rate(ORDER, 0);
		a.findViewById(R.id.rateSubmitButton).performClick();
		assertEquals("请给出评分等级", ShadowToast.getTextOfLatestToast());
		// After a local refusal the button stays enabled and no activity starts.
		assertTrue(a.findViewById(R.id.rateSubmitButton).isEnabled());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void ratingFailuresShowTheirMessageAndFreeTheButton() throws Exception {
		signIn(PHONE, "123456");
		RateActivity a = rate(CLOSED, 5);
		Button submit = (Button) a.findViewById(R.id.rateSubmitButton);
		submit.performClick();
		// The button text changes at once on click, before the answer arrives.
		assertEquals("正在提交...", submit.getText().toString());
		waitForToast("订单不存在");
		// After the server refuses, the button is enabled again and its label restored.
		assertTrue(submit.isEnabled());
		assertEquals("确定", submit.getText().toString());

		// Nothing listens on port 1, so the next request fails to connect. The test relies on
		// xn.server being read again for each request.
		System.setProperty("xn.server", "http://127.0.0.1:1");// 没有网络
		submit.performClick();
		waitForToast("没联网!随叫随到无法应答!");
		assertTrue(submit.isEnabled());
		assertEquals("确定", submit.getText().toString());
	}

	@Test
	public void noShowNeedsAReasonThenGoesHome() throws Exception {
		signIn(PHONE, "123456");
		OrderBrokenActivity a = broken(ORDER);
		// Submitting with no reason chosen is refused locally.
		a.findViewById(R.id.orderBrokenSubmitButton).performClick();
		assertEquals("请输入爽约信息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Choosing the overtime reason is what lets the same submit go through.
		a.findViewById(R.id.orderBrokenOvertimeBtn).performClick();
		a.findViewById(R.id.orderBrokenSubmitButton).performClick();
		waitForToast("爽约信息提交成功");
		assertEquals(HomeActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void sessionReplacedElsewhereGoesToLogin() throws Exception {
		signIn(PHONE, "123456");
		String mine = ConfigMdl.getVal("TokenStr");
		// Signing in again makes the server hand out a newer token. Restoring the older one leaves
		// this device with a session the server no longer accepts.
		signIn(PHONE, "123456");// 同一账号在另一台手机登录
		ConfigMdl.saveVal("TokenStr", mine);

		RateActivity r = rate(ORDER, 5);
		r.findViewById(R.id.rateSubmitButton).performClick();
		waitForToast("您已在其他设备登录,请重新登录");
		assertEquals(LoginActivity.class.getName(), next(r));

		// Clears the toast from the rating screen. The broken screen shows the same text, and
		// waitForToast would otherwise match the old toast at once.
		ShadowToast.reset();
		OrderBrokenActivity b = broken(ORDER);
		b.findViewById(R.id.orderBrokenConsultBtn).performClick();
		b.findViewById(R.id.orderBrokenSubmitButton).performClick();
		waitForToast("您已在其他设备登录,请重新登录");
		assertEquals(LoginActivity.class.getName(), next(b));
	}
}
