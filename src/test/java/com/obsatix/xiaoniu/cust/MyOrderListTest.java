/*
 * Checks the signed-in customer's order list: orders grouped under sticky status headers, the
 * per-status counts, item clicks that open the screen matching each status, loading of later pages
 * on pull-up, and the switch to login when the session was replaced. open() builds the activity
 * and waits until the adapter holds its first page. header() and pullUp() reproduce what the list
 * shows and what a finger does, so StickyListHeadersListView can be driven without touch events.
 * The seeded orders give four rows, one accepted and three closed, and one test adds 98 more
 * accepted orders to force a second page.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class MyOrderListTest extends ServerTestBase {

	private MyOrderListActivity open() throws Exception {
		final MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitFor(() -> activity.orderListAdapter.getCount() > 0);
		return activity;
	}

	private static String text(MyOrderListActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The header above a row, as the list shows it. */
	private static View header(StickyListHeadersListView list, int position) {
		// Each row view is a LinearLayout whose first child is the header; rows after the first of
		// a group still carry it but with visibility GONE, as the checks on positions 1 and 2
		// show.
		return ((LinearLayout) list.getAdapter().getView(position, null, list)).getChildAt(0);
	}

	/** Scrolls to the last row and stops there, as a pull-up does. */
	private static void pullUp(StickyListHeadersListView list) {
		// setSelection moves to the last row, idling lets the list settle, and the explicit
		// SCROLL_STATE_IDLE call is what makes the list consider asking for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ordersUnderTheirHeadersOpenTheirScreens() throws Exception {
		signIn(PHONE, "123456");
		MyOrderListActivity activity = open();
		StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);

		assertEquals(4, list.getCount());
		assertEquals("已受理：1", text(activity, R.id.shoulisl));
		assertEquals("爽约：1", text(activity, R.id.shuangyuesl));
		assertEquals("已关闭：3", text(activity, R.id.guanbisl));
		assertEquals("已受理", ((TextView) header(list, 0)).getText().toString());
		assertEquals("已关闭", ((TextView) header(list, 1)).getText().toString());
		assertEquals(View.VISIBLE, header(list, 1).getVisibility());
		assertEquals(View.GONE, header(list, 2).getVisibility());

		// scrolled to the closed group's second row in a short list, its header stays on top
		list.layout(0, 0, 300, 60);
		// The first layout gives the list a size before setSelection; measuring and laying out
		// again afterwards places the rows from position 2, so draw renders the pinned header over
		// them.
		list.setSelection(2);
		list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 60);
		Bitmap shot = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
		list.draw(new Canvas(shot));
		assertEquals(2, list.getFirstVisiblePosition());
		// The pixel just inside the top-left corner must have the colour asserted here, which is
		// drawn by the header kept on top.
		assertEquals(0xFFEEEEEE, shot.getPixel(1, 1));

		// A null view is passed because only position and id are used; position 0 is the accepted
		// order and position 1 the first closed one, each opening its own screen.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent accepted = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderAcceptedActivity.class.getName(), accepted.getComponent().getClassName());
		assertEquals("202503201910450004", accepted.getStringExtra("dingDanBH"));

		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent closed = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClosedOrderDetailActivity.class.getName(), closed.getComponent().getClassName());
		assertEquals("202503150742080003", closed.getStringExtra("dingDanBH"));

		final ClosedOrderDetailActivity detail = Robolectric.buildActivity(ClosedOrderDetailActivity.class, closed)
				.setup().get();
		waitFor(() -> detail.T_dingDanZT.getText().length() > 0);
		assertEquals("状态：已关闭", detail.T_dingDanZT.getText().toString());
		assertEquals("商店：联华超市庆春店", detail.T_shangDianMC.getText().toString());
		assertEquals("地址：浙江省杭州市下城区中山北路578号", detail.T_diZhi.getText().toString());
		assertEquals("提交：2025年03月15日 07:42:08", detail.T_tiJiaoSJ.getText().toString());
	}

	@Test
	public void laterPagesShowUntilThereAreNoMore() throws Exception {
		signIn(PHONE, "123456");
		// 98 more accepted orders: 102 in all, page 1 holds 101
		for (int i = 0; i < 98; i++) {
			server.acceptOrder(submitOrder(), "SD001");
		}
		final MyOrderListActivity activity = open();
		final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
		// The 4 seeded orders plus 98 make 102; the first page is expected to hold 101 of them,
		// leaving one for page 2.
		assertEquals(101, list.getCount());

		// a failed pull-up leaves the next page to ask for again
		String sKey = ConfigMdl.getVal("SKey");
		// A key generated from another value makes the server refuse the request, so the pull-up
		// ends in the offline toast; restoring the saved key lets the next pull-up ask for the
		// same page again.
		ConfigMdl.saveVal("SKey", XNService.genSKey("other"));
		pullUp(list);
		waitFor(() -> "没联网!随叫随到无法应答!".equals(ShadowToast.getTextOfLatestToast()));
		ConfigMdl.saveVal("SKey", sKey);

		pullUp(list);
		waitFor(() -> list.getCount() == 102);
		// Position 101 is the 102nd row, the oldest order, which the second page appends under the
		// closed group.
		HashMap<?, ?> last = (HashMap<?, ?>) list.getItemAtPosition(101);
		assertEquals("202503081830120001", last.get("dingDanBH"));
		assertEquals("已关闭", ((TextView) header(list, 99)).getText().toString());
		assertEquals(View.GONE, header(list, 101).getVisibility());

		// page 3 is empty: no more pages are asked for
		((TextView) activity.findViewById(R.id.shoulisl)).setText("");
		pullUp(list);
		// The count text was cleared just before, so it becomes non-empty only once the empty
		// page-3 reply has been handled and the counts redrawn.
		waitFor(() -> text(activity, R.id.shoulisl).length() > 0);
		assertEquals(102, list.getCount());
		pullUp(list);
		// After the empty page no further request is made, so the page number stays at 3.
		assertEquals(3, activity.initPageNum);
	}

	@Test
	public void sessionReplacedGoesToLogin() throws Exception {
		signIn(PHONE, "123456");
		String olderToken = ConfigMdl.getVal("TokenStr");
		// Signing in again replaces the session; putting the first token back makes the list's
		// request carry a token the server no longer accepts.
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("TokenStr", olderToken);

		final MyOrderListActivity activity = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		waitFor(() -> activity.isFinishing());
		assertEquals("您已在其他设备登录,请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
