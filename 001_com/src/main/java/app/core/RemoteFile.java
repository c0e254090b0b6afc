package app.core;

import com.github.sardine.DavResource;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileType;

/** An entry of a WebDAV server, from its size and times or from the server's listing. */
public class RemoteFile extends BaseFileObject {

    public RemoteFile(String path, long size, long lastModified, boolean directory) {
        super(path, directory ? FileType.FOLDER : FileType.FILE);
        this.directory = directory;
        this.length = directory ? 0 : size;
        this.modifiedTime = lastModified;
    }

    public RemoteFile(String path, DavResource resource, boolean directory) {
        this(path, resource.getContentLength() == null ? 0 : resource.getContentLength(),
                resource.getModified() == null ? 0 : resource.getModified().getTime(), directory);
    }
}
