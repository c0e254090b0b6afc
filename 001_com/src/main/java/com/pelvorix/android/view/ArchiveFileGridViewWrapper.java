/*
 * Shows the contents of one archive as a browsable grid. browseTo or setLoadListener drops any
 * previous archive. A background thread then checks for encryption, prompting for a password when
 * needed, and an ArchiveOpenThread opens and loads the archive and reports back through
 * messageHandler. Messages 0, 1 and 2 on that handler refresh the listing, open a freshly
 * extracted entry, or show an error toast. Tapping a folder moves currentFile within the loaded
 * entry tree; tapping a file extracts it once and caches the copy in extractedFiles until
 * closeArchive deletes it. compressSelected extracts selected entries to a chosen folder.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.OpenIntentFactory;
import com.pelvorix.android.pop.app.compress.ArchiveExtractDialog;
import com.pelvorix.android.pop.app.compress.CompressDialog;
import com.pelvorix.android.pop.app.compress.CompressListener;
import com.pelvorix.android.pop.app.compress.ExtractProgressDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.EncodingUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.compress.CompressFileObject;
import com.pelvorix.fs.util.FileUtils;
import com.pelvorix.io.archive.sevenzip.SevenZipEngine;
import com.pelvorix.io.archive.sevenzip.SevenZipUtils;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.core.ArchiveCharsets;
import app.core.ArchiveExtractor;
import app.core.ArchiveFactory;
import app.core.FileBrowserHost;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps path in the form archivePath, or archivePath + "*" + entry path inside a subfolder. It
 * relies on the base class for items, handler, context and the empty and content views.
 */
public class ArchiveFileGridViewWrapper extends FileGridViewWrapper {

    /**
     * Opens and loads the archive off the main thread. cancel only sets a flag, which is read
     * after the open, load and root-lookup steps, so a step already running finishes before the
     * thread gives up. A cancelled thread sends no list or error message.
     */
    class ArchiveOpenThread extends Thread {

        boolean cancelled = false;

        protected void cancel() {
            cancelled = true;
        }

