package com.torvaren.configurator;

import org.configurator.Instance;

/**
 * Identity of an instance: its primary key, null until it is stored.
 */
public abstract class AbstractInstance implements Instance {

	private Long id;

	public Long id() {
		return id;
	}

	/** Forces the id (a copy that keeps the identity of its source). */
	public void set(Long id) {
		this.id = id;
	}

	public abstract Object clone();
}
