/*
 * Exercises the map home screen against the test server, with the xn.location system property set
 * to Start.LOCATION around each test. Most tests reach the screen through arrive(), which waits
 * until the address under the centre icon is shown and the serial AsyncTask queue has drained.
 * Later reads therefore see settled shops and place text. Helpers read the map centre through its
 * projection, drag the map with raw touch events and take started intents one per call.
 */
package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.search.PlaceList;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.Start;
import com.obsatix.xiaoniu.comm.Storage;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

public class HomeActivityTest extends ServerTestBase {

	private static final String NO_SHOPS = "目前周边有0家商店";

	@Before
	public void locate() {
		// Set before each test and cleared after it, so code reading xn.location sees
		// Start.LOCATION only for the duration of this class's tests.
		System.setProperty("xn.location", Start.LOCATION);
	}

	@After
	public void unlocate() {
		System.clearProperty("xn.location");
	}

	@Test
	public void arrivalCentresOnMeWithTheShopsAroundAndAShopOpensFromItsPopup() throws Exception {
		signIn(PHONE, "123456");
		HomeActivity a = arrive();
		assertAtMe(a);
		assertEquals(underTheIcon(a).name, a.locationNameTextView.getText().toString());
		// Five shops are expected around the fixed location, and the shopNums text must report the
		// same count.
		assertEquals(5, a.shopsOverlay.size());
		assertTrue(shops(a), shops(a).startsWith("目前周边有5家商店，可买到 饮料，零食"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.homeActivityLogin).getVisibility());

		// onTap(0) opens the popup for the first shop. Clicking that popup starts ShopInfoActivity
		// with SD001 as the ShangDianBH extra.
		a.shopsOverlay.onTap(0);
		assertEquals("好邻居便利店", a.shopsOverlay.popupText.getText().toString());
		a.shopsOverlay.popListener.onClickedPopup(0);
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("SD001", shop.getStringExtra("ShangDianBH"));
	}

