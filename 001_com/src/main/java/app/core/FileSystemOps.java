/*
 * Declares a path-based file system contract covering queries, listing, directory creation,
 * deletion, rename, copy, metadata and streams, each keyed by a String path. Every method except
 * supportsPath, destroy and setParams declares FileSystemException, so implementations can report
 * failures through it and not only through a false result.
 */
package app.core;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileSystemOps {

    boolean exists(String path) throws FileSystemException;

    boolean supportsPath(String path);

    FileObject getFile(String path) throws FileSystemException;

    List<FileObject> list(String path, FileObjectFilter filter) throws FileSystemException;

    long length(String path) throws FileSystemException;

    boolean makeDirectory(String path) throws FileSystemException;

    boolean delete(String path) throws FileSystemException;

    void update(String path, FileObject fileInfo) throws FileSystemException;

    OutputStream openOutput(String path) throws FileSystemException;

    /**
     * Unlike openStream, this takes a long offset along with the path.
     */
    InputStream openInput(String path, long offset) throws FileSystemException;

    void destroy();

    InputStream openStream(String path) throws FileSystemException;

    boolean isReadable(String path) throws FileSystemException;

    boolean isHidden(String path) throws FileSystemException;

    boolean rename(String oldPath, String newPath) throws FileSystemException;

    boolean copy(String srcPath, String dstPath) throws FileSystemException;

    FileInfo getFileInfo(String path) throws FileSystemException;

    /**
     * Receives configuration as a TypedMap and, unlike the path operations, has no throws clause.
     */
    void setParams(TypedMap params);
}
