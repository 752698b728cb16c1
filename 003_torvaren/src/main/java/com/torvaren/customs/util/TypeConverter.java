package com.torvaren.customs.util;

import com.torvaren.configurator.attribute.MultipleValueAttribute;
import com.torvaren.customs.convert.AfterConvert;
import com.torvaren.customs.convert.ConvertCondition;
import com.torvaren.ujs.engine.UJSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;

/**
 * Converts one instance to other instance with some checking
 */
public class TypeConverter extends Util {

	private static Logger log = Logger.getLogger(TypeConverter.class);
	/**
	 * Maps each source instance id to its converted instance, so a source reached twice is
	 * converted only once.
	 */
	private Map<Long, Instance> map;
	/**
	 * Maps a source id to the holders waiting for that source's converted instance.
	 */
	private Map<Long, List<Postponed>> queue;
	private boolean isCopy = false;
	private boolean isFullCopy = false;

	/**
	 * When we generate GTD we need to add only selected wares. by default ALL
	 * wares will be added.
	 * 
	 */
	private Set<Short> selectedWares = null;

	/**
	 * A pending assignment: once the awaited source is converted, the result is set into this
	 * attribute of this instance.
	 */
	private class Postponed {

		public Postponed(final Instance instance, final String attribute) {
			this.instance = instance;
			this.attribute = attribute;
		}

		public String getAttribute() {
			return attribute;
		}

		public void setAttribute(String attribute) {
			this.attribute = attribute;
		}

		public Instance getInstance() {
			return instance;
		}

		public void setInstance(Instance instance) {
			this.instance = instance;
		}

		private Instance instance;
		private String attribute;
	}

	/**
	 * 
	 * @param from
	 * @param to
	 * @param isCopy
	 *        if you copy SPS to other SPS. Than in CreateSPS.conditions
	 *        'false' will allow to unset some attribute in convert() method
	 * @param isFullCopy
	 *        this will force convertation not matter what attributes show
	 */
	public TypeConverter(Instance from, Instance to, boolean isCopy, boolean isFullCopy) {
		this.from = from;
		this.to = to;
		this.isCopy = isCopy;
		this.isFullCopy = isFullCopy;
		init();
	}

	public TypeConverter(Instance from, Instance to, boolean isCopy) {
		this(from, to, isCopy, false);
	}

	public TypeConverter(Instance from, Instance to) {
		this(from, to, false);
	}

	/**
	 * 
	 * @param from
	 * @param to
	 * @param isCopy
	 *        this will allow to update attributes if condition not reached
	 * @param isFullCopy
	 *        this will force convertation not matter what attributes show. This
	 *        is normally used to create some excat copy
	 * @param selectedWares
	 *        restricts wares convertation only to selected ones. null will
	 *        convert all.
	 */
	public TypeConverter(Instance from, Instance to, boolean isCopy, boolean isFullCopy, Set<Short> selectedWares) {
		this(from, to, isCopy, isFullCopy);
		this.selectedWares = selectedWares;
	}

	/**
	 * Called by the constructor; calling it again forgets all conversions and pending assignments.
	 */
	public void init() {
		map = new HashMap<Long, Instance>();
		queue = new HashMap<Long, List<Postponed>>();
	}

	Instance from = null;
	Instance to = null;

