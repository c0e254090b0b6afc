/*
 * Base for named filters that reduce a list of analysis results. The summary is null unless a
 * subclass overrides it.
 */
package com.pelvorix.android.pop.app.analysis;

import app.core.AnalysisResult;

import java.util.List;

public abstract class AnalysisFilter {
    protected String name;

    public String getName() {
        return name;
    }

    public CharSequence getSummary() {
        return null;
    }

    public abstract List<AnalysisResult> filterItems(List<AnalysisResult> items);
}
