package com.torvaren.customs.no.tariff;

/**
 * Classifier that also carries a name, read from the prefix_name column.
 */
public interface Classifier extends BasicClassifier {

	/**
	 * @return the name
	 */
	public String getName();

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name);

}
