/*
 * Builds a sample submitDingdan JSON-RPC request and prints it without sending it. The fixed
 * parameters are copied into an array two slots longer, and the literal "token" and a fixed string
 * are appended as the last two positional values. The session is created and given an accepted
 * content type but is never used to send.
 */
package com.obsatix.xiaoniu.comm.service;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class Test {
	public static void main(String[] args) throws XNServiceException, MalformedURLException {
		final String method="submitDingdan";
			Object[] params = new Object[] { new Long(13888888888L), new Integer(1), "测试文本订单",
					"http://host.example/demo/voice/wef312.aac", "示例市示例路1号", "93993.3939",
					"93993.3939", 0 };
		JSONRPC2Session mySession;
		URL serverURL = new URL("http://203.0.113.10/cserver/guke/gukeServlet");

		mySession = new JSONRPC2Session(serverURL);
		mySession.getOptions().setAllowedResponseContentTypes(new String[] { "text/json;charset=utf-8" });
		
			int i=params.length;
			Object[] newParams = new Object[i+2];
			for(int j=0;j<i;j++){
				newParams[j]=params[j];
			}
			String sKey="sd;fsdfsdfsfd";
			newParams[i] = "token";
			newParams[i+1] = sKey;
			// Construct new request
			JSONRPC2Request request = new JSONRPC2Request(method, Arrays.asList(newParams), 22);
			System.out.println("REQUEST: " + request.toString());

		}
	}