	/**
	 * A source already converted returns its cached result, and the passed 'out' is then not used.
	 */
	public Instance convertTypes(HttpServletRequest request, Instance from, Instance out) throws UJSException {
		
		if (map.get(from.id()) != null) {
			return map.get(from.id());
		}
		Type typeFrom = from.getType();

		Attribute[] attributes = typeFrom.getAttributes();

		Type to = out.getType();

		// Registered before the attributes are walked, so a reference back to 'from' resolves to
		// 'out' instead of recursing without end.
		map.put(from.id(), out);

		// Fills every attribute that was waiting for this source before its conversion started.
		if (queue.get(from.id()) != null) {
			flush(from.id(), out);
		}

		for (Attribute attr : attributes) {
			Attribute toAttr = to.getAttribute(attr.getName());
			if (toAttr != null && from.getType().isAvailable(attr) && to.isAvailable(toAttr)) {
				String[] cond = toAttr.getAnnotation("convertCondition", true);
				String[] condCopy = toAttr.getAnnotation("copyCondition", true);
				String condDefaulted = Util.getFirstValueOfMeta(out.getType(), toAttr.getName(), "defaultedCondition");
				String copy = Util.getFirstValueOfMeta(out.getType(), toAttr.getName(), "copyCondition");
				boolean convertCondition = isFullCopy || convertCondition(cond);
				boolean copyCondition = isFullCopy || copyCondition(condCopy);
				// In copy mode an attribute is handled only when its copyCondition holds;
				// otherwise copyCondition has no effect.
				if (!isCopy || (copyCondition || isFullCopy)) {
					if (!"true".equalsIgnoreCase(condDefaulted)
							&& (convertCondition || (!convertCondition && isCopy
									&& "true".equalsIgnoreCase(copy)))) {// it can be converted only if there no default
														// or if it have default and it can be overwrite
														// by
														// copyCondition
						if (toAttr.isComponent()) {
							this.copyComponent((ComponentAttribute) attr, (ComponentAttribute) toAttr, from, out);
						} else {
							if (toAttr.isMultiple()) {
								this.copyMultiple(request, (MultipleValueAttribute) attr,
										(MultipleValueAttribute) toAttr, from, out);
							} else {
								if (toAttr.isInstance()) {
									Instance fromValue = (Instance) get(from, attr.getName());
									// Converts at once only when the referenced source is already
									// in the map, so convertTypes returns the cached instance.
									if (fromValue != null && map.get(fromValue.id()) != null) {
										set(out, convertTypes(request, fromValue, getValueType(toAttr).newInstance()), attr.getName());
									} else {
										if (fromValue == null) {
											set(out, null, attr.getName());
										} else {
											// The value is set only when this referenced source
											// later goes through convertTypes; until then the
											// attribute stays unset.
											addToQueue(fromValue.id(), new Postponed(out, attr.getName()));
										}
									}
								} else {
									set(out, get(from, attr.getName()), toAttr.getName());
								}
							}
						}
						if (!isFullCopy) {
							String[] after = toAttr.getAnnotation("afterCondition", true);
							afterCondition(request, from, out, after);
						}
					}
				}
			}
		}
		// Annotation for the instance
		if (!isFullCopy) {
			// The afterConvert annotation for the whole instance is read from the last attribute,
			// so the source type needs at least one attribute.
			String[] after = attributes[attributes.length - 1].getAnnotation("afterConvert", true);
			afterCondition(request, from, out, after);
		}
		return out;
	}

	/**
	 * Each named class is built with its no-arg constructor and run in order. A failing class is
	 * logged and the rest still run.
	 */
	private void afterCondition(HttpServletRequest request, Instance f, Instance t, String[] after) {
		if (after == null || after.length == 0) {
			return;
		}
		for (String className : after) {
			try {
				Class<?> classNew = Class.forName(className);
				AfterConvert ac = (AfterConvert) classNew.newInstance();
				ac.convert(request, from, to, f, t);
			} catch (Exception e) {
				log.error("It's impossible to make convertation. There is no such class." + e.getMessage(), e);
			}
		}
	}

	/**
	 * A null or empty list allows conversion. All classes must agree. A failure to load or build
	 * any class allows conversion as well.
	 */
	private boolean convertCondition(String[] cond) throws UJSException {
		if (cond == null || cond.length == 0) {
			return true;
		}
		boolean res = true;
		try {
			for (String c : cond) {
				// Checked before loading, so later names in the list are never evaluated.
				if (c.endsWith("YesAnyway")) {// this forces anyway creation
					return true;
				}
				Class<?> classNew = Class.forName(c);
				ConvertCondition cc = (ConvertCondition) classNew.newInstance();
				res = res && cc.convert(from, to);
			}
		} catch (Exception e) {
			log.error("It's impossible to make convertation. There is no such class." + e.getMessage(), e);
			return true;
		}
		return res;
	}

