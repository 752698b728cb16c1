package org.configurator;

/**
 * An object of the metadata framework: its values are described by its {@link Type}.
 */
public interface Instance extends Cloneable {

	/** Runtime type of the instance. */
	Type getType();

	/** Name of the instance's type. */
	String getName();

	/** Primary key, null until the instance is stored. */
	Long id();

	/** Saves the instance (insert or update) in the current session. */
	void store();

	/** Deletes the instance in the current session. */
	void delete();

	/** Copies the attribute values of another instance of the same type into this one. */
	void copy(Instance from);

	/** A new, unsaved instance of the same type with the same values. */
	Object clone();

	/** Annotation of the instance's type, null when absent. */
	String[] getAnnotation(String key);

	/** Annotation of the instance's type, looked up in the super types too when inherit is set. */
	String[] getAnnotation(String key, boolean inherit);
}
