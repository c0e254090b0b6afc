package com.pelvorix.android.pop;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the JDK's installed file-system providers before the first test, outside Robolectric's
 * sandbox. The JDK loads them once, on first use; when that is Robolectric copying its fonts (on a
 * machine whose temp folder has no copy yet), the test-scope SFTP provider is made on a sandbox
 * thread, finds the sandbox's copy of its classes and fails, and no test can start.
 */
public class FileSystemProvidersListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
