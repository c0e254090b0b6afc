package com.fenlerex.screen.recorder.media.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 为生成的 mp4 文件添加或读取「描述」信息
 */

public class FileDescriptionDecorator {
    /**
     * A marker in the last 4 bytes; its presence means a description trailer was appended.
     */
    private static final int FLAG = 938477123;

    /**
     * 写入 {@code description} 到生成的 mp4 文件中。
     * <p>
     * 独立于 mp4 文件结构之外，追加在文件末尾
     * </p>
     * 注意：有可能会抛出运行时异常以及非运行时异常
     * <ul>
     * <li>
     * IllegalArgumentException    : 文件为 null 或不存在
     * </li>
     * <li>
     * IllegalStateException        : 没有读/写该文件权限时
     * </li>
     * <li>
     * FileNotFoundException        : 文件找不到
     * </li>
     * <li>
     * Exception                    : 以上三种异常之外的其他异常
     * </li>
     * </ul>
     *
     * @param videoFile   一个有效的 mp4 文件对象
     * @param description 需要添加的描述信息
     * @param override    是否覆盖之前的描述信息，若为 {@code false}，则直接在原有描述信息基础上追加
     * @throws Exception 如果写入失败，抛出异常
     */
    public static void appendDescription(File videoFile, String description, boolean override) throws Exception {
        //0 check file
        if (videoFile == null || !videoFile.exists()) {
            throw new IllegalArgumentException("File is not exist");
        }

        if ((!videoFile.canRead() || !videoFile.canWrite())) {
            throw new IllegalStateException("Permission denied when writing file");
        }

        if (TextUtils.isEmpty(description)) {
            MediaLog.logWarning("DuFileDecorater", "'Description' is empty, have not append any thing to file");
            return;
        }


        //1 convert to bytes
        byte[] desBenBytes = null;
        try {
            desBenBytes = description.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        //2 write to file
        RandomAccessFile raf = new RandomAccessFile(videoFile, "rw");
        // Clearing only zeroes the first byte of the old description. The new description is
        // appended after the old trailer, and reads then see only the newest one.
        if (override) {    //2.1 配置了 override 属性，则需要先删除原有描述
            clearDescription(videoFile, raf, false);
        }

        int desLength = desBenBytes.length;

        //2.2 开始写入
        long offset = videoFile.length();
        raf.seek(offset);

        // Trailer layout: description bytes, then a 4-byte big-endian length, then the 4-byte
        // FLAG. Readers parse it backwards from the end.
        raf.write(desBenBytes);
        raf.writeInt(desLength);

        //2.3 write flag
        raf.writeInt(FLAG);
        closeQuietly(raf);

    }

    /**
     * 清除视频文件中的描述信息。
     * <p>
     * 该方法并不会真正删除文件中的描述信息，只是把描述信息的第一个字节置为 0。
     * </p>
     *
     * @param videoFile 带描述信息的视频文件
     * @param raf       用于读写文件的 {@link java.io.RandomAccessFile} 对象
     * @param closeRaf  是否关闭 {@link java.io.RandomAccessFile} 实例，{@code true}--执行关闭操作
     * @throws IOException 执行 {@link java.io.RandomAccessFile} read/write 操作时抛出异常
     */
    public static void clearDescription(File videoFile, RandomAccessFile raf, boolean closeRaf) throws IOException {
        if (videoFile == null || !videoFile.exists()) {
            throw new IllegalArgumentException("file is not exist");
        }

        if (!videoFile.canRead()) {
            throw new IllegalStateException("Permission denied when writing file");
        }

        long fileSize = videoFile.length();
        // A file under 4 bytes makes a negative seek and throws an IOException.
        raf.seek(fileSize - 4);

        int flag = raf.readInt();
        if (flag != FLAG) {
            MediaLog.logWarning("DuFileDecorater", "Don't detect Zeno file description data, nothing need to clear.");
            return;
        }

        // After reading the flag, the pointer is fileSize; stepping back 8 reaches the length
        // field.
        long pointer = raf.getFilePointer();   //此时，pointer 位于文件末尾

        pointer -= 8;
        raf.seek(pointer);
        int desLength = raf.readInt();

        // The length must fit in the bytes before the length field, or the trailer is treated as
        // foreign data.
        if (desLength <= 0 || desLength > pointer) {
            MediaLog.logWarning("DuFileDecorater", "Invalid file description length, nothing need to clear.");
            return;
        }

        pointer -= desLength;
        raf.seek(pointer);
        // Example: a 10-byte description in a 1000-byte file sits at 982..991, so the byte at 982
        // is zeroed.
        raf.writeByte(0);

        if (closeRaf) {
            closeQuietly(raf);
        }
    }

    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 读取视频文件中自定义的描述信息。格式为 UTF-8 编码！
     * <p>
     * 注意：有可能会出现运行时异常以及非运行时异常
     * <ul>
     * <li>
     * IllegalArgumentException    : 文件为 null 或不存在
     * </li>
     * <li>
     * IllegalStateException        : 没有读该文件权限时
     * </li>
     * <li>
     * FileNotFoundException        : 文件找不到
     * </li>
     * <li>
     * Exception                    : 以上三种异常之外的其他异常
     * </li>
     * </ul>
     * </p>
     *
     * @param videoFile 要检测且存在于文件系统中的文件对象
     * @return 描述信息，若没有任何信息，则返回 {@code null}
     * @throws IOException IO 操作中可能发生异常
     */
    public static String readDescription(File videoFile) throws IOException {
        //1 check file
        if (videoFile == null || !videoFile.exists()) {
            throw new IllegalArgumentException("file is not exist");
        }

        if (!videoFile.canRead()) {
            throw new IllegalStateException("Permission denied when reading file");
        }

        RandomAccessFile raf = new RandomAccessFile(videoFile, "r");

        long fileSize = videoFile.length();
        raf.seek(fileSize - 4);

        int flag = raf.readInt();   //读取了 flag，此时 RandomAccessFile 的 pointer 位于 (fileSize - 4 + 4)

        if (flag != FLAG) {
            MediaLog.logWarning("DuFileDecorater", "This file is either not Zeno File or have not description info");
            closeQuietly(raf);
            return null;
        }

        //2.1 read length of the description with UTF-8
        long pointer = raf.getFilePointer();   //因为读取了 flag，所以 pointer  == fileSize - 4 + 4
        raf.seek(pointer - 8);               //把 pointer 指向 length of description

        int desBenLength = raf.readInt();  //读取了 length of description

        pointer -= 8;
        // A length of zero is allowed here and returns an empty string.
        if (desBenLength < 0 || desBenLength > pointer) {
            MediaLog.logWarning("DuFileDecorater", "Invalid file description length");
            closeQuietly(raf);
            return null;
        }
        pointer -= desBenLength;

        raf.seek(pointer);                  //把 pointer 指向 length 前面 description 的起始位置

        byte[] desBenBytes = new byte[desBenLength];
        // A single read may return fewer bytes than asked for; the rest of the array stays zero.
        raf.read(desBenBytes);

        closeQuietly(raf);

        return new String(desBenBytes, "UTF-8");
    }
}
