/*
 * Sends form-encoded POST requests and returns the response body as text.
 */
package com.renrorio.xgmtmj.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http请求
 */
public class HttpUtil {

	/**
	 * 以表单方式（UTF-8）POST参数，返回响应内容；任何失败返回null
	 */
	public String doPost(String url, Map<String, String> params) {
		// Builds an application/x-www-form-urlencoded body from the map. Pairs with a null key or
		// value are skipped, and each key and value is URL-encoded as UTF-8, so "a b" becomes
		// "a+b". Pair order follows the map's iteration order. A null or empty map sends an empty
		// body.
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it streams with a fixed Content-Length
			// instead of buffering or chunking.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, including redirects and 204, gives null, the same result
			// as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("HttpUtil", "post " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// In finally, so the connection is released on success, on the null return and on
				// exceptions.
				conn.disconnect();
			}
		}
	}
}
