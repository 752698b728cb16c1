/*
 * Handles an update of a foreign subject field on the session form. When the chosen country code
 * is blank or "112", it hands the request to the parent handler. Otherwise it searches the
 * NewForeignSubjectClassifier type with an example record built from the named component, the
 * unique number and the global date. The match count then picks the path: one match may have its
 * name or address synchronised and stored, no match creates and stores a new record, and several
 * matches are left to the user. Each of these three paths ends in createJSON, which fills the
 * inherited definition that control returns.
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

/*
 * Handler for update foreign subjects classifier. 
 */
public class TSRecipientSubjectUpdateControl extends TSSubjectUpdateControl
{
	
	/**
	 * Returns false only when the chosen code is present, non-empty and not "112"; a null, empty
	 * or "112" code yields true. A typeName of "recipient" reads recipientOrgRegCountryCode.code,
	 * and any other name reads recipientOrgBranchCountry.code.
	 */
	private boolean isRB(Instance dec, String name) {
		String code=null;
		if (name.equals("recipient"))	{
			code = (String)Util.get(dec, "recipientOrgRegCountryCode.code");
		} else {
			code = (String)Util.get(dec, "recipientOrgBranchCountry.code");
		}
		if(code!=null && ! "".equals(code)&& ! "112".equals(code)){
			return false;
		}
		return true;
	}

	
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
	{
		Date globalDate = Util.getGlobalDate(request);
		
		Form form = (Form) ctx.getSessionObject("_form");
		String name = param.getParameterValue("typeName");
		
		// The parent runs its code-based lookup instead. Because createJSON is overridden here,
		// the call to it inside super.control dispatches to this class's version.
		if (isRB(form.getInstance(), name)) {
			return super.control(ctx, mapping, request, response, param);
		}
		
		
		// Read before form.update, so it holds the name as it was before this request. A null name
		// becomes "" so the length check and equals calls below work.
		String formOldName =  (String) Util.get(form.getInstance(), name+".name") == null?  "": (String) Util.get(form.getInstance(), name+".name");
		form.update(param);
		
		//
		// Create by instance
		//
		
		if (createByInstance(ctx, response, param, "NewForeignSubjectClassifier")) return definition;
		
		//
		// Get a classifier item
		//
		
		Instance in = form.getInstance();
		Type type = in.getType();
		ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
		
		Instance curr = (Instance) Util.get(in, name);
		// The component is copied into a fresh instance of the attribute's basis type, and that
		// copy then seeds the example record below.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		
		//
		// Set date interval
		//
		
		Instance newCurr=ctx.getTypeFactory().getType("NewForeignSubjectClassifier").newInstance();
		Util.copy(curr,newCurr);
		
		// The unique number comes from the separate "<name>Foreign" component of the form, not
		// from the copied component.
		String uniqueNumber = (String) Util.get(in,name+"Foreign.uniqueNumber");
		Util.set(newCurr,uniqueNumber,"uniqueNumber");
		Util.set(newCurr, globalDate, "onDate");
		Util.set(newCurr, globalDate, "offDate");
		
		// A non-empty unique number selects OnOffInsertByNumber. Failing that, a non-empty
		// previous name selects OnOffEquals, and otherwise OnOffInsert is kept. For example, no
		// number and a previous name of "X" gives OnOffEquals.
		String prefix = "OnOffInsert";
		if (!Util.isEmptyOrNull(newCurr,"uniqueNumber"))
			prefix = "OnOffInsertByNumber";
		else if (formOldName.length()>0)
			prefix = "OnOffEquals";
		
		//
		// Check existence
		//
		
		PredictableType ct = (PredictableType) newCurr.getType();
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample(prefix, newCurr).getInstances();
		
		if (col.size() == 1)
		{
			//
			// If only one item
			//
			
			Instance sub = (Instance) col.iterator().next();
			
			//
			// If not system then sync the name; if the name is unchanged then update the address
			//
			
			Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
			// System records are never modified, but the match is still reported through
			// createJSON.
			if (!isSystem)
			{
				String newName = (String) Util.get(form.getInstance(), name+".name");
				String oldName = (String) Util.get(sub, "name");
				// A non-empty name that differs from the record's is written to it. It is stored
				// here only when it also differs from the pre-update form name, because an
				// unchanged form name is stored with the address below. Otherwise the form takes
				// the record's name.
				if (newName != null && newName.length() > 0 && !newName.equals(oldName)) {
					Util.set(sub, newName, "name");
					if (!newName.equals(formOldName)) sub.store();
				}
				else Util.set(form.getInstance(), Util.get(sub, "name"), name+".name");
				
				// Address fields are synced only when the submitted name equals the pre-update
				// name. Example: form name "A" before and after, record postal code "1" and form
				// postal code "2", so the record gets "2" and is stored. Empty form values never
				// overwrite record values.
				if (newName!=null && newName.equals(formOldName)) 
				{
					String newpostalCode = (String) Util.get(form.getInstance(), name+".postalCode");
					String oldpostalCode = (String) Util.get(sub, "postalCode");
					if (newpostalCode != null && newpostalCode.length() > 0 && !newpostalCode.equals(oldpostalCode))
						Util.set(sub, newpostalCode, "postalCode");
					
					String newregion = (String) Util.get(form.getInstance(), name+".region");
					String oldregion = (String) Util.get(sub, "region");
					if (newregion != null && newregion.length() > 0 && !newregion.equals(oldregion))
						Util.set(sub, newregion, "region");
					
					String newcity = (String) Util.get(form.getInstance(), name+".city");
					String oldcity = (String) Util.get(sub, "city");
					if (newcity != null && newcity.length() > 0 && !newcity.equals(oldcity))
						Util.set(sub, newcity, "city");
					
					String newstreetHouse = (String) Util.get(form.getInstance(), name+".streetHouse");
					String oldstreetHouse = (String) Util.get(sub, "streetHouse");
					if (newstreetHouse != null && newstreetHouse.length() > 0 && !newstreetHouse.equals(oldstreetHouse))
						Util.set(sub, newstreetHouse, "streetHouse");
					sub.store();	
				}
			}			
			
			
			
			createJSON(col, param, name);
		}
		else if (col.size() == 0)
		{
			//
			// Create new classifier value
			//
			
			String currName = param.getParameterValue("currentName");
			if (currName == null) currName = "";
			// When currentName ends with ".name", the new record gets only the name and unique
			// number, and its address fields are stored as empty strings.
			boolean isName = currName.endsWith(".name");
			
			Instance sub = ct.newInstance();
			
			String newName = (String) Util.get(form.getInstance(), name + ".name");
			Util.set(sub, newName, "name");
			
			String newUniqueNumber = (String) Util.get(form.getInstance(), name + "Foreign.uniqueNumber");
			
			// A null or empty unique number is stored as "" rather than left unset; the address
			// fields below follow the same rule.
			if(newUniqueNumber!=null && ! newUniqueNumber.isEmpty()){
				Util.set(sub, newUniqueNumber, "uniqueNumber");
			}else{
				Util.set(sub,  "", "uniqueNumber");
			}
			
			String newpostalCode = isName? null : (String) Util.get(form.getInstance(), name + ".postalCode");
		
			if(newpostalCode!=null && ! newpostalCode.isEmpty()){
				Util.set(sub, newpostalCode, "postalCode");
			}else{
				Util.set(sub,  "", "postalCode");
			}
			String newregion = isName? null : (String) Util.get(form.getInstance(), name + ".region");
			
			if(newregion!=null && ! newregion.isEmpty()){
				Util.set(sub, newregion, "region");
			}else{
				Util.set(sub,  "", "region");
			}
			
			String newcity = isName? null : (String) Util.get(form.getInstance(), name + ".city");
			if(newcity!=null && ! newcity.isEmpty()){
				Util.set(sub, newcity, "city");
			}else{
				Util.set(sub,  "", "city");
			}
			String newstreetHouse = isName? null : (String) Util.get(form.getInstance(), name + ".streetHouse");
			
			if(newstreetHouse!=null && ! newstreetHouse.isEmpty()){
				Util.set(sub, newstreetHouse, "streetHouse");
			}else{
				Util.set(sub,  "", "streetHouse");
			}
			
			// The new record starts at the global date with isSystem false, so the non-system
			// branch can edit it on later requests.
			Util.set(sub, globalDate, "onDate");
			Util.set(sub, Boolean.FALSE, "isSystem");
			
			sub.store();
			
			// The filter result is replaced by a one-element list, so createJSON treats the new
			// record as the single match.
			col = new ArrayList<Instance>();
			col.add(sub);
			
			createJSON(col, param, name);
		}
		else
		{
			//
			// Finally if many items create json
			//
			
			createJSON(col, param, name);
		}
		
		return definition;
	}
	
