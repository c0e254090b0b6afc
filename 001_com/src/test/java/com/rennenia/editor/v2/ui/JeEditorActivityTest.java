package com.rennenia.editor.v2.ui;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** L1: a text file opened from another app shows in the editor, and Save writes it back in its own charset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class JeEditorActivityTest {
    static final Charset GB2312 = Charset.forName("GB2312");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The editor PopNoteEditor forwards a VIEW intent on the file to, once its text shows. */
    static JeEditorActivity open(File file) throws Exception {
        PopNoteEditor trampoline = Robolectric.buildActivity(PopNoteEditor.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        Intent forwarded = shadowOf(trampoline).getNextStartedActivity();
        JeEditorActivity editor = (JeEditorActivity) Robolectric.buildActivity(
                (Class) Class.forName(forwarded.getComponent().getClassName()), forwarded).setup().get();
        waitFor(() -> editor.getCurrentDocument().getEncoding() != null);
        return editor;
    }

    @Test
    public void editAndSaveInTheFilesCharset() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "第一行：中文笔记\n第二行".getBytes(GB2312));
        JeEditorActivity editor = open(note);
        assertEquals("GB2312", editor.getCurrentDocument().getEncoding());
        assertEquals("第一行：中文笔记\n第二行", editor.editText.getText().toString());

        editor.editText.append("\n第三行");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_save));
        assertEquals("第一行：中文笔记\n第二行\n第三行", new String(Files.readAllBytes(note.toPath()), GB2312));
    }
}
