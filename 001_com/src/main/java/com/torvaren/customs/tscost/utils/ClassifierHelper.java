/*
 * Converts a code into the value of another field by finding the single matching record of a named
 * configurator type for a given date, and remembers each successful answer. Subclasses supply
 * three names: the type, the field to match on and the field to return. The constructor resolves
 * the type and creates one example instance, and every call to convertCode overwrites that same
 * instance. A lookup that finds zero or several records returns null and is not cached, so it is
 * repeated on the next call.
 */
package com.torvaren.customs.tscost.utils;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public abstract class ClassifierHelper {
	/**
	 * Maps "code|millis" keys to converted values; it is per helper object and never cleared.
	 */
	private HashMap<String, String> cache;
	private Instance instance = null;
	private Type type = null;

	/**
	 * Subclass getters run here before subclass fields are set, so they must return constants.
	 */
	public ClassifierHelper(Context ctx) {
		type = ctx.getTypeFactory().getType(getClassifierName());
		instance = type.newInstance();
		cache = new HashMap<String, String>();
	}

	public abstract String getClassifierName();

	public abstract String getConvertFromFieldName();

	public abstract String getConvertToFieldName();
	
	public String convertCode(String code, Date date) {
		// A null date gives the key suffix "null", so "RU" with no date becomes "RU|null".
		String key = code + "|" + (date == null ? null : Long.valueOf(date.getTime()));
		String result = cache.get(key);
		if (result == null) {
			Util.set(instance, code, getConvertFromFieldName());
			// The same date goes into both onDate and offDate before the "OnOff" example filter
			// runs.
			Util.set(instance, date, "onDate");
			Util.set(instance, date, "offDate");
			PredictableType pt = (PredictableType) type;
			Collection<Instance> coll = pt.filterByExample("OnOff", instance).getInstances();
			// Only one match is accepted; no match or an ambiguous match leaves result null.
			if (coll.size() == 1) {
				Instance tmp = coll.iterator().next();
				result = (String) Util.get(tmp, getConvertToFieldName());
				cache.put(key, result);
			}
		}

		return result;
	}
}
