package com.obsatix.xiaoniu.cust;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.Start;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

/** 从桌面图标启动：启动页打开哪一页 */
public class StartTest extends ServerTestBase {

	/**
	 * Set by launch or built directly, and read by next.
	 */
	private SplashActivity splash;

	@Test
	public void firstLaunchShowsTheGuideWhichRemembersItAndOpensHome() throws Exception {
		Intent guide = launch();
		assertEquals(Guide_zActivity.class.getName(), guide.getComponent().getClassName());
		Guide_zActivity g = Robolectric.buildActivity(Guide_zActivity.class, guide).setup().get();
		g.findViewById(R.id.guideStart).performClick();
		// getBoolean defaults to true, so the flag counts as remembered only if the guide wrote
		// false.
		assertFalse(prefs().getBoolean("isFirstIn", true));
		Intent home = shadowOf(g).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// originActivity names the screen that opened home, and the splash sends its own name
		// instead.
		assertEquals("Guide_zActivity", home.getStringExtra("originActivity"));
		assertTrue(g.isFinishing());
	}

	@Test
	public void laterLaunchGoesHome() throws Exception {
		// commit writes at once, so the flag is in place before the splash reads it.
		prefs().edit().putBoolean("isFirstIn", false).commit();
		Intent home = launch();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("SplashActivity", home.getStringExtra("originActivity"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aWaitingOrderResumesTheWaitingScreen() throws Exception {
		prefs().edit().putBoolean("isFirstIn", false).commit();
		signIn(PHONE, "123456");
		String dingdanbh = Start.waitingOrder();
		Intent waiting = launch();
		assertEquals(OrderWaitingActivity.class.getName(), waiting.getComponent().getClassName());
		assertEquals(dingdanbh, waiting.getStringExtra("OrderID"));
		assertEquals(ConfigMdl.getVal("lastShopStr"), waiting.getStringExtra("shopStr"));
		assertEquals("firstSend", waiting.getStringExtra("OrderSendType"));
		// tijiaosj has the form of eight digits, T, then six digits.
		assertTrue(waiting.getStringExtra("tijiaosj").matches("\\d{8}T\\d{6}"));
	}

	@Test
	public void anOrderQueryThatFailsGoesHomeAndKeepsTheLoginAndTheOrder() throws Exception {
		prefs().edit().putBoolean("isFirstIn", false).commit();
		signIn(PHONE, "123456");
		String dingdanbh = Start.waitingOrder();
		// 网络不通
		server.stop();
		Intent home = launch();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// A failed order query keeps both the sign-in and lastOrderId; only the navigation falls
		// back to home.
		assertEquals(PHONE, ConfigMdl.getVal("PhoneNo"));
		assertEquals(dingdanbh, ConfigMdl.getVal("lastOrderId"));
	}

	@Test
	public void withoutTheSystemParametersAWaitingOrderStillResumes() throws Exception {
		prefs().edit().putBoolean("isFirstIn", false).commit();
		signIn(PHONE, "123456");
		Start.waitingOrder();
		PausedExecutorService tasks = new PausedExecutorService();
		// Background tasks now run only on runAll, which lets the test stop the server between two
		// of them.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first runAll answers the order query. Idling the main looper then applies the
		// result, which queues the next task.
		tasks.runAll();
		ShadowLooper.idleMainLooper();
		// getDingdan 应答后、取系统参数前，服务器停了
		server.stop();
		// This task runs with the server down, yet the waiting screen still opens.
		tasks.runAll();
		assertEquals(OrderWaitingActivity.class.getName(), next().getComponent().getClassName());
	}

	/** 像桌面图标那样打开启动页 */
	private Intent launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		return next();
	}

	/** 启动页显示着，直到它打开下一页 */
	private Intent next() throws Exception {
		// The looper moves 100 ms per check because the splash may post delayed work. peek leaves
		// the intent in place for the get that follows.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, MILLISECONDS);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return shadowOf(splash).getNextStartedActivity();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
	}
}
