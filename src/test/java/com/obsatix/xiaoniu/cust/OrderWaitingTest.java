/*
 * Tests the waiting screen shown after an order is sent: shops on the map, the countdown, polling
 * by CustomerOrderWaitService until a shop accepts, time-out and resend, giving up, cancelling
 * with Back, and the side menu. sendOrder() recreates what earlier screens leave in ConfigMdl and
 * SystemParameter, fetches the nearby shops and submits a fresh order; open() then starts the
 * screen with the extras SendOrderActivity passes. Only the polling test binds a real service, and
 * stopPolling() destroys it after each test. Countdown and polling advance with the main looper's
 * clock through ShadowLooper.idleMainLooper.
 */
package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.cust.service.CustomerOrderWaitService;

/** The waiting screen after an order was sent. */
public class OrderWaitingTest extends ServerTestBase {

	/**
	 * Used to build intents and to reach the shadow application that records started services and
	 * popup windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only when open(true) binds the service; kept so stopPolling can destroy it after the
	 * test.
	 */
	private ServiceController<CustomerOrderWaitService> service;
	/**
	 * Order number from submitOrder(); one test replaces it before open() with a number the server
	 * does not hold.
	 */
	private String orderId;
	/**
	 * JSON text of the nearby shop list, passed to the screen and expected back unchanged in the
	 * saved keys and in the give-up intent.
	 */
	private String shopStr;

	@Before
	public void sendOrder() throws Exception {
		// The screen's own calls answer inline; the poll runs on its service's timer.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.sample1), new ShadowMediaPlayer.MediaInfo(500, 0));
		signIn(PHONE, "123456");
		// What Home and the order screens leave behind: the delivery point, the shops near it, the parameters.
		ConfigMdl.saveVal("lastLatitude", "30274100");
		ConfigMdl.saveVal("lastLongtitude", "120155100");
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("jingdu", 120.1551);
		p.put("weidu", 30.2741);
		shopStr = ((JSONArray) ((JSONObject) XNService.reqGk("getFujinsdlb", p)).get("shangdianlb")).toJSONString();
		SystemParameter.parse((JSONObject) XNService.reqGk("getXitongcs", new LinkedHashMap<String, Object>()));
		orderId = submitOrder();
	}

