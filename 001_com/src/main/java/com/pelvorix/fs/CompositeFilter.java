package com.pelvorix.fs;

import java.util.ArrayList;
import java.util.List;

/**
 * Logical AND of its filters; with none it accepts everything.
 */
public class CompositeFilter implements FileFilter2 {

	/**
	 * Checked in insertion order, stopping at the first rejection.
	 */
	private List<FileFilter2> filters = new ArrayList<FileFilter2>();

	public CompositeFilter(FileFilter2 filter) {
		if (filter != null)
			filters.add(filter);
	}

	@Override
	public boolean accept(FileInfo2 info) {
		for (int i = 0; i < filters.size(); ++i)
			if (!filters.get(i).accept(info))
				return false;
		return true;
	}

	public void addFilter(FileFilter2 filter) {
		filters.add(filter);
	}

	public List<FileFilter2> filtersOfType(Class type) {
		List<FileFilter2> list = new ArrayList<FileFilter2>();
		if (type == null)
			return list;
		for (int i = 0; i < filters.size(); ++i) {
			if (type.isInstance(filters.get(i)))
				list.add(filters.get(i));
		}
		return list;
	}
}
