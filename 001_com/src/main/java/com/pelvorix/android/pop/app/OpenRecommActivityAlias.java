/*
 * Adds nothing to OpenRecommActivity; it gives the same chooser a second class name.
 */
package com.pelvorix.android.pop.app;

public class OpenRecommActivityAlias extends OpenRecommActivity {
}
