/*
 * Serves a dotted name through a reference, made and cached by DynamicType.getAttribute. Its
 * metadata is the target attribute's, while each read or write first reads the head reference in
 * the given instance and then looks up the rest on the referenced instance's type. Having no
 * property, it is never collected as a column.
 */
package com.torvaren.configurator.attribute;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.Value;

import com.torvaren.configurator.DynamicType;

/**
 * An attribute reached through a reference ({@code declaration.currencyExchangeUSD}): its value
 * is read and written in the referenced instance.
 */
public class PathAttribute extends DynamicAttribute {

	private final DynamicAttribute head;

	private final String rest;

	private final DynamicAttribute target;

	public PathAttribute(DynamicType owner, DynamicAttribute head, String rest, DynamicAttribute target) {
		// The name joins head and rest with a dot; no property or column is given.
		super(owner, head.getName() + "." + rest, null, null, target.getValueClass(), null);
		this.head = head;
		this.rest = rest;
		this.target = target;
	}

	public Type getValueType() {
		return target.getValueType();
	}

	public boolean isComponent() {
		return target.isComponent();
	}

	public boolean isInstance() {
		return target.isInstance();
	}

	public boolean isMultiple() {
		return target.isMultiple();
	}

	public int getLength() {
		return target.getLength();
	}

	public int getScale() {
		return target.getScale();
	}

	public String[] getAnnotation(String key) {
		return target.getAnnotation(key);
	}

	public String[] getAnnotation(String key, boolean inherit) {
		return target.getAnnotation(key, inherit);
	}

	public Value getValue(final Instance in) {
		return new Value() {
			private Value targetValue() {
				Value v = head.getValue(in);
				Object ref = v == null ? null : v.get();
				// A null or non-instance reference makes get return null and set do nothing.
				if (!(ref instanceof Instance)) {
					return null;
				}
				// Looked up on the referenced instance's actual type, which may be a sub type of
				// the declared one.
				Attribute attr = ((Instance) ref).getType().getAttribute(rest);
				return attr == null ? null : attr.getValue((Instance) ref);
			}

			public Object get() {
				Value v = targetValue();
				return v == null ? null : v.get();
			}

			public void set(Object value) {
				Value v = targetValue();
				if (v != null) {
					v.set(value);
				}
			}
		};
	}
}
