package com.rennenia.editor.v2.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.core.Purchases;
import com.rennenia.editor.core.Settings2;
import com.rennenia.editor.core.ThemeList;
import com.rennenia.editor.v2.common.Command;

import app.core.DocumentInfoDialog;
import app.core.FontSizeDialog;
import app.core.GotoLineDialog;
import app.core.LanguageSelectDialog;
import app.core.ListDialogBase;
import app.core.ReopenEncodingDialog;
import app.core.ThemePickerDialog;

/**
 * The note editor's screen: shows the document it was started with (DocumentEditor) in one edit
 * box, in the saved font size and theme, and carries out the commands of its menu and dialogs.
 */
public class JeEditorActivity extends EditorActivity {
    protected EditText editText;
    protected Uri uri;
    private DocumentEditor document;
    private String currentLanguage = Purchases.purchases[0].name;
    /**
     * The document and text, unsaved edits included, that the last editor showed when it finished:
     * an editor started by its class alone (the theme picker restarts the editor so) takes them up.
     */
    private static Uri leftUri;
    private static String leftEncoding;
    private static CharSequence leftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = new EditText(this);
        editText.setGravity(Gravity.TOP | Gravity.START);
        applySettings();
        setContentView(editText);
        uri = getIntent().getData();
        CharSequence text = null;
        if (uri == null && getIntent().getAction() == null) {
            uri = leftUri;
            text = leftText;
        }
        leftUri = null;
        leftText = null;
        if (uri != null) {
            setTitle(uri.getLastPathSegment());
            document = new DocumentEditor(this, editText, uri);
            if (text == null) {
                document.load(null);
            } else {
                document.onLoaded(new StringBuilder(text), leftEncoding, null, 0);
            }
        } else if (text != null) {
            editText.setText(text);
        }
    }

    @Override
    public void finish() {
        leftUri = uri;
        leftEncoding = document != null ? document.getEncoding() : null;
        leftText = document == null || leftEncoding != null ? editText.getText().toString() : null;
        super.finish();
    }

    private void applySettings() {
        Settings2 settings = Settings2.getSettings(this);
        editText.setTextSize(settings.getFontSize());
        boolean dark = ThemeList.themes[settings.getThemeIndex()].dark;
        editText.setBackgroundColor(dark ? Color.rgb(0x1d, 0x1f, 0x21) : Color.WHITE);
        editText.setTextColor(dark ? Color.rgb(0xc5, 0xc8, 0xc6) : Color.BLACK);
    }

    public DocumentEditor getCurrentDocument() {
        return document;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void doCommand(Command command) {
        switch (command.what) {
            case GOTO_LINE:
                gotoLine(command.args.getInt("line"));
                break;
            case RELOAD_WITH_ENCODING:
                if (document != null) {
                    document.load((String) command.argument);
                }
                break;
            case CHANGE_MODE:
                currentLanguage = command.purchase.name;
                if (getActionBar() != null) {
                    getActionBar().setSubtitle(currentLanguage);
                }
                break;
        }
    }

    /** Puts the cursor at the start of the line; a line past the end means the last one. */
    private void gotoLine(int line) {
        Layout layout = editText.getLayout();
        CharSequence text = editText.getText();
        int offset = 0;
        for (int current = 1; current < line; current++) {
            int next = text.toString().indexOf('\n', offset);
            if (next < 0) {
                break;
            }
            offset = next + 1;
        }
        editText.requestFocus();
        editText.setSelection(offset);
        if (layout != null) {
            editText.scrollTo(0, layout.getLineTop(layout.getLineForOffset(offset)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.je_m_save, Menu.NONE, CompressTask.je_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.je_m_goto_line, Menu.NONE, CompressTask.je_goto_line);
        menu.add(Menu.NONE, R.id.je_m_encoding, Menu.NONE, CompressTask.je_reopen_with_encoding);
        menu.add(Menu.NONE, R.id.je_m_settings, Menu.NONE, CompressTask.je_font_size);
        menu.add(Menu.NONE, R.id.je_m_theme, Menu.NONE, CompressTask.je_change_theme);
        menu.add(Menu.NONE, R.id.je_m_highlight, Menu.NONE, CompressTask.je_select_lang_to_highlight);
        menu.add(Menu.NONE, R.id.je_m_info, Menu.NONE, CompressTask.je_document_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.je_m_goto_line) {
            new GotoLineDialog(this).showDialog();
        } else if (id == R.id.je_m_settings) {
            new FontSizeDialog(this).create().show(CompressTask.je_font_size,
                    String.valueOf(Settings2.getSettings(this).getFontSize()), new ListDialogBase.OnValueSelectedListener() {
                        @Override
                        public void onValueSelected(String value) {
                            Settings2.getSettings(JeEditorActivity.this).setFontSize(Integer.parseInt(value));
                            applySettings();
                        }
                    });
        } else if (id == R.id.je_m_theme) {
            new ThemePickerDialog(this).showThemePicker();
        } else if (id == R.id.je_m_highlight) {
            new LanguageSelectDialog(this).showLanguageDialog();
        } else if (document == null) {
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.je_m_save) {
            try {
                document.save();
                Toast.makeText(this, CompressTask.je_save_success, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.je_m_encoding) {
            new ReopenEncodingDialog(this).showDialog();
        } else if (id == R.id.je_m_info) {
            DocumentInfoDialog info = new DocumentInfoDialog(this);
            info.setEditor(document);
            info.setPath(document.getPath());
            info.setContent(editText.getText());
            info.show();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
