/*
 * Serves pages of a pageable collection from a list already in memory, so no query runs; the size
 * is the total passed to the constructor.
 */
package com.torvaren.configurator.collection;

import java.util.ArrayList;
import java.util.List;

import org.configurator.Instance;

/**
 * A pageable collection over instances already in memory.
 */
public class PageableInstanceCollectionList extends PageableInstanceCollection {

	private final List<Instance> list;

	public PageableInstanceCollectionList(int totalSize, List<Instance> list) {
		// With a null query, found() never counts again, so the size stays what setTotalSize
		// stores.
		super(null, null, null, 10);
		this.list = list;
		setTotalSize(totalSize);
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	protected List<Instance> fetch(int first, int max) {
		// Clamping keeps subList in range when the stated total exceeds the list: a start of 25 in
		// a 20-element list gives an empty page.
		int from = Math.min(first, list.size());
		return new ArrayList<Instance>(list.subList(from, Math.min(from + max, list.size())));
	}
}
