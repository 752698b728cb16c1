package com.torvaren.ujs.engine.error;

import java.util.Set;

public class TemplateControlError {
	
	private Set<Short> severity ;
	
	private Set<Short> controlType;
	
	private Set<Short> group;
	
	public Set<Short> getControlType() {
		return controlType;
	}

	public void setControlType(Set<Short> controlType) {
		this.controlType = controlType;
	}

	public Set<Short> getSeverity() {
		return severity;
	}

	public void setSeverity(Set<Short> severity) {
		this.severity = severity;
	}

	public void setGroup(Set<Short> group) {
		this.group = group;
	}

	public Set<Short> getGroup() {
		return group;
	}


}
