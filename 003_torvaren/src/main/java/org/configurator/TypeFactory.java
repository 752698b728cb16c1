package org.configurator;

import com.torvaren.configurator.DynamicTypeFactory;

/**
 * Gives the types of the schema.
 */
public abstract class TypeFactory {

	public static TypeFactory newInstance() {
		return DynamicTypeFactory.getInstance();
	}

	/** Type by name; IllegalArgumentException when unknown. */
	public abstract Type getType(String name);

	public abstract Type[] getTypes();
}
