/*
 * Stand-in for the MP3Recorder of the kubility demo, the microphone. start writes a short silent
 * MP3 at the path: ten empty mono frames of MPEG 2.5 layer III, 8 kbit/s at 8000 Hz, about 0.7 s.
 */
package com.kubility.demo;

import java.io.FileOutputStream;
import java.io.IOException;

import android.util.Log;

public class MP3Recorder {
	private static final String TAG = "MP3Recorder";
	// 帧头: MPEG 2.5, layer III, 无CRC, 8 kbit/s, 8000 Hz, 单声道; 每帧72字节
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xE3, (byte) 0x18, (byte) 0xC0 };
	private static final int FRAME_SIZE = 72;

	private final String path;

	public MP3Recorder(String path, int sampleRate) {
		this.path = path;
	}

	public void start() {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				for (int i = 0; i < 10; i++) {
					out.write(FRAME_HEADER);
					out.write(new byte[FRAME_SIZE - FRAME_HEADER.length]);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "写录音文件失败: " + path, e);
		}
	}

	public void stop() {
	}
}
