/*
 * Encrypts a UTF-8 string with DES under a key built from a string's UTF-8 bytes, then passes the
 * result to XNService.byteArrayToHex.
 */
package com.obsatix.xiaoniu.comm.service;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（ECB，PKCS5填充），密钥为8位字符串，结果为小写16进制
 * 
 * 
 */
public class DesUtil {

	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads only the first 8 key bytes and throws InvalidKeyException when fewer
		// are given.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return XNService.byteArrayToHex(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
