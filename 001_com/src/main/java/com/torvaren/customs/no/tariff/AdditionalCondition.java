package com.torvaren.customs.no.tariff;

import java.util.List;

/**
 * Дополнительное условие применения нетарифных мер (таблица AdditionalCondition,
 * префикс "ac"): вид списка, к которому оно относится, и группы документов.
 */
public class AdditionalCondition extends AbstractClassifier {

	private String subTypeCode = null;

	private List<Group> groups = null;

	public AdditionalCondition() {
		setPrefix(ADDITIONAL_CONDITION_PREFIX);
	}

	/**
	 * @return the subTypeCode
	 */
	public String getSubTypeCode() {
		return subTypeCode;
	}

	/**
	 * @param subTypeCode
	 *            the subTypeCode to set
	 */
	public void setSubTypeCode(String subTypeCode) {
		this.subTypeCode = subTypeCode;
	}

	/**
	 * @return the groups
	 */
	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * @param groups
	 *            the groups to set
	 */
	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}
}
