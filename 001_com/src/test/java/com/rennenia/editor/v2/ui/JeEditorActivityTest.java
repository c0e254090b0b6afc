package com.rennenia.editor.v2.ui;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PremiumManager;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.app.premium.newui.PremiumPage;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.editor.core.Settings2;
import com.rennenia.editor.core.ViewIdResources;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A text file opened from another app shows in the editor, and Save writes it back in its own charset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class JeEditorActivityTest {
    static final Charset GB2312 = Charset.forName("GB2312");

    /** A new file in the Notes folder of the emulated storage. */
    static File note(String name) throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "Notes");
        notes.mkdirs();
        File note = new File(notes, name);
        note.createNewFile();
        return note;
    }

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
        File note = note("note.txt");
        Files.write(note.toPath(), "第一行：中文笔记\n第二行".getBytes(GB2312));
        JeEditorActivity editor = open(note);
        assertEquals("GB2312", editor.getCurrentDocument().getEncoding());
        assertEquals("第一行：中文笔记\n第二行", editor.editText.getText().toString());

        editor.editText.append("\n第三行");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_save));
        assertEquals("第一行：中文笔记\n第二行\n第三行", new String(Files.readAllBytes(note.toPath()), GB2312));
    }

    static CustomDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's list row at the position, as the user would after scrolling to it. */
    static void pick(int position) {
        RecyclerView list = dialog().findView(ViewIdResources.contentRecyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(int buttonId) {
        dialog().findView(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cursor goes to the line asked for; past the end it goes to the last line, and an empty field is refused. */
    @Test
    public void gotoLine() throws Exception {
        File note = note("lines.txt");
        Files.write(note.toPath(), "one\ntwo\nthree".getBytes(GB2312));
        JeEditorActivity editor = open(note);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_goto_line));
        ((EditText) dialog().findView(ViewIdResources.edit_text)).setText("2");
        press(ViewIdResources.positiveBtn);
        assertEquals(4, editor.editText.getSelectionStart());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_goto_line));
        ((EditText) dialog().findView(ViewIdResources.edit_text)).setText("99");
        press(ViewIdResources.positiveBtn);
        assertEquals(8, editor.editText.getSelectionStart());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_goto_line));
        press(ViewIdResources.positiveBtn);
        assertTrue(dialog().isShowing());
        assertEquals("Cannot be empty", ((EditText) dialog().findView(ViewIdResources.edit_text)).getError().toString());
    }

    /** The text read again in the charset picked from the list. */
    @Test
    public void reopenWithEncoding() throws Exception {
        File note = note("korean.txt");
        Files.write(note.toPath(), "한국어 메모".getBytes("EUC-KR"));
        JeEditorActivity editor = open(note);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_encoding));
        pick(new java.util.ArrayList<>(Charset.availableCharsets().keySet()).indexOf("EUC-KR"));
        waitFor(() -> "EUC-KR".equals(editor.getCurrentDocument().getEncoding()));
        assertEquals("한국어 메모", editor.editText.getText().toString());
    }

    /** A font size and a theme picked are saved and applied, the theme on the same note with its unsaved edit; a premium theme while unpaid opens the premium page instead. */
    @Test
    public void fontSizeAndTheme() throws Exception {
        File note = note("look.txt");
        Files.write(note.toPath(), "第一行：中文笔记".getBytes(GB2312));
        JeEditorActivity editor = open(note);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_settings));
        pick(20 - 9);
        assertEquals(20, Settings2.getSettings(editor).getFontSize());
        assertEquals(20 * editor.getResources().getDisplayMetrics().scaledDensity, editor.editText.getTextSize(), 0.01);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_theme));
        pick(2);
        // the premium page opens as the theme-unlock dialog opens it, and stays open (unpaid)
        Intent vip = shadowOf(editor).getNextStartedActivity();
        assertEquals(PremiumPage.class.getName(), vip.getComponent().getClassName());
        assertNotNull(editor.getPackageManager().resolveActivity(vip, 0));
        assertFalse(Robolectric.buildActivity(PremiumPage.class, vip).setup().get().isFinishing());
        assertEquals(0, Settings2.getSettings(editor).getThemeIndex());

        editor.editText.append("，未保存");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_theme));
        pick(1);
        press(ViewIdResources.positiveBtn);
        assertEquals(1, Settings2.getSettings(editor).getThemeIndex());
        assertTrue(editor.isFinishing());
        Intent restart = shadowOf(editor).getNextStartedActivity();
        assertEquals(JeEditorActivity.class.getName(), restart.getComponent().getClassName());
        // the same note, unsaved edit and charset included, in the dark theme
        JeEditorActivity restarted = Robolectric.buildActivity(JeEditorActivity.class, restart).setup().get();
        assertEquals("第一行：中文笔记，未保存", restarted.editText.getText().toString());
        assertEquals(android.graphics.Color.rgb(0x1d, 0x1f, 0x21),
                ((android.graphics.drawable.ColorDrawable) restarted.editText.getBackground()).getColor());
        restarted.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_save));
        assertEquals("第一行：中文笔记，未保存", new String(Files.readAllBytes(note.toPath()), GB2312));

        // left, then a new note opened from the drawer: empty, not the note left; its text stays through a theme change
        restarted.finish();
        PopNoteEditor.launch(restarted, "nav");
        PopNoteEditor trampoline = Robolectric.buildActivity(PopNoteEditor.class,
                shadowOf(restarted).getNextStartedActivity()).setup().get();
        Intent forwarded = shadowOf(trampoline).getNextStartedActivity();
        JeEditorActivity blank = (JeEditorActivity) Robolectric.buildActivity(
                (Class) Class.forName(forwarded.getComponent().getClassName()), forwarded).setup().get();
        assertEquals("", blank.editText.getText().toString());
        blank.editText.append("新笔记");
        blank.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_theme));
        pick(0);
        press(ViewIdResources.positiveBtn);
        assertEquals("新笔记", Robolectric.buildActivity(JeEditorActivity.class,
                shadowOf(blank).getNextStartedActivity()).setup().get().editText.getText().toString());
    }

    /** A free language is set at once; a premium one while unpaid only prompts the purchase. */
    @Test
    public void highlightLanguage() throws Exception {
        JeEditorActivity editor = open(note("Main.java"));

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_highlight));
        pick(1);
        assertEquals("Java", editor.getCurrentLanguage());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_highlight));
        CustomDialog languages = dialog();
        pick(8);
        assertEquals("Java", editor.getCurrentLanguage());
        assertTrue(languages.isShowing());
        assertEquals("Python", ((TextView) dialog().findView(ViewIdResources.titleTv)).getText().toString());
        assertFalse(PremiumManager.getInstance().isPremium());
    }

    /** The document's path, characters, words, lines and charset. */
    @Test
    public void documentInfo() throws Exception {
        File note = note("info.txt");
        Files.write(note.toPath(), "two words\nand three more 中文".getBytes(GB2312));
        JeEditorActivity editor = open(note);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.je_m_info));
        CustomDialog info = dialog();
        waitFor(() -> ((TextView) info.findView(ViewIdResources.word_count_textView)).getText().toString().equals("Words: 5"));
        assertEquals("Path: " + note.getPath(), ((TextView) info.findView(ViewIdResources.path_textView)).getText().toString());
        assertEquals("Characters: 27", ((TextView) info.findView(ViewIdResources.char_count_textView)).getText().toString());
        assertEquals("Lines: 2", ((TextView) info.findView(ViewIdResources.line_count_textView)).getText().toString());
        assertEquals("Encoding: GB2312", ((TextView) info.findView(ViewIdResources.encoding_textView)).getText().toString());
        assertEquals("Words: 5", ((TextView) info.findView(ViewIdResources.word_count_textView)).getText().toString());
    }
}
