package com.torvaren.customs.tariff.control;

import java.util.ArrayList;
import java.util.List;

import org.configurator.Instance;

/**
 * Единицы измерения товара по тарифу ({@link TariffControl}): экземпляры
 * классификатора UnitClassifier (атрибуты code, short).
 */
public class UnitsObject {

	/** Все найденные единицы: дополнительные, затем специфические, затем акцизные */
	private final List<Instance> allUnit = new ArrayList<Instance>();

	/** Единицы специфических ставок платежей (кроме акциза) */
	private final List<Instance> dutyUnit = new ArrayList<Instance>();

	/** Единицы акцизных ставок */
	private final List<Instance> exciseUnit = new ArrayList<Instance>();

	/**
	 * The live list, not a copy. Callers fill it in place and read the same list back.
	 */
	public List<Instance> getAllUnit() {
		return allUnit;
	}

	/**
	 * The live list, filled in place like getAllUnit.
	 */
	public List<Instance> getDutyUnit() {
		return dutyUnit;
	}

	/**
	 * The live list, filled in place like getAllUnit.
	 */
	public List<Instance> getExciseUnit() {
		return exciseUnit;
	}
}
