/*
 * Opens the accepted-order screen with the extras the waiting screen passes, then checks what it
 * loads from the server and where each button leads. ORDER is the seeded order that shop SD001 has
 * accepted. The first test supplies the delivery point and the shop's position; the second omits
 * both to show the screen still loads.
 */
package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

/** The accepted order and where it leads. */
public class OrderAcceptedTest extends ServerTestBase {

	private static final String ORDER = "202503201910450004";// 好邻居便利店 SD001 已受理

	private static String text(OrderAcceptedActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsFromTheServerAndTheWaysOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registered so the shadow MediaPlayer can prepare this raw sound if the screen plays it
		// on opening.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.sample2), new ShadowMediaPlayer.MediaInfo(500, 0));
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("longtitude", "120.1551");
		ConfigMdl.saveVal("latitude", "30.2741");
		// As the waiting screen opens it when a shop accepts.
		Intent intent = new Intent(app, OrderAcceptedActivity.class);
		intent.putExtra("dingDanBH", ORDER);
		intent.putExtra("shangdianbh", "SD001");
		// The shop's position is passed as integers, the decimal degrees scaled by a million;
		// together with the saved decimal position they give the 712 m distance asserted below.
		intent.putExtra("jingdu", 120159800);
		intent.putExtra("weidu", 30275200);
		intent.putExtra("isFirstPlay", true);
		final OrderAcceptedActivity a = Robolectric.buildActivity(OrderAcceptedActivity.class, intent).setup().get();
		waitFor(() -> text(a, R.id.shopMingChen).length() > 0);
		assertEquals("好邻居便利店", text(a, R.id.shopMingChen));
		assertEquals("距离：712米", text(a, R.id.shopJuLi));
		assertEquals("受理：03月20日 19:11:30", text(a, R.id.shouLiSJ));
		String lishi = text(a, R.id.liShi);
		assertTrue(lishi, lishi.matches("历时：\\d+:\\d\\d:\\d\\d"));
		// Elapsed time is read from the real clock, so a real second must pass before the looper
		// is idled one second for the display tick; the text must then differ.
		Thread.sleep(1000);// 历时按真实时钟算
		ShadowLooper.idleMainLooper(1, SECONDS);
		assertNotEquals(lishi, text(a, R.id.liShi));
		List<Overlay> overlays = ((MapView) a.findViewById(R.id.bmapsView)).getOverlays();
		// The last overlay holds two items.
		assertEquals(2, ((ItemizedOverlay<?>) overlays.get(overlays.size() - 1)).size());// 送货地点和商店

		a.findViewById(R.id.imageCallIcon).performClick();
		// The call goes through a confirm dialog; idling after the positive button runs the posted
		// work that starts the ACTION_CALL intent for the shop's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(a.getMainLooper()).idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000011", call.getDataString());

		a.findViewById(R.id.viewshangdian).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("SD001", shop.getStringExtra("ShangDianBH"));
		a.findViewById(R.id.buttonReceivedOrder).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals(ORDER, rate.getStringExtra("dingdanbh"));
		a.findViewById(R.id.OrderAcceptedBreakAppointment).performClick();
		Intent broken = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderBrokenActivity.class.getName(), broken.getComponent().getClassName());
		assertEquals(ORDER, broken.getStringExtra("dingDanBH"));
	}

	@Test
	public void opensWithoutALocationFix() throws Exception {
		signIn(PHONE, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAcceptedActivity.class);
		intent.putExtra("dingDanBH", ORDER);
		final OrderAcceptedActivity a = Robolectric.buildActivity(OrderAcceptedActivity.class, intent).setup().get();
		waitFor(() -> text(a, R.id.shopMingChen).length() > 0);
		assertEquals("好邻居便利店", text(a, R.id.shopMingChen));
	}
}
