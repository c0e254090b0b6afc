package com.pelvorix.fs.impl.pcs;

/**
 * Stand-in for the cloud drive's (Baidu PCS, a remote service not rebuilt) link service: with no
 * cloud to ask, no share link and no short link is made.
 */
public class PcsFileSystem {
    /** The cloud's share link for a file on it. */
    public static String getShareLink(String path) {
        return null;
    }

    /** The cloud's short form of a link. */
    public static String getShortUrl(String link) {
        return null;
    }
}