	@Test
	public void aDragFetchesTheNewPlaceAndItsShopsAndWithoutShopsNoOrder() throws Exception {
		final HomeActivity a = arrive();
		// Dragging up by 1500 px moves the centre far south of the shops. The place under the icon
		// is read only after idling, because it depends on the new centre.
		drag(a, -1500);
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		final String far = underTheIcon(a).address;
		waitFor(() -> NO_SHOPS.equals(shops(a)) && far.equals(a.locationTipsTextView.getText().toString()));
		assertEquals(0, a.shopsOverlay.size());

		// With no shops, the order button refuses with a toast and starts nothing.
		a.findViewById(R.id.callToSwitch).performClick();
		assertEquals("附近暂时没有商店不能下单。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theLocationButtonBringsTheMapBackToMe() throws Exception {
		final HomeActivity a = arrive();
		drag(a, -1500);
		// The location button must recentre on the fixed location and refetch the five shops and
		// the nearby place name.
		a.findViewById(R.id.locationBtn).performClick();
		waitFor(() -> a.shopsOverlay.size() == 5 && "凤起路地铁站".equals(a.locationNameTextView.getText().toString()));
		assertAtMe(a);

		// 还没有记下的位置时，按钮要一次定位，定位来了地图也回到我这里
		drag(a, -1500);
		// Both keys must be deleted, the second spelled longtitude exactly as it is stored.
		ConfigMdl.deleteKey("latitude");
		ConfigMdl.deleteKey("longtitude");
		a.findViewById(R.id.locationBtn).performClick();
		// Idling once runs the posted location result, after which the map must be back at the
		// fixed location.
		ShadowLooper.idleMainLooper();
		assertAtMe(a);
	}

	@Test
	public void theAdIsKeptForTheNextSplashWhichShowsItForItsTime() throws Exception {
		arrive();
		// The ad arrives in the background, so the test waits for its path. It must be saved as
		// xuanchuan_1.png in the Storage directory, be non-empty, and have adShowTimer "3".
		waitFor(() -> ConfigMdl.getVal("adPicPath") != null);
		File ad = new File(ConfigMdl.getVal("adPicPath"));
		assertEquals(new File(Storage.getDir(RuntimeEnvironment.getApplication()), "xuanchuan_1.png"), ad);
		assertTrue(ad.length() > 0);
		assertEquals("3", ConfigMdl.getVal("adShowTimer"));

		// The flag is committed before the splash is built, so the splash reads isFirstIn as false
		// from the start.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		// 启动页从 onStart 起计时；setup 画页面时 Robolectric 的时钟已走了几帧
		long start = SystemClock.uptimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Drawable launcher = splash.findViewById(R.id.mainlayout).getBackground();
		// Each idle subtracts the clock already spent since start. So the background must change
		// by 1500 ms, nothing may start by 3999 ms, and HomeActivity must start 1 ms later, at
		// 4000 ms.
		ShadowLooper.idleMainLooper(start + 1500 - SystemClock.uptimeMillis(), MILLISECONDS);
		assertNotSame(launcher, splash.findViewById(R.id.mainlayout).getBackground());
		ShadowLooper.idleMainLooper(start + 3999 - SystemClock.uptimeMillis(), MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeAndWorkMoveTheMapToTheSavedPlaces() throws Exception {
		signIn(PHONE, "123456");
		HomeActivity a = arrive();
		// tap() sends a raw down/up pair rather than performClick, so these switches are driven
		// through their touch handling.
		tap(a.findViewById(R.id.homeAddrToSwitch));
		// GeoPoint holds millionths of a degree, so dividing by 1e6 with a 1e-5 tolerance compares
		// to five decimals. Home is at 30.2786, 120.1618.
		assertEquals(30.2786, centre(a).getLatitudeE6() / 1e6, 1e-5);
		assertEquals(120.1618, centre(a).getLongitudeE6() / 1e6, 1e-5);
		assertEquals("西湖文化广场", a.locationNameTextView.getText().toString());
		tap(a.findViewById(R.id.businessAddrToSwitch));
		assertEquals(30.2762, centre(a).getLatitudeE6() / 1e6, 1e-5);
		assertEquals("杭州大厦", a.locationNameTextView.getText().toString());
		assertEquals("1", ConfigMdl.getVal("addrType"));
	}

	@Test
	public void homeWithoutASavedPlaceOpensTheAddressForm() throws Exception {
		// A new customer has no home address saved. The home switch therefore toasts and opens the
		// address form with bianhao "1" and the isAddHomeOrWork marker.
		server.addCustomer("13800000009", "123456");
		signIn("13800000009", "123456");
		HomeActivity a = arrive();
		tap(a.findViewById(R.id.homeAddrToSwitch));
		assertEquals("您还没有设置家庭地址", ShadowToast.getTextOfLatestToast());
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(DeliveryAddressActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("1", form.getStringExtra("bianhao"));
		assertEquals("isAddHomeOrWork", form.getStringExtra("isAddHomeOrWork"));
	}

	@Test
	public void signedOutEachButtonAsksToSignInOnce() throws Exception {
		HomeActivity a = arrive();
		View login = a.findViewById(R.id.homeActivityLogin);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		// assertStarted takes one intent per call, so each control must start LoginActivity
		// exactly once. The final null proves nothing else was started.
		assertStarted(a, LoginActivity.class);
		tap(a.findViewById(R.id.homeAddrToSwitch));
		assertStarted(a, LoginActivity.class);
		tap(a.findViewById(R.id.businessAddrToSwitch));
		assertStarted(a, LoginActivity.class);
		a.findViewById(R.id.callToSwitch).performClick();
		assertStarted(a, LoginActivity.class);
		a.findViewById(R.id.homeMenu).performClick();
		menu(a).performItemClick(null, 0, 0);
		assertStarted(a, LoginActivity.class);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void orderOpensTheTextOrderWithTheShopsAndTheCity() throws Exception {
		signIn(PHONE, "123456");
		HomeActivity a = arrive();
		a.findViewById(R.id.callToSwitch).performClick();
		Intent order = assertStarted(a, TextOrder_zActivity.class);
		// shopStr carries the nearby shops as JSON text and is checked only for SD005. addrDetails
		// is absent because no address was chosen elsewhere.
		assertTrue(order.getStringExtra("shopStr").contains("\"bianhao\":\"SD005\""));
		assertEquals("浙江省", order.getStringExtra("province"));
		assertEquals("杭州市", order.getStringExtra("city"));
		assertNull(order.getStringExtra("addrDetails"));
	}

	@Test
	public void anAddressChosenElsewhereMovesTheMapThereWithThePlaceAndCityUnderThePin() throws Exception {
		signIn(PHONE, "123456");
		// 如同送货地址页选好地址后打开首页
		Intent chosen = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("shipTag", true).putExtra("Name", "西湖文化广场").putExtra("Address", "浙江省杭州市下城区中山北路578号")
				.putExtra("Latitude", 30278600L).putExtra("Longitude", 120161800L).putExtra("addrDetails", "3号楼1201")
				.putExtra("originActivity", "InputDeliveryAddrActivity");
		// Latitude and Longitude are passed as longs in millionths of a degree, so 30278600 is
		// 30.2786.
		final HomeActivity a = Start.open(HomeActivity.class, chosen).get();
		waitFor(() -> a.shopsOverlay.size() == 5 && underTheIcon(a).address.equals(a.locationTipsTextView.getText().toString()));
		// drain() lets the remaining queued background results reach the screen before the place
		// name and lastCity are read.
		drain();
		assertEquals(underTheIcon(a).name, a.locationNameTextView.getText().toString());
		// The map must be centred exactly on the chosen latitude. lastCity is stored and later
		// passed to the order screen as city.
		assertEquals(30278600, centre(a).getLatitudeE6());
		assertEquals("杭州市", ConfigMdl.getVal("lastCity"));
		a.findViewById(R.id.callToSwitch).performClick();
		assertEquals("杭州市", assertStarted(a, TextOrder_zActivity.class).getStringExtra("city"));
	}

	@Test
	public void theMenuOpensItsEntries() throws Exception {
		signIn(PHONE, "123456");
		HomeActivity a = arrive();
		a.findViewById(R.id.homeMenu).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		// Entry 4 has no screen: it opens the share popup and is checked after the loop. Every
		// other entry must start its screen and close the sliding menu.
		Class<?>[] screens = { MyOrderListActivity.class, MyPointsActivity.class, MyInfoActivity.class,
				UsedAddressActivity.class, null, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				menu(a).performItemClick(null, i, i);
				assertStarted(a, screens[i]);
				assertFalse(a.getSlidingMenu().isMenuShowing());
			}
		}
		menu(a).performItemClick(null, 4, 4);
		assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixin).isShown());
	}

	@Test
	public void shareGoesThroughShareSdkAndTellsWhatWentWrong() throws Exception {
		HomeActivity a = arrive();
		// Each share target is clicked once, and 100 ms of idling lets the callbacks run. A
		// successful share must leave no toast.
		a.showSharePopwindow();
		View share = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.weixin).performClick();
		share.findViewById(R.id.pengyouquan).performClick();
		share.findViewById(R.id.weibo).performClick();
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		// 分享成功不提示
		assertNull(ShadowToast.getTextOfLatestToast());

		// onError and onCancel are called directly. The failure toast is fixed text, while the
		// cancel toast names the platform and the action.
		a.onError(ShareSDK.getPlatform("Wechat"), Platform.ACTION_SHARE, new Exception());
		ShadowLooper.idleMainLooper();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		a.onCancel(ShareSDK.getPlatform("WechatMoments"), Platform.ACTION_SHARE);
		ShadowLooper.idleMainLooper();
		assertEquals("WechatMoments canceled at ACTION_SHARE", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsNoShops() throws Exception {
		// With the server stopped, the shop lookup yields nothing, so the count shows zero and
		// ordering is refused.
		server.stop();
		HomeActivity a = arrive();
		assertEquals(NO_SHOPS, shops(a));
		a.findViewById(R.id.callToSwitch).performClick();
		assertEquals("附近暂时没有商店不能下单。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceSendsTheExitBroadcastWhichClosesHome() throws Exception {
		HomeActivity a = arrive();
		// The first back press only warns and broadcasts nothing; the second back press sends the
		// exit broadcast.
		a.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
		a.onBackPressed();
		Intent exit = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
		assertEquals(HomeActivity.ExitListenerReceiver.ExitListenerAction, exit.getAction());
		// Android 把注册时的 Activity 交给接收者；Robolectric 交的是 ContextImpl，所以这里照 Android 的样子递过去
		a.exitRcv.onReceive(a, exit);
		assertTrue(a.isFinishing());
	}

	/** 像启动页那样打开首页，等到中间图标下的地址和附近商店都来了 */
	private HomeActivity arrive() throws Exception {
		final HomeActivity a = Start.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HomeActivity.class).putExtra("originActivity", "SplashActivity")).get();
		// The screen counts as ready when locationTipsTextView shows the address of the place
		// under the centre icon. drain() then flushes any AsyncTasks still queued.
		waitFor(() -> underTheIcon(a).address.equals(a.locationTipsTextView.getText().toString()));
		drain();
		return a;
	}

	/** 等到已开始的 AsyncTask(依次在同一个线程上跑)都做完，它们的结果也到了主线程 */
	private static void drain() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(() -> done.get());
	}

	/** 中间图标下的地点，即地图搜索替身反查出的最近地点 */
	private static PlaceList.Place underTheIcon(HomeActivity a) {
		// Projects the pixel point CenterIcon.w, CenterIcon.h to a GeoPoint and takes the first
		// place from PlaceList.byDistance.
		return PlaceList.byDistance(a.mMapView.getProjection().fromPixels(CenterIcon.w, CenterIcon.h)).get(0);
	}

	private static GeoPoint centre(HomeActivity a) {
		// The centre is the middle pixel of the map view converted through its current projection,
		// so it follows drags and recentring.
		return a.mMapView.getProjection().fromPixels(a.mMapView.getWidth() / 2, a.mMapView.getHeight() / 2);
	}

	private static void assertAtMe(HomeActivity a) {
		// The fixed location is 30.2741, 120.1551, compared to five decimals.
		assertEquals(30.2741, centre(a).getLatitudeE6() / 1e6, 1e-5);
		assertEquals(120.1551, centre(a).getLongitudeE6() / 1e6, 1e-5);
	}

	private static String shops(HomeActivity a) {
		return ((TextView) a.findViewById(R.id.shopNums)).getText().toString();
	}

	private static ListView menu(HomeActivity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** 手指按住地图竖着拖 dy 像素：往上拖，地图中心往南 */
	private static void drag(HomeActivity a, float dy) {
		// Down at the vertical middle, one move by dy, then up at the same point, so a single move
		// carries the whole offset.
		float y = a.mMapView.getHeight() / 2;
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static Intent assertStarted(HomeActivity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// A missing intent is compared as null against the class name, so the failure names the
		// expected screen instead of throwing a NullPointerException.
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}
}
