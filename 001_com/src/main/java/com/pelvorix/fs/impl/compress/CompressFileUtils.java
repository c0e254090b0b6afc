/*
 * Opens streams for archive entries and lists an entry's children, working from the extractor
 * carried by a CompressEntryFile. An AesZipArchive that is not yet loaded is first prepared, given
 * the entry's password and loaded from the archive path. A GzipArchive is read by decompressing
 * the whole archive file. Failures in openStream show a toast and are rethrown as
 * CompressFileSystemException with code 1 or 2. Children are wrapped so that they share the
 * parent's extractor, path and password.
 */
package com.pelvorix.fs.impl.compress;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.io.archive.aeszip.AesZipArchive;
import com.pelvorix.io.archive.aeszip.AesZipFile;

import app.core.ArchiveExtractCallback;
import app.core.ArchiveExtractor;
import app.core.ArchiveLoader;
import app.core.GzipArchive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CompressFileUtils {
	/**
	 * Returns null when the extractor is null or of another type, or when the loaded zip has no
	 * AesZipFile.
	 */
	public static InputStream openStream(final CompressEntryFile entry) throws FileSystemException {
		InputStream archiveInputStream = null;
        try {
            ArchiveExtractor archive = entry.getArchive();
            if (archive instanceof AesZipArchive) {
                AesZipArchive fileZipArchive = (AesZipArchive) archive;
                if (fileZipArchive.isLoaded()) {
                    AesZipFile aesZipFile = fileZipArchive.getZipFile();
                    if (aesZipFile != null) {
                        // The provider reads the entry's password each time it is asked, so the
                        // zip file gets whatever value the entry holds at that moment.
                        archiveInputStream = aesZipFile.getInputStream(entry.getPath(), new ArchiveExtractCallback.PasswordProvider() {
                            @Override
                            public String getPassword() {
                                return entry.getPassword();
                            }
                        });
                    }
                } else {
                    // Loading order: clear the cancel flag, prepare the archive, seed the
                    // password, then call ArchiveLoader.load, so the password is on the zip file
                    // before the load runs.
                    fileZipArchive.setCanceled(false);
                    fileZipArchive.prepare();
                    // The entry's password is copied only when the zip file has none and the entry
                    // has a non-blank one, so an existing zip password is kept.
                    if (CommonUtils.isBlank(fileZipArchive.getZipFile().getPassword()) && !CommonUtils.isBlank(entry.getPassword())) {
                      fileZipArchive.getZipFile().setPassword(entry.getPassword());
                    }
                    ArchiveLoader.load(entry.getArchivePath(), fileZipArchive);
                    AesZipFile aesZipFile = fileZipArchive.getZipFile();
                    if (aesZipFile != null) {
                        archiveInputStream = aesZipFile.getInputStream(entry.getPath(), new ArchiveExtractCallback.PasswordProvider() {
                            @Override
                            public String getPassword() {
                                return entry.getPassword();
                            }
                        });
                    }
                }
            } else if (archive instanceof GzipArchive) {
                // A gzip archive holds a single stream, so the entry path is not used and the
                // whole archive file is decompressed.
                String path = entry.getArchivePath();
                InputStream is = LocalFile.openInputStream(FexApplication.getInstance(), path);
                archiveInputStream = new GZIPInputStream(is);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            // Falls back to the class name so the substring check below never runs on a null
            // message.
            String msg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            if (msg.contains("WRONG PASSWORD")) {
            	final Context context = FexApplication.getInstance();
            	final String text = context.getResources().getString(R.string.wrong_password);
                // Posted through the main handler so the toast is shown on the UI thread,
                // whichever thread calls this method.
                CommonUtils.getMainHandler().post(new Runnable() {
                    public void run() {
                        ToastUtils.show(context, text, Toast.LENGTH_LONG);
                    }
                });
                // Code 1 signals a wrong password; the method does not go on to the generic error
                // below.
                throw new CompressFileSystemException(text,1);
            }
            final Context context = FexApplication.getInstance();
            final String text = context.getResources().getString(R.string.file_type_not_supported);
            CommonUtils.getMainHandler().post(new Runnable() {
                public void run() {
                    ToastUtils.show(context, text, Toast.LENGTH_LONG);
                }
            });
            // Every other failure, including I/O and load errors, is reported as code 2 with the
            // unsupported-type message.
            throw new CompressFileSystemException(text, 2);
        }
        return archiveInputStream;
    }

	public static List<com.pelvorix.fs.FileObject> listChildren(com.pelvorix.fs.FileObject source) throws com.pelvorix.fs.FileSystemException {
        // Only CompressEntryFile carries the archive and path needed here; any other FileObject is
        // rejected.
        if (!(source instanceof CompressEntryFile)) {
             throw new com.pelvorix.fs.FileSystemException("can'not handle this file path.");
        }

        List<com.pelvorix.fs.FileObject> fileList = new ArrayList<com.pelvorix.fs.FileObject>();
        
        CompressEntryFile entry = (CompressEntryFile) source;

        try {
            ArchiveExtractor archive = entry.getArchive();
            if (archive instanceof AesZipArchive) {
                AesZipArchive fileZipArchive = (AesZipArchive) archive;
                // Uses the same lazy load and password seeding as openStream, so the zip is loaded
                // before its entries are read.
                if (!fileZipArchive.isLoaded()) {
                	fileZipArchive.setCanceled(false);
                	fileZipArchive.prepare();
                	if (CommonUtils.isBlank(fileZipArchive.getZipFile().getPassword()) && !CommonUtils.isBlank(entry.getPassword())) {
                		fileZipArchive.getZipFile().setPassword(entry.getPassword());
                	}
                	ArchiveLoader.load(entry.getArchivePath(), fileZipArchive);
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            // A load failure returns null rather than an empty list, so callers must check for
            // null.
            return null;
        }
        File file = entry.getFile();
        if (file != null) {
            // A null or empty result from listFiles leaves the returned list empty.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    File childFile = child;
                    CompressFileObject cfo = new CompressFileObject(childFile);
                    // Each child reuses the parent's extractor, archive path and password, so
                    // opening or listing it does not need the archive passed in again.
                    CompressEntryFile childDv = new CompressEntryFile(cfo, entry.getArchive(), entry.getArchivePath());
                    childDv.setPassword(entry.getPassword());
                    fileList.add(childDv);
                }
            }
        }
        return fileList;
    }

}
