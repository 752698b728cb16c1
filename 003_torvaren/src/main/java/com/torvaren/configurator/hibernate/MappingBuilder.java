package com.torvaren.configurator.hibernate;

import java.util.Date;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.DynamicType;
import com.torvaren.configurator.DynamicTypeFactory;
import com.torvaren.configurator.attribute.DynamicAttribute;

/**
 * Writes the Hibernate mapping of the schema: the root entity {@code Instance} on the table
 * {@code Instance(id, class, updated)} and, for each stored type, a subclass whose discriminator is
 * the type id and whose values live in the type's table, deleted with its {@code Instance} row.
 */
public class MappingBuilder {

	/** Property of the column {@code updated}. */
	public static final String UPDATED = "lastUpdate";

	/** Property of the column {@code class} of each type's table: the id of the instance's type. */
	public static final String CLASS = "typeClass";

	public static String build(DynamicTypeFactory factory) {
		String cls = DynamicInstance.class.getName();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE hibernate-mapping PUBLIC")
				.append(" \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\" \"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\">\n")
				.append("<hibernate-mapping auto-import=\"false\" default-access=\"").append(ValueAccessor.class.getName()).append("\">\n")
				.append("<class entity-name=\"").append(DynamicTypeFactory.ROOT).append("\" name=\"").append(cls)
				.append("\" table=\"Instance\" abstract=\"true\" lazy=\"false\" discriminator-value=\"-1\">\n")
				.append("<id name=\"id\" column=\"id\" type=\"long\" access=\"field\"><generator class=\"increment\"/></id>\n")
				.append("<discriminator column=\"class\" type=\"long\"/>\n")
				.append("<property name=\"").append(UPDATED).append("\" column=\"updated\" type=\"timestamp\" access=\"field\"/>\n")
				.append("<subclass entity-name=\"").append(DynamicTypeFactory.META).append("\" name=\"").append(cls)
				.append("\" discriminator-value=\"0\" lazy=\"false\"/>\n");
		for (DynamicType type : factory.getStoredTypes()) {
			sb.append("<subclass entity-name=\"").append(type.getName()).append("\" name=\"").append(cls)
					.append("\" discriminator-value=\"").append(type.id()).append("\" lazy=\"false\">\n")
					.append("<join table=\"").append(type.getTable()).append("\" fetch=\"select\">")
					.append("<key column=\"id\" on-delete=\"cascade\"/>\n")
					.append("<property name=\"").append(CLASS).append("\" column=\"class\" type=\"long\"/>\n");
			for (DynamicAttribute attr : type.getValueAttributes()) {
				if (attr.isInstance()) {
					sb.append("<many-to-one name=\"").append(attr.getProperty()).append("\" column=\"").append(attr.getColumn())
							.append("\" entity-name=\"").append(DynamicTypeFactory.ROOT)
							.append("\" lazy=\"false\" fetch=\"select\" not-found=\"ignore\" foreign-key=\"none\"/>\n");
				} else {
					sb.append("<property name=\"").append(attr.getProperty()).append("\" column=\"").append(attr.getColumn())
							.append("\" type=\"").append(hibernateType(attr)).append("\"");
					if (attr.getLength() > 0) {
						sb.append(" length=\"").append(attr.getLength()).append("\"");
					}
					sb.append("/>\n");
				}
			}
			sb.append("</join>\n</subclass>\n");
		}
		return sb.append("</class>\n</hibernate-mapping>\n").toString();
	}

	private static String hibernateType(DynamicAttribute attr) {
		Class c = attr.getValueClass();
		if (c == Date.class) {
			return "timestamp";
		} else if (c == String.class) {
			return attr.getLength() > 32672 ? "text" : "string";
		}
		return c.getSimpleName().toLowerCase();
	}
}
