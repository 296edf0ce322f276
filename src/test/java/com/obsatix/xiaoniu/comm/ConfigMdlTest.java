/*
 * Checks the config store's round trip on a fresh xncust database: an unset key reads as null, a
 * second save replaces the first value, and deleting the key makes it read as null again.
 */
package com.obsatix.xiaoniu.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.comm.data.XNDb;

@RunWith(RobolectricTestRunner.class)
public class ConfigMdlTest {

	@Test
	public void savesReadsOverwritesAndDeletes() {
		// The database must exist before any ConfigMdl call.
		XNDb.createDb(RuntimeEnvironment.getApplication(), "xncust");
		assertNull(ConfigMdl.getVal("PhoneNo"));
		ConfigMdl.saveVal("PhoneNo", "13800000001");
		assertEquals("13800000001", ConfigMdl.getVal("PhoneNo"));
		ConfigMdl.saveVal("PhoneNo", "13800000002");
		assertEquals("13800000002", ConfigMdl.getVal("PhoneNo"));
		ConfigMdl.deleteKey("PhoneNo");
		assertNull(ConfigMdl.getVal("PhoneNo"));
	}
}
