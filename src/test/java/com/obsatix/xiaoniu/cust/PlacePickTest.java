/*
 * Exercises the address picker and the address editor against the test server. Setup signs in and
 * stores two different positions: a located point in degrees under longtitude and latitude, and a
 * last-chosen place under the last* keys as whole numbers of degrees times a million. Because they
 * differ, a test can tell which one the picker reports. openPicker builds
 * InputDeliveryAddrActivity and returns it only after its list holds the current, recent and
 * nearby row kinds. The editor test chains the two screens by hand: the editor's started intent
 * opens the picker, and the picker's result intent is fed back to the editor.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;

public class PlacePickTest extends ServerTestBase {

	@Before
	public void signedInAndLocated() {
		// A session is needed for the editor test, whose save is read back from the server with
		// getYushedzlb.
		signIn(PHONE, "123456");
		// 定位点与地图上选的点不同
		ConfigMdl.saveVal("longtitude", "120.1551");
		ConfigMdl.saveVal("latitude", "30.2741");
		// 120161800 and 30278600 are 120.1618 and 30.2786 times a million, the same place that the
		// editor test passes as jingdu and weidu.
		ConfigMdl.saveVal("lastLongtitude", "120161800");
		ConfigMdl.saveVal("lastLatitude", "30278600");
		ConfigMdl.saveVal("lastAddressName", "西湖文化广场");
		ConfigMdl.saveVal("lastAddress", "浙江省杭州市下城区中山北路578号");
		// 之前从首页的“家”打开过地址页
		DeliveryAddressActivity.AddHomeOrWorkFlag = "isAddHomeOrWork";
	}

	/**
	 * Scans every row for one whose image entry equals the drawable id. The int is autoboxed to
	 * Integer, so a row matches only if it holds an Integer of the same value. A row without an
	 * image entry would throw NullPointerException.
	 */
	private static boolean has(InputDeliveryAddrActivity a, int image) {
		for (Map<String, Object> row : a.addressListData) {
			if (row.get("image").equals(image)) {
				return true;
			}
		}
		return false;
	}

	private static InputDeliveryAddrActivity openPicker(Intent intent) throws Exception {
		InputDeliveryAddrActivity a = Robolectric.buildActivity(InputDeliveryAddrActivity.class, intent).setup().get();
		// Rows of different kinds can arrive at different times, so callers only ever see a list
		// that already has all three kinds.
		waitFor(() -> has(a, R.drawable.current_address) && has(a, R.drawable.record_address)
				&& has(a, R.drawable.lbs_around_add));
		return a;
	}

	/**
	 * Clicks by position with no row view and uses the position as the id as well, so the click
	 * depends only on the order of addressListData.
	 */
	private static void tap(InputDeliveryAddrActivity a, int position) {
		((ListView) a.findViewById(R.id.delivery_Address)).performItemClick(null, position, position);
	}

	/**
	 * Extras must come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
	 * when the last key is read with no value after it.
	 */
	private static DeliveryAddressActivity openEditor(String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(DeliveryAddressActivity.class, intent).setup().get();
	}

	@Test
	public void listsCurrentSavedRecentAndNearbyAndOpensHomeOnTheCurrentAddress() throws Exception {
		InputDeliveryAddrActivity a = openPicker(new Intent());
		assertEquals(true, has(a, R.drawable.home_address) && has(a, R.drawable.business_address)
				&& has(a, R.drawable.around_address));
		// Finds the index of the current-address row. openPicker guarantees that such a row
		// exists; without one the loop would run off the list.
		int current = 0;
		while (!a.addressListData.get(current).get("image").equals(R.drawable.current_address)) {
			current++;
		}
		tap(a, current);
		// The current row reports the last* place, not the located point: the name 西湖文化广场 and
		// 30278600 and 120161800 as longs, which are the values stored in setup.
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("西湖文化广场", home.getStringExtra("Name"));
		assertEquals(30278600L, home.getLongExtra("Latitude", 0));
		assertEquals(120161800L, home.getLongExtra("Longitude", 0));
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void pickAPlaceKeepsTheTypedDetailAndSaveSendsTheFields() throws Exception {
		// Opens the editor on an existing record whose mingxi is 3号楼1201. The test then types 5楼
		// over it, so the saved mingxi shows that the typed text wins.
		DeliveryAddressActivity edit = openEditor("caozuolx", "1", "bianhao", "1", "biaoqian", "家",
				"jiancheng", "西湖文化广场", "dizhi", "浙江省杭州市下城区中山北路578号", "mingxi", "3号楼1201",
				"jingdu", "120.1618", "weidu", "30.2786");
		((EditText) edit.findViewById(R.id.dizhi_input)).setText("5楼");
		edit.findViewById(R.id.addressLayout).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		// The editor asks for the picker with startType 1. The same intent is passed to openPicker
		// and later to receiveResult.
		assertEquals(1, pick.getIntExtra("startType", 0));

		InputDeliveryAddrActivity picker = openPicker(pick);
		((EditText) picker.findViewById(R.id.addressKeyword)).setText("武林");
		// Advances the main looper by 500 ms after typing, so work that the keyword change posted
		// within that time runs before the wait on results.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitFor(() -> picker.addressListData.size() > 0 && "武林广场".equals(picker.addressListData.get(0).get("name")));
		tap(picker, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not pass results between activities by itself. receiveResult hands the
		// picker's result to the editor and needs the same intent the editor started.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("武林广场", ((TextView) edit.findViewById(R.id.textAddressDetail)).getText().toString());
		assertEquals("5楼", ((EditText) edit.findViewById(R.id.dizhi_input)).getText().toString());

		edit.findViewById(R.id.rateSubmitButton).performClick();
		waitFor(() -> edit.isFinishing());
		// The first entry of the server's list is the record just saved. Its weidu 30.2754 appears
		// locally as homeLatitude 30275400, again scaled by a million.
		JSONObject home = (JSONObject) ((JSONArray) XNService.reqGk("getYushedzlb", new LinkedHashMap<String, Object>())).get(0);
		assertEquals("家", home.get("biaoqian"));
		assertEquals("武林广场", home.get("jiancheng"));
		assertEquals("浙江省杭州市下城区武林路12号", home.get("dizhi"));
		assertEquals("5楼", home.get("mingxi"));
		assertEquals(30.2754, (Double) home.get("weidu"), 1e-6);
		assertEquals("武林广场", ConfigMdl.getVal("homeAddressName"));
		assertEquals("30275400", ConfigMdl.getVal("homeLatitude"));
	}

	@Test
	public void saveWithAnEmptyFieldIsRefused() {
		// No detail text and zero coordinates. The editor checks the detail first and the picked
		// place second, so the first click reports the missing detail and only the second click
		// reports the missing address.
		DeliveryAddressActivity edit = openEditor("caozuolx", "1", "bianhao", "4", "biaoqian", "changyongdz",
				"jingdu", "0.000000", "weidu", "0.000000");
		edit.findViewById(R.id.rateSubmitButton).performClick();
		assertEquals("请填写详细送货地址", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.dizhi_input)).setText("东门");
		edit.findViewById(R.id.rateSubmitButton).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		// Refused saves leave the editor open.
		assertFalse(edit.isFinishing());
	}
}
