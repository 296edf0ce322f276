/*
 * Feeds the grouped order list. It counts and returns rows from the shared data list, and picks
 * one of two row renderers per position by the row's groupName. It also supplies the header text
 * and id that StickyListHeadersListView uses to decide where a header shows. Both inner adapters
 * get the same data list, so a position means the same row in all three. headers must have an
 * entry for every data row.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单列表：已受理的行（groupName 为 shouli）和已关闭的行分别用
 * MyAcceptedOrderListAdspter 和 MyClosedOrderListAdspter 的布局显示。headers 与行一一对应，
 * "a" 为已受理组，其他为已关闭组。两个列表都只保存引用，不复制。
 */
public class OrderListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<String> headers;
	private LayoutInflater layoutInflater;
	private MyAcceptedOrderListAdspter acceptedAdapter;
	private MyClosedOrderListAdspter closedAdapter;

	public OrderListAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			ArrayList<String> headers) {
		this.data = data;
		this.headers = headers;
		this.layoutInflater = LayoutInflater.from(context);
		acceptedAdapter = new MyAcceptedOrderListAdspter(context, data);
		closedAdapter = new MyClosedOrderListAdspter(context, data);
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
	public int getViewTypeCount() {
		// Two view types make the list recycle an accepted-order row only into another
		// accepted-order row, so each inner adapter gets back a convertView of its own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any groupName other than shouli, including a missing one, counts as closed.
		return "shouli".equals(data.get(position).get("groupName")) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			// The position is passed unchanged because the inner adapter indexes the same data
			// list.
			return acceptedAdapter.getView(position, convertView, parent);
		}
		return closedAdapter.getView(position, convertView, parent);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_list_header, parent, false);
		}
		TextView headerText = (TextView) convertView.findViewById(R.id.orderListHeaderText);
		// Only the exact string a gives 已受理. Every other value, including null, gives 已关闭.
		headerText.setText("a".equals(headers.get(position)) ? "已受理" : "已关闭");
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with equal header strings share an id, and a header shows only where the id changes
		// from the previous row. A null header entry throws NullPointerException here.
		return headers.get(position).hashCode();
	}
}
