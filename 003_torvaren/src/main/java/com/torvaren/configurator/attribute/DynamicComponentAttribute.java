/*
 * Groups part attributes stored in the owner's own columns, each part's property being the
 * component's property, an underscore and the part name, so part city of address has property
 * address_city. Parts are built from nested attribute elements, each paired with the same-named
 * part of the overridden component. Reading the value gives a ComponentInstance over the holding
 * instance; setting it copies same-named values from another instance into the parts. For queries
 * it contributes its parts, not itself.
 */
package com.torvaren.configurator.attribute;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.Value;
import org.configurator.attribute.ComponentAttribute;
import org.w3c.dom.Element;

import com.torvaren.configurator.ComponentInstance;
import com.torvaren.configurator.DynamicComponentType;
import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.DynamicType;
import com.torvaren.configurator.DynamicTypeFactory;

/**
 * A group of values kept in the owner's own columns ({@code <name>_<part>}), built on the
 * basis type {@code basis=} whose values of the same names it copies.
 */
public class DynamicComponentAttribute extends DynamicAttribute implements ComponentAttribute {

	private final String basisName;

	/**
	 * Parts in declaration order; a part may itself be a component.
	 */
	private final Map<String, DynamicAttribute> parts = new LinkedHashMap<String, DynamicAttribute>();

	/**
	 * Made on first use, under getValueType's lock.
	 */
	private DynamicComponentType componentType;

	DynamicComponentAttribute(DynamicType owner, String property, DynamicAttribute overridden, Element e) {
		super(owner, e.getAttribute("name"), property, overridden, Instance.class, e);
		this.basisName = e.hasAttribute("basis") ? e.getAttribute("basis") : null;
		for (Element p : DynamicTypeFactory.children(e, "attribute")) {
			String partName = p.getAttribute("name");
			// Pairs each part with the overridden component's part of the same name, so
			// annotations are inherited part by part.
			DynamicAttribute same = overridden instanceof DynamicComponentAttribute
					? (DynamicAttribute) ((DynamicComponentAttribute) overridden).getAttribute(partName) : null;
			parts.put(partName, DynamicAttribute.create(owner, this, p, same));
		}
	}

	public Type getBasisType() {
		// getType throws for an unknown basis name.
		return basisName == null ? null : owner.getFactory().getType(basisName);
	}

	public synchronized Type getValueType() {
		if (componentType == null) {
			componentType = new DynamicComponentType(this);
		}
		return componentType;
	}

	public boolean isComponent() {
		return true;
	}

	public boolean isInstance() {
		return true;
	}

	public Attribute[] getAttributes() {
		return parts.values().toArray(new Attribute[parts.size()]);
	}

	public Attribute getAttribute(String name) {
		Attribute res = parts.get(name);
		int dot = name.indexOf('.');
		// Splits at the first dot only when the whole name is no part: a.b.c finds part a, which,
		// if a component, resolves b.c; a reference part is not followed.
		if (res == null && dot > 0) {
			Attribute head = parts.get(name.substring(0, dot));
			if (head instanceof ComponentAttribute) {
				res = ((ComponentAttribute) head).getAttribute(name.substring(dot + 1));
			}
		}
		return res;
	}

	public void collectValueAttributes(List<DynamicAttribute> res) {
		for (DynamicAttribute part : parts.values()) {
			part.collectValueAttributes(res);
		}
	}

	/** The value is a view of the component's columns; setting it copies the parts of the same name. */
	public Value getValue(Instance in) {
		if (!(in instanceof DynamicInstance)) {
			return null;
		}
		final DynamicInstance holder = (DynamicInstance) in;
		return new Value() {
			public Object get() {
				// A new ComponentInstance at each call, over the same holder.
				return new ComponentInstance((DynamicComponentType) getValueType(), holder);
			}

			public void set(Object value) {
				// A value that is no instance is ignored; null clears every part.
				if (value != null && !(value instanceof Instance)) {
					return;
				}
				for (DynamicAttribute part : parts.values()) {
					Object v = null;
					if (value != null) {
						Instance source = (Instance) value;
						// Source values are matched by part name; a part the source lacks is set
						// to null.
						Attribute from = source.getType().getAttribute(part.getName());
						v = from == null || from.getValue(source) == null ? null : from.getValue(source).get();
					}
					// The part's own setter converts numbers to its value class.
					part.getValue(holder).set(v);
				}
			}
		};
	}
}
