package com.torvaren.customs.update;

/**
 * Предупреждение
 * 
 */
public class Warning {

	/** Изменение, которое вызвало предупреждение */
	private Value value = null;

	/** постоянное имя атрибута */
	private String attributeName = null;

	/** Сообщение */
	private String message = null;

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	public String toString() {

		String tmp = "";
		if (value != null) {
			tmp += "Delta id=" + value.getId() + ";";
		}
		if (attributeName != null) {
			tmp += " Attribute=" + attributeName + ";";
		}
		if (message != null) {
			tmp += " Message=" + message + ";";
		}
		return tmp;
	}
}
