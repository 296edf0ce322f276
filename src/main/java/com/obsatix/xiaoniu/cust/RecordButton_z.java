/*
 * Push-to-talk button that records MP3 audio while held, with a 60-second limit. Touch-down shows
 * the countdown layout and starts the recorder. Releasing inside the button keeps a take of at
 * least two seconds; releasing outside or a cancelled touch deletes it, and the countdown's
 * onFinish ends a take that reaches the limit. setSavePath must be called first. editGoodListLay,
 * recordRemainLay, bottomRelay, progerssBar and timeRemainText must be assigned from the same
 * package before the first touch, since the layout methods use them directly.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;

import java.io.File;

/**
 * 实现录音功能的一个按钮
 */
public class RecordButton_z extends Button {
	
    /**
     * Takes shorter than this, measured from touch-down to stop, are deleted in finishRecord.
     */
    private static final int MIN_INTERVAL_TIME = 2000;// 2s

    private long startTime;
    private boolean recording;	// 录音中；60秒到时由 onFinish 结束，松开时不再结束一次
    private String mFileName = null;
    private MediaRecorder recorder;

    /**
     * Static, so one timer is shared by all instances; each touch-down replaces it.
     */
    static CountDownTimer cTimer;
    /**
     * Length of the latest stopped take in milliseconds, set in finishRecord even when the take is
     * discarded as too short.
     */
    public static int voiceLength ;	//外界可以当前录音时间
    private int mProgressStatus = 0;
    private MP3Recorder mp3Recorder;
    LinearLayout editGoodListLay,recordRemainLay;
    ProgressBar progerssBar;
    EditText goodsListEditText;
    RelativeLayout bottomRelay , layout;
    TextView timeRemainText;

    public RecordButton_z(Context context) {
        super(context);
    }

