package com.torvaren.customs.util;

public class Tuple<T1, T2> {

	private final T1 item1;
	private final T2 item2;

	public Tuple(T1 _1, T2 _2) {
		this.item1 = _1;
		this.item2 = _2;
	}

	public T1 getItem1() {
		return item1;
	}

	public T2 getItem2() {
		return item2;
	}

	@Override
	public int hashCode() {
		int hash1 = item1 != null ? item1.hashCode() : 0;
		int hash2 = item2 != null ? item2.hashCode() : 0;

		return (hash1 + hash2) * hash2 + hash1;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(item1);
		sb.append(", ");
		sb.append(item2);
		sb.append(")");
		return sb.toString();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object other) {
		if (other instanceof Tuple) {
			Tuple<T1, T2> other_ = (Tuple<T1, T2>) other;
			return ((this.item1 == other_.item1
					|| (this.item1 != null && other_.item1 != null && this.item1.equals(other_.item1)))
					&& (this.item2 == other_.item2 || (this.item2 != null && other_.item2 != null
							&& this.item2.equals(other_.item2))));
		}

		return false;
	}
}
