/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a frame holding the menu view behind the
 * activity's window content. Opening shows the menu and moves the content right, leaving the
 * behind offset of it on screen; closing moves the content back and hides the menu. There is no
 * sliding, shadow or fade, and the listeners are called at once: open start, open, opened and
 * close, closed.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenStartListener {
		void onOpenStart();
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private View content;
	private int behindOffset;
	private OnOpenStartListener openStartListener;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		behind.addView(LayoutInflater.from(getContext()).inflate(res, behind, false));
	}

	/**
	 * Moves the window's content into this frame, above the menu, and puts the frame in its place,
	 * so the menu's views are in the window too.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the decor's first child always moves, as with SLIDING_WINDOW.
		// With SLIDING_CONTENT the library moves only the child of the content frame.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The width of content left on screen beside the open menu.
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = offset;
		behind.setLayoutParams(lp);
	}

	/**
	 * Ignored, so the menu always sits on the left, while the library also offers RIGHT and
	 * LEFT_RIGHT.
	 */
	public void setMode(int mode) {
	}

	/**
	 * Ignored, because the menu opens only through toggle and never by a swipe as in the library.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setOnOpenStartListener(OnOpenStartListener listener) {
		openStartListener = listener;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent(true);
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		if (isMenuShowing()) {
			return;
		}
		if (openStartListener != null) {
			openStartListener.onOpenStart();
		}
		if (openListener != null) {
			openListener.onOpen();
		}
		behind.setVisibility(View.VISIBLE);
		if (content != null) {
			content.setTranslationX(getWidth() - behindOffset);
		}
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	/**
	 * Closes the menu; nothing happens when it is closed already.
	 */
	public void showContent(boolean animate) {
		if (!isMenuShowing()) {
			return;
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
		if (content != null) {
			content.setTranslationX(0);
		}
		behind.setVisibility(View.GONE);
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}
}
