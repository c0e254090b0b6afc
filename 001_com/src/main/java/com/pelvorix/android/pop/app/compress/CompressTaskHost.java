package com.pelvorix.android.pop.app.compress;

/**
 * Runs an extraction that CompressDialog hands it instead of the archive page.
 */
public interface CompressTaskHost {
    void setExtractInfo(ExtractToBean extractInfo);

    void execute();
}
