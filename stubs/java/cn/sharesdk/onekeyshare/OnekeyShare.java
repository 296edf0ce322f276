/*
 * Stand-in for ShareSDK's OnekeyShare, the share dialog. Nothing is shown or sent; the app sets no
 * callback on it, so there is nothing to report back either.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setPlatform(String platform) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void show(Context context) {
	}
}
