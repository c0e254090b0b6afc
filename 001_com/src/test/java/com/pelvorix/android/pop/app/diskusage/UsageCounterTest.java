package com.pelvorix.android.pop.app.diskusage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelvorix.fs.util.FileScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The disk-usage map (du://): folder sizes by category, largest first. */
@RunWith(RobolectricTestRunner.class)
public class UsageCounterTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File write(String path, int size) throws IOException {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void countsEachEntryByCategoryAndListsTheLargestFirst() throws Exception {
        File photo = write("zz.jpg", 1000);
        write("music/song.mp3", 300);
        write("music/notes.txt", 10);
        File music = new File(storage.getRoot(), "music");
        UsageCounter counter = new UsageCounter(RuntimeEnvironment.getApplication());
        counter.setBlockSize(64);

        assertEquals(true, counter.scan(storage.getRoot().listFiles()));

        assertArrayEquals(new File[]{photo, music}, counter.getFiles());
        FileScanner folder = counter.getScanner(music);
        assertEquals(320 + 64, folder.totalSize);
        assertEquals(320, folder.category1Size);
        assertEquals(1, folder.category3Count);
        assertEquals(1, folder.dirCount);
        assertEquals(1024, counter.getScanner(photo).category0Size);
        counter.setSortOrder(0);
        assertArrayEquals(new File[]{music, photo}, counter.getFiles());
    }

    @Test
    public void aCancelledCountReportsFailure() throws Exception {
        write("a/b.txt", 10);
        UsageCounter counter = new UsageCounter(RuntimeEnvironment.getApplication());
        counter.cancel();
        assertFalse(counter.scan(storage.getRoot().listFiles()));
    }
}
