/*
 * Started service that reads the download URL from the "version" preferences and downloads it on a
 * worker thread into update.apk under the app's external files directory. If the server answered
 * 200 and the copy finished, it opens the package installer for that file. The service stops
 * itself when the thread ends, whatever the outcome.
 */
package com.fenrozo.net.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * 下载新版本安装包（地址在"version"的downloadurl中），下载完成后打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = getSharedPreferences("version", MODE_PRIVATE)
				.getString("downloadurl", "");
		new Thread() {
			public void run() {
				File apk = new File(getExternalFilesDir(null), "update.apk");
				if (download(url, apk)) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					// NEW_TASK is required because a Service has no activity task to start the
					// installer in.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf();
			}
		}.start();
		// START_NOT_STICKY keeps the system from restarting the service if it is killed during the
		// download.
		return START_NOT_STICKY;
	}

	// 下载成功（200）返回true
	private boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
