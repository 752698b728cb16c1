/*
 * Hooks the dynamic instances into Hibernate: entities are built from the type named by the entity
 * name. When an instance flagged as updated is saved or flushed dirty, the current time goes into
 * its updated property.
 */
package com.torvaren.configurator.hibernate;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.EmptyInterceptor;
import org.hibernate.EntityMode;
import org.hibernate.type.Type;

import com.torvaren.configurator.DynamicInstance;
import com.torvaren.configurator.DynamicType;
import com.torvaren.configurator.DynamicTypeFactory;

/**
 * Makes Hibernate create instances of the right type, find the entity name of an instance from its
 * type, and stamp the time of the change into the column {@code updated}.
 */
public class InstanceInterceptor extends EmptyInterceptor {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is cast to Long because the mapping declares the id as type long.
	 */
	public Object instantiate(String entityName, EntityMode entityMode, Serializable id) {
		DynamicInstance in = new DynamicInstance((DynamicType) DynamicTypeFactory.getInstance().getType(entityName));
		in.set((Long) id);
		return in;
	}

	/**
	 * Returning null for other objects leaves Hibernate to find their entity name itself.
	 */
	public String getEntityName(Object object) {
		return object instanceof DynamicInstance ? ((DynamicInstance) object).getName() : null;
	}

	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		return stamp(entity, state, propertyNames);
	}

	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		return stamp(entity, currentState, propertyNames);
	}

	/**
	 * Returns true only when it changed state, telling Hibernate to use the new state; instances
	 * not flagged updated, or with no lastUpdate property, are left as they are.
	 */
	private boolean stamp(Object entity, Object[] state, String[] propertyNames) {
		if (!(entity instanceof DynamicInstance) || !((DynamicInstance) entity).isUpdated()) {
			return false;
		}
		for (int i = 0; i < propertyNames.length; i++) {
			if (MappingBuilder.UPDATED.equals(propertyNames[i])) {
				state[i] = new Date();
				return true;
			}
		}
		return false;
	}
}
