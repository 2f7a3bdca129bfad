package com.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. When the system property api.host is set, every request goes to that host, with
 * the same port and path.
 */
public class HttpUtil {
	/** Connect and read timeout, in seconds. */
	public static int timeout;

	/**
	 * Returns the body and status code of the reply, an error status with its body too; null when
	 * no reply arrives.
	 */
	public static SEVHttpResponse httpGET(String url) {
		URL u = null;
		try {
			u = new URL(url);
			String host = System.getProperty("api.host");
			if (host != null) {
				u = new URL(u.getProtocol(), host, u.getPort(), u.getFile());
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			int statusCode = conn.getResponseCode();
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(body);
				in.close();
			}
			return new SEVHttpResponse(conn.getHeaderFields(), body.toString("UTF-8"), statusCode);
		} catch (IOException e) {
			System.out.println("No reply from " + (u != null ? u : url) + ": " + e.getMessage());
			return null;
		}
	}
}
