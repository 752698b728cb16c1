package com.torvaren.configurator;

import java.util.HashMap;
import java.util.Map;

import org.configurator.Attribute;

/**
 * The value of a component attribute: a view of the component's columns in its owner
 * or, made by {@link DynamicComponentType#newInstance()}, a free-standing set of them.
 */
public class ComponentInstance extends DynamicInstance {

	private static final long serialVersionUID = 1L;

	private final DynamicInstance owner;

	private final Map<String, Object> own;

	public ComponentInstance(DynamicComponentType type, DynamicInstance owner) {
		super(type);
		this.owner = owner;
		this.own = owner == null ? new HashMap<String, Object>() : null;
	}

	public DynamicComponentType getType() {
		return (DynamicComponentType) super.getType();
	}

	public Map<String, Object> getValues() {
		return owner == null ? own : owner.getValues();
	}

	public void store() {
		if (owner != null) {
			owner.store();
		}
	}

	public void delete() {
	}

	public Object clone() {
		ComponentInstance res = new ComponentInstance(getType(), null);
		for (Attribute attr : getType().getAttributes()) {
			attr.getValue(res).set(attr.getValue(this).get());
		}
		return res;
	}
}
