/*
 * Binds a list of maps, one per accepted order, to the rows of a list view. The adapter keeps the
 * list the caller passes and reads it on every call, so a position is both the index into the list
 * and the item id. Rows are recycled: a row is inflated only when none is offered, and its widgets
 * are cached in a Zujian stored as the view's tag.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAcceptedOrderListAdspter extends BaseAdapter {

	// 自定义适配器
	private List<HashMap<String, Object>> data;
	private LayoutInflater layoutInflater;
	private Context context;

	public MyAcceptedOrderListAdspter(Context context,
									  ArrayList<HashMap<String, Object>> listAlreadyAcceptedData) {
		this.context = context;
		this.data = listAlreadyAcceptedData;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Zujian zujian = null;
		// Only a fresh row pays for inflation and findViewById; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			zujian = new Zujian();
			// 获得布局文件页面
			convertView = layoutInflater.inflate(
					R.layout.activity_my_accepted_orderlist_item_adspter, null);

			zujian.Image = (ImageView) convertView.findViewById(R.id.listItemImage);
			zujian.Time = (TextView) convertView.findViewById(R.id.time);
			zujian.View = (ImageView) convertView.findViewById(R.id.view);
			zujian.Address = (TextView) convertView.findViewById(R.id.address);
			zujian.Detailaddress = (TextView) convertView.findViewById(R.id.detailaddress);

			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
		}

		// 绑定数据
		zujian.Image.setBackgroundResource((Integer) data.get(position).get("listItemImage"));
		zujian.Time.setText((String) data.get(position).get("time"));
		zujian.Address.setText((String) data.get(position).get("address"));

		// 橙色字体
		zujian.Address.setTextColor(0xFFFD8821);

		zujian.Detailaddress.setText((String) data.get(position).get("detailaddress"));

		// The holder carries the order number of the row it currently shows; each bind of a
		// recycled row overwrites it.
		zujian.DingDanBH = (String) data.get(position).get("dingdanbh");

		return convertView;
	}

	// inner class
	public final class Zujian {
		public ImageView Image;
		public TextView Time;
		public ImageView View;
		public TextView Address;
		public TextView Detailaddress;
		public String DingDanBH;
	}
}
