/*
 * Handles an update of a subject field on the session form by matching its code against the
 * classifier type of that attribute. The old and new codes are read on either side of form.update.
 * With a new code, an example record dated at the global date is filtered with OnOffInsert. A
 * single non-system match is synchronised from the form and stored when the code did not change,
 * and no match creates a record if the code passes Util.checkUUID. The match set is then passed to
 * createJSON, which a subclass may override. A null new code skips the lookup and returns the
 * inherited definition.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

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
 * Handler for update subjects classifier.
 */
public class TSSubjectUpdateControl extends SynchronizeControl
{
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception
	{
		Date globalDate = Util.getGlobalDate(request);
		
		Form form = (Form) ctx.getSessionObject("_form");
		String name = param.getParameterValue("typeName");
		
		// Read before form.update so it can be compared with the submitted code afterwards.
		String formOldCode =  (String) Util.get(form.getInstance(), name+".code");
		form.update(param);
		String formNewCode =  (String) Util.get(form.getInstance(), name+".code");
		
		//
		// Create by instance
		//
		
		if (createByInstance(ctx, response, param)) return definition;

		
		// A null code after the update means nothing is looked up, created or reported.
		if (formNewCode!=null)
		{
		
			//
			// Get a classifier item
			//
			
			Instance in = form.getInstance();
			Type type = in.getType();
			ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
			
			Instance curr = (Instance) Util.get(in, name);
			// The component is copied into a fresh instance of the attribute's basis type, and the
			// date settings below apply to that copy.
			curr = Util.copy(curr, attr.getBasisType().newInstance());
			
			//
			// Set date interval
			//
			
			Util.set(curr, globalDate, "onDate");
			Util.set(curr, globalDate, "offDate");
			
			//
			// Check existence
			//
			
			PredictableType ct = (PredictableType) curr.getType();
			ct.setPageSize(10);
			// With onDate and offDate both set to the global date, the example record restricts
			// the match to entries valid on that date. Only the count of results decides the
			// branch below.
			Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
			
			
			if (col.size() == 1)
			{
				//
				// If only one item
				//
				
				Instance sub = (Instance) col.iterator().next();
				
				//
				// If not system and Code's eq then update the classifier item
				//
				
				Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
				// System records are left untouched, and the match still goes to createJSON.
				if (!isSystem)
				{
					String newCode = (String) Util.get(form.getInstance(), name+".code");
					// For any non-system match, the form's code is replaced with the record's code
					// before the comparison below.
					Util.set(form.getInstance(), Util.get(sub, "code"), name+".code");
					// Fields are copied only when the submitted code equals the pre-update code.
					// Example: code "A" before and after with form city "X" gives the record city
					// "X", and the record is stored. If the code changed, only the form code is
					// reset and nothing is stored.
					if (newCode!=null && newCode.equals(formOldCode)) 
					{
						String newName = (String) Util.get(form.getInstance(), name+".name");
						// Any non-empty form value overwrites the record, with no comparison
						// against its current value, across all nine fields down to room.
						if (newName != null && newName.length() > 0)
							Util.set(sub, newName, "name");
						String newPostalCode = (String) Util.get(form.getInstance(), name+".postalCode");
						if (newPostalCode != null && newPostalCode.length() > 0)
							Util.set(sub, newPostalCode, "postalCode");
						
						String newregion = (String) Util.get(form.getInstance(), name+".region");
						if (newregion != null && newregion.length() > 0)
							Util.set(sub, newregion, "region");
						
						String newDistrict = (String) Util.get(form.getInstance(),name+".district");
						if(newDistrict!= null && newDistrict.length()>0){
							Util.set(sub, newDistrict,"district");
						}
						
						String newcity = (String) Util.get(form.getInstance(), name+".city");
						if (newcity != null && newcity.length() > 0)
							Util.set(sub, newcity, "city");
						String newSettlement = (String) Util.get(form.getInstance(), name+".settlement");
						if (newSettlement != null && newSettlement.length() > 0)
							Util.set(sub, newSettlement, "settlement");
						String newstreetHouse = (String) Util.get(form.getInstance(), name+".streetHouse");
						if (newstreetHouse != null && newstreetHouse.length() > 0)
							Util.set(sub, newstreetHouse, "streetHouse");
						String newHouse = (String) Util.get(form.getInstance(), name+".house");
						if (newHouse != null && newHouse.length() > 0)
							Util.set(sub, newHouse, "house");
						String newRoom = (String) Util.get(form.getInstance(), name+".room");
						if (newRoom != null && newRoom.length() > 0)
							Util.set(sub, newRoom, "room");
						
						
						

						sub.store();	
					}
					
				}

			}
			else if (col.size() == 0)
			{
				//
				// Create new classifier value
				//
				
				String currName = param.getParameterValue("currentName");
				if (currName == null) currName = "";
				// When currentName ends with ".code", the new record gets only the code, and every
				// other field is stored as "".
				boolean isCode = currName.endsWith(".code");
				
				String code = (String) Util.get(form.getInstance(), name + ".code");
				
				// A code failing Util.checkUUID adds a message and creates nothing, so col stays
				// empty when passed to createJSON.
				if(Util.checkUUID(code)){
				
					Instance sub = ct.newInstance();
					
					Util.set(sub, code, "code");
					
					String newName = isCode? null : (String) Util.get(form.getInstance(), name + ".name");
					if(newName!=null && ! newName.isEmpty()){
						Util.set(sub, newName, "name");
					}else{
						Util.set(sub,  "", "name");
					}
					
					String newpostalCode = isCode? null : (String) Util.get(form.getInstance(), name + ".postalCode");
				
					if(newpostalCode!=null && ! newpostalCode.isEmpty()){
						Util.set(sub, newpostalCode, "postalCode");
					}else{
						Util.set(sub,  "", "postalCode");
					}
					String newregion = isCode? null : (String) Util.get(form.getInstance(), name + ".region");
					
					if(newregion!=null && ! newregion.isEmpty()){
						Util.set(sub, newregion, "region");
					}else{
						Util.set(sub,  "", "region");
					}
					
					String newcity = isCode? null : (String) Util.get(form.getInstance(), name + ".city");
					if(newcity!=null && ! newcity.isEmpty()){
						Util.set(sub, newcity, "city");
					}else{
						Util.set(sub,  "", "city");
					}
					String newstreetHouse = isCode? null : (String) Util.get(form.getInstance(), name + ".streetHouse");
					
					if(newstreetHouse!=null && ! newstreetHouse.isEmpty()){
						Util.set(sub, newstreetHouse, "streetHouse");
					}else{
						Util.set(sub,  "", "streetHouse");
					}
					
					String newDistrict = isCode? null : (String) Util.get(form.getInstance(), name + ".district");
					if(newDistrict!=null && ! newDistrict.isEmpty()){
						Util.set(sub, newDistrict, "district");
					}else{
						Util.set(sub,  "", "district");
					}
					String newSettlement = isCode? null : (String) Util.get(form.getInstance(), name + ".settlement");
					if(newSettlement!=null && ! newSettlement.isEmpty()){
						Util.set(sub, newSettlement, "settlement");
					}else{
						Util.set(sub,  "", "settlement");
					}
					String newHouse = isCode? null : (String) Util.get(form.getInstance(), name + ".house");
					if(newHouse!=null && ! newHouse.isEmpty()){
						Util.set(sub, newHouse, "house");
					}else{
						Util.set(sub,  "", "house");
					}
					String newRoom = isCode? null : (String) Util.get(form.getInstance(), name + ".room");
					if(newRoom!=null && ! newRoom.isEmpty()){
						Util.set(sub, newRoom, "room");
					}else{
						Util.set(sub,  "", "room");
					}
					
					// The new record starts at the global date with isSystem false, so later
					// requests may update it.
					Util.set(sub, globalDate, "onDate");
					Util.set(sub, Boolean.FALSE, "isSystem");
					
					sub.store();
					
					// The empty filter result is replaced by a one-element list, so createJSON
					// reports the created record as the single match.
					col = new ArrayList<Instance>();
					col.add(sub);
				}else{
					definition.addMessage("Формат УНН имеет неправильную структуру. \n Значение не было внесено в классификатор.");
				}
			}
			
			//
			// Finally create json
			//
			
			createJSON(col, param, name);
		}
		
		return definition;
	}
	
	
	
	
}
