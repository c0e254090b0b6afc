/*
 * Predicate over FileObject; ACCEPT_ALL is one shared instance that passes every file.
 */
package com.pelvorix.fs;

public interface FileObjectFilter {

    static FileObjectFilter ACCEPT_ALL = new AcceptAllFilter();

    boolean accept(FileObject info);


    /**
     * A filter that accepts all files
     */
    static class AcceptAllFilter implements FileObjectFilter {
        public boolean accept(FileObject fileInfo) {
            return true;
        }
    }
}
