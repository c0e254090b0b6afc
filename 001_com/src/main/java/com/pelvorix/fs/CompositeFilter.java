/*
 * Combines filters with logical AND: accept checks them in insertion order and stops at the first
 * rejection, so an empty composite accepts everything. The constructor skips a null filter, but
 * addFilter does not. filtersOfType returns a new list of members that are instances of the class,
 * or an empty list for null.
 */
package com.pelvorix.fs;

import java.util.ArrayList;
import java.util.List;

public class CompositeFilter implements FileObjectFilter {

	private List<FileObjectFilter> filters = new ArrayList<FileObjectFilter>();

	public CompositeFilter(FileObjectFilter filter) {
		if (filter != null)
			filters.add(filter);
	}

	@Override
	public boolean accept(FileObject info) {
		for (int i = 0; i < filters.size(); ++i)
			if (!filters.get(i).accept(info))
				return false;
		return true;
	}

	public void addFilter(FileObjectFilter filter) {
		filters.add(filter);
	}

	public List<FileObjectFilter> filtersOfType(Class type) {
		List<FileObjectFilter> list = new ArrayList<FileObjectFilter>();
		if (type == null)
			return list;
		for (int i = 0; i < filters.size(); ++i) {
			if (type.isInstance(filters.get(i)))
				list.add(filters.get(i));
		}
		return list;
	}
}
