package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The name prompt of "new folder" and "rename": bad names are refused, a good one is handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class NameInputDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aValidNameCreatesTheFolderAndABadOneIsRefused() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final File parent = tmp.getRoot();
		final List<String> given = new ArrayList<>();
		NameInputDialog dialog = new NameInputDialog(activity, "New folder", "New folder");
		dialog.setValidator(name -> {
			given.add(name);
			return new File(parent, name).mkdir();
		});
		dialog.show();
		EditText edit = (EditText) dialog.inputView.getEditText();

		edit.setText("a/b");
		button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(given.isEmpty());
		assertEquals(activity.getString(com.pelvorix.android.pop.R.string.toast_name_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(parent, "a").exists());
		assertTrue(dialog.isShowing());

		edit.setText("  Photos ");
		button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, given.size());
		assertEquals("Photos", given.get(0));
		assertTrue(new File(parent, "Photos").isDirectory());
		assertFalse(dialog.isShowing());
	}
}
