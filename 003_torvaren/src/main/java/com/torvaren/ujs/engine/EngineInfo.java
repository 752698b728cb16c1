/*
 * Plain mutable holder for one set of parameters, an operation string and two string lists; every
 * field starts null, and each setter keeps the given reference as it is.
 */
package com.torvaren.ujs.engine;

import com.torvaren.customs.util.Parameters;

import java.util.List;

/**
 * Разобранный запрос диспетчера: параметры, следующая страница (op),
 * команды активностей (cmd) и соответствующие им контексты (cid).
 */
public class EngineInfo {

	private Parameters parameters = null;

	private String operation = null;

	/**
	 * The commands and contexts lists are set separately, so nothing here keeps them the same
	 * length or in step.
	 */
	private List<String> commands = null;

	private List<String> contexts = null;

	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public List<String> getCommands() {
		return commands;
	}

	public void setCommands(List<String> commands) {
		this.commands = commands;
	}

	public List<String> getContexts() {
		return contexts;
	}

	public void setContexts(List<String> contexts) {
		this.contexts = contexts;
	}
}
