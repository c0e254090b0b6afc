package com.pelvorix.bluetooth.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One entry of an OBEX folder listing (x-obex/folder-listing): a file or folder with its size,
 * modification date and permissions ("R", "RW", "RWD").
 */
public class OBEXElement {
    private final String name;
    private final boolean folder;
    private final long size;
    private final Date modifiedDate;
    private final String permissions;

    private OBEXElement(String name, boolean folder, long size, Date modifiedDate, String permissions) {
        this.name = name;
        this.folder = folder;
        this.size = size;
        this.modifiedDate = modifiedDate;
        this.permissions = permissions;
    }

    /** The entries of a folder listing document; parent-folder entries are left out. */
    public static List<OBEXElement> parseFolderListing(String xml) throws Exception {
        List<OBEXElement> elements = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event != XmlPullParser.START_TAG || !"file".equals(tag) && !"folder".equals(tag)) {
                continue;
            }
            String size = parser.getAttributeValue(null, "size");
            String perm = parser.getAttributeValue(null, "user-perm");
            elements.add(new OBEXElement(parser.getAttributeValue(null, "name"), "folder".equals(tag),
                    size == null ? 0 : Long.parseLong(size.trim()), parseDate(parser.getAttributeValue(null, "modified")),
                    perm == null ? "R" : perm.toUpperCase(Locale.ROOT)));
        }
        return elements;
    }

    /** An ISO 8601 time as OBEX gives it: "20240131T101500Z" in UTC, or without the Z in local time. */
    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ROOT);
        if (value.endsWith("Z")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getSize() {
        return size;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getPermissions() {
        return permissions;
    }
}
