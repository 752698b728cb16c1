/*
 * Keeps an identity-card component of the session form, named by typeName, in step with stored
 * card records for the request's global date. The form is updated from the request, and
 * createByInstance may end the request early. Otherwise the component is turned into a search
 * example and searched with the "OnOffInsert" filter. A single non-system match has its number
 * written back into the form and, if the number was not changed, its fields refreshed from the
 * form. No match creates and stores a new record, and every path past the early return hands the
 * collection to createJSON and returns the inherited definition.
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

public class TSIDCardUpdateControl extends SynchronizeControl{

	@Override
	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Date globalDate = Util.getGlobalDate(request);
		Form form = (Form) ctx.getSessionObject("_form");
		
		String name = (String)param.getParameterValue("typeName");
		// The number is read before form.update so a change can be detected; if it was null, any
		// later number counts as changed.
		String formOldCode = (String) Util.get( form.getInstance(), name + ".number" );
		
		form.update( param );
		if(createByInstance(ctx, response, param))
			return definition;
		Instance in = form.getInstance();
		Type type = in.getType();
		ComponentAttribute attr = (ComponentAttribute)type.getAttribute(name);
		Instance curr = (Instance)Util.get( in, name );
		// curr is the result of Util.copy with a new instance of the basis type and serves as the
		// search example; its type must be a PredictableType.
		curr = Util.copy(curr, attr.getBasisType().newInstance());
		
		// Both validity bounds of the example are set to the global date, and the search is
		// limited to pages of 10.
		Util.set( curr, globalDate, "onDate" );
		Util.set( curr, globalDate, "offDate" );
		
		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(10);
		Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
		if (col.size() == 1) {
			Instance sub = col.iterator().next();
			
			Boolean isSystem = (Boolean) Util.get( sub, "isSystem" );
			// Cards flagged isSystem are left alone, including the form's number.
			if( !isSystem ){
				String newCode = (String) Util.get( form.getInstance(), name +".number" );
				// The form always takes the stored number of the match. The comparison below uses
				// the value read just before this overwrite.
				Util.set(form.getInstance(), Util.get( sub, "number" ), name +".number");
				// Fields are merged only when the number was not edited. Strings replace stored
				// values when non-empty and dates when non-null, so an empty surname in the form
				// keeps the stored surname.
				if( newCode != null && newCode.equals(formOldCode) ){
					String newSurname = (String) Util.get( form.getInstance(), name +".surname" );
					if( newSurname != null && newSurname.length() > 0 )
						Util.set( sub, newSurname, "surname" );
				
					String newName = (String) Util.get( form.getInstance(), name +".name" );
					if( newName != null && newName.length() > 0 )
						Util.set( sub, newName, "name" );
				
					String newMiddleName = (String) Util.get( form.getInstance(), name +".middleName" );
					if( newMiddleName != null && newMiddleName.length() > 0 )
						Util.set( sub, newMiddleName, "middleName" );
				
					String newPosition = (String) Util.get( form.getInstance(), name +".position" );
					if( newPosition != null && newPosition.length() > 0 )
						Util.set( sub, newPosition, "position" );
				
					String newNumberRB = (String) Util.get( form.getInstance(), name +".numberRB" );
					if( newNumberRB != null && newNumberRB.length() > 0 )
						Util.set( sub, newNumberRB, "numberRB" );
				
					String newPrDocNumber = (String) Util.get( form.getInstance(), name +".prDocNumber" );
					if( newPrDocNumber != null && newPrDocNumber.length() > 0 )
						Util.set( sub, newPrDocNumber, "prDocNumber" );
				
					Date newDateOfGrant = (Date) Util.get( form.getInstance(), name +".dateOfGrant" );
					if(newDateOfGrant != null)
						Util.set( sub, newDateOfGrant, "dateOfGrant" );

					Date newDateOfGrantOff = (Date) Util.get( form.getInstance(), name +".dateOfGrantOff" );
					if(newDateOfGrantOff != null)
						Util.set( sub, newDateOfGrantOff, "dateOfGrantOff" );
				
					Date newPrDocDate = (Date) Util.get( form.getInstance(), name +".prDocDate" );
					if(newPrDocDate != null)
						Util.set( sub, newPrDocDate, "prDocDate" );
				
					Date newPrDocDateOff = (Date) Util.get( form.getInstance(), name +".prDocDateOff" );
					if(newPrDocDateOff != null)
						Util.set( sub, newPrDocDateOff, "prDocDateOff" );

					String newCertificateNumber = (String) Util.get( form.getInstance(), name +".certificateNumber" );
					if( newCertificateNumber != null && newCertificateNumber.length() > 0 )
						Util.set( sub, newCertificateNumber, "certificateNumber" );

					// The card is stored only in the merge branch; a changed number writes nothing
					// to the record.
					sub.store();
				}
			}
		} else if (col.size() == 0) {
			// When the field behind the request ends in ".number", the new card takes only the
			// number from the form; its strings become "" and its dates null.
			String currName = param.getParameterValue("currentName");
			if(currName == null)
				currName = "";
			boolean isCode = currName.endsWith(".number");
			
			String code = (String)Util.get( form.getInstance(), name +".number");
			
			// The new card copies each form field; empty strings are stored as "" and missing
			// dates as null.
			Instance sub = ct.newInstance();
			Util.set( sub, code, "number" );
			
			String newSurname = isCode? null : (String)Util.get( form.getInstance(), name + ".surname" );
			if( newSurname != null && newSurname.length() != 0 )
				Util.set( sub, newSurname, "surname" );
			else
				Util.set( sub, "", "surname" );
			
			String newName = isCode? null : (String)Util.get( form.getInstance(), name + ".name" );
			if( newName != null && newName.length() != 0 )
				Util.set( sub, newName, "name" );
			else
				Util.set( sub, "", "name" );
			
			String newMiddleName = isCode? null : (String)Util.get( form.getInstance(), name + ".middleName" );
			if( newMiddleName != null && newMiddleName.length() != 0 )
				Util.set( sub, newMiddleName, "middleName" );
			else
				Util.set( sub, "", "middleName" );
			
			String newPosition = isCode? null : (String)Util.get( form.getInstance(), name + ".position" );
			if( newPosition != null && newPosition.length() != 0 )
				Util.set( sub, newPosition, "position" );
			else
				Util.set( sub, "", "position" );
			
			String newNumberRB = isCode? null : (String)Util.get( form.getInstance(), name + ".numberRB" );
			if( newNumberRB != null && newNumberRB.length() != 0 )
				Util.set( sub, newNumberRB, "numberRB" );
			else
				Util.set( sub, "", "numberRB" );
			
			String newPrDocNumber = isCode? null : (String)Util.get( form.getInstance(), name + ".prDocNumber" );
			if( newPrDocNumber != null && newPrDocNumber.length() != 0 )
				Util.set( sub, newPrDocNumber, "prDocNumber" );
			else
				Util.set( sub, "", "prDocNumber" );
			
			Date newDateOfGrant = isCode? null : (Date)Util.get( form.getInstance(), name + ".dateOfGrant" );
			if(newDateOfGrant == null)
				Util.set( sub, null, "dateOfGrant" );
			else
				Util.set( sub, newDateOfGrant, "dateOfGrant" );

			Date newDateOfGrantOff = isCode? null : (Date)Util.get( form.getInstance(), name + ".dateOfGrantOff" );
			if(newDateOfGrantOff == null)
				Util.set( sub, null, "dateOfGrantOff" );
			else
				Util.set( sub, newDateOfGrantOff, "dateOfGrantOff" );
			
			Date newPrDocDate = isCode? null : (Date)Util.get( form.getInstance(), name + ".prDocDate" );
			if(newPrDocDate == null)
				Util.set( sub, null, "prDocDate" );
			else
				Util.set( sub, newPrDocDate, "prDocDate" );

			Date newPrDocDateOff = isCode? null : (Date)Util.get( form.getInstance(), name + ".prDocDateOff" );
			if(newPrDocDateOff == null)
				Util.set( sub, null, "prDocDateOff" );
			else
				Util.set( sub, newPrDocDateOff, "prDocDateOff" );
			
			String newCertificateNumber = isCode? null : (String)Util.get( form.getInstance(), name + ".certificateNumber" );
			if( newCertificateNumber != null && newCertificateNumber.length() != 0 )
				Util.set( sub, newCertificateNumber, "certificateNumber" );
			else
				Util.set( sub, "", "certificateNumber" );
			
			// The new card is valid from the global date and has isSystem false, so a later single
			// match on it can be merged.
			Util.set( sub, globalDate, "onDate" );
			Util.set( sub, Boolean.FALSE, "isSystem" );
			sub.store();
			
			col = new ArrayList<Instance>();
			col.add(sub);
		}
		// For one match, several matches, or the one-element list holding a new card, the
		// collection is passed to createJSON with the component name.
		createJSON(col, param, name);
		return definition;
	}

}
