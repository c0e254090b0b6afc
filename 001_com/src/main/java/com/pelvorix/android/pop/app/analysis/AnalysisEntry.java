/*
 * Plain holder of a label, a priority and an enabled flag.
 */
package com.pelvorix.android.pop.app.analysis;

public class AnalysisEntry {
    public String label;
    public int priority;
    public boolean enabled;
}
