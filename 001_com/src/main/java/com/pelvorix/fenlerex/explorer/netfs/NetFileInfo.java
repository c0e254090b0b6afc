package com.pelvorix.fenlerex.explorer.netfs;

import java.util.HashMap;

/**
 * What a cloud drive tells of one entry: its path on the drive, name, size, time (ms) and flags,
 * with extras such as its web link.
 */
public class NetFileInfo {
	public String path;
	public String name;
	public long size;
	public long lastModifiedTime;
	public boolean isDirectory;
	public boolean readable;
	public boolean writable;
	public boolean hidden;
	public int folder_type;

	private final HashMap<String, Object> extras = new HashMap<String, Object>();

	public void putExtra(String key, Object value) {
		extras.put(key, value);
	}
}
