/*
 * Pins down how XNService.genVCode builds a request code from the stored token, a four-digit
 * counter and an MD5 over the method, the first parameter, the counter and the key. The setup
 * stores the token and key in config first.
 */
package com.obsatix.xiaoniu.comm;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;
import com.obsatix.xiaoniu.comm.service.XNService;

@RunWith(RobolectricTestRunner.class)
public class XNServiceVCodeTest {

	@Before
	public void session() {
		XNDb.createDb(RuntimeEnvironment.getApplication(), "xncust");
		ConfigMdl.saveVal("TokenStr", "tok42");
		ConfigMdl.saveVal("SKey", XNService.md5("123456"));
	}

	@Test
	public void vcodeIsTokenVidAndMd5OfMethodFirstParamVidSKey() {
		String skey = XNService.md5("123456");
		// With no Vid saved, the counter starts at 0001 and the next call gives 0002, so these two
		// asserts depend on their order.
		assertEquals("tok420001" + XNService.md5("getDingdan" + "D1" + "0001" + skey),
				XNService.genVCode("getDingdan", "D1", null));
		// A null first parameter adds nothing to the hashed text.
		assertEquals("tok420002" + XNService.md5("getGuke" + "0002" + skey),
				XNService.genVCode("getGuke", null, null));
	}

	@Test
	public void vidWrapsAfter9999() {
		ConfigMdl.saveVal("Vid", "9999");
		String vcode = XNService.genVCode("getJifen", "", null);
		// Characters 5 to 8 follow the five-character token tok42. After 9999 the counter goes
		// back to 0001, not 0000 or 10000.
		assertEquals("0001", vcode.substring(5, 9));
	}
}
