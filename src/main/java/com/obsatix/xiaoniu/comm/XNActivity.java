/*
 * Base activity for the app's screens. It inherits afinal's FinalActivity and adds a short toast
 * helper for subclasses and their tasks.
 */
package com.obsatix.xiaoniu.comm;

import android.widget.Toast;

import net.tsz.afinal.FinalActivity;

/**
 * 小牛各页面的基类：setContentView 时绑定 @ViewInject 的控件和点击方法
 * 
 * 
 */
public class XNActivity extends FinalActivity {

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
