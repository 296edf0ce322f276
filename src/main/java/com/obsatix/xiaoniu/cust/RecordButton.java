/*
 * Records audio while the button is held. setSavePath creates the recorder for one file. A press
 * starts recording, and a release stops it, stores the held time in the static voiceLength and
 * hands the same path to the listener. Every recording reuses that one path.
 */
package com.obsatix.xiaoniu.cust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.kubility.demo.MP3Recorder;

/**
 * 按住录音、松开结束的按钮。松开后把录音文件路径交给 OnFinishedRecordListener。
 */
public class RecordButton extends Button {

	private String mFileName = null;
	private MP3Recorder mp3Recorder;
	private long startTime;
	private OnFinishedRecordListener finishedListener;

	/**
	 * 上一次录音的时长（毫秒），外界可读
	 */
	public static int voiceLength;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置路径之前按下不录音
	 */
	public void setSavePath(String path) {
		mFileName = path;
		mp3Recorder = new MP3Recorder(path, 8000);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFileName == null) {
			// Returning false before a path is set leaves the touch unhandled, so neither press
			// nor release records.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			mp3Recorder.start();
			break;
		case MotionEvent.ACTION_UP:
			mp3Recorder.stop();
			// For a press at 1000 ms and a release at 3500 ms, this stores 2500.
			voiceLength = (int) (System.currentTimeMillis() - startTime);
			if (finishedListener != null) {
				finishedListener.onFinishedRecord(mFileName);
			}
			break;
		}
		return true;
	}

	public interface OnFinishedRecordListener {
		public abstract void onFinishedRecord(String audioPath);
	}
}
