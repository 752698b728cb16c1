package com.torvaren.ujs.engine.tag;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

public class Any {
	
	// текущая инстанция
	private Instance instance = null;
	// значение атрибута sortBy текущей инстанции
	private Object name = null;
	
	public Any (Instance instance, String sortBy) {
		this.instance = instance;
		this.name = Util.get(instance, sortBy);
	}

	public Instance getInstance() {
		return instance;
	}

	public void setInstance(Instance instance) {
		this.instance = instance;
	}

	public Object getName() {
		return  name == null ? null : name;
	}

	@Override
	public String toString() {
		return "Any : " + getName();
	}

	
}
