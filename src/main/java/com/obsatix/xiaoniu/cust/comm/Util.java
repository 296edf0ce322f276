/*
 * Checks login locally: a non-empty stored PhoneNo means logged in, otherwise the login screen is
 * opened from the caller's activity.
 */
package com.obsatix.xiaoniu.cust.comm;

import android.app.Activity;
import android.content.Intent;

import com.obsatix.xiaoniu.comm.Valid;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;
import com.obsatix.xiaoniu.cust.LoginActivity;

public class Util {

    /*
     * 本地验证用户是否登录，未登录跳转到登录页面
     */
    public static boolean checkLogin(Activity act) {
        String phone = ConfigMdl.getVal("PhoneNo");
        // False comes back after the login activity is already started, so callers just stop their
        // current flow.
        if (!Valid.notEmpty(phone)) {
            gotoLogin(act);
            return false;
        }
        return true;
    }

    public static void gotoLogin(Activity act) {
        Intent intent = new Intent();
        intent.setClass(act, LoginActivity.class);
        act.startActivity(intent);
    }
}
