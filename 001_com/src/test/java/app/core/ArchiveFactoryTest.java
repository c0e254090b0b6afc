package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static app.core.ArchiveTaskTest.read;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.io.archive.aeszip.AesZipCompressor;
import com.pelvorix.io.archive.sevenzip.SevenZipCompressor;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Archives made by the program's compressors, then listed and extracted by its readers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class ArchiveFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File src;

	/** Extraction callback answering with a fixed password and overwrite choice. */
	static class Callback implements ArchiveExtractCallback {
		final String dir;
		final String password;
		final boolean overwrite;
		final List<String> conflicts = new ArrayList<>();

		Callback(File dir, String password, boolean overwrite) {
			this.dir = dir.getPath();
			this.password = password;
			this.overwrite = overwrite;
		}

		public String getOutputDir() { return dir; }
		public String getPassword() { return password; }
		public void onStart(String archiveName, long totalSize, long count) { }
		public void onFileStart(String name, long size) { }
		public void onProgress(long processed) { }
		public boolean confirmOverwrite(String path) { conflicts.add(path); return overwrite; }
		public boolean isCancelled() { return false; }
	}

	@Before
	public void makeFiles() throws IOException {
		src = tmp.newFolder("docs");
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/b.txt").toPath(), "beta beta".getBytes(StandardCharsets.UTF_8));
	}

	private List<String> names(ArchiveEntryFile dir) {
		List<String> names = new ArrayList<>();
		for (File f : dir.listFiles()) {
			names.add(f.getName());
		}
		return names;
	}

	@Test
	public void zipOfAFolderListsAndExtractsItsTree() throws Exception {
		File zip = new File(tmp.getRoot(), "docs.zip");
		new Archive(zip.getPath(), new ProgressMonitor(null), 9).addFiles(Collections.singletonList(src.getPath()));

		ArchiveExtractor archive = ArchiveFactory.create(zip.getPath(), null, true);
		archive.load();
		assertEquals(Arrays.asList("docs"), names(archive.getRootEntry()));
		assertEquals(Arrays.asList("sub", "a.txt"), names(archive.getEntry("/docs")));
		assertEquals(9, archive.getEntry("/docs/sub/b.txt").length());

		File out = tmp.newFolder("out");
		archive.extractAll(new Callback(out, null, false));
		assertEquals("alpha", read(new File(out, "docs/a.txt")));
		assertEquals("beta beta", read(new File(out, "docs/sub/b.txt")));
	}

	@Test
	public void existingFilesAreKeptUnlessOverwriteIsConfirmed() throws Exception {
		File zip = new File(tmp.getRoot(), "docs.zip");
		new Archive(zip.getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(src.getPath()));
		File out = tmp.newFolder("out");
		new File(out, "docs").mkdir();
		Files.write(new File(out, "docs/a.txt").toPath(), "mine".getBytes(StandardCharsets.UTF_8));

		Callback keep = new Callback(out, null, false);
		ArchiveFactory.create(zip.getPath(), null, true).extractFiles(Collections.singletonList("/docs/a.txt"), keep);
		assertEquals("mine", read(new File(out, "docs/a.txt")));
		assertEquals(1, keep.conflicts.size());

		ArchiveFactory.create(zip.getPath(), null, true).extractFiles(Collections.singletonList("/docs/a.txt"), new Callback(out, null, true));
		assertEquals("alpha", read(new File(out, "docs/a.txt")));
	}

	@Test
	public void zipNamesAreReadInTheChosenCharset() throws Exception {
		File zip = new File(tmp.getRoot(), "gbk.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip), java.nio.charset.Charset.forName("GBK"))) {
			out.putNextEntry(new java.util.zip.ZipEntry("\u6587\u4ef6.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		ArchiveExtractor archive = ArchiveFactory.create(zip.getPath(), "GBK", true);
		archive.load();
		assertEquals(Arrays.asList("\u6587\u4ef6.txt"), names(archive.getRootEntry()));
	}

	@Test
	public void aesZipNeedsItsPassword() throws Exception {
		File zip = new File(tmp.getRoot(), "secret.zip");
		new AesZipCompressor(zip.getPath(), new ProgressMonitor(null), 5, "s3cret").addFiles(Collections.singletonList(src.getPath()));

		ArchiveExtractor archive = ArchiveFactory.create(zip.getPath(), null, true);
		assertTrue(archive.isEncrypted());
		assertFalse(archive.checkPassword("wrong"));
		assertTrue(archive.checkPassword("s3cret"));

		ArchiveExtractor wrong = ArchiveFactory.create(zip.getPath(), null, true);
		try {
			wrong.extractAll(new Callback(tmp.newFolder("bad"), "wrong", false));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WRONG PASSWORD"));
		}
		File out = tmp.newFolder("out");
		ArchiveFactory.create(zip.getPath(), null, true).extractAll(new Callback(out, "s3cret", false));
		assertEquals("beta beta", read(new File(out, "docs/sub/b.txt")));
	}

	@Test
	public void sevenZipWithPasswordIsListedAndExtractedByTheSevenZipReader() throws Exception {
		File sz = new File(tmp.getRoot(), "docs.7z");
		new SevenZipCompressor(sz.getPath(), new ProgressMonitor(null), "pw").addFiles(Collections.singletonList(src.getPath()));
		assertFalse(new File(sz.getPath() + ".tmp").exists());

		ArchiveExtractor archive = ArchiveFactory.create(sz.getPath(), null, true);
		assertTrue(archive.isEncrypted());
		archive.setPassword("pw");
		archive.load();
		assertEquals(Arrays.asList("sub", "a.txt"), names(archive.getEntry("/docs")));
		File out = tmp.newFolder("out");
		archive.extractAll(new Callback(out, null, false));
		assertEquals("beta beta", read(new File(out, "docs/sub/b.txt")));

		ArchiveExtractor wrong = ArchiveFactory.create(sz.getPath(), null, true);
		wrong.setPassword("nope");
		try {
			wrong.load();
			wrong.extractAll(new Callback(tmp.newFolder("bad"), null, false));
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WRONG PASSWORD"));
		}
	}

	@Test
	public void gzipHoldsOneFileNamedAfterTheArchive() throws Exception {
		File gz = new File(tmp.getRoot(), "a.txt.gz");
		new Archive(gz.getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(new File(src, "a.txt").getPath()));
		ArchiveExtractor archive = ArchiveFactory.create(gz.getPath(), null, true);
		archive.load();
		assertEquals(5, archive.getEntry("/a.txt").length());
		File out = tmp.newFolder("out");
		archive.extractAll(new Callback(out, null, false));
		assertEquals("alpha", read(new File(out, "a.txt")));
		try {
			new Archive(new File(tmp.getRoot(), "d.gz").getPath(), new ProgressMonitor(null), -1).addFiles(Collections.singletonList(src.getPath()));
			fail("a folder can't be gzipped");
		} catch (IOException expected) {
		}
	}

	@Test
	public void rarEntriesAreReadThroughJunrar() throws Exception {
		File rar = new File(tmp.getRoot(), "one.rar");
		Files.write(rar.toPath(), storedRar("dir/hello.txt", "hello rar".getBytes(StandardCharsets.UTF_8)));
		ArchiveExtractor archive = ArchiveFactory.create(rar.getPath(), null, true);
		archive.load();
		assertTrue(archive.getEntry("/dir").isDirectory());
		File out = tmp.newFolder("out");
		archive.extractAll(new Callback(out, null, false));
		assertEquals("hello rar", read(new File(out, "dir/hello.txt")));
	}

	@Test
	public void aFileThatIsNoArchiveIsRefused() throws Exception {
		File bad = new File(tmp.getRoot(), "bad.zip");
		Files.write(bad.toPath(), "PK but not a zip at all".getBytes(StandardCharsets.UTF_8));
		try {
			ArchiveFactory.create(bad.getPath(), null, true).load();
			fail();
		} catch (IOException expected) {
		}
		File txt = new File(tmp.getRoot(), "note.txt");
		Files.write(txt.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		try {
			ArchiveFactory.create(txt.getPath(), null, true);
			fail();
		} catch (IOException expected) {
		}
	}

	/** A RAR 4 archive holding one stored (uncompressed) file. */
	static byte[] storedRar(String name, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
		block(out, 0x73, 0, new byte[6]);
		byte[] nameBytes = name.replace('/', '\\').getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		le(h, data.length, 4);
		le(h, data.length, 4);
		h.write(0);
		le(h, crc.getValue(), 4);
		le(h, (45L << 25) | (1 << 21) | (1 << 16), 4);
		h.write(20);
		h.write(0x30);
		le(h, nameBytes.length, 2);
		le(h, 0x20, 4);
		h.write(nameBytes);
		block(out, 0x74, 0x8000, h.toByteArray());
		out.write(data);
		block(out, 0x7b, 0x4000, new byte[0]);
		return out.toByteArray();
	}

	private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(type);
		le(b, flags, 2);
		le(b, 7 + rest.length, 2);
		b.write(rest);
		CRC32 crc = new CRC32();
		crc.update(b.toByteArray());
		le(out, crc.getValue() & 0xffff, 2);
		out.write(b.toByteArray());
	}

	private static void le(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}
}
