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
 * is the caller's.
 */
public class InstanceList extends AbstractList<Instance> {

	private final DynamicInstance owner;

	private final MultipleValueAttribute attribute;

	private List<Instance> items;

	public InstanceList(DynamicInstance owner, MultipleValueAttribute attribute) {
		this.owner = owner;
		this.attribute = attribute;
	}

	@SuppressWarnings("unchecked")
	private List<Instance> items() {
		if (items == null) {
			items = new ArrayList<Instance>();
			if (owner.id() != null) {
				items.addAll(SessionContext.sessionOf(owner)
						.createQuery("from " + attribute.getValueType().getName() + " x where x." + attribute.getBackReference()
								+ " = :owner order by " + order()).setParameter("owner", owner).list());
			}
		}
		return items;
	}

	/** The children's index (the type's meta sortIndex names it, else sortIndex), then the id. */
	private String order() {
		Type type = attribute.getValueType();
		String[] meta = type.getAnnotation("sortIndex");
		Attribute index = type.getAttribute(meta == null ? "sortIndex" : meta[0]);
		return index == null ? "x.id" : "x." + index.getName() + ", x.id";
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
