package com.obsatix.xiaoniu.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;

import com.obsatix.xiaoniu.ServerTestBase;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.service.XNOutOfSessionException;
import com.obsatix.xiaoniu.comm.service.XNService;
import com.obsatix.xiaoniu.comm.service.XNServiceException;

public class XNServiceServerTest extends ServerTestBase {

	private static LinkedHashMap<String, Object> params(Object... kv) {
		LinkedHashMap<String, Object> p = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return p;
	}

	@Test
	public void passwordSignInThenVCodeCallSucceeds() throws Exception {
		assertEquals(0, signIn(PHONE, "123456"));
		assertEquals(Long.valueOf(440), XNService.reqGk("getJifen", params()));
	}

	@Test
	public void wrongPasswordGets10301() {
		assertEquals(10301, signIn(PHONE, "654321"));
	}

	@Test(expected = XNServiceException.class)
	public void tamperedVCodeIsRefused() throws Exception {
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("SKey", XNService.genSKey("other"));
		XNService.reqGk("getJifen", params());
	}

	@Test
	public void newerSignInReplacesTheOlderSession() throws Exception {
		signIn(PHONE, "123456");
		String olderToken = ConfigMdl.getVal("TokenStr");
		signIn(PHONE, "123456");
		ConfigMdl.saveVal("TokenStr", olderToken);
		try {
			XNService.reqGk("getJifen", params());
			fail();
		} catch (XNOutOfSessionException e) {
			// 已在另一处登陆
		}
	}

	@Test
	public void orderSubmittedAcceptedAndReadBack() throws Exception {
		signIn(PHONE, "123456");
		String orderNo = submitOrder();
		JSONObject state = (JSONObject) XNService.reqGk("getDingdanslqk",
				params("dingdanbh", orderNo, "shijianchuo", 0L));
		assertEquals("2", state.get("dingdanzt").toString());
		String shop = ((JSONObject) ((JSONArray) state.get("shangdianlb")).get(0)).get(
				"shangdianbh").toString();

		server.acceptOrder(orderNo, shop);

		JSONObject order = (JSONObject) XNService.reqGk("getDingdan", params("dingdanbh", orderNo));
		assertEquals(4L, order.get("dingdanzt"));
		assertEquals(shop, order.get("shangdianbh"));
		state = (JSONObject) XNService.reqGk("getDingdanslqk", params("dingdanbh", orderNo,
				"shijianchuo", state.get("shijianchuo")));
		assertEquals("1", state.get("dingdanzt").toString());
		JSONObject accepted = (JSONObject) ((JSONArray) state.get("shangdianlb")).get(0);
		assertEquals(shop, accepted.get("shangdianbh"));
		assertEquals("1", accepted.get("shoulizt").toString());
	}
}
