package com.torvaren.customs.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.configurator.Instance;

/**
 * Пакет выгрузки деклараций (файл .acd): сериализуется целиком
 * (ObjectOutputStream) и читается клиентом при загрузке.
 */
public class Export implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Имя выгрузки */
	private String name = null;

	/** Описание выгрузки */
	private String description = null;

	/** Выгружаемые экземпляры */
	private List<Instance> instances = new ArrayList<Instance>();

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Instance> getInstances() {
		return instances;
	}
}
