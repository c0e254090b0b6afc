package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Batch rename: each item takes the new name it carries; a taken name stops the batch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class RenameTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FileObject item(File f, String newName) throws Exception {
		FileObject info = FileSystemManager.getInstance().getFileObject(f.getPath());
		info.putExtra("item_rename_new_name", newName);
		return info;
	}

	@Test
	public void filesAreRenumberedAndATakenNameStops() throws Exception {
		File dir = tmp.getRoot();
		File a = tmp.newFile("a.jpg");
		File b = tmp.newFile("b.jpg");
		File c = tmp.newFile("c.jpg");
		Activity activity = Robolectric.setupActivity(Activity.class);

		List<FileObject> items = Arrays.asList(item(a, "trip 1.jpg"), item(b, "trip 2.jpg"));
		RenameTask task = new RenameTask(activity, items, dir.getPath());
		task.execute();
		assertEquals(4, task.getState());
		assertTrue(new File(dir, "trip 1.jpg").exists());
		assertTrue(new File(dir, "trip 2.jpg").exists());
		assertFalse(a.exists());

		RenameTask clash = new RenameTask(activity, Arrays.asList(item(c, "trip 1.jpg")), dir.getPath());
		clash.execute();
		assertTrue(c.exists());
		assertTrue(clash.getState() != 4);
	}
}
