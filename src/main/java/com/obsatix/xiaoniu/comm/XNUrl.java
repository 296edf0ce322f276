/*
 * Rewrites a request URL onto the server named by the xn.server property, or returns it unchanged.
 */
package com.obsatix.xiaoniu.comm;

/**
 * 服务器地址设置：系统属性 xn.server（如 http://127.0.0.1:8089）设定时，
 * 代码中的地址保留路径和参数，改发到该地址；未设定时地址不变
 * 
 * 
 */
public class XNUrl {

	public static String of(String url) {
		String server = System.getProperty("xn.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
