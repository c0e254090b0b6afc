/*
 * Plain data holder for one scanned path: its size, depth, child counts and per-entry ScanItem
 * details, filled in by scanning code.
 */
package com.pelvorix.android.cleaner.scandisk;

public class ScanResult {
    public boolean isDirectory;
    public String path;
    public long size;
    public int depth;
    public int count;
    public boolean hasChildren;
    public ScanItem[] items;

    public static class ScanItem {
        public String itemPath;
        public String name;
        public long lastModified;
        public long itemSize;
        public boolean hidden;
    }
}
