/*
 * Sends JSON-RPC 2.0 calls to one of three service endpoints and builds the per-call verification
 * code that most methods carry. The reqTy, reqGk and reqSd entry points pick a target and hand off
 * to one of two request overloads, one for named parameters in a LinkedHashMap and one for
 * positional arrays. Before sending, each method outside noVcodeMthdSet gets a vcode from
 * genVCode, built from the stored token, a rolling vid and the stored SKEY, all kept through
 * ConfigMdl. genVCode renews the token when it is within 20 seconds of expiry by calling getToken
 * and then validateToken, and those calls go back through the same request path. Server errors
 * become XNServiceException, or XNOutOfSessionException for code -32002 on the named-parameter
 * path.
 */
package com.obsatix.xiaoniu.comm.service;

import android.util.Log;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;
import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.XNUrl;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONObject;

/**
 * 小牛定义的使用JSONRPC协议的JAVA客户端代码
 * 
 * 
 */
public class XNService {

	private static final String TAG = "XNService";

	/**
	 * Methods sent without a vcode; getToken has to be here, because genVCode calls getToken and a
	 * vcode for getToken could loop back into genVCode.
	 */
	private static String[] noVcodeMethods = { "getToken", "requestDuanxinyzm",
			"getXuanchuanxx" ,"getFujinsdlb"};
	static Set<String> noVcodeMthdSet = new HashSet<String>(
			Arrays.asList(noVcodeMethods));

	private static String[] noCheckTokenExpires = { "getToken",
			"validateToken", "requestDuanxinyzm", "getXuanchuanxx" ,"getFujinsdlb"};
	static Set<String> noCheckTokenExpiresSet = new HashSet<String>(
			Arrays.asList(noCheckTokenExpires));

	/**
	 * Chooses the endpoint path in request: TY is common, GK is shopper, and any other value is
	 * owner.
	 */
	public static interface Target {
		int TY = 0;// COMMON
		int GK = 1;// SHOPPER
		int SD = 2;// Ower
	}
	
	/**
	 * Routes by the stored AppId: exactly "1101" goes to GK and any other value goes to SD. An
	 * AppId must be stored first, because equals is called on the value read.
	 */
	public static Object reqTy(String method, LinkedHashMap<String, Object> params)
			throws XNServiceException, XNOutOfSessionException {
		String AppId = ConfigMdl.getVal("AppId");
		if(AppId.equals("1101")){
			return request(Target.GK, method, params);
		}else{
			return request(Target.SD, method, params);
		}
	}
	
	/**
	 * Same routing as the map overload, for positional parameters.
	 */
	public static Object reqTy(String method, Object[] paramsArr)
			throws XNServiceException {
		String AppId = ConfigMdl.getVal("AppId");
		if(AppId.equals("1101")){
			return request(Target.GK, method, paramsArr);
		}else{
			return request(Target.SD, method, paramsArr);
		}
	}
	
	public static Object reqGk(String method, LinkedHashMap<String, Object> params)
			throws XNServiceException, XNOutOfSessionException {
		return request(Target.GK, method, params);
	}
	
	public static Object reqGk(String method, Object[] paramsArr)
			throws XNServiceException {
		return request(Target.GK, method, paramsArr);
	}
	
	public static Object reqSd(String method, LinkedHashMap<String, Object> params)
			throws XNServiceException, XNOutOfSessionException {
		return request(Target.SD, method, params);
	}

	public static Object reqSd(String method, Object[] paramsArr)
			throws XNServiceException {
		return request(Target.SD, method, paramsArr);
	}

