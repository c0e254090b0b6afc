/*
 * Feeds FileItemProvider: each file becomes a LocalFileRecord of parent path, name, size and
 * modification time, and only regular files whose lowercased extension maps to a MimeUtils media
 * category count as media.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;

public class MediaFileScanner2 extends FileItemProvider {

	@Override
	protected LocalFileItem createItem(File f) {
		final LocalFileItem media = new LocalFileRecord(f.getParent(), f.getName(),
				f.length(), f.lastModified());
		return media;
	}

	@Override
	protected boolean isMediaFile(File file) {
		if(file.isFile()) {
			String ext = PathUtils2.getFileExtension(file.getName());
			if (ext == null) 
				return false;
			int category = MimeUtils.getFileType(ext.toLowerCase());
			
			if (category != -1) {
				if (MimeUtils.isMediaType(category)) {
					return true;
				} 
			}
		}

		return false;
	}

}