        /**
         * archiveCharset is null on the first try and ArchiveCharsets.FALLBACK on a retry. A retry
         * calls this method again from inside the catch, so the nested call runs its own finally
         * block before the outer one runs.
         */
        private void openArchive(String archivePath, String archiveCharset) {

            try {

                // Assigned before loading, so clearCacheDir below works on the new archive's cache
                // folder and closeArchive can release it later.
                archive = ArchiveFactory.open(archivePath, charsetName, true, archiveCharset);

                // 访问压缩包的时候删除缓存目录下所有文件
                clearCacheDir();

                if (cancelled) {
                    return;
                }

                // A password confirmed by openWithPasswordPrompt's dialog is applied before load.
                if (password != null) {
                    archive.setPassword(password);
                }

                archive.load();

                if (cancelled) {
                    return;
                }

                // The root entry becomes the folder shown; refresh, triggered by message 0, lists
                // its children.
                currentFile = archive.getRootEntry();

                if (cancelled) {
                    return;
                }

                // Message 0 makes messageHandler call refresh on its own thread.
                messageHandler.sendEmptyMessage(0);

            } catch (Throwable e) {

                Logger.error("ArchiveFileGridViewWrapper", "Failed to open the archive file: " + archivePath, e);

                if (cancelled) {
                    return;
                }

                // Known engine error texts are turned into readable messages or into another
                // attempt. When SevenZipUtils.ENGINE_FLAG is enabled, unsupported-algorithm and
                // WinZip AES errors reopen with the fallback charset, and a RAR encryption error
                // first tries the password prompt.
                String errMsg = e.getMessage();

                if (errMsg != null) {

                    if (errMsg.contains("NOT_SUPPORTED_ENC_ALG")) {
                        if (SevenZipUtils.isEnabled(null, SevenZipUtils.ENGINE_FLAG)) {
                            // 换用另一种方式重新打开
                            openArchive(archivePath, ArchiveCharsets.FALLBACK);

                            return;
                        } else {
                            errMsg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", getString(R.string.zip_enc_alg_warning));
                        }
                    } else if (errMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                        errMsg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", getString(R.string.strength_not_support));
                    } else if (errMsg.contains("not a WinZip AES")) {
                        if (SevenZipUtils.isEnabled(null, SevenZipUtils.ENGINE_FLAG)) {
                            openArchive(archivePath, ArchiveCharsets.FALLBACK);

                            return;
                        } else {
                            errMsg = getString(R.string.zip_enc_alg_warning);
                        }
                    } else if (errMsg.contains("rarEncryptedException")) {
                        if (SevenZipUtils.isEnabled(null, SevenZipUtils.ENGINE_FLAG)) {
                            // True means a password dialog or a new open thread has taken over, so
                            // this attempt ends here.
                            if (openWithPasswordPrompt(archivePath)) {
                                return;
                            }

                            openArchive(archivePath, ArchiveCharsets.FALLBACK);

                            return;
                        } else {
                            errMsg = getString(R.string.zip_enc_alg_warning);
                        }
                    } else if (errMsg.contains("Permission denied")) {
                        // Outside system paths a permission error is replaced by the generic
                        // open-failed text; on system paths the engine's message is kept.
                        if (!PathUtils2.isSystemPath(archivePath)) {
                            errMsg = getString(R.string.msg_message_open_archive_failed);
                        }
                    }

                }

                // The archive path is appended so the toast names the failing file, e.g. "message:
                // /sdcard/a.zip".
                errMsg = errMsg + ": " + archivePath;

                // 发送错误消息
                messageHandler.sendMessage(messageHandler.obtainMessage(2, errMsg));
            } finally {
                // Runs on every exit from the try, including the cancelled returns. It posts to
                // handler so the load listener and callbacks.onComplete run on that handler's
                // thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onLoaded(ArchiveFileGridViewWrapper.this);
                        }

                        if (callbacks != null) {
                            callbacks.onComplete(ArchiveFileGridViewWrapper.this, true);
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            // Starts with a null archive charset; only the retry paths above pass the fallback.
            openArchive(PathUtils2.getLocalPath(archivePath), null);
        }

    }

    /**
     * Created lazily on the first file tap with messageHandler and the current archive. It is set
     * to null whenever another archive or charset is loaded, so the next tap builds one for the
     * new archive.
     */
    private ExtractProgressDialog extractDialog;

    private ArchiveExtractor archive = null;
    public String archivePath = null;
    private boolean compressMode = false;
    private int pathMode;
    private String outputDir;
    private File currentFile;
    /**
     * Maps an entry path to the file it was extracted to, so a second tap opens the copy without
     * extracting again. closeArchive deletes these files.
     */
    private Map<String, File> extractedFiles = new HashMap<>(10);
    /**
     * Entry path of the extraction in progress; message 1 stores its result under this key.
     */
    private String pendingEntryPath = "";
    /**
     * Charset used to read entry names. compressSelected can change it, which reloads the listing.
     */
    public String charsetName = EncodingUtils.CHARSETS[0];

    private PasswordDialog passwordDialog;
    /**
     * Cleared on every refresh, because positions refer to the list being replaced.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();

    protected String password;
    /**
     * Set when the extraction task reports onStop. While it is set, closeArchive leaves the
     * archive unreleased; onStart clears it.
     */
    protected boolean taskPaused = false;

    private Handler messageHandler;

    /**
     * The latest opening thread. It is replaced on each open and cancelled before another archive
     * or charset is loaded.
     */
    private ArchiveOpenThread openThread = null;

    private ArchiveLoadListener loadListener;

    public interface ArchiveLoadListener {
        void onLoaded(ArchiveFileGridViewWrapper view);
    }

