/*
 * Category filters that can each be applied in up to three ways: accept tests a FileObject,
 * acceptsEntry tests a FileEntity, and addToQuery narrows a SearchCriteria and returns true only
 * when it added something. Path categories look for a lowercased directory segment, type
 * categories take the file extension and ask MimeTypes, and recency categories compare times
 * against the shared timeSnapshot. The base class leaves accept abstract, accepts every entry and
 * adds nothing to a query.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import app.core.FileEntity;
import app.core.MimeTypes;
import app.core.SearchCriteria;

public abstract class MediaCategory implements FileObjectFilter {
	/**
	 * Shares one current time across filter calls. The first getCurrentTime call stores the clock
	 * and starts a thread that clears updatePending after about a second. Calls made in the
	 * meantime get the same stored value, so files checked close together are judged against one
	 * cutoff.
	 */
	static class TimeSnapshot {
		private boolean updatePending = false;

		private long timestamp = System.currentTimeMillis();

		private TimeSnapshot() {
		}

		private void scheduleReset() {
			final TimeSnapshot ref = this;
			new Thread(new Runnable() {
				public void run() {
					try {
						// If the sleep is interrupted, the stack trace is printed and the flag is
						// cleared at once.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					ref.updatePending = false;
				}
			}).start();
		}
		
		public long getCurrentTime() {
			if (!this.updatePending) {
				this.timestamp = System.currentTimeMillis();
				this.updatePending = true;
				this.scheduleReset();
			}
			return this.timestamp;
		}
	}

	/**
	 * Single snapshot used by both recency filters.
	 */
	public static final TimeSnapshot timeSnapshot = new TimeSnapshot();

	/**
	 * Default for FileEntity rows accepts all; each subclass overrides it to mirror its accept
	 * test.
	 */
	public boolean acceptsEntry(FileEntity entry) {
		return true;
	}

	public static class PicturesFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			// The path is normalized and lowercased so Pictures and PICTURES both match. The
			// slashes on both sides require a whole directory name: /sdcard/Pictures/a.jpg
			// matches, but /sdcard/MyPictures/a.jpg does not.
			String path = PathUtils2.normalizePath(info.getPath()).toLowerCase();
			return path.contains("/pictures/");
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String path = PathUtils2.normalizePath(entry.getPath()).toLowerCase();
			return path.contains("/pictures/");
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			// Narrows the query by the folder name as a path keyword, in its capitalized form.
			criteria.addPathKeyword("Pictures");
			return true;
		}
	}

	public static class DcimFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String path = PathUtils2.normalizePath(info.getPath()).toLowerCase();
			return path.contains("/dcim/");
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String path = PathUtils2.normalizePath(entry.getPath()).toLowerCase();
			return path.contains("/dcim/");
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			criteria.addPathKeyword("DCIM");
			return true;
		}
	}

	public static class ScreenshotFilter extends MediaCategory {
		/**
		 * The one listed directory lies under pictures, so every screenshot match is also a
		 * PicturesFilter match.
		 */
		private static final String[] screenshotPaths = new String[] {
			"/pictures/screenshots/",
		};

		@Override
		public boolean accept(FileObject info) {
			String path = PathUtils2.normalizePath(info.getPath()).toLowerCase();
			for (String screenshotDir : screenshotPaths) {
				if (path.contains(screenshotDir))
					return true;
			}
			return false;
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String path = PathUtils2.normalizePath(entry.getPath()).toLowerCase();
			for (String screenshotDir : screenshotPaths) {
				if (path.contains(screenshotDir))
					return true;
			}
			return false;
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			criteria.addPathKeyword("Screenshots");
			return true;
		}
	}

	public static class TextFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			// The lookup key is the lowercased extension with a dot prepended, so notes.TXT gives
			// .txt, which is compared with category code 5. accept reads the display path, while
			// acceptsEntry reads the entry path.
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 5);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 5);
		}
	}

	public static class ImageFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			// Uses MimeTypes.getMediaType rather than getCategory, as VideoFilter does; the two
			// filters differ only in the code compared.
			return (MimeTypes.getMediaType(fileType) == 2);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return (MimeTypes.getMediaType(fileType) == 2);
		}
	}

	public static class MusicFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 4);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 4);
		}
	}

	public static class VideoFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return (MimeTypes.getMediaType(fileType) == 1);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return (MimeTypes.getMediaType(fileType) == 1);
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			// Sets media type 1, the same code accept compares against, instead of adding a path
			// keyword.
			criteria.setMediaType(1);
			return true;
		}
	}

	public static class AudioFilter extends MediaCategory {
		private static final String[] audioExtensions = new String[] {
			"amr",
			"wav"
		};

		@Override
		public boolean accept(FileObject info) {
			// Compared without a leading dot, unlike the MimeTypes-based filters, because
			// audioExtensions holds bare extensions; only amr and wav match.
			String fileType = FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			for (String audioExt : audioExtensions) {
				if (audioExt.equals(fileType))
					return true;
			}

			return false;
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = FileUtils.getFileExtension(entry.getPath().toLowerCase());
			for (String audioExt : audioExtensions) {
				if (audioExt.equals(fileType))
					return true;
			}
			return false;
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			// The query form includes the dot, so these strings differ from the audioExtensions
			// entries.
			criteria.addExtension(".amr");
			criteria.addExtension(".wav");
			return true;
		}
	}

	public static class DocumentFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 3);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return (MimeTypes.getCategory(fileType) == 3);
		}
	}

	public static class ApkFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return MimeTypes.isApk(fileType);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return MimeTypes.isApk(fileType);
		}
	}

	public static class ArchiveFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			String fileType = "." + FileUtils.getFileExtension(info.getDisplayPath().toLowerCase());
			return MimeTypes.isArchive(fileType);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			String fileType = "." + FileUtils.getFileExtension(entry.getPath().toLowerCase());
			return MimeTypes.isArchive(fileType);
		}
	}

	public static class DownloadFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			// Unlike the Pictures and DCIM filters, the path is only lowercased and not
			// normalized. accept checks displayPath, while acceptsEntry checks the entry path.
			return info.getDisplayPath().toLowerCase().contains("/download/");
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			return entry.getPath().toLowerCase().contains("/download/");
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			criteria.addPathKeyword("Download");
			return true;
		}
	}

	public static class RecentWeekFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			// Seven days is 7*24*60*60*1000 = 604,800,000 ms, below int's maximum, so the int
			// product does not overflow. With a snapshot of 1,000,000,000,000, the cutoff is
			// 999,395,200,000.
			return (info.getModifiedTime() >= timeSnapshot.getCurrentTime() - 7*24*60*60*1000);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			return (entry.getLastModified() >= timeSnapshot.getCurrentTime() - 7*24*60*60*1000);
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			criteria.setModifiedTimeRange(timeSnapshot.getCurrentTime() - 7*24*60*60*1000, null);
			return true;
		}
	}

	public static class RecentThreeDaysFilter extends MediaCategory {
		@Override
		public boolean accept(FileObject info) {
			// Uses the cached modified time, fixed at its first read, while acceptsEntry and
			// addToQuery use creation time. Three days is 259,200,000 ms.
			return (info.getCachedModifiedTime() >= timeSnapshot.getCurrentTime() - 3*24*60*60*1000);
		}

		@Override
		public boolean acceptsEntry(FileEntity entry) {
			return (entry.getTimeCreated() >= timeSnapshot.getCurrentTime() - 3*24*60*60*1000);
		}

		@Override
		public boolean addToQuery(SearchCriteria criteria) {
			criteria.setCreatedTimeRange(timeSnapshot.getCurrentTime() - 3*24*60*60*1000, null);
			return true;
		}
	}

	/**
	 * Default used by the text, image, music, document, APK and archive filters: adds nothing and
	 * returns false.
	 */
	public boolean addToQuery(SearchCriteria criteria) {
		return false;
	}
}
