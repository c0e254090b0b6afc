package com.rennenia.editor.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** L1: the note editor shows a text file, and Save writes the edited text back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class JeEditorActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editAndSave() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "first line".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(note));
        JeEditorActivity editor = Robolectric.buildActivity(JeEditorActivity.class, intent).setup().get();
        assertEquals("first line", editor.editText.getText().toString());

        editor.editText.setText("second line");
        editor.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("second line", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }
}
