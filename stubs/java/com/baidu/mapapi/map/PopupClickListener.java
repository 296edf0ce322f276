/*
 * Stand-in for the Baidu map SDK's PopupClickListener: told which of the popup's bitmaps was
 * tapped.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
