package com.obsatix.xiaoniu.comm;

import android.app.Application;

/**
 * 小牛应用的Application基类
 * 
 * 
 */
public class XNApplication extends Application {
}
