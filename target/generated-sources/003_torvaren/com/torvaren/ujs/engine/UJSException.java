package com.torvaren.ujs.engine;

import org.apache.log4j.Logger;

public class UJSException extends Exception {
	private static final Logger LOG = Logger.getLogger(UJSException.class);
	public UJSException(String message) {
		super(message);
		LOG.error(message, this);
	}
	public UJSException(String message, Throwable cause) {
		super(message, cause);
		LOG.error(message, cause);
	}

	public UJSException(Throwable cause) {
		super(cause);
		LOG.error(cause.getMessage(), cause);
	}
}
