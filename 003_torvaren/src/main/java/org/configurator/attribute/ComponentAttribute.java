package org.configurator.attribute;

import org.configurator.Attribute;
import org.configurator.Type;

/**
 * A group of values embedded in the owner, built on a basis type (usually a classifier).
 */
public interface ComponentAttribute extends Attribute {

	/**
	 * The type the component's values are built on.
	 */
	Type getBasisType();

	Attribute[] getAttributes();

	Attribute getAttribute(String name);
}
