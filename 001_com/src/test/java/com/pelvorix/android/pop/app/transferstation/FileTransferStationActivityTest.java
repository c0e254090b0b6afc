package com.pelvorix.android.pop.app.transferstation;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.OpenRecommActivity;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.widget.DirectoryPickerDialog;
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

/** A file handed in by VIEW is shown, opened, shared or copied to a chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferStationActivityTest {
    private File note;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        note = new File(Environment.getExternalStorageDirectory(), "Download/in/note.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    }

    private FileTransferStationActivity start(Uri uri) {
        return Robolectric.buildActivity(FileTransferStationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void theFileIsShownOpenedSharedAndCopied() throws Exception {
        FileTransferStationActivity station = start(Uri.fromFile(note));
        assertEquals("note.txt", ((TextView) station.findViewById(R.id.path)).getText().toString());

        station.findViewById(R.id.openBtn).performClick();
        Intent open = shadowOf(station).getNextStartedActivity();
        assertEquals(OpenRecommActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getPath(), open.getStringExtra("filepath"));

        station.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(station).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        station.findViewById(R.id.propertyBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FileInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        station.findViewById(R.id.copyBtn).performClick();
        DirectoryPickerDialog picker = (DirectoryPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), picker.getCurrentPath());
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "note.txt");
        // the copy's end is told by toast, after the file is written
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(station.getString(R.string.operation_done), ShadowToast.getTextOfLatestToast());
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aUriThatNamesNoFileIsOnlyHandedOnAndNoUriFails() {
        Uri unknown = Uri.parse("content://com.example.files/nothing");
        FileTransferStationActivity station = start(unknown);
        assertFalse(station.findViewById(R.id.shareBtn).isEnabled());
        assertFalse(station.findViewById(R.id.copyBtn).isEnabled());
        Intent open = shadowOf(station).getNextStartedActivity();
        assertEquals(unknown, ((Intent) open.getParcelableExtra("itarget")).getData());

        Robolectric.buildActivity(FileTransferStationActivity.class, new Intent(Intent.ACTION_SEND)).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallLogOpensTheDialerAndItsScreenHasNoFileToShare() {
        FileTransferStationActivity station = Robolectric.buildActivity(FileTransferStationActivity.class,
                new Intent(Intent.ACTION_VIEW).setType(CallLog.Calls.CONTENT_TYPE)).setup().get();
        assertEquals(Intent.ACTION_DIAL, shadowOf(station).getNextStartedActivity().getAction());
        station.findViewById(R.id.shareBtn).performClick();
        station.findViewById(R.id.propertyBtn).performClick();
        assertNull(shadowOf(station).getNextStartedActivity());
        assertFalse(station.isFinishing());
    }
}
