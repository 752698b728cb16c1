package com.torvaren.configurator.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.attribute.MultipleValueAttribute;
import com.torvaren.configurator.context.SessionContext;

/**
 * The live collection of a multiple attribute: the children whose back-reference attribute refers to
 * the owner, read when first used, in the order of their index. Adding a child sets its back-reference
 * (and stores it when the owner is stored); removing one only takes it out of the collection: deleting it
 * is the caller's. When an added child leaves them out of the order of their index, the children are numbered
 * again from 1 in the order they are in, so that they are read in it.
 */
public class InstanceList extends AbstractList<Instance> {

	private final DynamicInstance owner;

	private final MultipleValueAttribute attribute;

	private List<Instance> items;

	public InstanceList(DynamicInstance owner, MultipleValueAttribute attribute) {
		this.owner = owner;
		this.attribute = attribute;
	}

	/** The children, read when first used (those read in an earlier request read again). */
	private List<Instance> items() {
		if (items == null) {
			items = new ArrayList<Instance>();
			if (owner.id() != null) {
				for (Object child : SessionContext.sessionOf(owner)
						.createQuery("from " + attribute.getValueType().getName() + " x where x." + attribute.getBackReference()
								+ " = :owner order by " + order()).setParameter("owner", owner).list()) {
					if (((DynamicInstance) child).reread(false)) {
						items.add((Instance) child);
					}
				}
			}
		}
		return items;
	}

	/** The children's index: the type's meta sortIndex names it, else sortIndex; null when they have none. */
	private Attribute index() {
		Type type = attribute.getValueType();
		String[] meta = type.getAnnotation("sortIndex");
		return type.getAttribute(meta == null ? "sortIndex" : meta[0]);
	}

	/** The children's index, then the id. */
	private String order() {
		Attribute index = index();
		return index == null ? "x.id" : "x." + index.getName() + ", x.id";
	}

	/** Whether the child at i is read before the one at j (by index, then id; no value last), or either is missing. */
	private boolean ordered(Attribute index, int i, int j) {
		if (i < 0 || j >= items.size()) {
			return true;
		}
		Instance a = items.get(i);
		Instance b = items.get(j);
		int c = compare(index.getValue(a).get(), index.getValue(b).get());
		return c < 0 || c == 0 && compare(a.id(), b.id()) <= 0;
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) : ((Comparable) a).compareTo(b);
	}

	public Instance get(int index) {
		return items().get(index);
	}

	public int size() {
		return items().size();
	}

	public void add(int index, Instance child) {
		Attribute back = child.getType().getAttribute(attribute.getBackReference());
		if (back != null) {
			back.getValue(child).set(owner);
		}
		items().add(index, child);
		Attribute sort = index();
		if (sort != null && (!ordered(sort, index - 1, index) || !ordered(sort, index, index + 1))) {
			for (int i = 0; i < items.size(); i++) { // the children are read in the order they are now in
				sort.getValue(items.get(i)).set(i + 1);
			}
		}
		if (owner.id() != null && child.id() == null) {
			child.store();
		}
	}

	public Instance set(int index, Instance child) {
		Instance old = remove(index);
		add(index, child);
		return old;
	}

	public Instance remove(int index) {
		return items().remove(index);
	}

	/** Makes the given instances the content of the collection. */
	public void replace(Collection<Instance> children) {
		List<Instance> copy = children == null ? new ArrayList<Instance>() : new ArrayList<Instance>(children);
		items().clear();
		addAll(copy);
	}

	/** Stores the children not stored yet (when their owner is stored). */
	public void storeNew() {
		if (items != null) {
			for (Instance child : new ArrayList<Instance>(items)) {
				if (child.id() == null) {
					child.store();
				}
			}
		}
	}
}
