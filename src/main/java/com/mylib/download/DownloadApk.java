package com.mylib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 下载安装包 through Android's DownloadManager.
 */
public class DownloadApk {

	/**
	 * Enqueues the download of url as name.apk in the app's download folder, with a
	 * notification that opens it when done. Returns the download's id.
	 */
	public static long download(Context context, String url, String name) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name + ".apk");
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}
}
