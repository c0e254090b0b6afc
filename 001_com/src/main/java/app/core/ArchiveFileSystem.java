package app.core;

import com.pelvorix.fs.FileInfo2;
import com.pelvorix.fs.WrappedFile;

public class ArchiveFileSystem extends WrappedFile {

    public ArchiveFileSystem(final FileInfo2 application) {
        super(application);
    }

    @Override
    protected String getBasePath() {
        return "archive://";
    }
}
