/*
 * Holds one process-wide FinalDb; createDb must run before getDb, which returns null until then,
 * and a later createDb replaces it.
 */
package com.obsatix.xiaoniu.comm.data;

import android.content.Context;

import net.tsz.afinal.FinalDb;

/**
 * 封装AfinalDb数据库操作
 * 
 * 
 */
public class XNDb {
	private static FinalDb db = null;

	public static void createDb(Context context, String dbName) {
		db = FinalDb.create(context, dbName, true);
	}

	public static FinalDb getDb() {
		return db;
	}
}
