/*
 * Base for Robolectric tests that talk to a local XNStubServer. Before each test it starts the
 * server with port 0, routes requests to it through xn.server, creates the xncust database and
 * saves the AppId. After each test it stops the server and clears the property. Subclasses use
 * signIn, submitOrder and waitFor to reach a signed-in state with an order placed.
 */
package com.obsatix.xiaoniu;

import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.XNStubServer;
import android.os.Looper;

import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNService;

/** Starts the stand-in server for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static final String PHONE = "13800000001";
	protected XNStubServer server;

	@Before
	public void startServer() {
		server = XNStubServer.start(0);
		// This is set before any request, so XNUrl.of sends every call to this server.
		System.setProperty("xn.server", server.baseUrl());
		XNDb.createDb(RuntimeEnvironment.getApplication(), "xncust");
		ConfigMdl.saveVal("AppId", "1101");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("xn.server");
	}

	/** Signs in by password the way LoginByPasswordFragment does. */
	protected int signIn(String phone, String password) {
		ConfigMdl.saveVal("PhoneNo", phone);
		// The phone number and derived key are stored in config before the token calls.
		// validateToken's status is returned unchanged.
		ConfigMdl.saveVal("SKey", XNService.genSKey(password));
		XNService.getToken();
		return XNService.validateToken(1);
	}

	/** Submits a text order at the seeded shops' centre with the 13 params SendOrderActivity sends. */
	protected static String submitOrder() throws Exception {
		// LinkedHashMap keeps the parameters in insertion order, and the null values still occupy
		// their keys, so all 13 are sent.
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("gouwuyqlx", 1);
		p.put("wenbenyq", "两瓶矿泉水");
		p.put("yuyinyq", null);
		p.put("dizhijc", "武林广场");
		p.put("dizhi", "杭州市下城区武林广场1号");
		p.put("dizhimx", "3楼");
		p.put("dizhijd", 120.1551);
		p.put("dizhiwd", 30.2741);
		p.put("songhuosc", 30);
		p.put("xiaofei", 2.0);
		p.put("jinjibz", 2);
		p.put("biaoqian", null);
		p.put("shangdianbh", null);
		return (String) XNService.reqGk("submitDingdan", p);
	}

	/** Runs the main looper until the condition holds (background work answers through it). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of idling plus a 25 ms sleep give about 5 seconds of real time before
		// failing. Idling runs results posted to the main looper, such as onPostExecute.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