	/**
	 * With no matches it adds a not-found message. With exactly one, that record becomes the
	 * current instance via setInstance and its six fields go into a Choice keyed by form paths.
	 * With more than one, only the need-filter flag is set, so the client must narrow the search.
	 */
	protected void createJSON(Collection<Instance> col, Parameters param, String name) 
		throws Exception
	{
		if (col.size() == 0)
		{
			definition.addMessage("Такого значения в классификаторе не найдено.");
		}
		else if (col.size() == 1)
		{
			//
			// If one item
			//
			
			Instance sub = (Instance) col.iterator().next();
			setInstance(sub);
			
			Choice ch = new Choice();		
			// The key uses the "Foreign" component path, matching where control reads the unique
			// number from.
			ch.add(name+"Foreign.uniqueNumber","", Format.c(Util.get(sub,"uniqueNumber")), 0);
			ch.add(name+".name", "", Format.c(Util.get(sub, "name")), 0);
			ch.add(name+".postalCode", "", Format.c(Util.get(sub, "postalCode")), 0);
			ch.add(name+".region", "", Format.c(Util.get(sub, "region")), 0);
			ch.add(name+".city", "", Format.c(Util.get(sub, "city")), 0);
			ch.add(name+".streetHouse", "", Format.c(Util.get(sub, "streetHouse")), 0);
			
			definition.addChoice(ch);
		}
		else
		{
			//
			// Many items
			//
			definition.setNeedFilter(true);
		}		
	} 
}
