/*
 * Static helpers that read and write values on configurator instances by attribute path, build
 * readable attribute labels from type annotations, query dated classifier records by code, handle
 * dates and files, and gate features by values stored in the HTTP session. Most of the instance
 * helpers go through get and set, which resolve dotted paths one segment at a time and refuse
 * attributes that their type, or a component type's parent, marks unavailable. Classifier lookups
 * fill an example instance with a code and validity dates, then pass it to a named filter. The
 * feature gates read the user and settings objects from the session and throw or return false when
 * a check fails. The logger is the only static field, and the date, file and gate helpers keep no
 * state of their own between calls.
 */
package com.torvaren.customs.util;

import com.torvaren.configurator.AbstractInstance;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.Value;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.attribute.ValueAttribute;
import org.configurator.collection.PageableCollection;
import org.configurator.collection.PageableIterator;
import org.configurator.type.ComponentType;
import org.configurator.type.PredictableType;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public class Util implements Constants, PaymentConstants {
	
	/**
	 * Receives the ParseExceptions that the date helpers catch, logged with an empty message
	 * before each helper returns its fallback value.
	 */
	private static final Logger LOG = Logger.getLogger(Util.class);

	/**
	 * Returns the raw value at id, or null when either argument is null, the path cannot be
	 * resolved, or any step is unavailable. A direct attribute match is tried first, so an
	 * attribute whose own name contains dots wins over walking the path.
	 */
	public static Object get(Instance in, String id) {
		if (in == null || id == null)
			return null;

		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		if (attr != null && type.isAvailable(attr)) {
			// On a component type the attribute must also be available on the parent type.
			// Otherwise the value is hidden and null is returned.
			if (type.isComponent() && !((ComponentType) type).getParentType().isAvailable(attr)) {
				return null;
			} else if (!type.isComponent() && !type.isAvailable(attr)) {
				return null;
			}

			Value v = attr.getValue(in);
			if (v == null)
				return null;
			return v.get();
		} else {
			// For a dotted path such as "a.b.c", the first segment "a" is read and must hold an
			// Instance. The rest, "b.c", is then resolved on that instance by recursion, so each
			// level is checked for availability in turn.
			String[] props = id.split("\\.");

			if (props.length < 2)
				return null;

			String prop = props[0];
			Object object = get(in, prop);
			if (object != null && (object instanceof Instance)) {
				Instance i = (Instance) object;
				// Cuts off the first segment and the dot after it, which leaves the remaining path
				// for the nested instance.
				prop = id.substring(prop.getBytes().length + 1);
				return get(i, prop);
			} else
				return null;
		}
	}

	
	/**
	 * Returns zero, never null, when the value is missing or is not one of the five boxed numeric
	 * classes tested below. Any other class, a String for example, also gives zero.
	 */
	public static BigDecimal getBigDecimal(Instance in, String id) {
		BigDecimal res = BigDecimal.ZERO;
		Object value = Util.get(in, id);
		if(value != null){
			if(value instanceof Double)
				res = BigDecimal.valueOf((Double) value);
			else if(value instanceof Float)
				res = BigDecimal.valueOf((Float) value);
			else if(value instanceof Long)
				res = BigDecimal.valueOf((Long) value);
			else if(value instanceof Integer)
				res = BigDecimal.valueOf((Integer) value);
			else if(value instanceof Short)
				res = BigDecimal.valueOf((Short) value);
		}
		return res;
	}
	
	/**
	 * Rounds half up to the given scale. A stored Double 2.345 at scale 2 becomes 2.35, and a
	 * missing value becomes 0.00.
	 */
	public static BigDecimal getBigDecimal(Instance in, String id, int scale) {
		return getBigDecimal(in, id).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Uses the same path and availability rules as get but reports only whether the attribute can
	 * be reached. The final attribute's value may still be null when this returns true.
	 */
	public static boolean avalaible(Instance in, String id) {
		if (in == null || id == null)
			return false;

		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		if (attr != null && type.isAvailable(attr)) {
			if (type.isComponent() && !((ComponentType) type).getParentType().isAvailable(attr)) {
				return false;
			} else if (!type.isComponent() && !type.isAvailable(attr)) {
				return false;
			}

			return true;
		} else {
			String[] props = id.split("\\.");

			if (props.length < 2)
				return false;

			String prop = props[0];
			Object object = get(in, prop);
			if (object != null && (object instanceof Instance)) {
				Instance i = (Instance) object;
				prop = id.substring(prop.getBytes().length + 1);
				return avalaible(i, prop);
			} else
				return false;
		}
	}

	/**
	 * For a component attribute this returns its basis type instead of the declared value type, so
	 * callers get the type that the component's own attributes live on.
	 */
	public static Type getValueType(Attribute attr) {
		if (attr == null)
			return null;

		if (attr.isComponent()) {
			return ((ComponentAttribute) attr).getBasisType();
		}

		return attr.getValueType();
	}

	/**
	 * Returns the first value of a type-level annotation, or null when the type is null or the
	 * annotation has no values.
	 */
	public static String getFirstValueOfMeta(Type type, String name) {
		String[] values = getAllValuesOfMeta(type, name);
		if (values != null && values.length > 0)
			return values[0];
		return null;
	}

	/**
	 * Same as above, but reads the annotation from the named attribute of the type.
	 */
	public static String getFirstValueOfMeta(Type type, String attrName, String metaName) {
		String[] values = getAllValuesOfMeta(type, attrName, metaName);
		if (values != null && values.length > 0)
			return values[0];
		return null;
	}

	public static String[] getAllValuesOfMeta(Type type, String name) {
		if (type == null)
			return null;
		return type.getAnnotation(name);
	}

	/**
	 * Returns null when the attribute is unknown or unavailable, so callers cannot tell that case
	 * apart from an attribute that simply lacks the annotation.
	 */
	public static String[] getAllValuesOfMeta(Type type, String attrName, String metaName) {
		if (type == null)
			return null;
		Attribute attr = type.getAttribute(attrName);
		if (attr != null && type.isAvailable(attr)) {
			return attr.getAnnotation(metaName);
		}
		return null;
	}

	/**
	 * Builds a label for an indexed path such as "items[2].weight". Each bracketed segment picks
	 * the element at that zero-based position from the named collection. The last segment is
	 * labelled through getNameAttribute, with the graph annotation appended in parentheses when it
	 * is present. A null instance, a collection that is too short, or no segments at all return
	 * the literal "inner error" marker.
	 */
	@SuppressWarnings("unchecked")
	public static String getFullNameAttribute(Instance instance, String attribute) {
		if (instance == null) {
			return "inner error";
		}
		// The split on a closing bracket plus any dots turns "items[2].weight" into "items[2" and
		// "weight", so each inner segment keeps its name and opening bracket.
		String[] attributes = attribute.split("](\\.)*");
		Instance current = instance;
		Collection<Instance> inst;
		if (attributes.length > 0) {
			for (int i = 0; i < attributes.length - 1; i++) {
				int j = attributes[i].indexOf('[');
				inst = (Collection) get(current, attributes[i].substring(0, j));

				// Index 2 steps the iterator three times: remaining goes 2, 1, 0 and the loop
				// breaks on the third element, leaving it in current. A collection with fewer
				// elements ends with remaining above zero.
				int remaining = Short.parseShort(attributes[i].substring(j + 1));
				Iterator<Instance> iter = inst.iterator();
				for (; remaining > -1 && iter.hasNext(); remaining--) {
					current = (Instance) iter.next();
					if (remaining == 0)
						break;
				}
				if (remaining != 0) {
					return "inner error";
				}
			}
			// A last segment without a bracket is an attribute of the element reached so far, and
			// it is labelled together with its graph number.
			String last = attributes[attributes.length - 1];
			int j;
			if ((j = last.indexOf('[')) == -1) {
				String graph = getGraphAttribute(current, last);
				return getNameAttribute(current, last) + ("".equals(graph) ? "" : "(графа " + graph + ")");
			}
			// A path that ends in a bracket, such as "items[2]", labels the selected element
			// itself, so the name and graph lookups below get an empty attribute path.
			j = last.indexOf('[');
			inst = (Collection) get(current, last.substring(0, j));

			int remaining = Short.parseShort(last.substring(j + 1));
			Iterator<Instance> iter = inst.iterator();
			for (; remaining > -1 && iter.hasNext(); remaining--) {
				current = (Instance) iter.next();
				if (remaining == 0)
					break;
			}
			if (remaining != 0) {
				return "inner error";
			}
			String graph = getGraphAttribute(current, "");
			return getNameAttribute(current, "") + ("".equals(graph) ? "" : "(графа " + graph + ")");
		} else {
			return "inner error";
		}
	}

	/**
	 * Joins the name annotations of every prefix of a dotted path on the instance's type. The
	 * innermost name comes first, each one lowercased and followed by a space. For "goods.weight"
	 * with names Goods and Weight the result is "weight goods ". When the path cannot be resolved
	 * at any step, the attribute path itself is returned unchanged.
	 */
	public static String getNameAttribute(Instance instance, String attribute) {

		String annotation = "";

		if (instance == null)
			return attribute;

		Type type = instance.getType();

		if (type == null)
			return attribute;

		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for (int i = 0; i < attributes.length; i++) {
			attrs = attrs + (i == 0 ? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return attribute;
			}
			if (attr == null)
				return attribute;

			// Only the last segment may fall back to its description annotation when it has no
			// name.
			String str = getAnnotation(attr, i == attributes.length - 1);

			if (!"".equals(str)) {
				annotation = str.toLowerCase() + " " + annotation;
			}
		}
		// When the path ends on a component, the whole label is replaced by the component's
		// description, which lists its sub-attributes.
		if (attr != null && attr.isComponent()) {
			annotation = getComponentDescription((ComponentAttribute) attr).toLowerCase();
		}

		return annotation;
	}

	/**
	 * Puts the labels of the sub-attributes in front of the component's own name. With one
	 * sub-attribute A this gives "A Name". With three, A, B and C, it gives "A, B и C Name":
	 * commas between the earlier labels and the literal conjunction before the last one.
	 */
	public static String getComponentDescription(ComponentAttribute attr) {
		List<String> list = new ArrayList<String>();

		String result = getAnnotation(attr, false);

		for (Attribute item : attr.getAttributes()) {
			list.add(getAnnotation(item, true));
		}

		if (list.size() == 1) {
			result = list.get(0) + " " + result;
		}
		if (list.size() > 1) {
			Iterator<String> it = list.iterator();
			String res = it.next();
			while (it.hasNext()) {
				String s = it.next();
				// A hasNext check after taking s tells whether s is the last label, which is the
				// one that gets the conjunction instead of a comma.
				if (it.hasNext())
					res = res + ", " + s;
				else
					res = res + " и " + s;
			}
			result = res + " " + result;
		}
		return result;
	}

	/**
	 * Reads the first name annotation. When there is none, the description is used only if
	 * description is true, and otherwise the result is an empty string, never null.
	 */
	private static String getAnnotation(Attribute attr, boolean description) {
		String[] annotation = attr.getAnnotation("name", true);
		if (annotation == null || annotation.length == 0) {
			if (description) {
				annotation = attr.getAnnotation("description", true);
				if (annotation == null || annotation.length == 0) {
					return "";
				} else {
					return annotation[0];
				}
			}
			return "";
		}
		return annotation[0];
	}

	/**
	 * Walks the prefixes of the dotted path like getNameAttribute does. The graph annotation of
	 * the deepest prefix that has one wins. If a prefix is unknown, the value found so far is
	 * returned, or an empty string.
	 */
	public static String getGraphAttribute(Instance instance, String attribute) {
		String graph = "";

		if (instance == null)
			return graph;

		Type type = instance.getType();

		if (type == null)
			return graph;

		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for (int i = 0; i < attributes.length; i++) {
			attrs = attrs + (i == 0 ? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return graph;
			}
			if (attr == null)
				return graph;
			String[] annotation = attr.getAnnotation("graph");
			if (annotation != null && annotation.length > 0) {
				graph = annotation[0];
			}
		}
		return graph;
	}

	/**
	 * Same prefix walk as getGraphAttribute, but it collects the rule annotation.
	 */
	public static String getRuleAttribute(Instance instance, String attribute) {
		String rule = "";

		if (instance == null)
			return rule;

		Type type = instance.getType();

		if (type == null)
			return rule;

		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for (int i = 0; i < attributes.length; i++) {
			attrs = attrs + (i == 0 ? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return rule;
			}
			if (attr == null)
				return rule;
			String[] annotation = attr.getAnnotation("rule");
			if (annotation != null && annotation.length > 0) {
				rule = annotation[0];
			}
		}
		return rule;
	}

	// -1: unknown type, -2: the identifier attribute
	public static int getSQLType(Instance in, String id) {

		// The check for "id" ignores case, so "ID" also returns -2 before the type is consulted.
		if (in == null || id == null)
			return -1;

		if (id.equalsIgnoreCase("id"))
			return -2;

		Type type = in.getType();

		Attribute attr = type.getAttribute(id);
		if (attr == null)
			return -1;

		// Matches the attribute's value class by its fully qualified name against eight boxed and
		// library classes. Any other class falls through to -1.
		String name = attr.getValueClass().getName();
		if (name.equals(Date.class.getName()))
			return java.sql.Types.DATE;

		if (name.equals(Double.class.getName()))
			return java.sql.Types.DOUBLE;

		if (name.equals(Short.class.getName()))
			return java.sql.Types.SMALLINT;

		if (name.equals(Boolean.class.getName()))
			return java.sql.Types.BOOLEAN;

		if (name.equals(Float.class.getName()))
			return java.sql.Types.FLOAT;

		if (name.equals(Integer.class.getName()))
			return java.sql.Types.INTEGER;

		if (name.equals(Long.class.getName()))
			return java.sql.Types.BIGINT;

		if (name.equals(String.class.getName()))
			return java.sql.Types.VARCHAR;

		return -1;
	}

	/**
	 * Finds the first attribute whose name matches id ignoring case, then maps its exact name
	 * through getSQLType.
	 */
	public static int getSQLTypeIgnoreCase(Instance in, String id) {

		if (in == null || id == null)
			return -1;

		if (id.equalsIgnoreCase("id"))
			return -2;

		Type type = in.getType();
		for (Attribute attr : type.getAttributes()) {
			if (attr.getName().equalsIgnoreCase(id))
				return getSQLType(in, attr.getName());
		}
		return -1;
	}

	/**
	 * Writes obj to the attribute and silently does nothing when the attribute is unknown,
	 * unavailable, or has no Value holder. Unlike get, this does not resolve dotted paths by
	 * walking nested instances, so the full id must be known to the type itself.
	 */
	public static void set(Instance in, Object obj, String id) {

		if (in == null || id == null)
			return;

		Type type = in.getType();

		Attribute attr = type.getAttribute(id);
		if (attr == null)
			return;

		if (type.isComponent() && !((ComponentType) type).getParentType().isAvailable(attr)) {
			return;
		} else if (!type.isComponent() && !type.isAvailable(attr)) {
			return;
		}

		Value v = attr.getValue(in);
		if (v == null)
			return;

		v.set(obj);
	}

	/**
	 * Behaves like set, but a String value longer than maxSizeString is cut to that many
	 * characters first. "ABCDEF" with a limit of 4 is stored as "ABCD". A limit of zero turns
	 * truncation off.
	 */
	public static void setStringFromVDT(Instance in, Object obj, String id, int maxSizeString) {

		if (in == null || id == null)
			return;

		Type type = in.getType();

		Attribute attr = type.getAttribute(id);
		if (attr == null)
			return;

		if (type.isComponent() && !((ComponentType) type).getParentType().isAvailable(attr)) {
			return;
		} else if (!type.isComponent() && !type.isAvailable(attr)) {
			return;
		}

		Value v = attr.getValue(in);
		if (v == null)
			return;

		if (obj != null && maxSizeString != 0 && obj.getClass().toString().contains("java.lang.String")) {
			String data = obj.toString();
			if (data.length() > maxSizeString) {
				data = data.substring(0, maxSizeString);

			}
			obj = data;
		}
		v.set(obj);
	}

	/**
	 * Only the first attribute whose name matches ignoring case is written. Later matches are
	 * ignored.
	 */
	public static void setIgnoreCase(Instance in, Object obj, String id) {
		if (in == null || id == null)
			return;

		Type type = in.getType();
		for (Attribute attr : type.getAttributes()) {
			if (attr.getName().equalsIgnoreCase(id)) {
				set(in, obj, attr.getName());
				return;
			}
		}
		return;
	}

	/**
	 * Copies scalar attributes and also copies the id.
	 */
	public static Instance copy(Instance source, Instance dest) {
		return copy(source, dest, true);
	}

	/**
	 * Copies every directly held scalar attribute through get and set. Components, instance
	 * references, multi-valued attributes and the attribute named "class" are skipped. Copying the
	 * id requires dest to be an AbstractInstance, because of the cast. The same dest object is
	 * returned.
	 */
	public static Instance copy(Instance source, Instance dest, boolean isCopyId) {
		Type type = source.getType();
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].isComponent() || attrs[i].isInstance() || attrs[i].isMultiple())
				continue;
			String name = attrs[i].getName();
			if ("class".equals(name))
				continue;
			Util.set(dest, Util.get(source, name), name);
		}
		if (isCopyId) {
			((AbstractInstance) dest).set(source.id());
		}
		return dest;
	}

	/**
	 * Never copies the id. Beyond the scalar attributes copied by copy, it goes one level into
	 * each component and copies that component's scalar sub-attributes through paths of the form
	 * "component.sub".
	 */
	public static Instance copyWithoutRef(Instance source, Instance dest) {
		Type type = source.getType();
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].isComponent() || attrs[i].isInstance() || attrs[i].isMultiple()) {
				if (attrs[i].isComponent()) {
					ComponentAttribute ca = (ComponentAttribute) attrs[i];

					for (Attribute a : ca.getAttributes()) {
						if (a.isComponent() || a.isInstance() || a.isMultiple())
							continue;
						set(dest, get(source, ca.getName() + '.' + a.getName()), ca.getName() + '.' + a.getName());
					}
				}

				continue;
			}
			String name = attrs[i].getName();
			if ("class".equals(name))
				continue;
			set(dest, get(source, name), name);
		}
		return dest;
	}

	/**
	 * Returns an empty string, never null, when the instance, id or attribute is missing.
	 */
	public static String getSimpleDescription(Instance in, String id) {
		if (in == null || id == null)
			return "";
		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		return getSimpleDescription(attr);
	}

	public static String getSimpleDescription(Attribute attr) {
		if (attr != null) {
			String[] meta = attr.getAnnotation("description");
			if (meta != null && meta.length > 0) {
				return meta[0];
			}
		}
		return "";
	}

	/**
	 * Cuts value to the attribute's declared length. With length 5, "ABCDEFG" becomes "ABCDE". It
	 * returns null for a null instance or value or an unknown attribute, and throws when the
	 * attribute does not carry a length, that is, when it is not a ValueAttribute.
	 */
	public static String truncate(Instance in, String value, String name) {
		if (in == null || value == null) {
			return null;
		}

		Type type = in.getType();
		Attribute at = type.getAttribute(name);
		if (at == null) {
			return null;
		}
		if (!(at instanceof ValueAttribute)) {
			throw new IllegalArgumentException("Not valid attribute name = " + name);
		}
		ValueAttribute attr = (ValueAttribute) type.getAttribute(name);
		int len = attr.getLength();
		if (value.length() > len) {
			value = value.substring(0, len);
		}
		return value;
	}

	public static boolean instanceOf(Instance instance, String type) {
		if (instance == null || type == null)
			return false;
		return instanceOfImpl(instance.getType(), type);
	}

	/**
	 * Compares names exactly, first against the type itself and then up the supertype chain until
	 * a match is found or the chain ends.
	 */
	public static boolean instanceOfImpl(Type type, String name) {
		if (type == null || name == null)
			return false;

		String typeName = type.getName();

		if (typeName.equals(name))
			return true;

		if (type.getSuperType() != null)
			return instanceOfImpl(type.getSuperType(), name);
		else
			return false;
	}

	/**
	 * The type must not be null. Unknown attributes count as unavailable.
	 */
	public static boolean isAvailable(Type type, String id) {
		if (type.getAttribute(id) == null)
			return false;
		return type.isAvailable(type.getAttribute(id));
	}

	/**
	 * Returns null for attributes that are unknown or unavailable. Unlike getValueType, components
	 * are not mapped to their basis type here.
	 */
	public static Type getAttributeType(Type parent, String attrName) {
		Attribute attribute = parent.getAttribute(attrName);
		if (attribute != null && parent.isAvailable(attribute)) {
			return attribute.getValueType();
		}
		return null;
	}

	/**
	 * The cast is unchecked, so an attribute that holds something other than a Collection fails
	 * when the result is first used, not here.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Instance> getCollection(Instance in, String name) {
		return (Collection<Instance>) Util.get(in, name);
	}

	/**
	 * A missing collection counts as size zero.
	 */
	@SuppressWarnings("unchecked")
	public static int getCollectionSize(Instance in, String name) {
		Collection<Instance> col = getCollection(in, name);
		return col != null ? col.size() : 0;
	}

	public static boolean isCollectionEmpty(Instance in, String name) {
		Collection<Instance> col = getCollection(in, name);
		return col == null || col.size() == 0;
	}

	/**
	 * Returns the zero-based position of the first element equal to obj, or -1. A null obj matches
	 * the first null element.
	 */
	@SuppressWarnings("unchecked")
	public static int indexOf(Collection col, Object obj) {
		int index = 0;
		if (obj == null) {
			for (Object object : col) {
				if (object == null)
					return index;
				index++;
			}
		} else {
			for (Object object : col) {
				if (obj.equals(object))
					return index;
				index++;
			}
		}
		return -1;
	}

	/**
	 * Returns midnight, in the JVM default zone, of the calendar date currently in force at GMT+3.
	 * The date string is formatted at GMT+3 and then parsed back in the default zone, so at 22:30
	 * UTC the result is midnight of the next day. On a parse failure it logs and falls back to the
	 * current instant.
	 */
	public static Date getCurrentDate() {
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			formatter.setTimeZone(tz);
			Calendar calendar = new GregorianCalendar(tz);
			String formatted = formatter.format(calendar.getTime());
			// The zone switch between format and parse is what moves the GMT+3 date into the
			// default zone. Without it the parse would give back midnight at GMT+3.
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.parse(formatted);
		} catch (ParseException ex) {
			LOG.error("", ex);
			return new Date();
		}
	}

	/**
	 * Gives the wall-clock time at GMT+3, read as a time in the default zone, with seconds kept
	 * and milliseconds dropped.
	 */
	public static Date getCurrentDateTime() {
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			formatter.setTimeZone(tz);
			Calendar calendar = new GregorianCalendar(tz);
			String formatted = formatter.format(calendar.getTime());
			formatter.setTimeZone(TimeZone.getDefault());
			return formatter.parse(formatted);
		} catch (ParseException ex) {
			LOG.error("", ex);
			return new Date();
		}
	}

	/**
	 * True when curr is on or after the start of on's day and, when off is set, not after the
	 * start of off's day. A null off means no upper bound. A null on or null curr gives false, and
	 * a parse failure gives true.
	 */
	public static boolean between(Date on, Date curr, Date off) {
		if (on != null && curr != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				// The format and parse round trip cuts a bound to midnight in the default zone.
				// curr keeps its time of day.
				on = sdf.parse(sdf.format(on));
				if (on.getTime() > curr.getTime()) {
					return false;
				} else if (off == null) {
					return true;
				} else {
					off = sdf.parse(sdf.format(off));
					if (off.getTime() >= curr.getTime()) {
						return true;
					} else {
						return false;
					}
				}
			} catch (ParseException ex) {
				LOG.error("", ex);
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Parses day.month.year text. Null, empty or unparseable input gives null.
	 */
	public static Date getDate(String str) {
		return parseStringToDateTime(str, "dd.MM.yyyy");
	}
	
	/**
	 * Returns null for empty input or when the text does not match the format. The parse error is
	 * logged, not thrown.
	 */
	public static Date parseStringToDateTime(String value, String format) {
		if (StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.parse(value);
		} catch (ParseException ex) {
			LOG.error("", ex);
			return null;
		}
	}

	/**
	 * Counts days inclusively. Equal dates give 1, and date1 two days after date2 gives 3. Both
	 * are treated as whole days only after the truncating integer division, so a partial day does
	 * not count.
	 */
	public static int getDaysCountBetweenTwoDates(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return 0;
		}
		long millesecDifference = date1.getTime() - date2.getTime();
		long days = millesecDifference / (1000 * 60 * 60 * 24);
		return (int) days + 1;
	}

	/**
	 * Uses a Calendar in the default zone, so a negative days value moves the date back. The
	 * passed date is not changed.
	 */
	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Reads the description text kept in the session. It is null when nothing was stored.
	 */
	public static String getGlobalDesc(HttpServletRequest req) {
		return (String) req.getSession().getAttribute("global_instance_desc");
	}

	/**
	 * Prefers the declarationDate of the instance stored in the session and falls back to
	 * getCurrentDate when either the instance or the date is missing.
	 */
	public static Date getGlobalDate(HttpServletRequest req) {
		Instance dec = (Instance) req.getSession().getAttribute("global_instance");
		if (dec != null) {
			Date d = (Date) Util.get(dec, "declarationDate");
			if (d != null) {
				return d;
			}
		}
		return getCurrentDate();
	}

	/**
	 * Deletes a file, or deletes a directory tree from the bottom up, removing the directory
	 * itself last. A path that does not exist returns false.
	 */
	public static boolean delete(String path) {
		File file = new File(path);
		if (file.isFile()) {
			return file.delete();
		}

		boolean res = true;
		String[] list = file.list();
		File tmp;
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				tmp = new File(path + "/" + list[i]);
				if (tmp.isDirectory()) {
					// Because of the short-circuit of &&, once one deletion fails the remaining
					// entries are not tried and the result stays false.
					res = res && delete(path + "/" + list[i]);
				} else {
					res = res && tmp.delete();
				}
			}
		}
		res = res && file.delete();
		return res;
	}

	/**
	 * Empties a directory but keeps it. Returns false when the path is a regular file, and true
	 * when it cannot be listed, for example when it does not exist.
	 */
	public static boolean clearDir(String path) {
		File file = new File(path);
		if (file.isFile()) {
			return false;
		}

		boolean res = true;

		String[] list = file.list();
		File tmp;
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				tmp = new File(path + "/" + list[i]);
				if (tmp.isDirectory()) {
					res = res && delete(path + "/" + list[i]);
				} else {
					res = res && tmp.delete();
				}
			}
		} else {
			// An unlistable path is reported as success, since nothing had to be removed.
			return res;
		}
		return res;
	}

	/**
	 * Copies bytes in 1 KB chunks and replaces any existing destination file.
	 */
	public static void copyFile(String source, String dest) throws IOException {
		FileInputStream input = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest);

		byte buff[] = new byte[1024];
		int ind = -1;

		while ((ind = input.read(buff)) != -1) {
			out.write(buff, 0, ind);
		}
		input.close();
		out.close();
	}

	/**
	 * Recursively copies a folder tree. A destination directory is created only when a file is
	 * about to be copied into it, so empty source subdirectories are not recreated. An unlistable
	 * source does nothing.
	 */
	public static void copyFolder(String sourcePath, String destPath) throws IOException {
		File sourceFolder = new File(sourcePath);
		String[] sourceFiles = sourceFolder.list();
		if (sourceFiles != null) {
			for (String name : sourceFiles) {
				File file = new File(sourcePath + "/" + name);
				if (file.isDirectory()) {
					copyFolder(sourcePath + "/" + name, destPath + "/" + name);
				} else {
					file = new File(destPath);
					if (!file.exists())
						file.mkdirs();
					copyFile(sourcePath + "/" + name, destPath + "/" + name);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Looks up a dated classifier record. It fills a new instance of the named type with code,
	 * onDate and offDate, runs the "OnOff" filter with a page size of 1, and returns the first hit
	 * or null.
	 */
	@SuppressWarnings("unchecked")
	public static Instance getInstance(TypeFactory fac, String name, String code, Date on, Date off) {
		PredictableType type = (PredictableType) fac.getType(name);
		type.setPageSize(1);
		Instance in = type.newInstance();
		Util.set(in, code, "code");
		Util.set(in, on, "onDate");
		Util.set(in, off, "offDate");
		PageableCollection<Instance> col = (PageableCollection<Instance>) type.filterByExample("OnOff", in).getInstances();
		PageableIterator<Instance> ins = col.iterator();
		if (ins.hasNext()) {
			return (Instance) ins.next();
		} else {
			return null;
		}

	}

	/**
	 * Uses the same query as getInstance, but it walks the results and returns the first record
	 * whose alpha value is exactly two characters long.
	 */
	@SuppressWarnings("unchecked")
	public static Instance getPrivilegeInstance(TypeFactory fac, String name, String code, Date on, Date off) {
		PredictableType type = (PredictableType) fac.getType(name);
		type.setPageSize(1);
		Instance in = type.newInstance();
		Util.set(in, code, "code");
		Util.set(in, on, "onDate");
		Util.set(in, off, "offDate");
		PageableCollection<Instance> col = (PageableCollection<Instance>) type.filterByExample("OnOff", in).getInstances();
		PageableIterator<Instance> ins = col.iterator();
		while (ins.hasNext()) {
			Instance inst = ins.next();
			String alpha = (String) get(inst, "alpha");
			if (alpha != null && alpha.length() == 2) {
				return inst;
			}

		}
		return null;
		
	}
	
	/**
	 * Looks up the record that belongs to the code held in nameAttr.nameCode. Setting onDate and
	 * offDate to the same date asks for the record valid on that one day. When the "OnOffPK"
	 * filter finds a match, its nameCode2 value is copied into toAttr. No match leaves the
	 * instance unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String nameCode2, String toAttr){
		PredictableType pt = (PredictableType) in.getType();
		ComponentAttribute attr = (ComponentAttribute) pt.getAttribute(nameAttr);
		// The example instance is built from the component's basis type, so its attributes are
		// named without the nameAttr prefix.
		Instance newIn = attr.getBasisType().newInstance();
		pt.setPageSize(1);
		Util.set(newIn, on, "onDate");
		Util.set(newIn, on, "offDate");
		Util.set(newIn, Util.get(in, nameAttr+"."+nameCode), nameCode);

		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if(col.size() > 0)
			Util.set(in, Util.get(col.iterator().next(), nameCode2), toAttr);
	}

	/**
	 * Same lookup, but the found value is written back inside the component at nameAttr.nameCode2.
	 */
	@SuppressWarnings("unchecked")
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String nameCode2){
		PredictableType pt = (PredictableType) in.getType();
		ComponentAttribute attr = (ComponentAttribute) pt.getAttribute(nameAttr);
		Instance newIn = attr.getBasisType().newInstance();
		pt.setPageSize(1);
		Util.set(newIn, on, "onDate");
		Util.set(newIn, on, "offDate");
		Util.set(newIn, Util.get(in, nameAttr+"."+nameCode), nameCode);

		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if(col.size() > 0)
			Util.set(in, Util.get(col.iterator().next(), nameCode2), nameAttr+"."+nameCode2);
	}
	
	/**
	 * Same lookup. Every name in nameCode2 is copied from the first match into the matching path
	 * inside the component.
	 */
	@SuppressWarnings("unchecked")
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String[] nameCode2){
		PredictableType pt = (PredictableType) in.getType();
		ComponentAttribute attr = (ComponentAttribute) pt.getAttribute(nameAttr);
		Instance newIn = attr.getBasisType().newInstance();
		pt.setPageSize(1);
		Util.set(newIn, on, "onDate");
		Util.set(newIn, on, "offDate");
		Util.set(newIn, Util.get(in, nameAttr+"."+nameCode), nameCode);

		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if(col.size() > 0)
			for(String name:nameCode2)
				Util.set(in, Util.get(col.iterator().next(), name), nameAttr+"."+name);
	}
	
	/**
	 * Changes the passed instance: its onDate, offDate and code are overwritten before it is used
	 * as the "OnOffPK" example. Pass a throwaway instance.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Instance> findByCodeOnOffPK(Instance in, Date on, String value){
		PredictableType pt = (PredictableType) in.getType();
		pt.setPageSize(1);
		Util.set(in, on, "onDate");
		Util.set(in, on, "offDate");
		Util.set(in, value, "code");
		return pt.filterByExample("OnOffPK", in).getInstances();
	}

	@SuppressWarnings("unchecked")
	public static Collection<Instance> findByCodeOnOffFK(Instance in, Date on, String name, String value){
		// Uses the plain "OnOffFK" filter, with no suffix.
		return findByCodeOnOffFK(in, on, name, value, "");
	}
	
	/**
	 * Also overwrites the example's onDate, offDate and the named attribute. The filter name is
	 * "OnOffFK" plus prefix, so prefix "2" selects "OnOffFK2".
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Instance> findByCodeOnOffFK(Instance in, Date on, String name, String value, String prefix){
		PredictableType pt = (PredictableType) in.getType();
		pt.setPageSize(-1);
		Util.set(in, on, "onDate");
		Util.set(in, on, "offDate");
		Util.set(in, value, name);
		return pt.filterByExample("OnOffFK"+prefix, in).getInstances();
	}

	/**
	 * Finds the records of the named classifier whose codeName attribute equals the parent's code
	 * and that are valid on the declaration date, or on today's date when the declaration has
	 * none.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Instance> fk(final TypeFactory fac, final Instance declaration, final Instance parentInstance, final String classifierName, final String codeName) {
		Date d = (Date) Util.get(declaration, "declarationDate");
		if (d == null) {
			d = Util.getCurrentDate();
		}
		final Type r = fac.getType(classifierName);
		final Instance ri = r.newInstance();
		return Util.findByCodeOnOffFK(ri, d, codeName, (String) Util.get(parentInstance, "code"));

	}
	
	/**
	 * Returns the first type annotation of the type, or null when it is absent.
	 */
	public static String getDeclarationType(Type type) {
		String[] types = type.getAnnotation("type");
		if (types != null && types.length > 0) {
			return types[0];
		}
		return null;
	}

	/**
	 * Groups ware indexes into blanks: indexes 0 and 1 give 1, indexes 2 to 4 give 2, and 5 to 7
	 * give 3. wareIndex must be a non-null Short, or the cast and unboxing throw.
	 */
	public static int getBlankNumber(Instance in) {
		int wareIndex = ((Short) Util.get(in, "wareIndex")).intValue();
		return (wareIndex + 1) / 3 + 1;
	}
	
	/**
	 * Passes only when the session user's role equals 100. Otherwise a UJSException is thrown. A
	 * "_user" form and a role value are required; without them the call fails with a
	 * NullPointerException.
	 */
	public static void isAdmin(HttpServletRequest request) throws UJSException {
		Form fu = (Form) request.getSession().getAttribute("_user");
		Float f = (Float) Util.get(fu.getInstance(), "role");
		if (f.floatValue() != 100f)
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
	}

	/**
	 * Requires the admin role, as isAdmin does, and additionally the nick "admin".
	 */
	public static void isNameAdmin(HttpServletRequest request) throws UJSException {
		Form fu = (Form) request.getSession().getAttribute("_user");
		Float f = (Float) Util.get(fu.getInstance(), "role");
		if (f.floatValue() != 100f)
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
		String name = (String) Util.get(fu.getInstance(), "nick");
		if (!name.equals("admin"))
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
	}
	
	/**
	 * Returns a form bound to the first instance whose name attribute equals name. When nothing
	 * matches, or the collection is null or empty, it returns a form with only the type and name.
	 */
	public static Form findInstanceByName(Type type, Collection<Instance> col, String name) {
		if (col == null || col.size() == 0 || name == null)
			return new Form(type, name);
		for (Instance in : col) {
			if (name.equals(Util.get(in, "name"))) {
				return new Form(type, in, name);
			}
		}
		return new Form(type, name);
	}

	/**
	 * value must not be null, because it is the receiver of equals. The first matching instance is
	 * returned, or null.
	 */
	public static Instance findInstanceByValue(Collection<Instance> col, String id, Object value) {
		for (Instance in : col) {
			Object val = Util.get(in, id);
			if (value.equals(val)) {
				return in;
			}
		}
		return null;
	}
	
	// Weighted checksum of the first eight digits modulo 11 must match the ninth digit
	public static boolean checkUUID(String code) {
		int sum = 0;
		if (code == null || code.length() == 0)
			return false;
		try {
			// For "123456783" the weighted sum is 29+46+57+68+65+42+35+24 = 366, and 366 mod 11 is
			// 3, which matches the ninth digit. A remainder of 10 can never match one digit.
			sum = Integer.parseInt(code.substring(0, 1)) * 29;
			sum += Integer.parseInt(code.substring(1, 2)) * 23;
			sum += Integer.parseInt(code.substring(2, 3)) * 19;
			sum += Integer.parseInt(code.substring(3, 4)) * 17;
			sum += Integer.parseInt(code.substring(4, 5)) * 13;
			sum += Integer.parseInt(code.substring(5, 6)) * 7;
			sum += Integer.parseInt(code.substring(6, 7)) * 5;
			sum += Integer.parseInt(code.substring(7, 8)) * 3;

			if (sum % 11 != Integer.parseInt(code.substring(8, 9)))
				return false;

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * An empty name array gives false.
	 */
	public static boolean isAnyNull(Instance in, String[] namez) {
			for (String name : namez) {
				if (Util.get(in, name) == null) {
					return true;
				}
			}
			return false;
	}
	
	/**
	 * An empty name array gives true.
	 */
	public static boolean isAllNull(Instance in, String[] namez) {
		for (String name : namez) {
			if (Util.get(in, name) != null) {
				return false;
			}
		}
		return true;
}
	
	/**
	 * Reads the value twice. It counts as empty when it is null or when Format.c applied to it
	 * yields an empty string.
	 */
	public static boolean isEmptyOrNull(Instance in, String mappingField) {
		if (Util.get(in, mappingField) == null || "".equals(Format.c(Util.get(in, mappingField)))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares against the Format.c form of the stored value. A null valueToCompare is never
	 * equal.
	 */
	public static boolean isEquals(Instance in, String mappingSumFieldToVerify, String valueToCompare) {
		if (valueToCompare != null && valueToCompare.equals(Format.c(Util.get(in, mappingSumFieldToVerify)))) {
			return true;
		}
		return false;
	}

	/**
	 * For each field, two nulls count as equal, a single null counts as different, and other
	 * values are compared with equals. With no fields at all the result is true.
	 */
	public static boolean isAllEquals(Instance in1, Instance in2, String... mappingFields) {
		for (String field : mappingFields) {
			if (Util.get(in1, field) != null || Util.get(in2, field) != null) {
				if (Util.get(in1, field) != null && Util.get(in2, field) == null) {
					return false;
				}
				if (Util.get(in1, field) == null && Util.get(in2, field) != null) {
					return false;
				}
				if (!Util.get(in1, field).equals(Util.get(in2, field))) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * True as soon as the field equals any entry in valuesToFind.
	 */
	public static boolean isExistsAtLeastOneValue(Instance in, String mappingField, String[] valuesToFind) {
		for (String valueToFind : valuesToFind) {
			if (isEquals(in, mappingField, valueToFind)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks every element of the collection at mappingSetName against every candidate value. A
	 * missing collection gives false.
	 */
	public static boolean isExistsAtLeastOneValueInSet(Instance in, String mappingFieldInSet, String mappingSetName, String[] valuesToFind) {
		@SuppressWarnings("unchecked")
		Collection<Instance> setInstances = (Collection<Instance>) Util.get(in, mappingSetName);
		if (setInstances != null) {
			for (Instance setInstance : setInstances) {
				for (String valueToFind : valuesToFind) {
					if (isEquals(setInstance, mappingFieldInSet, valueToFind)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Values below 1, including negatives, become 0. Others round half up: 1.5 gives 2 and 2.49
	 * gives 2.
	 */
	public static double specialRound(double a) {
		if (a < 1) {
			return 0;
		} else {
			return new Long(Math.round(a)).doubleValue();
		}
	}
	
	/**
	 * Finds the tree node whose type equals the type's name and returns "parent name - node name".
	 * The type must be present in the tree below a parent, or this throws a NullPointerException.
	 */
	public static String findDescription(Type type) {
		Package root = Package.getRoot();
		Package current = findCurrent(root.getChild(), type.getName());
		Package parent = current.getParent();
		return parent.getName() + " - " + current.getName();
	}

	/**
	 * Searches depth first. A node's children are searched before the node itself is compared, so
	 * a match deeper in the tree is returned first.
	 */
	private static Package findCurrent(List<Package> list, String name) {
		Package tmp = null;
		for (Package p : list) {
			if (p.getChild() != null && p.getChild().size() > 0) {
				tmp = findCurrent(p.getChild(), name);
			}
			if (tmp == null) {
				if (name.equals(p.getType())) {
					return p;
				}
			} else {
				return tmp;
			}
		}
		return null;
	}
	
	/**
	 * True only when the kind code equals the fixed literal and applyRateDate is set and not
	 * earlier than the cutoff date parsed by getDate.
	 */
	public static boolean isVdt(Instance dec) {
		return isEquals(dec, "DeclarationKind.code", "ВДТ") && Util.get(dec, "applyRateDate") != null && !((Date) Util.get(dec, "applyRateDate")).before(getDate("01.01.2018")) ? true : false;
	}
	
	/**
	 * clients is a list of codes with a dash before and after each code. Wrapping the code in
	 * dashes makes "-222-" match "-111-222-" while "-22-" does not.
	 */
	public static boolean isServiceAvailableByUNP(String unp, String clients) {
		return clients.contains("-" + Format.c(unp) + "-");
	}
	
	/**
	 * Reads the settings map from the session and tests its UUID entry. The map must be present,
	 * or this throws.
	 */
	private static boolean isServiceAvailableByUNP(HttpServletRequest request, String clients) {
		@SuppressWarnings("unchecked")
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		return isServiceAvailableByUNP(settingsMap.get("UUID"), clients);
	}

	/**
	 * Exact comparison of the session's UUID setting with unp. The setting must be present.
	 */
	public static boolean equalsUUIDvsString(HttpServletRequest request, String unp) {
		@SuppressWarnings("unchecked")
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		return settingsMap.get("UUID").equals(unp);
	}

	/**
	 * Each gate below passes the session's UUID setting through a fixed dash-delimited list.
	 * Several gates share the same single-entry list.
	 */
	public static boolean isPiaAvailable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-600048566-101561144-600390798-");
	}

	public static boolean isPiaAvailable(String unp) {
		return isServiceAvailableByUNP(unp, "-600048566-101561144-600390798-");
	}

	public static boolean isEpiSearchAvailable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-");
	}

	public static boolean isPrViewAllRequestsAvailable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-");
	}

	public static boolean isVDTAvailableImportCSV(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-400046213-690020901-600046788-100343982-200318441-191084893-590700251-100006988-600125834-400003551-600005572-200676553-190282391-300598484-400024166-500041325-101129399-192532549-600003222-290459104-101166407-192170051-200652036-811003078-590618989-800009185-101166407-400031289-400010873-200048573-400025915-300228365-100320487-809000765-690372369-100349860-190153542-600233642-700117487-700075556-100211261-100122846-290418353-400069905-790260260-690655159-101326441-700116054-200020262-191006598-100185185-790224401-600048566-691846376-100025811-100049068-692108766-400234911-600009233-600394829-300219408-690655942-100373962-190704144-692108766-692108766-190859074-690617312-690628946-100135676-192170051-190941276-100063724-");
	}

	public static boolean isAvailableIntellectualPropertyVerify(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-191432546-690617312-500036524-100320487-200676553-600048566-700008856-191126117-200652036-");
	}

	public static boolean isECAvailableImportCSV(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-100155350-101561144-192169455-690664113-100349064-");
	}

	public static boolean isAvailableConvertTdToEpi(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-800000320-590999029-191126117-");
	}

	public static boolean isAvailableConvertTdToEpiRw(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-191184235-101561144-200269015-300985791-");
	}

	public static boolean isAvailableConvertVDTtoDT(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-690020901-100343982-700068923-600024620-300059047-700008856-300053207-200168345-200318441-200037600-500839315-300082076-700123720-200548397-191084893-200030514-500040691-200656098-590700251-100006988-600125834-600073968-400003551-200007250-690604286-200219483-600005572-400083186-190282391-300598484-500013879-400024166-300084770-500041325-500052124-809000553-101129399-192532549-300003144-600003222-600031529-100088732-290459104-101166407-600143054-200100328-192170051-200034522-200002019-101439397-400010873-600143054-200652036-500047627-400047886-300125187-600075003-590618989-800009185-101166407-500021638-400031289-700016217-100055049-400025915-300228365-100320487-809000765-500036524-100349860-190153542-600233642-100534485-600017855-590586728-700117487-700075556-400052406-400074854-790282162-100076993-400021353-100076993-100211261-100122846-290418353-400069905-500218629-790260260-400069522-500218629-500046539-390401182-690655159-101326441-700116054-200020262-191006598-100185185-100135676-790224401-400078768-600048566-691846376-100921458-490419789-100025811-100965157-100049068-690652001-400234911-600394829-390296838-400046213-192039638-800002323-391123917-590118065-500053876-500232200-600038906-100373962-100128525-191122683-190704144-190859074-400063552-700008856-400046213-810000071-191788976-690628946-192170051-390285498-100010198-600124825-191689538-100007096-");
	}

	public static boolean isAvailableConvertTDtoSO(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-191126117-590802780-190941276-");
	}

	public static boolean isAvailableConvertDTToVdt(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-600046788-391123917-790260260-690668083-690660279-700008856-101326441-600017855-100010198-200652036-100007096-");
	}

	public static boolean isDTS2AvailableImportCSV(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-");
	}

	public static boolean isAvailableGuaranteeCertificateDocClassifier(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-");
	}

	public static boolean isAvailableOlyForBTS(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-");
	}
	
	public static boolean isEpiInstance(Instance instance) {
		if (Util.instanceOf(instance, "EpiAutoWareConsignment") || Util.instanceOf(instance, "EpiRailwayWareConsignment") || Util.instanceOf(instance, "EpiDefaultedWare")) {
			return true;
		}
		return false;
	}
	
	public static boolean isCutVersionAvailable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-111111111-");
	}

	/**
	 * Side effect: when the upload flag is unset, it is stored as true on the instance first. A
	 * false flag disables the report before the list is checked.
	 */
	public static boolean isXmlReportAvaiable(HttpServletRequest request, Instance instance) {
		Boolean avaiable = (Boolean) Util.get(instance, "isUploadByParametrs");
		if (avaiable == null) {
			Util.set(instance, true, "isUploadByParametrs");
			avaiable = true;
		}
		if (!avaiable) {
			return false;
		}
		return isServiceAvailableByUNP(request, "-101561144-192542699-810001302-811003078-590700302-100205408-500022116-200030514-191006598-200034522-800009568-600048566-");
	}
	
	/**
	 * Uses the same list as the overload above, but without the instance flag.
	 */
	public static boolean isXmlReportAvaiable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-192542699-810001302-811003078-590700302-100205408-500022116-200030514-191006598-200034522-800009568-600048566-");
	}
	
	public static boolean isLoadCurrencyFromXmlAvaiable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-690655901-");
	}
}
