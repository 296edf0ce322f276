/*
 * Drives the saved-address screen, UsedAddressActivity, against the test server after a password
 * sign-in. Each test opens the screen, waits for both lists to fill, then taps rows or the edit
 * toggle and checks the started intents, the toasts or the server's saved list. Server state is
 * also changed directly through XNService.reqGk between steps, so the screen can be left showing
 * an address the server no longer has.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class AddressBookTest extends ServerTestBase {

	private UsedAddressActivity activity;
	private ListView homeWork, common;

	@Before
	public void signedIn() {
		signIn(PHONE, "123456");
	}

	private void open() throws Exception {
		activity = Robolectric.buildActivity(UsedAddressActivity.class).setup().get();
		homeWork = (ListView) activity.findViewById(R.id.list_home_work_address);
		common = (ListView) activity.findViewById(R.id.list_common_use_address);
		// The rows read by the tests exist only after the adapters are filled from the server. So
		// this waits for exactly two home/work rows and at least one common row.
		waitFor(() -> homeWork.getChildCount() == 2 && common.getChildCount() > 0);
	}

	private static void tap(ListView list, int position) {
		// performItemClick needs the row view, its position and an id, and the position is passed
		// again as the id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 删除一个地址，如同在另一台设备上 */
	private static Object delete(int bianhao) throws Exception {
		// LinkedHashMap keeps caozuolx ahead of bianhao when the parameters are iterated.
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("caozuolx", 2);
		p.put("bianhao", bianhao);
		return XNService.reqGk("setYushedz", p);
	}

	private static JSONArray saved() throws Exception {
		// The cast assumes getYushedzlb replies with a JSONArray, and it throws ClassCastException
		// if it does not.
		return (JSONArray) XNService.reqGk("getYushedzlb", new LinkedHashMap<String, Object>());
	}

	@Test
	public void listsHomeWorkAndCommonAndOpensTheEditor() throws Exception {
		// Removing bianhao 2 before opening leaves the second home/work row empty. That row
		// therefore shows a blank roadAddress with its hint.
		delete(2);
		open();
		View home = homeWork.getChildAt(0), work = homeWork.getChildAt(1);
		assertEquals("西湖文化广场(3号楼1201)", text(home, R.id.detailAddress));
		assertEquals("", text(work, R.id.roadAddress));
		assertEquals("点击设置地址", ((TextView) work.findViewById(R.id.roadAddress)).getHint().toString());
		assertEquals("庆春广场(东门)", text(common.getChildAt(0), R.id.detailAddress));

		tap(homeWork, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeliveryAddressActivity.class.getName(), edit.getComponent().getClassName());
		// The extras are strings even for numbers, for example bianhao "1" and weidu "30.2786".
		assertEquals("1", edit.getStringExtra("bianhao"));
		assertEquals("西湖文化广场", edit.getStringExtra("jiancheng"));
		assertEquals("3号楼1201", edit.getStringExtra("mingxi"));
		assertEquals("30.2786", edit.getStringExtra("weidu"));

		tap(homeWork, 1);
		assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("bianhao"));

		// The add button starts the same editor with a fresh bianhao rather than one taken from a
		// list row.
		activity.findViewById(R.id.addCommonAddress).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals("4", add.getStringExtra("bianhao"));
		assertEquals("changyongdz", add.getStringExtra("biaoqian"));
	}

	@Test
	public void editModeDeletesTheTappedCommonAddress() throws Exception {
		open();
		TextView title = (TextView) activity.findViewById(R.id.editCommonUsedAddressText);
		// The first click turns edit mode on, the tap marks the row, and the second click ends
		// edit mode. The toast is awaited because the server's reply arrives asynchronously.
		activity.findViewById(R.id.editCommonUsedAddress).performClick();
		assertEquals("完成", title.getText().toString());
		tap(common, 0);
		activity.findViewById(R.id.editCommonUsedAddress).performClick();
		assertEquals("编辑", title.getText().toString());
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		for (Object o : saved()) {
			// bianhao comes back as a JSON number parsed as Long, so it is compared with 3L; an
			// Integer 3 would never be equal.
			assertFalse(((JSONObject) o).get("bianhao").equals(3L));
		}
	}

	@Test
	public void deleteRefusedByTheServer() throws Exception {
		open();
		// Bianhao 3 is deleted behind the open screen, so the row it still shows is gone on the
		// server and its own delete is refused.
		delete(3);
		activity.findViewById(R.id.editCommonUsedAddress).performClick();
		tap(common, 0);
		activity.findViewById(R.id.editCommonUsedAddress).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sessionReplacedGoesToLogin() throws Exception {
		// Storing the token from before a newer sign-in makes the screen's request use a replaced
		// session.
		String olderToken = ConfigMdl.getVal("TokenStr");
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("TokenStr", olderToken);
		UsedAddressActivity a = Robolectric.buildActivity(UsedAddressActivity.class).setup().get();
		waitFor(() -> a.isFinishing());
		assertEquals("请登录后再设置地址", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
