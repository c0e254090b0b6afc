package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

/** encrypt:// takes files picked from storage in encrypted, and opening one decrypts it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class EncryptGridViewWrapperTest {
    private final File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
    private final File secret = new File(docs, "secret.txt");

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void answer(String password, boolean keepInPrivateFolder) throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.confirmEtPassword)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.cbxSaveEncrypted)).setChecked(keepInPrivateFolder);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens encrypt:// and encrypts Docs/secret.txt into it with the password. */
    private EncryptGridViewWrapper encryptSecret() throws Exception {
        docs.mkdirs();
        Files.write(secret.toPath(), "my secret".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", docs.getPath());
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        activity.openPath("encrypt://");
        EncryptGridViewWrapper page = (EncryptGridViewWrapper) activity.getCurrentFileGrid();
        // the fresh page lists its empty folder, with no error
        waitUntil(() -> !page.isLoading());
        assertEquals(View.VISIBLE, page.getRecyclerView().getVisibility());

        page.showEncryptChooser();
        DirectoryPickerDialog picker = (DirectoryPickerDialog) ShadowDialog.getLatestDialog();
        picker.browseTo(docs.getPath());
        // picked by its name, not its place in the list: the folder may hold other files
        ListView pick = ESRingtoneChooserActivityTest.listView(picker.getWindow().getDecorView());
        pick.setItemChecked(((ArrayAdapter<String>) pick.getAdapter()).getPosition("secret.txt"), true);
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        answer("open sesame", true);
        waitUntil(() -> !secret.exists() && names(page).contains("secret.txt.eslock"));
        return page;
    }

    private static List<String> names(FileGridViewWrapper page) {
        List<String> names = new ArrayList<>();
        for (FileObject file : page.getItems()) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void aPickedFileIsEncryptedIntoThePrivateFolderAndOpeningItDecryptsItBack() throws Exception {
        EncryptGridViewWrapper page = encryptSecret();
        File locked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "encrypt/secret.txt.eslock");
        assertFalse(new String(Files.readAllBytes(locked.toPath()), StandardCharsets.ISO_8859_1).contains("my secret"));
        RecyclerView list = page.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("secret.txt.eslock", ((TextView) list.getChildAt(0).findViewById(R.id.grid_name)).getText().toString());

        page.openItem(page.getItems().get(0));
        answer("open sesame", false);
        waitUntil(() -> secret.exists() && !locked.exists());
        assertEquals("my secret", new String(Files.readAllBytes(secret.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aSecondFileOfTheSameNameIsLockedBesideTheFirst() throws Exception {
        encryptSecret();
        encryptSecret();
        assertEquals(2, new File(RuntimeEnvironment.getApplication().getFilesDir(), "encrypt").list().length);
    }

    @Test
    public void aWrongPasswordLeavesTheFileLocked() throws Exception {
        EncryptGridViewWrapper page = encryptSecret();
        page.openItem(page.getItems().get(0));
        answer("guess", false);
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(secret.exists());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "encrypt/secret.txt.eslock").exists());
    }
}
