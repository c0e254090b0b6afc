package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that creates folders at its source paths; the finished notification names the first of them.
 */
public class CreateFolderTask extends Task {
	protected List<FileObject> sourceFiles = new ArrayList<FileObject>();

	public List<FileObject> getSourceFiles() {
		return this.sourceFiles;
	}

	/** The paths of the folders it creates. */
	public List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		for (FileObject file : sourceFiles) {
			paths.add(file.getPath());
		}
		return paths;
	}
}
