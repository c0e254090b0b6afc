package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that deletes its source files; the finished notification names the first of them.
 */
public class DeleteTask extends Task {
	protected List<FileObject> sourceFiles = new ArrayList<FileObject>();

	public List<FileObject> getSourceFiles() {
		return this.sourceFiles;
	}
}
