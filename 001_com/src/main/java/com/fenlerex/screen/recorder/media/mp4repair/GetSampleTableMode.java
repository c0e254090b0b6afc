/*
 * Three named modes for getting a sample table; no behaviour attached.
 */
package com.fenlerex.screen.recorder.media.mp4repair;

public enum GetSampleTableMode {
    PARSE_FROM_MOOV_CACHE,
    PARSE_FROM_BROKEN_VIDEO,
    REBUILD
}
