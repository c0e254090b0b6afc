package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertTrue;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The names batch rename gives: a typed start number sets the width, text mode only prefixes. */
@RunWith(RobolectricTestRunner.class)
public class BatchRenameDialogTest {

    private static void rename(ESActivity activity, File dir, String[] names, int field, String value, boolean textMode) throws Exception {
        List<FileObject> files = new ArrayList<>();
        for (String name : names) {
            new File(dir, name).createNewFile();
            files.add(FileSystemManager.getInstance().getFileObject(new File(dir, name).getPath()));
        }
        new BatchRenameDialog(activity, files, dir.getPath()).show();
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (textMode) {
            view.findViewById(R.id.text_mode_content).performClick();
        }
        ((EditText) view.findViewById(field)).setText(value);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        // the test then waits for the task's finished toast, which comes after its last file
    }

    @Test
    public void aStartNumberKeepsItsWidth() throws Exception {
        ESActivity activity = Robolectric.buildActivity(ESActivity.class).setup().get();
        File dir = activity.getFilesDir();
        rename(activity, dir, new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}, R.id.rename_number_start, "08", false);
        File last = new File(dir, "d11.jpg");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new File(dir, "a08.jpg").exists() && new File(dir, "b09.jpg").exists() && new File(dir, "c10.jpg").exists());
        assertTrue(last.exists());
    }

    @Test
    public void textModeOnlyPrefixesTheNames() throws Exception {
        ESActivity activity = Robolectric.buildActivity(ESActivity.class).setup().get();
        File dir = activity.getFilesDir();
        rename(activity, dir, new String[]{"a.jpg", "b.png"}, R.id.rename_text_prefix, "x_", true);
        File last = new File(dir, "x_b.png");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new File(dir, "x_a.jpg").exists());
        assertTrue(last.exists());
    }
}
