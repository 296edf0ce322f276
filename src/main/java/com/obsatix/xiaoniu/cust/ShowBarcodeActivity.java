/*
 * Displays an image encoded from the "textBarcode" extra and keeps the screen on while it is
 * shown. onCreate reads the display metrics, takes the shorter screen side and asks EncodeToBitmap
 * for a bitmap at three quarters of that size. The back bar returns through backToHome, which
 * ViewInject wires by the method's name.
 */
package com.obsatix.xiaoniu.cust;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.EncodeToBitmap;
import com.obsatix.xiaoniu.comm.XNActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowBarcodeActivity extends XNActivity{
	private static final String TAG="showBarcodeActivity";
	
	ImageView imgBarcode;
	String textBarcode="";//编码的字符串
	int screenWidth;
	int screenHeight;
	@ViewInject(id=R.id.goBack, click="backToHome")
	LinearLayout backToHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep the screen on while the code is being shown
		getWindow().addFlags(
	              WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_barcode);
		//获取上个activity传来的字符串
		textBarcode=getIntent().getExtras().getString("textBarcode");
		//调试分辨率
		DisplayMetrics mDisplayMetrics=new DisplayMetrics();
		// The density and dpi values are only logged; the image size depends only on widthPixels
		// and heightPixels.
		mDisplayMetrics=getResources().getDisplayMetrics();
		float density=mDisplayMetrics.density;
		int densityDPI=mDisplayMetrics.densityDpi;
		float xdpi=mDisplayMetrics.xdpi;
		float ydpi=mDisplayMetrics.ydpi;
		Log.d(TAG+" DisplayMetrics","xdpi="+xdpi+"; ydpi="+ydpi);
		Log.d(TAG+" DisplayMetrics","density="+density+"; densityDPI="+densityDPI);
		screenWidth=mDisplayMetrics.widthPixels;
		screenHeight=mDisplayMetrics.heightPixels;
		Log.d(TAG+" DisplayMetrics(111)","screenWidth="+screenWidth+"; screenHeight="+screenHeight);
		imgBarcode=(ImageView)findViewById(R.id.imageBarCode);
		//调整图片大小
		try {
			//获取最小边
			int w=screenWidth<screenHeight?screenWidth:screenHeight;
			Log.d(TAG,"h="+screenHeight+"w="+screenWidth+"small="+w);
			Bitmap bitmap=EncodeToBitmap.encodeAsBitmap(textBarcode, w*3/4, 1);
			// A null bitmap or a WriterException leaves the ImageView without an image, and the
			// activity stays open.
			if(bitmap==null){
				Log.w(TAG, "Could not encode barcode");
			}else{
				imgBarcode.setImageBitmap(bitmap);
			}
			
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	public void backToHome(View v){
		Log.d(TAG,"onBackPressed");
		ShowBarcodeActivity.this.onBackPressed();
	}
}
