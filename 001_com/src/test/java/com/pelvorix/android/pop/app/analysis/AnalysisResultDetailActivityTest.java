package com.pelvorix.android.pop.app.analysis;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.adapters.DetailFileListAdapter;
import com.pelvorix.android.pop.app.analysis.adapters.SensitivePermissionAdapter;
import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.pop.app.analysis.fragments.DuplicateFileListFragment;
import com.pelvorix.android.pop.app.analysis.fragments.SensitivePermissionFragment;
import com.pelvorix.android.widget.DirectoryPickerDialog;

import app.core.AppCategory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import app.core.FinderFilterManagerTest;
import android.widget.PopupWindow;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The analysis result screens as the user sees them: the duplicates, the large files and the permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class AnalysisResultDetailActivityTest {
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    @After
    public void tearDown() {
        AnalysisCtrl.getInstance().cancel();
    }

    private File write(String path, String text, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        file.setLastModified(modified);
        return file;
    }

    private RecyclerView open(String type) throws Exception {
        AnalysisCtrl ctrl = AnalysisCtrl.getInstance();
        ctrl.startAnalysis(root, null, null, null);
        for (int i = 0; i < 1200 && ctrl.isScanning(); i++) {
            Thread.sleep(50);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisResultDetailActivity.class);
        intent.putExtra(AnalysisResultDetailActivity.EXTRA_PATH, root);
        intent.putExtra(AnalysisResultDetailActivity.EXTRA_TYPE, type);
        intent.putExtra(AnalysisResultDetailActivity.EXTRA_VIEW_MODE, AnalysisResultDetailActivity.viewModeOf(type));
        ActivityController<AnalysisResultDetailActivity> controller = Robolectric.buildActivity(AnalysisResultDetailActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.file_list_recycleriew);
        // the fragment loads its list on a pool thread and shows it whole
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void duplicatesAreGroupedKeepingTheNewestSelectsTheOthersAndDeleteRemovesThem() throws Exception {
        long now = System.currentTimeMillis();
        File oldest = write("Docs/report.txt", "the same report", now - 3000000);
        File middle = write("Backup/report.txt", "the same report", now - 2000000);
        File newest = write("Mail/report (1).txt", "the same report", now - 1000000);
        File single = write("Docs/other.txt", "another text!!!", now);
        RecyclerView list = open("duplicate");

        DetailFileListAdapter adapter = (DetailFileListAdapter) list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        assertTrue(((DuplicateFileListFragment.DuplicateFileItem) adapter.getItem(0)).isHeader);
        assertEquals(3, ((DuplicateFileListFragment.DuplicateFileItem) adapter.getItem(0)).fileCount);

        // the selection menu (MenuPopupWindow's rows): "Select all" ticks the three and closes it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.zenberix.runtime.PermissionUtils.getStoragePermissions());
        list.getRootView().findViewById(R.id.expand).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the selection is made on a pool thread, which fills it one by one and tells the end
        // on the main thread (the adapter's busy flag): a size met on the way is no end
        java.lang.reflect.Field busy = DetailFileListAdapter.class.getDeclaredField("busy");
        busy.setAccessible(true);
        ((View) FinderFilterManagerTest.find(menu.getContentView(), list.getContext().getString(R.string.action_select_all)).getParent()).performClick();
        assertFalse(menu.isShowing());
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> !busy.getBoolean(adapter) && adapter.getSelectedItems().size() == 3);
        assertEquals(3, adapter.getSelectedItems().size());
        // refresh loads the groups again and drops the selection's size
        list.getRootView().findViewById(2131296439).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> adapter.getItemCount() == 4);
        assertEquals(0, adapter.getTotalSize());

        adapter.sortByModifiedDesc();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> !busy.getBoolean(adapter) && adapter.getSelectedItems().size() == 2);
        List<String> selected = new ArrayList<>();
        for (AbsAnalysisResultDetailFrament.PermissionItem item : adapter.getSelectedItems()) {
            selected.add(item.file.getPath());
        }
        assertEquals(2, selected.size());
        assertFalse(selected.contains(newest.getPath()));

        list.getRootView().findViewById(R.id.delete).performClick();
        // the selection task posts the confirmation from a pool thread
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> !oldest.exists() && !middle.exists() && adapter.getItemCount() == 0);
        assertFalse(oldest.exists());
        assertFalse(middle.exists());
        assertTrue(newest.exists());
        assertTrue(single.exists());
        // the analysis changed: the list loads again, and the one file left has no duplicate
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void theLargeFileListShowsFilesOfTenMegabytesAndMovesThePickedOneToAFolder() throws Exception {
        File big = new File(root, "Movies/holiday.mp4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(12L * 1024 * 1024);
        }
        write("Movies/clip.mp4", "small", System.currentTimeMillis());
        File target = new File(root, "Archive");
        target.mkdirs();
        RecyclerView list = open("largefile");

        DetailFileListAdapter adapter = (DetailFileListAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("holiday.mp4", adapter.getItem(0).file.getName());
        adapter.toggleSelection(adapter.getItem(0), 0);
        // the one file selected: the select button offers to deselect all
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> "Deselect all".equals(((TextView) list.getRootView().findViewById(R.id.select_all)).getText().toString()));
        assertEquals("Deselect all", ((TextView) list.getRootView().findViewById(R.id.select_all)).getText().toString());
        list.getRootView().findViewById(R.id.move).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DirectoryPickerDialog);
        DirectoryPickerDialog picker = (DirectoryPickerDialog) ShadowDialog.getLatestDialog();
        picker.browseTo(target.getPath());
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> !big.exists() && new File(target, "holiday.mp4").exists());
        assertFalse(big.exists());
        assertTrue(new File(target, "holiday.mp4").exists());
    }

    @Test
    public void redundantFilesAreListedByKindAndTheSelectedOnesDeleted() throws Exception {
        write("Docs/empty.txt", "", System.currentTimeMillis());
        File tmp = write("Docs/upload.tmp", "partial", System.currentTimeMillis());
        write("Docs/keep.txt", "kept", System.currentTimeMillis());
        RecyclerView list = open("redundancy");

        DetailFileListAdapter adapter = (DetailFileListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).file.getName());
        }
        assertTrue(names.contains("empty.txt"));
        assertTrue(names.contains("upload.tmp"));
        assertFalse(names.contains("keep.txt"));
        adapter.toggleSelection(adapter.getItem(names.indexOf("upload.tmp")), names.indexOf("upload.tmp"));
        list.getRootView().findViewById(R.id.delete).performClick();
        // the selection task posts the confirmation from a pool thread
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> !tmp.exists());
        assertFalse(tmp.exists());
        assertTrue(new File(root, "Docs/empty.txt").exists());
    }

    @Test
    public void sensitivePermissionsGroupTheAppsThatAskForThem() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.camera";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = "/data/app/camera.apk";
        app.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET"};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        RecyclerView list = open("sensitive_permission");

        SensitivePermissionAdapter adapter = (SensitivePermissionAdapter) list.getAdapter();
        SensitivePermissionFragment.PermissionGroup camera = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SensitivePermissionFragment.PermissionGroup
                    && "android.permission.CAMERA".equals(((SensitivePermissionFragment.PermissionGroup) item).label)) {
                camera = (SensitivePermissionFragment.PermissionGroup) item;
            }
            assertFalse(item instanceof SensitivePermissionFragment.PermissionGroup
                    && "android.permission.INTERNET".equals(((SensitivePermissionFragment.PermissionGroup) item).label));
        }
        assertEquals("Camera", camera.info.key);
    }

    private static List<String> names(DetailFileListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).file.getName());
        }
        return names;
    }

    @Test
    public void theFolderListOpensAFolderInPlaceAndBackGoesUp() throws Exception {
        write("Music/Rock/song.mp3", "la la la", System.currentTimeMillis());
        write("Docs/a.txt", "words", System.currentTimeMillis());
        RecyclerView list = open("catalog");
        DetailFileListAdapter adapter = (DetailFileListAdapter) list.getAdapter();
        // the analysed folder, then what it holds
        assertEquals(List.of(new File(root).getName()), names(adapter));
        // the summary shows the bytes found, once the list is loaded
        assertEquals("Used:" + com.pelvorix.fs.util.FileUtils.formatSize(13),
                ((TextView) list.getRootView().findViewById(R.id.used_size)).getText().toString());
        list.getChildAt(0).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> names(adapter).containsAll(List.of("Music", "Docs")));
        assertTrue(names(adapter).toString(), names(adapter).containsAll(List.of("Music", "Docs")));

        list.getChildAt(names(adapter).indexOf("Music")).performClick();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> names(adapter).equals(List.of("Rock")));
        assertEquals(List.of("Rock"), names(adapter));
        ((AnalysisResultDetailActivity) list.getContext()).onBackPressed();
        com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor(() -> names(adapter).contains("Docs"));
        assertTrue(names(adapter).toString(), names(adapter).contains("Docs"));
    }

    @Test
    public void theAppFolderListGroupsFilesByTheAppThatOwnsTheirFolder() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = "/data/app/notes.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        write("Android/data/com.example.notes/files/note1.txt", "first note", System.currentTimeMillis());
        RecyclerView list = open("apprelationfile");
        DetailFileListAdapter adapter = (DetailFileListAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals("com.example.notes", ((AppCategory) adapter.getItem(0).file).appInfo.packageName);
    }
}
