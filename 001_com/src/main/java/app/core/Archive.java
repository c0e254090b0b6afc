package app.core;

import com.pelvorix.fs.FileSystemException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Packs files and folders into a new archive at destination: a zip (ZipStreamWriter, deflate
 * level 0 to 9, -1 for the default), or a gzip of one file when the name ends with ".gz".
 * Progress and cancelling go through the monitor; a cancelled archive is deleted.
 */
public class Archive {
	protected String destination;
	protected ProgressMonitor callback;
	protected int level;
	protected long processedSize;

	public Archive(String destination, CancelToken monitor, int level) {
		this.destination = destination;
		this.callback = (ProgressMonitor) monitor;
		this.level = level;
	}

	public String getOutputPath() {
		return destination;
	}

	public void addFiles(List<String> files) throws IOException, FileSystemException {
		compress(files);
	}

	protected OutputSink openSink() throws IOException, FileSystemException {
		if (destination.toLowerCase().endsWith(".gz")) {
			return new GzipFileWriter(destination);
		}
		return new ZipStreamWriter(new FileOutputStream(destination), level);
	}

	public void compress(List<String> srcList) throws IOException, FileSystemException {
		processedSize = 0;
		boolean gzip = destination.toLowerCase().endsWith(".gz");
		if (gzip && (srcList.size() != 1 || new File(srcList.get(0)).isDirectory())) {
			throw new IOException("A gzip holds one file: " + srcList);
		}
		FileStatsCounter counter = new FileStatsCounter(callback);
		for (String path : srcList) {
			counter.scan(new File(path));
		}
		if (callback.isCancelled()) {
			return;
		}
		callback.onStart(new File(destination).getName(), counter.getTotalSize(), counter.getFileCount());
		File parent = new File(destination).getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		OutputSink sink = openSink();
		try {
			for (String path : srcList) {
				File file = new File(path);
				add(sink, file, file.getName());
			}
		} finally {
			sink.close();
			if (callback.isCancelled()) {
				new File(destination).delete();
			}
		}
	}

	/**
	 * A folder goes in as "name/" followed by its content; a file as its bytes.
	 */
	private void add(OutputSink sink, File file, String name) throws IOException {
		if (callback.isCancelled()) {
			return;
		}
		if (file.isDirectory()) {
			sink.putEntry(name + "/");
			sink.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(sink, child, name + "/" + child.getName());
				}
			}
			return;
		}
		callback.onFileStart(file.getName(), file.length());
		sink.putEntry(name);
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			byte[] buf = new byte[16384];
			int len;
			while ((len = in.read(buf)) != -1) {
				if (callback.isCancelled()) {
					break;
				}
				sink.write(buf, 0, len);
				processedSize += len;
				callback.onProgress(processedSize);
			}
		} finally {
			in.close();
		}
		sink.closeEntry();
	}
}
