package com.pelvorix.fs;

public interface FileFilter2 {

    /**
     * Shared stateless filter, so one instance serves every caller.
     */
    static FileFilter2 ACCEPT_ALL = new AcceptAllFilter();

    boolean accept(FileInfo2 info);


    /**
     * A filter that accepts all files
     */
    static class AcceptAllFilter implements FileFilter2 {
        public boolean accept(FileInfo2 fileInfo) {
            return true;
        }
    }
}
