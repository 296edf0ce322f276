/*
 * Checks that SystemParameter.parse sets every value it serves from one JSON object. An empty
 * object gives fixed defaults, and a server object gives its own values, including the server's
 * clock offset; since the getters are static, each parse overwrites what came before.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;

public class SystemParameterTest {

	@Test
	public void defaultsWhenAbsentAndServerValuesWhenGiven() {
		SystemParameter.parse(new JSONObject());
		assertEquals(30, SystemParameter.getMinTimer());
		assertEquals(120, SystemParameter.getMaxTimer());
		assertEquals("20", SystemParameter.getJinJiSC());
		assertEquals(Long.valueOf(180), SystemParameter.dingDanDDSC());
		assertNull(SystemParameter.getTags());
		assertEquals(0, SystemParameter.getShiJianC());

		// 45|60|75 shows songhuosc split on "|": 45 and 75 become the minimum and maximum timers,
		// and all three entries stay strings in getTimers.
		JSONObject params = (JSONObject) JSONValue.parse("{\"songhuosc\":\"45|60|75\","
				+ "\"dingdanbqlb\":[{\"bianma\":\"A1\",\"mingcheng\":\"易碎\"}]}");
		params.put("fenpeifw2", 8000L);
		SystemParameter.parse(params);
		assertEquals(45, SystemParameter.getMinTimer());
		assertEquals(75, SystemParameter.getMaxTimer());
		assertArrayEquals(new String[] { "45", "60", "75" }, SystemParameter.getTimers());
		assertEquals(Long.valueOf(8000), SystemParameter.fenPeiFW2());
		// Each tag is a String array whose index 1 holds the entry's mingcheng.
		assertEquals("易碎", SystemParameter.getTags().get(0)[1]);
	}

	@Test
	public void serverTimeDifference() {
		String ahead = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date(
				System.currentTimeMillis() + 3600 * 1000L));
		SystemParameter.parse((JSONObject) JSONValue.parse("{\"fuwudqsj\":\"" + ahead + "\"}"));
		long diff = SystemParameter.getShiJianC();
		// Formatting drops the milliseconds and parse runs slightly later, so the difference lands
		// just under 3,600,000 ms; the 5,000 ms margin covers both.
		assertTrue(String.valueOf(diff), Math.abs(diff - 3600 * 1000L) < 5000);
	}
}
