/*
 * Turns a list of maps into address rows. A row layout is inflated only when no recycled view is
 * offered, and its image and two text views are cached in a tagged holder so later calls only
 * rebind data.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AddrListAdspter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> data;

	public AddrListAdspter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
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
		Assembly assembly = null;
		// A null convertView means nothing can be reused, so a new row is inflated and its holder
		// stored as the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			assembly = new Assembly();
			convertView = layoutInflater.inflate(R.layout.around_ship_address,null);
			assembly.image = (ImageView) convertView.findViewById(R.id.ship_addr_img);
			assembly.name = (TextView) convertView.findViewById(R.id.around_addr_name);
			assembly.address = (TextView) convertView.findViewById(R.id.around_address);
			convertView.setTag(assembly);
		} else {
			assembly = (Assembly) convertView.getTag();
		}
		// Each map must hold an Integer drawable id under "image" and Strings under "address" and
		// "name"; other types fail the casts, and a missing "image" fails when null is unboxed.
		assembly.image.setBackgroundResource((Integer) data.get(position).get("image"));
		assembly.address.setText((String) data.get(position).get("address"));
		assembly.name.setText((String) data.get(position).get("name"));
		return convertView;
	}

	/**
	 * 定义面板部件
	 */
	public final class Assembly {
		public ImageView image;
		public TextView name;
		public TextView address;
	}
}
