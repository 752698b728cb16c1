package com.torvaren.configurator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Value;
import org.configurator.collection.PageableCollection;
import org.configurator.type.Predicate;
import org.w3c.dom.Element;

import com.torvaren.configurator.attribute.DynamicAttribute;
import com.torvaren.configurator.collection.PageableInstanceCollection;
import com.torvaren.configurator.collection.PageableInstanceCollectionList;

/**
 * A predicate of a type bound to an example instance and named parameters.
 * <p>A named predicate of the schema is a list of HQL conditions over the attributes of the type
 * (alias {@code x}); a condition is used when every {@code :parameter} in it has a value, taken from
 * the parameters map or from the example's attribute of that name ({@code _} standing for {@code .}).
 * The default predicate asks every value set in the example to be equal, but {@code onDate} and {@code offDate}:
 * the rows valid on those dates.
 */
public class DynamicPredicate implements Predicate {

	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	/** A {@code <predicate name order>} element with its {@code <condition>} children. */
	static class Definition {

		private final List<String> conditions = new ArrayList<String>();

		private final String order;

		Definition(Element e) {
			for (Element c : DynamicTypeFactory.children(e, "condition")) {
				conditions.add(c.getTextContent().trim());
			}
			order = e.hasAttribute("order") ? e.getAttribute("order") : null;
		}
	}

	private final DynamicType type;

	private final Definition definition;

	private final Instance example;

	private final Map<String, Object> params;

	private final int pageSize;

	DynamicPredicate(DynamicType type, Definition definition, Instance example, Map<String, Object> params) {
		this.type = type;
		this.definition = definition;
		this.example = example;
		this.params = params;
		this.pageSize = type.getPageSize();
	}

	public PageableCollection<Instance> getInstances() {
		if (type.getTable() == null) {
			// a type without a table: the instances of its stored sub types, one after the other
			List<Instance> list = new ArrayList<Instance>();
			for (DynamicType t : type.getFactory().getStoredTypes()) {
				if (t.isKindOf(type)) {
					list.addAll(new DynamicPredicate(t, definition, example, params).getInstances());
				}
			}
			PageableInstanceCollectionList res = new PageableInstanceCollectionList(list.size(), list);
			res.setPageSize(pageSize);
			return res;
		}
		StringBuilder where = new StringBuilder();
		Map<String, Object> bound = new LinkedHashMap<String, Object>();
		if (definition == null) {
			for (DynamicAttribute attr : type.getValueAttributes()) {
				String p = attr.getProperty();
				Object value = value(p);
				if (value != null) { // the dates of validity: valid on them, as the OnOff predicates have it
					where.append(where.length() == 0 ? " where " : " and ").append("onDate".equals(p) ? "x.onDate <= :onDate"
							: "offDate".equals(p) ? "(x.offDate is null or x.offDate >= :offDate)" : "x." + p + " = :" + p);
					bound.put(p, value);
				}
			}
		} else {
			for (String condition : definition.conditions) {
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				Matcher m = PARAMETER.matcher(condition);
				while (m.find() && values != null) {
					Object value = value(m.group(1));
					if (value == null) {
						values = null;
					} else {
						values.put(m.group(1), value);
					}
				}
				if (values != null) {
					where.append(where.length() == 0 ? " where (" : " and (").append(condition).append(")");
					bound.putAll(values);
				}
			}
		}
		String order = definition != null && definition.order != null ? definition.order : "x.id";
		return new PageableInstanceCollection("from " + type.getName() + " x" + where, " order by " + order, bound, pageSize);
	}

	/** Value of a parameter: from the map, else from the example; an empty string is no value. */
	private Object value(String param) {
		Object value = null;
		String path = param.replace('_', '.');
		if (params != null && (params.containsKey(param) || params.containsKey(path))) {
			value = params.containsKey(param) ? params.get(param) : params.get(path);
		} else if (example != null) {
			Attribute attr = attribute(param);
			Value v = attr == null ? null : attr.getValue(example);
			value = v == null ? null : v.get();
		}
		return "".equals(value) ? null : value;
	}

	private Attribute attribute(String param) {
		Attribute attr = example.getType().getAttribute(param);
		return attr != null ? attr : example.getType().getAttribute(param.replace('_', '.'));
	}

	public Attribute[] getParameters() {
		if (definition == null) {
			List<DynamicAttribute> list = type.getValueAttributes();
			return list.toArray(new Attribute[list.size()]);
		}
		Set<Attribute> res = new LinkedHashSet<Attribute>();
		for (String condition : definition.conditions) {
			Matcher m = PARAMETER.matcher(condition);
			while (m.find()) {
				Attribute attr = type.getAttribute(m.group(1));
				if (attr == null) {
					attr = type.getAttribute(m.group(1).replace('_', '.'));
				}
				if (attr != null) {
					res.add(attr);
				}
			}
		}
		return res.toArray(new Attribute[res.size()]);
	}
}
