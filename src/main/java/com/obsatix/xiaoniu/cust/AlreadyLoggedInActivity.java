/*
 * Shows the stored phone number of the logged-in user with two buttons. One closes the screen; the
 * other asks for confirmation, empties the saved phone, token, expiry and key values in ConfigMdl,
 * then opens the home screen.
 */
package com.obsatix.xiaoniu.cust;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsatix.xiaoniu.comm.XNActivity;
import com.obsatix.xiaoniu.comm.data.ConfigMdl;

import net.tsz.afinal.annotation.view.ViewInject;

public class AlreadyLoggedInActivity extends XNActivity{
	@ViewInject(id = R.id.loggedinPhone)
	TextView phone;

	@ViewInject(id = R.id.loggedinToHome, click = "btnClick")
	Button btnToHome;
	
	@ViewInject(id = R.id.loggedinToLogout, click = "btnClick")
	Button btnToLogout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_already_loggedin);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Reads the same "PhoneNo" key that logout empties.
		String strPhone=ConfigMdl.getVal("PhoneNo");
		phone.setText(strPhone);
	}
	
	/**
	 * 按钮触发 
	 * 
	 * @param v
	 */
	public void btnClick(View v) {
		// Both buttons share this handler through their annotations, so it dispatches on the view
		// id.
		switch (v.getId()) {
		case R.id.loggedinToHome:
			finish();
			break;
		case R.id.loggedinToLogout:
			exitDialog();		
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 退出提示
	 */
	public void exitDialog() {
		new AlertDialog.Builder(this)
		.setTitle("退出登陆")
		.setMessage("确认退出？")
		.setPositiveButton("确定",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// Logout stores empty strings rather than removing the keys, so later readers
					// get an empty string for each.
					ConfigMdl.saveVal("PhoneNo","");
					ConfigMdl.saveVal("TokenStr","");
					ConfigMdl.saveVal("TokenExpires","");
					ConfigMdl.saveVal("SKey","");
					toast("已退出");	 
					
					Intent intent=new Intent(AlreadyLoggedInActivity.this,HomeActivity.class);
					startActivity(intent);
							
					// Finishing after starting HomeActivity takes this screen off the back stack.
					finish();
				}
			})
		.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {

				}
		}).create().show();
   }
	
}
