// Stands in for xUtils 2 (com.lidroid.xutils) RequestParams, written from the app's calls:
// body parameters, sent as a form, or as multipart/form-data once a File is added.
package com.lidroid.xutils.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}

	/** 写出请求体（由 HttpUtils 调用） */
	public void writeTo(HttpURLConnection conn) throws IOException {
		conn.setDoOutput(true);
		if (fileParams.isEmpty()) {
			StringBuilder form = new StringBuilder();
			for (String[] p : bodyParams) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (String[] p : bodyParams) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n").getBytes("UTF-8"));
		}
		for (Object[] p : fileParams) {
			File file = (File) p[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
