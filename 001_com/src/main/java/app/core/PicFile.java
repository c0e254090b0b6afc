package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.WrappedFile;
import java.io.File;

public class PicFile extends WrappedFile {
    public PicFile(FileObject fileInfo) {
        super(fileInfo);
    }

    public PicFile(File file) {
        super(file);
    }

    @Override
    protected String getBasePath() {
        return "pic://";
    }
}