	/**
	 * Sends a named-parameter call; the caller's map is changed in place, gaining a "vcode" entry
	 * after its existing entries.
	 */
	protected static Object request(int target, String method,
			LinkedHashMap<String, Object> params) throws XNServiceException,
			XNOutOfSessionException {
		URL serverURL;
		try {
			switch (target) {
			case Target.TY:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/common"));
				break;
			case Target.GK:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/shopper"));
				break;
			default:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/owner"));
				break;
			}
			
		} catch (MalformedURLException e) {
			throw new XNServiceException("JSONRPC请求URL异常", e);
		}
		Log.d("serverURL", serverURL.toString());
		JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
		mySession.getOptions()
				.setAllowedResponseContentTypes(
						new String[] { "text/json;charset=utf-8",
								"application/json-rpc" });
		JSONRPC2Response response = null;
		// Each call takes a fresh id from the synchronized counter, so two calls never share an id
		// within the process.
		int id = nextId();
		if (!noVcodeMthdSet.contains(method)) {
			Log.d("XNService", "addVCode");
			String firstParam = null;
			// Only the first value in insertion order is signed, which is why a LinkedHashMap is
			// required. A null first value is signed as an empty string, and an empty map as no
			// parameter.
			if (params.size() > 0) {
				Set<Map.Entry<String, Object>> entrys = params.entrySet();
				for (Map.Entry<String, Object> param : entrys) {
					if (param.getValue() != null) {
						firstParam = param.getValue().toString();
					} else {
						firstParam = "";
					}
					Log.d("XNService", "firstParam="+firstParam);
					break;
				}
			}
			Log.d("XNService", "get first param done");
			String token = ConfigMdl.getVal("TokenStr");
			// The vcode is added last, after the first parameter was read, so it never becomes the
			// signed value itself.
			params.put("vcode", genVCode(method, firstParam, token));
		}
		JSONRPC2Request request = new JSONRPC2Request(method, params, id);
		System.out.println("REQUEST: " + request.toString());
		
		try {
			response = mySession.send(request);
		} catch (JSONRPC2SessionException e) {
			throw new XNServiceException("JSONRPC请求异常", e);
		}
		// The raw result is returned for the caller to cast; getToken casts it to JSONObject and
		// validateToken to Long.
		if (response.indicatesSuccess()) {
			return response.getResult();
		} else if (response != null
				&& (response.getError().getCode() == -32002 || response
						.getError().getCode() == -32001)) {
			// -32001 is reported as XNServiceException and -32002 as XNOutOfSessionException so
			// callers can tell them apart; every other error code falls through to the generic
			// failure.
			if (response.getError().getCode() == -32001) {
				Log.w(TAG, "会话验证错误-32001");
				throw new XNServiceException("会话验证错误"
						+ response.getError().getMessage());
			} else {
				Log.w(TAG, "Session异常-32002，已在另一处登陆");
				throw new XNOutOfSessionException("Session异常，已在另一处登陆"
						+ response.getError().getMessage());
			}
		} else {
			throw new XNServiceException("JSONRPC请求失败。错误信息："
					+ response.getError().getMessage());
		}
	}

	/**
	 * Positional counterpart of the map overload; every error code, -32002 included, becomes
	 * XNServiceException here.
	 */
	protected static Object request(int target, String method, Object[] paramsArr)
			throws XNServiceException {
		URL serverURL;
		try {
			switch (target) {
			case Target.TY:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/common"));
				break;
			case Target.GK:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/shopper"));
				break;
			default:
				serverURL = new URL(XNUrl.of("http://service.example/mservice/owner"));
				break;
			}

		} catch (MalformedURLException e) {
			throw new XNServiceException("JSONRPC请求URL异常", e);
		}
		JSONRPC2Session mySession = new JSONRPC2Session(serverURL);
		mySession.getOptions()
				.setAllowedResponseContentTypes(
						new String[] { "text/json;charset=utf-8",
								"application/json-rpc" });
		JSONRPC2Response response = null;
		int id = nextId();
		// The values are copied into an ArrayList because Arrays.asList is fixed-size and the
		// vcode is appended; the caller's array is left unchanged.
		List<Object> paramList = new ArrayList<Object>();
		paramList.addAll(Arrays.asList(paramsArr));
		if (!noVcodeMthdSet.contains(method)) {
			String firstParam = null;
			if (paramList.size() > 0) {
				// The first positional value is the one signed, and the vcode goes in as an extra
				// last element after the caller's parameters.
				firstParam = paramList.get(0).toString();
			}
			String token = ConfigMdl.getVal("TokenStr");
			paramList.add(genVCode(method, firstParam, token));
		}
		JSONRPC2Request request = new JSONRPC2Request(method, paramList, id);
		System.out.println("REQUEST: " + request.toString());
		
		try {
			response = mySession.send(request);
		} catch (JSONRPC2SessionException e) {
			throw new XNServiceException("JSONRPC请求异常", e);
		}
		if (response.indicatesSuccess()) {
			return response.getResult();
		} else {
			throw new XNServiceException("JSONRPC请求失败。错误信息："
					+ response.getError().getMessage());
		}
	}

