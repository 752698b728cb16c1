/*
 * Fills transport fields of the form held in the session from a single selected transport record,
 * after the parent control has built its JSON. The form's instance type decides which groups are
 * written. A date test on the declaration switches between two sets of kind and mark paths.
 * Type-name flags add registration number, nationality and type paths for the DT, TDTS and EPI
 * variants. Every value is both added to one Choice, which is appended to the inherited
 * definition, and set onto the instance, so the reply and the model carry the same values. Two
 * classifier lookups supply display names for TDTSTransport forms.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

/**
 * Relies on inherited state: current gives the session object and the type factory, and definition
 * receives the added choice.
 */
public class TransportRecordSelectControl extends SynchronizeControl {

	@Override
	protected void createJSON(Collection<Instance> col, Parameters param,
			String name) throws Exception {
		// The parent runs first; everything below only appends one more choice to the definition
		// it built.
		super.createJSON(col, param, name);
		Form form = (Form)current.getSessionObject("_form");
		Instance in = form.getInstance();
		Type 				type = in.getType();
		// The flags compare exact type names, so at most one of them is true for a given instance;
		// isDT and isTDTS are used only to decide whether the name-prefixed registration number is
		// written.
		boolean isDT		= type.getName().equals("DTDATransportMeans") ||
							  type.getName().equals("DTBorderTransportMeans");
		boolean isEPIAuto	= type.getName().equals("EpiAutoTransportMainDetails") ||
							  type.getName().equals("EpiAutoTransportDetails") ||
							  type.getName().equals("EpiAutoCargoTransportDetails");
		boolean isEPIRW		= type.getName().equals("EpiRailwayTransportMainDetails") ||
							  type.getName().equals("EpiRailwayTransportDetails") ||
							  type.getName().equals("EpiRailwayCargoTransportDetails");
		boolean isEPIAir	= type.getName().equals("EpiAirTransportDetails");
		boolean isTDTS	= type.getName().equals("TDTSTransport");
		
		// The declaration date is read through the instance's declaration reference and selects
		// which set of kind and mark paths is filled below.
		Date declDate = (Date)Util.get(
				(Instance)Util.get(in, "declaration"), "declarationDate");
		// Fixed cutoff, parsed again on every call; a declaration dated strictly before it takes
		// the transportKindCode and transportMarkCode paths.
		Date controlDate = new SimpleDateFormat("dd.MM.yyyy").parse("01.08.2017");
		// Only a selection of exactly one record is copied; zero or several records leave the
		// definition as the parent built it and the instance untouched by this method.
		if (col.size() == 1) {
			Instance sub = col.iterator().next();
			String attrValue;
			// Every add below uses an empty second argument and 0 as its last, and each add is
			// paired with a set of the same path on the instance.
			Choice ch = new Choice();
			attrValue = (String)Util.get(sub, "countryCode");
			// Null or empty source values are written as an empty string rather than skipped, so
			// whatever the path held before is overwritten; for example, a record with no
			// countryCode sets transportMeansNationality.code to "".
			if(attrValue != null && attrValue.length() > 0){
				ch.add("transportMeansNationality.code", "", attrValue, 0);//код страны
				Util.set(in, attrValue, "transportMeansNationality.code");
			}else{
				ch.add("transportMeansNationality.code", "", "", 0);
				Util.set(in, "", "transportMeansNationality.code");
			}
			attrValue = (String)Util.get(sub, "countryAlpha2");
			if(attrValue != null && attrValue.length() > 0){
				ch.add("transportMeansNationality.alpha2", "", attrValue, 0);//alpha2
				Util.set(in, attrValue, "transportMeansNationality.alpha2");
			}else{
				ch.add("transportMeansNationality.alpha2", "", "", 0);
				Util.set(in, "", "transportMeansNationality.alpha2");
			}
			
			// A null date fails this test, so a declaration without a date follows the else branch
			// with the TypeTransportCode and MarkiTSCode paths, the same as one dated on or after
			// the cutoff.
			if (declDate != null && declDate.before(controlDate)) {
				attrValue = (String)Util.get(sub, "kindCode");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("transportKindCode.code", "", attrValue, 0);// код вида тс
					Util.set(in, attrValue, "transportKindCode.code");
					// Only TDTSTransport forms also get the kind name, looked up from the code; a
					// lookup without exactly one match yields an empty name.
					if(type.getName().equals("TDTSTransport")){
						String kindName = defineTransportKindByCode(
								current, attrValue);
						ch.add("transportKindCode.name", "", kindName, 0);//наименование вида тс
						Util.set(in, kindName, "transportKindCode.name");
					}
				}else{
					// An empty kind code also clears the kind name on TDTSTransport forms, so code
					// and name stay consistent.
					ch.add("transportKindCode.code", "", "", 0);
					Util.set(in, "", "transportKindCode.code");
					if(type.getName().equals("TDTSTransport")){
						ch.add("transportKindCode.name", "", "", 0);
						Util.set(in, "", "transportKindCode.name");
					}
				}
					

				attrValue = (String)Util.get(sub, "markCode");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("transportMarkCode.code", "", attrValue, 0);// код марки тс
					Util.set(in, attrValue, "transportMarkCode.code");
				}else{
					ch.add("transportMarkCode.code", "", "", 0);
					Util.set(in, "", "transportMarkCode.code");
				}
				
				attrValue = (String)Util.get(sub, "markName");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("transportMarkCode.name", "", attrValue, 0);// наименование марки тс
					Util.set(in, attrValue, "transportMarkCode.name");
				}else{
					ch.add("transportMarkCode.name", "", "", 0);
					Util.set(in, "", "transportMarkCode.name");
				}
			
				
			} else {
				// Here the record's typeTransportCode takes the place of kindCode, and the name
				// comes from TypeTransportClassifier instead of TransportKindClassifier.
				attrValue = (String)Util.get(sub, "typeTransportCode");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("TypeTransportCode.code", "", attrValue, 0);//код вида тс
					Util.set(in, attrValue, "TypeTransportCode.code");
					
					if(type.getName().equals("TDTSTransport")){
						String kindName = defineTypeTransportByCode(
								current, attrValue);
						ch.add("TypeTransportCode.name", "", kindName, 0);//наименование вида тс
						Util.set(in, kindName, "TypeTransportCode.name");
					}
				}else{
					ch.add("TypeTransportCode.code", "", "", 0);
					Util.set(in, "", "TypeTransportCode.code");
					if(type.getName().equals("TDTSTransport")){
						ch.add("TypeTransportCode.name", "", "", 0);
						Util.set(in, "", "TypeTransportCode.name");
					}
				}
				

				attrValue = (String)Util.get(sub, "markiTSCode");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("MarkiTSCode.code", "", attrValue, 0);//код марки и модели
					Util.set(in, attrValue, "MarkiTSCode.code");
				}else{
					ch.add("MarkiTSCode.code", "", "", 0);
					Util.set(in, "", "MarkiTSCode.code");
				}
				
				attrValue = (String)Util.get(sub, "markiTSName");
				if(attrValue != null && attrValue.length() > 0){
					ch.add("MarkiTSCode.name", "", attrValue, 0);//Наименование марки и модели
					Util.set(in, attrValue, "MarkiTSCode.name");
				}else{
					ch.add("MarkiTSCode.name", "", "", 0);
					Util.set(in, "", "MarkiTSCode.name");
				}
				
				
			}
			
			
			// The VIN path is built from the name argument, so with name "transport" the value
			// goes to transport.vin; every form type gets it.
			attrValue = (String)Util.get(sub, "vin");
			if(attrValue != null && attrValue.length() > 0){
				ch.add(name+".vin", "", attrValue, 0);// VIN
				Util.set(in, attrValue, name+".vin");
			}else{
				ch.add(name+".vin", "", "", 0);
				Util.set(in, "", name+".vin");
			}
				
			
			// DT and TDTS forms skip the name-prefixed registration number; all other types, EPI
			// ones included, get it, and EpiAutoTransportDetails additionally gets
			// transportDetails.transportNumReg further down.
			if(!isDT && !isTDTS){
				attrValue = (String)Util.get(sub, "transportNumReg");
				if(attrValue != null && attrValue.length() > 0){
					ch.add(name+".transportNumReg", "", attrValue, 0);//рег. Номер
					Util.set(in, attrValue, name+".transportNumReg");
				}else{
					ch.add(name+".transportNumReg", "", "", 0);
					Util.set(in, "", name+".transportNumReg");
				}
				
			}
			
			
			
			// The EPI branches repeat the country and type values under type-specific paths:
			// main-details and air types use transportNationality and transportType, while detail
			// and cargo types use country and type; only the auto main and detail types also get a
			// mark.
			if(isEPIRW){
				if(type.getName().equals("EpiRailwayTransportMainDetails")){
					attrValue = (String)Util.get(sub, "countryCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.code", "", attrValue, 0);//Код страны регистрации
						Util.set(in, attrValue, "transportNationality.code");
					}else{
						ch.add("transportNationality.code", "", "", 0);
						Util.set(in, "", "transportNationality.code");
					}
					
					attrValue = (String)Util.get(sub, "countryAlpha2");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.alpha2", "", attrValue, 0);//Alphacode2
						Util.set(in, attrValue, "transportNationality.alpha2");
					}else{
						ch.add("transportNationality.alpha2", "", "", 0);
						Util.set(in, "", "transportNationality.alpha2");
					}
					
					attrValue = (String)Util.get(sub, "typeTransportCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportType.code", "", attrValue, 0);//Собственно код типа тс
						Util.set(in, attrValue, "transportType.code");
					}else{
						ch.add("transportType.code", "", "", 0);
						Util.set(in, "", "transportType.code");
					}
					
				}else if(type.getName().equals("EpiRailwayTransportDetails") ||
						 type.getName().equals("EpiRailwayCargoTransportDetails")){
						
					
					attrValue = (String)Util.get(sub, "countryCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("country.code", "", attrValue, 0);//Код страны регистрации
						Util.set(in, attrValue, "country.code");
					}else{
						ch.add("country.code", "", "", 0);
						Util.set(in, "", "country.code");
					}
					
					attrValue = (String)Util.get(sub, "countryAlpha2");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("country.alpha2", "", attrValue, 0);//Alphacode2
						Util.set(in, attrValue, "country.alpha2");
					}else{
						ch.add("country.alpha2", "", "", 0);
						Util.set(in, "", "country.alpha2");
					}
					
					attrValue = (String)Util.get(sub, "typeTransportCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("type.code", "", attrValue, 0);//Код типа
						Util.set(in, attrValue, "type.code");
					}else{
						ch.add("type.code", "", "", 0);
						Util.set(in, "", "type.code");
					}
					
				}
				
				
			}else if(isEPIAuto){
				
				// The auto main and detail types take the mark code and name from markiTSCode and
				// markiTSName, whatever the declaration date.
				if(type.getName().equals("EpiAutoTransportMainDetails") ||
					 type.getName().equals("EpiAutoTransportDetails")){
						
					attrValue = (String)Util.get(sub, "countryCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.code", "", attrValue, 0);//Код страны регистрации
						Util.set(in, attrValue, "transportNationality.code");
					}else{
						ch.add("transportNationality.code", "", "", 0);
						Util.set(in, "", "transportNationality.code");
					}
					
					attrValue = (String)Util.get(sub, "countryAlpha2");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.alpha2", "", attrValue, 0);//Alphacode2
						Util.set(in, attrValue, "transportNationality.alpha2");
					}else{
						ch.add("transportNationality.alpha2", "", "", 0);
						Util.set(in, "", "transportNationality.alpha2");
					}
					
					attrValue = (String)Util.get(sub, "typeTransportCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportType.code", "", attrValue, 0);//Код типа
						Util.set(in, attrValue, "transportType.code");
					}else{
						ch.add("transportType.code", "", "", 0);
						Util.set(in, "", "transportType.code");
					}
					
					attrValue = (String)Util.get(sub, "markiTSCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportMark.code", "", attrValue, 0);//Код марки
						Util.set(in, attrValue, "transportMark.code");
					}else{
						ch.add("transportMark.code", "", "", 0);
						Util.set(in, "", "transportMark.code");
					}
					
					attrValue = (String)Util.get(sub, "markiTSName");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportMark.name", "", attrValue, 0);//Наименование марки
						Util.set(in, attrValue, "transportMark.name");
					}else{
						ch.add("transportMark.name", "", "", 0);
						Util.set(in, "", "transportMark.name");
					}
					
					if(type.getName().equals("EpiAutoTransportDetails")){
					
						attrValue = (String)Util.get(sub, "transportNumReg");
						if(attrValue != null && attrValue.length() > 0){
							ch.add("transportDetails.transportNumReg", "", attrValue, 0);
							Util.set(in, attrValue, "transportDetails.transportNumReg");
						}else{
							ch.add("transportDetails.transportNumReg", "", "", 0);
							Util.set(in, "", "transportDetails.transportNumReg");
						}
						
					}
				}else if(type.getName().equals("EpiAutoCargoTransportDetails")){
						
					
					attrValue = (String)Util.get(sub, "countryCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("country.code", "", attrValue, 0);//Код страны регистрации
						Util.set(in, attrValue, "country.code");
					}else{
						ch.add("country.code", "", "", 0);
						Util.set(in, "", "country.code");
					}
					
					attrValue = (String)Util.get(sub, "countryAlpha2");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("country.alpha2", "", attrValue, 0);//Alphacode2
						Util.set(in, attrValue, "country.alpha2");
					}else{
						ch.add("country.alpha2", "", "", 0);
						Util.set(in, "", "country.alpha2");
					}
					
					attrValue = (String)Util.get(sub, "typeTransportCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("type.code", "", attrValue, 0);//Код типа
						Util.set(in, attrValue, "type.code");
					}else{
						ch.add("type.code", "", "", 0);
						Util.set(in, "", "type.code");
					}
					 
				}
				
				
			}else if(isEPIAir){
				
				if(type.getName().equals("EpiAirTransportDetails")){
					
					attrValue = (String)Util.get(sub, "countryCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.code", "", attrValue, 0);//Код страны регистрации
						Util.set(in, attrValue, "transportNationality.code");
					}else{
						ch.add("transportNationality.code", "", "", 0);
						Util.set(in, "", "transportNationality.code");
					}
					
					attrValue = (String)Util.get(sub, "countryAlpha2");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportNationality.alpha2", "", attrValue, 0);//Alphacode2 страны регистрации
						Util.set(in, attrValue, "transportNationality.alpha2");
					}else{
						ch.add("transportNationality.alpha2", "", "", 0);
						Util.set(in, "", "transportNationality.alpha2");
					}
					
					attrValue = (String)Util.get(sub, "typeTransportCode");
					if(attrValue != null && attrValue.length() > 0){
						ch.add("transportType.code", "", attrValue, 0);//Код типа тс
						Util.set(in, attrValue, "transportType.code");
					}else{
						ch.add("transportType.code", "", "", 0);
						Util.set(in, "", "transportType.code");
					}
					
				} 
				
			}
			
			// The choice is added once, after all fields, so it carries every path written in this
			// call.
			definition.addChoice(ch);
		}
	}
	
	/**
	 * Builds an example TransportKindClassifier instance with the given code, a null name and
	 * today's date in both onDate and offDate, then filters the type with the "OnOff" example
	 * filter. The name is returned only when exactly one instance matches; no match or several
	 * matches give "", which the caller writes as the kind name. The type must be a
	 * PredictableType, or the cast throws ClassCastException.
	 */
	private String defineTransportKindByCode(Context ctx,
			String code){
		Type type = ctx.getTypeFactory().getType(
					"TransportKindClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, null, "name");
		Util.set(ex, Util.getCurrentDate(), "onDate");
		Util.set(ex, Util.getCurrentDate(), "offDate");
		Collection<Instance> col = ((PredictableType)type).
				filterByExample("OnOff", ex).getInstances();
		if (col.size() == 1) {
			String name = (String)Util.get(col.iterator().next(), "name");
			return name;
		}else {
			return "";
		}
	}
	
	/**
	 * Same lookup as defineTransportKindByCode, run against TypeTransportClassifier; for example,
	 * a code matched by two entries returns "", as does an unknown code.
	 */
	private String defineTypeTransportByCode(Context ctx,
			String code){
		Type type = ctx.getTypeFactory().getType(
					"TypeTransportClassifier");
		Instance ex = type.newInstance();
		Util.set(ex, code, "code");
		Util.set(ex, null, "name");
		Util.set(ex, Util.getCurrentDate(), "onDate");
		Util.set(ex, Util.getCurrentDate(), "offDate");
		Collection<Instance> col = ((PredictableType)type).
				filterByExample("OnOff", ex).getInstances();
		if (col.size() == 1) {
			String name = (String)Util.get(col.iterator().next(), "name");
			return name;
		}else {
			return "";
		}
	}
}
