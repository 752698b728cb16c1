package com.torvaren.ujs.engine;

import com.torvaren.customs.util.Util;

import java.util.Comparator;

import org.configurator.Instance;

public class DescInstanceComparator implements Comparator<Instance> {
	
	private String[] fields;

	public DescInstanceComparator(String... fields) {
		this.fields = fields;
	}

	@Override
	public int compare(Instance i1, Instance i2) {
		
		for (String field : fields) {
			Comparable o1 = (Comparable) Util.get(i1, field);
			Comparable o2 = (Comparable) Util.get(i2, field);
			
			int res = cmp(o1, o2);
			
			if (res != 0) {
				return -res;
			}
		}
		
		return 0;
	}
	

	private int cmp(Comparable o1, Comparable o2) {
		if (o1 == null && o2 == null) {
			return 0;
		}
		
		if (o1 == null && o2 != null) {
			return -1;
		}
		
		if (o1 != null && o2 == null) {
			return 1;
		}
		
		return o1 != null ? o1.compareTo(o2) : (o2 == null ? 0 : o2.compareTo(o1));
	}
}