	/**
	 * Unlike convertCondition, a literal "true" is skipped, and a class that cannot be loaded is
	 * ignored for that entry only.
	 */
	private boolean copyCondition(String[] cond) throws UJSException {
		if (cond == null || cond.length == 0) {
			return true;
		}
		boolean res = true;
		try {
			ConvertCondition cc = null;
			for (String c : cond) {
				if (c.endsWith("YesAnyway")) {// this forces anyway creation
					return true;
				}
				try {
					if (!c.equalsIgnoreCase("true")) {
						Class<?> classNew = Class.forName(c);
						cc = (ConvertCondition) classNew.newInstance();
						res = res && cc.convert(from, to);
					}
				} catch (Exception e) {
					// if it is some custom value than ignore class
					log.warn(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			log.error("It's impossible to make convertation. There is no such class." + e.getMessage(), e);
			return true;
		}
		return res;
	}

	/**
	 * Several holders can wait on the same source id.
	 */
	private void addToQueue(Long id, Postponed postponed) {
		List<Postponed> list = queue.get(id);
		if (list == null) {
			list = new LinkedList<Postponed>();
			queue.put(id, list);
		}
		list.add(postponed);
	}

	/**
	 * Only called when a list exists for the id. The entry is removed so the assignments are not
	 * applied twice.
	 */
	private void flush(Long id, Instance in) {
		List<Postponed> list = queue.get(id);
		for (Postponed p : list) {
			set(p.getInstance(), in, p.getAttribute());
		}
		queue.remove(id);
	}

	/**
	 * 
	 * In fact this method merely copies component.
	 * 
	 * @param attrFrom
	 *        Example : 'Consignment.consignor'
	 * @param attrTo
	 *        Example : 'GTD.exporter'
	 * @param from
	 * @param to
	 */
	void copyComponent(ComponentAttribute attrFrom, ComponentAttribute attrTo, Instance from, Instance to) {
		// Copies only sub-attributes that have the same name and are available on both sides,
		// using "component.sub" paths.
		Attribute[] attributes = attrFrom.getAttributes();

		for (Attribute attr : attributes) {
			Attribute attribute = attrTo.getAttribute(attr.getName());
			if (attribute != null && from.getType().isAvailable(attr) && to.getType().isAvailable(attribute)) {
				String nameOld, nameNew;
				nameOld = attrFrom.getName() + '.' + attr.getName();
				nameNew = attrTo.getName() + '.' + attribute.getName();
				set(to, get(from, nameOld), nameNew);
			}
		}
	}

	/**
	 * Converts all instances of the attrFrom collection of "from" and adds
	 * them to the attrTo collection of "to"
	 * 
	 * @param attrFrom
	 *        field such as ConsignmentItem.wares
	 * @param attrTo
	 *        field such as GtdItem.wares
	 * @param from
	 *        instance ConsignmentItem
	 * @param to
	 *        instance GtdItem
	 */
	void copyMultiple(HttpServletRequest request, MultipleValueAttribute attrFrom, MultipleValueAttribute attrTo,
			Instance from, Instance to) throws UJSException {
		// The target collection must already exist; converted items are appended to it, not
		// replaced.
		@SuppressWarnings("unchecked")
		Collection<Instance> col = (Collection<Instance>) get(from, attrFrom.getName());
		@SuppressWarnings("unchecked")
		Collection<Instance> attributes = (Collection<Instance>) get(to, attrTo.getName());
		if (col != null) {
			short wareIndex = 0;
			for (Instance instance : col) {
				Instance existing = map.get(instance.id());
				// The filter applies only to an attribute named "wares". The set holds Short
				// values, so wareIndex must be a Short to match.
				if ("wares".equals(attrFrom.getName()) && selectedWares != null
						&& !selectedWares.contains(Util.get(instance, "wareIndex"))) {
					continue;
				}
				if (existing == null) {
					Instance newIn = convertTypes(request, instance, getValueType((Attribute) attrTo).newInstance());
					// Newly converted wares are renumbered from 1 without gaps. Example: selected
					// wares 2 and 5 become 1 and 2.
					if ("wares".equals(attrFrom.getName())) {// it's gonba be
																// wares
						wareIndex++;
						Util.set(newIn, wareIndex, "wareIndex");
					}
					attributes.add(newIn);
				} else {
					attributes.add(existing);
				}
			}
		}
	}

	/**
	 * Stores instances so that referenced non-component instances get an id first. Instances still
	 * waiting are rotated to later.
	 */
	public void store() {
		List<Instance> values = new ArrayList<Instance>(map.values());
		int i = 0;
		int skipped = 0;
		while (values.size() > 0) {
			if (i >= values.size()) {
				i = 0;
			}
			Instance instance = values.get(i);
			Attribute[] attributes = instance.getType().getAttributes();
			boolean store = true;
			for (Attribute attribute : attributes) {
				if (instance.getType().isAvailable(attribute) && attribute.isInstance() && !attribute.isComponent()) {
					Instance inner = (Instance) get(instance, attribute.getName());
					if (inner != null && inner.id() == null) {
						store = false;
						break;
					}
				}
			}
			// After a full pass with no progress (for example a cycle), the current instance is
			// stored anyway so the loop ends.
			if (store || skipped >= values.size()) {
				instance.store();
				values.remove(i);
				skipped = 0;
			} else {
				i++;
				skipped++;
			}
		}
	}
}
