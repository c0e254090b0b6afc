package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.WrappedFile;

public class ArchiveFileSystem extends WrappedFile {

    public ArchiveFileSystem(final FileObject application) {
        super(application);
    }

    @Override
    protected String getBasePath() {
        return "archive://";
    }
}
