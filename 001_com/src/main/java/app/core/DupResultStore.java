package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.MimeUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the files the scan hands to the duplicate analyzer and, when the scan ends, groups
 * those with the same size and the same content (MD5). Files not larger than minSize, and files
 * outside the analysed type (1 image, 2 audio, 3 video, 4 document, 5 apk, -1 any), are left out.
 */
public class DupResultStore {
    private static final String TAG = "DupResultStore";

    private final long minSize;
    private final Map<Long, List<FileItem>> bySize = new HashMap<>();
    private final List<List<FileItem>> groups = new ArrayList<>();
    private int fileType = -1;
    private List<String> filePaths;
    private volatile boolean cancelled;

    public DupResultStore(long minSize) {
        this.minSize = minSize;
    }

    public synchronized void startAnalyze() {
        bySize.clear();
        groups.clear();
        cancelled = false;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public synchronized void addResult(AnalyzeTask task) {
        for (LocalFileItem entry : task.getEntries()) {
            if (entry.getSize() <= minSize || !isOfType(entry.getPath())) {
                continue;
            }
            List<FileItem> same = bySize.get(entry.getSize());
            if (same == null) {
                same = new ArrayList<>(2);
                bySize.put(entry.getSize(), same);
            }
            same.add(entry);
        }
    }

    private boolean isOfType(String path) {
        int type = MimeUtils.getTypeId(path);
        switch (fileType) {
            case 1:
                return MimeUtils.isImageType(type);
            case 2:
                return MimeUtils.isAudioType(type);
            case 3:
                return MimeUtils.isVideo(type);
            case 4:
                return MimeUtils.isTextType(type) || (type & 0xFFFF0000) == MimeUtils.TYPE_DOCUMENT;
            case 5:
                return MimeUtils.isApk(type);
            default:
                return true;
        }
    }

    /** Hashes the files of each size that more than one file has, and keeps the groups of equals. */
    public synchronized void finishAnalyze() {
        groups.clear();
        for (List<FileItem> same : bySize.values()) {
            if (same.size() < 2) {
                continue;
            }
            Map<String, List<FileItem>> byDigest = new LinkedHashMap<>();
            for (FileItem item : same) {
                if (cancelled) {
                    return;
                }
                String digest = digest(item.getPath());
                if (digest == null) {
                    continue;
                }
                List<FileItem> group = byDigest.get(digest);
                if (group == null) {
                    group = new ArrayList<>(2);
                    byDigest.put(digest, group);
                }
                group.add(item);
            }
            for (List<FileItem> group : byDigest.values()) {
                if (group.size() > 1) {
                    groups.add(group);
                }
            }
        }
        bySize.clear();
    }

    private static String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.e(TAG, "cannot read " + path + ": " + e);
            return null;
        }
    }

    /**
     * Takes deleted files out of their groups; a group left with one file is no duplicate any
     * more. True when something was taken out.
     */
    public synchronized boolean hasResults(List<FileItem> items) {
        boolean changed = false;
        for (int i = groups.size() - 1; i >= 0; i--) {
            List<FileItem> group = groups.get(i);
            for (FileItem item : items) {
                for (int j = group.size() - 1; j >= 0; j--) {
                    if (group.get(j).getPath().equals(item.getPath())) {
                        group.remove(j);
                        changed = true;
                    }
                }
            }
            if (group.size() < 2) {
                groups.remove(i);
            }
        }
        return changed;
    }

    public synchronized List<List<FileItem>> getGroups() {
        List<List<FileItem>> copy = new ArrayList<>(groups.size());
        for (List<FileItem> group : groups) {
            copy.add(new ArrayList<>(group));
        }
        return copy;
    }

    public void cancel() {
        cancelled = true;
    }
}
