/*
 * Uploads one local file as a single multipart/form-data POST and reports the outcome on the main
 * thread. putFile starts a worker thread that reads the whole file into memory with readAll.
 * upload then builds the form head (token, optional key, "x:" parameters, optional crc32 and the
 * file part header), streams the head, the file bytes and the closing boundary at a fixed length,
 * and returns the response body. Progress, success and failure callbacks are all posted through
 * one main-looper Handler, so the callback object only ever runs on the UI thread.
 */
package com.renlera.yinwan.thirdpart.qiniu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 七牛表单上传：以 multipart/form-data POST 到 Conf.UP_HOST，字段为 token、key、自定义参数和 file。
 * 上传在后台线程进行，回调在主线程。
 */
public class IO {

	/**
	 * Multipart framing needs CRLF after every boundary line, header line, blank separator and
	 * field value.
	 */
	private static final String LINE_END = "\r\n";
	/**
	 * Used as the read chunk size and as the size of each upload write, so it is also the progress
	 * step: a 20000-byte file reports progress at 8192, 16384 and 20000.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * 上传文件
	 *
	 * @param mContext 用来打开 content:// 地址
	 * @param uptoken  服务器给的上传凭证
	 * @param key      保存的文件名
	 * @param uri      本地文件：file://、content:// 或不带 scheme 的路径
	 * @param extra    自定义参数（x: 开头）和 mimeType
	 * @param ret      结果回调
	 */
	public static void putFile(final Context mContext, final String uptoken, final String key,
			final Uri uri, final PutExtras extra, final JSONObjectRet ret) {
		// Created on the calling thread but bound to the main looper, so posts from the worker
		// thread reach the UI thread whichever thread called putFile.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// The whole file is held in memory, because its length must be known before
					// fixed-length streaming can start.
					byte[] data = readAll(mContext, uri);
					// The last path segment becomes the multipart filename, and a URI without one
					// falls back to "file".
					String fileName = uri.getLastPathSegment();
					if (fileName == null || fileName.length() == 0) {
						fileName = "file";
					}
					// upload returns only on HTTP 200; any exception from reading, connecting or a
					// non-200 status skips the success post and goes to the catch, which posts
					// onFailure instead.
					final byte[] body = upload(uptoken, key, fileName, data, extra, ret, handler);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onFailure(e);
						}
					});
				}
			}
		}.start();
	}

	private static byte[] readAll(Context context, Uri uri) throws IOException {
		InputStream in;
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			in = new FileInputStream(new File(uri.getPath()));
		} else {
			in = context.getContentResolver().openInputStream(uri);
			// Turning a null stream into an IOException makes putFile report it through onFailure
			// rather than failing later on a null read.
			if (in == null) {
				throw new IOException("cannot open " + uri);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the stream even when a read throws part-way.
			in.close();
		}
	}

	private static byte[] upload(String uptoken, String key, String fileName, byte[] data,
			PutExtras extra, final JSONObjectRet ret, Handler handler) throws IOException {
		// The UUID's hyphens are removed and four dashes are prepended, giving a fresh boundary
		// for each request.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(Conf.UP_HOST + "/").openConnection();
		// Waits up to 15 s to connect and up to 60 s on each read, which includes waiting for the
		// response after the body is sent.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", Conf.USER_AGENT);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// The token part always comes first; the key part is left out entirely when key is
			// null.
			writeField(head, boundary, "token", uptoken);
			if (key != null) {
				writeField(head, boundary, "key", key);
			}
			if (extra != null && extra.params != null) {
				for (Map.Entry<String, String> e : extra.params.entrySet()) {
					// Only entries whose key starts with "x:" and whose value is non-null are
					// sent; any other params entries are dropped without notice.
					if (e.getKey() != null && e.getKey().startsWith("x:") && e.getValue() != null) {
						writeField(head, boundary, e.getKey(), e.getValue());
					}
				}
			}
			// UNUSE_CRC32 sends no crc32 field, AUTO_CRC32 computes it over exactly the bytes
			// being uploaded, and any other mode sends the caller's extra.crc32 unchanged.
			if (extra != null && extra.checkCrc != PutExtras.UNUSE_CRC32) {
				long crc = extra.crc32;
				if (extra.checkCrc == PutExtras.AUTO_CRC32) {
					java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
					crc32.update(data);
					crc = crc32.getValue();
				}
				// CRC32.getValue returns the unsigned 32-bit value in a long, so the field is a
				// non-negative decimal number.
				writeField(head, boundary, "crc32", String.valueOf(crc));
			}
			// Falls back to application/octet-stream when extra is null or has no mimeType.
			String mimeType = extra != null && extra.mimeType != null ? extra.mimeType
					: "application/octet-stream";
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(fileName).append("\"").append(LINE_END);
			sb.append("Content-Type: ").append(mimeType).append(LINE_END);
			// The blank line ends the file part's headers; the raw file bytes follow it directly
			// in the output stream.
			sb.append(LINE_END);
			head.write(sb.toString().getBytes("UTF-8"));
			// The tail ends the file bytes with CRLF, then writes the final boundary, which
			// carries the closing "--".
			byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
			byte[] headBytes = head.toByteArray();

			final long total = data.length;
			// Sends an exact Content-Length and streams the body instead of buffering it again;
			// the three writes below must add up to exactly headBytes + data + tail.
			conn.setFixedLengthStreamingMode(headBytes.length + data.length + tail.length);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(headBytes);
			int offset = 0;
			while (offset < data.length) {
				int len = Math.min(BUFFER_SIZE, data.length - offset);
				out.write(data, offset, len);
				offset += len;
				// The Runnable needs a final copy, because offset keeps changing while earlier
				// posts are still queued.
				final long current = offset;
				// One progress post per chunk, made once that chunk has been written to the
				// connection's output stream.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ret.onProcess(current, total);
					}
				});
			}
			out.write(tail);
			out.flush();
			out.close();

			// Reading the status finishes the exchange; 4xx/5xx bodies come from the error stream
			// and all other bodies from the normal input stream.
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// A missing error stream is treated as an empty body.
			byte[] body = in == null ? new byte[0] : readStream(in);
			// Any status other than 200, including other 2xx codes, becomes a failure whose
			// message carries the status and the body text.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: HTTP " + code + " " + new String(body, "UTF-8"));
			}
			return body;
		} finally {
			// Disconnecting in finally releases the connection on both the success path and the
			// throwing path.
			conn.disconnect();
		}
	}

	/**
	 * Appends one text part in UTF-8: the boundary line, a Content-Disposition with the field
	 * name, a blank line, then the value and CRLF.
	 */
	private static void writeField(ByteArrayOutputStream out, String boundary, String name,
			String value) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
				.append(LINE_END);
		sb.append(LINE_END);
		sb.append(value).append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
	}

	/**
	 * Drains the response stream the same way readAll reads files, and closes it even when a read
	 * fails.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
