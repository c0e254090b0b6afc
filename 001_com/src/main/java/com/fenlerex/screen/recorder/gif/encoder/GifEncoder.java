package com.fenlerex.screen.recorder.gif.encoder;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.gif.encoder.utils.CancelledException;

import app.core.MultiThreadGifEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an animated GIF file frame by frame, encoding the frames on MultiThreadGifEncoder's
 * worker threads.
 */
public class GifEncoder {
    private final MultiThreadGifEncoder encoder = new MultiThreadGifEncoder();
    private int width;
    private int height;
    private String path;

    /**
     * Fails at once when the file can't be created.
     */
    public void init(int width, int height, String path) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        this.path = path;
        try {
            new FileOutputStream(path).close();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException ignored) {
        }
    }

    public boolean start() {
        return encoder.start(width, height, path);
    }

    /**
     * Queues a copy of the frame, so the caller may recycle its bitmap; it shows for delayMs.
     */
    public boolean addFrame(Bitmap frame, int delayMs) {
        try {
            return encoder.addFrame(frame.copy(Bitmap.Config.ARGB_8888, false), delayMs * 1000L);
        } catch (CancelledException e) {
            return false;
        }
    }

    public boolean finish() {
        return encoder.finish();
    }

    public void cancel() {
        encoder.cancel();
    }
}
