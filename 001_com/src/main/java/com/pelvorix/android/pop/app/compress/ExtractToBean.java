/*
 * Holds the options for one extraction request as public fields: archive path, optional charset,
 * output path and its type, password, selected entries and a reload flag. toString lists every
 * field, including the password.
 */
package com.pelvorix.android.pop.app.compress;

import java.util.List;

public class ExtractToBean {
	public String archiveFile;
	public String charset = null;
	public String outputPath;
	public String password;
	public List<String> filesSelected;
	public boolean reload = false;
	public int outputPathType;

	@Override
	public String toString() {
		return "ExtractToBean{" +
				"maArchiveFile='" + archiveFile + '\'' +
				", mCharset='" + charset + '\'' +
				", mOutputPath='" + outputPath + '\'' +
				", mPassword='" + password + '\'' +
				", mFilesSelected=" + filesSelected +
				", isReload=" + reload +
				", mOutputPathType=" + outputPathType +
				'}';
	}
}
