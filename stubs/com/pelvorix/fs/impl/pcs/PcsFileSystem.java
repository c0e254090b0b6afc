package com.pelvorix.fs.impl.pcs;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.core.ConfigUtil;

/**
 * Stand-in for the cloud drive's (Baidu PCS, a remote service not rebuilt) link and sign-in pages: a share
 * link is the file's address on the cloud service the settings name ("service_url_pcs"), and a
 * short link numbers each long one it is given under that service's "/s/". With no cloud service
 * set, no link is made, and no sign-in page is named.
 */
public class PcsFileSystem {
    private static final List<String> shortened = new ArrayList<>();

    /** The cloud's share link for a file on it. */
    public static String getShareLink(String path) {
        String service = ConfigUtil.getServiceUrl("pcs");
        return service == null || path == null ? null : service + "/share?path=" + Uri.encode(path);
    }

    /** The cloud's short form of a link. */
    public static synchronized String getShortUrl(String link) {
        String service = ConfigUtil.getServiceUrl("pcs");
        if (service == null || link == null) {
            return null;
        }
        int index = shortened.indexOf(link);
        if (index < 0) {
            shortened.add(link);
            index = shortened.size() - 1;
        }
        return service + "/s/" + Integer.toString(index + 1, 36);
    }

    /** The cloud's own sign-in page ("service_url_pcs" + "/login"), or null with no cloud service set. */
    public static String getLoginUrl() {
        String service = ConfigUtil.getServiceUrl("pcs");
        return service == null ? null : service + "/login";
    }

    /** The cloud's sign-in page through another site's account ("os_type=qq", ...), or null with no cloud service set. */
    public static String getThirdPartLoginUrl(String params) {
        String service = ConfigUtil.getServiceUrl("pcs");
        return service == null ? null : service + "/login?" + params;
    }
}
