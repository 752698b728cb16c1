package org.configurator.collection;

import java.util.Collection;

/**
 * Result of a query, read page by page. size() is the total number of matches.
 */
public interface PageableCollection<T> extends Collection<T> {

	PageableIterator<T> iterator();

	/** Number of pages. */
	int getPageSize();
}
