package com.torvaren.customs.activity.cargo.payments;

public class Message {
	public static final int WARNING = 0;
	public static final int ERROR = 1;
	public static final int MESSAGE = 2;

	private int severity = -1;
	private String message = null;

	public Message(String mess, int sev) {
		this.message = mess;
		this.severity = sev;
	}

	public int getSeverity() {
		return this.severity;
	}

	public void setSeverity(int sev) {
		this.severity = sev;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String mess) {
		this.message = mess;
	}
}
