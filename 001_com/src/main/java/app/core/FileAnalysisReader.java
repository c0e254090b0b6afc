/*
 * Reads file-analysis results from AnalysisDatabase and turns them into DupGroupResult summaries:
 * all, big, empty, new, unmodified, redundant and per-app files, plus empty folders. Each public
 * query builds a SearchCriteria from a base path, searchFiles runs queryFiles once per view type,
 * and buildResult sorts and totals the rows. Detail queries keep every file, while the "Quickly"
 * variants keep only the first two. Rows are checked against the real file system before they are
 * returned. The constructor opens the shared database, and close must be called to release it and
 * the statistics reader.
 */
package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.NamedFile;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileAnalysisReader {
	private final AnalysisDatabase database;
	private final AtomicBoolean closed;
	private final StatisticsReader cache;
	/**
	 * Maps a view type number to the table or view queried for it; queryFiles ignores any type
	 * that is missing here.
	 */
	private final HashMap<Integer, String> viewTypeNames;
	/**
	 * 文件大小降序
	 */
	private final Comparator<FileObject> sizeComparator = new Comparator<FileObject>() {
		@Override
		public int compare(FileObject lhs, FileObject rhs) {
			// The difference is kept as a long and only its sign is returned, so a large size
			// difference is not truncated as an int cast would truncate it; larger files sort
			// first.
			long diff = rhs.length() - lhs.length();
			if (diff == 0) {
				return 0;
			}

			return diff < 0 ? -1 : 1;
		}
	};
	/**
	 * 修改时间降序
	 */
	private final Comparator<FileObject> timeComparator = new Comparator<FileObject>() {

		@Override
		public int compare(FileObject lhs, FileObject rhs) {
			// Uses the same sign-only scheme as sizeComparator, so newer files come first; equal
			// times give 0, and the stable Collections.sort then keeps their query order.
			long diff = rhs.lastModified() - lhs.lastModified();
			if (diff == 0) {
				return 0;
			}
			return diff < 0 ? -1 : 1;
		}
	};

	public FileAnalysisReader() {
		// The database is a shared instance opened here; close() closes it again, and the closed
		// flag makes repeated calls do nothing.
		database = AnalysisDatabase.getInstance();
		database.open();
		closed = new AtomicBoolean(false);
		cache = new StatisticsReader();
		viewTypeNames = new HashMap<Integer, String>();
		viewTypeNames.put(6, "apkview");
		viewTypeNames.put(1, "imageview");
		viewTypeNames.put(2, "audioview");
		viewTypeNames.put(3, "videoview");
		viewTypeNames.put(4, "textview");
		viewTypeNames.put(5, "zipview");
		viewTypeNames.put(7, "encryptview");
		viewTypeNames.put(100, "genericview");
	}

	private boolean isEmptyDirectory(String dir) {
		if (PathUtils2.isDocumentTreePath(dir)) {
			// The directory is listed only when resolveTreeUri resolves it. In every other case,
			// including an unreadable local directory, the method reports "not empty".
			boolean isTree = DocumentTreeHelper.resolveTreeUri(dir, false) != null;
			if (isTree) {
				return DocumentTreeHelper.listFiles(dir, null).isEmpty();
			}
		} else {
			// listFiles returns null when the path is not a directory or cannot be read, and that
			// case falls through to the false result.
			File[] files = new File(dir).listFiles();
			if (files != null) {
				return files.length == 0;
			}
		}
		return false;
	}

	/**
	 * 根据指定条件查询指定类型的分析表
	 */
	private void queryFiles(int typeView, String whereClause, String orderBy, String groupBy, String limit,
			final List<FileObject> files) {
		// An unknown view type leaves files unchanged, so the caller gets no rows for it.
		final String tableName = viewTypeNames.get(typeView);
		if (tableName == null) {
			return;
		}
		AnalysisDatabase.CursorCallback callback = new AnalysisDatabase.CursorCallback() {

			@Override
			public void onRow(Cursor cursor) {
				// The full path is column 0 joined directly to column 1, with no separator
				// inserted between them.
				String path = cursor.getString(0) + cursor.getString(1);
				if (MediaPathUtils.isThumbnailCache(path)) {
					return; // 过滤一些缓存目录下的文件
				}
				File file = new File(path);
				if (!file.exists()) {
					Logger.e("AnalysisReader", "物理文件已经被删除:"+path);
					return;
				}
				// Only this mismatch is filtered out; a nonzero recorded size that differs from
				// the actual size is still kept.
				if (cursor.getLong(3) == 0 && file.length() > 0) {
					return; // 记录大小为0但实际不为空的文件跳过
				}
				// Files are appended in cursor order, so with several view types the list holds
				// each table's rows one after another.
				files.add(new LocalFileObject(file));
			}

			@Override
			public void onComplete(Cursor cursor) {
			}
		};
		String[] column = new String[] { "path", "name", "filetype",
				"size", "lastmodified"};
		// The same where, order, group and limit clauses are sent to each table.
		database.query(callback, tableName, column, whereClause, orderBy, groupBy, limit);
	}

	/**
	 * 检索全部数据
	 */
	private List<FileObject> search(SearchCriteria criteria) {
		// An offset and limit of zero mean no LIMIT clause, so every matching row is read.
		return searchFiles(criteria, 0, 0);
	}

	private List<FileObject> searchFiles(SearchCriteria criteria, int offset, int limit) {
		if (offset < 0 || limit < 0 || criteria == null) {
			return Collections.emptyList();
		}

		long begin = System.currentTimeMillis();

		// build "where" clause
		String where = criteria.getWhere();
		Logger.e("AnalysisReader", "search where: " + where);

		// build "group by" clause
		String groupBy = criteria.getGroupBy();

		// build "limit" clause
		String dbLimit = null;
		if (offset != 0 || limit != 0) {
			// The pair becomes "offset, limit" text; for example, offset 20 and limit 10 give "20,
			// 10". It applies to each table separately, so three types can return up to 30 rows in
			// total.
			dbLimit = offset + ", " + limit;
		}

		String orderBy = criteria.getOrderBy();

		List<FileObject> files = new LinkedList<FileObject>();
		List<Integer> types = criteria.getTypes(); // 获取指定类型的对应表
		for (int type : types) {
			queryFiles(type, where, orderBy, groupBy, dbLimit, files);
		}

		long duration = System.currentTimeMillis() - begin;
		Logger.e("AnalysisReader", "search: " + duration + " ms/" + files.size());

		return files;
	}

	private SearchCriteria buildSearchCriteria(String basePath) {
		// The path is normalized before the root checks, so these tests see one canonical form.
		basePath = PathUtils2.normalizePath(basePath);
		List<String> storagePath = MediaPathUtils.getStorageRoots();
		boolean isStorageDirectory = false;
		boolean isOnDocumentTree = PathUtils2.isTreeRootPath(basePath);
		// A path without a trailing slash is tested against the storage roots with "/"
		// appended, because the root list entries end with a slash.
		if (!basePath.endsWith("/")) {
			isStorageDirectory = storagePath.contains(basePath + "/");
		}

		SearchCriteria criteria = new SearchCriteria();
		criteria.setIncludeHidden(false);
		/* 存储根目录、file://路径或者SAF目录，分析所有类型
		* */
		if (isStorageDirectory || PathUtils2.isSdcardRootPath(basePath) || basePath.startsWith("file://") || isOnDocumentTree) {
			criteria.addType(1);
			criteria.addType(2);
			criteria.addType(3);
			criteria.addType(4);
			criteria.addType(6);
			criteria.addType(5);
			criteria.addType(7);
			criteria.addType(100);
			if(isStorageDirectory) {
				criteria.setBasePath(basePath);
			}else if (PathUtils2.isTreeRootPath(basePath)) {
				criteria.setBasePath(basePath);
			}else if (basePath.startsWith("file://")) {
				basePath = PathUtils2.convertToLocalPath(basePath);
				criteria.setBasePath(basePath);
			}
		} else { // 否则只分析该路径对应的文件类型
			// Otherwise at most one type is chosen from the path's file kind, in the same order as
			// getFileViewType. If no kind matches, the criteria has no types and buildResult
			// returns an empty result.
			if (PathUtils2.isImageFile(basePath) || PathUtils2.isPhotoFile(basePath)) {
				criteria.addType(1);
			} else if (PathUtils2.isAudioFile(basePath)) {
				criteria.addType(2);
			} else if (PathUtils2.isVideoFile(basePath)) {
				criteria.addType(3);
			} else if (PathUtils2.isTextFile(basePath)) {
				criteria.addType(4);
			} else if (PathUtils2.isZipFile(basePath)) {
				criteria.addType(5);
			} else if (PathUtils2.isEncryptedFile(basePath)) {
				criteria.addType(7);
			} else if (PathUtils2.isApkFile(basePath)) {
				criteria.addType(6);
			}
		}
		return criteria;
	}


	private DupGroupResult getDetailResult(SearchCriteria criteria, Comparator<FileObject> comp) {
		long startMs = System.currentTimeMillis();
		// Mode 1 keeps every matched file in the result list.
		DupGroupResult nativeResult = buildResult(1, criteria, comp);
		long endMs = System.currentTimeMillis();
		Logger.e("AnalysisReader", "getDetailListResult: [" + criteria.getWhere() + "], duraion: " + (endMs - startMs) + " ms");
		return nativeResult;
	}

	/**
	 * 获取sql语句-空文件夹
	 *
	 * @param path base path
	 * @return sql
	 */
	private String buildEmptyFolderSql(String path) {
		String sql;

		if (TextUtils.isEmpty(path)) {
			// With no base path, a directory row is reported when its _id never appears as a pid
			// in the directory table or in any of the eight file tables, so it has no recorded
			// children.
			sql = "select a.path from directory as a where a._id not in ("
					+ "select distinct pid from directory "
					+ "union select distinct pid from generic "
					+ "union select distinct pid from image "
					+ "union select distinct pid from apk "
					+ "union select distinct pid from audio "
					+ "union select distinct pid from text "
					+ "union select distinct pid from video "
					+ "union select distinct pid from encrypt "
					+ "union select distinct pid from zip)";
		} else {
			// With a base path, the view tables are used, and both the child lookup and the outer
			// directory rows are limited by the same clause from buildPathWhere.
			String whereClause = AnalysisDatabase.buildPathWhere(path);
			sql = "select a.path from directory as a where a._id not in ("
					+ "select distinct pid from directory where " + whereClause
					+ " union select distinct pid from genericview where " + whereClause
					+ " union select distinct pid from imageview where " + whereClause
					+ " union select distinct pid from apkview where " + whereClause
					+ " union select distinct pid from audioview where " + whereClause
					+ " union select distinct pid from textview where " + whereClause
					+ " union select distinct pid from videoview where " + whereClause
					+ " union select distinct pid from encryptview where " + whereClause
					+ " union select distinct pid from zipview where " + whereClause
					+ ") AND " + whereClause;
		}
		return sql;
	}

	/**
	 * 获取任务概要
	 */
	private DupGroupResult getOverviewResult(SearchCriteria criteria, Comparator<FileObject> comp) {
		long startMs = System.currentTimeMillis();
		// Mode 0 keeps only the first two files but still counts and sums all of them.
		DupGroupResult nativeResult = buildResult(0, criteria, comp);
		long endMs = System.currentTimeMillis();
		Logger.e("AnalysisReader", "getOverviewResult: [" + criteria.getWhere() + "], duraion: " + (endMs - startMs) + " ms");
		return nativeResult;
	}

	private DupGroupResult buildResult(int type, SearchCriteria criteria, Comparator<FileObject> comp) {
		List<Integer> searchType = criteria.getTypes();
		// No types means the path matched no known file kind, so nothing is queried.
		if (searchType.isEmpty()) {
			return new DupGroupResult();
		}

		List<FileObject> files = search(criteria);
		if (files.isEmpty()) {
			return new DupGroupResult();
		}

		// With a single type, rows stay in the order the query returned them. With several types,
		// the per-table lists are only concatenated, so the comparator orders the combined list. A
		// null comparator leaves the query order.
		if (comp != null && searchType.size() > 1) {
			Collections.sort(files, comp);
		}

		long size = 0;
		List<FileObject> list;
		switch (type) {
			case 0:
				list = new ArrayList<FileObject>(2);

				// Example: sizes 50, 30 and 20 after sorting give list [50, 30], count 3 and size
				// 100.
				for (FileObject so : files) {
					size += so.length();
					if (list.size() < 2) {
						list.add(so);
					}
				}
				break;
			case 1:
				list = files;
				for (FileObject so : files) {
					size += so.length();
				}
				break;
			// Any other mode yields an empty list and size 0, while count still reflects every
			// matched file.
			default:
				list = Collections.emptyList();
				break;
		}

		int count = files.size();
		return new DupGroupResult(list, 0, count, size);
	}

	/**
	 * 判断file是否存在
	 */
	private boolean fileExists(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		// A document-tree path is judged by whether the document is accessible. If the query
		// returns null or isAccessible throws, the java.io.File check below decides.
		if (PathUtils2.isDocumentTreePath(path)) {
			FileObject info = DocumentTreeHelper.queryDocument(path);
			if (info != null) {
				try {
					return info.isAccessible();
				} catch (FileSystemException e) {
					// 失败时按本地文件判断
				}
			}
		}

		File file = new File(path);
		return file.exists();
	}

	public void close() {
		// compareAndSet lets only the first call close the database and the reader, even when
		// close is called from several threads.
		if (closed.compareAndSet(false, true)) {
			database.close();
			cache.close();
		}
	}

	/**
	 * 某个路径下的所有文件
	 */
	public final DupGroupResult getAllFiles(String path) {
		Logger.e("AnalysisReader", "getAllFiles:" + path);
		if (PathUtils2.isLocalPath(path)) { // 只支持本地目录的微观分析
			SearchCriteria criteria = buildSearchCriteria(path);
			criteria.setSortType(1);
			return getDetailResult(criteria, sizeComparator);
		}
		return new DupGroupResult();
	}

	/**
	 * 所有文件概要
	 */
	public final DupGroupResult getAllFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getAllFilesQuickly:" + path);
		if (PathUtils2.isLocalPath(path)) { // 只支持本地目录的微观分析
			SearchCriteria criteria = buildSearchCriteria(path);
			criteria.setSortType(1);
			return getOverviewResult(criteria, sizeComparator);
		}
		return new DupGroupResult();
	}

	/**
	 * 获取大文件列表
	 */
	public DupGroupResult getBigFiles(String path) {
		Logger.e("AnalysisReader", "getBigFileList:" + path);
		// Unlike getAllFiles, this method makes no local-path check. 10485760 bytes is 10 × 1024 ×
		// 1024 and is the lower size bound; there is no upper bound.
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setSizeRange(10485760L, null);
		criteria.setSortType(1);
		return getDetailResult(criteria, sizeComparator);
	}

	/**
	 * 获取大文件概要列表
	 */
	public DupGroupResult getBigFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getBigFilesQuickly:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setSizeRange(10485760L, null);
		criteria.setSortType(1);
		return getOverviewResult(criteria, sizeComparator);
	}

	/**
	 * Returns a key of viewTypeNames and falls back to 100 (genericview) when no kind matches.
	 * Encrypted is tested before APK, as in buildSearchCriteria.
	 */
	public int getFileViewType(String path) {
		int type;
		if (PathUtils2.isImageFile(path) || PathUtils2.isPhotoFile(path)) {
			type = 1;
		} else if (PathUtils2.isAudioFile(path)) {
			type = 2;
		} else if (PathUtils2.isVideoFile(path)) {
			type = 3;
		} else if (PathUtils2.isTextFile(path)) {
			type = 4;
		} else if (PathUtils2.isZipFile(path)) {
			type = 5;
		} else if (PathUtils2.isEncryptedFile(path)) {
			type = 7;
		} else if (PathUtils2.isApkFile(path)) {
			type = 6;
		} else {
			type = 100;
		}
		return type;
	}

	/**
	 * 获取空文件列表
	 */
	public DupGroupResult getEmptyFiles(String path) {
		Logger.e("AnalysisReader", "getEmptyFiles:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setSizeRange(0L, 1L); // 大小为0的文件，看成是空文件
		// A null comparator means no sorting, even when rows from several tables are combined.
		return getDetailResult(criteria, null);
	}

	/**
	 * 获取空文件概要
	 */
	public DupGroupResult getEmptyFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getEmptyFilesQuickly:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setSizeRange(0L, 1L); // 大小为0的文件，看成是空文件
		return getOverviewResult(criteria, null);
	}

	/**
	 * 获取空文件夹列表(某个文件夹下没有子文件和文件夹即为空文件夹)
	 */
	@Deprecated
	public DupGroupResult getEmptyFolders(String path) {
		Logger.e("AnalysisReader", "getEmptyFolders");
		long start = System.currentTimeMillis();

		// Each row from the empty-folder SQL is rechecked on disk, and only directories that list
		// no entries and still exist are kept. The count given to the result is rawQuery's return
		// value, not folders.size().
		final List<FileObject> folders = new ArrayList<FileObject>();
		AnalysisDatabase.CursorCallback callback = new AnalysisDatabase.CursorCallback() {

			@Override
			public void onRow(Cursor cursor) {
				String path = cursor.getString(0);

				if (!isEmptyDirectory(path)) {
					return;
				}

				if (!fileExists(path)) {
					return;
				}

				folders.add(new NamedFile(path));
			}

			@Override
			public void onComplete(Cursor cursor) {
			}
		};

		String sql = buildEmptyFolderSql(path);
		int count = database.rawQuery(callback, sql);
		long end = System.currentTimeMillis();
		Logger.e("AnalysisReader", "all empty folders number:" + count + "|" + (end - start));
		return new DupGroupResult(folders, count, 0, 0);
	}

	/**
	 * 获取空文件夹概要
	 */
	public DupGroupResult getEmptyFoldersQuickly(String path) {
		Logger.e("AnalysisReader", "getEmptyFoldersQuickly");
		long start = System.currentTimeMillis();
		final List<FileObject> folders = new ArrayList<FileObject>(2);
		AnalysisDatabase.CursorCallback callback = new AnalysisDatabase.CursorCallback() {

			@Override
			public void onRow(Cursor cursor) {
				// Only the first two folders that pass the checks are kept; later rows are still
				// delivered but ignored.
				if (folders.size() < 2) {
					String path = cursor.getString(0);

					if (!isEmptyDirectory(path)) {
						return;
					}

					if (!fileExists(path)) {
						return;
					}

					folders.add(new NamedFile(path));
				}
			}

			@Override
			public void onComplete(Cursor cursor) {
			}
		};

		String sql = buildEmptyFolderSql(path);
		int count = database.rawQuery(callback, sql);
		long end = System.currentTimeMillis();
		Logger.e("AnalysisReader", "empty folder top 2, number:" + count + "|" + (end - start));
		return new DupGroupResult(folders, count, 0, 0);
	}

	/**
	 * 获取各应用的文件
	 */
	public final Map<AppCategory, List<FileObject>> getFilesInApp(String path) {
		Logger.e("AnalysisReader", "getFilesInApp:" + path);
		Map<AppCategory, List<FileObject>> filesInApp = new HashMap<AppCategory, List<FileObject>>();
		if (PathUtils2.isLocalPath(path)) { // 只支持本地目录的微观分析
			// Files are fetched with appFilesOnly set and no sorting, then grouped by category
			// through the package lists from AppCategories.
			SearchCriteria criteria = buildSearchCriteria(path);
			criteria.setAppFilesOnly(true);
			DupGroupResult result = getDetailResult(criteria, null);
			List<FileObject> list = result.getFiles();

			Map<AppCategory, List<String>> appMap = AppCategories.getAppPackages();
			for (FileObject so : list) {
				String filepath = so.getDisplayPath();
				// A file without a display path cannot be matched, so it is skipped.
				if (TextUtils.isEmpty(filepath)) {
					continue;
				}
				boolean find = false;
				for (Map.Entry<AppCategory, List<String>> appEntry : appMap.entrySet()) {
					AppCategory appCatagory = appEntry.getKey();
					List<String> packageList = appEntry.getValue();
					if (packageList == null || appCatagory == null) {
						continue;
					}

					// The first matching package in a category adds the file and ends that
					// category's scan. The outer loop goes on, so one file can be added under
					// several categories.
					for (String pkg : packageList) {
						if (PathUtils2.matchesAppPath(pkg, filepath)) {
							List<FileObject> appList = filesInApp.get(appCatagory);
							if (appList == null) {
								appList = new ArrayList<FileObject>();
								filesInApp.put(appCatagory, appList);
							}
							appList.add(so);
							find = true;
							break;
						}
						if (find) {
							break;
						}
					}

				}
			}
		}
		return filesInApp;
	}

	/**
	 * 根据类型(type)查询符合的分组信息，使用limit和offset获取指定范围内的分组信息
	 *
	 * @param type
	 * @param offset
	 * @param count
	 * @return
	 */

	public List<AnalyzeTask> getFileGroups(int type, int offset, int count) {
		String dbLimit = null;
		// Zero offset and count read every row; otherwise the pair becomes the limit text. No
		// where, order or group clause is applied.
		if (offset != 0 || count != 0) {
			dbLimit = offset + ", " + count;
		}

		List<FileObject> list = new LinkedList<FileObject>();
		queryFiles(type, null, null, null, dbLimit, list);
		if (list.isEmpty()) {
			return Collections.emptyList();
		}

		List<AnalyzeTask> files = new ArrayList<AnalyzeTask>(list.size());
		for (FileObject fileInfo : list) {
			LocalFileItem entry = new LocalFileItem(fileInfo.getPath(), fileInfo.length(), fileInfo.lastModified());
			LocalFileItem[] fileInfoList = new LocalFileItem[1];
			fileInfoList[0] = entry;
			// Each file becomes its own AnalyzeTask holding one LocalFileItem, no folder stats,
			// and the file length as its total.
			files.add(new AnalyzeTask(null, new FolderStats[0], fileInfoList, fileInfo.length()));
		}
		return files;
	}

	/**
	 * 获取新增文件列表(一周内的新增文件)
	 */
	public DupGroupResult getNewFiles(String path) {
		Logger.e("AnalysisReader", "getNewCreatedFileList:" + path);
		long now = System.currentTimeMillis();
		// 604800000 ms is 7 × 24 × 3600 × 1000, so only files modified in the last seven days
		// pass; no upper bound is set.
		long mtime = now - 604800000L;
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setModifiedTimeRange(mtime, null);
		criteria.setSortType(2);
		return getDetailResult(criteria, timeComparator);
	}

	/**
	 * 获取新增文件概要
	 */
	public DupGroupResult getNewFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getNewFilesQuickly:" + path);
		long now = System.currentTimeMillis();
		long mtime = now - 604800000L;
		SearchCriteria criteria = buildSearchCriteria(path);
		criteria.setModifiedTimeRange(mtime, null);
		criteria.setSortType(2);
		return getOverviewResult(criteria, timeComparator);
	}

	/**
	 * 根据后缀查询出剩余垃圾文件列表
	 */
	public DupGroupResult getRedundantFiles(String path, String prefix) {
		Logger.e("AnalysisReader", "getRedundantFileList:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		// The prefix argument is passed to addExtension as an extension filter.
		criteria.addExtension(prefix);
		criteria.setSortType(1);
		return getDetailResult(criteria, sizeComparator);
	}

	/**
	 * 获取剩余垃圾文件概要
	 * 列出tmp|log 文件列表
	 */
	public DupGroupResult getRedundantFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getRedundantilesQuickly:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		// Both .tmp and .log are added to the same criteria, and the files for each are sorted
		// together by size.
		criteria.addExtension(".tmp");
		criteria.addExtension(".log");
		criteria.setSortType(1);
		return getOverviewResult(criteria, sizeComparator);
	}

	/**
	 * 获取遗弃文件列表(三月内未修改的文件)
	 */
	public DupGroupResult getUnmodifiedFiles(String path) {
		Logger.e("AnalysisReader", "getUnmodifiedFileList:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		long now = System.currentTimeMillis();
		// 90 * 24 * 3600 is 7,776,000 and fits in an int. Multiplying by 1000L makes the product
		// the long 7,776,000,000, which is too large for an int.
		long threeMonths = 90 * 24 * 3600 * 1000L;
		// Only an upper bound is set, so just files last modified more than 90 days before now
		// pass.
		criteria.setModifiedTimeRange(null, now - threeMonths);
		criteria.setSortType(2);
		return getDetailResult(criteria, timeComparator);
	}

	/**
	 * 获取遗弃文件的概要
	 */
	public DupGroupResult getUnmodifiedFilesQuickly(String path) {
		Logger.e("AnalysisReader", "getUnmodifiedFilesQuickly:" + path);
		SearchCriteria criteria = buildSearchCriteria(path);
		long now = System.currentTimeMillis();
		long threeMonths = 90 * 24 * 3600 * 1000L;
		criteria.setModifiedTimeRange(null, now - threeMonths);
		criteria.setSortType(2);
		return getOverviewResult(criteria, timeComparator);
	}
}
