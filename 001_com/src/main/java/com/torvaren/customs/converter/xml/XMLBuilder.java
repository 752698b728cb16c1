package com.torvaren.customs.converter.xml;

import com.torvaren.customs.util.CacheManager;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.configurator.Instance;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Общая часть построителей XML деклараций: заголовок декларации и её товары (wares)
 * как элементы с именами атрибутов, проверка по XSD вида декларации.
 * <p>XSD вида лежит в каталоге, который CacheManager называет для вида, под именем корневого элемента
 * (например WEB-INF/xsd/dt/DT.xsd).
 */
public abstract class XMLBuilder {

	protected static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Элемент root декларации: поля заголовка header, затем элемент Ware на каждый товар с полями ware.
	 * Поле без значения не пишется; дата пишется как yyyy-MM-dd.
	 */
	protected static Element write(Document doc, String root, Instance declaration, Collection<String> header, Collection<String> ware) {
		Element element = doc.createElement(root);
		fields(doc, element, declaration, header);
		Collection<Instance> wares = Util.getCollection(declaration, "wares");
		if (wares != null) {
			for (Instance w : wares) {
				Element wareElement = doc.createElement("Ware");
				fields(doc, wareElement, w, ware);
				element.appendChild(wareElement);
			}
		}
		return element;
	}

	private static void fields(Document doc, Element element, Instance instance, Collection<String> names) {
		for (String name : names) {
			Object value = Util.get(instance, name);
			if (value != null && !(value instanceof Instance) && !(value instanceof Collection)) {
				Element field = doc.createElement(name);
				field.setTextContent(Format.c(value, "yyyy-MM-dd"));
				element.appendChild(field);
			}
		}
	}

	protected static byte[] toBytes(Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/**
	 * Пишет декларацию и проверяет её по XSD вида (каталог xsd из CacheManager, файл root.xsd).
	 * @return true; если XSD не принимает документ - исключение с сообщением XSD
	 */
	protected static boolean isValid(Instance declaration, String root, String[] header, String[] ware, CacheManager.KEYS xsd) throws Exception {
		Document doc = newDocument();
		doc.appendChild(write(doc, root, declaration, Arrays.asList(header), Arrays.asList(ware)));
		File file = new File((String) CacheManager.getValue(xsd), root + ".xsd");
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(file).newValidator().validate(new StreamSource(new ByteArrayInputStream(toBytes(doc))));
		return true;
	}
}
