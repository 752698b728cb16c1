package com.torvaren.customs.no.tariff;

import com.torvaren.ujs.engine.tag.CollectionForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.configurator.Instance;

/**
 * Holds the selected type and kind codes, nomenclature, date and collected errors. It also holds
 * the instances offered as types and kinds, plus the chosen declaration type and requirements
 * form.
 */
public class NoTariffObject {

	private String currentTypeCode = null;

	private String currentKindCode = null;

	private String nomenclature = null;

	private String nomenclatureName = null;

	private Date date = null;

	/**
	 * Starts as an empty list, so addError works without a prior setErrors. After setErrors(null),
	 * addError throws NullPointerException.
	 */
	private List<String> errors = new ArrayList<String>();

	private Collection<Instance> types = null;

	private Collection<Instance> kinds = null;

	private DeclarationType type = null;

	private CollectionForm requirements = null;

	public NoTariffObject() {
	}

	/**
	 * @return the currentKindCode
	 */
	public String getCurrentKindCode() {
		return currentKindCode;
	}

	/**
	 * @param currentKindCode
	 *            the currentKindCode to set
	 */
	public void setCurrentKindCode(String currentKindCode) {
		this.currentKindCode = currentKindCode;
	}

	/**
	 * @return the currentTypeCode
	 */
	public String getCurrentTypeCode() {
		return currentTypeCode;
	}

	/**
	 * @param currentTypeCode
	 *            the currentTypeCode to set
	 */
	public void setCurrentTypeCode(String currentTypeCode) {
		this.currentTypeCode = currentTypeCode;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the kinds
	 */
	public Collection<Instance> getKinds() {
		return kinds;
	}

	/**
	 * @param kinds
	 *            the kinds to set
	 */
	public void setKinds(Collection<Instance> kinds) {
		this.kinds = kinds;
	}

	/**
	 * @return the nomenclature
	 */
	public String getNomenclature() {
		return nomenclature;
	}

	/**
	 * @param nomenclature
	 *            the nomenclature to set
	 */
	public void setNomenclature(String nomenclature) {
		this.nomenclature = nomenclature;
	}

	/**
	 * @return the types
	 */
	public Collection<Instance> getTypes() {
		return types;
	}

	/**
	 * @param types
	 *            the types to set
	 */
	public void setTypes(Collection<Instance> types) {
		this.types = types;
	}

	/**
	 * @param er
	 *            the error message to add
	 */
	public void addError(String er) {
		errors.add(er);
	}

	/**
	 * @return the errors
	 */
	public List<String> getErrors() {
		return errors;
	}

	/**
	 * @param errors
	 *            the errors to set
	 */
	public void setErrors(List<String> errors) {
		// The list is stored as passed, so later addError calls also change the caller's list.
		this.errors = errors;
	}

	/**
	 * @return a form over the types, or null if there are none
	 */
	public CollectionForm getCollectionTypes() {
		// The first element's type is used for the whole form, so all types are expected to share
		// it. A null collection and an empty one both give null.
		if (types != null && types.size() > 0)
			return new CollectionForm(types, types.iterator().next().getType());
		return null;
	}
	
	/**
	 * @return a form over the kinds, or null if there are none
	 */
	public CollectionForm getCollectionKinds() {
		// Same rule for kinds: the first element's type is used, and null or empty gives null.
		if (kinds != null && kinds.size() > 0)
			return new CollectionForm(kinds, kinds.iterator().next().getType());
		return null;
	}

	/**
	 * @return the type
	 */
	public DeclarationType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(DeclarationType type) {
		this.type = type;
	}

	/**
	 * @return the nomenclatureName
	 */
	public String getNomenclatureName() {
		return nomenclatureName;
	}

	/**
	 * @param nomenclatureName
	 *            the nomenclatureName to set
	 */
	public void setNomenclatureName(String nomenclatureName) {
		this.nomenclatureName = nomenclatureName;
	}

	/**
	 * @return the requirements
	 */
	public CollectionForm getRequirements() {
		return requirements;
	}

	/**
	 * @param requirements the requirements to set
	 */
	public void setRequirements(CollectionForm requirements) {
		this.requirements = requirements;
	}
}
