package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Paste: files and folders are copied into the target; a name that exists asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class ArchiveTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies src into target, answering every conflict with the given result code. */
	private ArchiveTask paste(File target, final int answer, final List<String> asked, File... src) throws Exception {
		FileSystemManager fs = FileSystemManager.getInstance();
		List<FileObject> sources = new ArrayList<>();
		for (File f : src) {
			sources.add(fs.getFileObject(f.getPath()));
		}
		ArchiveTask task = new ArchiveTask(fs, sources, fs.getFileObject(target.getPath()));
		task.setDecisionListener(new AccessTasks() {
			@Override
			public void onDecisionRequested(Task t, TaskState state) {
				asked.add(((FileTask) state).name);
				state.result = answer;
				t.sendEvent(5, state);
			}
		});
		task.execute();
		return task;
	}

	@Test
	public void aFolderAndAFileAreCopiedAndAnExistingNameIsKeptBeside() throws Exception {
		File dir = tmp.newFolder("photos");
		write(new File(dir, "a.jpg"), "A");
		File note = tmp.newFile("note.txt");
		write(note, "new note");
		File target = tmp.newFolder("target");
		write(new File(target, "note.txt"), "old note");

		List<String> asked = new ArrayList<>();
		ArchiveTask task = paste(target, 2, asked, dir, note);

		assertEquals(4, task.getState());
		assertEquals(Arrays.asList(new File(target, "note.txt").getPath()), asked);
		assertEquals("A", read(new File(target, "photos/a.jpg")));
		assertEquals("old note", read(new File(target, "note.txt")));
		assertEquals("new note", read(new File(target, "note (1).txt")));
		assertEquals("A", read(new File(dir, "a.jpg")));
		assertEquals(9, task.stats.processedSize);
	}

	@Test
	public void overwriteReplacesAndCancelStops() throws Exception {
		File note = tmp.newFile("note.txt");
		write(note, "new");
		File target = tmp.newFolder("target");
		write(new File(target, "note.txt"), "old");

		paste(target, 1, new ArrayList<>(), note);
		assertEquals("new", read(new File(target, "note.txt")));

		write(new File(target, "note.txt"), "old");
		File other = tmp.newFile("z.txt");
		ArchiveTask cancelled = paste(target, 5, new ArrayList<>(), note, other);
		assertEquals("old", read(new File(target, "note.txt")));
		assertFalse(new File(target, "z.txt").exists());
		assertEquals(1, cancelled.getResult().code);
		assertTrue(cancelled.getState() != 4);
	}
}
