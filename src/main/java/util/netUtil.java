/*
 * Makes blocking HTTP requests. Both GET and POST return null on any failure, including a non-2xx
 * status. open escapes the URL and sets the timeouts and is also used by httpUtil. readBody
 * enforces the 2xx rule and decodes the reply as UTF-8. Every request disconnects its connection
 * in a finally block.
 */
package util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求工具：GET 取回文本，multipart/form-data 方式 POST 表单和文件。
 * Requests go through HttpURLConnection, so the JVM's proxy settings apply to them.
 */
public class netUtil {

	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	private static final String UTF8 = "UTF-8";
	private static final String HEX = "0123456789ABCDEF";
	/** ASCII characters that may not stand as they are in a URL. */
	private static final String UNSAFE = "\"<>\\^`{|}#";

	/**
	 * GET 请求
	 * 
	 * @return 响应内容（UTF-8），请求失败时为null
	 */
	public static String HttpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * multipart/form-data POST，每个文件作为以其键命名的一段
	 * 
	 * @return 响应内容，请求失败时为null
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) {
		// The boundary comes from a nanoTime hex value, so it differs between requests.
		String boundary = "----qzt" + Long.toHexString(System.nanoTime());
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Chunked streaming sends the body without buffering it first to learn its length, so
			// large files need not fit in memory.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// A null value is sent as an empty field.
					String value = e.getValue() == null ? "" : e.getValue();
					// Each part is a boundary line, a Content-Disposition header, a blank line,
					// the value and a CRLF. Keys go in between quotes as they are, so a key must
					// not contain a double quote.
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + value + "\r\n");
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					File file = e.getValue();
					// A file that was never created (no SD card, nothing picked) is left out.
					if (file == null || !file.isFile())
						continue;
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					write(out, "\r\n");
				}
			}
			// The closing delimiter carries a trailing -- and must follow every part.
			write(out, "--" + boundary + "--\r\n");
			// Closing flushes the buffer and ends the chunked body before the response is read.
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(escape(url))
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Spaces, control and non-ASCII characters (as UTF-8 bytes) and the few ASCII characters a URL
	 * may not hold become %-escapes; escapes already in the URL are kept, a lone % becomes %25.
	 * The callers' URLs carry no fragment, so a typed # is escaped too.
	 */
	static String escape(String url) throws Exception {
		byte[] bytes = url.getBytes(UTF8);
		StringBuilder sb = new StringBuilder(bytes.length + 16);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// A % is kept only when two hex digits follow it: %2F stays, while 50% or %zz gets its
			// % sent as %25.
			boolean keptEscape = b == '%' && i + 2 < bytes.length
					&& isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
			// Work is done on UTF-8 bytes, so a non-ASCII character gives one escape per byte: é
			// (C3 A9) becomes %C3%A9, and a space (0x20) becomes %20.
			if (b <= 0x20 || b >= 0x7f || UNSAFE.indexOf(b) >= 0
					|| (b == '%' && !keptEscape)) {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
			} else {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	private static boolean isHex(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f')
				|| (b >= 'A' && b <= 'F');
	}

	/** The body of a 2xx reply; any other status counts as a failure. */
	private static String readBody(HttpURLConnection conn) throws Exception {
		// A non-2xx status becomes an exception, which the public methods turn into a null result.
		int code = conn.getResponseCode();
		if (code < 200 || code > 299)
			throw new java.io.IOException("HTTP " + code);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			copy(in, buf);
		} finally {
			in.close();
		}
		// The whole body is buffered before decoding, so a multi-byte character split across two
		// reads still decodes correctly.
		return new String(buf.toByteArray(), UTF8);
	}

	private static void write(OutputStream out, String s) throws Exception {
		out.write(s.getBytes(UTF8));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
