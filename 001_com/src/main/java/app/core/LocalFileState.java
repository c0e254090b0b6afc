/*
 * LocalFileObject over a local File that also carries public, mutable view state such as sort
 * settings and an offset; this class only stores that state.
 */
package app.core;

import com.pelvorix.android.view.FileListView;
import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

public class LocalFileState extends LocalFileObject {
    public int count;

    public int mode;
    public boolean hidden;

    public String label;
    public FileListView.SelectionListener sortOption;
    public boolean reverse;
    public long offset;

    public LocalFileState(File file) {
        super(file);
    }
}
