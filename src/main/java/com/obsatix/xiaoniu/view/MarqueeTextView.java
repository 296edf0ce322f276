/*
 * Lets a marquee TextView scroll without real focus by always reporting itself as focused, since
 * the marquee only runs for a focused view.
 */
package com.obsatix.xiaoniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：布局里设 ellipsize="marquee" 和 singleLine，这里一直算作有焦点，跑马灯就一直滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
