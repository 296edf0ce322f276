/*
 * Covers the points screen: the current balance, the three-gift exchange list, the exchange flow
 * to a saved address, and the points and exchange histories. open() waits until the loading dialog
 * has closed and three gift rows are laid out; exchange() taps a row's button, and
 * exchangeAndConfirm() waits for the recipient and the address list before pressing yes. Server
 * state is read back with XNService.reqGk, so the tests check both what the screen shows and what
 * was stored. PHONE starts with 440 points and gift row 0 costs 300, as the drop to 140 shows.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.service.XNService;

public class MyPointsTest extends ServerTestBase {

	private MyPointsActivity open() throws Exception {
		final MyPointsActivity activity = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
		// Both conditions are needed: the dialog closes when the request ends, but the gift rows
		// exist as children only after layout.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && gifts(activity).getChildCount() == 3);
		return activity;
	}

	private static ListView gifts(MyPointsActivity activity) {
		return (ListView) activity.findViewById(R.id.listViewPointsExchange);
	}

	private static String text(MyPointsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the exchange button of a gift row. */
	private static void exchange(MyPointsActivity activity, int row) {
		// getChildAt takes an index among visible rows, so the row must be on screen; idling runs
		// what the click posts, such as the confirm panel or a toast.
		gifts(activity).getChildAt(row).findViewById(R.id.btnToExchange).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Exchanges a gift to the first saved address once the recipient and the addresses are in. */
	private static void exchangeAndConfirm(final MyPointsActivity activity, int row) throws Exception {
		exchange(activity, row);
		final ListView addresses = (ListView) activity.findViewById(android.R.id.list);
		// Pressing yes before the recipient and a laid-out address row exist would leave no
		// address to send; the first saved address starts checked, as
		// scrolledAddressRowsShowTheirOwnCheck asserts.
		waitFor(() -> text(activity, R.id.textPointsExchangeRecipient).length() > 0
				&& addresses.getCount() > 0 && addresses.getChildCount() > 0);
		activity.findViewById(R.id.btnMyPointsExchangeYes).performClick();
	}

	/** Shows the points history page; the exchange history page stays beside it. */
	private static void showHistories(MyPointsActivity activity) {
		activity.findViewById(R.id.textPointsHistory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void balanceGiftsAndHistories() throws Exception {
		signIn(PHONE, "123456");
		final MyPointsActivity activity = open();

		assertEquals("440", text(activity, R.id.currentPoints));
		TextView gift = (TextView) gifts(activity).getChildAt(0).findViewById(R.id.giftDesc);
		assertEquals("保温杯", gift.getText().toString());
		final ImageView image = (ImageView) gifts(activity).getChildAt(0).findViewById(R.id.giftImage);
		waitFor(() -> image.getDrawable() != null);

		showHistories(activity);
		final ListView exchanges = (ListView) activity.findViewById(R.id.listViewExchangeHistory);
		final ListView ledger = (ListView) activity.findViewById(R.id.listViewPointsHistory);
		waitFor(() -> exchanges.getAdapter() != null && ledger.getAdapter() != null);
		assertEquals(1, exchanges.getAdapter().getCount());
		View row = exchanges.getAdapter().getView(0, null, exchanges);
		assertEquals("使用80分", ((TextView) row.findViewById(R.id.points)).getText().toString());
		assertEquals(4, ledger.getAdapter().getCount());
		row = ledger.getAdapter().getView(0, null, ledger);
		assertEquals("-80", ((TextView) row.findViewById(R.id.points)).getText().toString());
		row = ledger.getAdapter().getView(3, null, ledger);
		assertEquals("+500", ((TextView) row.findViewById(R.id.points)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.nopointshistory).getVisibility());
	}

	@Test
	public void exchangeLowersTheBalanceAndAStaleBalanceIsRefused() throws Exception {
		signIn(PHONE, "123456");
		final MyPointsActivity activity = open();
		// A second instance opened now keeps showing 440 after the first one spends points, which
		// models a page left open from before the exchange.
		final MyPointsActivity stale = open();

		exchangeAndConfirm(activity, 0);
		waitFor(() -> text(activity, R.id.currentPoints).equals("140"));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Null means the confirm panel was removed once the exchange succeeded.
		assertNull(activity.findViewById(R.id.btnMyPointsExchangeYes));

		JSONObject done = (JSONObject) ((JSONArray) XNService.reqGk("getJifendhdlb",
				new LinkedHashMap<String, Object>())).get(0);
		assertEquals("保温杯", done.get("xiangmumc"));
		assertEquals("浙江省杭州市下城区中山北路578号西湖文化广场", done.get("shouhuodz"));
		assertEquals("王小明", done.get("shouhuoren"));

		// 另一页还显示兑换前的 440 分：服务器拒绝，积分不变
		assertEquals("440", text(stale, R.id.currentPoints));
		// The client lets this exchange through because its shown 440 exceeds 300, so the refusal
		// comes from the server, which now holds 140.
		exchangeAndConfirm(stale, 0);
		waitFor(() -> "积分余额不足或收货信息错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(140L, XNService.reqGk("getJifen", new LinkedHashMap<String, Object>()));
	}

	@Test
	public void aFirstExchangeHidesTheNoHistoryHint() throws Exception {
		signIn("13800000002", "123456");
		final MyPointsActivity activity = open();
		showHistories(activity);
		waitFor(() -> activity.findViewById(R.id.noexchangehistory).getVisibility() == View.VISIBLE);

		exchangeAndConfirm(activity, 2);
		final ListView exchanges = (ListView) activity.findViewById(R.id.listViewExchangeHistory);
		waitFor(() -> exchanges.getAdapter() != null && exchanges.getAdapter().getCount() == 1);
		// This customer is left with 20 points after exchanging gift row 2.
		assertEquals("20", text(activity, R.id.currentPoints));
		assertEquals(View.GONE, activity.findViewById(R.id.noexchangehistory).getVisibility());
	}

	@Test
	public void aBalanceShownAsWaitRefusesTheExchange() throws Exception {
		signIn(PHONE, "123456");
		final MyPointsActivity activity = open();
		// getJifen's -1 shows the wait text
		((TextView) activity.findViewById(R.id.currentPoints)).setText("敬请期待");
		// Replacing the balance text directly exercises the client-side check without the server
		// returning -1.
		exchange(activity, 2);
		assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());
	}

	private static int check(ListView list, int position) {
		// ListView children exist only for visible rows, so the adapter position is shifted by the
		// first visible position; getCreatedFromResId tells which drawable resource the check
		// image came from.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return shadowOf(((ImageView) row.findViewById(R.id.imageAddressChecked)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void scrolledAddressRowsShowTheirOwnCheck() throws Exception {
		signIn(PHONE, "123456");
		final MyPointsActivity activity = open();
		exchange(activity, 2);
		final ListView addresses = (ListView) activity.findViewById(android.R.id.list);
		waitFor(() -> addresses.getChildCount() > 0);
		assertEquals(R.drawable.obsatix_checked_yes, check(addresses, 0));

		// two rows fit: the third one reuses the first one's view
		addresses.scrollListBy(addresses.getHeight());
		// Scrolling by one list height moves two rows off screen, so row 2 reuses row 0's view; it
		// must still show unchecked, which proves the adapter sets the image for every row it
		// binds.
		assertEquals(R.drawable.obsatix_checked_no, check(addresses, 2));
		// Tapping row 2 moves the check to it, so after scrolling back row 0 must show unchecked.
		addresses.performItemClick(addresses.getChildAt(2 - addresses.getFirstVisiblePosition()), 2, 0);
		assertEquals(R.drawable.obsatix_checked_yes, check(addresses, 2));
		addresses.scrollListBy(-addresses.getHeight());
		assertEquals(R.drawable.obsatix_checked_no, check(addresses, 0));
	}

	@Test
	public void newCustomerHasNoHistoryAndTooFewPoints() throws Exception {
		server.addCustomer("13900000002", "123456");
		signIn("13900000002", "123456");
		final MyPointsActivity activity = open();

		// A new customer has 0 points, so the client refuses gift row 2 before any confirm panel
		// opens.
		assertEquals("0", text(activity, R.id.currentPoints));
		exchange(activity, 2);
		assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.btnMyPointsExchangeYes));

		showHistories(activity);
		waitFor(() -> activity.findViewById(R.id.noexchangehistory).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.nopointshistory).getVisibility() == View.VISIBLE);
		assertEquals("暂无记录", text(activity, R.id.noexchangehistory));
		// The two empty hints differ: the exchange history shows no records, while the points
		// history shows the wait text.
		assertEquals("敬请期待", text(activity, R.id.nopointshistory));
	}
}