	@After
	public void stopPolling() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Opens the screen as SendOrderActivity does; with poll, the order's service answers the bind. */
	private OrderWaitingActivity open(boolean poll) {
		if (poll) {
			service = Robolectric.buildService(CustomerOrderWaitService.class).create();
			// The binder must be registered before the activity is set up, because the bind
			// happens while the screen opens and would otherwise get no service.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomerOrderWaitService.class),
					service.get().onBind(new Intent()));
		}
		Intent intent = new Intent(app, OrderWaitingActivity.class);
		intent.putExtra("OrderID", orderId);
		intent.putExtra("shopStr", shopStr);
		intent.putExtra("addrDetails", "3楼");
		intent.putExtra("province", "浙江省");
		intent.putExtra("city", "杭州市");
		intent.putExtra("OrderSendType", "firstSend");
		intent.putExtra("isFirstPlay", true);
		return Robolectric.buildActivity(OrderWaitingActivity.class, intent).setup().get();
	}

	private static String text(OrderWaitingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int secondsLeft(OrderWaitingActivity a) {
		// Strips every non-digit from the countdown text, so whatever label surrounds the number
		// is ignored.
		return Integer.parseInt(text(a, R.id.textTimeLeft).replaceAll("\\D", ""));
	}

	private static void clickInPopup(int id) {
		// The latest popup of the whole application is used because the give-up and resend
		// confirmations open as PopupWindows, not dialogs.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void shopsAndCountdownThenPollingUntilAShopAccepts() throws Exception {
		final OrderWaitingActivity a = open(true);
		assertEquals(CustomerOrderWaitService.class.getName(), shadowOf(app).getNextStartedService().getComponent()
				.getClassName());
		assertEquals(orderId, ConfigMdl.getVal("lastOrderId"));
		assertEquals(shopStr, ConfigMdl.getVal("lastShopStr"));
		assertEquals("firstSend", ConfigMdl.getVal("lastSendType"));
		MapView map = (MapView) a.findViewById(R.id.bmapsView);
		// The first overlay holds the customer's position plus five shops, six items in all.
		assertEquals(6, ((ItemizedOverlay<?>) map.getOverlays().get(0)).size());// 我的位置和5家商店
		assertEquals("附近2500米的商店已推送0家", text(a, R.id.textNotifiedNum));
		int left = secondsLeft(a);
		// The countdown starts near 180 seconds; the two-second margin allows for time passing
		// between submitting and reading.
		assertTrue(String.valueOf(left), left >= 178 && left <= 180);
		ShadowLooper.idleMainLooper(10, SECONDS);
		// After ten looper seconds the count is exactly ten lower, so it follows the looper clock
		// rather than the wall clock.
		assertEquals(left - 10, secondsLeft(a));

		// The notified count reaches five once polling has run; accepting only then makes a later
		// poll see the acceptance.
		waitFor(() -> text(a, R.id.textNotifiedNum).equals("已推送5家商店，马上就有应答啦"));
		server.acceptOrder(orderId, "SD003");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAcceptedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("dingDanBH"));
		assertEquals("SD003", next.getStringExtra("shangdianbh"));
		// The accepting shop's position arrives as integer extras for OrderAcceptedActivity.
		assertEquals(30272500, next.getIntExtra("weidu", 0));
		assertEquals(120160200, next.getIntExtra("jingdu", 0));
		assertTrue(a.isFinishing());
		// An empty lastOrderId after acceptance means there is no open order left to return to.
		assertEquals("", ConfigMdl.getVal("lastOrderId"));
	}

	@Test
	public void timeOutThenResendWidensTheRangeAndRestartsTheCountdown() throws Exception {
		OrderWaitingActivity a = open(false);
		// 181 seconds runs past the 180-second countdown.
		ShadowLooper.idleMainLooper(181, SECONDS);
		assertEquals("发送超时", text(a, R.id.titleOrderWaitingTextView));
		View resend = a.findViewById(R.id.resendOrderBtn);
		assertEquals(View.VISIBLE, resend.getVisibility());

		resend.performClick();
		clickInPopup(R.id.sureGiveUp);
		waitFor(() -> "重新提交订单成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("重新发送中", text(a, R.id.titleOrderWaitingTextView));
		// The resend doubles the range from 2500 to 5000 metres and resets the notified count to
		// 0.
		assertEquals("附近5000米的商店已推送0家", text(a, R.id.textNotifiedNum));
		assertEquals(View.GONE, resend.getVisibility());
		assertEquals("reSend", ConfigMdl.getVal("lastSendType"));
		int left = secondsLeft(a);
		// The new countdown restarts from 180, checked with a one-second margin.
		assertTrue(String.valueOf(left), left >= 179 && left <= 180);
	}

	@Test
	public void timeOutWithNoSavedPosition() throws Exception {
		// With the saved point removed, the time-out path must still set the title.
		ConfigMdl.deleteKey("lastLatitude");
		ConfigMdl.deleteKey("lastLongtitude");
		OrderWaitingActivity a = open(false);
		ShadowLooper.idleMainLooper(181, SECONDS);
		assertEquals("发送超时", text(a, R.id.titleOrderWaitingTextView));
	}

	@Test
	public void resubmitOfAnOrderTheServerNoLongerHasGoesHome() throws Exception {
		// The server holds no order with this number, so the resubmit gets the not-found answer
		// and goes to HomeActivity.
		orderId = "202501010000009999";
		OrderWaitingActivity a = open(false);
		ShadowLooper.idleMainLooper(181, SECONDS);
		a.findViewById(R.id.resendOrderBtn).performClick();
		clickInPopup(R.id.sureGiveUp);
		waitFor(() -> "订单已经不存在,请重新下单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void resubmitAfterAShopTookItOpensTheAcceptedOrder() throws Exception {
		OrderWaitingActivity a = open(false);
		ShadowLooper.idleMainLooper(181, SECONDS);
		// The shop accepts after the time-out but before the resubmit, so the resubmit reports the
		// acceptance instead of sending again.
		server.acceptOrder(orderId, "SD001");
		a.findViewById(R.id.resendOrderBtn).performClick();
		clickInPopup(R.id.sureGiveUp);
		waitFor(() -> "订单已经被受理".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAcceptedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("dingDanBH"));
	}

	@Test
	public void giveUpCancelsAndReturnsToTheOrderForm() throws Exception {
		OrderWaitingActivity a = open(false);
		// Giving up is confirmed in a popup; on success the customer returns to SendOrderActivity
		// with the form extras the screen was opened with.
		a.findViewById(R.id.giveLayout).performClick();
		clickInPopup(R.id.sureGiveUp);
		waitFor(() -> "放弃订单成功...".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SendOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(shopStr, next.getStringExtra("shopStr"));
		assertEquals("3楼", next.getStringExtra("addrDetails"));
		assertEquals("杭州市", next.getStringExtra("city"));
		assertEquals("", ConfigMdl.getVal("lastOrderId"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelAfterAShopTookItOpensTheAcceptedOrder() throws Exception {
		OrderWaitingActivity a = open(false);
		server.acceptOrder(orderId, "SD002");
		// Back asks for confirmation in an AlertDialog; since SD002 has already accepted, the
		// cancel is refused and the accepted screen opens.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "对不起，晚了一步！已有商家接单啦！".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAcceptedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("dingDanBH"));
	}

	@Test
	public void sideMenuAndSharePopup() throws Exception {
		OrderWaitingActivity a = open(false);
		a.findViewById(R.id.menuOrderWaitingLayout).performClick();
		View menu = a.findViewById(R.id.slideMenu);
		assertTrue(menu.isShown());
		ListView items = (ListView) menu.findViewById(android.R.id.list);
		// The click position selects the menu entry: 2 opens MyInfoActivity with a flag naming
		// this screen and closes the menu.
		items.performItemClick(null, 2, 2);// 个人信息
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("OrderWaitingActivity", next.getStringExtra("flag"));
		assertFalse(menu.isShown());

		a.findViewById(R.id.menuOrderWaitingLayout).performClick();
		items.performItemClick(null, 4, 4);// 分享
		PopupWindow share = shadowOf(app).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// Choosing a share target closes the share popup with no toast, and the menu stays open
		// until the share popup's cancel button closes it.
		share.getContentView().findViewById(R.id.weixin).performClick();
		assertFalse(share.isShowing());
		shadowOf(a.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());// 分享成功不提示
		assertTrue(menu.isShown());
		items.performItemClick(null, 4, 4);
		clickInPopup(R.id.cancleShareBtn);
		assertFalse(menu.isShown());
	}
}
