package app.core;

import static org.junit.Assert.assertEquals;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.NamedFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page sort orders: folders first, then by type (extension) or by name, either way round. */
@RunWith(RobolectricTestRunner.class)
public class FileSortComparatorTest {

    private static List<String> sorted(FileBrowserHost order, String... names) {
        List<FileObject> files = new ArrayList<>();
        for (String n : names) {
            NamedFile f = new NamedFile("/s/" + (n.endsWith("/") ? n.substring(0, n.length() - 1) : n));
            f.setFileType(n.endsWith("/") ? FileType.FOLDER : FileType.FILE);
            files.add(f);
        }
        files.sort(order);
        List<String> out = new ArrayList<>();
        for (FileObject f : files) {
            out.add(f.getName());
        }
        return out;
    }

    @Test
    public void foldersFirstThenByTypeOrName() {
        assertEquals(Arrays.asList("Music", "README", "b.jpg", "a.txt", "c.txt"),
                sorted(new FileSortComparator(false), "c.txt", "b.jpg", "Music/", "a.txt", "README"));
        assertEquals(Arrays.asList("Music", "a.txt", "b.jpg", "c.txt"),
                sorted(new DefaultSortConfig(true), "c.txt", "b.jpg", "Music/", "a.txt"));
        assertEquals(Arrays.asList("Music", "c.txt", "b.jpg", "a.txt"),
                sorted(new DefaultSortConfig(false), "c.txt", "b.jpg", "Music/", "a.txt"));
    }
}
