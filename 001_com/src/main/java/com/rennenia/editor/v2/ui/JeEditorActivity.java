package com.rennenia.editor.v2.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The note editor's screen: shows the text of the file or content uri it was started with in one
 * edit box, and writes the text back in UTF-8 when the user picks Save.
 */
public class JeEditorActivity extends EditorActivity {
    private static final int MENU_SAVE = 1;

    protected EditText editText;
    protected Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = new EditText(this);
        setContentView(editText);
        uri = getIntent().getData();
        if (uri != null) {
            setTitle(uri.getLastPathSegment());
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    text.write(buffer, 0, n);
                }
                editText.setText(text.toString("UTF-8"));
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SAVE, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SAVE || uri == null) {
            return super.onOptionsItemSelected(item);
        }
        try (OutputStream out = getContentResolver().openOutputStream(uri, "wt")) {
            out.write(editText.getText().toString().getBytes(StandardCharsets.UTF_8));
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
