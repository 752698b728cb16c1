/*
 * Describes one schema type for the generic configurator: the factory registers every type first
 * and then calls build, which copies the attribute and predicate elements of the whole super chain
 * into this type. Attribute lookup tries simple names, then cached paths, and otherwise splits a
 * dotted name and resolves it through components or references, caching each hit. Instances are
 * loaded through the current Hibernate session under the root entity name. Queries are made as
 * DynamicPredicate objects, either by example or from a named definition.
 */
package com.torvaren.configurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.Predicate;
import org.configurator.type.PredictableType;
import org.hibernate.Session;
import org.w3c.dom.Element;

import com.torvaren.configurator.attribute.DynamicAttribute;
import com.torvaren.configurator.attribute.PathAttribute;
import com.torvaren.configurator.context.SessionContext;

/**
 * A type of the schema file. Its attributes are its own and its super types' ones; a type with a table
 * is kept by Hibernate in that table, joined to the table {@code Instance(id, class, updated)}.
 */
public class DynamicType implements PredictableType<Instance> {

	/**
	 * Super types, referenced types and the Type meta type are looked up in this factory by name
	 * at each call, so it must hold them before they are asked for.
	 */
	private final DynamicTypeFactory factory;

	/**
	 * Value the class pseudo attribute returns for this type's instances, and the id given to the
	 * Type instance.
	 */
	private final Long id;

	private final String name;

	private final String superName;

	/**
	 * Null when the type has no rows of its own; its predicates then gather the instances of its
	 * stored sub types.
	 */
	private final String table;

	/**
	 * Null for the built-in Type and Instance types, for which children() yields empty lists, so
	 * build finds nothing to read.
	 */
	private final Element element;

	/**
	 * Empty until build replaces it with the element's own annotations.
	 */
	private Map<String, String[]> annotations = Collections.emptyMap();

	/** Attributes by simple name, in declaration order, the super types' first. */
	private final Map<String, DynamicAttribute> attributes = new LinkedHashMap<String, DynamicAttribute>();

	/** Attributes found by a dotted path. */
	private final Map<String, Attribute> paths = new ConcurrentHashMap<String, Attribute>();

	/**
	 * A sub type's predicate of the same name replaces the inherited one, because the lineage is
	 * read root first.
	 */
	private final Map<String, DynamicPredicate.Definition> predicates = new HashMap<String, DynamicPredicate.Definition>();

	/**
	 * Copied by each DynamicPredicate when it is made, so a change affects only predicates made
	 * afterwards.
	 */
	private volatile int pageSize = 10;

	/**
	 * Made on first use, under the method's lock.
	 */
	private Instance typeInstance;

	DynamicType(DynamicTypeFactory factory, Long id, String name, String superName, String table, Element element) {
		this.factory = factory;
		this.id = id;
		this.name = name;
		this.superName = superName;
		this.table = table;
		this.element = element;
	}

	/** Reads the attributes, annotations and predicates of the type and of its super types. */
	void build() {
		// Only this element's own annotations; inherited ones are found by getAnnotation(key,
		// true) walking the super chain.
		annotations = DynamicTypeFactory.annotations(element);
		// An unknown super name stops the factory's start-up.
		if (superName != null && getSuperType() == null) {
			throw new IllegalStateException("Unknown super type " + superName + " of " + name);
		}
		// The class pseudo attribute is listed by getAttributes; id goes only into paths, so
		// getAttribute finds it but getAttributes does not list it.
		attributes.put(DynamicAttribute.CLASS, new DynamicAttribute(this, DynamicAttribute.CLASS));
		paths.put(DynamicAttribute.ID, new DynamicAttribute(this, DynamicAttribute.ID)); // Util.get(in, "id"), not listed
		// For A <- B <- C, building C gives [A, B, C], so a sub type's element replaces the
		// inherited attribute of that name, keeping its first place in the map's order and
		// receiving it as overridden.
		LinkedList<DynamicType> lineage = new LinkedList<DynamicType>();
		for (DynamicType t = this; t != null; t = (DynamicType) t.getSuperType()) {
			lineage.addFirst(t);
		}
		for (DynamicType t : lineage) {
			for (Element e : DynamicTypeFactory.children(t.element, "attribute")) {
				String attrName = e.getAttribute("name");
				// Owner is this type, not t, so inherited attributes are rebuilt for each type and
				// isAvailable accepts them.
				attributes.put(attrName, DynamicAttribute.create(this, null, e, attributes.get(attrName)));
			}
			for (Element e : DynamicTypeFactory.children(t.element, "predicate")) {
				predicates.put(e.getAttribute("name"), new DynamicPredicate.Definition(e));
			}
		}
	}

	public DynamicTypeFactory getFactory() {
		return factory;
	}

	public Long id() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Table of the type's values, null when its instances are not stored. */
	public String getTable() {
		return table;
	}

	public Type getSuperType() {
		return factory.findType(superName);
	}

