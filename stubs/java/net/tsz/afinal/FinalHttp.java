/*
 * Stand-in for afinal's FinalHttp: get, multipart post and download, each on a background
 * thread over HttpURLConnection, with the callbacks on the main thread.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

public class FinalHttp {

	private static final String BOUNDARY = "----FinalHttpBoundary7e1";

	public void get(String url, AjaxCallBack<String> callBack) {
		request(url, null, null, callBack);
	}

	/**
	 * Always sends multipart/form-data, even when there are no files. afinal sends a URL-encoded
	 * form when the params hold no file.
	 */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		request(url, params, null, callBack);
	}

	/**
	 * Reads the whole body into memory before writing the target file. It gives no progress
	 * through onLoading and cannot resume a download, both of which afinal's download offers.
	 */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		request(url, null, new File(target), callBack);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void request(final String url, final AjaxParams params, final File target,
			final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				Object result;
				try {
					byte[] body = send(url, params);
					if (target == null) {
						result = new String(body, "UTF-8");
					} else {
						OutputStream out = new FileOutputStream(target);
						out.write(body);
						out.close();
						result = target;
					}
				} catch (final HttpError e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.code, e.getMessage());
						}
					});
					return;
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
						}
					});
					return;
				}
				main.post(new Runnable() {
					public void run() {
						callBack.onSuccess(result);
					}
				});
			}
		}).start();
	}

	private static byte[] send(String url, AjaxParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (params != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : params.getStrings().entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ e.getKey() + "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(readAll(new FileInputStream(e.getValue())));
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpError(code, conn.getResponseMessage());
		}
		return readAll(conn.getInputStream());
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static class HttpError extends Exception {
		final int code;

		HttpError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
