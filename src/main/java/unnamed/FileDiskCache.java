/*
 * Concrete disk cache that adds nothing; all saving, lookup and clearing comes from BaseDiskCache.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class FileDiskCache extends BaseDiskCache {

	public FileDiskCache(File cacheDir, File fallbackDir, FileNameGenerator fileNameGenerator) {
		super(cacheDir, fallbackDir, fileNameGenerator);
	}

}