	protected static int nextId = 0;

	/**
	 * Ids start at 1 and live only in memory, so they start over when the process restarts.
	 */
	protected static synchronized int nextId() {
		return ++nextId;
	}

	/**
	 * Reads the stored vid, adds one and saves it back, wrapping to 1 after 9999 so it fits four
	 * digits: a stored "9999" gives 1, and a missing value also gives 1. synchronized keeps two
	 * callers in this process from taking the same vid.
	 */
	@SuppressWarnings("boxing")
	private static synchronized int nextVid() {
		int vid;
		String vidStr = ConfigMdl.getVal(ConfigMdl.Key.VID);
		if (vidStr == null) {
			vid = 0;
		} else {
			vid = Integer.valueOf(vidStr);
		}
		vid++;
		if (vid > 9999) {
			vid = 1;
		}
		ConfigMdl.saveVal(ConfigMdl.Key.VID, String.valueOf(vid));
		return vid;
	}

	/**
	 * Called after a new token is stored, so the next vid taken under that token is 1.
	 */
	private static void resetVid() {
		ConfigMdl.saveVal(ConfigMdl.Key.VID, "0");
	}
	
	public static String getSKey(){
		return ConfigMdl.getVal(ConfigMdl.Key.SKEY);
	}

	/**
	 * The SKEY value is the hex MD5 of the password; this method only computes it, and storing it
	 * under Key.SKEY is left to the caller.
	 */
	public static String genSKey(String pass){
		return md5(pass);
	}
	
	/**
	 * The parts are joined without separators, e.g. method + "13" + "0007" + sKey, and hashed to
	 * 32 hex characters; a null firstParam counts as empty.
	 */
	private static String genVKey(String method, String firstParam,
			String vidStr, String sKey) {

		// 将method,firstParam,vid,sKey直接连接起来，获取它们的MD5值
		return md5(method + (firstParam == null ? "" : firstParam) + vidStr
				+ sKey);
	}

	/**
	 * The result is token + four-digit vid + 32-char digest; for example, vid 7 gives token +
	 * "0007" + md5(method + firstParam + "0007" + sKey). validateToken skips the expiry check, so
	 * its own vcode does not start another renewal.
	 */
	public static String genVCode(String method, String firstParam, String token) {
		String tokenExpiresDB = ConfigMdl
				.getVal(ConfigMdl.Key.TOKEN_EXPIRES);
		if (Valid.notEmpty(tokenExpiresDB)	&& !method.equals("validateToken")) {
			long currTime = System.currentTimeMillis();
			Log.d("XNService", "tokenExpiresDB=" + tokenExpiresDB);
			Log.d("XNService", "currentTimeMillis=" + currTime);
			// Renewal starts 20 s early: with a stored expiry of 1,000,000 ms the threshold is
			// 980,000, so a call at 985,000 renews.
			int preExtendTokenMillSec = 20 * 1000;
			long compareExpires = Long.valueOf(tokenExpiresDB)
					- preExtendTokenMillSec;
			if (compareExpires < currTime) {
				Log.d("XNService", "开始延长Token...");
				// getToken stores the new token and resets the vid before both are read below.
				// validateToken's own call then takes vid 1, so this vcode gets vid 2 under the
				// new token.
				getToken();
				validateToken(1);
			}
		}
		String val = ConfigMdl.getVal(ConfigMdl.Key.TOKEN_STR);
		int vid = nextVid();
		DecimalFormat df = new DecimalFormat("0000");
		String vidstr = df.format(vid);

		String skey = ConfigMdl.getVal(ConfigMdl.Key.SKEY);
		Log.d("in GenVcode", "vidstr=" + vidstr);
		Log.d("in GenVcode", "firstParam=" + firstParam);
		Log.d("in GenVcode", "method=" + method);
		return val + vidstr + genVKey(method, firstParam, vidstr, skey);
	}

