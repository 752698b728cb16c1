package org.configurator.type;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;

/**
 * A query of a type bound to its parameters.
 */
public interface Predicate {

	PageableCollection<Instance> getInstances();

	/** Attributes that are parameters of the predicate. */
	Attribute[] getParameters();
}
