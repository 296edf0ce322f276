/*
 * Shows the login screen with a back button, and on creation places a LoginByPasswordFragment in
 * the frameLogin container.
 */
package com.obsatix.xiaoniu.cust;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class LoginActivity extends XNActivity {
    private final static String TAG="LoginActivity";
    // 返回布局 添加事件
    @ViewInject(id = R.id.loginLinearLayoutBack, click = "btnBack")
    LinearLayout loginBack;
    static String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // replace swaps out any fragment already in the container, so recreating the screen leaves
        // a single login fragment.
        getFragmentManager().beginTransaction().replace(R.id.frameLogin,
                new LoginByPasswordFragment()).commit();
    }

    /**
     * 返回上一界面
     */
    public void btnBack(View view) {
        onBackPressed();
    }
}
