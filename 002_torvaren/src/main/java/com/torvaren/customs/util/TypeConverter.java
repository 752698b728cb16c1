/*
 * Copies attribute values from a source Instance into a target Instance of another type, recursing
 * into referenced instances, components and multi-valued collections. The map from source id to
 * converted target lets convertTypes convert each source once and lets cyclic references resolve
 * to the same target. References to sources not yet converted are queued as Postponed entries and
 * filled in by flush once that source is converted. Annotations on the target attributes decide
 * what is copied and which AfterConvert classes run afterwards. The constructors call init, and
 * store saves every converted instance after conversion.
 */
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

public class TypeConverter extends Util {
	private static Logger log = Logger.getLogger(TypeConverter.class);

	/**
	 * Source id to its converted target; it is filled before a source's attributes are walked.
	 */
	private Map<Long, Instance> map;
	/**
	 * Source id to the targets and attribute names that still wait for that source's converted
	 * instance.
	 */
	private Map<Long, List<Postponed>> queue;
	private boolean isCopy = false;
	private boolean isFullCopy = false;
	/**
	 * When set, only "wares" items whose wareIndex is in this set are converted.
	 */
	private Set<Short> selectedWares = null;

	Instance from = null;
	Instance to = null;
	

	/**
	 * A target instance and attribute name to be set later to the converted form of a queued
	 * source.
	 */
	private class Postponed {
		private Instance instance;
		private String attribute;

		public Postponed(Instance instance, String attribute) {
			super();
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
	}
	
	public TypeConverter(Instance from, Instance to, boolean isCopy, boolean isFullCopy){
		super();
		this.from=from;
		this.to=to;
		this.isCopy=isCopy;
		this.isFullCopy = isFullCopy;
		init();
	}

	public TypeConverter(Instance from, Instance to, boolean isCopy) {
		this(from, to, isCopy, false);
	}
	
	public TypeConverter(Instance from, Instance to) {
		this(from, to, false);
	}
	
	public TypeConverter(Instance from, Instance to, boolean isCopy, boolean isFullCopy, Set<Short> selectedWares) {
		this(from, to, isCopy, isFullCopy);
		this.selectedWares = selectedWares;
	}

	public void init() {
		map = new HashMap<Long, Instance>();
		queue = new HashMap<Long, List<Postponed>>();
	}

	public Instance convertTypes(HttpServletRequest request, Instance from, Instance out)
			throws UJSException {
		if (map.get(from.id()) != null) {
			return map.get(from.id());
		} else {
			Type typeFrom = from.getType();
			Attribute[] attributes = typeFrom.getAttributes();
			Type to = out.getType();

			// Registered before the attribute loop so that a reference back to this source returns
			// out instead of recursing again; targets already queued for this id are then filled.
			map.put(from.id(), out);
			if (queue.get(from.id()) != null) {
				flush(from.id(), out);
			}

			for (Attribute attr : attributes) {
				
				Attribute toAttr = to.getAttribute(attr.getName());

				if (toAttr != null && from.getType().isAvailable(attr)
						&& to.isAvailable(toAttr)) {
					String[] cond = toAttr.getAnnotation("convertCondition", true);
					String[] condCopy = toAttr.getAnnotation("copyCondition", true);
					String[] condCopyFull = toAttr.getAnnotation("copyConditionFull", true);
					String condDefaulted = Util.getFirstValueOfMeta(out.getType(),
								toAttr.getName(), "defaultedCondition");
					String copy = Util.getFirstValueOfMeta(out.getType(),
							toAttr.getName(), "copyCondition");
					
					// isFullCopy forces the convert and copy conditions to true, but
					// copyConditionFull is still evaluated.
					boolean convertCondition = isFullCopy || convertCondition(cond);
					boolean copyCondition = isFullCopy || copyCondition(condCopy);
					boolean copyConditionFull = copyCondition(condCopyFull);
					
					// Copies only if: copy mode is off or copyCondition holds; defaultedCondition
					// is not "true"; copyConditionFull holds; and either convertCondition holds
					// or, in copy mode, the copyCondition meta is "true". With isCopy true,
					// isFullCopy false and no annotations, all three checks are true, so the value
					// is copied unless it is defaulted.
					if ((!isCopy || copyCondition || isFullCopy)
							&& (!"true".equalsIgnoreCase(condDefaulted))
							&& (copyConditionFull
									&& (convertCondition || ( !convertCondition && isCopy 
											&& "true".equalsIgnoreCase(copy))))) {
						if (toAttr.isComponent()) {
							copyComponent((ComponentAttribute) attr,
									(ComponentAttribute) toAttr, from, out);
						}else if (toAttr.isMultiple()) {
							copyMultiple(request, (MultipleValueAttribute) attr, (MultipleValueAttribute) toAttr,
									from, out);
						}else if (toAttr.isInstance()) {
							// An already converted reference is resolved through convertTypes,
							// which returns the cached target from map, so the new instance passed
							// in goes unused. A reference not yet converted is queued until its
							// source is converted.
							Instance i = (Instance) get(from, attr.getName());
							if (i != null && map.get(i.id()) != null) {
								set(out, convertTypes(request, i,getValueType(toAttr).newInstance()), attr.getName());
							}else if(i == null){
								set(out, null, attr.getName());
							}else {
								addToQueue(i.id(), new Postponed(out, attr
										.getName()));
							}
						}else if (attr.getName() != null && attr.getName().equals("contractSum")){
							set(out, null, toAttr.getName());
						}else {							
							set(out, get(from, attr.getName()), toAttr.getName());
						}
						if(!isFullCopy){
							String[] after = toAttr.getAnnotation("afterCondition", true);										
							afterCondition(request, from, out, after);
						}
					}
				}
			}
			
			if(!isFullCopy){
				// The afterConvert classes are read from the last attribute of the source type.
				String[] after = attributes[attributes.length-1].getAnnotation("afterConvert", true);
				afterCondition(request, from, out, after);
			}
		}
		return out;
	}

