package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.core.ArchiveTaskTest.read;
import static app.core.ArchiveTaskTest.write;

import android.os.Environment;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Cut and paste (move), by rename on one storage, else by copy and delete: a name the target holds
 * is asked about only when it is there; skip keeps the source, keep both moves it beside; a folder
 * can't go into itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class SyncTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SyncTask move(File target, final int answer, final List<String> asked, File... src) throws Exception {
		FileSystemManager fs = FileSystemManager.getInstance();
		List<FileObject> sources = new ArrayList<>();
		for (File f : src) {
			sources.add(fs.getFileObject(f.getPath()));
		}
		SyncTask task = new SyncTask(fs, sources, fs.getFileObject(target.getPath()));
		task.setDecisionListener((t, state) -> {
			asked.add(((AccessTasks.FileTask) state).name);
			state.result = answer;
			t.sendEvent(5, state);
		});
		task.run(false);
		return task;
	}

	@Test
	public void skipKeepsTheSourceAndKeepBothMovesItBeside() throws Exception {
		File dst = tmp.newFolder("dst");
		write(new File(dst, "a.txt"), "old");
		File a = tmp.newFile("a.txt");
		write(a, "new");
		File b = tmp.newFile("b.txt");
		List<String> asked = new ArrayList<>();

		move(dst, 3, asked, a, b);
		assertEquals(1, asked.size());
		assertEquals("new", read(a));
		assertEquals("old", read(new File(dst, "a.txt")));
		assertTrue(new File(dst, "b.txt").exists());
		assertFalse(b.exists());

		move(dst, 2, asked, a);
		assertFalse(a.exists());
		assertEquals("new", read(new File(dst, "a (1).txt")));
		assertEquals("old", read(new File(dst, "a.txt")));
	}

	@Test
	public void onOneStorageTheMoveIsARenameAndSkipKeepsTheSource() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "Move");
		File dst = new File(root, "dst");
		dst.mkdirs();
		write(new File(dst, "a.txt"), "old");
		File a = new File(root, "a.txt");
		write(a, "new");
		File b = new File(root, "b.txt");
		write(b, "B");
		List<String> asked = new ArrayList<>();

		move(dst, 3, asked, a, b);
		assertEquals(1, asked.size());
		assertEquals("new", read(a));
		assertEquals("old", read(new File(dst, "a.txt")));
		assertEquals("B", read(new File(dst, "b.txt")));
		assertFalse(b.exists());
	}

	@Test
	public void aFolderIsNotMovedIntoItself() throws Exception {
		File dir = tmp.newFolder("dir");
		File inner = new File(dir, "inner");
		inner.mkdir();
		SyncTask task = move(inner, 1, new ArrayList<>(), dir);
		assertEquals(14, task.getResult().code);
		assertTrue(inner.isDirectory());
	}
}
