package com.pelvorix.android.pop.esclasses;

/**
 * Base of the activities that show no window of their own (the manifest gives them
 * Theme.NoDisplay): they do their work when started and finish.
 */
public class ESNoDisplayActivity extends ESActivity {
}
