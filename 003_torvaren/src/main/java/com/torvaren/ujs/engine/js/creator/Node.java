package com.torvaren.ujs.engine.js.creator;

/**
 * Узел меню из menu.xml ({@link MenuHandler}), из которого {@link JSCreator}
 * строит вызов d.add(id, pid, name, url, title, target, '', '', open) для dTree.
 * Текстовые поля по умолчанию пустые (в сценарии пустая строка, а не 'null').
 */
public class Node {

	private String id = null;

	private String pid = null;

	private String name = "";

	private String url = "";

	private String title = "";

	private String target = "";

	private String open = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}
}
