/*
 * Holds one configuration entry as a pair of strings, stored as a row whose primary key is the key
 * field.
 */
package com.obsatix.cclient.pojo;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 配置项：键值对，键为主键
 * 
 * 
 */
public class Config {

	@Id
	private String key;
	private String val;

	public Config() {
	}

	public Config(String key, String val) {
		this.key = key;
		this.val = val;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVal() {
		return val;
	}
}
