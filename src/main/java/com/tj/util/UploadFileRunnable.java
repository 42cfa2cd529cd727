/*
 * Uploads one file to a URL as a multipart/form-data POST on whatever thread runs it, sending any
 * arguments as query parameters. The constructor picks the body: by default the file's bytes are
 * streamed as they are, while type 2 sends a JPEG-compressed bitmap. addArguments must be called
 * before run to take effect. Progress and the result are not returned but posted through
 * ThreadPoolUtils.handler to publishProgress, which subclasses may override, and to the abstract
 * finished.
 */
package com.tj.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public abstract class UploadFileRunnable implements Runnable {

	/**
	 * 2 selects the bitmap path; any other value, including the default 0 from the two-argument
	 * constructor, streams the file at filePath.
	 */
	int type;
	String filePath;
	String url;
	Bitmap mBitmap;
	protected Argument[] arguments;

	public UploadFileRunnable(String url, String FilePath) {

		this.url = url;
		this.filePath = FilePath;
	}

	/**
	 * The bitmap may be null, in which case the upload decodes filePath instead; the path's last
	 * segment is still sent as the filename.
	 */
	public UploadFileRunnable(String url, String FilePath, Bitmap bitmap) {
		this.url = url;
		this.filePath = FilePath;
		type = 2;
		mBitmap = bitmap;
	}

	public UploadFileRunnable(String url, String FilePath, int type) {
		this.url = url;
		this.filePath = FilePath;
		this.type = type;
	}

	/**
	 * Each call replaces the earlier arguments rather than adding to them.
	 */
	public void addArguments(Argument... arguments) {
		this.arguments = arguments;
	}

	@SuppressLint("NewApi")
	private String uploadFile() {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		String uploadUrl = url;

		// Names go in unencoded and values UTF-8 encoded, each followed by '&', so arguments a=1
		// and b="x y" give "?a=1&b=x+y&"; with no arguments the URL is used unchanged.
		String paramsUrl = "?";
		if (arguments != null) {
			for (Argument arg : arguments) {
				try {
					paramsUrl += arg.getName() + "=" + URLEncoder.encode(arg.getValue().toString(), "UTF-8") + "&";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			uploadUrl += paramsUrl;
		}
		String srcPath = filePath;
		String result = null;
		try {
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			// The filename sent is the URL-encoded part after the last '/', or the whole path if
			// it has none.
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\""
					+ URLEncoder.encode(srcPath.substring(srcPath.lastIndexOf("/") + 1), "UTF-8") + "\"" + end);
			// This blank line ends the part headers; the part carries no Content-Type of its own.
			dos.writeBytes(end);

			// Stream the file as is, or send the bitmap compressed as JPEG
			if (type != 2) {
				FileInputStream fis = new FileInputStream(srcPath);
				long fileSize = fis.getChannel().size();
				byte[] buffer = new byte[8192];
				int count = 0;
				long uploadsize = 0;
				while ((count = fis.read(buffer)) != -1) {

					dos.write(buffer, 0, count);
					uploadsize += count;
					// Progress fires only when the running total is an exact multiple of 81920,
					// such as after ten full 8192-byte reads; a 200000-byte file posts 40 at 81920
					// and 81 at 163840.
					if (uploadsize % 81920 == 0) {
						final long progress = 100 * uploadsize / fileSize;
						ThreadPoolUtils.handler.post(new Runnable() {
							@Override
							public void run() {
								publishProgress(progress);
							}
						});
					}
				}
				fis.close();
			} else {
				Bitmap bitmap = mBitmap;
				if (bitmap == null)
					bitmap = BitmapFactory.decodeFile(filePath);
				// Quality follows the uncompressed pixel size in kilobytes, and the first matching
				// branch wins, so exactly 200 gets 40; a 1000x1000 ARGB_8888 bitmap is 3906 KB and
				// gets 30.
				long size = bitmap.getByteCount() / 1024;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (size < 20)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
				else if (size >= 20 && size <= 200)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				else if (size >= 200 && size <= 800)
					bitmap.compress(Bitmap.CompressFormat.JPEG, 35, baos);
				else
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
				byte[] b = baos.toByteArray();
				dos.write(b, 0, b.length);
			}
			// 100 is posted once the body is written, before the server has answered.
			ThreadPoolUtils.handler.post(new Runnable() {
				@Override
				public void run() {
					publishProgress(100);
				}
			});

			dos.writeBytes(end);
			// The boundary followed by two hyphens closes the multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

			dos.flush();
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the response is read, then URL-decoded as the result.
			result = br.readLine();
			result = URLDecoder.decode(result, "utf-8");
			final String resultl = result;
			ThreadPoolUtils.handler.post(new Runnable() {

				@Override
				public void run() {
					UploadFileRunnable.this.finished(resultl);
				}
			});
			dos.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception along the way, from opening the file to reading the reply, reports
			// finished with null.
			ThreadPoolUtils.handler.post(new Runnable() {

				@Override
				public void run() {
					UploadFileRunnable.this.finished(null);
				}
			});
			result = null;
		}
		return result;

	}

	/**
	 * Empty hook for subclasses; it receives percentages from the upload, ending with 100.
	 */
	public void publishProgress(long progresss) {

	}

	@Override
	public void run() {
		// The returned string is dropped, so callers get the result only through finished.
		uploadFile();
	}

	public abstract void finished(String info);

}
