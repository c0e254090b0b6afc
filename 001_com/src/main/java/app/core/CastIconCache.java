package app.core;

import com.pelvorix.fs.FileObject;

import java.util.HashMap;
import java.util.Map;

/** The file being cast to each receiver, by the receiver's address; its icon stands for the cast. */
public class CastIconCache {
    private static final Map<String, FileObject> FILES = new HashMap<>();

    public static synchronized void put(String ip, FileObject file) {
        FILES.put(ip, file);
    }

    public static synchronized void remove(String ip) {
        FILES.remove(ip);
    }
}
