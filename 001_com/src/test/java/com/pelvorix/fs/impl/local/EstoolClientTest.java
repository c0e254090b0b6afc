package com.pelvorix.fs.impl.local;

import static org.junit.Assert.assertFalse;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Root mode asks for the root helper; where it can't be had, root is reported unavailable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class EstoolClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rootIsRefusedWhenOffOrWhenTheHelperCantBeStarted() throws Exception {
		EstoolClient.setBinaryDir(tmp.getRoot().getPath());
		assertFalse(EstoolClient.isRootReady(RuntimeEnvironment.getApplication(), true));

		AppSettings.getInstance().putBoolean("root_explorer", true);
		AppSettings.getInstance().putBoolean("root_granted", true);
		assertFalse(EstoolClient.isRootReady(RuntimeEnvironment.getApplication(), true));
		assertFalse(EstoolClient.isRootReady(null, false));
	}
}
