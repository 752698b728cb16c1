package org.configurator.attribute;

import org.configurator.Attribute;

/**
 * A simple value: string, number, boolean or date.
 */
public interface ValueAttribute extends Attribute {

	/** Maximum length of a string, 0 when unbounded. */
	int getLength();

	/** Number of decimals of a number. */
	int getScale();
}
