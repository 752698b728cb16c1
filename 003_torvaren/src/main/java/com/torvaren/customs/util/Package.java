package com.torvaren.customs.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Пакет - узел дерева видов документов (меню, выбор вида при преобразовании).
 * Группы содержат пакеты, у листьев есть тип конфигуратора (например "DTEDIm40").
 * <p>Общее дерево читается один раз из ресурса /packages.xml:
 * <pre>
 * &lt;packages name="..."&gt;
 *   &lt;package name="группа" image="..."&gt;
 *     &lt;package name="вид" type="ИмяТипа"/&gt;
 *   &lt;/package&gt;
 * &lt;/packages&gt;
 * </pre>
 * Атрибуты package: name, type, image (кроме name - необязательные).
 * Общее дерево не меняют: для своего меню берут {@link #clone()} и добавляют в копию.
 */
public class Package implements Cloneable {

	private static final Logger LOG = Logger.getLogger(Package.class);

	private static final String RESOURCE = "/packages.xml";

	private static final String ELEMENT = "package";

	private static Package root = null;

	private final String name;

	/** Тип конфигуратора (у листа) */
	private final String type;

	private final String image;

	private Package parent = null;

	private List<Package> child = new ArrayList<Package>();

	/**
	 * Описание и операции пакета (description, operations) не хранятся: их никто не читает.
	 */
	public Package(String name, String type, String description, String operations, String image) {
		this.name = name;
		this.type = type;
		this.image = image;
	}

	/**
	 * Корень общего дерева пакетов (загружается при первом обращении).
	 */
	public static synchronized Package getRoot() {
		if (root == null) {
			root = load();
		}
		return root;
	}

	/**
	 * @return прямой потомок с таким именем или null
	 */
	public Package getChildByName(String name) {
		for (Package p : child) {
			if (p.name != null && p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * @return потомки (пустой список у листа)
	 */
	public List<Package> getChild() {
		return child;
	}

	/**
	 * @return все листья с типом ниже этого пакета, по порядку дерева
	 */
	public List<Package> getEndPoints() {
		List<Package> res = new ArrayList<Package>();
		collectEndPoints(res);
		return res;
	}

	private void collectEndPoints(List<Package> res) {
		for (Package p : child) {
			if (p.child.isEmpty()) {
				if (p.type != null) {
					res.add(p);
				}
			} else {
				p.collectEndPoints(res);
			}
		}
	}

	public Package getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	/**
	 * Добавляет потомка. Пакет, уже стоящий в другом дереве, добавляется
	 * ссылкой и своего родителя не меняет.
	 */
	public void addChild(Package p) {
		if (p == null) {
			LOG.warn("Пакет не найден: в " + name + " не добавлен");
			return;
		}
		child.add(p);
		if (p.parent == null) {
			p.parent = this;
		}
	}

	/**
	 * Копия пакета со своими копиями потомков: изменения копии не трогают
	 * общее дерево. Родитель копии - тот же, что у оригинала.
	 */
	@Override
	public Package clone() throws CloneNotSupportedException {
		Package copy = (Package) super.clone();
		copy.child = new ArrayList<Package>(child.size());
		for (Package p : child) {
			Package c = p.clone();
			c.parent = copy;
			copy.child.add(c);
		}
		return copy;
	}

	private static Package load() {
		InputStream in = Package.class.getResourceAsStream(RESOURCE);
		if (in == null) {
			throw new IllegalStateException("Не найдено описание пакетов " + RESOURCE);
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Element e = builder.parse(in).getDocumentElement();
			Package res = new Package(e.getAttribute("name"), null, null, null, null);
			read(res, e);
			return res;
		} catch (Exception e) {
			throw new IllegalStateException("Ошибка в описании пакетов " + RESOURCE, e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				LOG.warn(e.getMessage(), e);
			}
		}
	}

	private static void read(Package pkg, Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ELEMENT.equals(((Element) n).getTagName())) {
				Element c = (Element) n;
				Package p = new Package(c.getAttribute("name"), attribute(c, "type"), null, null,
						attribute(c, "image"));
				pkg.addChild(p);
				read(p, c);
			}
		}
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}
}
