/*
 * Lays out the text-order page at 480 by 800 and draws its goodsList into a Canvas that records
 * the start y of every drawLine call. The test passes only if more than one line is drawn and no
 * two lines share a y value, so the ruled lines stack one below another.
 */
package com.obsatix.xiaoniu.cust;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class LineEditTextTest {

	@Test
	public void ruledLinesAreDrawnOneBelowAnother() {
		View page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_text_order, null);
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 480, 800);
		final List<Float> heights = new ArrayList<Float>();
		// The overridden drawLine records startY without drawing, so only the lines the view
		// itself asks for are counted.
		page.findViewById(R.id.goodsList).draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				heights.add(startY);
			}
		});
		// heights.toString() is the failure message, so the recorded y values are shown when the
		// test fails.
		assertTrue(heights.toString(), heights.size() > 1 && new HashSet<Float>(heights).size() == heights.size());
	}
}
