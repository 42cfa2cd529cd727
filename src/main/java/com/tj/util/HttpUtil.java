/*
 * Wraps HttpURLConnection for the app's server traffic. httpPost sends URL-encoded form fields,
 * and uploadImage sends a multipart body of text fields and one picture. Both return the reply as
 * UTF-8 text through read. The two downloadImage methods fetch bytes through download and either
 * decode them or save them under an MD5-based name. Every body is read through readAll, which
 * copies a stream into memory.
 */
package com.tj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tj.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP calls of the app: form posts, picture downloads and multipart picture uploads.
 */
public class HttpUtil {

	/**
	 * Each name and value is URL-encoded and the pairs are joined by '&': a=1 and b="x y" give
	 * a=1&b=x+y. A null name or value throws, and connection failures reach the caller.
	 */
	public String httpPost(String url, List<Parameter> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Parameter p : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
					.append(URLEncoder.encode(p.value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 10 s to connect and up to 20 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public Bitmap downloadImage(String url) {
		try {
			byte[] data = download(url);
			// decodeByteArray answers null for bytes that aren't a picture, and a failed download
			// also answers null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves the picture at url as MainActivity.saveDirPath/head/getMD5(url), where every caller
	 * reads it back.
	 */
	public void downloadImage(String url, int size) {
		try {
			byte[] data = download(url);
			// Files go in the head directory, named by the URL's 32-character MD5 hex, so the same
			// URL always maps to the same file and overwrites it.
			File dir = new File(MainActivity.saveDirPath + "/head/");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, getMD5(url)));
			out.write(data);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the bitmap as the file part fileField of a multipart form, with the text fields of
	 * params; answers the reply body, or null.
	 */
	public static String uploadImage(Bitmap bmp, String fileField, String fileName, String url,
			HashMap<String, String> params) {
		// The boundary carries the current time in milliseconds and must not occur anywhere inside
		// the body.
		String boundary = "----tj" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Each text field becomes its own part, written before the file part.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			// A file name ending in .png is sent as PNG, which ignores the quality value; any
			// other name is sent as JPEG at quality 90.
			bmp.compress(fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 90, body);
			// The closing boundary ends with -- to mark the end of the multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			OutputStream out = conn.getOutputStream();
			// The whole body is built in memory first and then written to the connection at once.
			body.writeTo(out);
			out.close();
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	public static String formatDate(Date date, String pattern) {
		// Builds a new formatter on every call, using the Chinese locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking and %02x keep two digits per byte: byte -1 gives ff and 5 gives 05.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String doubleToString(double value, int decimals) {
		// Locale.US fixes a dot as the decimal mark: 3.14159 with 2 gives 3.14. A negative count
		// builds a pattern the formatter rejects with an exception.
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return readAll(conn.getInputStream());
	}

	private static String read(HttpURLConnection conn) throws Exception {
		return new String(readAll(conn.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// The input is closed only after it has been read to the end of the stream.
		in.close();
		return out.toByteArray();
	}
}
