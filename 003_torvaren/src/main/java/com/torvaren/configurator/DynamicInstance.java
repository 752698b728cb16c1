package com.torvaren.configurator;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Value;
import org.hibernate.Session;
import org.hibernate.UnresolvableObjectException;

import com.torvaren.configurator.attribute.MultipleValueAttribute;
import com.torvaren.configurator.collection.InstanceList;
import com.torvaren.configurator.context.SessionContext;
import com.torvaren.configurator.context.SessionFilter;

/**
 * An instance of a {@link DynamicType}: its values are kept by attribute, Hibernate reads and
 * writes them through {@link com.torvaren.configurator.hibernate.ValueAccessor}.
 */
public class DynamicInstance extends AbstractInstance implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient DynamicType type;

	private String typeName;

	private Map<String, Object> values = new HashMap<String, Object>();

	private transient Map<String, InstanceList> lists;

	private boolean updated = true;

	/** Column {@code updated} of the table {@code Instance}: time of the last change. */
	private Date lastUpdate;

	/** The request in which the instance was made or last read ({@link SessionFilter#request()}). */
	private transient long read = SessionFilter.request();

	public DynamicInstance() {
	}

	public DynamicInstance(DynamicType type) {
		this.type = type;
		this.typeName = type.getName();
	}

	public DynamicType getType() {
		if (type == null) {
			type = (DynamicType) DynamicTypeFactory.getInstance().getType(typeName);
		}
		return type;
	}

	public String getName() {
		return getType().getName();
	}

	/** Values by Hibernate property name. */
	public Map<String, Object> getValues() {
		return values;
	}

	/** The live collection of a multiple attribute. */
	public InstanceList getList(MultipleValueAttribute attr) {
		if (lists == null) {
			lists = new HashMap<String, InstanceList>();
		}
		InstanceList list = lists.get(attr.getName());
		if (list == null) {
			list = new InstanceList(this, attr);
			lists.put(attr.getName(), list);
		}
		return list;
	}

	/** Whether storing stamps the time of the change. */
	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	/**
	 * Reads the values again when the instance was read in an earlier request: another user may have changed it
	 * since; its collections are read again when next used. Out of a request, nothing is read.
	 * @param flush whether to write this request's changes first (no query has done it)
	 * @return false when the instance is no longer stored
	 */
	public boolean reread(boolean flush) {
		long request = SessionFilter.request();
		Session session = read < request && id() != null ? SessionContext.sessionOf(this) : null;
		if (session == null || !session.contains(this)) {
			return true;
		}
		if (flush) {
			session.flush();
		}
		try {
			session.refresh(this);
		} catch (UnresolvableObjectException e) {
			session.evict(this);
			return false;
		}
		read = request;
		lists = null;
		return true;
	}

	/** Reads the values again now, as after a rollback (see {@link #reread(boolean)}). */
	public boolean readAgain() {
		read = 0;
		return reread(false);
	}

	public void store() {
		Session session = SessionContext.currentSession();
		session.saveOrUpdate(getName(), this);
		for (Object value : values.values()) { // the new instances it refers to (a copied ware's new waybill)
			if (value instanceof DynamicInstance && ((DynamicInstance) value).id() == null) {
				((DynamicInstance) value).store();
			}
		}
		if (lists != null) {
			for (InstanceList list : lists.values()) {
				list.storeNew();
			}
		}
	}

	public void delete() {
		if (id() != null) {
			SessionContext.currentSession().delete(getName(), this);
		}
	}

	public void copy(Instance from) {
		for (Attribute attr : getType().getAttributes()) {
			Attribute source = from.getType().getAttribute(attr.getName());
			if (attr.isMultiple() || source == null || !from.getType().isAvailable(source)) {
				continue;
			}
			Value v = attr.getValue(this);
			if (v != null) {
				v.set(source.getValue(from).get());
			}
		}
	}

	/** A new instance with the same values, its children cloned too. */
	public Object clone() {
		DynamicInstance res = new DynamicInstance(getType());
		res.values.putAll(values);
		for (Attribute attr : getType().getAttributes()) {
			if (attr.isMultiple()) {
				InstanceList children = getList((MultipleValueAttribute) attr);
				InstanceList copies = res.getList((MultipleValueAttribute) attr);
				for (Instance child : children) {
					copies.add((Instance) child.clone());
				}
			}
		}
		return res;
	}

	public String[] getAnnotation(String key) {
		return getType().getAnnotation(key);
	}

	public String[] getAnnotation(String key, boolean inherit) {
		return getType().getAnnotation(key, inherit);
	}

	public String toString() {
		return typeName + "#" + id();
	}
}
