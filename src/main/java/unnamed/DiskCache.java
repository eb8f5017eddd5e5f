package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Maps each image key to one file. The save methods return false when nothing usable was written.
 */
public interface DiskCache {
	/**
	 * Returns {@linkplain File file object} appropriate for incoming key.
	 */
	File getFile(String key);

	/**
	 * Saves incoming stream to disk cache under incoming key.
	 *
	 * @param key         Cache key
	 * @param imageStream Input stream of image which should be saved
	 * @param listener    Listener for saving progress
	 * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
	 * @throws IOException
	 */
	boolean saveStream(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	/**
	 * Saves incoming bitmap to disk cache under incoming key.
	 *
	 * @param key    Cache key
	 * @param bitmap Bitmap which should be saved
	 * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap wasn't saved in disk cache.
	 * @throws IOException
	 */
	boolean saveBitmap(String key, Bitmap bitmap) throws IOException;

	/**
	 * Clears disk cache.
	 */
	void clear();

}
