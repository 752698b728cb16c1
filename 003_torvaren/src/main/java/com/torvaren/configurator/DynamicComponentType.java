/*
 * Describes the value type of a component attribute by delegating to that attribute: its
 * attributes come from the component attribute, its parent is the attribute's owner, and its super
 * type is the basis type. Instance lookup, annotations and example filters go to the basis type
 * and return null when there is none. New instances are free-standing ComponentInstance objects
 * with their own value map.
 */
package com.torvaren.configurator;

import java.util.Map;

import org.configurator.Attribute;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.ComponentType;
import org.configurator.type.Predicate;
import org.configurator.type.PredictableType;

import com.torvaren.configurator.attribute.DynamicAttribute;
import com.torvaren.configurator.attribute.DynamicComponentAttribute;

/**
 * Type of the value of a component attribute: its parts are the component's attributes, its
 * super type is the basis type the component is built on, and queries go to that basis type.
 */
public class DynamicComponentType extends DynamicType implements ComponentType {

	private final DynamicComponentAttribute attribute;

	public DynamicComponentType(DynamicComponentAttribute attribute) {
		// Takes the basis type's id and name; without a basis the id is null and the attribute's
		// own name is used.
		super(attribute.getOwner().getFactory(), basisId(attribute), basisName(attribute), null, null, null);
		this.attribute = attribute;
	}

	/**
	 * These helpers are static because they run inside the super call, before the attribute field
	 * is set.
	 */
	private static Long basisId(DynamicComponentAttribute attribute) {
		Type basis = attribute.getBasisType();
		return basis == null ? null : basis.id();
	}

	private static String basisName(DynamicComponentAttribute attribute) {
		Type basis = attribute.getBasisType();
		return basis == null ? attribute.getName() : basis.getName();
	}

	public Type getParentType() {
		return attribute.getOwner();
	}

	public Type getSuperType() {
		return attribute.getBasisType();
	}

	public boolean isComponent() {
		return true;
	}

	public Instance newInstance() {
		return new ComponentInstance(this, null);
	}

	public DynamicComponentAttribute getComponentAttribute() {
		return attribute;
	}

	public Attribute[] getAttributes() {
		return attribute.getAttributes();
	}

	public Attribute getAttribute(String name) {
		return attribute.getAttribute(name);
	}

	/**
	 * An attribute counts only if it is a DynamicAttribute whose owner is the very same object as
	 * this component's owner.
	 */
	public boolean isAvailable(Attribute attr) {
		return attr instanceof DynamicAttribute && ((DynamicAttribute) attr).getOwner() == attribute.getOwner();
	}

	public Instance getInstance(Long id) {
		return attribute.getBasisType() == null ? null : attribute.getBasisType().getInstance(id);
	}

	public String[] getAnnotation(String key) {
		return getSuperType() == null ? null : getSuperType().getAnnotation(key);
	}

	public String[] getAnnotation(String key, boolean inherit) {
		return getSuperType() == null ? null : getSuperType().getAnnotation(key, inherit);
	}

	/**
	 * The basis type must implement PredictableType, or the cast throws ClassCastException.
	 */
	public Predicate filterByExample(String prefix, Instance example, Map<String, Object> params) {
		Type basis = attribute.getBasisType();
		return basis == null ? null : ((PredictableType) basis).filterByExample(prefix, example, params);
	}

	public Predicate filterByExample(Instance example) {
		return filterByExample(null, example, null);
	}
}
