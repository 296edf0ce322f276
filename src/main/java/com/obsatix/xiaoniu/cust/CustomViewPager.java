/*
 * ViewPager subclass with only the inflation constructor, so it is declared in layouts rather than
 * built from code with a single argument.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 推广关键词的翻页控件，在布局中使用
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
