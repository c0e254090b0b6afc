/*
 * Pulls raw frames of four bytes per pixel over an open socket, one per readBitmap call. Each call
 * sends a request int, expects a zero status and reads a delay int. It then reads exactly width ×
 * height × 4 bytes into a reused buffer and copies them into a bitmap. Any failure returns null
 * and closes the socket, so the reader cannot read again after an error.
 */
package app.core;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.impl.local.LocalStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketImageReader {

    private Socket socket = null;
    public int width = 0;
    public int height = 0;
    private byte buffer[] = null;

    public SocketImageReader(Socket socket, int width, int height) {
        this.socket = socket;
        this.width = width;
        this.height = height;
        // Four bytes per pixel match ARGB_8888; for example, a 320×240 frame needs 307200 bytes.
        buffer = new byte[width * height * 4];
    }

    public static class FrameResult {
        public Bitmap bitmap;
        public int delay;
    }

    public void close() {
        try {
            socket.close();
        } catch (Exception e) {

        }

        buffer = null;
    }

    @Nullable
    public FrameResult readBitmap(Bitmap bitmap) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        // the socket stays open after a complete frame so that the next one can be read
        boolean keepOpen = false;


        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            LocalStreamUtils.writeInt(outputStream, 0xff);
            int status = LocalStreamUtils.readInt(inputStream);

            if (status != 0) {
                Logger.e("EEE", "get response failed:" + status);
                return null;
            }

            FrameResult result = new FrameResult();

            // The delay field is scaled by 10, and zero is replaced by 100; a field value of 5
            // yields 50.
            int delay = LocalStreamUtils.readInt(inputStream) * 10;
            if (delay == 0) {
                delay = 100;
            }

            result.delay = delay;

            result.bitmap = null;

            int offset = 0;

            // A single read may return fewer bytes than asked, so the loop repeats until the
            // buffer is full; reaching end of stream first means a truncated frame.
            while (offset < buffer.length) {
                int ret = inputStream.read(buffer, offset, buffer.length - offset);
                if (ret == -1) {
                    Logger.e("EEE", "read error");
                    return null;
                }

                offset += ret;
            }

            ByteBuffer b = ByteBuffer.wrap(buffer);

            try {
                // A passed bitmap is reused rather than allocating one per frame. A copy failure
                // is only printed and the result is still returned, with a null bitmap when the
                // passed one failed.
                if (bitmap != null) {
                    bitmap.copyPixelsFromBuffer(b);
                    result.bitmap = bitmap;
                } else {
                    result.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    result.bitmap.copyPixelsFromBuffer(b);
                }

            } catch(Exception e) {
                e.printStackTrace();
            }

            keepOpen = true;
            return result;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (!keepOpen) {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return null;
    }

}
