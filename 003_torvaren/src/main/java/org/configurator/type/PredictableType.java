package org.configurator.type;

import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;

/**
 * A type whose instances are found by named predicates filled from an example instance.
 */
public interface PredictableType<T extends Instance> extends Type {

	T newInstance();

	/** The default predicate: every value set in the example must match. */
	Predicate filterByExample(Instance example);

	/** The named predicate of the type, null when the type has none of that name. */
	Predicate filterByExample(String prefix, Instance example);

	Predicate filterByExample(String prefix, Instance example, Map<String, Object> params);

	void setPageSize(int size);

	int getPageSize();
}
