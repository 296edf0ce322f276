/*
 * Stand-in for the zxing Android client's CaptureActivity, the camera scanner. There is no camera:
 * it finishes at once with RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
