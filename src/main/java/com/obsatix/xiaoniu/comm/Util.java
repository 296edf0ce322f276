/*
 * Static helpers that turn server timestamps into epoch milliseconds or display strings, and mask
 * the middle digits of phone numbers.
 */
package com.obsatix.xiaoniu.comm;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期和号码的格式工具
 * 
 * 
 */
public class Util {

	// 服务端时间 yyyyMMddTHHmmss（或不带T）转成毫秒时间戳
	public static long dt15ToUnixTS(String dt) {
		try {
			// Removing every T lets one pattern parse both forms. A new formatter is built per
			// call, so no SimpleDateFormat is shared between threads. The result uses the default
			// time zone.
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(dt.replace("T", "")).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(dt, e);
		}
	}

	public static String formatDate(String dt) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt15ToUnixTS(dt));
		} catch (Exception e) {
			return dt;
		}
	}

	// 138****0001
	public static String getHiddenPhoneNo(String phoneNo) {
		if (phoneNo == null || phoneNo.length() < 11) {
			return phoneNo;
		}
		// For an 11-character input such as 12345678901, this keeps indexes 0 to 2 and 7 onward,
		// giving 123****8901.
		return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
	}
}
