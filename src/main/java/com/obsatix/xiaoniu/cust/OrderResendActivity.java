/*
 * Offers to resend an order; the button's click attribute names resendOrder, which swaps this
 * activity's content to the waiting layout without starting another activity.
 */
package com.obsatix.xiaoniu.cust;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderResendActivity extends XNActivity {
	
	@ViewInject(click = "resendOrder" , id = R.id.resendOrderBtn)
	Button resendOrderBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_resend);
    }

    public void resendOrder(View view) {
    		setContentView(R.layout.activity_order_waiting_z);
     }
}
