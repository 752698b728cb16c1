package com.torvaren.ujs.engine.error;

public class ControlError {

	// контейнер ошибки
	private ErrorContainer container;

	// сообщение
	private String message = null;

	// название атрибута или тэга
	private String name = null;

	// степень серьезности
	private short severity = -1;

	// вид ошибки : информация, предупреждение, серьезная ошибка
	private short controlType = -1;

	// группа ошибки : общая или логическая
	private short group = 0;

	private String parent = null;

	private String rule = null;

	private String extension = null;

	// быстрое исправление
	private Object fix = null;

	private boolean marked = false;

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public short getSeverity() {
		return severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}

	public short getControlType() {
		return controlType;
	}

	public String getTypeText() {
		if ( controlType == 0 )
			return "Инфо";
		else if ( controlType == 1 )
			return "Предупр.";
		else
			return "Ошибка";
	}

	public void setControlType(short controlType) {
		this.controlType = controlType;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageShort() {
		if ( message.length() > 201 )
			return message.substring(0, 201);
		else
			return message;
	}

	public void setMessage(String mess) {
		this.message = mess;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String p) {
		this.parent = p;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public Object getFix() {
		return fix;
	}

	public void setFix(Object quickFix) {
		this.fix = quickFix;
	}

	public short getGroup() {
		return group;
	}

	public String getGroupText() {
		if ( group == 0 )
			return "Общая";
		else
			return "Логич.";
	}

	public void setGroup(short group) {
		this.group = group;
	}

	public ErrorContainer getContainer() {
		return container;
	}

	public void setContainer(ErrorContainer container) {
		this.container = container;
	}

	/**
	 * Порядковый номер в массиве.
	 * 
	 * @return
	 */
	public int getIndex() {
		return getContainer().getErrors().indexOf(this) + 1;
	}

	private String[] listOfNames = null;
	private Object[] listOfFix = null;

	// для дополнительной информации
	public void setListOfFix(Object[] listOfFix) {
		if ( listOfFix == null ) {
			this.listOfFix = null;
		} else {
			this.listOfFix = new Object[listOfFix.length];
			for ( int i = 0; i < listOfFix.length; i++ )
				this.listOfFix[i] = listOfFix[i];
		}
	}

	public Object[] getListOfFix() {
		return listOfFix;
	}

	// для дополнительной информации
	public void setListOfNames(String[] listOfNames) {
		if ( listOfNames == null ) {
			this.listOfNames = null;
		} else {
			this.listOfNames = new String[listOfNames.length];
			for ( int i = 0; i < listOfNames.length; i++ )
				this.listOfNames[i] = listOfNames[i];
		}
	}

	public String[] getListOfNames() {
		return listOfNames;
	}

}
