package com.pelvorix.fs;

public interface FileObjectFilter {

    /**
     * Shared stateless filter, so one instance serves every caller.
     */
    static FileObjectFilter ACCEPT_ALL = new AcceptAllFilter();

    boolean accept(FileInfo2 info);


    /**
     * A filter that accepts all files
     */
    static class AcceptAllFilter implements FileObjectFilter {
        public boolean accept(FileInfo2 fileInfo) {
            return true;
        }
    }
}
