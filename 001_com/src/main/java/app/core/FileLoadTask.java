/*
 * Reads a whole text file into a StringBuilder on AsyncTask's thread pool and reports the text,
 * encoding, any error and line count to the listener. start queues the work; onPreExecute calls
 * onStart before reading, and onPostExecute delivers the result on the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.editor.CharsetFileReader;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileLoadTask extends AsyncTask<Void, Void, StringBuilder> {
	private final com.rennenia.editor.v2.common.FileLoadListener listener;
	private String encoding;
	private File file;
	private StringBuilder content = null;
	private Throwable error;
	private int lineCount;

	public FileLoadTask(File file, String encoding, boolean useMmap, com.rennenia.editor.v2.common.FileLoadListener listener) {
		this.file = file;
		this.encoding = encoding;
		this.listener = listener;
	}

	private StringBuilder readContent() throws Exception, OutOfMemoryError {
		lineCount = 0;

		// With no encoding given, one is detected from the file, and that detected name is what
		// the listener receives.
		if(TextUtils.isEmpty(encoding)) {
			encoding = EncodingDetector.detectFileEncoding(file);
		}
		Reader reader;

		// Restricted paths are read through the content resolver using a document URI instead of
		// through direct file access.
		if(com.rennenia.editor.v2.EditorSetup.isRestrictedPath(file.getAbsolutePath())) {
			InputStream is = com.rennenia.editor.v2.EditorSetup.getContext().getContentResolver().openInputStream(com.rennenia.editor.v2.EditorSetup.getDocumentUri(file.getAbsolutePath()));
			reader = new InputStreamReader(is, encoding);
		} else {
			reader = new CharsetFileReader(com.rennenia.editor.v2.EditorSetup.getContext(), file, encoding);
		}
		LineCountingReader r = new LineCountingReader(reader);

		char[] rawChar = new char[16384];
		int len;
		content = new StringBuilder(65536);
		while((len = r.read(rawChar, 0, rawChar.length)) != -1){
			content.append(rawChar, 0, len);
		}
		// Set only after the whole read succeeds, so a failure leaves lineCount at zero.
		lineCount = r.getLineNumber() + 1;

		r.close();

		return content;
	}

	@Override
	protected StringBuilder doInBackground(Void... strings) {
		try {
			return readContent();
		} catch (Throwable e) {
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(StringBuilder result) {
		listener.onLoaded(result, encoding, error, lineCount);
	}

	public void start() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
        listener.onStart();
	}
}
