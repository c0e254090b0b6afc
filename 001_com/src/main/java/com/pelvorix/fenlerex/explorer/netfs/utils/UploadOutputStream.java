/*
 * Write end of a pipe whose reader is a separate upload thread, registered with setTask. That
 * thread reports back through setResult and setErrorMessage. close waits for the thread to drain
 * the input and finish, then turns a missing success flag into an IOException. forceClose abandons
 * the upload by closing the input and interrupting the thread.
 */
package com.pelvorix.fenlerex.explorer.netfs.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class UploadOutputStream extends FastPipedOutputStream {

    private Thread task = null;
    private InputStream in = null;

    private boolean succ = false;

    private String errorMessage = null;

    public UploadOutputStream() {

    }

    public void setTask(Thread task, InputStream in) {
        this.task = task;
        this.in = in;
    }

    public void setResult(boolean succ) {
        this.succ = succ;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void close() throws IOException {
        if (task != null) {
            try {
                if (in != null) {
                    int ts = 0;
                    // Polls once a second while the thread is running and the input still holds
                    // unread bytes, giving up after 30 tries, about 30 seconds.
                    while (task.isAlive() && in.available() > 0) {
                        try {

                            if (ts >= 30) {
                                break;
                            }
                            Log.e("EEE", "close before sleep 1s");
                            Thread.sleep(1000);
                            ts++;
                        } catch (Exception e) {
                        }
                    }
                    super.close();
                }
                // Waits for the upload thread to end, also when in is null; exceptions from
                // waiting or closing are printed and not rethrown.
                task.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // succ stays false unless setResult(true) was called, so a close with no reported result
        // throws, with an empty message if none was set.
        if (!succ) {
            throw new IOException(errorMessage != null ? errorMessage : "");
        }
    }

    public void forceClose() {
        if (task != null) {
            try {
                if (in != null) {
                    in.close();
                }
                task.interrupt();
            } catch (IOException e) {
            }
        }
        // Cleared so a later close skips the waiting and goes straight to the result check.
        task = null;
    }
}
