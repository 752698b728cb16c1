/*
 * Immutable code-and-name pair that compares by value.
 */
package com.torvaren.customs.activity.control;

import java.io.Serializable;

/**
 * Единица измерения корректировки (corUnit): код и краткое наименование.
 * Равенство по обоим полям - списки единиц в сессии не содержат повторов.
 */
public class CorrectionUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private final String name;

	public CorrectionUnit(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Built from the same two fields as equals, so equal units give equal hashes, as HashSet and
	 * HashMap need; a null field counts as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Both fields must match, and null matches only null: units (null, a) and (null, a) are equal,
	 * while (null, a) and (x, a) are not.
	 */
	@Override
	public boolean equals(Object x) {
		if (this == x) return true;
		if (!(x instanceof CorrectionUnit)) return false;
		CorrectionUnit other = (CorrectionUnit) x;
		return (code == null ? other.code == null : code.equals(other.code))
				&& (name == null ? other.name == null : name.equals(other.name));
	}
}
