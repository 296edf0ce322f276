/*
 * Drives TextOrder_zActivity under Robolectric, with the server of ServerTestBase behind it. The
 * tests cover keyword buttons that append to the typed order, the empty and length checks, finding
 * the city from the saved position, and the hold-to-record voice order. Both kinds of order end by
 * starting SendOrderActivity with the order in its extras. Every test begins signed in with a
 * saved position. Background loads are awaited with waitFor, and each shadow's
 * getNextStartedActivity takes the intent off its queue, so a second call shows whether another
 * start followed.
 */
package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

public class TextOrderTest extends ServerTestBase {

	@Before
	public void signedInAtAPlace() {
		signIn(PHONE, "123456");
		// With no city in the intent, the first test expects the activity to turn this saved
		// position into the Hangzhou address it stores under "address".
		ConfigMdl.saveVal("lastLatitude", "30274100");
		ConfigMdl.saveVal("lastLongtitude", "120155100");
	}

	/** 首页带着所在省市进来 */
	private static TextOrder_zActivity start(boolean withCity) {
		Intent intent = new Intent().putExtra("shopStr", "SD001");
		if (withCity) {
			intent.putExtra("province", "浙江省").putExtra("city", "杭州市");
		}
		return Robolectric.buildActivity(TextOrder_zActivity.class, intent).setup().get();
	}

	/** 按下或松开录音按钮，inside 为 false 时在按钮上方松开 */
	private static void touch(View button, int action, boolean inside) {
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		float x = at[0] + button.getWidth() / 2f;
		float y = inside ? at[1] + button.getHeight() / 2f : at[1] - 50;
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant and the meta state is 0; the event is
		// recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		button.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void keywordsOfTheGeocodedCityTapIntoTheTextThatIsSent() throws Exception {
		// Parsing an empty object clears the tags to null, so the wait below only ends once the
		// activity has loaded them again.
		SystemParameter.parse(new JSONObject());
		final TextOrder_zActivity a = start(false);
		waitFor(() -> a.viewPager != null && SystemParameter.getTags() != null);
		assertEquals("浙江省杭州市下城区凤起路103号", ConfigMdl.getVal("address"));

		// The asserted text shows that ids 1000 and 1001 are the keywords 矿泉水 and 香烟, and that a
		// click appends a keyword with a comma between entries.
		a.viewPager.findViewById(1000).performClick();
		a.viewPager.findViewById(1001).performClick();
		assertEquals("矿泉水,香烟", a.goodsListEditText.getText().toString());

		a.findViewById(R.id.nextStep).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SendOrderActivity.class.getName(), next.getComponent().getClassName());
		// "1" marks a text order; the voice test below expects "2".
		assertEquals("1", next.getStringExtra("orderType"));
		assertEquals("矿泉水,香烟", next.getStringExtra("orderText"));
		// The intent carried no city, so this is the geocoded one.
		assertEquals("杭州市", next.getStringExtra("city"));
	}

	@Test
	public void emptyTextIsRefused() {
		// No wait is needed: the empty check runs on the click alone.
		TextOrder_zActivity a = start(true);
		a.findViewById(R.id.nextStep).performClick();
		assertEquals("请输入要购买的东西", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void textOverOneHundredFortyIsRefusedCountingTheKeywordSeparator() throws Exception {
		final TextOrder_zActivity a = start(true);
		waitFor(() -> a.viewPager != null);
		String text = new String(new char[137]).replace('\0', 'a');
		a.goodsListEditText.setText(text);
		// 137 + "," + "矿泉水" = 141
		a.viewPager.findViewById(1000).performClick();
		// The keyword would bring the text to 141, past the 140 limit, so the click leaves the
		// text as typed.
		assertEquals(text, a.goodsListEditText.getText().toString());

		// 137 + 4 = 141 characters with no keyword is still over 140, so nextStep refuses it as
		// well.
		a.goodsListEditText.setText(text + "aaaa");
		a.findViewById(R.id.nextStep).performClick();
		assertEquals("要买的东西输入过长", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void geocoderFailureIsTold() throws Exception {
		// Nothing listens on port 1, so the activity's request for the address fails and it shows
		// the failure toast.
		System.setProperty("xn.server", "http://127.0.0.1:1");
		start(false);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取我的位置信息失败，请检查验网络。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void holdingTheButtonRecordsAndReleasingSendsTheVoiceOrder() throws Exception {
		TextOrder_zActivity a = start(true);
		File recording = new File(Storage.getDir(a), "woyaowoyouRecording.mp3");
		touch(a.recordButton, MotionEvent.ACTION_DOWN, true);
		// Pressing the button starts recording at once, so the file already has content.
		assertTrue(recording.length() > 0);
		assertEquals(View.VISIBLE, a.recordRemainLay.getVisibility());
		// Real time passes as well as main looper time, because the looper's delayed posts drive
		// the countdown (60 − 2 = 58 seconds left) and voiceLength is asserted to be at least 2000
		// ms below.
		Thread.sleep(2100);
		ShadowLooper.idleMainLooper(2100, MILLISECONDS);
		assertTrue(a.timeRemainText.getText().toString().startsWith("剩余58秒"));

		touch(a.recordButton, MotionEvent.ACTION_UP, true);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SendOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("orderType"));
		assertEquals(recording.getAbsolutePath(), next.getStringExtra("recordingPath"));
		// voiceLength is in milliseconds, at least the 2,100 ms slept above.
		assertTrue(next.getIntExtra("voiceLength", 0) >= 2000);
		assertEquals(View.GONE, a.recordRemainLay.getVisibility());
	}

	@Test
	public void shortOrCancelledRecordingIsDropped() {
		TextOrder_zActivity a = start(true);
		File recording = new File(Storage.getDir(a), "woyaowoyouRecording.mp3");
		touch(a.recordButton, MotionEvent.ACTION_DOWN, true);
		// An immediate release counts as too short: the recording is deleted and nothing is sent.
		touch(a.recordButton, MotionEvent.ACTION_UP, true);
		assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
		assertFalse(recording.exists());

		touch(a.recordButton, MotionEvent.ACTION_DOWN, true);
		// Releasing 50 pixels above the button cancels, which also deletes the file.
		touch(a.recordButton, MotionEvent.ACTION_UP, false);
		assertEquals("取消录音！", ShadowToast.getTextOfLatestToast());
		assertFalse(recording.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theMinuteLimitFinishesTheRecordingOnce() throws Exception {
		TextOrder_zActivity a = start(true);
		touch(a.recordButton, MotionEvent.ACTION_DOWN, true);
		Thread.sleep(2100);
		// Sixty seconds of looper time reaches the recording limit, which sends the order without
		// any release.
		ShadowLooper.idleMainLooper(60000, MILLISECONDS);
		assertNotNull(shadowOf(a).getNextStartedActivity());

		touch(a.recordButton, MotionEvent.ACTION_UP, true);
		// The release after the limit must not send a second time; the intent from the limit was
		// taken off the queue above, so null here means no new start.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
