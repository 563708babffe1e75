package com.g286.webpackage;

import android.os.Handler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// asks the update server for the newest version code; on an answer, sends what=1 with obj=this
public class Update extends Thread {
	public int app_vercode = 0;
	private Handler _handler;

	public Update(Handler handler) {
		_handler = handler;
	}

	@Override
	public void run() {
		String strUrl = "http://www.appsite.example/downloads/app_" + AppUtils.getAppID() + ".json";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				app_vercode = new JSONObject(out.toString("UTF-8")).getInt("app_vercode");
			} finally {
				conn.disconnect();
			}
			_handler.sendMessage(_handler.obtainMessage(1, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
