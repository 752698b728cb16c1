package com.torvaren.customs.update;

import org.apache.log4j.Logger;

/**
 * Исключение обновления
 * 
 */
public class UpdateException extends Exception {

	private Logger log = Logger.getLogger(getClass());

	public UpdateException(String message, Throwable exception) {
		super(message, exception);
		log.error(message, exception);
	}

	public UpdateException(String message) {
		super(message);
		log.error(message, this);
	}

	public UpdateException(Throwable exception) {
		super(exception);
		log.error(exception.getMessage(), exception);
	}
}
