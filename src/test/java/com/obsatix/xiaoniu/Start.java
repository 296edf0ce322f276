/*
 * Drives three cold launches of the app under Robolectric against the local test server and
 * records each screen reached. launch builds SplashActivity with a launcher intent and advances
 * the clock in 100 ms steps until it starts another activity. follow opens that activity and lets
 * it load for about 2 seconds, and show prints its visible texts and saves a screenshot. The
 * fields top and popBefore carry the current screen and the newest popup before it opened. The
 * launches must run in order because each depends on state left by the earlier steps: the
 * first-run flag, sign-in and a waiting order.
 */
package com.obsatix.xiaoniu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.cust.R;
import com.obsatix.xiaoniu.cust.SplashActivity;
import com.obsatix.xiaoniu.cust.service.CustomerOrderWaitService;

/**
 * 启动：在 Robolectric 里像桌面图标那样启动小牛，连本机的替身服务器。依次三次启动：第一次(启动页、引导页、
 * 点“开始使用”进首页)，以后(启动页显示广告后进首页)，有等待中的订单(启动页回到等待页，订单服务问服务器推送给了几家)。每个打开的页面打印类名和
 * 看得见的文字，截图存到 target/start-*.png。
 * 
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTestBase {

	/**
	 * Latitude and longitude of the same point the orders use. It is set as the xn.location
	 * property while run executes.
	 */
	public static final String LOCATION = "30.2741,120.1551";

	private Activity top;
	private PopupWindow popBefore;

	@Test
	public void run() throws Exception {
		System.setProperty("xn.location", LOCATION);
		// 帧只随时钟走：真画的时候首页的跑马灯一帧接一帧，不停住就让 Robolectric 的时钟一下跑过几十秒
		ShadowChoreographer.setPaused(true);
		try {
			Activity guide = launch("1");
			// The click saves the first-run flag and starts HomeActivity, which follow then opens.
			guide.findViewById(R.id.guideStart).performClick();
			follow("1");
			launch("2");
			// Sign-in and the waiting order are set up after the second launch, so only the third
			// launch finds them.
			signIn(PHONE, "123456");
			waitingOrder();
			// 手机上系统替等待页绑定它的订单服务；这里照 OrderWaitingTest 那样把真的服务交给绑定
			Application app = RuntimeEnvironment.getApplication();
			ServiceController<CustomerOrderWaitService> service = Robolectric.buildService(CustomerOrderWaitService.class).create();
			// Registering the binder for this component means a bindService call during launch 3
			// receives this service's binder.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomerOrderWaitService.class),
					service.get().onBind(new Intent()));
			launch("3");
			// Destroyed after launch 3, so its polling stops before the test ends.
			service.destroy();
		} finally {
			// Cleared in finally so a failed step does not leave the property set for later tests
			// in the same JVM.
			System.clearProperty("xn.location");
		}
	}

	/** 点桌面图标：启动页显示到它打开下一页，返回打开的页面 */
	private Activity launch(String n) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// Remembers the newest popup before the splash, so show only draws a popup that the splash
		// itself opened.
		popBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		top = open(SplashActivity.class, intent).get();
		// There is no timeout. After 16 steps (1600 ms of clock) the splash is captured once while
		// it is still showing.
		for (int ms = 0; shadowOf(top).peekNextStartedActivity() == null; ms += 100) {
			if (ms == 1600) {
				show(top, n);
			}
			settle(100);
		}
		return follow(n);
	}

	/** 打开最上面的页面启动的页面，等它从服务器取完数据，打印并截图 */
	private Activity follow(String n) throws Exception {
		// The intent names the class, which is loaded by name and opened with that same intent so
		// that its extras arrive.
		Intent next = shadowOf(top).getNextStartedActivity();
		popBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		top = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
		// Twenty steps give the screen 2 seconds of clock and about 2 seconds of real sleep to
		// finish its server requests.
		for (int i = 0; i < 20; i++) {
			settle(100);
		}
		show(top, n);
		return top;
	}

	/**
	 * 像 setup() 那样打开页面。Robolectric 排版但不画页面：这里第一次排版后画一次，像手机一样(CenterIcon
	 * 画的时候才知道自己在哪)。
	 */
	public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		// Only create runs before the listener is added, so the first global layout during the
		// later lifecycle steps triggers the listener.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		final View decor = c.get().getWindow().getDecorView();
		decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The listener is removed first so later layouts do not draw again. It draws into
				// an offscreen bitmap the size of the laid-out window.
				decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		});
		// Follows setup()'s order: start, postCreate, resume and visible, then marks the activity
		// as the top resumed one.
		return c.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	/** 像从首页下单那样：提交一个文字订单，存下等待页存的三项 */
	public static String waitingOrder() throws Exception {
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("jingdu", 120.1551);
		p.put("weidu", 30.2741);
		// Fetches the nearby shops at the order's point and keeps their list as text for
		// lastShopStr.
		String shopStr = ((JSONObject) XNService.reqGk("getFujinsdlb", p)).get("shangdianlb").toString();
		String dingdanbh = submitOrder();
		ConfigMdl.saveVal("lastOrderId", dingdanbh);
		ConfigMdl.saveVal("lastShopStr", shopStr);
		ConfigMdl.saveVal("lastSendType", "firstSend");
		return dingdanbh;
	}

	/** 走 ms 毫秒，其间让后台的请求和订单服务的轮询(真时间每 1.5 秒)应答 */
	private static void settle(long ms) throws Exception {
		// A fixed 100 ms of real time lets background threads answer whatever ms is. The main
		// looper's clock then advances by ms, running tasks due in that span.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void show(Activity a, String n) throws Exception {
		View decor = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(decor, texts);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		decor.draw(canvas);
		// 首页地址气泡这样的弹出窗口不在页面的窗口里，是这一页弹出的就按它的 gravity 画上去
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		// Only a popup that appeared after this screen opened and is still showing is drawn.
		// Gravity.apply places it by its gravity and offsets within the screenshot's bounds.
		if (pop != null && pop != popBefore && pop.isShowing()) {
			View root = pop.getContentView().getRootView();
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			Rect at = new Rect();
			Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()), lp.x, lp.y, at);
			collect(root, texts);
			canvas.translate(at.left, at.top);
			root.draw(canvas);
		}
		System.out.println("== " + a.getClass().getSimpleName() + texts);
		// Names combine the run number and screen class, for example
		// target/start-2-HomeActivity.png, so the same screen in another run keeps its own file.
		File f = new File("target/start-" + n + "-" + a.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(f);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   " + f.getAbsolutePath());
	}

	private static void collect(View v, StringBuilder texts) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped. The texts follow depth-first tree order.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
