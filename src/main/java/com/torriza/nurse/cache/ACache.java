/*
 * Stores entries as files in one folder per cache, and get returns one shared object for each
 * absolute path. write puts the expiry line and the payload into the key's file and then trims the
 * folder. read loads the whole file, splits off the first line as the expiry, and deletes the file
 * when it is malformed or out of date. Strings are stored as UTF-8 and objects through Java
 * serialization, both in the same file format.
 */
package com.torriza.nurse.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A file cache in one folder: one file an entry, named by the key's hash. A file starts with the
 * time (ms) after which it is out of date (0 = never) and a newline. When the folder holds more
 * than the count limit or the size limit, the least recently written files go.
 */
public class ACache {

	/**
	 * Keyed by absolute path, so two File objects for the same folder get one cache, and the
	 * limits passed to later get calls are ignored.
	 */
	private static HashMap<String, ACache> instances = new HashMap<String, ACache>();

	private File dir;
	private long sizeLimit;
	private int countLimit;

	private ACache(File dir, long sizeLimit, int countLimit) {
		this.dir = dir;
		this.sizeLimit = sizeLimit;
		this.countLimit = countLimit;
		dir.mkdirs();
	}

	/**
	 * The cache of this folder (one object a folder).
	 */
	public static synchronized ACache get(File dir, long sizeLimit, int countLimit) {
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir, sizeLimit, countLimit);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/** Keeps the text for saveTime seconds. */
	public void put(String key, String value, int saveTime) {
		// A saveTime of 60 written at time t gives an expiry of t + 60000 ms. The 1000L keeps the
		// multiplication in long.
		write(key, toBytes(value), System.currentTimeMillis() + saveTime * 1000L);
	}

	/** The text, or null when missing or out of date. */
	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** Keeps the object (serialized) with no time limit. */
	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Expiry 0 means read never treats this entry as out of date.
			write(key, bytes.toByteArray(), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object, or null when missing, out of date or unreadable. */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return fileOf(key).delete();
	}

	private File fileOf(String key) {
		// The key's hashCode names the file, so two keys with the same hash use the same file and
		// the later write replaces the earlier one.
		return new File(dir, String.valueOf(key.hashCode()));
	}

	private static byte[] toBytes(String value) {
		try {
			return value.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private synchronized void write(String key, byte[] data, long expires) {
		dir.mkdirs();
		File file = fileOf(key);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The expiry is written as decimal text followed by a newline, for example "0\n" for a
			// serialized object.
			out.write(toBytes(expires + "\n"));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
		// The folder is trimmed after every write. The file just written is the newest, so it is
		// the last candidate for deletion.
		trim();
	}

	private synchronized byte[] read(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		// The whole file is read into memory. The loop repeats because a single read may return
		// fewer bytes than asked.
		byte[] all = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int n = 0;
			while (n < all.length) {
				int r = in.read(all, n, all.length - n);
				if (r < 0) break;
				n += r;
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		// Looks for the newline that ends the expiry line. A file without one is not in this
		// format and is deleted.
		int nl = 0;
		while (nl < all.length && all[nl] != '\n') {
			nl++;
		}
		if (nl == all.length) {
			file.delete();
			return null;
		}
		long expires = Long.parseLong(new String(all, 0, nl));
		// An out-of-date file is deleted by the read that finds it.
		if (expires != 0 && System.currentTimeMillis() > expires) {
			file.delete();
			return null;
		}
		// The payload is every byte after the newline.
		return Arrays.copyOfRange(all, nl + 1, all.length);
	}

	/** Drops the oldest files until both limits hold. */
	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		// Nothing is deleted while both the file count and the total bytes are within their
		// limits.
		if (files.length <= countLimit && size <= sizeLimit) {
			return;
		}
		// Sorts by oldest last-modified time first, so the least recently written files are
		// deleted first.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		int count = files.length;
		// The loop stops one short of the end, so the newest file is always kept, even if it alone
		// exceeds sizeLimit. With a count limit of 3 and 5 files, the two oldest are deleted.
		for (int i = 0; i < files.length - 1 && (count > countLimit || size > sizeLimit); i++) {
			size -= files[i].length();
			files[i].delete();
			count--;
		}
	}
}
