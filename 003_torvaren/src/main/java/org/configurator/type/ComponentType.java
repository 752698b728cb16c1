package org.configurator.type;

import org.configurator.Type;

/**
 * Type of a component value embedded in an instance of its parent type.
 */
public interface ComponentType extends Type {

	/**
	 * The type whose instances embed values of this type.
	 */
	Type getParentType();
}
