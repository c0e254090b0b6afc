/*
 * Single-method contract that builds a JSONObject from ReportData and a boolean z.
 */
package app.core;

import org.json.JSONObject;

public interface ReportBuilder {
    JSONObject build(ReportData data, boolean z);
}
