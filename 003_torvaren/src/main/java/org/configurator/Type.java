package org.configurator;

import java.util.Collection;

/**
 * Metadata of a kind of {@link Instance}: its attributes, annotations and super type.
 */
public interface Type {

	Long id();

	String getName();

	Type getSuperType();

	boolean isComponent();

	/** A new transient instance of this type. */
	Instance newInstance();

	/** The stored instance with this id, null when there is none of this type. */
	Instance getInstance(Long id);

	/** Every stored instance of this type. */
	Collection<Instance> getInstances();

	Attribute[] getAttributes();

	/** Attribute by name or by a dotted path through components and references; null when unknown. */
	Attribute getAttribute(String name);

	<T> Attribute<Collection<T>> getMultipleAttribute(Class<T> elementClass, String name);

	/** Whether the attribute belongs to this type. */
	boolean isAvailable(Attribute attr);

	/** Annotation values, null when absent. */
	String[] getAnnotation(String key);

	String[] getAnnotation(String key, boolean inherit);
}
