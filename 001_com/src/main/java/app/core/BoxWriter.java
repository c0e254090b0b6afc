package app.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a side file (TempPaths.getMoovPath of the output, which the recording deletes when it
 * finishes) of the track formats and of every sample written, so that the sample tables of a
 * recording that never reached its moov can be rebuilt. Records: 'F' audio-flag format-text, 'S'
 * audio-flag pts size flags.
 */
public class BoxWriter {
    private DataOutputStream out;

    public BoxWriter(String outputPath) {
        try {
            File moov = new File(TempPaths.getMoovPath(outputPath));
            moov.getParentFile().mkdirs();
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(moov)));
        } catch (IOException e) {
            out = null;
        }
    }

    private synchronized void writeFormat(boolean audio, MediaFormat format) {
        if (out == null) {
            return;
        }
        try {
            out.writeByte('F');
            out.writeBoolean(audio);
            out.writeUTF(String.valueOf(format));
        } catch (IOException e) {
            close();
        }
    }

    public void addFormat(MediaFormat format) {
        writeFormat(true, format);
    }

    public void updateFormat(MediaFormat format) {
        writeFormat(false, format);
    }

    public synchronized void writeSampleInfo(boolean audio, MediaCodec.BufferInfo info) {
        if (out == null) {
            return;
        }
        try {
            out.writeByte('S');
            out.writeBoolean(audio);
            out.writeLong(info.presentationTimeUs);
            out.writeInt(info.size);
            out.writeInt(info.flags);
        } catch (IOException e) {
            close();
        }
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