	/** Whether this type is the given one or one of its sub types. */
	public boolean isKindOf(Type type) {
		// Every type counts as a kind of the root type, found by name, even though super chains do
		// not lead to it.
		if (DynamicTypeFactory.ROOT.equals(type.getName())) {
			return true;
		}
		// Compares by identity along the super chain, this type included.
		for (Type t = this; t != null; t = t.getSuperType()) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	public boolean isComponent() {
		return false;
	}

	/** The stored definition of this type: an instance of the type {@code Type} whose id is the type id. */
	public synchronized Instance getTypeInstance() {
		if (typeInstance == null) {
			DynamicInstance in = new DynamicInstance((DynamicType) factory.getType(DynamicTypeFactory.META));
			in.set(id);
			typeInstance = in;
		}
		return typeInstance;
	}

	public Instance newInstance() {
		return new DynamicInstance(this);
	}

	public Instance getInstance(Long id) {
		if (id == null) {
			return null;
		}
		// Loaded under the root entity name, so the id of any stored sub type resolves; the object
		// is returned only if it is of this type or a sub type and reread(true) returns true, else
		// null.
		Session session = SessionContext.currentSession();
		Object o = session.get(DynamicTypeFactory.ROOT, id);
		if (o instanceof DynamicInstance && ((DynamicInstance) o).getType().isKindOf(this) && ((DynamicInstance) o).reread(true)) {
			return (Instance) o;
		}
		return null;
	}

	public Collection<Instance> getInstances() {
		// Uses a fresh instance as the example, so the default predicate compares only the values
		// set in it.
		return filterByExample(newInstance()).getInstances();
	}

	public Attribute[] getAttributes() {
		return attributes.values().toArray(new Attribute[attributes.size()]);
	}

	/** Attributes holding a simple value or a reference, component parts included. */
	public List<DynamicAttribute> getValueAttributes() {
		// Components add their parts; multiple and pseudo attributes add nothing, having no
		// property.
		List<DynamicAttribute> res = new ArrayList<DynamicAttribute>();
		for (DynamicAttribute a : attributes.values()) {
			a.collectValueAttributes(res);
		}
		return res;
	}

	public Attribute getAttribute(String name) {
		if (name == null) {
			return null;
		}
		Attribute attr = attributes.get(name);
		if (attr == null) {
			attr = paths.get(name);
		}
		// For declaration.currencyExchangeUSD, the head declaration is resolved recursively and
		// the rest, which may hold further dots, is resolved in the component or in the referenced
		// type.
		int dot = name.indexOf('.');
		if (attr != null || dot < 0) {
			return attr;
		}
		Attribute head = getAttribute(name.substring(0, dot));
		String rest = name.substring(dot + 1);
		if (head == null) {
			return null;
		}
		if (head.isComponent()) {
			attr = ((ComponentAttribute) head).getAttribute(rest);
		} else if (head.isInstance() && head.getValueType() != null) {
			Attribute target = head.getValueType().getAttribute(rest);
			if (target != null) {
				attr = new PathAttribute(this, (DynamicAttribute) head, rest, (DynamicAttribute) target);
			}
		}
		// Only hits are cached, so an unknown name is worked out again at each call.
		if (attr != null) {
			paths.put(name, attr);
		}
		return attr;
	}

	@SuppressWarnings("unchecked")
	public <T> Attribute<Collection<T>> getMultipleAttribute(Class<T> elementClass, String name) {
		Attribute attr = getAttribute(name);
		return attr != null && attr.isMultiple() ? attr : null;
	}

	public boolean isAvailable(Attribute attr) {
		// Holds for inherited attributes too, since build makes them with this type as owner.
		return attr instanceof DynamicAttribute && ((DynamicAttribute) attr).getOwner() == this;
	}

	public String[] getAnnotation(String key) {
		return annotations.get(key);
	}

	public String[] getAnnotation(String key, boolean inherit) {
		String[] res = annotations.get(key);
		// Goes up the super chain only when this type has no value for the key.
		if (res == null && inherit && getSuperType() != null) {
			res = getSuperType().getAnnotation(key, true);
		}
		return res;
	}

	public Predicate filterByExample(Instance example) {
		return new DynamicPredicate(this, null, example, null);
	}

	public Predicate filterByExample(String prefix, Instance example) {
		return filterByExample(prefix, example, null);
	}

	public Predicate filterByExample(String prefix, Instance example, Map<String, Object> params) {
		// A null or empty prefix gives the default predicate by example, with the parameters.
		if (prefix == null || prefix.length() == 0) {
			return new DynamicPredicate(this, null, example, params);
		}
		DynamicPredicate.Definition definition = predicates.get(prefix);
		// The name is unknown here but the example is of another predictable type: that type
		// builds the predicate, so it queries its own table.
		if (definition == null && example != null && example.getType() != this && example.getType() instanceof PredictableType) {
			// a type asked for the predicate of its example's type (Util.setInstanceAttrAddCode: a classifier row)
			return ((PredictableType) example.getType()).filterByExample(prefix, example, params);
		}
		// Null when no predicate of that name is defined.
		return definition == null ? null : new DynamicPredicate(this, definition, example, params);
	}

	public void setPageSize(int size) {
		pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String toString() {
		return name;
	}
}
