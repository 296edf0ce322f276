/*
 * Application class whose startup is only the XNApplication one run through super.onCreate.
 */
package com.obsatix.xiaoniu.cust;

import android.annotation.SuppressLint;

import com.obsatix.xiaoniu.comm.XNApplication;

public class CustApplication extends XNApplication {

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {		
		super.onCreate();
	}
}
