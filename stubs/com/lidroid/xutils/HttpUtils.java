// Stands in for xUtils 2 (com.lidroid.xutils) HttpUtils, written from the app's calls:
// send (form or multipart POST) and download, over HttpURLConnection on a background thread,
// with the callbacks delivered on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		start(callBack, new Job<String>() {
			public String run(HttpURLConnection conn) throws Exception {
				conn.setRequestMethod(method.name());
				params.writeTo(conn);
				InputStream in = body(conn);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Upload progress is never reported here, unlike xUtils, which reports it for
				// multipart uploads.
				copy(in, bytes, -1, null);
				return new String(bytes.toByteArray(), "UTF-8");
			}
		}, url);
	}

	/** autoResume 不支持：总是重新下载整个文件 */
	public void download(String url, final String target, boolean autoResume, final RequestCallBack<File> callBack) {
		start(callBack, new Job<File>() {
			public File run(HttpURLConnection conn) throws Exception {
				InputStream in = body(conn);
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				copy(in, new FileOutputStream(file), conn.getContentLength(), callBack);
				return file;
			}
		}, url);
	}

	private interface Job<T> {
		T run(HttpURLConnection conn) throws Exception;
	}

	private <T> void start(final RequestCallBack<T> callBack, final Job<T> job, final String url) {
		new Thread() {
			public void run() {
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.onStart();
					}
				});
				HttpURLConnection conn = null;
				try {
					// No retries here; xUtils retries a failed request by default.
					conn = (HttpURLConnection) new URL(url).openConnection();
					final T result = job.run(conn);
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString());
					mainHandler.post(new Runnable() {
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** 响应体；状态码 >= 300 时抛出 HttpException */
	private static InputStream body(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack) throws Exception {
		byte[] buf = new byte[8192];
		long current = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null) {
				final long done = current;
				// Fires for every chunk read; xUtils throttles onLoading to the callback's rate.
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.onLoading(total, done, false);
					}
				});
			}
		}
		in.close();
		out.close();
	}
}
