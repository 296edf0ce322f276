package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.LinkedHashMap;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.kubility.demo.MP3Recorder;
import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

/**
 * Covers SendOrderActivity: the stored place, the time and tip controls, urgent mode, and
 * submitting text and voice orders. Setup signs in, stores a last place and fills SystemParameter
 * from the server's getXitongcs answer before the screen is built. start builds the screen with
 * the extras of a text order, or of a voice order backed by a recorded file. confirm types the
 * detail, clicks confirm, waits until the screen either closes or frees its button, and returns
 * the started intent, which is null after a failure. drag sends a down, move, up sequence to a
 * view.
 */
public class SendOrderTest extends ServerTestBase {

	@Before
	public void signedInAtAPlaceWithTheSystemParameters() throws Exception {
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("lastLatitude", "30274100");
		ConfigMdl.saveVal("lastLongtitude", "120155100");
		ConfigMdl.saveVal("lastAddressName", "西湖文化广场");
		ConfigMdl.saveVal("lastAddress", "浙江省杭州市下城区中山北路578号");
		// 下单页先取的系统参数
		SystemParameter.parse((JSONObject) XNService.reqGk("getXitongcs",
				new LinkedHashMap<String, Object>()));
	}

	/** 下单页带来的订单：类型 "1" 文字，"2" 录音 */
	private static SendOrderActivity start(String type) {
		Intent intent = new Intent().putExtra("orderType", type).putExtra("shopStr", "SD001")
				.putExtra("province", "浙江省").putExtra("city", "杭州市");
		if (type.equals("1")) {
			intent.putExtra("orderText", "矿泉水,香烟");
		} else {
			// The voice order points at a file in the app's storage directory, which is what gets
			// uploaded on confirm.
			String path = new File(Storage.getDir(RuntimeEnvironment.getApplication()),
					"woyaowoyouRecording.mp3").getPath();
			new MP3Recorder(path, 8000).start();
			// voiceLength is in milliseconds. 3400 is shown as "3 ''", so only whole seconds
			// appear.
			intent.putExtra("voiceLength", 3400).putExtra("recordingPath", path);
		}
		return Robolectric.buildActivity(SendOrderActivity.class, intent).setup().get();
	}

