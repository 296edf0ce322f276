/*
 * Binds a list of maps, one per closed order, to the rows of a list view, with a status image
 * alongside the image, time and addresses. The list the caller passes is kept and read on every
 * call, so a position is both the index into it and the item id. A row is inflated only when none
 * is offered for reuse, and its widgets are cached in a Zujian stored as the view's tag.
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

public class MyClosedOrderListAdspter extends BaseAdapter {

	// 自定义适配器
	private List<HashMap<String, Object>> data;
	private LayoutInflater layoutInflater;
	private Context context;

	public MyClosedOrderListAdspter(Context context,
			ArrayList<HashMap<String, Object>> listClosedData) {
		this.context = context;
		this.data = listClosedData;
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
		// Only a new row is inflated and searched with findViewById; a recycled one brings its
		// holder back through getTag.
		if (convertView == null) {
			zujian = new Zujian();
			// 获得布局文件页面
			convertView = layoutInflater.inflate(
					R.layout.activity_my_closed_orderlist_item_adspter, null);

			zujian.image = (ImageView) convertView
					.findViewById(R.id.listItemImage);
			zujian.time = (TextView) convertView.findViewById(R.id.time);
			zujian.view = (ImageView) convertView.findViewById(R.id.view);
			zujian.address = (TextView) convertView.findViewById(R.id.address);
			zujian.detailAddress = (TextView) convertView
					.findViewById(R.id.detailaddress);
			zujian.listClosedStatus = (ImageView) convertView
					.findViewById(R.id.listClosedStatus);

			convertView.setTag(zujian);
		} else {
			zujian = (Zujian) convertView.getTag();
		}

		// 绑定数据

		zujian.image.setBackgroundResource((Integer) data.get(position).get(
				"listItemImage"));
		zujian.time.setText((String) data.get(position).get("time"));
		zujian.address.setText((String) data.get(position).get("address"));
		zujian.detailAddress.setText((String) data.get(position).get(
				"detailaddress"));

		zujian.listClosedStatus.setBackgroundResource((Integer) data.get(
				position).get("listClosedStatus"));

		// The holder keeps the order number of the row it currently shows, overwritten whenever
		// the row is reused.
		zujian.DingDanBH = (String) data.get(position).get("dingdanbh");

		return convertView;
	}

	// inner class
	public final class Zujian {
		public ImageView image;
		public TextView time;
		public ImageView view;
		public TextView address;
		public TextView detailAddress;
		public ImageView listClosedStatus;
		public String DingDanBH;
	}
}
