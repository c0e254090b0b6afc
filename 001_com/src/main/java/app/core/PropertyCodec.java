/*
 * Packs string-keyed properties into a compact byte format and reads it back. Each record is one
 * length byte (1 to 255) followed by that many bytes: the UTF-8 key, then optionally '=' and the
 * value bytes. encodeProperties writes one record per map entry, and decodeProperties splits each
 * record at its first '='; encodeKey writes a single key-only record. ZERO, a lone zero byte, is
 * returned for empty or oversized output, and decoding it yields an empty map.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

public class PropertyCodec {

    public static final byte[] EMPTY = new byte[0];
    public static final byte[] ZERO = new byte[]{0};
    private static final Charset UTF8 = Charset.forName("UTF-8");


    public static void decodeProperties(Map<String, byte[]> map, final byte[] data) throws Exception {
        if(data == null) {
            return;
        }

        for(int i = 0; i < data.length; ) {
            // The length byte is read unsigned, so records of 128 to 255 bytes, written as
            // negative bytes, decode correctly.
            int size = data[i ++] & 0xFF;
            // A zero length or a record running past the end discards everything decoded so far.
            if(size == 0 || i + size > data.length) {  //异常，则无数据
                map.clear();
                return;
            }
            int eq = 0;
            for (eq = 0; eq < size; eq ++) {
                if(data[i + eq] == '=') {
                    break;
                }
            }
            String key = decodeString(data, i, eq);
            if(key != null) {
                // A record with no '=' is key-only and is stored as EMPTY; "k=" instead gives a
                // new zero-length array.
                if (eq == size) {  //末尾
                    map.put(key, EMPTY);
                }
                else {
                    // Example: record [4,'a','=','b','c'] has size 4 and eq 1, so key "a" maps to
                    // the 2 bytes "bc".
                    byte[] s = new byte[size - eq - 1];
                    System.arraycopy(data, i + eq + 1, s, 0, s.length);
                    map.put(key, s);
                }
            }
            else {
                map.clear();    //异常，全不要了,不继续
                return;
            }

            i += size;
        }
    }


    public static String decodeString(final byte[] b) {
        return decodeString(b, 0, b.length);
    }

    public static String decodeString(final byte[] b, int start, int size) {
        return new String(b, start, size, UTF8);
    }


    public static byte[] encodeKey(String key) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream(256);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
        writeString(buffer, key);
        byte[] data = buffer.toByteArray();
        // A key over 255 UTF-8 bytes cannot fit the length byte, so ZERO is returned instead of a
        // record.
        if(data.length > 255) {
            return ZERO;
        }

        output.write((byte) data.length);
        output.write(data, 0, data.length);

        data = output.toByteArray();

        return data.length <= 0 ? ZERO : data;
    }

    /**
     * 将键值对MAP转换为文本数据. value需要为String或者
     * byte[]，如果其他类型将抛出异常
     *
     * @param properties 键值对MAP
     * @return 文本数据
     */
    public static byte[] encodeProperties(Map<String, ?> properties) {
        byte[] data = null;
        if (properties != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream(256);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);

                for (Map.Entry<String, ?> entry : properties.entrySet()) {
                    final String key = entry.getKey();
                    final Object value = entry.getValue();

                    buffer.reset();
                    writeString(buffer, key);
                    // A null value or an empty byte[] writes the key alone, which decodes as
                    // EMPTY; an empty String writes "key=", which decodes as a zero-length array.
                    if (value != null) {
                        if (value instanceof String) {
                            buffer.write('=');
                            writeString(buffer, (String) value);
                        } else if (value instanceof byte[]) {
                            byte[] s = (byte[]) value;
                            if (s.length > 0) {
                                buffer.write('=');
                                buffer.write(s, 0, s.length);
                            }
                        } else {
                            throw new IllegalArgumentException(
                                    "Invalid property value: " + value);
                        }
                    }

                    data = buffer.toByteArray();
                    // One oversized entry makes the whole result ZERO, dropping every other entry.
                    if (data.length > 255) {
                        return ZERO;
                    }
                    output.write((byte) data.length);
                    output.write(data, 0, data.length);

                }
                data = output.toByteArray();
            } catch (IOException ex) {
                throw new RuntimeException("unexpected exception: " + ex);
            }
        }

        return data == null || data.length <= 0 ? ZERO : data;
    }

    /**
     * 按Utf-8写入字符串
     */
    public static void writeString(OutputStream out, String s)
            throws IOException {
        out.write(s.getBytes(UTF8));
    }

}
