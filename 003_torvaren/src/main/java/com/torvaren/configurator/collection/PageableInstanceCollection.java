package com.torvaren.configurator.collection;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.collection.PageableIterator;
import org.hibernate.Query;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.context.SessionContext;
import com.torvaren.configurator.context.SessionFilter;

/**
 * The instances an HQL query finds, read a page at a time in the current session, followed by the
 * instances added to the collection. size() is the number of them; getPageSize() the number of pages.
 */
public class PageableInstanceCollection extends AbstractCollection<Instance> implements PageableCollection<Instance> {

	private final String query;

	private final String order;

	private final Map<String, Object> params;

	protected int pageSize;

	private Integer totalSize;

	/** The request in which totalSize was counted or set. */
	private long counted;

	private final List<Instance> added = new ArrayList<Instance>();

	/**
	 * @param query {@code from <type> x where ...}
	 * @param order {@code order by ...}
	 * @param params values of the query's named parameters
	 * @param pageSize instances a page
	 */
	public PageableInstanceCollection(String query, String order, Map<String, Object> params, int pageSize) {
		this.query = query;
		this.order = order;
		this.params = params;
		this.pageSize = pageSize;
	}

	public int size() {
		return found() + added.size();
	}

	/** Number of instances the query finds, counted again in a later request. */
	private int found() {
		if (totalSize == null || query != null && counted < SessionFilter.request()) {
			totalSize = ((Number) bind("select count(*) " + query).uniqueResult()).intValue();
			counted = SessionFilter.request();
		}
		return totalSize;
	}

	public boolean add(Instance in) {
		return added.add(in);
	}

	/** Sets the size of the collection, after instances shown from it were deleted. */
	public void setTotalSize(int total) {
		totalSize = total - added.size();
		counted = SessionFilter.request();
	}

	public int getPageSize() {
		return (size() + pageLength() - 1) / pageLength();
	}

	protected int pageLength() {
		return pageSize > 0 ? pageSize : 1;
	}

	/** The instances of a page. */
	private List<Instance> page(int page) {
		int first = page * pageLength();
		List<Instance> res = new ArrayList<Instance>();
		if (first < found()) {
			res.addAll(fetch(first, Math.min(pageLength(), found() - first)));
		}
		int from = Math.max(first - found(), 0);
		int to = Math.min(first + pageLength() - found(), added.size());
		if (from < to) {
			res.addAll(added.subList(from, to));
		}
		return res;
	}

	/** The instances the query finds from the given position on, those read in an earlier request read again. */
	@SuppressWarnings("unchecked")
	protected List<Instance> fetch(int first, int max) {
		List<Instance> res = bind(query + order).setFirstResult(first).setMaxResults(max).list();
		for (Iterator<Instance> i = res.iterator(); i.hasNext();) {
			if (!((DynamicInstance) i.next()).reread(false)) {
				i.remove();
			}
		}
		return res;
	}

	private Query bind(String hql) {
		Query q = SessionContext.currentSession().createQuery(hql);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			q.setParameter(e.getKey(), e.getValue());
		}
		return q;
	}

	public PageableIterator<Instance> iterator() {
		return new PageIterator();
	}

	private class PageIterator implements PageableIterator<Instance> {

		private int page;

		private int offset;

		private List<Instance> items;

		private List<Instance> items() {
			if (items == null) {
				items = PageableInstanceCollection.this.page(page);
			}
			return items;
		}

		public int page() {
			return page;
		}

		public int cursor() {
			return page * pageLength() + offset;
		}

		public void move(int position) {
			page = position / pageLength();
			offset = position % pageLength();
			items = null;
		}

		public void moveToPage(int page) {
			move(page * pageLength());
		}

		public boolean hasNextOnPage() {
			return offset < items().size();
		}

		public Instance nextOnPage() {
			if (!hasNextOnPage()) {
				throw new NoSuchElementException();
			}
			return items().get(offset++);
		}

		public void reloadPage() {
			move(page * pageLength());
		}

		/** Whether there is a next instance; steps to the next page when this one is read. */
		public boolean hasNext() {
			if (hasNextOnPage()) {
				return true;
			}
			if ((page + 1) * pageLength() >= size()) {
				return false;
			}
			moveToPage(page + 1);
			return hasNextOnPage();
		}

		public Instance next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return items().get(offset++);
		}

		/** Takes the last instance read out of the page in memory; deleting it is the caller's. */
		public void remove() {
			if (offset == 0) {
				throw new IllegalStateException();
			}
			items().remove(--offset);
		}
	}
}
