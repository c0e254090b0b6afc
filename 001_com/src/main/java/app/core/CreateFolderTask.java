package app.core;

import com.pelvorix.fs.FileInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that creates folders at its source paths; the finished notification names the first of them.
 */
public class CreateFolderTask extends Task {
	protected List<FileInfo2> sourceFiles = new ArrayList<FileInfo2>();

	public List<FileInfo2> getSourceFiles() {
		return this.sourceFiles;
	}

	/** The paths of the folders it creates. */
	public List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		for (FileInfo2 file : sourceFiles) {
			paths.add(file.getPath());
		}
		return paths;
	}
}
