package com.obsatix.xiaoniu;

import static org.robolectric.Shadows.shadowOf;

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
		ConfigMdl.saveVal("SKey", XNService.genSKey(password));
		XNService.getToken();
		return XNService.validateToken(1);
	}

	/** Runs the main looper until the condition holds (background work answers through it). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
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
