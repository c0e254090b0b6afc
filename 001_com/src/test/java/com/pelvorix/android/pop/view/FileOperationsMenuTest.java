package com.pelvorix.android.pop.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.pop.view.FileExplorerActivityTest.shownNames;
import static com.pelvorix.android.pop.view.FileExplorerActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.names;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static app.core.ArchiveTaskTest.read;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.ShowDialogActivity;
import com.pelvorix.android.pop.app.favorite.FavoriteManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.TaskProgressDialog;
import com.zenberix.runtime.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;
import app.core.FinderFilterManagerTest;

/**
 * From the explorer's menus: a long press selects, the menu copies, cuts, deletes or
 * renames; with nothing selected it pastes the clipboard or makes a new folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsMenuTest {
    // the selection menu's items, then the paste menu's
    private static final int COPY = 0, CUT = 1, DELETE = 2, RENAME = 3, SHARE = 4, SHORTCUT = 5, FAVORITE = 6, PROPERTIES = 8, HIDE = 9, COPY_TO = 11, PASTE = 0, NEW = 1;

    private File root;
    private FileExplorerActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        root = new File(Environment.getExternalStorageDirectory(), "Work");
        new File(root, "dst").mkdirs();
        Files.write(new File(root, "a.txt").toPath(), "A".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "dst/a.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
    }

    private void longPress(String name) throws Exception {
        int index = shownNames(activity).indexOf(name);
        activity.getCurrentFileGrid().getRecyclerView().getChildAt(index).performLongClick();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Types the name into the prompt in front and presses OK. */
    private static void answer(String name) {
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void copyThenPasteAsksAboutTheNameAndKeepsBoth() throws Exception {
        longPress("a.txt");
        menu(COPY);
        tap(activity, "dst");
        menu(PASTE);
        // the summary first: what goes from where to where, and its size once counted
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.action_copy), ((AppDialog) summary).getTitle().toString());
        assertEquals("a.txt", ((TextView) summary.findViewById(R.id.message)).getText().toString());
        assertEquals(root.getAbsolutePath(), ((TextView) summary.findViewById(R.id.from)).getText().toString());
        assertEquals(new File(root, "dst").getAbsolutePath(), ((TextView) summary.findViewById(R.id.id_7f090be2)).getText().toString());
        TextView size = summary.findViewById(R.id.id_7f0907ac);
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idle(); return size.getText().toString().startsWith("1 items ("); });
        assertEquals("1 items (1 B)", size.getText().toString());
        button(summary, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != summary && ShadowDialog.getLatestDialog().isShowing());
        Dialog conflict = ShadowDialog.getLatestDialog();
        // while it waits, the task's notification opens its progress (TaskProgressDialog); Hide leaves it running
        ShowDialogActivity shown = Robolectric.buildActivity(ShowDialogActivity.class,
                shadowOf(lastNotification().contentIntent).getSavedIntent()).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof TaskProgressDialog);
        assertEquals(activity.getString(R.string.action_hide), button(progress, DialogInterface.BUTTON_POSITIVE).getText().toString());
        button(progress, DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown.isFinishing());
        // the conflict prompt: keep both
        button(conflict, DialogInterface.BUTTON_NEUTRAL).performClick();
        File kept = new File(root, "dst/a (1).txt");
        waitFor(() -> kept.length() == 1);
        assertEquals("A", read(kept));
        assertEquals("old", read(new File(root, "dst/a.txt")));
        assertEquals("A", read(new File(root, "a.txt")));
        assertEquals(List.of("a (1).txt", "a.txt"), names(activity, List.of("a (1).txt", "a.txt")));
        // the task's notification ends on where the copy went, and opens it
        String target = new File(root, "dst/a.txt").getAbsolutePath();
        waitFor(() -> (activity.getString(R.string.task_copied_to, target)).equals(notificationText()));
        assertEquals(activity.getString(R.string.task_copied_to, target), notificationText());
        Intent open = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(ShowDialogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(target, open.getData().getPath());

        // pasted into its own folder, the copy goes beside it without a question
        Dialog asked = ShadowDialog.getLatestDialog();
        longPress("a.txt");
        menu(COPY);
        menu(PASTE);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File copy = new File(root, "dst/a (2).txt");
        waitFor(() -> copy.length() == 3);
        assertEquals("old", read(copy));
        assertTrue(asked == ShadowDialog.getLatestDialog() || !(ShadowDialog.getLatestDialog() instanceof app.core.ConflictDialog));

        // a file named between two '#', even as a page is (#draft#), is no page: the prompt names it as it is
        Files.write(new File(root, "#draft#").toPath(), "N".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "dst/#draft#").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        activity.openPath(root.getPath());
        longPress("#draft#");
        menu(COPY);
        tap(activity, "dst");
        menu(PASTE);
        Dialog draft = ShadowDialog.getLatestDialog();
        button(draft, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != draft && ShadowDialog.getLatestDialog().isShowing());
        String prompt = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        assertTrue(prompt, prompt.endsWith("\n#draft#"));
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private String notificationText() {
        Notification n = lastNotification();
        CharSequence text = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? "" : text.toString();
    }

    @Test
    public void cutThenPasteMovesTheFolder() throws Exception {
        new File(root, "pics/x").mkdirs();
        activity.refresh();
        longPress("pics");
        menu(CUT);
        tap(activity, "dst");
        menu(PASTE);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File moved = new File(root, "dst/pics/x");
        waitFor(() -> moved.isDirectory() && !new File(root, "pics").exists());
        assertTrue(moved.isDirectory());
        assertFalse(new File(root, "pics").exists());

        // moved to another device it is copied, and a name already there is asked about as a move
        File other = activity.getFilesDir();
        Files.write(new File(other, "a.txt").toPath(), "B".getBytes(StandardCharsets.UTF_8));
        activity.openPath(root.getPath());
        longPress("a.txt");
        menu(CUT);
        activity.openPath(other.getPath());
        menu(PASTE);
        Dialog summary = ShadowDialog.getLatestDialog();
        button(summary, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != summary && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.label_move_title), ((AppDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void copyToCopiesIntoTheFolderPickedOrPastesThereFromASearch() throws Exception {
        Files.write(new File(root, "b.txt").toPath(), "B".getBytes(StandardCharsets.UTF_8));
        new File(root, "out").mkdirs();
        activity.refresh();
        // from a folder the picker starts there, and OK copies into the folder it shows
        longPress("b.txt");
        menu(COPY_TO);
        AppDialog picker = (AppDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.operation_copy), picker.getTitle().toString());
        ESRingtoneChooserActivityTest.tap("dst/");
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        File copied = new File(root, "dst/b.txt");
        waitFor(() -> copied.length() == 1);
        assertEquals("B", read(copied));

        // from search results the files go on the clipboard and the picked folder opens in a window of its own, to paste there
        activity.openPath("search://searchPath=" + root.getPath());
        longPress("a.txt");
        menu(COPY_TO);
        FileExplorerActivity.TargetChooser chooser = activity.targetChooser;
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), chooser.getCurrentPath());
        ESRingtoneChooserActivityTest.tap("Work/");
        ESRingtoneChooserActivityTest.tap("out/");
        button(chooser, DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(chooser.isShowing());
        assertEquals(2, activity.getWindowList().size());
        assertEquals(new File(root, "out").getAbsolutePath(), activity.getCurrentPath());
        menu(PASTE);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File pasted = new File(root, "out/a.txt");
        waitFor(() -> pasted.length() == 1);
        assertEquals("A", read(pasted));
    }

    @Test
    public void deleteAsksFirstThenRemoves() throws Exception {
        longPress("dst");
        menu(DELETE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(new File(root, "dst").exists());
        button(confirm, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(root, "dst").exists());
        assertFalse(new File(root, "dst").exists());
        assertEquals(List.of("a.txt"), names(activity, List.of("a.txt")));
        waitFor(() -> activity.getString(R.string.task_deleted, "dst\u2026").equals(notificationText()));
        assertEquals(activity.getString(R.string.task_deleted, "dst\u2026"), notificationText());
    }

    @Test
    public void renameAndNewFolderTakeTheNameTyped() throws Exception {
        longPress("a.txt");
        menu(RENAME);
        answer("b.txt");
        assertEquals("A", read(new File(root, "b.txt")));
        assertFalse(new File(root, "a.txt").exists());

        // in a folder removed while the name is asked for nothing can be made, and it says so
        File gone = new File(root, "gone");
        gone.mkdirs();
        activity.openPath(gone.getPath());
        menu(NEW);
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        gone.delete();
        answer("Notes");
        assertEquals(activity.getString(R.string.operation_create_folder_failed), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        activity.openPath(root.getPath());

        menu(NEW);
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        answer("Notes");
        assertTrue(new File(root, "Notes").isDirectory());
        assertEquals(List.of("dst", "Notes", "b.txt"), names(activity, List.of("dst", "Notes", "b.txt")));
    }

    @Test
    public void renameOnSeveralFilesNumbersThemWithThePrefix() throws Exception {
        Files.write(new File(root, "c.txt").toPath(), "C".getBytes(StandardCharsets.UTF_8));
        activity.refresh();
        longPress("a.txt");
        tap(activity, "c.txt");
        menu(RENAME);
        // the list as the screen shows it meanwhile (laid out, as a device does at once)
        assertEquals(List.of("dst", "a.txt", "c.txt"), shownNames(activity));
        View options = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) options.findViewById(R.id.rename_number_prefix)).setText("trip");
        ((EditText) options.findViewById(R.id.rename_extension)).setText("md");
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        File second = new File(root, "trip2.md");
        // the rename task's finished toast comes after its last file
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A", read(new File(root, "trip1.md")));
        assertEquals("C", read(second));
        assertFalse(new File(root, "a.txt").exists());
        // the list shows the new names
        assertEquals(List.of("dst", "trip1.md", "trip2.md"), names(activity, List.of("dst", "trip1.md", "trip2.md")));
    }

    @Test
    public void propertiesCountWhatAFolderHolds() throws Exception {
        new File(root, "dst/sub").mkdirs();
        Files.write(new File(root, "dst/sub/b.txt").toPath(), "BB".getBytes(StandardCharsets.UTF_8));
        longPress("dst");
        menu(PROPERTIES);
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("dst", ((TextView) view.findViewById(R.id.prop_title)).getText().toString());
        assertEquals(activity.getString(R.string.type_directory), ((TextView) view.findViewById(R.id.prop_type)).getText().toString());
        TextView summary = view.findViewById(R.id.summary_text);
        // the folder counts itself among the folders, as a copy of it creates both
        waitFor(() -> summary.getText().toString().startsWith("2 "));
        assertEquals("2 files, 2 folders", summary.getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.prop_subheading2)).getText().toString().endsWith("(5 bytes)"));
    }

    @Test
    public void aFilesAdvancedAttributesTakeWhatIsTicked() throws Exception {
        File a = new File(root, "a.txt");
        longPress("a.txt");
        menu(PROPERTIES);
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, view.findViewById(R.id.item_count_row).getVisibility());
        view.findViewById(R.id.attr_btn).performClick();
        AppDialog attributes = (AppDialog) ShadowDialog.getLatestDialog();
        ViewGroup boxes = (ViewGroup) attributes.getWindow().getDecorView().findViewById(android.R.id.content);
        android.widget.CheckBox writable = findBox(boxes, activity.getString(R.string.attr_writable));
        assertTrue(writable.isChecked());
        writable.setChecked(false);
        button(attributes, DialogInterface.BUTTON_POSITIVE).performClick();
        java.util.Set<java.nio.file.attribute.PosixFilePermission> mode = Files.getPosixFilePermissions(a.toPath());
        assertFalse(mode.contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE));
        assertTrue(mode.contains(java.nio.file.attribute.PosixFilePermission.OWNER_READ));
    }

    public static android.widget.CheckBox findBox(View view, String label) {
        if (view instanceof android.widget.CheckBox && label.contentEquals(((TextView) view).getText())) {
            return (android.widget.CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.CheckBox box = findBox(((ViewGroup) view).getChildAt(i), label);
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }

    @Test
    public void aHiddenFileShowsOnlyWithHiddenFilesShown() throws Exception {
        longPress("a.txt");
        menu(HIDE);
        assertEquals(List.of("dst"), names(activity, List.of("dst")));
        AppSettings.getInstance().setShowHiddenFiles(true, true);
        activity.refresh();
        assertEquals(List.of("dst", "a.txt"), names(activity, List.of("dst", "a.txt")));
    }

    @Test
    public void shareSendsTheFileAsAContentUri() throws Exception {
        longPress("a.txt");
        menu(SHARE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(FileContentProvider.getUriForFile(new File(root, "a.txt")), stream);
    }

    @Test
    public void aHomeScreenShortcutOpensTheFolder() throws Exception {
        longPress("dst");
        menu(SHORTCUT);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("dst", pinned.get(0).getShortLabel().toString());
        FileExplorerActivity opened = Robolectric.buildActivity(FileExplorerActivity.class, pinned.get(0).getIntent()).setup().get();
        assertEquals(new File(root, "dst").getAbsolutePath(), opened.getCurrentPath());

        // a file's shortcut is another one: it shows the file's folder and opens the file
        longPress("a.txt");
        menu(SHORTCUT);
        pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        ShortcutInfo file = pinned.get(0).getShortLabel().toString().equals("a.txt") ? pinned.get(0) : pinned.get(1);
        opened = Robolectric.buildActivity(FileExplorerActivity.class, file.getIntent()).setup().get();
        assertEquals(root.getAbsolutePath(), opened.getCurrentPath());
        assertEquals(new File(root, "a.txt").getAbsolutePath(), shadowOf(opened).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void aFavouriteIsListedAndOpensItsFolder() throws Exception {
        int favourites = FavoriteManager.getInstance().getFavorites().size();
        longPress("dst");
        menu(FAVORITE);
        // the favourite's dialog: its path and name, a name with a slash refused
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(new File(root, "dst").getAbsolutePath(), ((EditText) add.findViewById(R.id.name_edit)).getText().toString());
        EditText name = add.findViewById(R.id.path_edit);
        assertEquals("dst", name.getText().toString());
        name.setText("my/dst");
        button(add, DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.fav_name_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(favourites, FavoriteManager.getInstance().getFavorites().size());
        // refused, the dialog stays open to be corrected
        assertTrue(add.isShowing());
        add.dismiss();
        longPress("dst");
        menu(FAVORITE);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.fav_added).replace("{0}", "dst"), ShadowToast.getTextOfLatestToast());
        activity.openPath("favorite://");
        waitFor(() -> !activity.getCurrentFileGrid().isLoading());
        RecyclerView list = activity.getCurrentFileGrid().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FinderFilterManagerTest.find(list.getChildAt(i), "dst") != null) {
                row = list.getChildAt(i);
            }
        }
        // a favourite isn't selected, so no delete reaches the folder it points at
        row.performLongClick();
        assertTrue(activity.getCurrentFileGrid().getSelectedFiles().isEmpty());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new File(root, "dst").getAbsolutePath(), activity.getCurrentPath());

        // a file's favourite shows the file's folder and opens the file
        activity.openPath(root.getPath());
        longPress("a.txt");
        menu(FAVORITE);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        activity.openPath("favorite://");
        waitFor(() -> !activity.getCurrentFileGrid().isLoading());
        list = activity.getCurrentFileGrid().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (FinderFilterManagerTest.find(list.getChildAt(i), "a.txt") != null) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(root.getAbsolutePath(), activity.getCurrentPath());
        assertEquals(new File(root, "a.txt").getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }
}
