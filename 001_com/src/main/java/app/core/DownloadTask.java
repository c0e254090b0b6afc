package app.core;

/**
 * A task that downloads into targetPath; the finished notification opens that path.
 */
public class DownloadTask extends Task {
	protected String targetPath;

	public String getTargetPath() {
		return this.targetPath;
	}
}