    public RecordButton_z(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton_z(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Until this runs, mFileName is null and onTouchEvent returns false, so the button ignores
     * touches.
     */
    public void setSavePath(String path) {
        mFileName = path;
        mp3Recorder = new MP3Recorder(path, 8000);
    }

    private OnFinishedRecordListener finishedListener;

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        finishedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFileName == null) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Set before the timer starts so that a later ACTION_UP can tell whether onFinish
            // already ended the take.
            recording = true;
            setRecordLayout();
            initDialogAndStartRecord();
            break;
        // Raw event coordinates and getLocationOnScreen are both in screen space. Releasing
        // outside the button, or a cancelled touch, cancels the recording and deletes the file;
        // releasing inside keeps it.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (!recording)
                break;
            recording = false;
            // 防止误操作
            int[] location = new int[2];
            getLocationOnScreen(location);
            int buttonLeft = location[0];
            int buttonTop = location[1];
            int buttonWidth = getWidth();
            int buttomHeight = getHeight();
            int buttonBottom = buttonTop + buttomHeight;
            int buttonRight = buttonLeft + buttonWidth;
            float startUpX = event.getRawX();
            float startUpY = event.getRawY();
            // E.g. a button at screen left 100 with width 200 spans 100 to 300; a release at raw x
            // 350 cancels, while one at 250 keeps the take.
            if (action == MotionEvent.ACTION_CANCEL || startUpX < buttonLeft || startUpX > buttonRight || startUpY > buttonBottom || startUpY < buttonTop) {
                cancelRecord();
            } else {
                finishRecord();
            }
            // Runs after the recorder stops; it also cancels the timer, so onFinish cannot fire
            // for a take already ended here.
            resetRecordLayout();
            break;
        }
        return true;
    }

    private void initDialogAndStartRecord() {
        startTime = System.currentTimeMillis();
        startRecording();
    }

    /**
     * stopRecording notifies onCancelRecord first, so on a kept take listeners see onCancelRecord
     * before onFinishedRecord. E.g. 1500 ms is under 2000, so the file is deleted with a toast,
     * while 2500 ms passes the path on.
     */
    private void finishRecord() {
    		stopRecording();
		voiceLength = (int)(System.currentTimeMillis() - startTime);
		if (voiceLength < MIN_INTERVAL_TIME) {
		    Toast.makeText(getContext(), "时间太短！", Toast.LENGTH_SHORT).show();
		    File file = new File(mFileName);
		    file.delete();
		} else {
			if (finishedListener != null)
                        finishedListener.onFinishedRecord(mFileName);
		}
    }

    /**
     * Deletes the file whatever the take's length; the listener hears onCancelRecord from
     * stopRecording and again here.
     */
    private void cancelRecord() {
        setBackgroundResource(R.drawable.record_up);
        stopRecording();
        Toast.makeText(getContext(), "取消录音！", Toast.LENGTH_SHORT).show();
        File file = new File(mFileName);
        file.delete();
        if (finishedListener != null)
            finishedListener.onCancelRecord();
    }

    private void startRecording() {
        mp3Recorder.start();
        if (finishedListener != null)
                finishedListener.onStartRecord();
    }

    private void stopRecording() {
        mp3Recorder.stop();
        if (finishedListener != null)
                finishedListener.onCancelRecord();
    }

	public void setRecordLayout() {
		setBackgroundResource(R.drawable.record_down);
		editGoodListLay.setVisibility(View.GONE);
		recordRemainLay.setVisibility(View.VISIBLE);
		bottomRelay.setBackgroundResource(R.color.white);
		// Runs 60000 ms in 100 ms ticks. Every tenth tick, about once a second, it rebuilds the
		// remaining-time text, e.g. tick 0 shows 60 and tick 10 shows 59. The progress bar is set
		// to the running tick count, starting at 0.
		cTimer = new CountDownTimer(60000, 100) {
			public int tickNum = 0;
			public void onTick(long millisUntilFinished) {
				// 百毫秒计数，取整
				if ((tickNum % 10) == 0) {
					String textString1;
					String textString2;

					int remainTime = 60 - (tickNum / 10);
					textString1 = "剩余" + remainTime + "秒  ";
					textString2 = "如：特仑苏牛奶3盒，软面包1袋。【购买价值25元以上容易被受理】";
					// 使用SpannableStringBuilder来创建一个带有格式的字符串
					SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder(
							textString1 + textString2);
					// 设置第一行文本的颜色
					fontStyleBuilder.setSpan(new ForegroundColorSpan(
							Color.BLACK), 0, textString1.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 设置第一行文本的字体大小
					fontStyleBuilder.setSpan(new AbsoluteSizeSpan(30), 0,
							textString1.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					timeRemainText.setText(fontStyleBuilder);
				}
				tickNum++;
				progerssBar.setProgress(mProgressStatus++);
			}

			// Time limit reached: recording is cleared first so the pending ACTION_UP breaks out
			// early, then the layout resets and the take is kept or dropped as on a normal
			// release.
			public void onFinish() {
				recording = false;
				resetRecordLayout();
				finishRecord();
			}
		};
		cTimer.start();
	}

	/**
	 * cTimer is dereferenced, so this relies on setRecordLayout having run on an earlier
	 * touch-down; it also zeroes the progress count for the next take.
	 */
	public void resetRecordLayout() {
		cTimer.cancel();
		editGoodListLay.setVisibility(View.VISIBLE);
		recordRemainLay.setVisibility(View.GONE);
		setBackgroundResource(R.drawable.record_up);
		progerssBar.setProgress(0);
		mProgressStatus = 0;
	}

    /**
     * onStartRecord follows the recorder start, onCancelRecord follows every stop, and
     * onFinishedRecord receives the path only for a kept take.
     */
    public interface OnFinishedRecordListener {
        public abstract void onFinishedRecord(String audioPath);

        public abstract void onCancelRecord();

        public abstract void onStartRecord();
    }
}
