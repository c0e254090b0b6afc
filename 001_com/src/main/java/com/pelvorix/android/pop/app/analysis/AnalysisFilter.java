package com.pelvorix.android.pop.app.analysis;

import app.core.FileItem2;

import java.util.List;

/**
 * Subclasses set the name and return the subset of items they keep; the summary defaults to null.
 */
public abstract class AnalysisFilter {
    protected String name;

    public String getName() {
        return name;
    }

    public CharSequence getSummary() {
        return null;
    }

    public abstract List<FileItem2> filterItems(List<FileItem2> items);
}