	private static Intent confirm(final SendOrderActivity a, String mingxi) throws Exception {
		a.positionEditText.setText(mingxi);
		a.confirmSendOrderBtn.performClick();
		// Success finishes the screen and failure makes the button clickable again, so this wait
		// ends on either outcome.
		waitFor(() -> a.isFinishing() || a.confirmSendOrderBtn.isClickable());
		// Returns null when the attempt failed and nothing started.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void drag(View v, int dx) {
		// All three events share one down time and event time.
		long now = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dx },
				{ MotionEvent.ACTION_UP, dx } }) {
			// The arguments are down time, event time, action, x, y and meta state. The move and
			// up events land dx pixels to the right of the down event at x 0.
			MotionEvent event = MotionEvent.obtain(now, now, step[0], step[1], 0, 0);
			v.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void screenShowsTheStoredPlaceSlidersUrgentTagsAndTheOrderAd() throws Exception {
		// With addrType 1 the screen fills the detail from workAddressMingxi, and it leaves
		// addrType at 3.
		ConfigMdl.saveVal("addrType", "1");
		ConfigMdl.saveVal("workAddressMingxi", "8楼801");
		SendOrderActivity a = start("1");
		assertEquals("8楼801", a.positionEditText.getText().toString());
		assertEquals("3", ConfigMdl.getVal("addrType"));
		assertEquals("送货上楼", a.tagTextView1.getText().toString());
		assertEquals("先打电话", a.tagTextView6.getText().toString());

		a.timeNumLayout.performClick();
		// Lets the time picker opened by the click show before it is dragged.
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		// A 10000-pixel drag runs past the end of the scale, so the time stays at its highest
		// value, 120 minutes.
		drag(a.timerScrollTextView, 10000);
		assertEquals("120分钟", a.timeNumTextView.getText().toString());
		// The highest tip is 20元.
		a.tips_seekBar.setProgress(a.tips_seekBar.getMax());
		assertEquals("20元", a.tipsTextView.getText().toString());

		// Turning urgent mode on sets 20 minutes and a 2元 tip, and turning it off sets the tip
		// back to 0元.
		a.jinjiLayout.performClick();
		assertEquals("20分钟", a.timeNumTextView.getText().toString());
		assertEquals("2元", a.tipsTextView.getText().toString());
		a.jinjiLayout.performClick();
		assertEquals("0元", a.tipsTextView.getText().toString());

		// The order ad picture arrives later. Its path is saved only once the file is written, and
		// the file must not be empty.
		waitFor(() -> ConfigMdl.getVal("orderAdPicPath") != null);
		assertTrue(new File(ConfigMdl.getVal("orderAdPicPath")).length() > 0);
	}

	@Test
	public void textOrderIsSubmittedAndWaitedOn() throws Exception {
		SendOrderActivity a = start("1");
		a.tagTextView2.performClick();
		// 选了 120 分钟，加急开了又关：页面回到最短时间，送出的也是它
		a.timeNumLayout.performClick();
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		drag(a.timerScrollTextView, 10000);
		a.jinjiLayout.performClick();
		a.jinjiLayout.performClick();
		// 30 minutes is also what the server stores as songhuosc, read back below as a Long.
		assertEquals("30分钟", a.timeNumTextView.getText().toString());
		Intent waiting = confirm(a, "3楼302");
		assertEquals(OrderWaitingActivity.class.getName(), waiting.getComponent().getClassName());
		String orderNo = waiting.getStringExtra("OrderID");
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("dingdanbh", orderNo);
		JSONObject order = (JSONObject) XNService.reqGk("getDingdan", params);
		assertEquals("西湖文化广场", order.get("dizhijc"));
		assertEquals("3楼302", order.get("dizhimx"));
		assertEquals(30L, order.get("songhuosc"));

		// ShadowMediaPlayer needs MediaInfo registered for a data source before a player can use
		// it. Here the raw sample gets a duration of 500 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ a.getPackageName() + "/" + R.raw.sample1), new ShadowMediaPlayer.MediaInfo(500, 0));
		// Creating the waiting screen is enough for it to record the order as lastOrderId.
		Robolectric.buildActivity(OrderWaitingActivity.class, waiting).create();
		assertEquals(orderNo, ConfigMdl.getVal("lastOrderId"));
	}

	@Test
	public void voiceOrderPlaysThenUploadsTheRecordingAndIsSubmitted() throws Exception {
		SendOrderActivity a = start("2");
		assertEquals(View.VISIBLE, a.playLayout.getVisibility());
		assertEquals("3 ''", a.soundLengthTextView.getText().toString());
		// Registers the recording with a duration of 700 ms, so clicking play can start a player
		// on that path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.getIntent().getStringExtra(
				"recordingPath")), new ShadowMediaPlayer.MediaInfo(700, 0));
		a.playLayout.performClick();
		// Clicking play starts the animation on imageView1.
		assertTrue(((AnimationDrawable) ((ImageView) a.findViewById(R.id.imageView1))
				.getDrawable()).isRunning());

		Intent waiting = confirm(a, "3楼302");
		assertEquals(OrderWaitingActivity.class.getName(), waiting.getComponent().getClassName());
		assertTrue(waiting.getStringExtra("OrderID").length() > 0);
	}

	@Test
	public void emptyOrTooLongAddressIsRefused() {
		SendOrderActivity a = start("1");
		a.confirmSendOrderBtn.performClick();
		assertEquals("详细楼层、房号不能为空", ShadowToast.getTextOfLatestToast());
		// new char[129] is all '\0', so replacing that gives 129 copies of 号, one length the
		// screen refuses as too long.
		a.positionEditText.setText(new String(new char[129]).replace('\0', '号'));
		a.confirmSendOrderBtn.performClick();
		assertEquals("详细楼层、房号输入过长", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void refusedUploadReenablesTheButton() throws Exception {
		SendOrderActivity a = start("2");
		// An SKey made from a different password than the one used to sign in makes the server
		// refuse. For a voice order the failure comes at upload, so the toast differs from the
		// text-order case below.
		ConfigMdl.saveVal("SKey", XNService.genSKey("654321"));
		assertNull(confirm(a, "3楼302"));
		assertEquals("提交订单失败", ShadowToast.getTextOfLatestToast());
		// On failure the button label is restored, spaces included.
		assertEquals("确     定", a.confirmSendOrderBtn.getText().toString());
	}

	@Test
	public void failedSubmitReenablesTheButton() throws Exception {
		SendOrderActivity a = start("1");
		ConfigMdl.saveVal("SKey", XNService.genSKey("654321"));
		assertNull(confirm(a, "3楼302"));
		assertEquals("没联网!随叫随到无法应答!", ShadowToast.getTextOfLatestToast());
		assertEquals("确     定", a.confirmSendOrderBtn.getText().toString());
	}

	@Test
	public void replacedSessionGoesToLogin() throws Exception {
		SendOrderActivity a = start("1");
		String olderToken = ConfigMdl.getVal("TokenStr");
		signIn(PHONE, "123456");
		// Restoring the token from before the second sign-in leaves a session the server has
		// replaced. The confirm then leads to LoginActivity.
		ConfigMdl.saveVal("TokenStr", olderToken);
		Intent login = confirm(a, "3楼302");
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
	}
}
