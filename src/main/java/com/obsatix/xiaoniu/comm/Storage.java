/*
 * Returns the app's external files directory, or internal files storage when external storage is
 * unavailable, creating the directory before returning it.
 */
package com.obsatix.xiaoniu.comm;

import java.io.File;

import android.content.Context;

/**
 * 下载文件和录音的保存目录
 * 
 * 
 */
public class Storage {

	public static File getDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}
}
