package org.configurator.collection;

import java.util.Iterator;

/**
 * Iterator over a {@link PageableCollection}; next() walks every page, nextOnPage() the current one.
 */
public interface PageableIterator<T> extends Iterator<T> {

	/** Current page, from 0. */
	int page();

	/** Absolute index of the current position. */
	int cursor();

	void move(int position);

	void moveToPage(int page);

	boolean hasNextOnPage();

	T nextOnPage();

	/** Reads the current page again. */
	void reloadPage();
}