	/**
	 * Gives the hex MD5 of the input's bytes in the platform default charset; the result stays
	 * null only if MD5 is unavailable.
	 */
	public static String md5(String input) {
		String result = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] inputByteArray = input.getBytes();
			messageDigest.update(inputByteArray);
			byte[] resultByteArray = messageDigest.digest();
			result = byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String byteArrayToHex(byte[] byteArray) {
		// 首先初始化一个字符数组，用来存放每个16进制字符
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		// new一个字符数组，这个就是用来组成结果字符串的（解释一下：一个byte是八位二进制，也就是2位十六进制字符）
		char[] resultCharArray = new char[byteArray.length * 2];

		// 遍历字节数组，通过位运算，转换成字符放到字符数组中去

		int index = 0;

		for (byte b : byteArray) {

			// Each byte becomes two lowercase hex characters, high nibble first. Example: 0xA3 is
			// -93 as a byte; >>> 4 on the sign-extended int followed by & 0xf gives 10, written
			// 'a', and the low nibble gives '3'.
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];

			resultCharArray[index++] = hexDigits[b & 0xf];
		}

		// 字符数组组合成字符串返回
		return new String(resultCharArray);
	}

	/**
	 * Requests a new token for the stored phone number and AppId, sent without a vcode. Returns 0
	 * on success and -1 after logging any failure, including a phone number or AppId that is
	 * missing or not numeric.
	 */
	public static int getToken() {
		try {
			Log.d("XNService", "getToken now！");
			String phoneNo = ConfigMdl.getVal(ConfigMdl.Key.PHONE_NO);
			int appId = Integer.valueOf(ConfigMdl.getVal(ConfigMdl.Key.APP_ID));
			Log.d("XNService", "PhoneNo="+phoneNo);
			Log.d("XNService", "appID="+appId);
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("appid", appId);
			reqParams.put("shoujihm", Long.valueOf(phoneNo));
			JSONObject token = (JSONObject) reqTy("getToken", reqParams);

			String tokenStr = (String) token.get("token");
			long expires = (Long) token.get("expires");
			Log.d("XNService", "expires="+expires);

			long currTime = System.currentTimeMillis();
			// expires is read as seconds: 3600 gives now + 3,600,000 ms, the absolute time that
			// genVCode compares against.
			long tokenExpires = (expires * 1000) + currTime;
			ConfigMdl.saveVal(ConfigMdl.Key.TOKEN_STR, tokenStr);
			ConfigMdl.saveVal(ConfigMdl.Key.TOKEN_EXPIRES,
					String.valueOf(tokenExpires));
			resetVid();
			Log.d("XNService", "configMdl saveVal done");
			return 0;
		} catch (XNServiceException e) {
			Log.e(TAG, e.getMessage(), e);
			return -1;
		}catch (Exception e) {
			Log.e("getToken异常", e.getMessage(), e);
			return -1;
		}
	}

	/**
	 * Returns -1 when no phone number is stored or any step fails; otherwise returns the server's
	 * Long result narrowed to int.
	 */
	public static int validateToken(int loginType, String invitationCode) {
		Log.d(TAG, "validateToken now！");
		try {
			String phoneNo = ConfigMdl.getVal(ConfigMdl.Key.PHONE_NO);
			if (phoneNo == null || phoneNo.equals("")) {
				return -1;
			}
			LinkedHashMap<String, Object> reqParams = new LinkedHashMap<String, Object>();
			reqParams.put("shoujihm", Long.valueOf(phoneNo));
			reqParams.put("renzhengfs", loginType);
			if (Valid.notEmpty(invitationCode)) {
				reqParams.put("yaoqingma", invitationCode);
			} else {
				// yaoqingma is always put, as null when no code is given, so the key is still
				// among the named parameters.
				reqParams.put("yaoqingma", null);
			}
			Log.e(TAG, "VALID TOKEN PARAMS:"+reqParams.toString());
			long result = (Long) reqTy("validateToken", reqParams);
			Log.d(TAG, "result=" + result);
			return (int) result;
		} catch (XNServiceException e) {
			Log.e(TAG, "VALID TOKEN:"+e.getMessage(), e);
			return -1;
		} catch (XNOutOfSessionException e) {
			e.printStackTrace();
			return -1;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
	}

	public static int validateToken(int loginType) {
		return validateToken(loginType, null);
	}

	/**
	 * Requires SKEY to be stored and at least 8 characters long; its first 8 characters are the
	 * key handed to DesUtil with the hex MD5 of the password. Returns null if encryption throws.
	 */
	public static String calcDesPass(String password){
		String key = ConfigMdl.getVal(ConfigMdl.Key.SKEY);
		String deskey = key.substring(0,8);
		String result = null;
		String md5pass = md5(password);
		try {
			result = DesUtil.encrypt(md5pass, deskey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
