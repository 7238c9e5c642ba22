/*
 * Encodes text as a QR bitmap. ZXing builds a module matrix at the requested pixel size, the
 * matrix is copied row by row into an ARGB pixel array, and the array goes into a new bitmap. A
 * logo is then drawn over the centre if one is asked for.
 */
package com.mylib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码
 */
public class ZXingUtil {

	/**
	 * A width x height QR code of content, black on white. With withLogo and a logo, the logo is
	 * drawn in the middle over a fifth of the width (the high error correction still reads).
	 */
	public static Bitmap createLogoQRCode(String content, int width, int height, boolean withLogo,
			Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII content encode. Level H leaves room for the logo to cover modules.
		// A margin of 1 keeps the quiet zone to a single module.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The index is row-major: pixel (x, y) sits at y * width + x, so (3, 2) in a code
				// 100 wide is index 203.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (withLogo && logo != null) {
			// For a 500 x 500 code the logo gets a 100 px square at left = top = 200. With a null
			// source rect, the whole logo is scaled into that square whatever its own size.
			int size = width / 5;
			int left = (width - size) / 2;
			int top = (height - size) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
		}
		return bitmap;
	}
}
