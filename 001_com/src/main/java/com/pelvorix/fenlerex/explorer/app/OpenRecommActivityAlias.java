/*
 * Adds no members, so it runs OpenRecommActivity's behaviour unchanged under a second class name.
 */
package com.pelvorix.fenlerex.explorer.app;

public class OpenRecommActivityAlias extends OpenRecommActivity {
}
