package com.torvaren.configurator.attribute;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.Value;
import org.configurator.attribute.ValueAttribute;
import org.w3c.dom.Element;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.DynamicType;
import com.torvaren.configurator.DynamicTypeFactory;

/**
 * An attribute of the schema holding a simple value (class String, Double, Float, Short, Integer,
 * Long, Boolean or Date) or, with {@code type=}, a reference to an instance of that type.
 * The pseudo attribute {@code class} gives the id of the instance's type, {@code id} the instance's own id.
 */
public class DynamicAttribute implements ValueAttribute {

	public static final String CLASS = "class";

	public static final String ID = "id";

	/** The type whose instances hold the value (for component parts: the component's owner). */
	protected final DynamicType owner;

	protected final String name;

	/** Key of the value in the instance and name of the Hibernate property; null when not kept. */
	protected final String property;

	protected final String column;

	/** The attribute of the same name of the super type, which this one overrides. */
	protected final DynamicAttribute overridden;

	private final Map<String, String[]> annotations;

	private final Class valueClass;

	private final int length;

	private final int scale;

	/** Referenced type, for a reference. */
	protected final String typeName;

	/** A pseudo attribute (class or id): read only, kept in no column of the type. */
	public DynamicAttribute(DynamicType owner, String name) {
		this(owner, name, null, null, Long.class, null);
	}

	protected DynamicAttribute(DynamicType owner, String name, String property, DynamicAttribute overridden, Class valueClass,
			Element e) {
		this.owner = owner;
		this.name = name;
		this.property = property;
		this.overridden = overridden;
		this.valueClass = valueClass;
		this.annotations = e == null ? Collections.<String, String[]>emptyMap() : DynamicTypeFactory.annotations(e);
		this.column = e != null && e.hasAttribute("column") ? e.getAttribute("column") : property;
		this.length = e != null && e.hasAttribute("length") ? Integer.parseInt(e.getAttribute("length")) : 0;
		this.scale = e != null && e.hasAttribute("scale") ? Integer.parseInt(e.getAttribute("scale")) : 0;
		this.typeName = e != null && e.hasAttribute("type") ? e.getAttribute("type") : null;
	}

	/** The attribute described by an {@code <attribute>} element of the schema. */
	public static DynamicAttribute create(DynamicType owner, DynamicComponentAttribute parent, Element e,
			DynamicAttribute overridden) {
		String property = (parent == null ? "" : parent.property + "_") + e.getAttribute("name");
		if (e.hasAttribute("multiple")) {
			return new MultipleValueAttribute(owner, overridden, e);
		}
		if (e.hasAttribute("basis") || !DynamicTypeFactory.children(e, "attribute").isEmpty()) {
			return new DynamicComponentAttribute(owner, property, overridden, e);
		}
		Class valueClass = Instance.class;
		if (!e.hasAttribute("type")) {
			String cls = e.getAttribute("class");
			valueClass = "Date".equals(cls) ? Date.class : forName("java.lang." + (cls.length() == 0 ? "String" : cls));
		}
		return new DynamicAttribute(owner, e.getAttribute("name"), property, overridden, valueClass, e);
	}

	private static Class forName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException("Unknown value class in the schema: " + name, ex);
		}
	}

	public DynamicType getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public String getProperty() {
		return property;
	}

	public String getColumn() {
		return column;
	}

	public Class getValueClass() {
		return valueClass;
	}

	public Type getValueType() {
		return typeName == null ? null : owner.getFactory().getType(typeName);
	}

	public boolean isComponent() {
		return false;
	}

	public boolean isInstance() {
		return typeName != null;
	}

	public boolean isMultiple() {
		return false;
	}

	public int getLength() {
		return length;
	}

	public int getScale() {
		return scale;
	}

	public String[] getAnnotation(String key) {
		return annotations.get(key);
	}

	public String[] getAnnotation(String key, boolean inherit) {
		String[] res = annotations.get(key);
		if (res == null && inherit && overridden != null) {
			res = overridden.getAnnotation(key, true);
		}
		return res;
	}

	/** Adds the attributes kept as columns: this one, or the parts of a component. */
	public void collectValueAttributes(List<DynamicAttribute> res) {
		if (property != null) {
			res.add(this);
		}
	}

	public Value getValue(Instance in) {
		if (!(in instanceof DynamicInstance)) {
			return null;
		}
		final DynamicInstance holder = (DynamicInstance) in;
		return new Value() {
			public Object get() {
				if (property == null) {
					return ID.equals(name) ? holder.id() : holder.getType().id();
				}
				return holder.getValues().get(property);
			}

			public void set(Object value) {
				if (property == null || (isInstance() && value != null && !(value instanceof Instance))) {
					return;
				}
				holder.getValues().put(property, convert(value));
			}
		};
	}

	/** A number of another class becomes a number of the attribute's class. */
	private Object convert(Object value) {
		if (!(value instanceof Number) || valueClass.isInstance(value)) {
			return value;
		}
		Number n = (Number) value;
		if (valueClass == Double.class) {
			return n.doubleValue();
		} else if (valueClass == Float.class) {
			return n.floatValue();
		} else if (valueClass == Short.class) {
			return n.shortValue();
		} else if (valueClass == Integer.class) {
			return n.intValue();
		} else if (valueClass == Long.class) {
			return n.longValue();
		}
		return value;
	}

	public String toString() {
		return owner.getName() + "." + name;
	}
}
