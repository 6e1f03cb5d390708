// Stand-in for the afinal library's FinalHttp: get and post run the request on a new thread
// with HttpURLConnection and call the AjaxCallBack on the main thread: onStart() first, then
// onSuccess(body as UTF-8 String) on a 2xx answer, otherwise onFailure(throwable, message).
// post sends multipart/form-data when a File was put, else form-urlencoded UTF-8.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private static final String UTF8 = "UTF-8";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send(url, params, callBack);
	}

	@SuppressWarnings("unchecked")
	private void send(final String url, final AjaxParams params, AjaxCallBack<? extends Object> cb) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (params != null) {
							writeBody(conn, params);
						}
						final int code = conn.getResponseCode();
						if (code < 200 || code > 299) {
							final String message = "HTTP " + code + " " + conn.getResponseMessage();
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onFailure(new IOException("HTTP " + code), message);
								}
							});
							return;
						}
						final String body = readAll(conn.getInputStream());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(body);
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.toString());
						}
					});
				}
			}
		}).start();
	}

	private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
		Map<String, Object> map = params.getParams();
		boolean hasFile = false;
		for (Object value : map.values()) {
			if (value instanceof File) {
				hasFile = true;
			}
		}
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (hasFile) {
			String boundary = "----FinalHttpBoundary" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				Object value = entry.getValue();
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
				if (value instanceof File) {
					File file = (File) value;
					head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
					body.write(head.getBytes(UTF8));
					InputStream in = new FileInputStream(file);
					try {
						copy(in, body);
					} finally {
						in.close();
					}
				} else {
					body.write((head + "\r\n\r\n").getBytes(UTF8));
					body.write(String.valueOf(value).getBytes(UTF8));
				}
				body.write("\r\n".getBytes(UTF8));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(UTF8));
		} else {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), UTF8)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), UTF8));
			}
			body.write(form.toString().getBytes(UTF8));
		}
		OutputStream out = conn.getOutputStream();
		try {
			body.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toString(UTF8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
