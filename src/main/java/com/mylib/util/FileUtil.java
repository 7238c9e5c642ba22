package com.mylib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/** The root of the external storage (SD card). */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Copies the file from into to, making to's folder when missing. False when it fails.
	 */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(to);
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Deletes the file; true when it is gone. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return !file.exists() || file.delete();
	}
}
