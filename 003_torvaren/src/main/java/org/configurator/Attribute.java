package org.configurator;

/**
 * Description of one value of a {@link Type}.
 * @param <T> class of the value
 */
public interface Attribute<T> {

	String getName();

	/** Java class of a simple value. */
	Class getValueClass();

	/** Referenced type, element type of a multiple attribute, basis type of a component. */
	Type getValueType();

	boolean isComponent();

	boolean isInstance();

	boolean isMultiple();

	/** Accessor of this attribute's value in the given instance; null when it has none. */
	Value getValue(Instance owner);

	String[] getAnnotation(String key);

	String[] getAnnotation(String key, boolean inherit);
}
