/*
 * Lists fixed menu labels and forwards each tap's position to the hosting activity's itemSelected.
 * Other host activities ignore taps.
 */
package com.obsatix.xiaoniu.cust;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 侧滑菜单列表，HomeActivity 和 OrderWaitingActivity 共用。点击第几项就调用所在页面的 itemSelected(第几项)。
 */
public class SlidingMenuListFragment extends ListFragment {

	/**
	 * Only the index is passed on, so reordering these labels changes which index each label sends
	 * to the host.
	 */
	private static final String[] MENU_ITEMS = { "我的订单", "我的积分", "个人信息", "地址簿", "分享", "关于" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, MENU_ITEMS));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Activity host = getActivity();
		if (host instanceof HomeActivity) {
			((HomeActivity) host).itemSelected(position);
		} else if (host instanceof OrderWaitingActivity) {
			((OrderWaitingActivity) host).itemSelected(position);
		}
	}
}
