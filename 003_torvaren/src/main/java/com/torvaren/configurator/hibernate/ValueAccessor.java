/*
 * Lets Hibernate read and write a dynamic instance's properties through its value map rather than
 * through bean methods or fields. The mapping makes this the default access, with id and updated
 * read as fields instead. The class property is derived from the instance's type, so it is written
 * to the database but never read back.
 */
package com.torvaren.configurator.hibernate;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Map;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.Setter;

import com.torvaren.configurator.DynamicInstance;

/**
 * Gives Hibernate the values of a {@link DynamicInstance} by property name, and the id of its type
 * as the property {@link MappingBuilder#CLASS}.
 */
public class ValueAccessor implements PropertyAccessor {

	public Getter getGetter(Class theClass, String propertyName) {
		return new ValueGetter(propertyName);
	}

	public Setter getSetter(Class theClass, String propertyName) {
		return new ValueSetter(propertyName);
	}

	private static class ValueGetter implements Getter {

		private static final long serialVersionUID = 1L;

		private final String property;

		ValueGetter(String property) {
			this.property = property;
		}

		public Object get(Object owner) {
			// The class column of each type's table is filled from the type id of the instance,
			// not from its values.
			if (MappingBuilder.CLASS.equals(property)) {
				return ((DynamicInstance) owner).getType().id();
			}
			return ((DynamicInstance) owner).getValues().get(property);
		}

		public Object getForInsert(Object owner, Map mergeMap, SessionImplementor session) {
			return get(owner);
		}

		/**
		 * No field or method backs these properties, so the reflection details are null and the
		 * return type is plain Object.
		 */
		public Member getMember() {
			return null;
		}

		public Class getReturnType() {
			return Object.class;
		}

		public String getMethodName() {
			return null;
		}

		public Method getMethod() {
			return null;
		}
	}

	private static class ValueSetter implements Setter {

		private static final long serialVersionUID = 1L;

		private final String property;

		ValueSetter(String property) {
			this.property = property;
		}

		public void set(Object target, Object value, SessionFactoryImplementor factory) {
			// A value loaded for the class column is dropped, since the instance's type already
			// fixes that id.
			if (!MappingBuilder.CLASS.equals(property)) {
				((DynamicInstance) target).getValues().put(property, value);
			}
		}

		public String getMethodName() {
			return null;
		}

		public Method getMethod() {
			return null;
		}
	}
}
