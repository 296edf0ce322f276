/*
 * Draws gray horizontal rules under the text rows of an EditText, on top of its normal rendering,
 * like ruled paper.
 */
package com.obsatix.xiaoniu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	private Paint mPaint;

	private Context context;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mPaint = new Paint();
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.BLUE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int padTop;
		int padLeft;
		int padRight;
		float lineHeight;

		int count;

		Paint mPaint2;

		super.onDraw(canvas);

		mPaint2 = new Paint();
		mPaint2.setStrokeWidth(2);
		mPaint2.setStyle(Style.FILL);
		mPaint2.setColor(Color.GRAY);
		int h = getHeight();
		padTop = getPaddingTop();
		padLeft = getPaddingLeft();
		padRight = getPaddingRight();
		lineHeight = getLineHeight();
		// Example: textSize 20 and height 340 give 340/34 = 10 rows, plus 5 extra, so 15 rules are
		// drawn.
		float textSize = (float) (getTextSize() * 1.7);
		count = (int) (h / textSize);
		count = count + 5;
		for (int i = 0; i < count; i++) {
			// Rule i lies at padTop + lineHeight*(i+1), the bottom of row i. It spans from 8px
			// left of the left padding to 10px short of the right padding.
			canvas.drawLine(padLeft - 8, padTop + lineHeight * (i + 1),
					getWidth() - padRight - 10, padTop + lineHeight
							* (i + 1), mPaint2);
		}

	}
}
