package com.torvaren.customs.convert.activity;

import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.control.neo.engine.ConvertRule;
import com.torvaren.customs.user.log.ConvertDecLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Form;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class ConvertKindToKind implements Activity {
	private Context ctx = null;
	private HttpServletRequest request = null;
	private Form user = null;
	private static ConvertRule rule = new ConvertRule();

	private Date globalDate;

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		globalDate = Util.getGlobalDate(request);
		this.ctx = ctx;
		this.request = request;
		
		String typeName = param.getParameterValue("typeName");
		String prefix = param.getParameterValue("prefix");
		String method = param.getParameterValue("method");		

		Form user = (Form) request.getSession().getAttribute("_user");
		this.user = user;
		CollectionForm types = ((CollectionForm) ctx.getSessionObject("_types_to_convert_"));
		List<Instance> list = null;
		if (types != null) {
			Collection<Instance> col = types.getCollection();
			Type toType = ctx.getTypeFactory().getType(typeName);
			Collection<Instance> colTo = new LinkedList<Instance>();
			Instance[] waresSpecific = null;
			if ("us".equals(prefix) || "sd".equals(prefix) || "fccp".equals(prefix)
					|| "dcc1".equals(prefix) || "dts2".equals(prefix) || "kdt".equals(prefix)
					|| "kts".equals(prefix) || "dtFromVDT".equals(prefix) || "vdtFromDT".equals(prefix) 
					|| "epiFromTd".equals(prefix)
					|| "epiRwFromTd".equals(prefix) ) {
				
				List<String> selectedWares = parseRange(param.getParameterValue("wind"));
				Set<Short> set = collect(selectedWares);
				if (set.size() > 0) {
					list = new ArrayList<Instance>();
					Instance dec = col.iterator().next();
					Collection<Instance> wrs = (Collection) Util.get(dec, "wares");
					for (Instance w : wrs) {
						if (set.contains(Util.get(w, "wareIndex")))
							list.add(w);
					}
					waresSpecific = list.toArray(new Instance[0]);
				} else if ("dcc1".equals(prefix) || "kdt".equals(prefix) || "kts".equals(prefix)) {				
					list = new ArrayList<Instance>();
					waresSpecific = list.toArray(new Instance[0]);
				}
			}
			
			for (Instance from: col) {
				Instance to = toType.newInstance();
				to.getName();
				to.store();
				rule.convert(from, to, waresSpecific);
				to.store();
				if ("dcc1".equals(prefix))
				{
					dcc1(to, from, param.getParameterValue("wind"));
					if (waresSpecific.length  == 0) {
						Util.set(to, "\u0422\u0410\u041c\u041e\u0416\u0415\u041d\u041d\u0410\u042f \u0421\u0422\u041e\u0418\u041c\u041e\u0421\u0422\u042c \u0422\u041e\u0412\u0410\u0420\u041e\u0412 \u0420\u0410\u0412\u041d\u0410 \u0426\u0415\u041d\u0415, \u0424\u0410\u041a\u0422\u0418\u0427\u0415\u0421\u041a\u0418 \u0423\u041f\u041b\u0410\u0427\u0415\u041d\u041d\u041e\u0419 \u0418\u041b\u0418 \u041f\u041e\u0414\u041b\u0415\u0416\u0410\u0429\u0415\u0419 \u0423\u041f\u041b\u0410\u0422\u0415", "dopInfo");
					}
				}
				else if ("dcc2".equals(prefix))
					dcc2(to);      
				else if ("fccp".equals(prefix))
					fccp(to, from, param.getParameterValue("wind"), param.getParameterValue("uKTS"));
				else if ("dt".equals(prefix)) { 
					dt(to, from);
				} else if ("dtFromEPI".equals(prefix)) {
					dtFromEPI(to, from);			
				} else if ("td".equals(prefix)) {
					td(to, from);
				} else if ("tdts".equals(prefix))
					tdts(to, from);
				else if ("tdtsFromEPI".equals(prefix))	
					tdtsFromEpi(to, from);
				else if ("sd".equals(prefix))
					sd(to, from);
				else if ("dts2".equals(prefix))
					dts2(to, from, method, param.getParameterValue("wind"));
				else if ("us".equals(prefix))
					ut(to, from, param.getParameterValue("wind"));
				else if ("kdt".equals(prefix))
					kdt(to, from, param.getParameterValue("wind"), param.getParameterValue("iidDocs"), param.getParameterValue("convertGB"));
				else if ("kts".equals(prefix))
					kts(to, from, param.getParameterValue("wind"));
				else if ("dtFromVDT".equals(prefix)) {
					dtFromVDT(to, from, list);		
				} else if ("soFromTD".equals(prefix)) {
					soFromTD(to, from);
				} else if ("vdtFromDT".equals(prefix)){ 
					vdtFromDT(to, from, list);
				} else if ("soFromEPI".equals(prefix)) {
					soFromEPI(to, from);
				} else if ("epiFromTd".equals(prefix)) {
					epiFromTd(to, from, list);
				} else if ("epiRwFromTd".equals(prefix)) {
					epiRwFromTd(to, from, list);
				} 
				colTo.add(to);
			}
			ctx.putSessionObject("_types_to_convert_", new CollectionForm(colTo, toType));
			ConvertDecLogger.log(colTo, user);
		}
	}
	
	
	private List<String> parseRange(String idxList) {
		String[] temp = idxList != null ? idxList.split(",") : null;

		List<String> selectedWares = new LinkedList<String>();
		if (temp != null) {
			for (String s: temp) {
				if (s.contains("-")) {
					String[] range = s.split("-");
					try {
						Long i1 = (long) Short.parseShort(range[0]);
						Long i2 = (long) Short.parseShort(range[1]);
						if (i1 > i2)
							for (Long i3 = i2; i3 <= i1; i3++)
								selectedWares.add(i3.toString());
						else
							for (Long i3 = i1; i3 <= i2; i3++)
								selectedWares.add(i3.toString());
					} catch (Exception e) {
					}

				} else
					selectedWares.add(s);
			}
		}
		return selectedWares;
	}
	
	/**
	 * @return list of strings e.g. "1","-2" ...
	 */
	private List<String> parseRangeSigned(String idxList) {
		String[] temp = idxList != null ? idxList.split(",") : null;

		List<String> selectedIns = new LinkedList<String>();
		if (temp != null) {
			for (String s: temp) {
				selectedIns.add(s);
			}
		}
		return selectedIns;
	}
	
	private void defaultSet(Instance to) throws Exception {
		SetCurrentDate.set(to);
		SetUniqueKey.set(to);			
		SetUserID.set(to, user.getInstance());
	}
	
	private void sd(Instance to, Instance from) throws Exception {		
		defaultSet(to);
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);		
		
		if (Util.instanceOf(from, "Declaration")) {
			String[] subjFields = new String[]{"name", "postalCode", "region", "city", "streetHouse", "phone", "fioFL"};
			Util.setInstanceAttrAddCode(to, globalDate, "sender", "code", subjFields);
			Util.setInstanceAttrAddCode(to, globalDate, "TradeCountry", "code", "alpha2");
			Util.setInstanceAttrAddCode(to, globalDate, "currency", "code", "alpha3");
			Collection<Instance> wares = (Collection<Instance>) Util.get(to, "wares");
			for (Instance ware: wares) {
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "short");
				Util.setInstanceAttrAddCode(ware, globalDate, "DispatchCountry", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "DestinationCountry", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "currencyCode", "code", "alpha3");	
				
				
				if ("000".equals(Util.get(ware, "unitAdd.code"))) {
					Util.set(ware, null, "unitAdd.code");
					Util.set(ware, null, "unitAmount");
				}
				
			}					
		} else {
			Util.setInstanceAttrAddCode(to, globalDate, "filler", "number", "certificateNumber");
			Util.setInstanceAttrAddCode(to, globalDate, "filler", "number", "prDocName");
			
			if (Util.get(to, "fillerDTCertificateNumber.licenseNumber")!=null){
				Util.setInstanceAttrAddCode(to, globalDate, "fillerDTCertificateNumber", "licenseNumber", "uniqueCode", "declarant.code");
				Util.setInstanceAttrAddCode(to, globalDate, "fillerDTCertificateNumber", "licenseNumber", "name", "declarant.name");
			}else{
				Util.set(to, Util.get(to, "sender.code"), "declarant.code");
				Util.set(to, Util.get(to, "sender.name"), "declarant.name");
				Util.set(to, Util.get(to, "sender.fioFL"), "declarant.fioFL");
			}
			Collection<Instance> phones = (Collection<Instance>)Util.get(from, "DTContactListFiller");
			if(phones.iterator().hasNext()){
				Instance ph = (Instance)phones.iterator().next();
				Util.set(to,Util.get(ph, "contact"),"filler.phone");
			} 
			Collection<Instance> wares = (Collection<Instance>) Util.get(to, "wares");
			for (Instance ware: wares) 
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "short");
		}
					
	}

	private void tdts(Instance to, Instance from) throws Exception {
		defaultSet(to);
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);		
		
			String componentName = "transportKindCode";
			Collection<Instance> transportSet = (Collection<Instance>) Util.get(to, "transport");
			for (Instance transport: transportSet) {				
				PredictableType pt = (PredictableType)Util.getAttributeType(transport.getType(), componentName);
				Instance in = pt.newInstance();
				Util.set(in, Util.get(transport,componentName+"."+"code"), "code"); // filter by code and dates
				Util.set(in, globalDate, "onDate");
				Util.set(in, globalDate, "offDate");
				Collection<Instance> col = pt.filterByExample("OnOff", in).getInstances();
				if (col.size() == 1) {
					Instance val = col.iterator().next();
					Util.set(transport, Util.get((Instance)val, "name"), componentName + "." + "name");					
				}
			}
			componentName = "TypeTransportCode";
			transportSet = (Collection<Instance>) Util.get(to, "transport");
			for (Instance transport: transportSet) {				
				PredictableType pt = (PredictableType)Util.getAttributeType(transport.getType(), componentName);
				Instance in = pt.newInstance();
				Util.set(in, Util.get(transport,componentName+"."+"code"), "code"); // filter by code and dates
				Util.set(in, globalDate, "onDate");
				Util.set(in, globalDate, "offDate");
				Collection<Instance> col = pt.filterByExample("OnOff", in).getInstances();
				if (col.size() == 1) {
					Instance val = col.iterator().next();
					Util.set(transport, Util.get((Instance)val, "name"), componentName + "." + "name");		
				}
			}
		
		if (! Util.isEmptyOrNull(to, "fillerOrg.licenseNumber")) {
			Util.set(to, setOrgNameBylicenseNumber(ctx, (String) Util.get(to, "fillerOrg.licenseNumber")), "fillerOrg.name");
		}
	}	
	
	private void tdtsFromEpi (Instance to, Instance from) throws Exception {
		defaultSet(to);
		
		Map<String,String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String settingsSurname = settingsMap.get("USER_SURNAME");
		String settingsName = settingsMap.get("USER_NAME");
		String settingsMiddlename = settingsMap.get("USER_MIDDLENAME");
		
		Collection<Instance> wareConsignment = Util.getCollection(from,"wareConsignment");
		Collection<Instance> transportSet = Util.getCollection(to,"transport");

		if (from.getName().equals("EpiAutoDeclaration")) {
		Collection<Instance> wareMainConsigment = Util.getCollection(from, "wareMainConsignment");
			if (wareMainConsigment != null) {
				Iterator iterator = wareMainConsigment.iterator();
				if (iterator.hasNext()) {
					Instance wareMainCon =  (Instance) iterator.next();
					Collection<Instance> transportDetails = null;
					if (Util.get(wareMainCon, "transitTransportEqualIndicator") != null && (Boolean)(Util.get(wareMainCon, "transitTransportEqualIndicator"))){
						transportDetails = Util.getCollection(from, "transportDetails");
					} else {
						transportDetails = Util.getCollection(wareMainCon, "transportDetails");
					}
					if (transportDetails != null) {
						for (Instance transportDetail: transportDetails) {
							Instance tr = ctx.getTypeFactory().getType("TDTSTransport").newInstance();
							Util.set(tr, Util.get(transportDetail,"transportDetails.transportIdentifier"), "transportRecord.transportIdentifier");
							Util.set(tr, Util.get(transportDetail,"transportDetails.vin"), "transportRecord.vin");
							Util.set(tr, Util.get(transportDetail,"transportNationality.code"), "transportMeansNationality.code");
							Util.set(tr, Util.get(transportDetail,"transportNationality.alpha2"), "transportMeansNationality.alpha2");
							Util.set(tr, Util.get(transportDetail,"transportType.code"), "TypeTransportCode.code");
							Util.set(tr, Util.get(transportDetail,"transportMark.code"), "MarkiTSCode.code");
							Util.set(tr, Util.get(transportDetail,"transportMark.name"), "MarkiTSCode.name");
							Util.set(tr, Util.get(transportDetail,"sortIndex"), "sortIndex");
							transportSet.add(tr);
						}
					}
				}
			}
		} else if (from.getName().equals("EpiRailwayDeclaration")) {
		if (wareConsignment != null) {
			Iterator iterator = wareConsignment.iterator();			
			if (iterator.hasNext()) {
				Instance wareCon =  (Instance) iterator.next();
				Collection<Instance> transportDetails = null;
				if (Util.get(wareCon, "transitTransportEqualIndicator") != null && (Boolean)(Util.get(wareCon, "transitTransportEqualIndicator"))){
					transportDetails = Util.getCollection(from, "transportDetails");
				} else {
					transportDetails = Util.getCollection(wareCon, "transportDetails");
				}
				if (transportDetails != null) {
					for (Instance transportDetail: transportDetails) {
						Instance tr = ctx.getTypeFactory().getType("TDTSTransport").newInstance();
						Util.set(tr, Util.get(transportDetail,"transportDetails.transportIdentifier"), "transportRecord.transportIdentifier");
						Util.set(tr, Util.get(transportDetail,"country.code"), "transportMeansNationality.code");
						Util.set(tr, Util.get(transportDetail,"country.alpha2"), "transportMeansNationality.alpha2");
						Util.set(tr, Util.get(transportDetail,"type.code"), "TypeTransportCode.code");
						Util.set(tr, Util.get(transportDetail,"sortIndex"), "sortIndex");
						transportSet.add(tr);
					}
				}
			}
		}
		}
		if (wareConsignment != null) {
			Iterator iterator = wareConsignment.iterator();			
			if (iterator.hasNext()) {
				Instance wareCon =  (Instance) iterator.next();
				String type = null;
				if (Util.get(wareCon, "carrierDeclarantEqualFlag") != null && (Boolean)(Util.get(wareCon, "carrierDeclarantEqualFlag"))){
					type = "declarant";
				} else {
					type = "carrier";
				}
				String name = (String) Util.get(wareCon, type + ".name");
				String region = (String) Util.get(wareCon, type + ".region");
				String city = (String) Util.get(wareCon, type + ".city");
				String streetHouse = (String) Util.get(wareCon, type + ".streetHouse") + " " +  Util.get(wareCon, type + ".house") + " " + Util.get(wareCon, type + ".room");
				String surname = (String) Util.get(wareCon, "representative.surname");
				if (name != null )Util.set(to, (name.length() > 80 ? name.substring(0,80) : name), "sender.name");
				if (region != null )Util.set(to, (region.length() > 50 ? region.substring(0,50) : region), "sender.region");
				if (city != null )Util.set(to, (city.length() > 35 ? city.substring(0,35) : city), "sender.city");
				if (streetHouse != null )Util.set(to, (streetHouse.length() > 50 ? streetHouse.substring(0,50) : streetHouse), "sender.streetHouse");
				if (surname != null )Util.set(to, (surname.length() > 100 ? surname.substring(0,100) : surname), "senderFIO");
				Util.set(to, Util.get(wareCon, "destinationCountry.code"), "deliveryCountry.code");
				Util.set(to, Util.get(wareCon, "destinationCountry.alpha2"), "deliveryCountry.alpha2");
				Util.set(to, Util.get(wareCon, "destinationCountry.short"), "deliveryCountry.short");
			}
		}
		if (settingsSurname!=null)
		Util.set(to, (settingsSurname.length() > 150 ? settingsSurname.substring(0,150) : settingsSurname), "filler.surname");
		if (settingsName!=null)
		Util.set(to, (settingsName.length() > 150 ? settingsName.substring(0,150) : settingsName), "filler.name");
		if (settingsMiddlename!=null)
		Util.set(to, (settingsMiddlename.length() > 150 ? settingsMiddlename.substring(0,150) : settingsMiddlename), "filler.middleName");
	}
	

}
