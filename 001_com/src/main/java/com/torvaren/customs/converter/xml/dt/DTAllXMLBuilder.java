/*
 * Builds report XML from property flags. The single-declaration build returns a document with a DT
 * root, and the list build wraps one DT element per declaration in a Declarations root. Header and
 * ware names both come from the same properties.
 */
package com.torvaren.customs.converter.xml.dt;

import com.torvaren.customs.converter.xml.XMLBuilder;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.configurator.Instance;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML-отчет по ДТ (dt.xmlreport.Export): поля, отмеченные в свойствах (имя = "1"), у декларации
 * и у каждого её товара (у товара без приставки "ware.").
 */
public class DTAllXMLBuilder extends XMLBuilder {

	public static byte[] build(Instance declaration, Properties prop) throws Exception {
		Document doc = newDocument();
		doc.appendChild(write(doc, "DT", declaration, header(prop), ware(prop)));
		return toBytes(doc);
	}

	public static byte[] build(List<Instance> declarations, Properties prop) throws Exception {
		Document doc = newDocument();
		Element root = doc.createElement("Declarations");
		doc.appendChild(root);
		for (Instance declaration : declarations) {
			root.appendChild(write(doc, "DT", declaration, header(prop), ware(prop)));
		}
		return toBytes(doc);
	}

	/**
	 * Takes keys whose value is exactly the string "1", kept in a TreeSet so elements come out in
	 * sorted name order without repeats.
	 */
	private static Set<String> header(Properties prop) {
		Set<String> names = new TreeSet<String>();
		for (Map.Entry<Object, Object> e : prop.entrySet()) {
			if ("1".equals(e.getValue())) {
				names.add((String) e.getKey());
			}
		}
		return names;
	}

	/**
	 * Returns the same names with a leading "ware." cut off: flags a=1, ware.b=1, c=0 give header
	 * {a, ware.b} and ware names {a, b}.
	 */
	private static Set<String> ware(Properties prop) {
		Set<String> names = new TreeSet<String>();
		for (String name : header(prop)) {
			names.add(name.startsWith("ware.") ? name.substring("ware.".length()) : name);
		}
		return names;
	}
}
