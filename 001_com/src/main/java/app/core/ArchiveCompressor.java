package app.core;

import com.pelvorix.fs.FileSystemException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * An Archive made by its own engine (7z), with that engine's options.
 */
public abstract class ArchiveCompressor extends Archive {
	protected Map<String, Object> options;

	public ArchiveCompressor(String destination, CancelToken monitor, Map<String, Object> options) {
		super(destination, monitor, -1);
		this.options = options;
	}

	@Override
	public abstract void compress(List<String> srcList) throws IOException, FileSystemException;
}
