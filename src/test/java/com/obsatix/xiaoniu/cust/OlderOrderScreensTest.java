/*
 * Exercises the text and voice ordering screens end to end against the test server, plus the
 * resend screen and the Test class's main entry point. here() stores the position keys the order
 * screens read from ConfigMdl; touch() and plusFive() send raw down and up events for buttons that
 * react to touches. A successful order finishes its screen and starts OrderWaitingActivity with
 * the new order number, and assertWaiting() looks that order up on the server to confirm it is
 * waiting (dingdanzt 1) at the saved address.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class OlderOrderScreensTest extends ServerTestBase {

	/**
	 * The key spellings, including longtitude, must match the keys the screens read, or the
	 * position stays unset.
	 */
	private static void here() {
		ConfigMdl.saveVal("latitude", "30.2741");
		ConfigMdl.saveVal("longtitude", "120.1551");
		ConfigMdl.saveVal("address", "西湖文化广场");
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time share one timestamp and the point is 0,0; only the action
		// differs between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	private static void plusFive(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 已提交的订单：在服务器上等待受理 */
	private static void assertWaiting(Activity a) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderWaitingActivity.class.getName(), next.getComponent().getClassName());
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("dingdanbh", next.getStringExtra("OrderID"));
		JSONObject order = (JSONObject) XNService.reqGk("getDingdan", p);
		assertEquals(1L, order.get("dingdanzt"));
		assertEquals("西湖文化广场", order.get("dizhi"));
	}

	/** 在语音下单页按住录音再松开，得到确认页的 Intent */
	private static Intent record() {
		VoiceOrderActivity v = Robolectric.buildActivity(VoiceOrderActivity.class).setup().get();
		touch(v.findViewById(R.id.record_button), MotionEvent.ACTION_DOWN);
		touch(v.findViewById(R.id.record_button), MotionEvent.ACTION_UP);
		// Returns the confirm screen's intent, which carries recordingPath for the file just
		// written.
		return shadowOf(v).getNextStartedActivity();
	}

	@Test
	public void textOrderSubmitsAndOpensOrderWaiting() throws Exception {
		signIn(PHONE, "123456");
		here();
		final TextOrderActivity a = Robolectric.buildActivity(TextOrderActivity.class).setup().get();
		assertEquals("西湖文化广场", text(a, R.id.mypositionText));
		((TextView) a.findViewById(R.id.mypositionText)).setText("");
		// The position button puts the saved address back after the field was emptied.
		a.findViewById(R.id.mypositionTextImg).performClick();
		assertEquals("西湖文化广场", text(a, R.id.mypositionText));
		((TextView) a.findViewById(R.id.goodsList)).setText("两瓶水");

		a.findViewById(R.id.btnTextLater).performClick();
		// Choosing item 2 of the delivery-time list and then the negative button gives the
		// 90-minute toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("90分钟后将为您送货！", ShadowToast.getTextOfLatestToast());

		View plus = a.findViewById(R.id.plusFiveTextbtn);
		plusFive(plus);
		plusFive(plus);
		// Each press adds 5, so 0 + 5 + 5 = 10; tapping the tip text resets it, so one more press
		// shows 5.
		assertEquals("10", text(a, R.id.tipTextView));
		a.findViewById(R.id.tipTextView).performClick();
		plusFive(plus);
		assertEquals("5", text(a, R.id.tipTextView));

		a.findViewById(R.id.confirmSendTextbtn).performClick();
		// The screen finishes only after the order was sent, so waiting on isFinishing puts the
		// server check after the submission.
		waitFor(a::isFinishing);
		assertWaiting(a);
	}

	@Test
	public void textOrderRefusesEmptyGoodsOrPosition() {
		here();
		TextOrderActivity a = Robolectric.buildActivity(TextOrderActivity.class).setup().get();
		a.findViewById(R.id.confirmSendTextbtn).performClick();
		assertEquals("请填写您想购买的商品！", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.goodsList)).setText("两瓶水");
		((TextView) a.findViewById(R.id.mypositionText)).setText("");
		a.findViewById(R.id.confirmSendTextbtn).performClick();
		assertEquals("请确认您的地址！", ShadowToast.getTextOfLatestToast());
		// After a validation toast the send button stays enabled so the customer can try again.
		assertTrue(a.findViewById(R.id.confirmSendTextbtn).isEnabled());
	}

	@Test
	public void voiceOrderRecordedPlayedUploadedAndSubmitted() throws Exception {
		signIn(PHONE, "123456");
		here();
		Intent confirm = record();
		assertEquals(VoiceOrderConfrimActivity.class.getName(), confirm.getComponent().getClassName());
		String path = confirm.getStringExtra("recordingPath");
		assertTrue(new File(path).length() > 0);

		final VoiceOrderConfrimActivity a = Robolectric.buildActivity(VoiceOrderConfrimActivity.class, confirm)
				.setup().get();
		// Registering the recording's path with a 700 ms duration lets the shadow MediaPlayer
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(700, 0));
		a.findViewById(R.id.listenTextView).performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());

		a.findViewById(R.id.confirmSendVoicebtn).performClick();
		waitFor(a::isFinishing);
		// The upload leaves the file's URL under urlOfVoiceFile before the order is submitted.
		assertTrue(ConfigMdl.getVal("urlOfVoiceFile").startsWith(server.baseUrl() + "/cserver/obsatix/files/"));
		assertWaiting(a);
	}

	@Test
	public void voiceOrderFailedUploadOrSubmitReenablesTheButton() throws Exception {
		signIn(PHONE, "123456");
		here();
		VoiceOrderConfrimActivity a = Robolectric.buildActivity(VoiceOrderConfrimActivity.class, record())
				.setup().get();
		final View send = a.findViewById(R.id.confirmSendVoicebtn);

		// 上传失败
		System.setProperty("xn.server", "http://127.0.0.1:1");
		send.performClick();
		assertFalse(send.isEnabled());
		waitFor(send::isEnabled);
		assertEquals("订单发送失败，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals("确认发送", text(a, R.id.confirmSendVoicebtn));

		// 上传成功，下单失败（vcode 不对）
		System.setProperty("xn.server", server.baseUrl());
		// With the upload reaching the server again, a key made from another value makes the
		// submit fail instead, which shows the other toast, ending in 。 rather than ！, and keeps
		// the screen open.
		ConfigMdl.saveVal("SKey", XNService.genSKey("other"));
		send.performClick();
		waitFor(send::isEnabled);
		assertEquals("订单发送失败，请检查网络。", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void orderResendShowsTheWaitingLayout() {
		OrderResendActivity a = Robolectric.buildActivity(OrderResendActivity.class).setup().get();
		a.findViewById(R.id.resendOrderBtn).performClick();
		assertNotNull(a.findViewById(R.id.waitingBar));
		assertEquals(View.GONE, a.findViewById(R.id.resendOrderBtn).getVisibility());
	}

	@Test
	public void testMainPrintsItsRequest() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 so the Chinese text survives; the finally block puts
		// System.out back even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			com.obsatix.xiaoniu.comm.service.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String s = printed.toString("UTF-8");
		assertTrue(s.startsWith("REQUEST: "));
		assertTrue(s.contains("\"method\":\"submitDingdan\""));
		assertTrue(s.contains("测试文本订单"));
	}
}
