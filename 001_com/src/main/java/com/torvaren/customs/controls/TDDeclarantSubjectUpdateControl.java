/*
 * Resolves a declarant-like subject on the session form against the "NewForeignSubjectClassifier"
 * classifier, with typeName naming which subject attribute is involved. isRB decides, per subject
 * and declaration type, whether the parent control handles the request. Otherwise control builds
 * an example from the form's subject, queries the classifier with a chosen prefix, and updates,
 * creates or just returns entries depending on the match count. createJSON turns the outcome into
 * a Choice, a message or a filter request on the inherited definition. The old subject name must
 * be captured before form.update(param) overwrites it.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

public class TDDeclarantSubjectUpdateControl extends TSSubjectUpdateControl {

	/**
	 * Chooses which country code path to read, with later checks overriding earlier ones. The
	 * default is declarantOrgRegCountryCode for "declarant" and declarantOrgBranchCountry for any
	 * other name. For the five listed type names, "declarant" switches to declarantCountry. An
	 * EpiAirDeclaration "operator" reads operatorCountry. For ECDeclaration or
	 * ECIndividualWaybill, senderBranch and recipientBranch use their branch country, and any
	 * other name uses name+"OrgRegCountryCode". Example: name "sender" on an ECDeclaration reads
	 * senderOrgRegCountryCode.code. It returns true for "", "112" or null.
	 */
	private boolean isRB(Instance dec, String name) {
		String code = null;
		if (name.equals("declarant")){
			code = ((String)Util.get(dec,"declarantOrgRegCountryCode.code"));
		}
		else {
			code = ((String)Util.get(dec,"declarantOrgBranchCountry.code"));
		}
		if (dec.getName().equals("EpiAutoDeclaration") ||
				dec.getName().equals("EpiRailwayDeclaration") ||
				dec.getName().equals("EpiAutoWareConsignment") ||
				dec.getName().equals("EpiRailwayWareConsignment") ||
				dec.getName().equals("EpiAirDeclaration")){
			if (name.equals("declarant")){
				code = ((String)Util.get(dec,"declarantCountry.code"));
			}
		}
		if (Util.instanceOf(dec, "EpiAirDeclaration")){
			if (name.equals("operator")){
				code = ((String)Util.get(dec,"operatorCountry.code"));
			}
		}
		if (Util.instanceOf(dec, "ECDeclaration") || Util.instanceOf(dec, "ECIndividualWaybill")){
			if (name.equals("senderBranch")){
				code = ((String)Util.get(dec,"senderOrgBranchCountry.code"));
			}
			else if (name.equals("recipientBranch")){
				code = ((String)Util.get(dec,"recipientOrgBranchCountry.code"));
			}
			else{
				code = ((String)Util.get(dec,name+"OrgRegCountryCode.code"));
			}
		}
		if ("".equals(code) || "112".equals(code) || code == null){
			return true;
		}
		return false;
	}
	
	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		// typeName is read before the isRB check, since the check depends on which subject is
		// being edited.
		String name = param.getParameterValue("typeName");
		if (isRB(form.getInstance(), name)){
			return super.control(ctx, mapping, request, response, param);
		}
		// The name is captured before form.update(param) replaces it. Null becomes "" so the later
		// length and equals checks are safe from nulls.
		String formOldName = Util.get(form.getInstance(), name+".name") == null ? "" : (String)Util.get(form.getInstance(), name+".name");
		form.update(param);
		// A true result means definition is already complete, so the method returns before any
		// lookup.
		if (createByInstance(ctx,response,param, "NewForeignSubjectClassifier")) {
			return definition;
		}
		Instance in = form.getInstance();
		Type type = in.getType();
		
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute(name);
		Instance curr = (Instance)Util.get(in,name);
		
		// копируем субъект в новый экземпляр базового типа
		curr = Util.copy(curr, attr.getBasisType().newInstance());
				
		Instance newCurr = ctx.getTypeFactory().getType("NewForeignSubjectClassifier").newInstance();
		
		Util.copy(curr, newCurr);
		
		// Reads from the sibling attribute name+"Foreign", e.g. declarantForeign.uniqueNumber for
		// "declarant".
		String uniqueNumber = (String)Util.get(in,name+"Foreign.uniqueNumber");
		
		Util.set(newCurr, uniqueNumber, "uniqueNumber");
		
		// The example's onDate and offDate are both set to the request's global date.
		Util.set(newCurr, globalDate, "onDate");
		Util.set(newCurr, globalDate, "offDate");
		
		// A unique number selects OnOffInsertByNumber first. Otherwise a previously filled name
		// selects OnOffEquals, and OnOffInsert is the fallback.
		String prefix = "OnOffInsert";
		if(! Util.isEmptyOrNull(newCurr, "uniqueNumber")){
			prefix =  "OnOffInsertByNumber";
		}else if(formOldName.length() > 0) {
			prefix =  "OnOffEquals";
		}
		 
		PredictableType ct = (PredictableType)newCurr.getType();
		
		// The page size of 10 caps the result list; several matches lead to the needFilter branch.
		ct.setPageSize(10);
		@SuppressWarnings("unchecked")
		Collection<Instance> col = ct.filterByExample(prefix, newCurr).getInstances();
		

		if(col.size() == 1) {
			Instance sub = col.iterator().next();
			
			Boolean isSystem = (Boolean)Util.get(sub,"isSystem");
			// System entries are returned without changes.
			if(!isSystem){
				String newName = (String)Util.get(form.getInstance(),name+".name");
				String oldName = (String)Util.get(sub, "name");
				// A non-empty, different name overwrites the stored entry. Otherwise the stored
				// name is copied back to the form.
				if (newName != null && newName.length() > 0 && ! newName.equals(oldName)){
					Util.set(sub, newName, "name");
				}else {
					Util.set(form.getInstance(),Util.get(sub, "name"),name+".name");
				}
				// Address fields are synced only when the name did not change in this request.
				// Non-empty differing values replace the stored ones, and the entry is stored only
				// on this path.
				if (newName != null && newName.equals(formOldName)){
					String newpostalCode = (String)Util.get(form.getInstance(),name+".postalCode");
					String oldpostalCode = (String)Util.get(sub, "postalCode");
					if (newpostalCode != null && newpostalCode.length() > 0 && ! newpostalCode.equals(oldpostalCode)){
						Util.set(sub, newpostalCode, "postalCode");
					}
					String newregion = (String)Util.get(form.getInstance(),name+".region");
					String oldregion = (String)Util.get(sub, "region");
					if (newregion != null && newregion.length() > 0 && ! newregion.equals(oldregion)){
						Util.set(sub, newregion, "region");
					}
					String newcity = (String)Util.get(form.getInstance(),name+".city");
					String oldcity = (String)Util.get(sub, "city");
					if (newcity != null && newcity.length() > 0 && ! newcity.equals(oldcity)){
						Util.set(sub, newcity, "city");
					}
					String newstreetHouse = (String)Util.get(form.getInstance(),name+".streetHouse");
					String oldstreetHouse = (String)Util.get(sub, "streetHouse");
					if (newstreetHouse != null && newstreetHouse.length() > 0 && ! newstreetHouse.equals(oldstreetHouse)){
						Util.set(sub, newstreetHouse, "streetHouse");
					}
					String newHouse = (String)Util.get(form.getInstance(),name+".house");
					String oldHouse = (String)Util.get(sub, "house");
					if (newHouse != null && newHouse.length() > 0 && ! newHouse.equals(oldHouse)){
						Util.set(sub, newHouse, "house");
					}
					String newRoom = (String)Util.get(form.getInstance(),name+".room");
					String oldRoom = (String)Util.get(sub, "room");
					if (newRoom != null && newRoom.length() > 0 && ! newRoom.equals(oldRoom)){
						Util.set(sub, newRoom, "room");
					}
					
					sub.store();
				}
			}
			createJSON(col, param, name);
		}else if(col.size() == 0) {
			
			// When the trigger field ends with ".name", the new entry gets empty address fields
			// rather than the form's values. Without currentName, "" yields isName false, so the
			// address is copied.
			String currName = param.getParameterValue("currentName");
			if(currName == null) {
				currName = ""; // TODO: подумать, какое значение должно быть по умолчанию
			}
			
			boolean isName = currName.endsWith(".name");
			
			// New entry built from the form; null or empty values become "" for every field except
			// name.
			Instance sub = ct.newInstance();
			
			String newName = (String)Util.get(form.getInstance(),name+".name");
			Util.set(sub, newName, "name");

			
			String newUniqueNumber = (String)Util.get(form.getInstance(),name+"Foreign.uniqueNumber");
			if(newUniqueNumber != null && newUniqueNumber.length() != 0){
				Util.set(sub, newUniqueNumber, "uniqueNumber"); 
			}else{
				Util.set(sub, "", "uniqueNumber"); 
			}
			
			String newpostalCode = isName ? null : (String)Util.get(form.getInstance(),name+".postalCode");
			if(newpostalCode != null && newpostalCode.length() != 0) {
				Util.set(sub, newpostalCode, "postalCode"); 
			}else {
				Util.set(sub, "", "postalCode"); 
			}
			
			String newregion = isName ? null : (String)Util.get(form.getInstance(),name+".region");
			if(newregion != null && newregion.length() != 0) {
				Util.set(sub, newregion, "region"); 
			}else {
				Util.set(sub, "", "region"); 
			}

			String newcity = isName ? null : (String)Util.get(form.getInstance(),name+".city");
			if(newcity != null && newcity.length() != 0) {
				Util.set(sub, newcity, "city"); 
			}else {
				Util.set(sub, "", "city"); 
			}

			String newstreetHouse = isName ? null : (String)Util.get(form.getInstance(),name+".streetHouse");
			if(newstreetHouse != null && newstreetHouse.length() != 0) {
				Util.set(sub, newstreetHouse, "streetHouse"); 
			}else {
				Util.set(sub, "", "streetHouse"); 
			}

			String newHouse = isName ? null : (String)Util.get(form.getInstance(),name+".house");
			if(newHouse != null && newHouse.length() != 0) {
				Util.set(sub, newHouse, "house"); 
			}else {
				Util.set(sub, "", "house"); 
			}

			String newRoom = isName ? null : (String)Util.get(form.getInstance(),name+".room");
			if(newRoom != null && newRoom.length() != 0) {
				Util.set(sub, newRoom, "room"); 
			}else {
				Util.set(sub, "", "room"); 
			}

			// onDate is the global date and isSystem is false, so later matches of this entry may
			// be edited.
			Util.set(sub, globalDate, "onDate"); 
			Util.set(sub, false, "isSystem"); 
			
			sub.store();
			// The one-element list makes createJSON take its single-match branch.
			col = new ArrayList<Instance>();
			col.add(sub);
			createJSON(col, param, name);
		}else{
			// More than one match: createJSON only sets needFilter.
			createJSON(col, param, name);
		}
		
		return definition;
	}

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		// This branch is never reached from control in this class, since control always passes at
		// least one entry.
		if(col.size() == 0) {
			definition.addMessage("Такого значения в классификаторе не найдено.");
		}else if(col.size() == 1) {
			
			Instance sub = col.iterator().next();
			
			// setInstance keeps the chosen subject before its values are returned.
			setInstance(sub);

			Choice ch = new Choice();
			
			// Choice keys repeat the form paths read in control, so the client can fill the same
			// eight fields with Format.c-formatted values.
			ch.add(name+"Foreign.uniqueNumber", "", Format.c(Util.get(sub,"uniqueNumber")),0);
			ch.add(name+".name",   "", Format.c(Util.get(sub,"name")),0);
			ch.add(name+".postalCode",   "", Format.c(Util.get(sub,"postalCode")),0);
			ch.add(name+".region",   "", Format.c(Util.get(sub,"region")),0);
			ch.add(name+".city",   "", Format.c(Util.get(sub,"city")),0);
			ch.add(name+".streetHouse",   "", Format.c(Util.get(sub,"streetHouse")),0);
			ch.add(name+".house",   "", Format.c(Util.get(sub,"house")),0);
			ch.add(name+".room",   "", Format.c(Util.get(sub,"room")),0);
			
			definition.addChoice(ch);
		}else {
			definition.setNeedFilter(true);
		}
		
	}
	
}
