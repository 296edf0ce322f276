/*
 * Stand-in for afinal's AjaxParams: the string and file fields of a multipart post.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	final Map<String, String> strings = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}

	public Map<String, String> getStrings() {
		return strings;
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
