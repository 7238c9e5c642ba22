package com.mylib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图工具
 */
public class BitmapUtil {

	/**
	 * Saves the bitmap as dir/name.jpg and has the media scanner add it to the gallery; recycles
	 * the bitmap afterwards when recycle is set. False when the file can't be written.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap, String name, String dir,
			boolean recycle) {
		if (bitmap == null) {
			return false;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
		MediaScannerConnection.scanFile(context, new String[] { file.getPath() },
				new String[] { "image/jpeg" }, null);
		if (recycle) {
			bitmap.recycle();
		}
		return true;
	}
}
