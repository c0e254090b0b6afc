package com.pelvorix.fs.impl.local;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.zenberix.runtime.PermissionUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Root mode asks for the root helper; where it can't be had (no su here), root is reported
 * unavailable, and a change of permissions made as root from a file's properties is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class EstoolClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The root helper extracted is the 64-bit binary on a 64-bit CPU, the 32-bit one otherwise. */
	@Test
	public void theHelperBinaryMatchesTheCpu() {
		ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
		assertEquals(2131755011, EstoolClient.getServerResourceId());
		ShadowBuild.setSupported64BitAbis(new String[0]);
		assertEquals(2131755010, EstoolClient.getServerResourceId());
	}

	@Test
	public void rootIsRefusedWhenOffOrWhenTheHelperCantBeStarted() throws Exception {
		EstoolClient.setBinaryDir(tmp.getRoot().getPath());
		assertFalse(EstoolClient.isRootReady(RuntimeEnvironment.getApplication(), true));

		AppSettings.getInstance().putBoolean("root_explorer", true);
		AppSettings.getInstance().putBoolean("root_granted", true);
		assertFalse(EstoolClient.isRootReady(RuntimeEnvironment.getApplication(), true));
		assertFalse(EstoolClient.isRootReady(null, false));
	}

	@Test
	public void changingPermissionsAsRootFromTheirPropertiesIsRefusedWithoutTheHelper() throws Exception {
		// a link on the root file system (outside the storage volumes) gets the root permission rows
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "system");
		dir.mkdirs();
		File target = new File(dir, "hosts");
		Files.write(target.toPath(), "127.0.0.1 localhost".getBytes(StandardCharsets.UTF_8));
		Files.createSymbolicLink(new File(dir, "hosts.link").toPath(), target.toPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
				.putExtra("path", dir.getAbsolutePath());
		FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
		List<String> names = FileExplorerActivityTest.shownNames(activity);
		activity.getCurrentFileGrid().getRecyclerView().getChildAt(names.indexOf("hosts.link")).performLongClick();
		shadowOf(activity).clickMenuItem(8);
		View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View change = properties.findViewById(R.id.tv_change_permission);
		waitFor(() -> change.isShown());
		assertTrue(change.isShown());
		change.performClick();
		button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.permission_failed), ShadowToast.getTextOfLatestToast());
	}
}
