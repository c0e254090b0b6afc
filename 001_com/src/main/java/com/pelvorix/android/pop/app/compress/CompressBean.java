package com.pelvorix.android.pop.app.compress;

import java.util.List;
import java.util.Map;

/**
 * Plain holder of the settings for one compress operation; fields are public and unchecked.
 */
public class CompressBean {
    public List<String> fileList;
    public String password;
    public String outputFullPath;
    public String archiveType;
    public Map<String, String> compressLevel;
    /** Deflate level 0 to 9 for zip, -1 for the default. */
    public int level = -1;

    @Override
    public String toString() {
        // The password is masked in the returned string.
        return "CompressBean{" +
                "mOutputFullPath='" + outputFullPath + '\'' +
                ", mPassword='" + (password == null ? null : "***") + '\'' +
                ", mFileList=" + fileList +
                ", mArchiveType=" + archiveType +
                ", mCompressLevel='" + compressLevel + '\'' +
                '}';
    }
}
