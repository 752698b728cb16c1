package com.torvaren.customs.common.help;

import com.torvaren.ujs.engine.error.ControlError;

import java.util.ArrayList;
import java.util.List;

/**
 * Результат {@link HelpChain}: ошибки и подсказки правил заполнения
 * для поля из {@link HelpContext}.
 */
public class Help {

	private HelpContext context = null;

	private List<ControlError> errors = new ArrayList<ControlError>();

	public void setContext(HelpContext context) {
		this.context = context;
	}

	public List<ControlError> getErrors() {
		return errors;
	}

	public void setErrors(List<ControlError> errors) {
		this.errors = errors == null ? new ArrayList<ControlError>() : errors;
	}
}
