package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a page's listing gave: the entries, and whether the system refused the listing
 * (restricted), so that an empty page can tell the two apart.
 */
public class ListResult {
    public List<FileObject> files = new ArrayList<>();
    public boolean restricted;
}
