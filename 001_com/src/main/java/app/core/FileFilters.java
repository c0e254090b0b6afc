package app.core;

import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

/**
 * The finder's range filters. Each takes a lower and an upper bound, -1 leaving that side open.
 */
public class FileFilters {

    /** Accepts files whose length lies in [min, max). */
    public static class SizeFilter implements FileObjectFilter {
        private final long min;
        private final long max;

        public SizeFilter(long min, long max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean accept(FileObject info) {
            long size = info.length();
            return (min < 0 || size >= min) && (max < 0 || size < max);
        }
    }

    /** Accepts files last modified in [from, to], times in milliseconds. */
    public static class TimeFilter implements FileObjectFilter {
        private final long from;
        private final long to;

        public TimeFilter(long from, long to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public boolean accept(FileObject info) {
            long time = info.lastModified();
            return (from < 0 || time >= from) && (to < 0 || time <= to);
        }
    }
}
