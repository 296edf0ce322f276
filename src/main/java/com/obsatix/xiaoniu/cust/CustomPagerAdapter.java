/*
 * Adapts a caller-built list of views to a ViewPager. Each page is the view itself: it is added to
 * the container when created and removed when destroyed. The list therefore owns the views and
 * must stay unchanged while the pager shows them.
 */
package com.obsatix.xiaoniu.cust;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个现成的View。setList 必须在 setAdapter 之前调用。
 */
public class CustomPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public void setList(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	/* 删除一个页卡 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	/* 初始化遍历到的页卡 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	/* 获得页卡的个数 */
	@Override
	public int getCount() {
		// This throws NullPointerException if setList was not called first.
		return mListViews.size();
	}
}
