/*
 * Classifies an audio file by its first 12 bytes. detectFormat reads them with readHeader, which
 * first requires a non-empty path to an existing file, then tests the buffer with isDash, isAac
 * and isMp3 in that order and returns the first match's type string, or "unknown". The three
 * public checks work on any byte array and check its length before indexing.
 */
package com.fenlerex.screen.recorder.media.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AudioFileTypes {

    private static final String TYPE_UNKNOWN = "unknown";

    // DASH
    private static final String TYPE_DASH = "dash";

    // AAC
    private static final String TYPE_AAC = "aac";

    // MP3
    private static final String TYPE_MP3 = "mp3";
    private static final byte[] MP3_ID3 = {(byte) 0x49, (byte) 0x44, (byte) 0x33};

    /**
     * Order matters here. A frame-sync header such as FF F1 passes isAac's mask, so it is reported
     * as aac before isMp3 is asked. FF FB fails that mask (FB & F6 = F2), so it falls through to
     * mp3.
     */
    public static String detectFormat(String path) {
        byte[] header = new byte[12];
        if (readHeader(path, header)) {
            if (isDash(header)) {
                return TYPE_DASH;
            }
            if (isAac(header)) {
                return TYPE_AAC;
            }
            if (isMp3(header)) {
                return TYPE_MP3;
            }
        }
        return TYPE_UNKNOWN;
    }
    
    /**
     * 根据文件头部判断是否为AAC
     */
    public static boolean isAac(byte[] header) {
        if (header.length < 2) {
            return false;
        }

        int h1 = 0xff & header[0];
        int h2 = 0xff & header[1];

        // 以两个字节判别
        if (h1 == 0xff) {
            // The mask keeps the top four bits and bits 1 and 2, so bits 0 and 3 of the second
            // byte are ignored: F0, F1, F8 and F9 all match.
            h2 = h2 & 0xf6;
            if (h2 == 0xf0) {
                return true;
            }
        }

        if (header.length < 4) {
            return false;
        }

        // ADIF四个字符判别
        byte[] dst = Arrays.copyOf(header, 4);
        if (Arrays.equals(dst, "ADIF".getBytes())) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为DASH文件
     */
    public static boolean isDash(byte[] header) {
        if (header.length < 4 + "ftypdash".length()) {
            return false;
        }

        byte[] dst = "ftypdash".getBytes();
        // Compares header bytes 4 to 11 with the eight characters; the first four bytes may hold
        // anything, and a 12-byte buffer is exactly long enough.
        for (int i = 0; i < dst.length; ++i) {
            if (dst[i] != header[i + 4]) {
                return false;
            }
        }

        return true;
    }

    private static boolean fileExists(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * 判断是否为MP3文件
     */
    public static boolean isMp3(byte[] header) {
        if (header.length < 3) {
            return false;
        }

        // ID3三个字符判别
        byte[] dst = Arrays.copyOf(header, 3);
        if (Arrays.equals(dst, MP3_ID3)) {
            return true;
        }

        // 以两个字节判别
        int h1 = header[0] & 0xff;
        int h2 = header[1] & 0xff;

        // 前11个为帧同步标志   后面是一系列相关信息标志
        return h1 == 0xff && (h2 & 0xfe) == 0xfa;
    }

    private static boolean readHeader(String filePath, byte[] header) {
        if (!fileExists(filePath) || header == null || header.length == 0) {
            return false;
        }

        File file = new File(filePath);
        InputStream in = null;
        boolean ok = false;
        try {
            in = new FileInputStream(file);
            // 判断读取是否完整
            int count = in.read(header);
            // Only one read call is made, so the result is true only when that call fills the
            // whole buffer, and a file shorter than 12 bytes gives unknown. An IOException leaves
            // ok false, and the stream is still closed in finally.
            ok = count == header.length;
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }

        }

        return ok;
    }


}
