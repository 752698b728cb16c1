/*
 * Privileges that SaveUser writes for each user: the constant name is the setting key, and the
 * title goes to Settings.setValue with it.
 */
package com.torvaren.customs.user;

public enum UserPrivilege {
	PR_VIEW_ALL_REQUESTS("Просмотр журналов переданных ЭТД всех пользователей в пределах базы"),
	XML_REPORT_CLIENT("Выгрузка отчёта по параметрам");
	
	private final String title;
	
	private UserPrivilege(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}
