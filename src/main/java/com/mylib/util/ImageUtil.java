package com.mylib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageUtil {

	/** Longest side, in pixels, of a picture decoded for showing. */
	private static final int MAX_SIDE = 800;

	/**
	 * Decodes the picture file scaled down by a power of two so that its longest side is at most
	 * 800 pixels. Null when the file is not a picture.
	 */
	public static Bitmap computeImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
