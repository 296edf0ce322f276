/*
 * Draws shop markers on a Baidu map and shows a popup for the tapped shop. Each item's snippet is
 * a JSON object carrying "shopNo" and "leixing"; a tap parses it, sets the shared popup's title
 * and background colour, renders the popup view to a bitmap and shows it at the item's point. The
 * shop number from the last tap is kept in a field that the popup click listener reads to open
 * ShopInfoActivity after a login check. Tapping empty map hides the popup.
 */
package com.obsatix.xiaoniu.cust;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obsatix.xiaoniu.cust.comm.Util;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	private static final String TAG = "MyItemizedOverlay";
	PopupOverlay   pop  = null;
	View popupView = null;
	ImageView popupIcon = null;
	TextView popupText = null;
	/**
	 * Written by each item tap and read by popListener, so it always refers to the shop whose
	 * popup was shown last.
	 */
	String shopNo = null;
	Context context = null;
	MapView mMapView = null;
    // 弹出窗口点击处理
    PopupClickListener popListener = new PopupClickListener() {
        @Override
        public void onClickedPopup(int index) {
        	Log.d(TAG, shopNo);
        	// The context is cast to Activity, so the overlay must be built with an Activity.
        	if (Util.checkLogin((Activity)context)) {
				Intent intent = new Intent();
				Log.d(TAG, "进入查看商店信息");
				intent.putExtra("ShangDianBH", shopNo);
				intent.setClass(context, ShopInfoActivity.class);
				context.startActivity(intent);
        	}            
        }
    };
	public MyItemizedOverlay(Context context, Drawable marker, MapView mMapView) {
		super(marker, mMapView);
		this.context = context;
		this.mMapView = mMapView;
		// The popup is tied to popListener here; findPopupViews then inflates the single view
		// reused for every tap.
		pop = new PopupOverlay(mMapView, popListener);
		findPopupViews();
	}
    
    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        //点击地图时隐藏弹出窗口
        if (pop != null) {
            	pop.hidePop();
        } 
        return super.onTap(pt,mapView);
    }

    /**
     * Item被点击
     */
    @Override
    protected boolean onTap(int index) {
        //在此处理item点击事件
    	popupText.setText(getItem(index).getTitle());
    	String shopInfo = getItem(index).getSnippet();
    	JSONObject shopObj = (JSONObject)JSONValue.parse(shopInfo);
		shopNo = (String)shopObj.get("shopNo");
    	String leixing = (String)shopObj.get("leixing");
    	Log.d("POP UP", "json string : " + shopInfo);
    	// Type "1" gets the red background and every other type the blue one.
    	if (leixing.equals("1")) {
    		popupIcon.setImageResource(R.drawable.pop_background_red);
    	} else {
    		popupIcon.setImageResource(R.drawable.pop_background_blue);
    	}
    	// showPopup takes bitmaps, so the updated view is rendered to one first.
    	Bitmap[] bitMaps = {getBitmapFromView(popupView)};
        pop.showPopup(bitMaps,
        		getItem(index).getPoint(),
                100);
        // Sets a static flag on HomeActivity.
        HomeActivity.shopOrMypositionTag = true;
    	return super.onTap(index);
    }
    
    public void findPopupViews(){
    	popupView = LayoutInflater.from(context).inflate(R.layout.shop_info_overlay, null);
		popupText = (TextView) popupView.findViewById(R.id.shopName);
		popupIcon = (ImageView) popupView.findViewById(R.id.shopIcon);
    }
    
    public Bitmap getBitmapFromView(View view){
    	// The old cache is discarded so the bitmap reflects the new text and icon; measuring with
    	// UNSPECIFIED gives the view its natural size before layout and caching.
    	view.destroyDrawingCache();
    	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    	view.setDrawingCacheEnabled(true);
    	return view.getDrawingCache(true);
    }
}
