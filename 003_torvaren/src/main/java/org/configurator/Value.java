package org.configurator;

/**
 * The value of one attribute in one instance.
 */
public interface Value {

	Object get();

	/**
	 * Replaces the attribute's value in this instance only.
	 */
	void set(Object value);
}
