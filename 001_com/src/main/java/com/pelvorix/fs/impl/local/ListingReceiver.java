package com.pelvorix.fs.impl.local;

import com.pelvorix.fs.FileInfo;

import java.util.List;

/**
 * Turns the entries the root helper lists (mode string, size, time in seconds, flags, name) into
 * FileInfo and adds them to the listener's list.
 */
public class ListingReceiver {
	private static final ListingReceiver instance = new ListingReceiver();

	public static ListingReceiver getInstance(Object owner) {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public void onEntry(String perm, long size, int mtime, int flags, String name, Object listener) {
		FileInfo info = new FileInfo(name);
		info.permissions = perm;
		info.size = size;
		info.lastModified = mtime * 1000L;
		info.isDirectory = perm != null && perm.startsWith("d");
		info.isLink = perm != null && perm.startsWith("l");
		info.hidden = name.startsWith(".");
		if (listener instanceof List) {
			((List<FileInfo>) listener).add(info);
		}
	}
}
