/*
 * Stores string settings as Config rows in the shared FinalDb from XNDb, one row per key, with the
 * key used as the row id. getVal looks a row up by id and returns its value, or null when no row
 * exists. addVal and updateVal insert or update without checking first. saveVal looks the key up
 * and then picks insert or update, so it works whether or not the key was saved before. deleteKey
 * removes a row by key alone, and every method needs XNDb.createDb to have run first.
 */
package com.obsatix.xiaoniu.comm.data;

import com.obsatix.cclient.pojo.Config;

import net.tsz.afinal.FinalDb;

/**
 * Config 数据库操作
 * 
 * 
 */
public class ConfigMdl {
	
	/**
	 * Keys under which values are stored; each string is a row id, so changing one leaves values
	 * saved under the old string unreachable.
	 */
	public interface Key {
		String LAST_PRPVINCE_NAME = "lastProvinceName";
		String LAST_CITY_NAME = "lastCityName";
		String APP_ID = "AppId";
		String TOKEN_EXPIRES = "TokenExpires";// 保存一下当前验证码Token的世界 这个东西经常去判断的
		String TOKEN_STR = "TokenStr";// 验证码的Token 字符串 做验证会话的
		String POSITION = "address";
		String PHONE_NO = "PhoneNo";
		String SD_IS_AUTO_PLAY = "SDIsAutoPlay";
		String AD_SHOW_TIMER = "adShowTimer";
		String VID = "Vid";// 做验证会话的Vid值
		String SKEY = "SKey";// 做验证会话的SKEY
		String PASS = "Pass";// 保存用户的密码
		String SHOP_SUBMIT = "shopsubmit";
		String CUST_BIRTHDAY = "custbirthday";
		String CUST_SEX = "custsex";
		String LATITUDE = "latitude";
		String LOGTITUDE = "longtitude";
		String ADDR_TYPE = "addrType";
		String HOME_ADDRESS = "homeAddress";
		String HOME_ADDRESSNAME = "homeAddressName";
		String WORK_ADDRESS = "workAddress";
		String WORK_ADDRESSNAME = "workAddressName";
		String HOME_LATITUDE = "homeLatitude";// 大Boss首页地址的纬度
		String HOME_LOGTITUDE = "homeLongtitude";// 大Boss首页地址的经度
		String WORK_LATITUDE = "workLatitude";// 大boss公司地址纬度
		String WORK_LOGTITUDE = "workLongtitude";// 大boss公司地址经度
		String SHOP_STATE = "ShopState";//小二 店铺开关状态
		String HOME_ADDRESS_MINGXI = "homeAddressMingxi";//大boss 信息详细 地址描述
		String WORK_ADDRESS_MINGXI = "workAddressMingxi";//大boss  信息详细
		String VOICEFILEURL="urlOfVoiceFile";//语音的下载地址
		String IS_FIRST_INSTALL_CUST="isFirstInstallCust";//是否客户端第一次安装
		String AD_PIC_PATH="adPicPath"; //广告图片保存位置
		String ORDER_AD_PIC_PATH ="orderAdPicPath";//订单页面时间提醒 广告图片保存位置
		//最后使用订单相关信息
		String LAST_SEND_TYPE = "lastSendType";	//送货类型
		String LAST_ADDRESS = "lastAddress";	// 送货地址
		String LAST_ADDRESSNAME = "lastAddressName"; // 送货地址位置描述
		String LAST_CITY = "lastCity";	//城市
		String LAST_ADDR_DETAIL = "lastAddressDetail"; // 送货地址详细信息
		String LAST_LATITUDE="lastLatitude";				//最后的订单的纬度
		String LAST_LOGTITUDE="lastLongtitude"	;			//最后的订单的经度
		String LAST_SHOP_STR = "lastShopStr";
		String LAST_PHONE_NO = "LastPhoneNo";
		String LAST_ORDER_ID = "lastOrderId";
	}

	public static String getVal(String key) {
		Config found = XNDb.getDb().findById(key, Config.class);
		if (found == null) {
			return null;
		} else {
			return found.getVal();
		}
	}

	/**
	 * Inserts without checking; use saveVal when the key may already exist.
	 */
	public static void addVal(String key, String val) {
		Config cfgItem = new Config(key, val);
		XNDb.getDb().save(cfgItem);
	}

	public static void updateVal(String key, String val) {
		Config cfgItem = new Config(key, val);
		XNDb.getDb().update(cfgItem);
	}

	/**
	 * Example: a first saveVal("Vid","1") finds no row and inserts, and a later saveVal("Vid","2")
	 * finds the row and updates it.
	 */
	public static void saveVal(String key, String val) {
		FinalDb db = XNDb.getDb();
		Config existedItem = db.findById(key, Config.class);
		Config cfgItem = new Config(key, val);
		if (existedItem == null) {
			db.save(cfgItem);
		} else {
			db.update(cfgItem);
		}
	}
	
	/**
	 * Only the key is set because the delete goes by the entity's id.
	 */
	public static void deleteKey(String key){
		FinalDb db = XNDb.getDb();
		Config entity = new Config();
		entity.setKey(key);
		db.delete(entity);
	}
}
