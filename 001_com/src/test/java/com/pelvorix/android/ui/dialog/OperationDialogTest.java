package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.core.ArchiveTask;

/** A copy that fails stays open on its error, and Retry runs it again. */
@RunWith(RobolectricTestRunner.class)
public class OperationDialogTest {

    @Test
    public void aFailedCopyShowsItsErrorAndRetryCopiesOnceTheFileIsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getFilesDir();
        File source = new File(dir, "a.txt");
        File target = new File(dir, "to");
        target.mkdirs();
        Files.write(source.toPath(), "A".getBytes(StandardCharsets.UTF_8));
        FileSystemManager fs = FileSystemManager.getInstance();
        ArchiveTask task = new ArchiveTask(fs, Collections.<FileObject>singletonList(fs.getFileObject(source.getPath())),
                fs.getFileObject(target.getPath()));
        source.delete();
        OperationDialog dialog = new OperationDialog(activity, "Copying", task);
        dialog.show();
        task.start();

        String retry = activity.getString(R.string.op_retry);
        waitFor(() -> retry.equals(button(dialog, DialogInterface.BUTTON_POSITIVE).getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals(retry, button(dialog, DialogInterface.BUTTON_POSITIVE).getText().toString());

        Files.write(source.toPath(), "A".getBytes(StandardCharsets.UTF_8));
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        File copied = new File(target, "a.txt");
        waitFor(() -> copied.length() == 1);
        assertEquals("A", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }
}
