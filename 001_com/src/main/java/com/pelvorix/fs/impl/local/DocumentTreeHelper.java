package com.pelvorix.fs.impl.local;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

import app.core.AccessTasks;
import app.core.ArchiveTask;
import app.core.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentTreeHelper {
    /**
     * Cached volume roots, each with a mount path, the volume id used as the document-id prefix
     * and a display name. loadVolumes fills it when it is empty and resolveTreeUri adds to it;
     * treeUri stays unset on these entries.
     */
    public static ArrayList<TreeGrant> grants = new ArrayList<>();

    /**
     * For volume entries, path is an absolute mount path. For entries built from tree permissions,
     * path is the part of the tree document id after the colon, relative to the volume, and
     * treeUri is the granted tree.
     */
    public static class TreeGrant {
        public String authority;
        public String displayName;
        public String path;
        public Uri treeUri;
    }

    @RequiresApi(api = 21)
    public static boolean createFile(String path, boolean dir) {
        return createDocumentUri(path, dir) != null;
    }

    /**
     * Creates the document under the parent's document URI. The MIME type is the directory type
     * for folders, or else guessed from the name. Both the wildcard guess and every extension
     * listed in hasKnownExtension are replaced by application/octet-stream. Returns null when the
     * parent has no grant or the provider throws.
     */
    @RequiresApi(api = 21)
    static Uri createDocumentUri(String path, boolean dir) {
        Uri parent = toDocumentUri(PathUtils2.getParentPath(path));
        if (parent == null) {
            return null;
        }
        String name = PathUtils2.getFileName(path);
        String mime = dir ? "vnd.android.document/directory" : MimeUtils.getMimeType(name);
        String mime2 = mime.equals("*/*") ? "application/octet-stream" : mime;
        if (hasKnownExtension(path)) {
            mime2 = "application/octet-stream";
        }
        try {
            ContentResolver cr = FexApplication.getInstance().getContentResolver();
            return DocumentsContract.createDocument(cr, parent, mime2, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The dir flag is not read; the resolved URI alone decides what is deleted, and any provider
     * exception gives false.
     */
    @RequiresApi(api = 21)
    public static boolean deleteDocument(String path, boolean dir) {
        Uri u = toDocumentUri(path);
        if (u == null) {
            return false;
        }
        try {
            ContentResolver cr = FexApplication.getInstance().getContentResolver();
            return DocumentsContract.deleteDocument(cr, u);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the document when nothing exists at the path and reuses its URI otherwise. Returns
     * null when no URI can be had or the provider can't open it.
     */
    @RequiresApi(api = 21)
    public static OutputStream openOutputStream(String path) {
        Uri u;
        if (!new File(path).exists()) {
            u = createDocumentUri(path, false);
        } else {
            u = toDocumentUri(path);
        }
        if (u == null) {
            return null;
        }
        // When the returned URI ends in a different extension than the requested path and the
        // current task is an ArchiveTask, the task's targetPath becomes the path with its trailing
        // ext1 characters replaced by ext2.
        String ext1 = PathUtils2.getFileExtension(path);
        String ext2 = PathUtils2.getFileExtension(u.toString());
        Task activeTask = Task.current();
        if (ext1 != null && ext2 != null && !ext2.equals(ext1) && (activeTask instanceof ArchiveTask)) {
            ((ArchiveTask) activeTask).targetPath = path.substring(0, path.length() - ext1.length()) + ext2;
        }
        ContentResolver cr = FexApplication.getInstance().getContentResolver();
        try {
            return cr.openOutputStream(u);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads a single row (id, name, MIME type, size, modification time) for the path's own
     * document URI and wraps it in a DocumentFileObject. The folder flag comes from the MIME type.
     * A missing grant, an empty cursor or any query failure gives null.
     */
    @RequiresApi(api = 21)
    public static FileObject queryDocument(String path) {
        ContentResolver cr = FexApplication.getInstance().getContentResolver();
        // This lookup only goes ahead when the primary-storage tree has a grant. The document's
        // own row stands for the path.
        Uri tree = toDocumentUri(PathUtils2.getPrimaryStoragePath());
        if (tree == null) {
            return null;
        }
        Uri uri = toDocumentUri(path);
        if (uri == null) {
            return null;
        }
        String[] projection = {"document_id", "_display_name", "mime_type", "_size", "last_modified"};
        try {
            // The cursor is closed on each return. If reading throws, it is closed too, any close
            // failure is attached as suppressed, and the outer catch then returns null.
            Cursor c = cr.query(uri, projection, null, null, null);
            if (c == null) {
                if (c != null) {
                    c.close();
                }
                return null;
            }
            try {
                if (c.moveToFirst()) {
                    String documentId = c.getString(0);
                    String name = c.getString(1);
                    String mime = c.getString(2);
                    long length = c.getLong(3);
                    long time = c.getLong(4);
                    boolean dir = isDirectoryMime(mime);
                    FileObject fileInfo2 = new DocumentFileObject(documentId, path, name, dir, length, time);
                    if (c != null) {
                        c.close();
                    }
                    return fileInfo2;
                }
                if (c != null) {
                    c.close();
                }
                return null;
            } catch (Throwable t) {
                try {
                    c.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilt from the resolver's persisted permissions on every call. A tree id such as VOL:Music
     * gives authority VOL and path Music, and a whole-volume grant gives an empty path. A URI that
     * isn't a tree URI makes getTreeDocumentId throw and is dropped by the catch.
     */
    @RequiresApi(api = 21)
    private static List<TreeGrant> loadPersistedGrants() {
        ArrayList<TreeGrant> rets = new ArrayList<>();
        List<UriPermission> list = FexApplication.getInstance().getContentResolver().getPersistedUriPermissions();
        for (int i = 0; i < list.size(); i++) {
            try {
                TreeGrant g = new TreeGrant();
                g.treeUri = list.get(i).getUri();
                String documentId = DocumentsContract.getTreeDocumentId(g.treeUri);
                // The ':' separates the volume id from the relative path in a tree document id. An id
                // with no volume id before the colon is skipped.
                int idx = documentId.indexOf(':');
                if (idx > 0) {
                    g.authority = documentId.substring(0, idx);
                    g.path = documentId.substring(idx + 1);
                    rets.add(g);
                }
            } catch (Exception e) {
            }
        }
        return rets;
    }

    /**
     * Runs the work on the UI thread: at once where the app writes the folder itself; for a
     * folder it can't write (an SD card), only once the volume's tree grant is found, or asked
     * for (the storage access prompt, then the system's folder picker) off the UI thread; else the
     * user is told that access is needed.
     */
    public static void runWithPermission(String tag, final Activity activity, final String path, final Runnable work) {
        if (!PathUtils2.isLocalPath(path) || new File(path).canWrite()) {
            work.run();
            return;
        }
        // resolveTreeUri can only prompt from inside a Task, so the lookup runs in one with a
        // DialogTaskHandler. The task's result mirrors whether a URI was found.
        Task grant = new Task() {
            @Override
            public boolean doWork() {
                final Uri tree = resolveTreeUri(path, true);
                activity.runOnUiThread(() -> {
                    if (tree != null) {
                        work.run();
                    } else {
                        ToastUtils.show(activity, R.string.minimum_permission_required, Toast.LENGTH_SHORT);
                    }
                });
                return tree != null;
            }
        };
        grant.setDecisionListener(new DialogTaskHandler(activity, tag));
        grant.start();
    }

    /**
     * Same as resolveTreeUri with prompting on. The result is a document URI built under a granted
     * tree, not the tree URI itself.
     */
    @Nullable
    @RequiresApi(api = 21)
    @WorkerThread
    public static synchronized Uri toDocumentUri(String path) {
        return resolveTreeUri(path, true);
    }

    /**
     * Works in three stages. It finds the cached root whose path equals or prefixes the path. It
     * then finds a persisted tree permission on that volume that covers the remaining relative
     * path. Failing that, and when prompt is set, it asks for a grant through the current Task and
     * persists it. Example: with a root /storage/VOL-1 whose id is VOL-1 and a persisted tree
     * VOL-1:Music, the path /storage/VOL-1/Music/a.mp3 gives relative path Music/a.mp3 and
     * document id VOL-1:Music/a.mp3.
     */
    @Nullable
    @RequiresApi(api = 21)
    @WorkerThread
    public static synchronized Uri resolveTreeUri(String path, boolean prompt) {
        String ns;
        String hitPath;
        String relativePath;
        ContentResolver contentResolver;
        ns = PathUtils2.normalizePath(path);
        if (ns.endsWith("/")) {
            ns = ns.substring(0, ns.length() - 1);
        }
        // If loadVolumes still finds nothing, every path falls through to the volume-root lookup
        // below.
        if (grants.size() == 0) {
            loadVolumes();
        }
        TreeGrant hitGrant = null;
        for (int i = 0; i < grants.size(); i++) {
            TreeGrant g = grants.get(i);
            if (ns.equalsIgnoreCase(g.path) || ns.startsWith(g.path + "/")) {
                hitGrant = g;
                break;
            }
        }
        contentResolver = FexApplication.getInstance().getContentResolver();
        List<TreeGrant> persistedGrants = loadPersistedGrants();
        String rootPath = null;
        // With no cached root, PathUtils2 supplies the volume root and hitPath keeps it, so a
        // later success can cache it. In both branches the relative path is the remainder after
        // the root and its slash, and it is null for the root itself.
        if (hitGrant == null) {
            rootPath = PathUtils2.getVolumeRootPath(ns);
            if (rootPath == null) {
                return null;
            }
            relativePath = ns.length() > rootPath.length() ? ns.substring(rootPath.length() + 1) : null;
            hitPath = rootPath;
        } else {
            hitPath = null;
            relativePath = ns.length() > hitGrant.path.length() ? ns.substring(hitGrant.path.length() + 1) : null;
        }
        if (relativePath != null && relativePath.length() == 0) {
            relativePath = null;
        }
        TreeGrant pg = null;
        // Persisted grants are searched only when a cached root matched. A grant qualifies when
        // its volume id matches (ignoring case) and its folder is empty, equal to the relative
        // path, or a prefix of it ending at a slash. A folder grant never covers the volume root
        // itself.
        if (hitGrant != null) {
            int j = 0;
            while (true) {
                if (j >= persistedGrants.size()) {
                    break;
                }
                TreeGrant persisted = persistedGrants.get(j);
                boolean treeEmpty = persisted.path == null || persisted.path.length() == 0;
                boolean relEmpty = relativePath == null;
                if (!persisted.authority.equalsIgnoreCase(hitGrant.authority) || (!treeEmpty && (relEmpty || (!relativePath.startsWith(persisted.path + "/") && !relativePath.equalsIgnoreCase(persisted.path))))) {
                    j++;
                } else {
                    pg = persisted;
                    break;
                }
            }
        }
        // Prompting needs a current Task, and without one the method returns null. requestDecision
        // receives the root path, its display name and TRUE, and returns the LocalOpTask whose
        // uri, result and tag are read next. Each failure is reported once, guarded by
        // lot.reported.
        if (pg == null && prompt) {
            try {
                Task task = Task.current();
                if (task == null) {
                    return null;
                }
                AccessTasks.LocalOpTask lot = task.requestDecision(AccessTasks.LocalOpTask.class, new Object[]{hitGrant == null ? hitPath : hitGrant.path, hitGrant == null ? PathUtils2.getFileName(hitPath) : hitGrant.displayName, Boolean.TRUE});
                String from = lot.tag;
                if (TextUtils.isEmpty(from)) {
                    from = "unknown";
                }
                // Only a non-null uri together with result 4 counts as a grant.
                if (lot.uri == null || lot.result != 4) {
                    if (!lot.reported) {
                        StorageAccessDialog.reportGrant("fail", lot.newVersion, from, null);
                        lot.reported = true;
                    }
                    return null;
                }
                pg = new TreeGrant();
                pg.treeUri = lot.uri;
                String documentId = DocumentsContract.getTreeDocumentId(pg.treeUri);
                // The picked tree passes the same checks as a persisted one. It needs a volume id
                // before the colon, the same volume as the cached root when one matched, and
                // coverage of the relative path. Each mismatch is reported with its own reason and
                // returns null.
                int idx = documentId.indexOf(':');
                if (idx <= 0) {
                    if (!lot.reported) {
                        StorageAccessDialog.reportGrant("fail", lot.newVersion, from, "swrong");
                        lot.reported = true;
                    }
                    return null;
                }
                pg.authority = documentId.substring(0, idx);
                pg.path = documentId.substring(idx + 1);
                boolean treeEmpty2 = pg.path == null || pg.path.length() == 0;
                boolean randomEmpty = relativePath == null;
                if (hitGrant != null && !pg.authority.equalsIgnoreCase(hitGrant.authority)) {
                    if (!lot.reported) {
                        StorageAccessDialog.reportGrant("fail", lot.newVersion, from, "uwrong");
                        lot.reported = true;
                    }
                    return null;
                }
                if (!treeEmpty2 && (randomEmpty || (!relativePath.startsWith(pg.path + "/") && !relativePath.equalsIgnoreCase(pg.path)))) {
                    if (!lot.reported) {
                        StorageAccessDialog.reportGrant("fail", lot.newVersion, from, "uwrong");
                        lot.reported = true;
                    }
                    return null;
                }
                // Taking the persisted permission makes the grant come back from
                // loadPersistedGrants later.
                contentResolver.takePersistableUriPermission(pg.treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (!lot.reported) {
                    StorageAccessDialog.reportGrant("suc", lot.newVersion, from, null);
                    lot.reported = true;
                }
                lot.needsGrant = false;
            } catch (Exception e) {
                return null;
            }
        }
        if (pg == null) {
            return null;
        }
        // The document id is the volume id, a colon and the relative path, or the id and colon
        // alone for the root. It is built under the grant's tree URI so the tree permission
        // applies to it.
        String childPath = pg.authority + ":" + (relativePath == null ? "" : relativePath);
        try {
            Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(pg.treeUri, childPath);
            // A root found only through the volume-root lookup is added to grants, and its id is
            // saved in AppSettings. loadVolumes can then give the id to volumes that report no
            // UUID.
            if (treeUri != null && hitGrant == null) {
                TreeGrant ng = new TreeGrant();
                ng.path = hitPath;
                ng.authority = pg.authority;
                ng.displayName = PathUtils2.getFileName(hitPath);
                AppSettings.getInstance().saveVolumeUuid(hitPath, ng.authority);
                grants.add(ng);
            }
            return treeUri;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * True only when the extension from PathUtils2 equals one of the listed strings exactly,
     * including case. A null extension gives false.
     */
    private static boolean hasKnownExtension(String path) {
        String[] supportedExts = {".h", ".php", ".checksum", ".js", ".rss", ".ini", ".jsp", ".asp", ".properties", ".aspx", ".prop", ".c", ".conf", ".java", ".classpath", ".vb", ".project", ".vbs", ".ppx", ".xlsm", ".gz", ".xlsb", ".docx", ".pptx", ".docm", ".ppsm", ".xlsx", ".xla", ".ical", ".xlc", ".icalendar", ".xlm", ".esi", ".jar", ".mht", ".xqf", ".m4v", ".f4v", ".ts", ".flv", ".m2ts"};
        String ext = PathUtils2.getFileExtension(path);
        if (ext != null) {
            for (int i = 0; i < supportedExts.length; i++) {
                if (supportedExts[i].equals(ext)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean isDirectoryMime(String mime) {
        return "vnd.android.document/directory".equals(mime);
    }

    /**
     * Lists the children of selfUri through the tree that selfUri carries. Each row becomes a
     * DocumentFileObject with parent as its path and is kept when filter is null or accepts it. A
     * null cursor gives an empty list.
     */
    @RequiresApi(api = 21)
    static List<FileObject> listChildren(String parent, Uri selfUri, FileObjectFilter filter) {
        // Children are queried through the tree that grants access to the parent itself.
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(selfUri, DocumentsContract.getDocumentId(selfUri));
        String[] projection = {"document_id", "_display_name", "mime_type", "_size", "last_modified"};
        ContentResolver cr = FexApplication.getInstance().getContentResolver();
        Cursor c = cr.query(uri, projection, null, null, null);
        if (c == null) {
            return Collections.emptyList();
        }
        try {
            // Inside a Task, the row count is sent as event 6 and a step of 1 as event 7 for each
            // row. If resumeIfRequested returns true, the rows gathered so far are dropped and an
            // empty list is returned.
            Task task = Task.current();
            if (task != null) {
                task.sendEvent(6, c.getCount());
            }
            ArrayList<FileObject> rets = new ArrayList<>();
            while (c.moveToNext()) {
                if (task != null) {
                    task.sendEvent(7, 1L);
                }
                if (task != null && task.resumeIfRequested()) {
                    return Collections.emptyList();
                }
                String documentId = c.getString(0);
                String name = c.getString(1);
                String mime = c.getString(2);
                long length = c.getLong(3);
                long time = c.getLong(4);
                boolean dir = isDirectoryMime(mime);
                DocumentFileObject df = new DocumentFileObject(documentId, parent, name, dir, length, time);
                if (filter == null || filter.accept(df)) {
                    rets.add(df);
                }
            }
            return rets;
        } finally {
            c.close();
        }
    }

    @RequiresApi(api = 21)
    public static List<FileObject> listFiles(final String path, FileObjectFilter filter) {
        return listFilesWithTask(path, filter, true);
    }

    /**
     * With useTask, the grant lookup first runs synchronously in a Task bound to the current
     * activity's dialog handler, so a missing grant can be asked for. A non-zero result code gives
     * an empty list. The URI is then resolved again outside the task before listing.
     */
    public static List<FileObject> listFilesWithTask(final String path, FileObjectFilter filter, boolean useTask) {
        if (useTask) {
            Task task = new Task() {
                @Override
                public boolean doWork() {
                    Uri uri = DocumentTreeHelper.toDocumentUri(path);
                    boolean ok = uri != null;
                    if (ok) {
                        setResult(0, uri);
                    }
                    return ok;
                }
            };
            task.setDecisionListener(new DialogTaskHandler(ESActivity.getCurrentActivity(), "listfiles"));
            task.run(false);
            if (task.getResult().code != 0) {
                return Collections.emptyList();
            }
        }
        Uri self = toDocumentUri(path);
        if (self == null) {
            return Collections.emptyList();
        }
        return listChildren(path, self, filter);
    }

    /**
     * Creates path as a folder and returns whether that worked. A parent that is missing on disk
     * is first handled by the same method, so for /v/a/b with /v/a absent, /v/a is created before
     * /v/a/b.
     */
    @RequiresApi(api = 21)
    public static boolean existsAnywhere(String path) {
        String parent = PathUtils2.getParentPath(path);
        if (!new File(parent).exists() && !existsAnywhere(parent)) {
            return false;
        }
        return createFile(path, true);
    }

    /**
     * Renames only within one folder, with parents compared ignoring case, so a move elsewhere
     * returns false. Only the new final name is passed to renameDocument, and a non-null returned
     * URI means success.
     */
    @RequiresApi(api = 21)
    public static boolean renameFile(String path, String newPath) {
        Uri u = toDocumentUri(path);
        if (u == null) {
            return false;
        }
        String parent1 = PathUtils2.getParentPath(path);
        String parent2 = PathUtils2.getParentPath(newPath);
        if (!parent1.equalsIgnoreCase(parent2)) {
            return false;
        }
        try {
            ContentResolver cr = FexApplication.getInstance().getContentResolver();
            Uri nu = DocumentsContract.renameDocument(cr, u, PathUtils2.getFileName(newPath));
            return nu != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rebuilds grants from volumes whose state is mounted or mounted_ro. The id is primary for the
     * primary emulated volume, else its UUID, else the id saved by resolveTreeUri, and volumes
     * with none are left out. Volume getters are called through reflection. The list comes from
     * getStorageVolumes on Android 7.0 and later and from getVolumeList before that. Any exception
     * ends the scan and keeps the entries added so far.
     */
    public static synchronized void loadVolumes() {
        try {
            grants.clear();
            StorageManager storageManager = (StorageManager) FexApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            if (storageManager == null) {
                return;
            }
            Method volListMethod = StorageManager.class.getMethod("getVolumeList", new Class[0]);
            Class<?> StorageClass = Class.forName("android.os.storage.StorageVolume");
            Method pathMethod = StorageClass.getMethod("getPath", new Class[0]);
            Method stateMethod = StorageClass.getMethod("getState", new Class[0]);
            Method uuidMethod = StorageClass.getMethod("getUuid", new Class[0]);
            Method isPrimaryMethod = StorageClass.getMethod("isPrimary", new Class[0]);
            Method isEmulatedMethod = StorageClass.getMethod("isEmulated", new Class[0]);
            Method getUserLabelMethod = StorageClass.getMethod("getUserLabel", new Class[0]);
            StorageVolume[] volumes = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<StorageVolume> volumeList = storageManager.getStorageVolumes();
                volumes = volumeList.toArray(new StorageVolume[0]);
            } else {
                volumes = (StorageVolume[]) volListMethod.invoke(storageManager, new Object[0]);
            }
            for (StorageVolume volume : volumes) {
                String state = (String) stateMethod.invoke(volume, new Object[0]);
                boolean mounted = "mounted".equals(state) || "mounted_ro".equals(state);
                if (mounted) {
                    String path = (String) pathMethod.invoke(volume, new Object[0]);
                    boolean isPrimary = ((Boolean) isPrimaryMethod.invoke(volume, new Object[0])).booleanValue();
                    boolean isEmulated = isPrimary && ((Boolean) isEmulatedMethod.invoke(volume, new Object[0])).booleanValue();
                    String uuid = (isPrimary && isEmulated) ? "primary" : (String) uuidMethod.invoke(volume, new Object[0]);
                    if (uuid == null) {
                        uuid = AppSettings.getInstance().getVolumeUuid(path);
                    }
                    if (uuid != null) {
                        String label = (String) getUserLabelMethod.invoke(volume, new Object[0]);
                        TreeGrant tg = new TreeGrant();
                        tg.path = path;
                        tg.authority = uuid;
                        tg.displayName = label == null ? PathUtils2.getFileName(path) : label;
                        grants.add(tg);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs action directly before Lollipop or when the path needs no document access. Otherwise
     * the lookup runs in a Task on a pooled thread, and action is posted to the main thread only
     * when the result code is 0. On failure nothing is posted.
     */
    public static void runWithStorageAccess(final String tag, @NonNull final Context context, @NonNull final String path, @NonNull final Runnable action) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !PathUtils2.requiresDocumentAccess(path)) {
            action.run();
        } else {
            TaskExecutor.executePooled(new Runnable() {
                @Override
                public void run() {
                    Task task = new Task() {
                        @Override
                        public boolean doWork() {
                            Uri uri = DocumentTreeHelper.toDocumentUri(path);
                            return uri != null;
                        }
                    };
                    task.setDecisionListener(new DialogTaskHandler(context, tag));
                    task.run(false);
                    boolean ok = task.getResult().code == 0;
                    if (ok) {
                        CommonUtils.postToMain(action);
                    }
                }
            });
        }
    }
}
