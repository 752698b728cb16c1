package com.torvaren.customs.common.help;

import com.torvaren.ujs.engine.Context;

/**
 * Запрос подсказки по полю формы: имя поля (путь атрибута, например
 * "sender.address" из параметра help_context) и контекст, в котором
 * открыта форма.
 */
public class HelpContext {

	private final String name;

	private Context ctx = null;

	public HelpContext(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
