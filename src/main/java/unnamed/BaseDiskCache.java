/*
 * Stores images as files named by a FileNameGenerator. Each image is written to a temporary file
 * first and renamed into place only after a complete, successful write. createFile turns a key
 * into a file and falls back to a second directory when the main one cannot be created. getFile,
 * saveStream and saveBitmap all go through createFile, so a save lands where a later getFile
 * looks. clear deletes only the entries listed in the main directory.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDiskCache implements DiskCache{
	/**
	 * Default compress format for saved bitmaps
	 */
	public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;

	/**
	 * Buffer size in bytes, used both for the buffered output stream and as the chunk size of the
	 * copy loop.
	 */
	protected int bufferSize = 32 * 1024; // 32 Kb

	protected final File cacheDir;
	protected final File fallbackDir;

	protected final FileNameGenerator fileNameGenerator;

	/**
	 * format and quality go straight to Bitmap.compress in saveBitmap; PNG is lossless, so quality
	 * has no effect with the default format.
	 */
	protected Bitmap.CompressFormat format = DEFAULT_FORMAT;
	protected int quality = 100;

	/**
	 * @param cacheDir          Directory for file caching (absolutely must be not null)
	 * @param fallbackDir       Directory for file caching (used when cacheDir is unavailable; can be null)
	 * @param fileNameGenerator Name generator for cached files (absolutely must be not null)
	 */
	public BaseDiskCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}

		this.cacheDir = cacheDir;
		this.fallbackDir = fallbackDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public File getFile(String key) {
		return createFile(key);
	}

	@Override
	public boolean saveStream(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		File imageFile = createFile(key);
		// Writing to name.tmp first means a failed or partial copy never leaves a truncated file
		// under the real name that getFile would return.
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		boolean loaded = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
			} finally {
				IoUtils.closeSilently(os);
			}
		} finally {
			// A failed rename counts as a failed save, so the temporary file is deleted and false
			// is returned even though the bytes were copied.
			if (loaded && !tmpFile.renameTo(imageFile)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	@Override
	public boolean saveBitmap(String key, Bitmap bitmap) throws FileNotFoundException {
		File imageFile = createFile(key);
		File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
		boolean savedSuccessfully = false;
		try {
			savedSuccessfully = bitmap.compress(format, quality, os);
		} finally {
			IoUtils.closeSilently(os);
			if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
				savedSuccessfully = false;
			}
			if (!savedSuccessfully) {
				tmpFile.delete();
			}
		}
		// Once compress returns, the bitmap is recycled whether or not it was saved, so callers
		// must not draw or reuse it after this call.
		bitmap.recycle();
		return savedSuccessfully;
	}

	@Override
	public void clear() {
		// listFiles returns null when the directory is missing or unreadable, and clear then does
		// nothing; subdirectories that are not empty fail to delete and remain.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * Returns file object (not null) for incoming key
	 */
	protected File createFile(String key) {
		String fileName = fileNameGenerator.generate(key);
		File dir = cacheDir;
		// Example: if cacheDir is absent and mkdirs fails, a fallbackDir that exists or can be
		// created is used instead; if both fail, a path under cacheDir is still returned and the
		// later write fails.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
				dir = fallbackDir;
			}
		}
		return new File(dir, fileName);
	}
}
