package com.mylib;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.mylib.net.volley.MySingleton;
import com.mylib.util.exception.CrashHandler;
import com.torriza.nurse.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the application: installs the crash handler and the image loader (Volley, with the
 * images kept in memory and in the image cache folder).
 */
public class BaseApplication extends Application {

	private static ImageLoader imageLoader;
	private String imageCachePath;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		if (imageCachePath == null) {
			imageCachePath = getCacheDir() + File.separator + "image";
		}
		imageLoader = new ImageLoader(MySingleton.getInstance(this).getRequestQueue(),
				new BitmapCache(imageCachePath));
	}

	/** The folder the loaded images are kept in; set it before onCreate. */
	public void setImageCachePath(String path) {
		imageCachePath = path;
	}

	public String getCrashDir() {
		return CrashHandler.getInstance().getCrashDir();
	}

	/** Loads the image at url into the view; call it on the main thread. */
	public static void displayImage(String url, ImageView imageView) {
		imageLoader.get(url, ImageLoader.getImageListener(imageView,
				R.drawable.ic_picture_loading, R.drawable.ic_picture_loadfailed));
	}

	/** Images in memory, backed by one file each in the cache folder. */
	static class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> memory;
		private File dir;

		BitmapCache(String path) {
			dir = new File(path);
			memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		private File fileOf(String key) {
			return new File(dir, Integer.toHexString(key.hashCode()));
		}

		@Override
		public Bitmap getBitmap(String key) {
			Bitmap bitmap = memory.get(key);
			if (bitmap == null) {
				File file = fileOf(key);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						memory.put(key, bitmap);
					}
				}
			}
			return bitmap;
		}

		@Override
		public void putBitmap(String key, Bitmap bitmap) {
			memory.put(key, bitmap);
			FileOutputStream out = null;
			try {
				dir.mkdirs();
				out = new FileOutputStream(fileOf(key));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