    /**
     * Taps are routed to onFileClicked. messageHandler uses the no-argument Handler constructor,
     * so it is bound to the looper of the thread that builds this wrapper.
     */
    public ArchiveFileGridViewWrapper(Activity activity, FileBrowserHost host, FileGridViewWrapper.Callbacks callback) {
        super(activity, host, callback, false);

        setItemClickListener(new FeaturedGridViewWrapper.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int i) {
                onFileClicked(getItem(i), view, i);
            }
        });

        // 接收处理消息
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    // Message 1: obj is the path of a just-extracted entry; it is cached under
                    // pendingEntryPath and then opened.
                    if (1 == msg.what) {
                        // 关闭进度
                        if (extractDialog != null) { // 安全验证
                            extractDialog.dismiss();
                        }

                        extractedFiles.put(pendingEntryPath, new File(msg.obj.toString()));
                        // 打开解压后的文件
                        openFile(msg.obj.toString());

                    } else if (2 == msg.what) {
                        // Message 2: obj is the error text built in openArchive; the content view
                        // is shown again after the toast.
                        ToastUtils.show(context, msg.obj.toString(), Toast.LENGTH_SHORT);
                        showContent();
                    } else if (msg.what == 0) {
                        refresh();
                    }
                } catch (NullPointerException e) {
                    // extractDialog可能为空
                }
            }

        };

    }

    /**
     * Local files whose type lookup returns -1 go straight to the open-with dialog. Otherwise the
     * intent from OpenIntentFactory is launched directly for archives, or goes through a chooser
     * for everything else.
     */
    private void openFile(String path) {
        try {
            if (PathUtils2.isLocalFilePath(path)) {
                int fileType = MimeUtils.getFileType(path);

                if (fileType == -1) {
                    Activity activity = getActivity();

                    if (activity != null) {
                        FileActionUtils.showOpenWithDialog(activity, path);
                    }

                    return;
                }
            }

            Intent launchIntent = OpenIntentFactory.createOpenIntent(context, path);

            if (launchIntent == null) {
                ToastUtils.show(context, getText(R.string.failed_to_handle_file), Toast.LENGTH_SHORT);

                return;
            }

            if (MimeUtils.isArchive(path)) {
                startActivitySafely(launchIntent);

                return;
            }

            // Clearing the explicit component lets the chooser offer every app that matches the
            // intent.
            launchIntent.setComponent(null);

            Activity activity = getActivity();

            if (activity != null) {
                FileActionUtils.startWithChooser(activity, launchIntent, path);
            }
        } catch (Exception e) {
            // A missing handler app gets the generic failure text; any other error shows its own
            // message after the open-failed text.
            if (e instanceof ActivityNotFoundException) {
                ToastUtils.show(context, getText(R.string.failed_to_handle_file), Toast.LENGTH_SHORT);
            } else {
                String errMsg = getText(R.string.msg_message_open_failed) + ":" + e.getMessage();

                ToastUtils.show(context, errMsg, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 压缩选择的文件
     */
    public void compressSelected(final List<FileObject> flist, final boolean recursive) {
        // Despite the name, this extracts the chosen entries: the dialog only collects the
        // destination, path mode and charset, and startCompressTask runs an ArchiveExtractDialog.
        // Selection mode is left first.
        exitSelectionMode();
        // 压缩文件路径
        final String path = PathUtils2.getLocalPath(archivePath);

        // 直接打开压缩对话框
        if (compressMode) {
            // Once a dialog has returned keepStructure as true, later calls skip the dialog and
            // reuse the saved outputDir, pathMode and charsetName.
            startCompressTask(flist, recursive);
            return;
        }

        // 压缩对话框
        final CompressDialog cd = new CompressDialog(context, true, path, charsetName, null, new CompressDialog.DismissCallback() {
            @Override
            public void onDismissed(CompressDialog dlg, CompressDialog.CompressOptions co) {
                // A null options object means the dialog was cancelled, so nothing is extracted.
                if (co != null) {

                    File f = new File(path);

                    // 压缩文件盛放目录
                    compressMode = co.keepStructure;
                    pathMode = co.mode;
                    String listedIn = charsetName;
                    charsetName = co.charset;

                    // Destination by mode, for path /sdcard/a.zip: 3 uses the typed folder, 1
                    // gives /sdcard, and any other value gives /sdcard/a.
                    if (3 == pathMode) {// 自定义目录
                        outputDir = co.destination;
                    } else if (1 == pathMode) {// 当前目录
                        outputDir = f.getParent();
                    } else { // 和压缩包同名
                        outputDir = f.getParent() + "/" + FileUtils.getNameWithoutExtension(path);
                    }

                    // Extraction starts with the new charset before the listing is reloaded in it.
                    startCompressTask(flist, recursive);
                    // the page lists the names in the charset chosen too
                    if (charsetName != null && !charsetName.equals(listedIn)) {
                        if (openThread != null) {
                            openThread.cancel();
                        }
                        // and goes back into the folder it showed, where the charset reads its path the same
                        final String shown = archivePath + "*" + (currentFile == null ? "/" : currentFile.getPath());
                        // Forces the next file tap to build an extract dialog bound to the
                        // reopened archive.
                        extractDialog = null;
                        openThread = new ArchiveOpenThread() {
                            @Override
                            public void run() {
                                super.run();
                                // Posted only after openArchive has returned, so the new entry
                                // tree exists before browseTo looks up the folder. Because the
                                // archive part matches, browseTo takes its in-archive branch. A
                                // cancelled thread skips this step.
                                handler.post(() -> { if (!cancelled) browseTo(shown, null); });
                            }
                        };
                        openThread.start();
                    }
                }

            }
        });

        cd.showDialog();
    }

    /**
     * Collects the selected entry paths, converts them with namesIn to names as read in
     * charsetName, and passes them to an ArchiveExtractDialog with outputDir, pathMode, the known
     * password and the recursive flag.
     */
    private void startCompressTask(final List<FileObject> flist, final boolean recursive) {
        final String path = PathUtils2.getLocalPath(archivePath);

        // 解压表单数据选中的文件路径
        List<String> filesList = new ArrayList<String>();

        for (int i = 0; i < flist.size(); i++) {
            filesList.add(flist.get(i).getPath());// 设置解压选择的文件
        }
        // the entries were picked by their names as the page reads them; the extraction reads the archive in charsetName
        if (archive != null) {
            try {
                filesList = archive.namesIn(charsetName, filesList);
            } catch (IOException e) {
                Logger.error("ArchiveFileGridViewWrapper", "Failed to read the archive file: " + path, e);
            }
        }

        final ArchiveExtractDialog ad = new ArchiveExtractDialog(this, context, path, charsetName, outputDir, password == null ? null : password, filesList, recursive, true, pathMode, null);
        ad.setCallback(new CompressListener() {

            @Override
            public void onStop() {
                // 停止压缩
                taskPaused = true;
            }

            @Override
            public void onStart() {
                // If the wrapper was closed in the meantime, this releases the archive that
                // closeArchive left open because the task was paused.
                taskPaused = false;

                if (isClosed()) {
                    releaseArchive();
                }
            }
        });

        ad.startExtraction();
    }

    /**
     * 获取当前所在的压缩包目录
     */
    public File getCurrentFile() {
        return currentFile;
    }

    /**
     * Deletes the extracted copies and the cache folder. When the activity was started with the
     * isTmpFile extra, it also deletes the archive file and its parent folder; File.delete removes
     * that folder only if it is empty. The archive is released unless an extraction task is
     * paused.
     */
    private void closeArchive() {
        // 关闭archive时，删除解压出来的文件
        for (File file : extractedFiles.values()) {
            if (file.exists()) {
                file.delete();
            }
        }

        extractedFiles.clear();

        clearCacheDir();

        Activity activity = getActivity();

        if (activity != null ? activity.getIntent().getBooleanExtra("isTmpFile", false) : false) {
            String path = PathUtils2.getLocalPath(archivePath);
            if (path == null) {
                return;
            }
            File file = new File(path);
            file.delete();
            // delete the parent
            file.getParentFile().delete();
        }

        if (!taskPaused) {
            releaseArchive();
        }
    }

    /**
     * Deletes appDataDir/<cache name of the archive's file name>. It does nothing until an archive
     * has been assigned.
     */
    private void clearCacheDir() {
        if (archive != null) {
            String tempFolderPath = AppConstants.appDataDir + "/" + PathUtils2.toCacheName(PathUtils2.getFileName(archive.getFilePath()));
            File tmpFolder = FileUtils.getFile(tempFolderPath);
            FileUtils.deleteDirectory(tmpFolder);
        }
    }

    /**
     * Returns true when it has taken over the opening, either by showing a password dialog or by
     * starting an ArchiveOpenThread; false tells the caller to open normally. Only zip files, and
     * .rar files whose headers are encrypted, are checked. An IOException also yields false.
     */
    private boolean openWithPasswordPrompt(String archivePath) {
        if (!MimeUtils.isZipFile(archivePath) && !(archivePath.toLowerCase().endsWith(".rar") && new SevenZipEngine.Archive(archivePath, "AUTO", null).hasEncryptedHeaders())) {
            return false;
        }

        try {
            final ArchiveExtractor extractor = ArchiveFactory.create(archivePath, charsetName, true);
            if (extractor.isEncrypted()) {
                // Every caller shown runs this on a background thread, so the dialog is built
                // through postToMain.
                CommonUtils.postToMain(new Runnable() {

                    public void run() {
                        final PasswordDialog p = new PasswordDialog(context, false, true);

                        p.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_submit), new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                String password = p.takePassword();

                                // The typed password is checked against the extractor before it is
                                // stored, so the new open thread applies only a password that was
                                // accepted.
                                if (extractor.checkPassword(password)) {
                                    ArchiveFileGridViewWrapper.this.password = password;

                                    p.dismiss();

                                    openThread = new ArchiveOpenThread();

                                    openThread.start();
                                } else {
                                    ToastUtils.showRes(context, R.string.password_incorrect, Toast.LENGTH_LONG);
                                }
                            }
                        });

                        p.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), new android.content.DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                p.dismiss();

                                // Cancelling starts no open thread and closes this wrapper through
                                // FileExplorerActivity.
                                FileExplorerActivity.getInstance().closeWrapper(ArchiveFileGridViewWrapper.this);
                            }
                        });

                        p.show();
                    }
                });
            } else {
                // Not encrypted: the archive is opened at once, without a prompt.
                openThread = new ArchiveOpenThread();

                openThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // A password dialog or an open thread has been started at this point.
        return true;
    }

    /**
     * 点击压缩文件列表中的文件或文件夹，均需要相应的效果
     */
    protected void onFileClicked(FileObject file, View view, int position) {
        // The cast relies on the items being the CompressFileObject wrappers that refresh creates.
        File ft = ((CompressFileObject) file).getFile();
        String path = ft.getPath();

        // 如果点击的是文件夹就进入下一层
        if (ft.isDirectory()) {
            // Entering a folder only moves currentFile; refresh rebuilds path and the list from
            // it.
            currentFile = ft;

            refresh();

            if (pathChangeListener != null) {
                pathChangeListener.onPathChanged(getCurrentPath(), true);
            }
        } else { // 是文件，就进行相应的打开操作
            // 不支持在压缩包内直接打开的文件类型
            if (MimeUtils.isUnsupportedInArchive(ft.getName())) {
                ToastUtils.show(context, getText(R.string.msg_kb), Toast.LENGTH_SHORT);

                return;
            }

            File outputFile = null;

            // A copy extracted earlier in this session is opened directly.
            outputFile = extractedFiles.get(path);

            if (outputFile == null) {
                pendingEntryPath = path;

                if (extractDialog == null) {
                    // It receives messageHandler, whose message 1 handles a finished extraction.
                    extractDialog = new ExtractProgressDialog(this, context, messageHandler, archive);
                }

                ArchiveEntryFile ze = (ArchiveEntryFile) ft;

                extractDialog.setTargetName(pendingEntryPath);
                extractDialog.setEntry(ze);

                // A password known from opening the archive is reused without prompting.
                if (password != null) {
                    extractDialog.setPassword(password);

                    if (CommonUtils.isContextAlive(context)) {
                        extractDialog.show();
                    }
                } else {
                    // The prompt is built once and reused. Its submit handler hands the typed
                    // password to the current extractDialog and shows it.
                    if (passwordDialog == null) {
                        passwordDialog = new PasswordDialog(context, false, true);
                        passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_submit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                extractDialog.setPassword(passwordDialog.takePassword());

                                if (CommonUtils.isContextAlive(context)) {
                                    extractDialog.show();
                                }

                                passwordDialog.dismiss();
                            }
                        });

                        passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                passwordDialog.dismiss();
                            }
                        });
                    }

                    // Prompts only for encrypted entries, and only when the extract dialog still
                    // needs a password or the user did not choose to remember one. Otherwise
                    // extraction starts at once.
                    if (ze.isEncrypted() && (extractDialog.isPasswordRequired() || !passwordDialog.isRememberPassword())) {
                        passwordDialog.show();
                    } else {
                        if (CommonUtils.isContextAlive(context)) {
                            extractDialog.show();
                        }
                    }
                }
            } else {
                openFile(outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Besides storing the listener, this reloads archivePath from scratch: the old thread is
     * cancelled, the old archive is closed, and the same encryption check and open thread as in
     * browseTo are started. archivePath must therefore be set first, for example with
     * setArchivePath.
     */
    public void setLoadListener(ArchiveLoadListener listener) {
        this.loadListener = listener;
        this.showErrorMessage(getString(R.string.process_decompressing));

        if (openThread != null) {
            openThread.cancel();
        }

        if (archive != null) {
            closeArchive();
        }

        extractDialog = null;

        final String archiveFile = PathUtils2.getLocalPath(archivePath);

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (openWithPasswordPrompt(archiveFile)) {
                    return;
                }

                openThread = new ArchiveOpenThread();
                openThread.start();
            }
        }).start();

    }

    public void navigateToEntry(String entry) {
        try {
            // Moves to an entry without refreshing or notifying listeners. The archive must
            // already be loaded, and an unknown entry leaves the position unchanged.
            ArchiveEntryFile ze = this.archive.getEntry(entry);
            if (ze != null) {
                currentFile = ze;
                this.path = ze.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void showFiles(List<FileObject> fs) {
        // Picks the empty message from the path and the storage state: special folders get
        // recycle-bin or favorites text; other paths get storage-unavailable text when external
        // storage is not mounted, or empty-folder text otherwise.
        showContent();

        addItems(fs);

        if (items.size() == 0) {
            if (PathUtils2.isSpecialFolderPath(getCurrentPath())) {
                if (PathUtils2.isRecycleBinPath(getCurrentPath())) {
                    showEmptyMessage(R.string.msg_recycle_bin_empty);
                } else {
                    showEmptyMessage(R.string.msg_favorites_empty);
                }
            } else {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    showEmptyMessage(R.string.msg_storage_unavailable);
                } else {
                    showEmptyMessage(R.string.empty_folder);
                }
            }
        } else {
            setItems(items); // 设置文件数据
        }
    }

    /**
     * 空视图是否正在显示
     */
    @Override
    public boolean isEmptyViewShown() {
        return emptyLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 在压缩包内返回上一级目录
     */
    @Override
    public FileObject goBack() {
        // 压缩包时候
        if (currentFile != null && !("/".equals(currentFile.getPath()))) {
            // Inside a subfolder, back means one level up. At the root, or before loading, null
            // signals that there is no level left inside the archive.
            return goUp();
        }

        return null;
    }

    /**
     * 返回上级方法
     */
    @Override
    public FileObject goUp() {
        // 压缩包时候
        if (currentFile != null && !("/".equals(currentFile.getPath()))) {
            currentFile = currentFile.getParentFile();

            refresh();

            if (pathChangeListener != null) {
                pathChangeListener.onPathChanged(getCurrentPath(), true);
            }

            // Returns the new current folder, wrapped like the listed items.
            return new CompressFileObject(currentFile);
        }

        return null;

    }

    @Override
    public void browseTo(final String path, TypedMap bundle) {
        if (this.path != null && PathUtils2.getArchivePart(this.path).equals(PathUtils2.getArchivePart(path))) {
            this.path = path;

            try {
                // The archive root maps to entry "/".
                String entryPath = PathUtils2.isArchiveRoot(path) ? "/" : PathUtils2.getEntryPath(path);

                if (archive == null) {
                    // If the archive is not loaded yet, path keeps the new value but nothing is
                    // listed.
                    return;
                }

                ArchiveEntryFile ze = archive.getEntry(entryPath);

                if (ze != null) {
                    currentFile = ze;
                }
            } catch (IOException e) {
                e.printStackTrace();

                return;
            }

            refresh();

            if (pathChangeListener != null) {
                pathChangeListener.onPathChanged(getCurrentPath(), true);
            }

            return;
        }

        // A different archive: per-archive state is dropped before reopening, as in
        // setLoadListener.
        if (extractDialog != null) {
            extractDialog = null;
        }

        if (openThread != null) {
            openThread.cancel();
        }

        if (archive != null) {
            closeArchive();
        }

        // The new path serves as both the archive path and the current path until refresh adds an
        // entry part.
        archivePath = path;
        this.path = archivePath;

        if (pathChangeListener != null) {
            pathChangeListener.onPathChanged(getCurrentPath(), true);
        }

        this.showErrorMessage(getString(R.string.process_decompressing));

        final String archiveFile = PathUtils2.getLocalPath(path);

        // The encryption check reads the archive file, so it runs on its own thread; it then
        // either hands over to a prompt or starts the open thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (openWithPasswordPrompt(archiveFile)) {
                    return;
                }

                openThread = new ArchiveOpenThread();
                openThread.start();
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        // Extracted copies and the cache are deleted and the archive is released before the base
        // class tears down.
        closeArchive();
        super.onDestroy();
    }

    @Override
    public void refresh() {
        refresh(false);
    }

    @Override
    public void refresh(boolean smooring) {
        // Nothing is listed until openArchive has set the root entry.
        if (currentFile == null) {
            return;
        }

        if (currentFile != null && !("/".equals(currentFile.getPath()))) {
            path = archivePath + "*" + currentFile.getPath();
        } else {
            path = archivePath;
        }

        checkedPositions.clear();

        items.clear();
        // Children of the current entry are wrapped as CompressFileObject, which onFileClicked and
        // goUp expect.
        File[] files = this.currentFile.listFiles();
        List<FileObject> fileList = new ArrayList<FileObject>();
        for (int i = 0; i < files.length; i++) {
            fileList.add(new CompressFileObject(files[i]));
        }

        showFiles(fileList);

        showContent();
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    /**
     * Cancels running work, releases the engine, then closes the file, in that order; an
     * IOException from close is only printed.
     */
    protected void releaseArchive() {
        if (archive != null) {
            archive.cancel();

            archive.release();

            try {
                archive.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public ArchiveExtractor getArchive() {
        return archive;
    }

    /** The archive file the page shows. */
    public File getArchiveFile() {
        // Built from the local form of archivePath, the same conversion the opening and extraction
        // code use.
        return new File(PathUtils2.getLocalPath(archivePath));
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }
}
