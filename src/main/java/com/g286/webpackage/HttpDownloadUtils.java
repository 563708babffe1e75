package com.g286.webpackage;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadUtils {
	// GET the url into the local file; true only when the whole body was written
	public boolean downloadFile2Local(String strUrl, String strLocalPath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long length = conn.getContentLengthLong();
			long written = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(strLocalPath)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; written += n) {
					out.write(buffer, 0, n);
				}
			}
			return length < 0 || written == length;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
