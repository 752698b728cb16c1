/*
 * Collects static helpers that read and write configurator instance attributes by name or dotted
 * path, turn attribute annotations into readable field labels, handle dates, files and HTTP
 * bodies, query dated classifiers by example, and check access against the session's settings.
 * Many helpers go through get and set, so those two methods' availability rules apply throughout,
 * and both return null or do nothing rather than throw on unknown or unavailable attributes.
 * Classifier lookups share one pattern: build a probe instance, fill onDate, offDate and a code,
 * then call filterByExample with a named filter. Session-based checks read the _user,
 * _settings_value_, global_instance and global_instance_desc entries of the HTTP session.
 */
package com.torvaren.customs.util;

import com.torvaren.configurator.AbstractInstance;
import com.torvaren.configurator.context.SessionContext;
import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.ujs.engine.Constants;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Types;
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
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Every method here is static, so the class is used only through its name; the two constant
 * interfaces are implemented alongside.
 */
public class Util implements Constants, PaymentConstants {
	/**
	 * Used only by the date helpers below, to log parse failures with an empty message.
	 */
	private static final Logger LOG = Logger.getLogger(Util.class);
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Instance in, String id) {
		if (in == null || id == null) {
			return null;
		}

		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		
		// When the type cannot resolve the whole id directly, the path is walked one segment at a
		// time: for "DeclarationKind.code" it reads DeclarationKind from in, requires an Instance,
		// then recurses with "code". A single-segment id that fails here yields null.
		if (attr == null || !(type.isAvailable(attr))) {
			String[] props = id.split("\\.");
			
			if (props.length < 2) {
				return null;
			}
			
			
			String prop = props[0];
			
			Object object = get(in, prop);
			
			if (object == null || !(object instanceof Instance)) {
				return null;
			}
			
			Instance i = (Instance)object;
			// Drops the first segment and its dot from the id, so "a.b.c" is handed on as "b.c"
			// and resolved by further recursion on the nested instance.
			prop = id.substring(prop.getBytes().length + 1);
			
			return get(i, prop);
		}
		// For a component type, availability is decided by its parent type, which owns the
		// attribute; a path the component resolves but the parent hides still reads as null.
		if (type.isComponent() && !(((ComponentType) type).getParentType().isAvailable(attr))) {
			return null;
		}
		
		if (!(type.isComponent()) && !(type.isAvailable(attr))) {
			return null;
		}
		
		// A missing Value holder is treated the same as an empty attribute.
		Value v = attr.getValue(in);
		if (v == null) {
			return null;
		}
		
		return (T) v.get();
	}
	
	/**
	 * Converts a numeric attribute to BigDecimal and returns ZERO when the value is null or of any
	 * other class, such as a String or a BigDecimal. Doubles go through BigDecimal.valueOf, so 0.1
	 * stays 0.1. A Float is widened to double first, so its binary digits show. Short, Integer and
	 * Long convert exactly.
	 */
	public static BigDecimal getBigDecimal(Instance in, String id) {
		BigDecimal res = BigDecimal.ZERO;
		
		Object value = get(in, id);
		
		if (value != null) {
			
			if (value instanceof Double) {
				res = BigDecimal.valueOf((Double)value);
			} else if (value instanceof Float) {
				res = BigDecimal.valueOf((Float)value);
			} else if (value instanceof Long) {
				res = BigDecimal.valueOf((Long)value);
			} else if (value instanceof Integer) {
				res = BigDecimal.valueOf((Integer)value);
			} else if (value instanceof Short) {
				res = BigDecimal.valueOf((Short)value);
			}

		}
		
		return res;
	}
	
	/**
	 * Rounds half up after conversion: 2.345 with scale 2 becomes 2.35, and a missing value
	 * becomes 0.00.
	 */
	public static BigDecimal getBigDecimal(Instance in, String id, int scale) {
		return getBigDecimal(in, id).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * Answers whether get would reach the attribute, using the same direct-then-segmented
	 * resolution, without reading its value; a reachable attribute whose Value is null still
	 * counts as available.
	 */
	public static boolean avalaible(Instance in, String id) {
		if (in == null || id == null) {
			return false;
		}

		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		
		if (attr == null || !(type.isAvailable(attr))) {
			String[] props = id.split("\\.");
			
			if (props.length < 2) {
				return false;
			}
			
			
			String prop = props[0];
			
			Object object = get(in, prop);
			
			if (object == null || !(object instanceof Instance)) {
				return false;
			}
			
			Instance i = (Instance)object;
			prop = id.substring(prop.getBytes().length + 1);
			
			return avalaible(i, prop);
		}
		if (type.isComponent() && !(((ComponentType) type).getParentType().isAvailable(attr))) {
			return false;
		}
		
		if (!(type.isComponent()) && !(type.isAvailable(attr))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * For component attributes the basis type is returned in place of the plain value type.
	 */
	public static Type getValueType(Attribute attr) {
		if (attr == null) {
			return null;
		}
		
		if (attr.isComponent()) {
			return ((ComponentAttribute)attr).getBasisType();
		}

		return attr.getValueType();
	}

    /**
     * Returns the first value of a type-level annotation, or null when the type is null or the
     * annotation has no values.
     */
    public static String getFirstValueOfMeta(Type    type, 
                                             String  name)
    {
        String[] values = getAllValuesOfMeta(type, name);

        if (values == null || values.length <= 0) {
            return null;
        }

        return values[0];
    }

    public static String getFirstValueOfMeta(Type    type, 
                                             String  attrName,
                                             String  metaName)
    {
        String[] values = getAllValuesOfMeta(type, attrName, metaName);

        if (values == null || values.length <= 0) {
            return null;
        }

        return values[0];
    }
    
    /**
     * A null type gives null; otherwise the array comes straight from the type's getAnnotation.
     */
    public static String[] getAllValuesOfMeta(Type    type, 
                                              String  name)
    {
        if (type == null) {
            return null;
        }
        
        return type.getAnnotation(name);
    }

    /**
     * Attribute-level variant: an attribute the type lacks or does not make available yields null
     * instead of its annotations.
     */
    public static String[] getAllValuesOfMeta(Type    type, 
                                              String  attrName,
                                              String  metaName)
    {
        if (type == null) {
            return null;
        }

        Attribute attr = type.getAttribute(attrName);
        if (attr == null || !(type.isAvailable(attr))) {
            return null;
        }

        return attr.getAnnotation(metaName);
    }
    
    
	/**
	 * Возвращает имя атрибута (с номером графы, если он задан) по полному пути
	 * @param instance - инстанция
	 * @param attribute - полный путь до искомого поля, например
	 * listTversions.ListTgoods[4].wareCode
	 */
	public static String getFullNameAttribute(Instance instance, String attribute){
		// Every failure path returns the literal text "inner error" rather than null.
		if(instance == null)
			return "inner error";
		
		// pdApplication.listTversions.ListTgoods[1].wareQuantityII		
		if(attribute.startsWith("pdApplication"))
			attribute = attribute.substring("pdApplication.".length(),attribute.length());
		
		// After any leading pdApplication. prefix has been removed, this splits on a closing
		// bracket plus any dots after it, so "listTversions.ListTgoods[4].wareCode" becomes
		// "listTversions.ListTgoods[4" and "wareCode". Every part except the last must therefore
		// end with an index.
		String[] attributes = attribute.split("](\\.)*") ;
				
		Instance ls = instance;
			
		if(attributes.length >0){
			// Each indexed part selects one element. The text before '[' is read as a collection
			// through get, which accepts the dotted path, and the digits after it are a zero-based
			// position. Short.parseShort throws on a non-numeric or out-of-range index, and
			// nothing here catches it.
			for(int i = 0 ;i < attributes.length -1 ; i++){
				int j = attributes[i].indexOf('[');
				Collection<Instance> inst = (Collection<Instance>) get(ls, attributes[i].substring(0, j));
				int r = Short.parseShort(attributes[i].substring(j + 1));
								
				Iterator<Instance> iter =inst.iterator();
				// r counts down once per element, so ls stops on the element at position r; index
				// 2 takes the third element. If the iterator runs out while r is still positive,
				// the check below returns "inner error".
				while(r > -1 && iter.hasNext()){
					ls = iter.next();
					if(r == 0)
						break;
					r--;
				}						
				
				if(r != 0)
					return "inner error";				
					
			}
			
			String last = attributes[attributes.length -1];
			int j;
			// A last part that still holds '[' comes from a path ending in "]". The selected
			// element itself is then named, and its own graph annotation used, both with an empty
			// attribute path.
			if((j = last.indexOf('[')) != -1){
				j = last.indexOf('[');
				Collection<Instance> inst = (Collection<Instance>) get(ls, last.substring(0, j));
				int r = Short.parseShort(last.substring(j + 1));
				
				Iterator<Instance> iter =inst.iterator();
				while(r > -1 && iter.hasNext()){
					ls = iter.next();
					if(r == 0)
						break;
					r--;
				}							
				
				if(r != 0)
					return "inner error";
				
				// A non-empty graph annotation is appended in parentheses after the name; graph
				// 31, for example, adds "(графа 31)".
				String graph = getGraphAttribute(ls,"");
				return getNameAttribute(ls,"") + (("".equals(graph)) ? "" : "(графа "+graph+")");
				
			}
			else{
				// Plain last part: the attribute path is named relative to the element chosen by
				// the earlier indexed parts, or relative to the starting instance when there were
				// none.
				String graph = getGraphAttribute(ls,last);
				return getNameAttribute(ls,last) + (("".equals(graph)) ? "" : "(графа "+graph+")");

			}
				
		}			
		
		return "inner error";
	}
	
	/**
	 * Builds a readable label from annotations along a dotted path, looking up the growing
	 * prefixes "a", "a.b", "a.b.c" on the instance's type. Any prefix that is unknown or rejected
	 * with IllegalArgumentException makes the method return the raw path unchanged.
	 */
	public static String getNameAttribute(Instance instance, String attribute) {
		String annotation = "";
		if (instance == null) {
			return attribute;
		}

		Type type = instance.getType();

		if (type == null) {
			return attribute;
		}
		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for(int i=0;i<attributes.length;i++) {
			attrs += (i==0? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return attribute;
			}
			if (attr == null) {
				return attribute;
			}
			// Only the last segment may fall back to its description. Each label is lowercased and
			// put in front, so "a.b" with names A and B gives "b a ", with a trailing space.
			String str = getAnnotation(attr, i==attributes.length-1);
			if (!"".equals(str))
				annotation = str.toLowerCase() + " " + annotation;
		}
		// When the path ends on a component attribute, the labels gathered so far are discarded
		// and replaced by the component's combined description.
		if (attr != null && (attr.isComponent())) {
			annotation = getComponentDescription((ComponentAttribute)attr).toLowerCase();
		}
		return annotation;
	}
	
	/**
	 * Puts the labels of the component's child attributes, each its name or else its description,
	 * in front of the component's own name. One child X gives "X C", children X, Y and Z give "X,
	 * Y и Z C", and no children give just the component's name.
	 */
	public static String getComponentDescription(ComponentAttribute attr) {
		ArrayList<String> list = new ArrayList<String>();
		String result = getAnnotation(attr, false);
		for (Attribute attribute : attr.getAttributes()) {
			list.add(getAnnotation(attribute, true));
		}
		if (list.size() == 1) {
			result = list.get(0) + " " + result;
		}
		if (list.size() > 1) {
			Iterator<String> it = list.iterator();
			String res = it.next();
			while (it.hasNext()) {
				String s = it.next();
				// Whether another item follows decides the separator: a comma between items, "и"
				// before the last one.
				if (it.hasNext()) 
					res += ", " + s;
					else res += " и " + s;
			}
			return res + " " + result;
		}
		return result;
	}
	
	/**
	 * The name annotation wins whenever it has a value. Only when it is missing and description is
	 * true is the description annotation read; with description false, a missing name gives the
	 * empty string.
	 */
	private static String getAnnotation(Attribute attr, boolean description){
		String[] annotation = attr.getAnnotation("name", true);
		if (annotation == null || annotation.length == 0) {
			if (!description) {
				return "";
			}
		} else if (!description || (annotation !=null && annotation.length > 0)) {
			return annotation[0];
		}
		annotation = attr.getAnnotation("description", true);
		if (annotation != null && annotation.length > 0) {
			return annotation[0];
		}
		return "";
	}
	
	/**
	 * Walks the same growing prefixes as getNameAttribute and keeps the last non-empty graph
	 * annotation it meets; for "a.b" where only a carries one, a's value is returned. On an
	 * unknown prefix it returns what it has collected so far, not the raw path.
	 */
	public static String getGraphAttribute(Instance instance, String attribute) {
		String graph = "";
		if (instance == null) {
			return graph;
		}

		Type type = instance.getType();

		if (type == null) {
			return graph;
		}
		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for(int i=0;i<attributes.length;i++) {
			attrs += (i==0? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return graph;
			}
			if (attr == null) {
				return graph;
			}
			String[] str = attr.getAnnotation("graph");
			if(str !=null && str.length>0)
				graph = str[0];
		}
		return graph;
	}
	
	/**
	 * Same walk as getGraphAttribute, reading the rule annotation instead, so the deepest
	 * annotated segment on the path wins.
	 */
	public static String getRuleAttribute(Instance instance, String attribute) {
		String rule = "";
		if (instance == null) {
			return rule;
		}

		Type type = instance.getType();

		if (type == null) {
			return rule;
		}
		String attrs = "";
		Attribute attr = null;
		String[] attributes = attribute.split("\\.");
		for(int i=0;i<attributes.length;i++) {
			attrs += (i==0? "" : ".") + attributes[i];
			try {
				attr = type.getAttribute(attrs);
			} catch (IllegalArgumentException e) {
				return rule;
			}
			if (attr == null) {
				return rule;
			}
			String[] str = attr.getAnnotation("rule");
			if(str !=null && str.length>0)
				rule = str[0];
		}
		return rule;
	}
	
	/**
	 * Maps the attribute's Java value class to a java.sql.Types code. The id "id", in any letter
	 * case, gives -2 before any lookup. Null arguments, an unknown attribute or an unmapped class
	 * give -1. Classes are compared by name, and Date here is java.util.Date.
	 */
	public static int getSQLType(Instance in, String id) {
		if (in == null || id == null) {
			return -1;
		}

		if (id.equalsIgnoreCase("id")) {
			return -2;
		}
		
		Type type = in.getType();
		Attribute attr = type.getAttribute(id);
		if (attr == null) {
			return -1;
		}
		String name = attr.getValueClass().getName();
		if (name.equals(Date.class.getName())) {
			return Types.DATE;
		}
		if (name.equals(Double.class.getName())) {
			return Types.DOUBLE;
		}
		if (name.equals(Short.class.getName())) {
			return Types.SMALLINT;
		}
		if (name.equals(Boolean.class.getName())) {
			return Types.BOOLEAN;
		}
		if (name.equals(Float.class.getName())) {
			return Types.FLOAT;
		}
		if (name.equals(Integer.class.getName())) {
			return Types.INTEGER;
		}
		if (name.equals(Long.class.getName())) {
			return Types.BIGINT;
		}
		if (name.equals(String.class.getName())) {
			return Types.VARCHAR;
		}
		return -1;
	}
	
	/**
	 * Finds the first attribute whose name matches ignoring case and delegates with that exact
	 * name, so "WARECODE" resolves like "wareCode".
	 */
	public static int getSQLTypeIgnoreCase(Instance in, String id) {
		if (in == null || id == null) {
			return -1;
		}

		if (id.equalsIgnoreCase("id")) {
			return -2;
		}
		
		Type type = in.getType();
		for (Attribute attr: type.getAttributes()) {
			if (attr.getName().equalsIgnoreCase(id)) {
				return getSQLType(in, attr.getName());
			}
		}
		return -1;
	}
	
	/**
	 * Writes obj into the named attribute under the same availability rules as get, but without
	 * the segment-by-segment fallback: a path the type cannot resolve directly is ignored. Every
	 * failure is a silent no-op, so callers cannot tell whether the write happened.
	 */
	public static void set(Instance in, Object obj, String id) {
		if(in == null || id == null) {
			return;
		}
		
		Type type = in.getType();
		
		
		Attribute attr = type.getAttribute(id);
		if (attr == null) {
			return;
		}
		
		if (type.isComponent() && !(((ComponentType) type).getParentType().isAvailable(attr))) {
			return;
		}
		if (!(type.isComponent()) && !(type.isAvailable(attr))) {
			return;
		}
		
		Value v = attr.getValue(in);
		if (v == null) {
			return;
		}
		
		v.set(obj);
	}
	
	/* Устанавливает значение в поле instanceа. 
	 * Если указана максимальная длина строки, строковое значение обрезается до неё.
	 * Предназначена для установки строк в инстанции интерфейса ВДТ */
	public static void setStringFromVDT(Instance in, Object obj, String id, int maxSizeString) {
		if(in == null || id == null) {
			return;
		}
		
		Type type = in.getType();		
		
		Attribute attr = type.getAttribute(id);
		if (attr == null) {
			return;
		}
		
		if (type.isComponent() && !(((ComponentType) type).getParentType().isAvailable(attr))) {
			return;
		}
		if (!(type.isComponent()) && !(type.isAvailable(attr))) {
			return;
		}
		
		Value v = attr.getValue(in);
		if (v == null) {
			return;
		}
		
		// Truncation applies only to a non-null value whose class name contains java.lang.String,
		// and only when maxSizeString is non-zero. With limit 5, "ABCDEFG" is stored as "ABCDE"; a
		// limit of 0 stores the string whole. Other values pass through unchanged.
		if (obj != null)
			if (maxSizeString != 0)
				if (obj.getClass().toString().contains("java.lang.String")){
				String data = obj.toString();
				if (data.length() > maxSizeString)
					data = data.substring(0, maxSizeString);
				obj = data;
				}
		v.set(obj);
	}
	
	/**
	 * Stops at the first attribute whose name matches ignoring case, after which set applies its
	 * usual checks; nothing happens when no name matches.
	 */
	public static void setIgnoreCase(Instance in, Object obj, String id) {
		if(in == null || id == null) {
			return;
		}
		
		Type type = in.getType();
		
		for (Attribute attr: type.getAttributes()) {
			if (attr.getName().equalsIgnoreCase(id)) {
				set(in, obj, attr.getName());
				return;
			}
		}
	}
	
	public static Instance copy(Instance source, Instance dest) {
		return copy(source, dest, true);
	}
	
	/**
	 * Copies only plain value attributes; components, instance references, multi-valued attributes
	 * and one named "class" are skipped. Each value goes through get and set, so attributes
	 * missing or unavailable on dest are left alone. With isCopyId true, dest must be an
	 * AbstractInstance, because the id is set through that cast. The two-argument form passes
	 * true.
	 */
	public static Instance copy(Instance source, Instance dest, boolean isCopyId) {
		Type type = source.getType();
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].isComponent() || attrs[i].isInstance() || attrs[i].isMultiple()) {
				continue;
			}
			String name = attrs[i].getName();
			if ("class".equals(name)) {
				continue;
			}
			set(dest, get(source, name), name);
		}
		
		if (isCopyId) {
			((AbstractInstance)dest).set(source.id());
		}
		
		return dest;
	}
	
	/**
	 * Works like copy but also descends one level into component attributes, copying their plain
	 * sub-attributes through "component.sub" paths. Nested components, references and collections
	 * are still skipped, and the id is never copied.
	 */
	public static Instance copyWithoutRef(Instance source, Instance dest) {
		Type type = source.getType();
		Attribute[] attrs = type.getAttributes();
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].isComponent() || attrs[i].isInstance() || attrs[i].isMultiple()) {
				if (attrs[i].isComponent()) {
					ComponentAttribute ca = (ComponentAttribute)attrs[i];
					Attribute[] at = ca.getAttributes();
					for (Attribute sub : at) {
						if (sub.isComponent() || sub.isInstance() || sub.isMultiple()) {
							continue;
						} 
						set(dest, get(source, ca.getName() + "." + sub.getName()), ca.getName() + "." + sub.getName());
					}
				}
				continue;
			}
			String name = attrs[i].getName();
			if ("class".equals(name)) {
				continue;
			}
			set(dest, get(source, name), name);
		}
		return dest;
	}
	
	/**
	 * An unknown id gives the empty string, because the null attribute is handled by the overload
	 * below.
	 */
	public static String getSimpleDescription(Instance in, String id) {
		if(in == null || id == null) {
			return "";
		}
		
		Type type = in.getType();
		
		Attribute attr = type.getAttribute(id);
		
		return getSimpleDescription(attr);
	}
	
	/**
	 * Returns the first description annotation, or the empty string when there is none.
	 */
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
	 * Cuts value to the length declared on the named ValueAttribute, so with length 3, "ABCDE"
	 * becomes "ABC". A null instance or value, or an unknown name, gives null. A known attribute
	 * that is not a ValueAttribute throws IllegalArgumentException.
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
		if (instance != null && type != null) {
			return instanceOfImpl(instance.getType(), type);
		}
		return false;
	}
	
	/**
	 * Walks the supertype chain comparing type names exactly, so an instance matches its own
	 * type's name and every ancestor's; null arguments give false.
	 */
	public static boolean instanceOfImpl(Type type, String name) {
		if (type != null && name != null) {
			String typeName = type.getName();
			if (typeName.equals(name)) {
				return true;
			}
			
			if (type.getSuperType() != null) {
				return instanceOfImpl(type.getSuperType(), name);
			}
			
			return false;
		}
		return false;
	}
	
	/**
	 * True only when the type has the attribute and reports it available.
	 */
	public static boolean isAvailable(Type type,String id){		
		if(type.getAttribute(id) == null)
			return false;
		return type.isAvailable(type.getAttribute(id));
	}

	/**
	 * Returns the attribute's value type only when the attribute exists and is available; unlike
	 * getValueType, no component basis type is substituted.
	 */
	public static Type getAttributeType(Type parent, String attrName) {
		Attribute attribute = parent.getAttribute(attrName);
		if(attribute != null && parent.isAvailable(attribute)) {
			return attribute.getValueType();
		}
		return null;
	}
	
	/**
	 * An unchecked cast of whatever get returns; a value that is not a collection surfaces as a
	 * ClassCastException where it is used.
	 */
	public static Collection<Instance> getCollection(Instance in, String name) {
		return (Collection<Instance>)Util.get(in, name);
	}
	
	/**
	 * A missing collection counts as size 0.
	 */
	public static int getCollectionSize(Instance in, String name) {
		Collection<Instance> col = getCollection(in, name);
		return col != null ? col.size() : 0;
	}

	/**
	 * True for a missing or empty collection.
	 */
	public static boolean isCollectionEmpty(Instance in, String name) {
		Collection<Instance> col = getCollection(in, name);
		return col != null && col.size() != 0 ? false : true;
	}
	
	/**
	 * Returns the zero-based position of obj in iteration order, or -1. A null obj matches the
	 * first null element. Otherwise equals is called on obj, so null elements are allowed.
	 */
	public static int indexOf(Collection col, Object obj) {
		if (obj == null) {
			int index = 0;
			for (Object object : col) {
				if (object == null) {
					return index;
				}
				index++;
			}
			return -1;
		} else {
			int index = 0;
			for (Object object : col) {
				if (obj.equals(object)) {
					return index;
				}
				index++;
			}
			return -1;
		}
	}
	
	/**
	 * Returns today's date in the fixed GMT+3:00 zone as midnight in the JVM's default zone. The
	 * current instant is formatted as a day in GMT+3, then the formatter is switched to the
	 * default zone and the text parsed back. With a UTC default zone at 22:30 UTC, GMT+3 already
	 * reads the next day, so the result is the next day's 00:00 UTC.
	 */
	public static Date getCurrentDate() {
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			sdf.setTimeZone(tz);
			Calendar calendar = new GregorianCalendar(tz);
			String str = sdf.format(calendar.getTime());
			// The zone switch must come after format and before parse; without it, the day text
			// would be read back in GMT+3 and give midnight there.
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.parse(str);
		} catch (ParseException ex) {
			LOG.error("", ex);
			return new Date();
		}
	}
	
	/**
	 * Same round trip with the time kept: the result shows the GMT+3 wall-clock time as a
	 * default-zone Date, so with a UTC default zone it lies three hours after the real instant.
	 */
	public static Date getCurrentDateTime() {
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			sdf.setTimeZone(tz);
			Calendar calendar = new GregorianCalendar(tz);
			String str = sdf.format(calendar.getTime());
			sdf.setTimeZone(TimeZone.getDefault());
			return sdf.parse(str);
		} catch (ParseException ex) {
			LOG.error("", ex);
			return new Date();
		}
	}
	
	/**
	 * Checks on <= curr <= off by day. on and off are truncated to midnight in the default zone by
	 * formatting and reparsing, while curr keeps its time, so a curr at 10:00 on the off day is
	 * already after off and gives false. A null off means no upper bound, a null on or curr gives
	 * false, and a parse error is logged and treated as true.
	 */
	public static boolean between(java.util.Date on, java.util.Date curr, java.util.Date off) {
		if (on == null || curr == null) {
			return false;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");		
			on = sdf.parse(sdf.format(on));
			if (on.getTime() <= curr.getTime()) {
				if (off != null) {
					off = sdf.parse(sdf.format(off));
					if (off.getTime() >= curr.getTime()) {
						return true;
					}
				} else {
					return true;
				}
			}
		} catch (ParseException ex) {
			LOG.error("", ex);
			return true;
		}
		return false;
	}
	
	/**
	 * Parses day.month.year text; empty or unparseable text gives null.
	 */
	public static Date getDate(String str) {
		return parseStringToDateTime(str, "dd.MM.yyyy");
	}
	
	/**
	 * Uses a fresh SimpleDateFormat, which is lenient by default, so out-of-range fields roll over
	 * instead of failing. Null or empty text gives null, and a parse failure is logged and also
	 * gives null.
	 */
	public static java.util.Date parseStringToDateTime(String str, String format) {
    	if (StringUtil.isNullOrEmpty(str)) {
    		return null;
    	}
		
		java.util.Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(str);
		} catch (ParseException ex) {
			LOG.error("", ex);
		}
		
		return date;
	}
	
	/**
	 * Counts days as the millisecond difference date1 minus date2 divided by 86,400,000, truncated
	 * toward zero, plus one. The same day gives 1, a date1 nine days after date2 gives 10, and a
	 * date1 nine days earlier gives -8. Null dates give 0.
	 */
	public static int getDaysCountBetweenTwoDates(java.util.Date date1, java.util.Date date2) {
		
		if (date1 == null || date2 == null) {
			return 0;
		}
		
      long millesecDifference = date1.getTime() - date2.getTime();
      long days = millesecDifference / (1000 * 60 * 60 * 24);
		
      return (int) days + 1;
	}
	/**
	 * Возвращает абсолютное количество дней между датами (включительно)
	 * @param date1 - первая дата
	 * @param date2 - вторая дата
	 */
	public static int getDaysCountBetweenTwoDatesForCalculator(Date date1, Date date2) {
		// Unlike getDaysCountBetweenTwoDates, dates nine days apart give 10 in either order,
		// because the truncated day count is made positive before one is added.
		if (date1 == null || date2 == null) {
			return 0;
		}
		
      long millesecDifference = date1.getTime() - date2.getTime();
      long days = millesecDifference / (1000 * 60 * 60 * 24);
		
      return (int) Math.abs(days) + 1;
	}
	
	/**
	 * Adds calendar days in the default zone, so the time of day is kept; negative days move
	 * backwards.
	 */
	public static Date addDays(Date date, int days){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days); 
		return cal.getTime();
	}
	
	/**
	 * Reads the description stored in the session under global_instance_desc; null when absent.
	 */
	public static String getGlobalDesc(HttpServletRequest req) {
		return (String)req.getSession().getAttribute("global_instance_desc");
	}
	
	/**
	 * Uses the declarationDate of the instance kept in the session as global_instance, and falls
	 * back to getCurrentDate when there is no such instance or date.
	 */
	public static Date getGlobalDate(HttpServletRequest req) {
		Instance dec = (Instance)req.getSession().getAttribute("global_instance");
		if (dec != null) {
			Date d =  (Date)get(dec, "declarationDate");
			if (d != null) {
				return d;
			}
		}
    	return Util.getCurrentDate();
	}
	
	/**
	 * Deletes a file, or a directory tree depth-first before the directory itself. The && chain
	 * short-circuits, so after the first failed deletion no further entries are tried and the
	 * result is false. A path that does not exist gives false.
	 */
	public static boolean delete(String path) {
		File file = new File(path);
		if(file.isFile())
			return file.delete();
		boolean res = true;
		String[] list = file.list();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File tmp = new File(path + "/" + list[i]);
				if (tmp.isDirectory())
					res = res && delete(path + "/" + list[i]);
				else res = res && tmp.delete();
			}
		}
		res = res && file.delete(); 
		return res;
	}
	
	/**
	 * Empties a directory but keeps it. A plain file gives false, and a path that cannot be
	 * listed, such as one that does not exist, gives true. Otherwise the result is true only if
	 * every entry was removed, and, as in delete, nothing more is tried after a failure.
	 */
	public static boolean clearDir(String path) {
		File file = new File(path);
		if(file.isFile())
			return false;
		boolean res = true;
		String[] list = file.list();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File tmp = new File(path + "/" + list[i]);
				if (tmp.isDirectory())
					res = res && delete(path + "/" + list[i]);
				else res = res && tmp.delete();
			}
		} else return res;
		return res;
	}
	
	/**
	 * Streams the file in 1 KB chunks, creating or overwriting dest.
	 */
	public static void copyFile(String source, String dest) throws IOException {
		FileInputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest);
		
		byte[] buff = new byte[1024];
		int ind = -1;
		
		while ((ind = in.read(buff)) != -1) {
			out.write(buff, 0, ind);
		}
		in.close();
		out.close();
	}
	
	/**
	 * Copies regular files recursively. Destination directories are created only just before a
	 * file is copied into them, so source folders holding no files are not recreated. A missing or
	 * unreadable source copies nothing.
	 */
	public static void copyFolder(String sourcePath, String destPath) throws IOException {
		File sourceFolder = new File(sourcePath);
		String[] sourceFiles = sourceFolder.list();
		if (sourceFiles != null)
			for (String name : sourceFiles) {
				File file = new File(sourcePath + "/" + name);
				if (file.isDirectory())
					copyFolder(sourcePath + "/" + name, destPath + "/" + name);
				else {
					file = new File(destPath);
					if (!file.exists()) file.mkdirs();
					copyFile(sourcePath + "/" + name, destPath + "/" + name);
				}
			}
	}
	
	/**
	 * Looks up a dated classifier entry. A probe of the named type carries code, onDate and
	 * offDate and goes to the OnOff filter-by-example with page size 1, and the first hit, or
	 * null, is returned. The type must be a PredictableType, and the page size is set on the
	 * object the factory returned.
	 */
	public static Instance getInstance(TypeFactory fac, String name, String code, Date on, Date off) {
    	PredictableType type = (PredictableType)fac.getType(name);			
		type.setPageSize(1);
		Instance in = type.newInstance();
		set(in, code, "code");
		set(in, on, "onDate");
		set(in, off, "offDate");
		PageableCollection<Instance> col = (PageableCollection<Instance>)type.filterByExample("OnOff", in).getInstances();
		
		PageableIterator<Instance> ins = col.iterator();
		
		if (ins.hasNext()) {
			return (Instance)ins.next();
		} else {
			return null;
		}
	}
	
	/**
	 * Same OnOff query, but returns the first result whose alpha value is exactly two characters
	 * long, and null when none is.
	 */
	public static Instance getPrivilegeInstance(TypeFactory fac, String name, String code, Date on, Date off) {
    	PredictableType type = (PredictableType)fac.getType(name);			
		type.setPageSize(1);
		Instance in = type.newInstance();
		set(in, code, "code");
		set(in, on, "onDate");
		set(in, off, "offDate");
		PageableCollection<Instance> col = (PageableCollection<Instance>)type.filterByExample("OnOff", in).getInstances();
		
		PageableIterator<Instance> ins = col.iterator();
		
		while (ins.hasNext()) {
			Instance inst = (Instance)ins.next();
			String alpha = (String)get(inst, "alpha");
			if(alpha != null && alpha.length() == 2)
			return inst;
		}
		return null;
	}
	
	/**
	 * Fills a field from a classifier row matched by code and date. The probe is a new instance of
	 * the component's basis type with onDate and offDate both set to on and the code copied from
	 * in's nameAttr.nameCode. The OnOffPK filter runs on in's own type, and when it finds
	 * anything, nameCode2 of the first row is written to toAttr on in; otherwise in is unchanged.
	 */
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String nameCode2, String toAttr) {
    	PredictableType pt = (PredictableType)in.getType();		
		ComponentAttribute attr = (ComponentAttribute)pt.getAttribute(nameAttr);
		Instance newIn = ((Type)attr.getBasisType()).newInstance();
		pt.setPageSize(1);
		set(newIn, on, "onDate");
		set(newIn, on, "offDate");
		set(newIn, get(in, nameAttr + "." + nameCode), nameCode);
		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if (col.size() > 0) {
			set(in, get(col.iterator().next(), nameCode2), toAttr);
		}
	}
	
	/**
	 * Same lookup, but the found value is written back into the component, at nameAttr.nameCode2.
	 */
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String nameCode2) {
    	PredictableType pt = (PredictableType)in.getType();		
		ComponentAttribute attr = (ComponentAttribute)pt.getAttribute(nameAttr);
		Instance newIn = ((Type)attr.getBasisType()).newInstance();
		pt.setPageSize(1);
		set(newIn, on, "onDate");
		set(newIn, on, "offDate");
		set(newIn, get(in, nameAttr + "." + nameCode), nameCode);
		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if (col.size() > 0) {
			set(in, get(col.iterator().next(), nameCode2), nameAttr + "." + nameCode2);
		}
	}
	
	/**
	 * Array form: each listed field of the first matching row is copied into the component field
	 * of the same name, in the order given.
	 */
	public static void setInstanceAttrAddCode(Instance in, Date on, String nameAttr, String nameCode, String[] nameCode2) {
    	PredictableType pt = (PredictableType)in.getType();		
		ComponentAttribute attr = (ComponentAttribute)pt.getAttribute(nameAttr);
		Instance newIn = ((Type)attr.getBasisType()).newInstance();
		pt.setPageSize(1);
		set(newIn, on, "onDate");
		set(newIn, on, "offDate");
		set(newIn, get(in, nameAttr + "." + nameCode), nameCode);
		Collection<Instance> col = pt.filterByExample("OnOffPK", newIn).getInstances();
		if (col.size() > 0) {
			for (String name : nameCode2) {
				set(in, get(col.iterator().next(), name), nameAttr + "." + name);
			}
		}
	}
	
	/**
	 * Uses the passed instance itself as the probe, overwriting its onDate, offDate and code, and
	 * returns the raw OnOffPK result with page size 1.
	 */
	public static Collection<Instance> findByCodeOnOffPK(Instance in, Date on, String value) {
		PredictableType pt = (PredictableType)in.getType();		
		pt.setPageSize(1);
		Util.set(in, on, "onDate");
		Util.set(in, on, "offDate");
		Util.set(in, value, "code");
		return pt.filterByExample("OnOffPK", in).getInstances();
	}
	
	public static Collection<Instance> findByCodeOnOffFK(Instance in, Date on, String name, String value) {
		return findByCodeOnOffFK(in, on, name, value, "");
	}
	
	/**
	 * Same probe style, but the value goes into the named field and the page size is -1. The
	 * filter name is OnOffFK followed by prefix, so prefix "2" selects OnOffFK2 and the shorter
	 * overload's empty prefix selects OnOffFK.
	 */
	public static Collection<Instance> findByCodeOnOffFK(Instance in, Date on, String name, String value, String prefix) {
		PredictableType pt = (PredictableType)in.getType();		
		pt.setPageSize(-1);
		Util.set(in, on, "onDate");
		Util.set(in, on, "offDate");
		Util.set(in, value, name);
		return pt.filterByExample("OnOffFK" + prefix, in).getInstances();
	}
	
	/**
	 * Finds rows of classifierName whose codeName field equals parentInstance's code, dated by the
	 * declaration's declarationDate or, when that is missing, by getCurrentDate.
	 */
	public static Collection<Instance> fk(TypeFactory fac, Instance declaration, Instance parentInstance, String classifierName, String codeName) {
		Date d = (Date)Util.get(declaration, "declarationDate");
		if (d == null) {
			d = Util.getCurrentDate();
		}
		Type r = (Type)fac.getType(classifierName);
		Instance ri = r.newInstance();
		return Util.findByCodeOnOffFK(ri, d, codeName, (String) Util.get(parentInstance, "code"));
	}	
	
	/**
	 * First value of the type's type annotation, or null.
	 */
	public static String getDeclarationType(Type type) {
		String[] types = type.getAnnotation("type");
		if (types != null && types.length > 0) {
			return types[0];
		}
		
		return null;
	}
	
	/**
	 * Computes (wareIndex + 1) / 3 + 1 in integer arithmetic, so indexes 0 and 1 give 1, 2 to 4
	 * give 2, and 5 gives 3. wareIndex must be a non-null Short.
	 */
	public static int getBlankNumber(Instance in) {
		int wareIndex = ((Short) get(in, "wareIndex")).intValue();
		int bloksCount = (((int)(wareIndex + 1) / 3) + 1);
		return bloksCount;
	}
	
	/**
	 * Requires the session's _user Form to have an instance whose role is exactly 100.0; any other
	 * role throws UJSException with the permission message. The session must hold a user with a
	 * role, or the casts and unboxing fail before the check.
	 */
	public static void isAdmin(HttpServletRequest request) throws UJSException {
		Form fu = (Form)request.getSession().getAttribute("_user");
		Float f = (Float)Util.get(fu.getInstance(), "role");
		if (f.floatValue() != 100.0F) {
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
		}
	}
	
	/**
	 * Repeats isAdmin's role check and then also requires the nick to be exactly "admin",
	 * case-sensitive.
	 */
	public static void isNameAdmin(HttpServletRequest request) throws UJSException {
		Form fu = (Form)request.getSession().getAttribute("_user");
		Float f = (Float)Util.get(fu.getInstance(), "role");
		if (f.floatValue() != 100.0F) {
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
		}
		String name = (String)get(fu.getInstance(), "nick");
		if (!name.equals("admin")) {
			throw new UJSException("У вас недостаточно прав для выполнения данной операции.");
		}		
	}
	
	/**
	 * Wraps the first instance whose name equals the given name in a Form. When none matches, or
	 * the collection or name is missing, a Form holding only type and name is returned, so the
	 * result is never null.
	 */
	public static Form findInstanceByName(Type type, Collection<Instance> col, String name) {
		if (col != null && col.size() != 0 && name != null) {
			for (Instance in : col) {
				if (name.equals(get(in,"name"))) {
					return new Form(type, in, name);	
				}
			}
		}
		
		return new Form(type, name);
	}
	
	/**
	 * Returns the first instance whose id field equals value; value.equals does the comparison, so
	 * value must not be null. Null when nothing matches.
	 */
	public static Instance findInstanceByValue(Collection<Instance> col, String id, Object value) {
		for (Instance in : col) {
			Object val = get(in,id);
			if (value.equals(val)) {
				return in;	
			}
		}
		
		return null;
	}
	
	/**
	 * Validates a check digit: the first eight digits are weighted 29, 23, 19, 17, 13, 7, 5 and 3,
	 * and the sum modulo 11 must equal the ninth digit. For "100000007" the sum is 29, and 29 mod
	 * 11 is 7, so it passes. A remainder of 10 never matches, characters after the ninth are
	 * ignored, and short or non-digit input fails through the caught exception.
	 */
	public static boolean checkUUID(String code) {
        if(code == null || code.length() == 0)
            return false;
        else
        try {
        	int sum = 0;
        	sum += Integer.parseInt(code.substring(0, 1)) * 29;
        	sum += Integer.parseInt(code.substring(1, 2)) * 23;
        	sum += Integer.parseInt(code.substring(2, 3)) * 19;
        	sum += Integer.parseInt(code.substring(3, 4)) * 17;
        	sum += Integer.parseInt(code.substring(4, 5)) * 13;
        	sum += Integer.parseInt(code.substring(5, 6)) * 7;
        	sum += Integer.parseInt(code.substring(6, 7)) * 5;
        	sum += Integer.parseInt(code.substring(7, 8)) * 3;
        	int ostatok = sum % 11;
        	int n9 = Integer.parseInt(code.substring(8, 9));
        	if (ostatok != n9) return false;
        } catch (Exception ex) {
        	return false;
        }
        return true;
	}		
	
	/*
	 * Проверяет, что хотя бы одно из перечисленных полей набора данных является null
	 */
	public static boolean isAnyNull(Instance in, String[] namez) {
		// Stops at the first null field; an empty name list gives false.
		for (String name: namez) {
			if (get(in, name) == null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when every listed field is null, and also for an empty list; stops at the first
	 * non-null field.
	 */
	public static boolean isAllNull(Instance in, String[] namez) {
		for (String name: namez) {
			if (get(in, name) != null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Проверяет заполненность переданного поля
	 * @param in
	 * @param mappingField
	 * @return
	 * true, если поле null или пустое
	 * false, если поле заполнено
	 */
	public static boolean isEmptyOrNull(Instance in, String mappingField) {
		// A non-null value still counts as empty when Format.c applied to it gives the empty
		// string.
		if(Util.get(in, mappingField) == null || "".equals(Format.c(Util.get(in, mappingField)))) {
			return true;
		}
		return false;
	}
	
	public static boolean isEquals(Instance in, String mappingSumFieldToVerify, String valueToCompare) {
		
		// valueToCompare is matched against Format.c of the field value; a null valueToCompare
		// always gives false.
		if (valueToCompare != null && valueToCompare.equals(Format.c(Util.get(in, mappingSumFieldToVerify)))) {
			return true;
		}

		return false;
	}	
		
	/**
	 * Compares each named field with equals: two nulls count as equal, a single null as different,
	 * and an empty field list gives true.
	 */
	public static boolean isAllEquals(Instance in1, Instance in2, String... mappingFields) {
		for (String field : mappingFields) {
			if (Util.get(in1, field) == null && Util.get(in2, field) == null) {
				continue;
			}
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
		return true;
	}	
	
	/**
	 * True when the field matches any of the given strings through isEquals; an empty array gives
	 * false.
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
	 * Searches every instance of the named collection for a field matching any given string; a
	 * missing collection gives false.
	 */
	public static boolean isExistsAtLeastOneValueInSet(Instance in, String mappingFieldInSet, String mappingSetName, String[] valuesToFind) {
		Collection<Instance> setInstances = (Collection<Instance>)Util.get(in, mappingSetName);
		if (setInstances != null) {
			for (Instance setInstance : setInstances) {
				for (String valueToFind : valuesToFind) {
					if (isEquals(setInstance, mappingFieldInSet, valueToFind)) {
						return true;
					}
				}
			}						
		}
		return false;
	}
	
	/**
	 * Values below 1, negatives included, become 0. Others are rounded half up to a whole number,
	 * so 0.9 gives 0, 1.5 gives 2 and 2.49 gives 2.
	 */
	public static double specialRound(double a){
		if(a < 1)
			return 0.d;
		else
			return new Long(Math.round(a)).doubleValue();
	}
	
	/**
	 * Finds the node for the type's name in the Package tree below its root and returns "parent
	 * name - node name". The name must be present in the tree and the node must have a parent.
	 */
	public static String findDescription(Type type) {
		Package root = Package.getRoot();
		Package current = findCurrent(root.getChild(), type.getName());
		Package parent = current.getParent();
		return parent.getName() + " - " + current.getName();
	}
	
	/**
	 * Searches depth-first: a node's children are searched before the node itself is compared with
	 * p.getType(), and the first match found is returned.
	 */
	private static Package findCurrent(List<Package> list, String name) {
		Package tmp = null;
		for (Package p : list) {
			if (p.getChild() != null && p.getChild().size() > 0) {
				tmp = findCurrent(p.getChild(), name);
			}
			if (tmp != null) {
				return tmp;
			}
			if(name.equals(p.getType())) {
				return p;
			}
		}
		return null;
	}
	
	public static boolean isVdt(Instance dec) {
		// True for a declaration whose DeclarationKind.code equals "ВДТ" and whose applyRateDate
		// is set and not before the cut-off date parsed with getDate.
		if (isEquals(dec, "DeclarationKind.code", "ВДТ") && Util.get(dec,"applyRateDate") != null &&
				!((Date)Util.get(dec,"applyRateDate")).before(Util.getDate("01.01.2018"))) {
			return true;
		}
		return false;
	}
	
	public static boolean isServiceAvailableByUNP(String unp, String clients) {
		// clients is a dash-delimited list such as "-111-222-". The id is wrapped in dashes before
		// the search, so only a whole entry matches: "222" is found, "22" is not. Each entry
		// therefore needs a dash on both sides, and every list below starts and ends with one.
		return clients.contains("-" + Format.c(unp) + "-");
	}
	
	public static boolean isServiceAvailableByUNP(HttpServletRequest request, String clients) {
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		// Uses the UUID entry of the session map _settings_value_ as the id; the map must be in
		// the session.
		return isServiceAvailableByUNP(settingsMap.get("UUID"), clients);
	}
		
	public static boolean equalsUUIDvsString(HttpServletRequest request, String unp) {
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		// Exact equality between the session's UUID setting and unp; the setting must be present.
		return settingsMap.get("UUID").equals(unp);
	}
	
	public static boolean isPiaAvailable(HttpServletRequest request){
		// Each wrapper of this kind tests the session's UUID setting against its own fixed
		// dash-delimited list; the String overload further down applies the same list to an
		// explicit id.
		return isServiceAvailableByUNP(request, "-600048566-101561144-600390798-");
	}
	
	public static boolean isRequestsUpdateJobAvailable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101544137-");
	}
	
	public static boolean isRequestExportToFileJobAvailable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-100005713-");
	}
	
	public static boolean isPiaAvailable(String unp){
		return isServiceAvailableByUNP(unp, "-600048566-101561144-600390798-");
	}
	
	public static boolean isEpiSearchAvailable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-");
	}
	
	public static boolean isPrViewAllRequestsAvailable(HttpServletRequest request){
		// Adjacent literals are concatenated into one list, so each piece must end with a dash to
		// keep neighbouring entries apart.
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "690705949-"
				+ "101544137-"
				+ "591008450-"
				+ "290293171-"
				+ "691846376-"
				+ "100349064-"
				+ "591039358-"
				+ "291546808-"
				+ "192129897-"
				);
	}	
	
	public static boolean isVDTAvailableImportCSV(HttpServletRequest request){
		// Repeated entries in a list change nothing, because membership is a plain substring
		// search.
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "400046213-"
				+ "690020901-"
				+ "600046788-"
				+ "100343982-"
				+ "200318441-"
				+ "191084893-"
				+ "590700251-"
				+ "100006988-"
				+ "600125834-"
				+ "400003551-"
				+ "600005572-"
				+ "200676553-"
				+ "190282391-"
				+ "300598484-"
				+ "400024166-"
				+ "101129399-"
				+ "192532549-"
				+ "600003222-"
				+ "290459104-"
				+ "101166407-"
				+ "200652036-"
				+ "811003078-"
				+ "590618989-"
				+ "800009185-"
				+ "101166407-"
				+ "400031289-"
				+ "400010873-"
				+ "200048573-"
				+ "300228365-"
				+ "100320487-"
				+ "690372369-"
				+ "100349860-"
				+ "190153542-"
				+ "600233642-"
				+ "700117487-"
				+ "700075556-"
				+ "100211261-"
				+ "100122846-"
				+ "290418353-"
				+ "400069905-"
				+ "790260260-"
				+ "690655159-"
				+ "101326441-"
				+ "700116054-"
				+ "200020262-"
				+ "191006598-"
				+ "100185185-"
				+ "790224401-"
				+ "600048566-"
				+ "691846376-"
				+ "100025811-"
				+ "100049068-"
				+ "692108766-"
				+ "400234911-"
				+ "600009233-"
				+ "600394829-"
				+ "300219408-"
				+ "690655942-"
				+ "100373962-"
				+ "190704144-"
				+ "692108766-"
				+ "692108766-"
				+ "190859074-"
				+ "690617312-"
				+ "690628946-"
				+ "100063724-"
				+ "100088732-"
				+ "92923121-"
				+ "192200332-"
				+ "692173979-"
				+ "290475740-"
				+ "809000765-"
				+ "692196359-"
				+ "600024620-"
				+ "692215524-"
				+ "590723106-"
				+ "193179893-"
				+ "192923121-"
				+ "391592494-"
				+ "391957753-"
				+ "100065331-"
				);
	}
	
	public static boolean isAvailableIntellectualPropertyVerify(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
		+ "191432546-"
		+ "690617312-"
		+ "500036524-"
		+ "100320487-"
		+ "200676553-"
		+ "600048566-"
		+ "700008856-"
		+ "191126117-"
		+ "200195035-"
		+ "691575751-"
		+ "100049068-"
		+ "193256748-"
		+ "100201152-"
		+ "691838721-"
		+ "101028606-"
		+ "390285498-"
		+ "810001302-"
		+ "100349064-"
		+ "193647731-"
		+ "191760042-"
		+ "800015656-"
		+ "590723106-"
		+ "190414469-"
		+ "190867430-"
		+ "600466742-"
		+ "290610287-"
		+ "391913628-"
		+ "290480207-"
		+ "190465237-"
		+ "193793876-"
		);
	}

	public static boolean isAvailableGcNcesReport (HttpServletRequest request) {
		return isServiceAvailableByUNP(request,
				"-591008450-" +
				"101561144-" +
				"191126117-" +
				"192129897-" +
				"590999029-" +
				"590999455-" +
				"591004468-" +
				"100349064-" +
				"591022124-" +
				"591028347-" +
				"591000250-" +
				"590802780-" +
				"192625419-" +
				"192785032-" +
				"690705949-" +
				"591035457-" +
				"291546808-" +
				"101151498-");
	}
	
	public static boolean isECAvailableImportCSV(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-100155350-"
				+ "101561144-"
				+ "192169455-"
				+ "690664113-"
				+ "100349064-"
				+ "290475740-"
				+ "101015738-"
				+ "100346861-"
				+ "800015656-"
				+ "100036095-"
				+ "193179893-"
				+ "391957753-"
				);
	}	
	
	public static boolean isAvailableConvertTdToEpi(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "800000320-"
				+ "590999029-"
				+ "191126117-"
				+ "193256748-"
				+ "691838721-"
				+ "192785032-"
				+ "101544137-"
				+ "800001646-"
				+ "291756905-"
				+ "192129897-"
				+ "590802780-"
				+ "100349064-"
				+ "192625419-"
				+ "290610287-"
				+ "690705949-"
				+ "591028972-"
				+ "190816555-");
	}

	public static boolean isAvailableConvertTdToEpiRw(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-191184235-"
				+ "101561144-"
				+ "200269015-"
				+ "300985791-");
	}
	
	public static boolean isAvailableConvertVDTtoDT(HttpServletRequest request){
		// Written as a single literal, but in the same dash-delimited format as the concatenated
		// lists.
		return isServiceAvailableByUNP(request, "-101561144-690020901-100343982-700068923-600024620-300059047-700008856-300053207-200168345-200318441-200037600-500839315-300082076-700123720-200548397-191084893-200030514-500040691-590700251-100006988-600125834-600073968-400003551-200007250-690604286-200219483-600005572-190282391-300598484-500013879-400024166-300084770-500052124-809000553-101129399-192532549-300003144-600003222-600031529-100088732-290459104-101166407-600143054-200100328-200034522-101439397-400010873-600143054-200652036-500047627-400047886-300125187-600075003-590618989-800009185-101166407-500021638-400031289-700016217-100055049-400025915-300228365-100320487-500036524-100349860-190153542-600233642-100534485-600017855-590586728-700117487-700075556-400052406-400074854-790282162-100076993-400021353-100076993-100211261-100122846-290418353-400069905-500218629-790260260-400069522-500218629-500046539-390401182-690655159-101326441-700116054-200020262-191006598-100185185-100135676-790224401-400078768-600048566-691846376-490419789-100025811-100965157-100049068-690652001-400234911-600394829-390296838-400046213-192039638-391123917-500053876-500232200-600038906-100373962-100128525-191122683-190704144-190859074-400063552-700008856-400046213-810000071-191788976-690628946-390285498-100010198-600124825-100007096-92923121-193519044-192200332-590118065-790863487-101172947-100065331-200649294-290475740-809000765-200676553-600187932-500365545-191184235-600038919-811003078-590723106-300237279-193179893-300064950-192923121-691838721-100063724-193793876-691575751-");
	}

	public static boolean isAvailableConvertTDtoSO(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "191126117-"
				+ "590802780-"
				+ "190941276-"
				+ "291346358-"
				+ "691838721-"
				+ "193256748-"
				+ "192785032-"
				+ "591028347-"
				+ "100346861-"
				+ "192129897-"
				+ "591004468-"
				+ "100349064-"
				+ "192625419-");
	}

	public static boolean isAvailableConvertTDtoSONew(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "192785032-"
				+ "100346861-"
				+ "590802780-"
				+ "591004468-"
				+ "191126117-"
				+ "100349064-"
				+ "590999455-"
				+ "192625419-");
	}

	public static boolean isAvailableConvertDTToVdt(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "600046788-"
				+ "391123917-"
				+ "790260260-"
				+ "690668083-"
				+ "690660279-"
				+ "101326441-"
				+ "600017855-"
				+ "100010198-"
				+ "100007096-"
				+ "193519044-"
				+ "590118065-"
				+ "101172947-"
				+ "192003422-"
				+ "691846376-"
				+ "590586728-"
				+ "300084770-"
				+ "290475740-"
				+ "193256748-"
				+ "690628946-"
				+ "192200332-"
				+ "100320487-"
				+ "190282391-"
				+ "590723106-"
				+ "390390118-"
				+ "193179893-"
				+ "192923121-"
				+ "391592494-"
				+ "190783089-"
				+ "193645621-"
				+ "600124825-"
				+ "691575751-");
	}

	public static boolean isDTS2AvailableImportCSV(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-");
	}	

	public static boolean isAvailableGuaranteeCertificateDocClassifier(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "192129897-");
	}

	public static boolean isAvailableInvoiceNumberSearch(HttpServletRequest request){ //Поиск по номеру инвойса 
		return isServiceAvailableByUNP(request, "-690655901-"
				+ "101561144-");
	}

	public static boolean isAvailableOlyForBTS(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-");
	}

	public static boolean isAvailableOlyForBTS(){
		// Request-free variant: it opens its own session, looks up the SettingsValue row named
		// UUID through the UserName filter and reads its value. The first result is taken with
		// iterator().next(), so a missing row throws NoSuchElementException. The transaction is
		// committed if still active and the session closed before the check.
		SingleSessionContext ctx = new SingleSessionContext();
		Session session = ctx.createSession(null,null);
		// These two settings are changed through SessionContext.getSessionFactory() and are not
		// restored afterwards.
		SessionContext.getSessionFactory().getSettings().setJdbcBatchSize(100);
		SessionContext.getSessionFactory().getSettings().setSecondLevelCacheEnabled(false);
		Transaction tran = session.beginTransaction();
		TypeFactory fac = TypeFactory.newInstance();		
		PredictableType type = (PredictableType)fac.getType("SettingsValue");
		Instance  val = (Instance)type.newInstance();
		Util.set(val, "UUID", "name");
		Instance settings = (Instance)type.filterByExample("UserName", val).getInstances().iterator().next();	
		String UNP = (String)Util.get(settings, "value");
		if(tran.isActive()) {
			tran.commit();
		}
		session.close();
		// Here the stored value is looked for inside the literal, the reverse of
		// isServiceAvailableByUNP, so the check passes when the value occurs anywhere within
		// "-101561144-".
		if("-101561144-".contains(UNP)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isAvailableOlyForBelkalii(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-192050251-");
	}
	
	public static boolean isAvailableCalculationPSM(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-192180158-"
				+ "101561144-");
	}	
	
	public static boolean isAvailableVDTBuffer(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "700008856-"
				+ "700116054-"
				+ "691575751-");
	}	
	
	public static boolean isExpiredContract(HttpServletRequest request) {
		return isServiceAvailableByUNP(request,"-290702454-"
				+"291506854-"
				+"690608437-"
				+"791011476-"
				+"191686674-"
				+"291447439-"
				+"290258587-"
				+"391334811-"
				+"590201276-"
				+"290307439-"
				+"690033757-"
				+"290971806-"
				+"591190451-"
				+"192227675-"
				+"691305625-"
				+"100878073-"
				+"800009011-"
				+"191115586-"
				+"690370473-"
				+"808000821-"
				+"691872271-"
				+"291075243-"
				+"192659700-"
				+"192532549-"
				+"100811754-"
				+"290672663-"
				+"690660279-"
				+"191757734-"
				+"191218537-"
				+"591522106-"
				+"800000560-"
				+"790716586-"
				+"590817161-"
				+"808000451-"
				+"191772616-"
				+"400052757-"
				+"192233378-"
				+"691711692-"
				+"100023847-"
				+"192813627-"
				+"390644339-"
				+"391134943-"
				+"691389732-"
				+"191306290-"
				+"191681922-"
				+"192675114-"
				+"291018915-"
				+"100002713-"
				+"590999641-"
				+"192121309-"
				+"192345801-"
				+"290307439-"
				+"800014328-");
		
	
	}
	
	public static boolean isEpiInstance(Instance instance) {
		// Matches any of the three Epi types or any type derived from them, since instanceOf
		// follows the supertype chain.
		if ((instanceOf(instance,"EpiAutoWareConsignment")) 
				|| (instanceOf(instance,"EpiRailwayWareConsignment"))
				|| (instanceOf(instance,"EpiDefaultedWare"))) {
			return true;
		}
		return false;
	}
	
	public static boolean isCutVersionAvailable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-111111111-");
	}
	 

	public static boolean isXmlReportAvaiable(HttpServletRequest request, Instance instance) {
		// When isUploadByParametrs is unset it is written back as true on the instance, so this
		// call changes the instance. When the flag is false, the list is not consulted and false
		// is returned.
		Boolean avaiable = ((Boolean)Util.get(instance, "isUploadByParametrs"));
		if (avaiable == null) {
			Util.set(instance, true,"isUploadByParametrs");
			avaiable = true;
		}
		if (!avaiable) return false;
		// Holds the same entries as the single-argument overload, kept as a separate copy, so a
		// change to one list is not seen by the other.
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "500022116-"
				+ "200030514-"
				+ "191006598-"
				+ "200034522-"
				+ "800009568-"
				+ "600048566-"
				+ "200676553-"
				+ "290418353-"
				+ "590118065-"
				+ "290475740-"
				+ "193256748-"
				+ "590777353-"
				+ "590910042-"
				+ "590831869-"
				+ "100281103-"
				+ "191184235-"
				+ "100297103-"
				+ "812003205-"
				+ "291756905-"
				+ "100346861-"
				+ "193647731-"
				+ "200007197-"
				+ "812001297-"
				+ "691700916-"
				+ "190730144-"
				+ "810001302-"
				+ "700075556-"
				+ "200166526-"
				+ "590723106-"
				+ "192542699-"
				+ "100261801-"
				+ "400031289-"
				+ "100343982-"
				+ "193179893-"
				+ "190414469-"
				+ "290610287-"
				+ "391913628-"
				+ "400083186-"
				+ "191759142-"
				+ "191174460-"
				+ "100349860-"
				+ "790282162-"
				+ "291856783-"
				+ "592001665-"
				+ "191757734-"
				+ "691313517-"
				+ "691949368-"
				+ "192785032-"
				+ "193630204-"
				+ "691838721-"
				+ "100349064-"
				+ "190565472-"
				+ "190816555-"
				+ "101028606-");
				
	}
	
	public static boolean isXmlReportAvaiable(HttpServletRequest request) {
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "500022116-"
				+ "200030514-"
				+ "191006598-"
				+ "200034522-"
				+ "800009568-"
				+ "600048566-"
				+ "200676553-"
				+ "290418353-"
				+ "590118065-"
				+ "290475740-"
				+ "193256748-"
				+ "590777353-"
				+ "590910042-"
				+ "590831869-"
				+ "100281103-"
				+ "191184235-"
				+ "100297103-"
				+ "812003205-"
				+ "291756905-"
				+ "100346861-"
				+ "193647731-"
				+ "200007197-"
				+ "812001297-"
				+ "691700916-"
				+ "190730144-"
				+ "810001302-"
				+ "700075556-"
				+ "200166526-"
				+ "590723106-"
				+ "192542699-"
				+ "100261801-"
				+ "400031289-"
				+ "100343982-"
				+ "193179893-"
				+ "190414469-"
				+ "290610287-"
				+ "391913628-"
				+ "400083186-"
				+ "191759142-"
				+ "191174460-"
				+ "100349860-"
				+ "790282162-"
				+ "291856783-"
				+ "592001665-"
				+ "191757734-"
				+ "691313517-"
				+ "691949368-"
				+ "192785032-"
				+ "193630204-"
				+ "691838721-"
				+ "100349064-"
				+ "190565472-"
				+ "190816555-"
				+ "101028606-");
	}

	public static boolean isLoadCurrencyFromXmlAvaiable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-690655901-");
	}

	public static boolean isLoadSealInfoFromRequestAvaiable(HttpServletRequest request){
		return isServiceAvailableByUNP(request, "-101561144-"
				+ "191184235-"
				+ "200269015-"
		);
	}

	/**
	 * Reads the whole error or normal response body as UTF-8 text in 2048-character chunks until
	 * end of stream. An IOException is printed, and the text read so far is returned.
	 */
	public static String getResponseBody(HttpURLConnection connection, boolean error) {

		StringBuilder builder = null;

		try {
			InputStream in;

			if (error) {
				in = connection.getErrorStream();
			} else {
				in = connection.getInputStream();
			}

			builder = new StringBuilder();

			char[] buf = new char[2048];
			Reader r = new InputStreamReader(in, "UTF-8");

			while (true) {
				int n = r.read(buf);

				if (n < 0) {
					break;
				}

				builder.append(buf, 0, n);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return builder.toString();

	}

	/**
	 * Looks up the exchange row for the code and date with the OnOff filter and returns its
	 * currency as a BigDecimal rounded half up to four places; 3.14159 becomes 3.1416. new
	 * BigDecimal(double) takes the exact binary value, which the rounding then trims. Zero or
	 * several matching rows give null.
	 */
	public static BigDecimal  getCurrencyValueByDate(Context ctx, String currencyCode, Date date) {
		Type type = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = type.newInstance();
		Util.set(ins, currencyCode, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ins).getInstances();
		if (col.size() == 1) {
			Double currencyValue = (Double) Util.get(col.iterator().next(), "currency");
			return new BigDecimal(currencyValue).setScale(4, BigDecimal.ROUND_HALF_UP);
		}
		return null;
	}

	/**
	 * Same query, returning the row's scale; null unless exactly one row matches.
	 */
	public static Integer getCurrencyScaleByDate(Context ctx, String currencyCode, Date date) {
		Type type = ctx.getTypeFactory().getType("CurrencyExchangeClassifier");
		Instance ins = type.newInstance();
		Util.set(ins, currencyCode, "code");
		Util.set(ins, date, "onDate");
		Util.set(ins, date, "offDate");
		Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ins).getInstances();
		if (col.size() == 1) {
			Integer scale = (Integer) Util.get(col.iterator().next(), "scale");
			return scale;
		}
		return null;
	}

	/**
	 * Expands a comma list with ranges into single numbers, so "1-3, 5" becomes "1,2,3,5". Parts
	 * without a dash are copied trimmed and unchecked, duplicates are kept, and a reversed range
	 * such as "5-3" adds nothing. Null or empty input gives null.
	 */
	public static String parseRangeToList(String range) {
		if (range == null || "".equals(range)) return null;
		try {
			String[] split = range.split(",");
			StringBuilder builder = new StringBuilder();
			for (String wareIndex : split){
				String trimWareIndex = wareIndex.trim();
				if (trimWareIndex.contains("-")) {
					String[] split1 = trimWareIndex.split("-");
					int start = Integer.parseInt(split1[0]);
					int end = Integer.parseInt(split1[1]);
					for (int num = start; num <= end; num++) {
						builder.append(num).append(",");
					}
				} else {
					builder.append(trimWareIndex).append(",");
				}
			}
			// Removes the trailing comma. If nothing was appended this throws, and the catch turns
			// it into null, as it does for a non-numeric range bound or a part like "-2".
			builder.deleteCharAt(builder.length() - 1);
			return builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the latest version from the updates service set by the updates.url system property,
	 * which has a built-in default. It sends a GET with a 120-second read timeout, and on HTTP 200
	 * takes the code of the first element of data.items, cut to its last three characters, so
	 * "build123" gives "123". Any other status, and any exception, gives the empty string.
	 */
	public static String getActualVersionFromSite() {
		HttpURLConnection connection = null;
		String actualVersion = "";
		try {
			StringBuilder url = new StringBuilder(System.getProperty("updates.url", "http://updates.example/rest/software/updates"));
			connection = (HttpURLConnection)(new URL(url.toString())).openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(120000);
			connection.setReadTimeout(120000);
			connection.connect();
			int httpStatus = connection.getResponseCode();
			String response = null;
			JSONParser parser = new JSONParser();

			if(httpStatus == 200) {
				response = getResponseBody(connection, false);
				JSONObject jsonAnswer = (JSONObject)parser.parse(response);
				JSONObject data = (JSONObject)jsonAnswer.get("data");
				JSONArray items = (JSONArray)data.get("items");
		        JSONObject item = (JSONObject)items.get(0);
		        String code = item.get("code").toString();
		        // A code shorter than three characters makes substring throw, and the empty catch
		        // turns that into the empty-string result.
		        actualVersion = code.substring(code.length() - 3, code.length());
		        return actualVersion;
			} else {
				response = getResponseBody(connection, true);
			}
		} catch(Exception e){

		}
		return actualVersion;
	}

}
