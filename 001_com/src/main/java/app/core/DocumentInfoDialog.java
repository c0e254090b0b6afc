/*
 * Shows a modal summary of an open document. The path, character count, encoding and line count
 * are filled in at once, while the word count shows a loading text until a background thread
 * finishes counting. The caller sets the editor, path and content before show, since show reads
 * all three. The dismiss listener clears the stored dialog, which is how the counting thread
 * learns that its result is no longer wanted.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.core.ViewIdResources;
import com.rennenia.editor.v2.ui.DocumentEditor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentInfoDialog extends BaseDialogHelper {
    private CharSequence content;
    private ViewHolder viewHolder;
    private DocumentEditor editor;
    private CharSequence path;
    private CustomDialog dialog;

    public DocumentInfoDialog(Context context) {
        super(context);
    }

    public void setEditor(DocumentEditor editor) {
        this.editor = editor;
    }

    public void setPath(CharSequence path) {
        this.path = path;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    /**
     * Content and editor must be set beforehand, because their length, encoding and line count are
     * read without null checks; a null path is shown as an empty string.
     */
    public void show() {
        View contentView = LayoutInflater.from(this.hostContext).inflate(LayoutResources.je_document_info, null);
        viewHolder = new ViewHolder(contentView);

        viewHolder.pathView.setText(this.hostContext.getString(CompressTask.je_path_x, this.path == null ? "" : this.path));
        viewHolder.charCountView.setText(this.hostContext.getString(CompressTask.je_char_x, this.content.length()));
        viewHolder.encodingView.setText(this.hostContext.getString(CompressTask.je_encoding_x, this.editor.getEncoding()));
        viewHolder.lineCountView.setText(this.hostContext.getString(CompressTask.je_line_number_x, this.editor.getLineCount()));
        viewHolder.wordCountView.setText(this.hostContext.getString(CompressTask.progress_loading));

        CustomDialog.CustomDialogBuilder builder = this.createDialogBuilder();
        builder.setTitleResId(CompressTask.je_document_info);
        builder.setCustomView(contentView);
        builder.setNegativeTextResId(CompressTask.action_close);

        // When the builder produces no dialog, no listener is attached and nothing is counted.
        this.dialog = builder.show();
        if (this.dialog == null) {
            return;
        }

        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DocumentInfoDialog.this.dialog = null;
            }
        });
        this.configureDialog(this.dialog);

        // Counting starts only after the dialog field is set, so the thread's visibility check
        // sees the live dialog.
        DocumentInfoDialog.this.countWords();
    }

    /**
     * A word is any maximal run of ASCII letters: "can't stop 42" gives can, t and stop, so 3.
     * Digits, accented letters and punctuation split or end words.
     */
    private void countWords() {
        final Pattern p = Pattern.compile("[a-zA-Z]+");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Matcher m = p.matcher(content);

                int count = 0;
                while (m.find()) count++;

                // Skips the update when the dialog was dismissed during counting, since the
                // dismiss listener has then set the field to null.
                if (dialog == null || !dialog.isShowing())
                    return;
                final int finalCount = count;
                // Posting to the main thread moves the text update back to the UI thread (a post to
                // the view from here is lost when the dialog's window attaches it meanwhile).
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.wordCountView.setText(hostContext.getString(CompressTask.je_word_x, finalCount));
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up each text view once by id in the inflated layout, so show and the counting callback
     * can set them directly.
     */
    static class ViewHolder {
        TextView pathView;
        TextView wordCountView;
        TextView charCountView;
        TextView lineCountView;
        TextView encodingView;

        ViewHolder(View contentView) {
            pathView = (TextView) contentView.findViewById(ViewIdResources.path_textView);
            encodingView = (TextView) contentView.findViewById(ViewIdResources.encoding_textView);
            wordCountView = (TextView) contentView.findViewById(ViewIdResources.word_count_textView);
            charCountView = (TextView) contentView.findViewById(ViewIdResources.char_count_textView);
            lineCountView = (TextView) contentView.findViewById(ViewIdResources.line_count_textView);
        }
    }
}
