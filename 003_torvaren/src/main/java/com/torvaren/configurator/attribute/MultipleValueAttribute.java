package com.torvaren.configurator.attribute;

import java.util.Collection;

import org.configurator.Instance;
import org.configurator.Value;
import org.w3c.dom.Element;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.DynamicType;
import com.torvaren.configurator.collection.InstanceList;

/**
 * A collection of child instances of the type {@code type=}, kept through the children's reference
 * attribute named by {@code multiple=} (for example {@code declaration}).
 */
public class MultipleValueAttribute extends DynamicAttribute {

	private final String backReference;

	MultipleValueAttribute(DynamicType owner, DynamicAttribute overridden, Element e) {
		super(owner, e.getAttribute("name"), null, overridden, Collection.class, e);
		this.backReference = e.getAttribute("multiple");
	}

	/** Name of the children's attribute that refers to their owner. */
	public String getBackReference() {
		return backReference;
	}

	public boolean isInstance() {
		return false;
	}

	public boolean isMultiple() {
		return true;
	}

	public Value getValue(Instance in) {
		if (!(in instanceof DynamicInstance)) {
			return null;
		}
		final InstanceList list = ((DynamicInstance) in).getList(this);
		return new Value() {
			public Object get() {
				return list;
			}

			@SuppressWarnings("unchecked")
			public void set(Object value) {
				list.replace((Collection<Instance>) value);
			}
		};
	}
}
