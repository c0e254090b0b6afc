package com.pelvorix.fs.impl.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;
import com.pelvorix.io.archive.aeszip.AesZipCompressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ArchiveExtractor;
import app.core.ArchiveFactory;
import app.core.ProgressMonitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Entries inside an archive (archive://) are listed and opened with the entry's password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class CompressFileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CompressEntryFile entry(ArchiveExtractor archive, File zip, String path, String password) throws Exception {
		CompressEntryFile e = new CompressEntryFile(new CompressFileObject(archive.getEntry(path)), archive, zip.getPath());
		e.setPassword(password);
		return e;
	}

	@Test
	public void anEncryptedEntryOpensWithItsPasswordOnly() throws Exception {
		File dir = tmp.newFolder("docs");
		Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp.getRoot(), "docs.zip");
		new AesZipCompressor(zip.getPath(), new ProgressMonitor(null), -1, "pw").addFiles(Collections.singletonList(dir.getPath()));

		ArchiveExtractor archive = ArchiveFactory.create(zip.getPath(), null, true);
		archive.load();
		List<String> names = new ArrayList<>();
		for (FileObject child : CompressFileUtils.listChildren(entry(archive, zip, "/docs", "pw"))) {
			names.add(child.getName());
		}
		assertEquals(Collections.singletonList("a.txt"), names);

		try (InputStream in = CompressFileUtils.openStream(entry(ArchiveFactory.create(zip.getPath(), null, true), zip, "/docs/a.txt", "pw"))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			assertEquals("alpha", out.toString("UTF-8"));
		}
		try {
			ArchiveExtractor other = ArchiveFactory.create(zip.getPath(), null, true);
			CompressFileUtils.openStream(entry(other, zip, "/docs/a.txt", "bad")).read();
			fail();
		} catch (CompressFileSystemException e) {
			assertEquals(1, e.getErrorCode());
		}
	}
}
