package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

/**
 * Checks ShipAddressActivity: a typed keyword lists nearby places, and a chosen one can be
 * returned to HomeActivity. Setup stores a located point in degrees before building the screen, so
 * the point is there from the first lifecycle call. No sign-in is done here.
 */
public class ShipAddressTest extends ServerTestBase {

	/**
	 * Built afresh before each test.
	 */
	private ShipAddressActivity activity;

	@Before
	public void located() {
		ConfigMdl.saveVal("longtitude", "120.1551");
		ConfigMdl.saveVal("latitude", "30.2741");
		activity = Robolectric.buildActivity(ShipAddressActivity.class).setup().get();
	}

	@Test
	public void searchNearbyPickOneAndReturnItToHome() throws Exception {
		EditText input = (EditText) activity.findViewById(R.id.inputShipAddr);
		input.setText("武林");
		ListView around = (ListView) activity.findViewById(R.id.aroundShipAddress);
		// Search results arrive asynchronously, so the list is read only once it has rows.
		waitFor(() -> around.getChildCount() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.aroundShipLayout).getVisibility());

		around.performItemClick(around.getChildAt(0), 0, 0);
		// Picking a nearby place puts its full address into the input and shows the
		// existedShipAddress view.
		assertEquals("浙江省杭州市下城区武林路12号", input.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.existedShipAddress).getVisibility());

		activity.findViewById(R.id.ship_address_return).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("武林广场", home.getStringExtra("Name"));
		// 30275400 and 120160300 are the place's coordinates in degrees times a million.
		assertEquals(30275400L, home.getLongExtra("Latitude", 0));
		assertEquals(120160300L, home.getLongExtra("Longitude", 0));
	}

	@Test
	public void returnWithoutAChoiceAsksForOneAndStays() {
		activity.findViewById(R.id.ship_address_return).performClick();
		// Returning with nothing chosen only shows a toast, with no start and no finish.
		assertEquals("请选择返回的送货地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