	private void afterCondition(HttpServletRequest request, Instance source,
			Instance target, String[] after) {
		// Each named AfterConvert receives the converter's from and to fields along with the
		// current source and target. Load or run failures are logged and the next class is tried.
		if(after == null || after.length == 0){
			return;
		}
		for (String className : after) {
			try {
				AfterConvert ac = (AfterConvert) Class.forName(className)
						.newInstance();
				ac.convert(request, from, to, source, target);
			} catch (Exception e) {
				log.error("It's impossible to make convertation. There is no such class."	+ e.getMessage(),e);
			}
		}
	}	
	
	/**
	 * A name ending in "YesAnyway" returns true at once; otherwise every class's result is ANDed.
	 * Any failure makes the whole check return true.
	 */
	private boolean convertCondition(String[] cond) throws UJSException {
		if(cond == null || cond.length == 0) return true;
		boolean res = true;
		try {
			for (String c : cond) {
				if(c.endsWith("YesAnyway")){
					return true;
				}
				ConvertCondition cc = (ConvertCondition) Class.forName(c).newInstance();
				res = res && cc.convert(from, to);
			}
			return res;
		} catch (Exception e) {
			log.error("It's impossible to make convertation. There is no such class."	+ e.getMessage(),e);
			return true;
		}		
	}

	/**
	 * Unlike convertCondition, a literal "true" entry is skipped, and a failing class is logged
	 * and skipped without changing the result.
	 */
	private boolean copyCondition(String[] cond) throws UJSException {
		if(cond == null || cond.length == 0) return true;
		boolean res = true;
		try {
			ConvertCondition cc = null;
			for (String c : cond) {
				if(c.endsWith("YesAnyway")){
					return true;
				}
				try{
					if (!c.equalsIgnoreCase("true")) {
						cc = (ConvertCondition) Class.forName(c).newInstance();
						res = res && cc.convert(from, to);
					}
				}catch(Exception e){
					log.warn(e.getMessage(), e);
				}
			}
			return res;
		} catch (Exception e) {
			log.error("It's impossible to make convertation. There is no such class."	+ e.getMessage(),e);
			return true;
		}		
	}
	
	private void addToQueue(Long id, Postponed postponed) {
		List<Postponed> list = queue.get(id);
		if (list == null) {
			list = new LinkedList<Postponed>();
			queue.put(id, list);
		}
		list.add(postponed);
	}

	/**
	 * Sets each waiting target's attribute to the converted instance and removes the entry so it
	 * is not applied again.
	 */
	private void flush(Long id, Instance in) {
		List<Postponed> list = queue.get(id);
		for (Postponed p : list) {
			set(p.getInstance(), in, p.getAttribute());
		}
		queue.remove(id);
	}

	void copyComponent(ComponentAttribute attrFrom, ComponentAttribute attrTo,
			Instance from, Instance to) {
		for (Attribute attr : attrFrom.getAttributes()) {
			Attribute attribute = attrTo.getAttribute(attr.getName());
			if (attribute != null && from.getType().isAvailable(attr)
					&& to.getType().isAvailable(attribute)) {
				// Component fields are addressed as dotted paths, for example
				// "contractCurrency.alpha3", which is cleared right after being copied.
				String nameOld = attrFrom.getName() + "." + attr.getName();
				String nameNew = attrTo.getName() + "." + attribute.getName();
				set(to, get(from, nameOld), nameNew);
				if(nameOld.equals("contractCurrency.alpha3")){
					set(to, null, nameNew);	
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	void copyMultiple(HttpServletRequest request, MultipleValueAttribute attrFrom,
			MultipleValueAttribute attrTo, Instance from, Instance to) throws UJSException {
		Collection<Instance> col = (Collection<Instance>) get(from, attrFrom.getName());
		// The target collection is expected to exist already; items are added to it.
		Collection<Instance> attributes = (Collection<Instance>) get(to, attrTo.getName());
		// New wares are renumbered from 1 in conversion order. With selectedWares {2, 5}, the two
		// chosen wares get wareIndex 1 and 2. Reused, already converted wares keep their index and
		// do not advance the counter.
		short wareIndex = 0;
		if (col != null) {
			for (Instance instance : col) {
				Instance i = map.get(instance.id());
				if("wares".equals(attrFrom.getName()) && this.selectedWares != null){
					if(!this.selectedWares.contains(Util.get(instance,"wareIndex"))){
						continue;						
					}
				}
				if (i == null) {
					Instance newIn = convertTypes(request, instance, getValueType((Attribute) attrTo).newInstance());
					if("wares".equals(attrFrom.getName())){
						wareIndex++;
						Util.set(newIn, wareIndex, "wareIndex");
					}
					attributes.add(newIn);
				} else {
					attributes.add(i);
				}
			}
		}
	}

	/**
	 * Saves instances in a round-robin order. An instance is held back while one of its available,
	 * non-component instance attributes points to an instance with no id yet.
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
			Attribute attributes[] = instance.getType().getAttributes();
			boolean store = true;
			for (Attribute attribute : attributes) {
				if (instance.getType().isAvailable(attribute)
						&& attribute.isInstance() && !attribute.isComponent()) {
					Instance in = (Instance) get(instance, attribute.getName());
					if (in != null && in.id() == null) {
						store = false;
						break;
					}
				}
			}
			// skipped counts deferrals in a row. Once it reaches the number left, every remaining
			// instance has been deferred, so the current one is saved anyway. For A and B that
			// refer to each other: A is skipped (1), then B (2), and A is then saved.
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
