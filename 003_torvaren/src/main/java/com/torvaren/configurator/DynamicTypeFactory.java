/*
 * Reads the schema file once, on the first getInstance, under the class lock, registering the
 * built-in Type and Instance types and then one type per type element. All types are registered
 * before any is built, because build looks up super types by name. Names must be unique; getType
 * throws on an unknown name, while findType returns null. The static helpers children and
 * annotations read the DOM elements for types and attributes.
 */
package com.torvaren.configurator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.configurator.Type;
import org.configurator.TypeFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The types of the schema file {@code /schema.xml}, read once at start.
 * <p>The file holds {@code <type id name table super>} elements with {@code <annotation>},
 * {@code <attribute>} and {@code <predicate>} children.
 */
public class DynamicTypeFactory extends TypeFactory {

	public static final String SCHEMA = "/schema.xml";

	/** Name of the root type: every stored instance is one. */
	public static final String ROOT = "Instance";

	/** Name of the type of the type definitions (class 0). */
	public static final String META = "Type";

	private static DynamicTypeFactory instance;

	private final Map<String, DynamicType> types = new LinkedHashMap<String, DynamicType>();

	private DynamicTypeFactory(Document schema) {
		// The built-ins get ids 0 and -1 and have neither table nor element.
		add(new DynamicType(this, 0L, META, null, null, null));
		add(new DynamicType(this, -1L, ROOT, null, null, null));
		// getElementsByTagName matches type elements at any depth, not only direct children of the
		// root.
		NodeList list = schema.getDocumentElement().getElementsByTagName("type");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// getAttribute returns an empty string when the attribute is absent, so a missing or
			// empty table means the type is not stored.
			String table = e.getAttribute("table");
			// A missing id reaches Long.valueOf as an empty string and throws
			// NumberFormatException, which getInstance passes on unchanged.
			add(new DynamicType(this, Long.valueOf(e.getAttribute("id")), e.getAttribute("name"),
					e.hasAttribute("super") ? e.getAttribute("super") : null, table.length() == 0 ? null : table, e));
		}
		for (DynamicType t : types.values()) {
			t.build();
		}
	}

	private void add(DynamicType type) {
		// put returns the earlier type of that name, so a duplicate, even a schema type named Type
		// or Instance, fails.
		if (types.put(type.getName(), type) != null) {
			throw new IllegalStateException("The schema names the type twice: " + type.getName());
		}
	}

	public static synchronized DynamicTypeFactory getInstance() {
		// When loading fails, instance stays null and the next call tries again.
		if (instance == null) {
			try {
				InputStream in = DynamicTypeFactory.class.getResourceAsStream(SCHEMA);
				if (in == null) {
					throw new IllegalStateException("No schema file " + SCHEMA + " on the classpath");
				}
				try {
					instance = new DynamicTypeFactory(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
				} finally {
					// Closes the stream even when parsing fails.
					in.close();
				}
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("The schema file " + SCHEMA + " cannot be read", e);
			}
		}
		return instance;
	}

	public Type getType(String name) {
		DynamicType type = types.get(name);
		if (type == null) {
			throw new IllegalArgumentException("Unknown type: " + name);
		}
		return type;
	}

	public DynamicType findType(String name) {
		return name == null ? null : types.get(name);
	}

	public Type[] getTypes() {
		return types.values().toArray(new Type[types.size()]);
	}

	/** Types kept in their own table. */
	public List<DynamicType> getStoredTypes() {
		// Built at each call, in schema order; the built-ins never appear, having no table.
		List<DynamicType> res = new ArrayList<DynamicType>();
		for (DynamicType t : types.values()) {
			if (t.getTable() != null) {
				res.add(t);
			}
		}
		return res;
	}

	/** Child elements of the given name. */
	public static List<Element> children(Element parent, String name) {
		List<Element> res = new ArrayList<Element>();
		// A null parent gives an empty list rather than an error.
		if (parent == null) {
			return res;
		}
		// Only direct children, matched by node name.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				res.add((Element) n);
			}
		}
		return res;
	}

	/** The {@code <annotation name>} children of an element: name to values. */
	public static Map<String, String[]> annotations(Element parent) {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (Element a : children(parent, "annotation")) {
			// Repeated names collect their trimmed texts in order, so two sortIndex annotations
			// give an array of two.
			List<String> values = map.get(a.getAttribute("name"));
			if (values == null) {
				values = new ArrayList<String>();
				map.put(a.getAttribute("name"), values);
			}
			values.add(a.getTextContent().trim());
		}
		Map<String, String[]> res = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> e : map.entrySet()) {
			res.put(e.getKey(), e.getValue().toArray(new String[e.getValue().size()]));
		}
		return res;
	}
}
