package com.belmetor.c.api;

import android.graphics.Bitmap;

import com.belmetor.c.app.WApplication;
import com.belmetor.c.utility.GZIPUtility;

import org.apache.http.entity.InputStreamEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transport of AAPI. Every call is a POST to WApplication.getApiHost() + path and returns
 * the reply body as a string; a failed connection or a non-2xx reply throws (AAPI catches it).
 * <p>
 * Headers sent with every request:
 * <ul>
 * <li>"Request-Type": the mode code AAPI passes ("01", "02" or "03"), unchanged;</li>
 * <li>"Channel-Version": the channel and version string (CommonUtils.getChannelVersion_new);</li>
 * <li>"Accept-Encoding: gzip": a gzip reply (Content-Encoding: gzip) is unpacked with
 * GZIPUtility.UnZip, any other reply is read as UTF-8.</li>
 * </ul>
 * post_new sends "Content-Type: application/json; charset=utf-8". PostFile sends
 * multipart/form-data with a field "userToken" (the token) and a file part "file"
 * (the bitmap as JPEG, file name "icon.jpg").
 */
public class Request {
	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----RequestBoundary7d4a6d158c9";

	/**
	 * POST a JSON body.
	 * 
	 * @param path 相对API地址的路径, e.g. "user/v2/deviceLogin"
	 * @param type 请求类型 ("01", "02", "03")
	 * @param body JSON文本 (may be "")
	 * @param channel_version 商户版本
	 * @return 返回内容
	 */
	public static String post_new(String path, String type, String body, String channel_version) throws IOException {
		HttpURLConnection conn = open(path, type, channel_version);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	/**
	 * 上传图片 (multipart: "userToken" and the JPEG file part "file").
	 */
	public static String PostFile(String path, Bitmap bm, String token, String channel_version) throws IOException {
		HttpURLConnection conn = open(path, "01", channel_version);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, image);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"userToken\"\r\n\r\n" + token + "\r\n").getBytes("UTF-8"));
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"icon.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		image.writeTo(out);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String path, String type, String channel_version) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(WApplication.getInstance().getApiHost() + path).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Request-Type", type);
		if (channel_version != null) {
			conn.setRequestProperty("Channel-Version", channel_version);
		}
		conn.setRequestProperty("Accept-Encoding", "gzip");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				return GZIPUtility.UnZip(new InputStreamEntity(in));
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] tmp = new byte[4096];
			int len;
			while ((len = in.read(tmp)) != -1) {
				buf.write(tmp, 0, len);
			}
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
