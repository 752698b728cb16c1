/*
 * Turns each declaration held in the session under "_types_to_convert_" into a new instance of a
 * requested target type, then replaces that session entry with the converted collection and logs
 * it. process reads the target type name, a prefix that picks one converter, the selected ware
 * indexes and a few other request parameters. It passes every source and target pair with the
 * selected ware subset to the shared static ConvertRule, then calls the prefix's private converter
 * to set keys, numbers, participants, wares, documents and costs. The request, context, user form
 * and global date live in instance fields that the converters and lookups read, so process must
 * run first on each call. Helpers parse ware selections, copy country, currency, address, contact
 * and participant blocks by attribute path, split long descriptions into numbered entries, and
 * look up names in dated classifiers.
 */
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
import com.torvaren.customs.activity.fccp.FccpSetCostMethod;
import com.torvaren.customs.condition.activity.SetCurrentExchange;
import com.torvaren.customs.condition.activity.SetDcc1Number;
import com.torvaren.customs.condition.activity.SetDcc2Number;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetFccpNumber;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.ujs.engine.AscInstanceComparator;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringUtils;
import org.configurator.Attribute;

/**
 * Engine activity whose fields are overwritten at the start of every process call, so one instance
 * serves one call at a time. Every private converter reads ctx, request, user and globalDate from
 * the fields instead of taking them as parameters, and none of them works before process has set
 * those fields.
 */
public class ConvertKindToKind implements Activity {
	/**
	 * Execution context
	 */
	private Context ctx = null;
	/**
	 * Request of the current process call. Converters read the session attribute
	 * "_settings_value_" through it, usually right after SetSettings has run, and soFromTD,
	 * soFromEPI, dtFromEPI and tdtsFromEpi read that map without calling SetSettings at all, so
	 * the map must already be in the session for them.
	 */
	private HttpServletRequest request = null;
	/**
	 * Current user form
	 */
	private Form user = null;
	/**
	 * Static, so one ConvertRule is shared by every instance of the activity and by every call.
	 * process hands it each source and target pair together with the selected ware array before
	 * the prefix-specific converter runs. Inside dts2 a String parameter also named rule hides
	 * this field.
	 */
	private static ConvertRule rule = new ConvertRule();

	/**
	 * Date returned by Util.getGlobalDate for the current request. sd passes it to the attribute
	 * refresh calls and tdts uses it as both bounds of its classifier lookups, while the lookup
	 * helpers at the end of the class use Util.getCurrentDate instead, so the two kinds of lookup
	 * can differ when the global date is not today.
	 */
	private Date globalDate;

	/**
	 * Entry point called by the engine. It reads "typeName", "prefix" and "method" from the
	 * parameters, and the converters later read "wind", "uKTS", "iidDocs" and "convertGB". When
	 * the session holds no collection under "_types_to_convert_" nothing is converted, nothing is
	 * logged and the session is left as it was. Otherwise each source declaration yields exactly
	 * one target, and the whole converted collection replaces the session entry.
	 */
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request,
			HttpServletResponse response, Parameters param) throws Exception {
		// The global date and the fields below are set before any converter runs, because the
		// converters and the classifier lookups read them from the instance instead of taking them
		// as parameters.
		globalDate = Util.getGlobalDate(request);
		this.ctx = ctx;
		this.request = request;
		
		String typeName = param.getParameterValue("typeName");
		String prefix = param.getParameterValue("prefix");
		String method = param.getParameterValue("method");		

		// The user form comes from the "_user" session attribute. defaultSet, SetUserID and
		// SetSettings calls use user.getInstance(), so a session without this attribute fails
		// inside the first converter that needs it, not here.
		Form user = (Form) request.getSession().getAttribute("_user");
		this.user = user;
		// The same session key is read here and written at the end, so a second run of the
		// activity converts the targets of the first run instead of the original declarations.
		CollectionForm types = ((CollectionForm) ctx.getSessionObject("_types_to_convert_"));
		List<Instance> list = null;
		if (types != null) {
			Collection<Instance> col = types.getCollection();
			// The target type is resolved once from "typeName" and every source in the loop gets a
			// new instance of it.
			Type toType = ctx.getTypeFactory().getType(typeName);
			Collection<Instance> colTo = new LinkedList<Instance>();
			Instance[] waresSpecific = null;
			// Only these prefixes read a ware selection from "wind". For every other prefix
			// waresSpecific and list stay null, and the converters that take list, such as
			// dtFromVDT or epiFromTd, then add no wares.
			if ("us".equals(prefix) || "sd".equals(prefix) || "fccp".equals(prefix)
					|| "dcc1".equals(prefix) || "dts2".equals(prefix) || "kdt".equals(prefix)
					|| "kts".equals(prefix) || "dtFromVDT".equals(prefix) || "vdtFromDT".equals(prefix) 
					|| "epiFromTd".equals(prefix)
					|| "epiRwFromTd".equals(prefix) ) {
				
				// parseRange expands ranges and collect keeps the entries that parse as Short. For
				// example "2,4-6,x" gives the strings 2, 4, 5, 6 and x, and collect turns them
				// into the set {2, 4, 5, 6}, dropping x.
				List<String> selectedWares = parseRange(param.getParameterValue("wind"));
				Set<Short> set = collect(selectedWares);
				if (set.size() > 0) {
					list = new ArrayList<Instance>();
					// The wares are always picked from the first source declaration, even though
					// the loop below converts every source. With a non-empty selection and an
					// empty session collection, next() throws NoSuchElementException here.
					Instance dec = col.iterator().next();
					Collection<Instance> wrs = (Collection) Util.get(dec, "wares");
					for (Instance w : wrs) {
						// Matching depends on Short equality: HashSet.contains on a Set<Short>
						// finds a ware only when Util.get returns a Short with the same value; an
						// Integer with the same number does not match.
						if (set.contains(Util.get(w, "wareIndex")))
							list.add(w);
					}
					// The array follows the order of the source wares, not the order in which the
					// indexes were typed, so "5,2" and "2,5" give the same array.
					waresSpecific = list.toArray(new Instance[0]);
				} else if ("dcc1".equals(prefix) || "kdt".equals(prefix) || "kts".equals(prefix)) {				
					// Without a usable selection dcc1, kdt and kts still get an empty array, which
					// differs from null. dcc1 below uses the empty array to detect that no ware
					// was chosen.
					list = new ArrayList<Instance>();
					waresSpecific = list.toArray(new Instance[0]);
				}
			}
			
			for (Instance from: col) {
				// A fresh target is created per source; store() is called once before the rule
				// copy and once after it, so both the empty and the filled state go through store
				// before the converter adds its own data.
				Instance to = toType.newInstance();
				to.getName();
				to.store();
				// waresSpecific is null, empty or the selected wares. fccp, ut, kdt, kts and dts2
				// later walk the selected source wares and the target wares side by side, so they
				// depend on the target wares matching the selected source wares one to one and in
				// the same order.
				rule.convert(from, to, waresSpecific);
				to.store();
				if ("dcc1".equals(prefix))
				{
					// dcc1 receives the raw "wind" text, not the parsed set, and parses it again
					// for defineDeliveryCustoms.
					dcc1(to, from, param.getParameterValue("wind"));
					// waresSpecific is not null for dcc1, because that prefix always passes
					// through one of the two branches above.
					if (waresSpecific.length  == 0) {
						// An empty selection array means no ware was chosen, and only in that case
						// is this fixed text written to dopInfo.
						Util.set(to, "\u0422\u0410\u041c\u041e\u0416\u0415\u041d\u041d\u0410\u042f \u0421\u0422\u041e\u0418\u041c\u041e\u0421\u0422\u042c \u0422\u041e\u0412\u0410\u0420\u041e\u0412 \u0420\u0410\u0412\u041d\u0410 \u0426\u0415\u041d\u0415, \u0424\u0410\u041a\u0422\u0418\u0427\u0415\u0421\u041a\u0418 \u0423\u041f\u041b\u0410\u0427\u0415\u041d\u041d\u041e\u0419 \u0418\u041b\u0418 \u041f\u041e\u0414\u041b\u0415\u0416\u0410\u0429\u0415\u0419 \u0423\u041f\u041b\u0410\u0422\u0415", "dopInfo");
					}
				}
				else if ("dcc2".equals(prefix))
					dcc2(to);      
				else if ("fccp".equals(prefix))
					fccp(to, from, param.getParameterValue("wind"), param.getParameterValue("uKTS"));
				else if ("dt".equals(prefix)) { 
					// dt and td receive no ware selection; they pair all source wares with all
					// target wares by position.
					dt(to, from);
				} else if ("dtFromEPI".equals(prefix)) {
					// dtFromEPI builds its wares itself from every ware consignment of the source,
					// so it needs no selection either.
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
					// dtFromVDT, vdtFromDT, epiFromTd and epiRwFromTd receive the selected source
					// wares. The list is null when nothing was selected, and each of these
					// converters then adds no wares.
					dtFromVDT(to, from, list);		
				} else if ("soFromTD".equals(prefix)) {
					// soFromTD and soFromEPI are not in the selection list above, so they always
					// get null ware arguments and work only with the header, the first ware or the
					// first consignment.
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
				// Every source produces one target, added even when the prefix matches no
				// converter; in that case the target holds only what the rule copy gave it.
				colTo.add(to);
			}
			// The session entry is replaced, not merged, by a new form over the converted
			// collection and the target type.
			ctx.putSessionObject("_types_to_convert_", new CollectionForm(colTo, toType));
			// Logging runs after the session update and only when a source collection existed.
			ConvertDecLogger.log(colTo, user);
		}
	}
	
	
	/**
	 * Expands a comma-separated list of indexes and ranges into strings. A token with "-" is read
	 * as an inclusive range of two shorts in either order, so "7-5" gives 5, 6 and 7, and "1-2-3"
	 * uses only 1 and 2. A token that fails to parse, such as "-3" (its start is empty) or "a-b"
	 * or "3-", is dropped without notice. Other tokens are kept unchecked and filtered later by
	 * collect; null input gives an empty list.
	 */
	private List<String> parseRange(String idxList) {
		String[] temp = idxList != null ? idxList.split(",") : null;

		List<String> selectedWares = new LinkedList<String>();
		if (temp != null) {
			for (String s: temp) {
				if (s.contains("-")) {
					String[] range = s.split("-");
					try {
						// Both ends are parsed as short, so a range reaching past 32767 throws and
						// the whole token is dropped.
						Long i1 = (long) Short.parseShort(range[0]);
						Long i2 = (long) Short.parseShort(range[1]);
						// The loop variable is a Long, so a range ending at 32767 stops normally
						// instead of wrapping around as a short counter would.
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
		// The result may hold text that is not a number; collect drops those entries later.
		return selectedWares;
	}
	
	/**
	 * @return list of strings e.g. "1","-2" ...
	 */
	private List<String> parseRangeSigned(String idxList) {
		// Unlike parseRange, no token is treated as a range, so negative ids such as "-2" keep
		// their sign. kdt uses this for calculation detail ids, which collectLong then parses.
		String[] temp = idxList != null ? idxList.split(",") : null;

		List<String> selectedIns = new LinkedList<String>();
		if (temp != null) {
			for (String s: temp) {
				selectedIns.add(s);
			}
		}
		return selectedIns;
	}
	
	/**
	 * Sets the current date, a unique key and the user id on a new target. Most converters call it
	 * first, so later steps can rely on these values; vdtFromDT reads the uniqueKey written here
	 * to build its outNumber.
	 */
	private void defaultSet(Instance to) throws Exception {
		SetCurrentDate.set(to);
		SetUniqueKey.set(to);			
		SetUserID.set(to, user.getInstance());
	}
	
	/**
	 * Completes a target whose source is either a Declaration or another kind. For a Declaration
	 * source, it refreshes classifier-backed attributes of the header and of each target ware,
	 * passing globalDate, and clears an additional unit coded "000". For any other source it fills
	 * filler and declarant data and the filler phone, and refreshes only the ware country short
	 * names.
	 */
	private void sd(Instance to, Instance from) throws Exception {		
		defaultSet(to);
		// SetSettings runs before the attribute refresh; sd does not read the session settings map
		// itself.
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);		
		
		if (Util.instanceOf(from, "Declaration")) {
			String[] subjFields = new String[]{"name", "postalCode", "region", "city", "streetHouse", "phone", "fioFL"};
			// The listed subject fields are passed along with the sender component and its code
			// key; globalDate is passed as well, so the result follows the request's global date,
			// not today's date.
			Util.setInstanceAttrAddCode(to, globalDate, "sender", "code", subjFields);
			Util.setInstanceAttrAddCode(to, globalDate, "TradeCountry", "code", "alpha2");
			Util.setInstanceAttrAddCode(to, globalDate, "currency", "code", "alpha3");
			Collection<Instance> wares = (Collection<Instance>) Util.get(to, "wares");
			for (Instance ware: wares) {
				// Country is handled in two calls, one for alpha2 and one for short, because each
				// call receives a single field name.
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "short");
				Util.setInstanceAttrAddCode(ware, globalDate, "DispatchCountry", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "DestinationCountry", "code", "alpha2");
				Util.setInstanceAttrAddCode(ware, globalDate, "currencyCode", "code", "alpha3");	
				
				
				// A unitAdd code of "000" is treated as no additional unit: both the code and its
				// amount are set to null on the target ware.
				if ("000".equals(Util.get(ware, "unitAdd.code"))) {
					Util.set(ware, null, "unitAdd.code");
					Util.set(ware, null, "unitAmount");
				}
				
			}					
		} else {
			Util.setInstanceAttrAddCode(to, globalDate, "filler", "number", "certificateNumber");
			Util.setInstanceAttrAddCode(to, globalDate, "filler", "number", "prDocName");
			
			// When the filler certificate carries a license number, declarant code and name are
			// taken by lookup on that number; otherwise code, name and fioFL are copied from the
			// target's own sender.
			if (Util.get(to, "fillerDTCertificateNumber.licenseNumber")!=null){
				Util.setInstanceAttrAddCode(to, globalDate, "fillerDTCertificateNumber", "licenseNumber", "uniqueCode", "declarant.code");
				Util.setInstanceAttrAddCode(to, globalDate, "fillerDTCertificateNumber", "licenseNumber", "name", "declarant.name");
			}else{
				Util.set(to, Util.get(to, "sender.code"), "declarant.code");
				Util.set(to, Util.get(to, "sender.name"), "declarant.name");
				Util.set(to, Util.get(to, "sender.fioFL"), "declarant.fioFL");
			}
			// Contacts come from the source, not the target. Only the first DTContactListFiller
			// entry is used, whatever its contact code, and its contact text becomes filler.phone.
			Collection<Instance> phones = (Collection<Instance>)Util.get(from, "DTContactListFiller");
			if(phones.iterator().hasNext()){
				Instance ph = (Instance)phones.iterator().next();
				Util.set(to,Util.get(ph, "contact"),"filler.phone");
			} 
			// In this branch only the ware country short name is refreshed; the other ware
			// attributes of the Declaration branch are left as the copy made them.
			Collection<Instance> wares = (Collection<Instance>) Util.get(to, "wares");
			for (Instance ware: wares) 
				Util.setInstanceAttrAddCode(ware, globalDate, "country", "code", "short");
		}
					
	}

	/**
	 * Completes a target whose transports need display names. For each transport and for the
	 * attributes transportKindCode and TypeTransportCode it queries that attribute's classifier
	 * with the transport's code and globalDate as both bounds, and copies the name only when
	 * exactly one entry matches. Afterwards, a non-blank filler organisation license number is
	 * used to look up the organisation name.
	 */
	private void tdts(Instance to, Instance from) throws Exception {
		defaultSet(to);
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);		
		
			String componentName = "transportKindCode";
			Collection<Instance> transportSet = (Collection<Instance>) Util.get(to, "transport");
			for (Instance transport: transportSet) {				
				PredictableType pt = (PredictableType)Util.getAttributeType(transport.getType(), componentName);
				Instance in = pt.newInstance();
				// The example instance carries the code plus globalDate as onDate and offDate;
				// zero or several matches leave the existing name unchanged.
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
			// The transport collection is read again for the second classifier; the same entries
			// are visited a second time.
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
		
		// A blank or null license number skips the lookup. A lookup with no unique match writes an
		// empty string, not null, into fillerOrg.name.
		if (! Util.isEmptyOrNull(to, "fillerOrg.licenseNumber")) {
			Util.set(to, setOrgNameBylicenseNumber(ctx, (String) Util.get(to, "fillerOrg.licenseNumber")), "fillerOrg.name");
		}
	}	
	
	/**
	 * Builds transport entries, sender data and filler names on a target from an EPI declaration.
	 * The source type name decides where transports come from: EpiAutoDeclaration reads its first
	 * main consignment, EpiRailwayDeclaration its first ware consignment, and any other name adds
	 * no transports. Sender fields come from the first ware consignment's declarant or carrier,
	 * filler names from session settings, and each value is cut to a fixed length.
	 */
	private void tdtsFromEpi (Instance to, Instance from) throws Exception {
		defaultSet(to);
		
		// The settings map is read without a SetSettings call, so it must already be in the
		// session; a missing map makes the first get throw NullPointerException.
		Map<String,String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String settingsSurname = settingsMap.get("USER_SURNAME");
		String settingsName = settingsMap.get("USER_NAME");
		String settingsMiddlename = settingsMap.get("USER_MIDDLENAME");
		
		// The ware consignments are read once and used both by the railway branch and by the
		// sender block after it.
		Collection<Instance> wareConsignment = Util.getCollection(from,"wareConsignment");
		Collection<Instance> transportSet = Util.getCollection(to,"transport");

		if (from.getName().equals("EpiAutoDeclaration")) {
		Collection<Instance> wareMainConsigment = Util.getCollection(from, "wareMainConsignment");
			if (wareMainConsigment != null) {
				Iterator iterator = wareMainConsigment.iterator();
				if (iterator.hasNext()) {
					Instance wareMainCon =  (Instance) iterator.next();
					Collection<Instance> transportDetails = null;
					// A true transitTransportEqualIndicator means the transports are held on the
					// declaration; false or null means the consignment's own list is used.
					if (Util.get(wareMainCon, "transitTransportEqualIndicator") != null && (Boolean)(Util.get(wareMainCon, "transitTransportEqualIndicator"))){
						transportDetails = Util.getCollection(from, "transportDetails");
					} else {
						transportDetails = Util.getCollection(wareMainCon, "transportDetails");
					}
					if (transportDetails != null) {
						for (Instance transportDetail: transportDetails) {
							Instance tr = ctx.getTypeFactory().getType("TDTSTransport").newInstance();
							// Each detail becomes a new TDTSTransport added to the target set;
							// sortIndex is copied, so the source numbering is kept and nothing is
							// renumbered.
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
				// The same flag rule as for the auto source applies to the railway consignment.
				if (Util.get(wareCon, "transitTransportEqualIndicator") != null && (Boolean)(Util.get(wareCon, "transitTransportEqualIndicator"))){
					transportDetails = Util.getCollection(from, "transportDetails");
				} else {
					transportDetails = Util.getCollection(wareCon, "transportDetails");
				}
				if (transportDetails != null) {
					for (Instance transportDetail: transportDetails) {
						Instance tr = ctx.getTypeFactory().getType("TDTSTransport").newInstance();
						Util.set(tr, Util.get(transportDetail,"transportDetails.transportIdentifier"), "transportRecord.transportIdentifier");
						// Railway details carry nationality under country and the kind under type,
						// unlike the auto mapping above, and have no vin or mark fields.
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
				// The sender is taken from the declarant when carrierDeclarantEqualFlag is true
				// and from the carrier otherwise, a null flag counting as false.
				if (Util.get(wareCon, "carrierDeclarantEqualFlag") != null && (Boolean)(Util.get(wareCon, "carrierDeclarantEqualFlag"))){
					type = "declarant";
				} else {
					type = "carrier";
				}
				String name = (String) Util.get(wareCon, type + ".name");
				String region = (String) Util.get(wareCon, type + ".region");
				String city = (String) Util.get(wareCon, type + ".city");
				// joinAddress merges street, house and room with spaces into one text, returning
				// null when all parts are empty.
				String streetHouse = joinAddress(wareCon, type);
				String surname = (String) Util.get(wareCon, "representative.surname");
				// Length limits are 80 for the name, 50 for region, 35 for city, 50 for street and
				// 100 for the surname; a 90-character name keeps its first 80 characters, and null
				// values are not written.
				if (name != null )Util.set(to, (name.length() > 80 ? name.substring(0,80) : name), "sender.name");
				if (region != null )Util.set(to, (region.length() > 50 ? region.substring(0,50) : region), "sender.region");
				if (city != null )Util.set(to, (city.length() > 35 ? city.substring(0,35) : city), "sender.city");
				if (streetHouse != null )Util.set(to, (streetHouse.length() > 50 ? streetHouse.substring(0,50) : streetHouse), "sender.streetHouse");
				// senderFIO takes the consignment's representative surname, not a name of the
				// declarant or the carrier.
				if (surname != null )Util.set(to, (surname.length() > 100 ? surname.substring(0,100) : surname), "senderFIO");
				// The delivery country is copied field by field from the consignment's destination
				// country, without the null skip that convertCountry applies.
				Util.set(to, Util.get(wareCon, "destinationCountry.code"), "deliveryCountry.code");
				Util.set(to, Util.get(wareCon, "destinationCountry.alpha2"), "deliveryCountry.alpha2");
				Util.set(to, Util.get(wareCon, "destinationCountry.short"), "deliveryCountry.short");
			}
		}
		// Filler names come from the USER_SURNAME, USER_NAME and USER_MIDDLENAME settings, each
		// cut to 150 characters; a missing key leaves that target field untouched.
		if (settingsSurname!=null)
		Util.set(to, (settingsSurname.length() > 150 ? settingsSurname.substring(0,150) : settingsSurname), "filler.surname");
		if (settingsName!=null)
		Util.set(to, (settingsName.length() > 150 ? settingsName.substring(0,150) : settingsName), "filler.name");
		if (settingsMiddlename!=null)
		Util.set(to, (settingsMiddlename.length() > 150 ? settingsMiddlename.substring(0,150) : settingsMiddlename), "filler.middleName");
	}
	


	/**
	 * Converts declaration data between declaration kinds, copying addresses, countries,
	 * ware descriptions and preceding documents from one instance to another.
	 */



//  Заполнение полей копируемы  документов данными из шаблона 
	private void td(Instance to, Instance from) throws Exception{
        // defaultSet - устанавливаем дефолтные значения
		defaultSet(to);
        // SetSettings - получаем настройки для инициализации полей
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        // регномер
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        // The settings map is read only after SetSettings has run and is passed to
        // SetRegistrationNumber, so these three calls must stay in this order.
        SetRegistrationNumber.set(to, map);

//  заполнение адресов участников
		convertIdCardAddress(to, from, "sender", "sender");
		// Participant address blocks go through convertIdCardAddress, whose country mapping
		// depends on whether the target is a TD or a DT.
		convertIdCardAddress(to, from, "recipient", "recipient");
		// The source payer fills the target carrier; sender, recipient and declarant map to
		// themselves. dt uses the inverse carrier-to-payer mapping.
		convertIdCardAddress(to, from, "payer", "carrier");
		convertIdCardAddress(to, from, "declarant", "declarant");
		

		Collection<Instance> wares = (Collection<Instance>) Util.get(from,
		"wares");
		Collection<Instance> waresTo = (Collection<Instance>) Util.get(to,
		"wares");
		// Target wares are paired with source wares by position; the target must have at least as
		// many wares as the source, or next() throws NoSuchElementException.
		Iterator<Instance> it = waresTo.iterator();
		for (Instance w : wares) {
			Instance wareTo = it.next();
			// копирование DT.description в TD.description
			String result = "";
			// The target description is the source description followed by every DTWareDescription
			// text with no separator; when the result is empty the target description is left as
			// it was.
			if (Util.get(w, "description") != null)
				result = result.concat((String) Util.get(w, "description"));

			Collection<Instance> cd = (Collection<Instance>) Util.get(w,
					"DTWareDescription");
			for (Instance descr : cd) {
				result = result.concat((String) Util.get(descr, "description"));
			}
			if (result.length() > 0)
				Util.set(wareTo, result, "description");
			// The ware is stored after its description is set and before its preceding documents
			// are added.
			wareTo.store();

			Collection<Instance> documents = (Collection<Instance>) Util.get(w,
					"DTPrecedingDocument");
			Collection<Instance> documentsTo = (Collection<Instance>) Util.get(wareTo,
					"TDPrecedingDocument");
			// Each source preceding document is checked on its own; one that is skipped or fails
			// does not stop the others.
			for (Instance documentFrom : documents) {
				// наименование предшествующего документа: код таможни, дата и номер документа
				String fulls = (String) Util.get(documentFrom, "precedingDocumentName");
				if (fulls == null || "".equals(fulls) || fulls.length() != 20) 
					continue; // если длина предшествующего документа не 20 - он некорректен
				
				// For a 20-character name the slices are characters 0 to 4 for the customs code, 6
				// to 11 for a ddMMyy date and 13 to 19 for the number; characters 5 and 12 are not
				// checked. SimpleDateFormat is lenient by default, so a day such as 32 rolls over
				// into the next month instead of failing.
				try {
					// код таможни
					String customsCode = fulls.substring(0, 5);
					// дата документа в виде 311204
					String dateString = fulls.substring(6, 12); // обрезок строки с датой

					// парсим строку с датой в типизированную дату
					SimpleDateFormat parser = new SimpleDateFormat("ddMMyy");

					Date precedingDocumentDate = null;
					// A parse error jumps to the empty catch before the new document exists, so an
					// unreadable date yields no TD document for that entry.
					precedingDocumentDate = parser.parse(dateString);
					
					// номер документа
					String precedingDocumentNumber = fulls.substring(13, 20);

					// документ в TD
					Instance doc = ctx.getTypeFactory().getType("TDPrecedingDocument")
							.newInstance();
						// во все массивы TD необходимо добавлять
						// дополнительно ссылку на экземпляр товара:
						documentsTo.add(doc);
						// The document is added to the ware's collection before its fields are
						// set, so an exception in a later set leaves a partly filled document in
						// the collection.
						Util.set(doc, wareTo, "ware");

					Util.set(doc, customsCode, "precedingDocumentCustomsCode.code");
					Util.set(doc, precedingDocumentDate, "precedingDocumentDate");
					Util.set(doc, precedingDocumentNumber, "precedingDocumentNumber");
					// The ware number is copied as it is, with no length check.
					Util.set(doc, Util.get(documentFrom, "precedingDocumentWareNumber"), "precedingDocumentWareNumber");
					doc.store();
				} catch (Exception e) {}
			}

		}
	}

	/**
	 * Copies a participant's ID card address and country between a DT and a TD. Postal code,
	 * region, city and street keep the IdCard suffix on both sides. For the country, a
	 * TDDeclaration target reads "<from>IdCardRegCountry" and writes "<to>OrgIdCardCountry", a
	 * DTDeclaration target does the reverse, and any other target copies "<from>IdCardCountry" to
	 * "<to>IdCardCountry". For example, sender into a TD reads senderIdCardRegCountry.code and
	 * writes senderOrgIdCardCountry.code.
	 */
	private void convertIdCardAddress(
			Instance to, Instance from,
			String nameFrom, String nameTo) {
		Util.set(to, Util.get(from, nameFrom + "IdCard.postalCode"), nameTo + "IdCard.postalCode");
		Util.set(to, Util.get(from, nameFrom + "IdCard.region"), nameTo + "IdCard.region");
		Util.set(to, Util.get(from, nameFrom + "IdCard.city"), nameTo + "IdCard.city");
		Util.set(to, Util.get(from, nameFrom + "IdCard.streetHouse"), nameTo + "IdCard.streetHouse");
		
		// The TDDeclaration test comes first, and Util.instanceOf decides, so subtypes of either
		// type take the same mapping as the type itself.
		if (Util.instanceOf(to, "TDDeclaration")) {
			// из DT - TD
			nameTo = nameTo + "OrgIdCard";
			nameFrom = nameFrom + "IdCardReg";
		} else if (Util.instanceOf(to, "DTDeclaration")) {
			// из TD - в DT
			nameFrom = nameFrom + "OrgIdCard";
			nameTo = nameTo + "IdCardReg";
		}
		
		// данные о стране
		Util.set(to, Util.get(from, nameFrom + "Country.alpha2"), nameTo + "Country.alpha2");
		Util.set(to, Util.get(from, nameFrom + "Country.short"), nameTo + "Country.short");
		Util.set(to, Util.get(from, nameFrom + "Country.code"), nameTo + "Country.code");
		
	}
	
//  Заполнение полей копируемы  документов данными из шаблона 
	private void dt(Instance to, Instance from) throws Exception{
        // defaultSet - устанавливаем дефолтные значения
		defaultSet(to);
        // SetSettings - получаем настройки для инициализации полей
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        // регномер
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        // As in td, the registration number is set from the settings map read after SetSettings.
        SetRegistrationNumber.set(to, map);

        // SetCurrentExchange устанавливает курс евро на дату декларации
        Date declarationDate = (Date) Util.get(to, "declarationDate");
        // The rate and the default currency use the target's own declarationDate, as it stands
        // after the rule copy and defaultSet.
        SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate);
        // если валюта не задана - устанавливаем валюту по умолчанию
        if(Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3"))
        	SetDefaultCurrency.set(to, declarationDate);
        // applyRateDate is cleared after the currency steps, so any value the target holds at this
        // point is dropped.
        Util.set(to, null, "applyRateDate");
        
//  заполнение адресов участников
		convertIdCardAddress(to, from, "sender", "sender");
		convertIdCardAddress(to, from, "recipient", "recipient");
		// The source carrier fills the target payer, the inverse of the payer-to-carrier mapping
		// in td.
		convertIdCardAddress(to, from, "carrier", "payer");
		convertIdCardAddress(to, from, "declarant", "declarant");
		
//	В качестве декларанта в ТД[ИМ] выступает получатель
		if ("TDImEPI".equals(from.getName())) {
			// For a TDImEPI source, the recipient also fills declarant and payer, overwriting what
			// convertIdCardAddress set just above, and the destination country is then cleared.
			convertDefendantsDeclaration(to, from, "recipient", "declarant");			
			convertDefendantsDeclaration(to, from, "recipient", "payer");
			
			Util.set(to, null,"DestinationCountry.alpha2");
			Util.set(to, null,"DestinationCountry.short");
			Util.set(to, null,"DestinationCountry.code");
		}

		
		Collection<Instance> wares = (Collection<Instance>) Util.get(from,
		"wares");
		Collection<Instance> waresTo = (Collection<Instance>) Util.get(to,
		"wares");
		// Pairing by position as in td; fewer target wares than source wares make next() throw.
		Iterator<Instance> it = waresTo.iterator();
		for (Instance w : wares) {
			Instance wareTo = it.next();
			// копирование TD.decription в DT.description
			if (Util.get(w, "description") != null) {
				// копирование TD.decription в DT.description
				String desc = (String) Util.get(w, "description");
	       	     // в dt.description содержится и DT.DTWareDescription
	     	    // это нужно учесть
				if (desc.length() > 233) {
					
					desc = desc.substring(233);
					
					Collection<Instance> descTo = (Collection<Instance>) Util.get(wareTo, "DTWareDescription");
					
        		    // остаток разбиваем на части по 250 символов
                	Instance d;
                	Short sortIndex = 1;
            	    // The remainder is cut into 250-character entries numbered from 1. An
            	    // 800-character text leaves 567, giving entries of 250, 250 and 67 with
            	    // sortIndex 1, 2 and 3; a remainder of exactly 250 skips the loop and becomes
            	    // one entry.
            	    while (desc.length() > 250) {
            	    	d = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
                    	Util.set(d, desc.substring(0, 250), "description");
                    	Util.set(d, sortIndex, "sortIndex");
                    	descTo.add(d);
                    	d.store();
                    	sortIndex++; 
            	 	   	desc = desc.substring(250);
            		}
            	    // The last piece is always added, so every ware with more than 233 characters
            	    // gets at least one entry.
            	    d = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
                	Util.set(d, desc, "description");
                	Util.set(d, sortIndex, "sortIndex");
                	descTo.add(d);
                	d.store();
				}
			}
		}
	}

	
	
	/**
	 * Builds a DT from an EPI declaration. The first main consignment gives the procedure code,
	 * transports, border transport and place count; the first ware consignment gives participants,
	 * countries and rates; every ware consignment gives its wares with descriptions, containers
	 * and documents, plus its customs cost and fee total. Filler data comes from session settings.
	 * It calls neither defaultSet nor SetSettings, so the settings map must already be in the
	 * session.
	 */
	private void dtFromEPI(Instance to, Instance from) throws Exception {
		
		// Настройки из сессии
		Map<String, String> settingsMap = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String settingsSurname = settingsMap.get("USER_SURNAME");
		String settingsName = settingsMap.get("USER_NAME");
		String settingsMiddlename = settingsMap.get("USER_MIDDLENAME");
		String settingsPosition = settingsMap.get("USER_POSITION");
		String settingsNumber = settingsMap.get("USER_DOCNUMBER");
		String settingsDocDate = settingsMap.get("USER_DOCDATE");
		
		String settingsPRDocNumber = settingsMap.get("USER_PRDOCNUMBER");
		String settingsPRDocDateOff = settingsMap.get("USER_PRDOCDATEOFF");
		String settingsPrDocDate = settingsMap.get("USER_PRDOCDATE");
		String settingsLicenseNumber = settingsMap.get("AGENT_LICENSE_NUMBER");
		
		
		// The date comes from the source; it drives the exchange rate and default currency and is
		// written back as the target's declarationDate near the end.
		Date declarationDate = (Date) Util.get(from, "declarationDate");
		// Установить текущий обменный курс на дату декларирования
		SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate); 
		// Установить валюту по умолчанию, если она не задана
		if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3")) {
			SetDefaultCurrency.set(to, declarationDate);
		}
		
		
		//сумма таможенной стоимости
		BigDecimal customCost = new BigDecimal(0);
		//общая сумма платы
		BigDecimal totalCost = new BigDecimal(0);
		//количество мест
		int placeQuantity = -1;
		//валюта платы одна во всех перемещениях
		boolean currency = true;
		//код валюты платы
		String currencyCode = null;
		//буквенный код валюты платы
		String currencyalpha3 = null;
		//процедура перемещения
		String procedureCode = null;
		
		//*******основная инф*********
		//основная накладная (берётся только первая)
		Collection<Instance> wareMainConsignMent = Util.getCollection(from, "wareMainConsignment");
		// placeQuantity starts at -1 as a not-found marker, so a real place count of 0 is still
		// written; currency stays true as long as every consignment that names a currency uses the
		// same alpha3 code.
		if(wareMainConsignMent != null) {
			Iterator iterator = wareMainConsignMent.iterator();
			if(iterator.hasNext()) {
				Instance wareMainCon = (Instance)iterator.next();
				
				// procedureCode comes from the first main consignment only and later chooses how
				// participants are mapped.
				procedureCode = (String) Util.get(wareMainCon, "procedureCode");
				
				//траспорт
				Collection<Instance> transportDetails = null;
				// A true flag uses the transports held on the declaration, false or null those of
				// the consignment.
				if((Util.get(wareMainCon, "transitTransportEqualIndicator") != null) && ((Boolean)Util.get(wareMainCon, "transitTransportEqualIndicator") == true)) {
					transportDetails = Util.getCollection(from, "transportDetails");
				}else {
					transportDetails = Util.getCollection(wareMainCon, "transportDetails");
				}
				
				if(transportDetails != null) {
					// Nothing is added when the target has no DTDATransportMeans collection, even
					// if the source has transports.
					Collection<Instance> dtTransportDetails = Util.getCollection(to, "DTDATransportMeans");
					if(dtTransportDetails != null) {
						for(Instance transport : transportDetails) {
							Instance dtTransport = ctx.getTypeFactory().getType("DTDATransportMeans").newInstance();
							
							Util.set(dtTransport, Util.get(transport, "transportDetails.vin"), "transportRecord.vin");
							Util.set(dtTransport, Util.get(transport, "transportDetails.transportIdentifier"), "transportRecord.transportIdentifier");
							Util.set(dtTransport, Util.get(transport, "transportNationality.code"), "transportMeansNationality.code");
							Util.set(dtTransport, Util.get(transport, "transportNationality.alpha2"), "transportMeansNationality.alpha2");
							Util.set(dtTransport, Util.get(transport, "sortIndex"), "sortIndex");
							
							dtTransportDetails.add(dtTransport);
							
							//вид транспорта на границе
							if((short)Util.get(transport, "sortIndex") == 1) {
								if((Util.get(wareMainCon, "transitTransportEqualIndicator") != null) && ((Boolean)Util.get(wareMainCon, "transitTransportEqualIndicator") == true)) {
									// Both branches copy the same nationality; they differ only in
									// taking the kind code from the declaration's transportKind or
									// from the consignment's transitTransportKind.
									convertCountry(dtTransport, to, "transportNationality", "DATransportNationality");
									Util.set(to, Util.get(from, "transportKind.code"), "BorderTransport.code");
								}else {
									convertCountry(dtTransport, to, "transportNationality", "DATransportNationality");
									Util.set(to, Util.get(wareMainCon, "transitTransportKind.code"), "BorderTransport.code");
								}
							}
						}
					}
				}
				
				if(Util.get(wareMainCon, "placeQuantity") != null) {
					// The cast needs placeQuantity to hold an Integer.
					placeQuantity = (int)Util.get(wareMainCon, "placeQuantity");
				}
			}
		}
		
		Collection<Instance> wareConsignment = Util.getCollection(from, "wareConsignment");
		//перемещение (участники берутся из первого)
		if(wareConsignment != null) {
			Iterator iterator = wareConsignment.iterator();
			if(iterator.hasNext()) {
				Instance wareCon = (Instance)iterator.next();
				
				//ИМ
				if("ИМ".equals(procedureCode)) {
					// Under the ИМ procedure the recipient also fills declarant and payer with
					// their countries; for any other procedure, including a null one, the
					// declarant maps to itself and the destination country is set.
					convertDefendantsDeclaration(to, wareCon, "recipient", "declarant");
					convertDefendantsDeclaration(to, wareCon, "recipient", "payer");
					convertCountry(wareCon, to, "recipientCountry", "declarantOrgRegCountryCode");
					convertCountry(wareCon, to, "recipientCountry", "payerOrgRegCountryCode");
				//иные процедуры
				}else {
					convertDefendantsDeclaration(to, wareCon, "declarant", "declarant");
					convertCountry(wareCon, to, "declarantCountry", "declarantOrgRegCountryCode");
					convertCountry(wareCon, to, "destinationCountry", "DestinationCountry");
				}
				// Sender and recipient are copied for every procedure, after the
				// procedure-specific block, with their registration countries.
				convertDefendantsDeclaration(to, wareCon, "sender", "sender");
				convertDefendantsDeclaration(to, wareCon, "recipient", "recipient");

				convertCountry(wareCon, to, "senderCountry", "senderOrgRegCountryCode");
				convertCountry(wareCon, to, "recipientCountry", "recipientOrgRegCountryCode");
				
				Util.set(to, Util.get(wareCon, "currencyExchange.currency"), "currencyExchange.currency");

				convertCountry(wareCon, to, "departureCountry", "DispatchCountry");
				Util.set(to, Util.get(wareCon, "currencyExchange.currency"), "currencyExchange.currency");
			}
		}
		
		// This second pass visits every consignment, while the participant block above used only
		// the first one.
		if(wareConsignment != null) {
			for(Instance wareCon : wareConsignment) {
				
				//*******товары********
				Collection<Instance> epiWares = Util.getCollection(wareCon, "wares");
				if(epiWares != null) {
					//товары
					Collection<Instance> dtWares = Util.getCollection(to, "wares");
					for(Instance epiWare : epiWares) {
						
						//За счет пришедших полей, устанавливаем часть полей по dtWare
						Instance dtWare = ctx.getTypeFactory().getType(to.getName() + "Ware").newInstance();

						Util.set(dtWare, Util.get(epiWare, "nomenclature.code"), "nomenclature.code");
						Util.set(dtWare, Util.get(epiWare, "wareIndex"), "wareIndex");
						Util.set(dtWare, Util.get(epiWare, "currencyCode.alpha3"), "currencyCode.alpha3");
						Util.set(dtWare, Util.get(epiWare, "description"), "description");
						
						//описание товара
						Collection<Instance> epiDescriptions = Util.getCollection(epiWare, "descriptions");
						if(epiDescriptions != null) {
							// Description entries keep the source sortIndex instead of being
							// renumbered.
							Collection<Instance> dtDescriptions = Util.getCollection(dtWare, "DTWareDescription");
							for(Instance epiDescription : epiDescriptions) {
								Instance dtDescription = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
								
								Util.set(dtDescription, Util.get(epiDescription, "description"), "description");
								Util.set(dtDescription, Util.get(epiDescription, "sortIndex"), "sortIndex");
								
								dtDescriptions.add(dtDescription);
							}
						}
						
						// The source placeQuantity goes to the target attribute spelled
						// pakageQuantity.
						Util.set(dtWare, Util.get(epiWare, "placeQuantity"), "pakageQuantity");
						Util.set(dtWare, Util.get(epiWare, "quantity"), "quantity");
						Util.set(dtWare, Util.get(epiWare, "unit.code"), "unit.code");
						Util.set(dtWare, Util.get(epiWare, "unit.short"), "unit.short");
						Util.set(dtWare, Util.get(epiWare, "dueQuantity"), "dueQuantity");
						Util.set(dtWare, Util.get(epiWare, "unitDue.code"), "unitDue.code");
						Util.set(dtWare, Util.get(epiWare, "unitDue.short"), "unitDue.short");
						Util.set(dtWare, Util.get(epiWare, "grossWeight"), "grossWeight");
						Util.set(dtWare, Util.get(epiWare, "unitAmount"), "unitAmount");
						Util.set(dtWare, Util.get(epiWare, "unitAdd.code"), "unitAdd.code");
						Util.set(dtWare, Util.get(epiWare, "unitAdd.short"), "unitAdd.short");
						Util.set(dtWare, Util.get(epiWare, "exciseQuantity"), "exciseQuantity");
						Util.set(dtWare, Util.get(epiWare, "unitExcise.code"), "unitExcise.code");
						Util.set(dtWare, Util.get(epiWare, "unitExcise.short"), "unitExcise.short");
						Util.set(dtWare, Util.get(epiWare, "invoiceCost"), "invoiceCost");
						Util.set(dtWare, Util.get(epiWare, "customCost"), "customCost");
						Util.set(dtWare, Util.get(epiWare, "currencyCode.alpha3"), "currencyCode.alpha3");
						
						//*******Контейнеры********
						Collection<Instance> epiContainers = Util.getCollection(epiWare, "containers");
						if(epiContainers != null) {
							// Containers and presented documents are added only when the new ware
							// has the matching collection.
							Collection<Instance> dtContainers = Util.getCollection(dtWare, "DTContainerNumber");
							if(dtContainers != null) {
								for(Instance epiContainer : epiContainers) {
									Instance dtContainer = ctx.getTypeFactory().getType("DTContainerNumber").newInstance();
									
									Util.set(dtContainer, Util.get(epiContainer, "containerIdentificaror"), "containerIdentificaror");
									Util.set(dtContainer, Util.get(epiContainer, "sortIndex"), "sortIndex");
									
									dtContainers.add(dtContainer);
								}
							}
						}
						
						//*******Представленные документы********
						Collection<Instance> epiPresentedDocuments = Util.getCollection(epiWare, "additionalDocuments");
						if(epiPresentedDocuments != null) {
							Collection<Instance> dtPresentedDocuments = Util.getCollection(dtWare, "DTPresentedDocument");
							if(dtPresentedDocuments != null) {
								for(Instance epiPresentedDoc : epiPresentedDocuments) {
									Instance dtPresentedDoc = ctx.getTypeFactory().getType("DTPresentedDocument").newInstance();
									
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "prDocumentNumber"), "prDocumentNumber");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "prDocumentDate"), "prDocumentDate");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
									Util.set(dtPresentedDoc, Util.get(epiPresentedDoc, "sortIndex"), "sortIndex");
									
									dtPresentedDocuments.add(dtPresentedDoc);
								}
							}
						}
						
						// The ware is added after its nested collections are filled; it keeps the
						// source wareIndex, and nothing here renumbers wares across consignments.
						dtWares.add(dtWare);
					}
				}
				
				//общая сумма таможенной стоимости
				if(Util.get(wareCon, "customCost") != null) {
					// Costs are added through a BigDecimal built from Double.toString, so 0.1 plus
					// 0.2 gives 0.3 instead of the binary double sum 0.30000000000000004.
					customCost = customCost.add(new  BigDecimal(((Double)Util.get(wareCon, "customCost")).toString()));
				}
				
				//общая сумма платы
				if(currency == true) {
					// A consignment whose alpha3 differs from the first one found turns the fee
					// total off for all later consignments, and then neither the total nor the
					// currency is written. Consignments with no alpha3 are left out of the total.
					if(currencyalpha3 != null && currencyalpha3.equals(Util.get(wareCon, "currency.alpha3")) == false && Util.get(wareCon, "currency.alpha3") != null) {
						currency = false;
						continue;
					}
					if(currencyalpha3 != null && Util.get(wareCon, "currency.alpha3") != null && Util.get(wareCon, "totalCost") != null) {
						totalCost = totalCost.add(new BigDecimal(((Double)Util.get(wareCon, "totalCost")).toString()));
					}
					// The first consignment with a non-null alpha3 fixes the currency and adds its
					// total. For example EUR 100, then EUR 50, then one with no currency gives 150
					// in EUR.
					if(currencyalpha3 == null) {
						currencyCode = (String)Util.get(wareCon, "currency.code");
						currencyalpha3 = (String)Util.get(wareCon, "currency.alpha3");
						if(Util.get(wareCon, "totalCost") != null && currencyalpha3 != null) {
							totalCost = totalCost.add(new BigDecimal(((Double)Util.get(wareCon, "totalCost")).toString()));
						}
					}
				}
			}
		}
		
		//курсы валют EUR и USD
		Util.set(to, Util.get(from, "currencyExchangeEUR.currency"), "currencyExchangeEUR.currency");
		Util.set(to, Util.get(from, "currencyExchangeUSD.currency"), "currencyExchangeUSD.currency");
		
		// Код документа, удостоверяющего личность заполнителя
		Util.set(to, "BY01001", "fillerIdentityCard.code");
		
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		Util.set(to, declarationDate, "declarationDate");
		// customCost is always written, as 0.0 when no consignment had a cost.
		Util.set(to, customCost.doubleValue(), "customCost");
		// A value of -1 means no place count was found on the main consignment, and placeCount is
		// then left as it is.
		if (placeQuantity >= 0) {
			Util.set(to, placeQuantity, "placeCount");
		}
		// containerIndicator defaults to false when the source has none.
		Util.set(to, (Util.get(from, "containerIndicator") != null) ? Util.get(from, "containerIndicator") : false, "containerIndicator");
		
		// The fee total and its currency are written only when all consignments with a currency
		// agreed and at least one had a currency.
		if(currency == true && currencyalpha3 != null) {
			Util.set(to, totalCost.doubleValue(), "totalCost");
			Util.set(to, currencyCode, "currency.code");
			Util.set(to, currencyalpha3, "currency.alpha3");
		}
		
		//Заполнитель
		if(settingsSurname != null) {
			Util.set(to, (settingsSurname.length() > 150) ? settingsSurname.substring(0, 150) : settingsSurname, "filler.surname");
		}
		if(settingsName != null) {
			Util.set(to, (settingsName.length() > 150) ? settingsName.substring(0, 150) : settingsName, "filler.name");
		}
		if(settingsMiddlename != null) {
			Util.set(to, (settingsMiddlename.length() > 150) ? settingsMiddlename.substring(0, 150) : settingsMiddlename, "filler.middleName");
		}
		if(settingsPosition != null) {
			// Limits are 150 for names, 250 for position, 25 for document number and 50 for
			// power-of-attorney number and license number; each missing setting leaves its field
			// untouched.
			Util.set(to, (settingsPosition.length() > 250) ? settingsPosition.subSequence(0, 250) : settingsPosition, "filler.position");
		}
		if(settingsNumber != null) {
			Util.set(to, (settingsNumber.length() > 25) ? settingsNumber.substring(0, 25) : settingsNumber, "filler.number");
		}
		if(settingsDocDate != null) {
			try {
				// Setting dates are read as dd.MM.yyyy; a parse failure prints the stack trace and
				// leaves the target date unset.
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsDocDate);
				Util.set(to, date, "filler.dateOfGrant");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsPRDocNumber != null) {
			Util.set(to, (settingsPRDocNumber.length() > 50) ? settingsPRDocNumber.substring(0, 50) : settingsPRDocNumber, "filler.prDocNumber");
		}
		if(settingsPRDocDateOff != null) {
			try {
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsPRDocDateOff);
				Util.set(to, date, "filler.prDocDateOff");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsPrDocDate != null) {
			try {
				Date date = new SimpleDateFormat("dd.MM.yyyy").parse(settingsPrDocDate);
				Util.set(to, date, "filler.prDocDate");
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(settingsLicenseNumber != null) {
			Util.set(to, (settingsLicenseNumber.length() > 50) ? settingsLicenseNumber.substring(0, 50) : settingsLicenseNumber, "fillerDTCertificateNumber.licenseNumber");
		}

	}
	
	/**
	 * Builds a DT from a VDT and its selected wares. Header steps set defaults, settings,
	 * registration number and exchange rate; then participants, currency, dispatch country, total,
	 * guarantees and filler data are mapped. Each selected VDT ware becomes a new DTEDIm40Ware
	 * numbered from 1, with its description split, property rights, groups, additional unit and
	 * documents.
	 */
	private void dtFromVDT(Instance to, Instance from, List<Instance> waresVDT) throws Exception {
		//Настройки
		defaultSet(to);
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		// The registration number is set from the settings map read after SetSettings.
		SetRegistrationNumber.set(to, map);
		Date declarationDate = (Date) Util.get(to, "declarationDate");
		// Установить текущий обменный курс на дату декларирования
		SetCurrentExchange.setExchangeEUROnDeclDate(to, declarationDate);
		Util.set(to, null, "applyRateDate");
		
		
		// Заполнение полей
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		//вид декларации
		Util.set(to, "ВДТ", "DeclarationKind.code");
		
		// Сведения о декларанте
		convertDefendantsDeclarationFromVDT(to, from, "declarant", "declarant");
		//отправитель
		if(Util.get(from, "senderDeclarantEqualFlag") != null && (Boolean)Util.get(from, "senderDeclarantEqualFlag") == true) {
			// A true senderDeclarantEqualFlag fills the target sender from the source declarant;
			// false or null copies the source sender.
			convertDefendantsDeclarationFromVDT(to, from, "sender", "declarant");
		}else {
			convertDefendantsDeclarationFromVDT(to, from, "sender", "sender");
		}
		// With a null recipientDeclarantEqualFlag neither the flag nor any recipient data is
		// written; false copies the recipient, true only sets the flag.
		if(Util.get(from, "recipientDeclarantEqualFlag") != null) {
			if((Boolean)Util.get(from, "recipientDeclarantEqualFlag") == true) {
				Util.set(to,true, "recipientDeclarantEqualFlag");
			}else {
				Util.set(to,false, "recipientDeclarantEqualFlag");
				convertDefendantsDeclarationFromVDT(to, from, "recipient", "recipient");
			}
		}
		
		// Данные о валютах
		convertCurrencyCode(from, to);
		
		// Контрактная цена
		//страна
		convertCountry(from, to, "dispatchCountry", "DispatchCountry");
		//регион
		Util.set(to,"000", "DispatchCountryRegion.code");
		//общая сумма
		convertCost(from, to, "invoiceCost", "totalCost");
		// The currency block is copied attribute by attribute from the CurrencyClassifier
		// attribute list, skipping null source values.
		convertCurrencyValue(from, to, "currencyCode", "currency");
		
		// Данные о гарантии
		convertGuarantees(from, to, "guaranties", "DTGuarantee", "DTGuarantee");
		
		// Уполномоченные представители
		customRepresentative(from, to, null, null, null);
		
		// Сведения о товаре
		Collection<Instance> waresDT = (Collection<Instance>) Util.get(to, "wares");
		// A null list means nothing was selected, and the DT then gets no wares.
		if(waresVDT != null) {
			Short wareIndex = 1;
			for(Instance wareVDT : waresVDT) {
				// The ware type is fixed to DTEDIm40Ware, whatever the target type name.
				Instance wareDT = ctx.getTypeFactory().getType("DTEDIm40Ware").newInstance();
				
				convertCountry(wareVDT, wareDT, "country", "country");
				Util.set(wareDT, Util.get(wareVDT, "grossWeightQuantity"), "grossWeight");
				Util.set(wareDT, Util.get(wareVDT, "valueAmount"), "invoiceCost");
				Util.set(wareDT, Util.get(wareVDT, "nomenclature.code"), "nomenclature.code");
				
				//описание товара: первые 233 символа в основное поле, остаток частями по 250 (не более 3)
				if(Util.get(wareVDT, "description") != null) {
					// The full text is the VDT description followed by every VDTWareDescription
					// text with no separator; the split below works on this joined text.
					StringBuilder descriptionVDT = new StringBuilder((String) Util.get(wareVDT, "description"));
					Collection<Instance> descriptionColVDT = Util.getCollection(wareVDT, "VDTWareDescription");
					Iterator<Instance> iter = null;
					if (descriptionColVDT != null) {
						iter = descriptionColVDT.iterator();
					}
					while (iter != null && iter.hasNext()) {
						String descText = (String) Util.get(iter.next(), "description");
						descriptionVDT.append(descText);
					}
					// The main field receives the joined text with a limit of 233, matching the
					// 233 characters dropped below.
					Util.setStringFromVDT(wareDT, descriptionVDT.toString(), "description", 233);
					
					// After dropping the first 233 characters at most three entries of 250 are
					// made. An 1100-character text leaves 867 and gives three entries with
					// sortIndex 1 to 3; the last 117 characters are not carried over.
					if (descriptionVDT.length() > 233) {
						Collection<Instance> descriptionColDT = Util.getCollection(wareDT, "DTWareDescription");
						descriptionVDT.delete(0, 233);
						for (Short index = 1; descriptionVDT.length() > 0 && index <= 3; index++) {
							Instance description = ctx.getTypeFactory().getType("DTWareDescription").newInstance();
							Util.setStringFromVDT(description, descriptionVDT.toString(), "description", 250);
							Util.set(description, index, "sortIndex");
							// StringBuilder.delete treats an end beyond the length as the length,
							// so a last piece shorter than 250 is removed without error.
							descriptionVDT.delete(0, 250);
							descriptionColDT.add(description);
						}
						
					}
				}
				
				// Property rights and ware groups are renumbered from 1 in source order by their
				// helpers.
				convertIntellectualProperty(wareVDT, wareDT, "VDTIntellectualProperty", "DTWareIPO", "DTWareIPO");
				convertWareGroup(wareVDT, wareDT, "VDTWareGroup", "DTWareGroupInformation", "DTWareGroupInformation");
				
				//дополнительная единица измерения
				//количество
				Util.set(wareDT, Util.get(wareVDT, "goodsMeasure"), "unitAmount");
				//код
				Util.set(wareDT, Util.get(wareVDT, "unitAdd.code"), "unitAdd.code");
				//краткое наименование
				Util.set(wareDT, Util.get(wareVDT, "unitAdd.short"), "unitAdd.short");

				// Данные о предъявляемых документах 
				convertPresentedDocs(wareVDT, wareDT, "VDTPresentedDoc", "DTPresentedDocument", "DTPresentedDocument");
				
				// Данные о документах предыдущего учета
				convertPrecendingDocs(wareVDT, wareDT, from, "VDTPrecedingDoc", "DTPrecedingDocument", "DTPrecedingDocument");
				
				// wareIndex follows the order of the selected list and restarts at 1 on each
				// conversion, ignoring the VDT numbering.
				Util.set(wareDT, wareIndex, "wareIndex");
				waresDT.add(wareDT);
				wareIndex++;
			}
			
		}
	}

	
	

	/**
	 * Fills a target from a TD using session settings for the bank guarantee and the ensuring
	 * document. Documents coded 02015 and 04021 come from the ware whose wareIndex is 1;
	 * declarant, ID card and filler data are copied; the first guarantee sets payment way and
	 * amount; the ensuring person gets fixed values. It calls neither defaultSet nor SetSettings,
	 * so the settings map must already be in the session.
	 */
	@SuppressWarnings("unchecked")
	private void soFromTD(Instance to, Instance from){
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String bankGuarantee = map.get("CLIENT_BANKGUARANTEE");
		String documentName = map.get("CLIENT_DOCUMENTNAME");
		String documentReference = map.get("CLIENT_DOCUMENTREFERENCE");
		
		Date date = null;
		
		if(bankGuarantee!=null){
			// The guarantee date is the third "/"-separated part of CLIENT_BANKGUARANTEE, read as
			// ddMMyy; for "A/B/ddMMyy" it is the last part. Fewer than three parts or a bad date
			// prints the exception and leaves the date null.
			String[] docDate = bankGuarantee.split("/");
			try {
				date = new SimpleDateFormat("ddMMyy").parse(docDate[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		Util.set(to, Util.getCurrentDateTime(), "documentDateTime");//documentDateTime
		List<Instance> tdDocs = new ArrayList<Instance>();
		
		//из первой wares 
		Collection<Instance> tdWares = Util.get(from, "wares");
		if (!tdWares.isEmpty()) {
			for (Iterator iterator = tdWares.iterator(); iterator.hasNext();) {
				Instance tdWare = (Instance) iterator.next();
				// wareIndex is compared through toString, so a Short or an Integer of 1 both
				// match; only the first such ware is used and the loop stops there.
				if (Util.get(tdWare, "wareIndex")!=null && Util.get(tdWare, "wareIndex").toString().equals("1")){
			
					Collection<Instance> tdDocLists = Util.get(tdWare, "TDPresentedDocument");
					for (Instance tdDocList : tdDocLists) {
						tdDocs.add(tdDocList);
					}
					break;
				}
			}
		}
		
		Collection<Instance> producedDocuments = Util.get(to, "producedDocument");
		//ГТД
		if(!tdDocs.isEmpty()){
			for (Instance tdDocList : tdDocs) {
				// Only code 02015 and code 04021 documents are kept, named CMR-НАКЛАДНАЯ and
				// ИНВОЙС respectively, with number, date and sortIndex copied as they are.
				if(Util.get(tdDocList, "PrDocumentModeCode.code") !=null && Util.get(tdDocList, "PrDocumentModeCode.code").toString().equals("02015")){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(tdDocList, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentNumber"), "documentReference");//prDocumentNumber
					Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentDate"), "documentDate");//prDocumentDate
					Util.set(producedDocument, Util.get(tdDocList, "sortIndex"), "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
				}
				if(Util.get(tdDocList, "PrDocumentModeCode.code") !=null && Util.get(tdDocList, "PrDocumentModeCode.code").toString().equals("04021")){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(tdDocList, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentNumber"), "documentReference");//prDocumentNumber
					Util.set(producedDocument, "ИНВОЙС", "documentName");
					Util.set(producedDocument, Util.get(tdDocList, "prDocumentDate"), "documentDate");//prDocumentDate
					Util.set(producedDocument, Util.get(tdDocList, "sortIndex"), "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
				}				
			}			
		}
		
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "declarantRegCountry.code");//declarantOrgRegCountryCode.code
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "declarantRegCountry.alpha2");//declarantOrgRegCountryCode.alpha2
		Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), ".declarantRegCountry.short");//declarantOrgRegCountryCode.short
		
		Util.set(to, Util.get(from, "declarant.code"), "declarant.code");//declarant.code
		Util.set(to, Util.get(from, "declarant.name"), "declarant.name");//declarant.name
		Util.set(to, Util.get(from, "declarant.postalCode"), "declarant.postalCode");//declarant.postalCode
		Util.set(to, Util.get(from, "declarant.region"), "declarant.region");//declarant.region
		Util.set(to, Util.get(from, "declarant.city"), "declarant.city");//declarant.city
		Util.set(to, Util.get(from, "declarant.streetHouse"), "declarant.streetHouse");//declarant.streetHouse
		
		Collection<Instance> tdContactLists = Util.get(from, "TDContactListDeclarant");
		// The first contact coded TE becomes declarant.phone when the source has a declarant name,
		// and declarantIdentityCard.phone otherwise; later TE contacts are ignored.
		if (!tdContactLists.isEmpty()) {
			for (Iterator iterator = tdContactLists.iterator(); iterator.hasNext();) {
				Instance tdContactList = (Instance) iterator.next();
				if(Util.get(tdContactList, "code")!=null && Util.get(tdContactList, "code").toString().equals("TE")){
					if(Util.get(from, "declarant.name")!=null){
						Util.set(to, Util.get(tdContactList, "contact"), "declarant.phone");
						}
					else{
						Util.set(to, Util.get(tdContactList, "contact"), "declarantIdentityCard.phone");
					}
					break;
				}
			}
		}
		
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.code"), "declarantIdentityCardRegCountry.code");//declarantIdCardRegCountry.code
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.alpha2"), "declarantIdentityCardRegCountry.alpha2");//declarantIdCardRegCountry.alpha2
		Util.set(to, Util.get(from, "declarantIdCardRegCountry.short"), "declarantIdentityCardRegCountry.short");//declarantIdCardRegCountry.short
		
		Util.set(to, Util.get(from, "declarantIdentityCard.code"), "declarantIdentityCardType.code");//declarantIdentityCard.code
		if(Util.get(from, "declarantIdentityCard.code") != null){
			String docCode = ((String) Util.get(from, "declarantIdentityCard.code")).toString();
			String docName = setDocNameByDocCode(ctx, docCode);
			if(docName!=null){
				// The classifier name is cut to its first six characters; a failed lookup returns
				// an empty name, which is written as an empty string.
				Util.set(to, docName.substring(0,(docName.length()>=6)?6:docName.length()), "declarantIdentityCardType.name");
			}
		}
		
		Util.set(to, Util.get(from, "declarantIdCard.number"), "declarantIdentityCard.number");//declarantIdCard.number
		Util.set(to, Util.get(from, "declarantIdCard.dateOfGrant"), "declarantIdentityCard.dateOfGrant");//declarantIdCard.dateOfGrant
		Util.set(to, Util.get(from, "declarantIdCard.FIO"), "declarantIdentityCard.FIO");//declarantIdCard.FIO
		Util.set(to, Util.get(from, "declarantIdCard.numberRB"), "declarantIdentityCard.numberRB");//declarantIdCard.numberRB
		Util.set(to, Util.get(from, "declarantIdCard.postalCode"), "declarantIdentityCard.postalCode");//declarantIdCard.postalCode
		Util.set(to, Util.get(from, "declarantIdCard.region"), "declarantIdentityCard.region");//declarantIdCard.region
		Util.set(to, Util.get(from, "declarantIdCard.city"), "declarantIdentityCard.city");//declarantIdCard.city
		Util.set(to, Util.get(from, "declarantIdCard.streetHouse"), "declarantIdentityCard.streetHouse");//declarantIdCard.streetHouse
		
		
		Util.set(to, Util.get(from, "filler.surname"), "filledPerson.surname");//filler.surname
		Util.set(to, Util.get(from, "filler.name"), "filledPerson.name");//filler.name
		Util.set(to, Util.get(from, "filler.middleName"), "filledPerson.middleName");//filler.middleName
		Util.set(to, Util.get(from, "filler.position"), "filledPerson.position");//filler.position
		
		Collection<Instance> fillerContacts = Util.get(from, "TDContactListFiller");
		// As for the declarant, only the first TE contact of the filler is used.
		if (!fillerContacts.isEmpty()) {
			for (Iterator iterator = fillerContacts.iterator(); iterator.hasNext();) {
				Instance fillerContact = (Instance) iterator.next();
				if(Util.get(fillerContact, "code")!=null && Util.get(fillerContact, "code").toString().equals("TE")){
					Util.set(to, Util.get(fillerContact, "contact"), "filledPerson.phone");
					break;
				}
			}			
		}
		
		// The power-of-attorney name is fixed text, while its number and dates come from the
		// source filler.
		Util.set(to, "ДОВЕРЕННОСТЬ", "filledPerson.prDocName");
		Util.set(to, Util.get(from, "filler.prDocNumber"), "filledPerson.prDocNumber");//filler.prDocNumber
		Util.set(to, Util.get(from, "filler.prDocDate"), "filledPerson.prDocDate");//filler.prDocDate
		Util.set(to, Util.get(from, "filler.prDocDateOff"), "filledPerson.prDocDateOff");//filler.prDocDateOff
		
		//гарантийный сертификат
		Collection<Instance> tdGuarantees = Util.get(from, "TDGuarantee");
		// Only the first guarantee is read; it sets payment way, amount and a fixed currency code
		// pair, along with the bank guarantee text from settings. Without guarantees none of these
		// fields is written.
		if(!tdGuarantees.isEmpty()){
			for (Iterator iterator = tdGuarantees.iterator(); iterator.hasNext();) {
				Instance tdGuarantee = (Instance) iterator.next();
				Util.set(to, Util.get(tdGuarantee, "measure.code"), "paymentWay.code");//TDGuarantee.measure.code
				Util.set(to, bankGuarantee, "guaranteeCertificate.bankGuarantee");
				Util.set(to, Util.get(tdGuarantee, "guaranteeAmount"), "invoiceCost");//TDGuarantee.guaranteeAmount
				Util.set(to, "933", "currency.code");
				Util.set(to, "BYN", "currency.alpha3");
				break;
			}
			
		}
		
		Util.set(to, Util.get(from, "customsOffice.code"), "departureCustomsOffice.code");//customsOffice.code
		
		// The ensuring person and its country get fixed values, not data from the source or
		// settings.
		Util.set(to, "112", "ensurePersonRegCountry.code");
		Util.set(to, "BY", "ensurePersonRegCountry.alpha2");
		Util.set(to, "БЕЛАРУСЬ", "ensurePersonRegCountry.short");
		Util.set(to, "000000000", "ensurePerson.code");
		Util.set(to, "РУП \"ОБРАЗЕЦ\"", "ensurePerson.name");
		Util.set(to, "000000", "ensurePerson.postalCode");
		Util.set(to, "ОБРАЗЦОВАЯ ОБЛАСТЬ", "ensurePerson.region");
		Util.set(to, "ОБРАЗЦОВЫЙ РАЙОН", "ensurePerson.city");
		Util.set(to, "УЛ. ПРИМЕРНАЯ, 1", "ensurePerson.streetHouse");
		
		// One ensuring document is always added, even when the settings values and the date are
		// null.
		Collection<Instance> ensuringDocs = (Collection<Instance>) Util.get(to, "ensuringDocument");
		Instance ensuringDoc = ctx.getTypeFactory().getType("GCEnsuringDocument").newInstance();
		Util.set(ensuringDoc, documentName, "guaranteeCertificate.documentName");
		Util.set(ensuringDoc, documentReference, "guaranteeCertificate.documentReference");
		Util.set(ensuringDoc, date, "guaranteeCertificate.docDate");
		ensuringDocs.add(ensuringDoc);
	}
	
	/**
	 * Fills the same kind of target as soFromTD from an EPI declaration. The first guarantee and
	 * session settings give payment, ensuring person and filler data. Declarant and produced
	 * documents come from the first ware consignment only, and ware documents from its first ware
	 * only, skipping one identical to the consignment's transport document. As in soFromTD, the
	 * settings map must already be in the session.
	 */
	@SuppressWarnings("unchecked")
	private void soFromEPI(Instance to, Instance from){
		Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
		String bankGuarantee = map.get("CLIENT_BANKGUARANTEE");
		String documentName = map.get("CLIENT_DOCUMENTNAME");
		String documentReference = map.get("CLIENT_DOCUMENTREFERENCE");
		
		Date date = null;
		
		if(bankGuarantee!=null){
			String[] docDate = bankGuarantee.split("/");
			try {
				date = new SimpleDateFormat("ddMMyy").parse(docDate[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Util.set(to, Util.getCurrentDateTime(), "documentDateTime");//documentDateTime
				
		
		// Only the first guarantee is read, as in soFromTD.
		Collection<Instance> tpGuarantees = Util.get(from, "guarantees");
		if (!tpGuarantees.isEmpty()) {
			for (Iterator iterator = tpGuarantees.iterator(); iterator.hasNext();) {
				Instance tpGuarantee = (Instance) iterator.next();
				Util.set(to, Util.get(tpGuarantee, "measure.code"), "paymentWay.code");//guarantees.measure.code
				Util.set(to, bankGuarantee, "guaranteeCertificate.bankGuarantee");
				Util.set(to, Util.get(tpGuarantee, "cost"), "invoiceCost");//guarantees.cost
				Util.set(to, "933", "currency.code");
				Util.set(to, "BYN", "currency.alpha3");
				break;
			}
			
		}
		
		Util.set(to, "112", "ensurePersonRegCountry.code");
		Util.set(to, "BY", "ensurePersonRegCountry.alpha2");
		Util.set(to, "БЕЛАРУСЬ", "ensurePersonRegCountry.short");
		
		// Unlike soFromTD, the ensuring person comes from session settings keys, so missing keys
		// give null fields.
		Util.set(to, map.get("CLIENT_UUID"), "ensurePerson.code");
		Util.set(to, map.get("AGENT_NAME"), "ensurePerson.name");
		Util.set(to, map.get("CLIENT_POSTALCODE"), "ensurePerson.postalCode");
		Util.set(to, map.get("CLIENT_REGION"), "ensurePerson.region");
		Util.set(to, map.get("CLIENT_CITY"), "ensurePerson.city");
		Util.set(to, map.get("CLIENT_STREETHOUSE"), "ensurePerson.streetHouse");
		


		//декларант и документы берутся только из первого wareConsignment
		Collection<Instance> wareConsigments = Util.getCollection(from, "wareConsignment");
		// Both loops below stop after their first element, so later consignments and later wares
		// are never read; the collection must not be null.
		if (!wareConsigments.isEmpty()) {
			for (Iterator iterator = wareConsigments.iterator(); iterator.hasNext();) {
				Instance wareCon = (Instance) iterator.next();
				Util.set(to, Util.get(wareCon, "declarantCountry.code"), "declarantRegCountry.code");//declarantCountry.code
				Util.set(to, Util.get(wareCon, "declarantCountry.alpha2"), "declarantRegCountry.alpha2");//declarantCountry.alpha2
				Util.set(to, Util.get(wareCon, "declarantCountry.short"), ".declarantRegCountry.short");//declarantCountry.short
				
				Util.set(to, Util.get(wareCon, "declarant.code"), "declarant.code");//declarant.code
				Util.set(to, Util.get(wareCon, "declarant.name"), "declarant.name");//declarant.name
				Util.set(to, Util.get(wareCon, "declarant.postalCode"), "declarant.postalCode");//declarant.postalCode
				Util.set(to, Util.get(wareCon, "declarant.region"), "declarant.region");//declarant.region
				Util.set(to, Util.get(wareCon, "declarant.city"), "declarant.city");//declarant.city
				
				// The joined street, house and room are cut to 50 characters; when all parts are
				// empty, null is written.
				String streetHouse = joinAddress(wareCon, "declarant");
				if(streetHouse != null && streetHouse.length()>50){
					Util.set(to, streetHouse.substring(0, 50), "declarant.streetHouse");//declarant.streetHouse
				}else{
					Util.set(to, streetHouse, "declarant.streetHouse");//declarant.streetHouse
				}
				
				boolean sort = false;
				
				Collection<Instance> producedDocuments = (Collection<Instance>) Util.get(to, "producedDocument");
				String documentCode = null;
				String documentRef = null; 
				Date documentDate = null;
				// A transport document coded 02015 or 04021 becomes produced document 1, and its
				// code, number and date are kept to detect a duplicate among the ware documents.
				if(Util.get(wareCon, "transportDocument.code") !=null && (Util.get(wareCon, "transportDocument.code").toString().equals("02015") || Util.get(wareCon, "transportDocument.code").toString().equals("04021"))){
					//добавляем в producedDocuments			
					Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
					Util.set(producedDocument, Util.get(wareCon, "transportDocument.code"), "documentKind.code");
					Util.set(producedDocument, Util.get(wareCon, "customDocRegNumber"), "documentReference");
					if(Util.get(wareCon, "transportDocument.code").toString().equals("02015")){
						Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
					}else{
						Util.set(producedDocument, "ИНВОЙС", "documentName");
					}
					Util.set(producedDocument, Util.get(wareCon, "transportDocumentDate"), "documentDate");
					Util.set(producedDocument, (short)1, "sortIndex");//sortIndex
					
					producedDocuments.add(producedDocument);
					sort = true;
					
					documentCode = (String) Util.get(wareCon, "transportDocument.code");
					documentRef = (String) Util.get(wareCon, "customDocRegNumber");
					documentDate = (Date) Util.get(wareCon, "transportDocumentDate");
				}
				
				//дубли транспортного документа пропускаются
				Collection<Instance> wares = Util.getCollection(wareCon, "wares");
				if (!wares.isEmpty()) {
					for (Iterator iterator2 = wares.iterator(); iterator2.hasNext();) {
						Instance ware = (Instance) iterator2.next();
						
						Collection<Instance> wareDocs = Util.getCollection(ware, "additionalDocuments");
						if (!wareDocs.isEmpty()) {
							for (Iterator iterator3 = wareDocs.iterator(); iterator3.hasNext();) {
								Instance wareDoc = (Instance) iterator3.next();
								if (Util.get(wareDoc, "PrDocumentModeCode.code") != null && (Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("02015") || Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("04021"))) {
									String wareDocCode = (String) Util.get(wareDoc, "PrDocumentModeCode.code");
									String wareDocNumber = (String) Util.get(wareDoc, "prDocumentNumber");
									Date wareDocDate = (Date) Util.get(wareDoc, "prDocumentDate");
									
									// A ware document matching the transport document in code,
									// number and date is skipped; a null in any of the three kept
									// values disables the check, so every ware document of those
									// codes is added.
									if(documentCode!=null && documentRef!=null && documentDate!=null && documentCode.equals(wareDocCode) && documentRef.equals(wareDocNumber) && documentDate.equals(wareDocDate)){
										//совпадения найдены, пропускаем
										continue;
									}else{
//										добавляем в producedDocuments								
										Instance producedDocument = ctx.getTypeFactory().getType("GCProducedDocument").newInstance();
										Util.set(producedDocument, Util.get(wareDoc, "PrDocumentModeCode.code"), "documentKind.code");//PrDocumentModeCode
										Util.set(producedDocument, Util.get(wareDoc, "prDocumentNumber"), "documentReference");//prDocumentNumber
										if (Util.get(wareDoc, "PrDocumentModeCode.code").toString().equals("02015")) {
											Util.set(producedDocument, "CMR-НАКЛАДНАЯ", "documentName");
										} else {
											Util.set(producedDocument, "ИНВОЙС", "documentName");
										}
										Util.set(producedDocument, Util.get(wareDoc, "prDocumentDate"), "documentDate");//prDocumentDate
										// When the transport document took slot 1, ware documents
										// move up by one, so ware sortIndex 1 and 2 become 2 and
										// 3; the cast needs a non-null Short sortIndex.
										if(sort){
											Util.set(producedDocument, (short)(((Short)Util.get(wareDoc, "sortIndex")).shortValue() + 1), "sortIndex");//sortIndex
										}									
										else{
											Util.set(producedDocument, Util.get(wareDoc, "sortIndex"), "sortIndex");//sortIndex
										}
										
										producedDocuments.add(producedDocument);
									}									
								}
							}
						}
						// Only the first ware of the consignment is examined.
						break;
					}
				}

				// Only the first ware consignment is used.
				break;
			}		
		}
		
		Util.set(to, Util.get(from, "arrivalCustomsOffice.code"), "departureCustomsOffice.code");//arrivalCustomsOffice.code
		
		Util.set(to, map.get("USER_PRDOCNAME"), "filledPerson.prDocName");//prDocName
		Util.set(to, map.get("USER_PRDOCNUMBER"), "filledPerson.prDocNumber");//prDocNumber
		
		Date dateOn = null;
		Date dateOff = null;
		
		// Both dates are parsed in one try, so a failure on USER_PRDOCDATE leaves
		// USER_PRDOCDATEOFF unparsed too. With the dd.MM.yy pattern SimpleDateFormat takes a
		// four-digit year as written and places a two-digit year in a century window around the
		// current date.
		try {
			dateOn = new SimpleDateFormat("dd.MM.yy").parse(map.get("USER_PRDOCDATE"));
			dateOff = new SimpleDateFormat("dd.MM.yy").parse(map.get("USER_PRDOCDATEOFF"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Util.set(to, dateOn, "filledPerson.prDocDate");//prDocDate
		Util.set(to, dateOff, "filledPerson.prDocDateOff");//prDocDateOff
		
		Util.set(to, map.get("USER_SURNAME"), "filledPerson.surname");//surname
		Util.set(to, map.get("USER_NAME"), "filledPerson.name");//name
		Util.set(to, map.get("USER_MIDDLENAME"), "filledPerson.middleName");//middleName
		Util.set(to, map.get("USER_POSITION"), "filledPerson.position");//position
		
		Util.set(to, map.get("USER_PHONENUM"), "filledPerson.phone");//phone
		
		// One ensuring document is always added, as in soFromTD.
		Collection<Instance> ensuringDocs = (Collection<Instance>) Util.get(to, "ensuringDocument");
		Instance ensuringDoc = ctx.getTypeFactory().getType("GCEnsuringDocument").newInstance();
		Util.set(ensuringDoc, documentName, "guaranteeCertificate.documentName");
		Util.set(ensuringDoc, documentReference, "guaranteeCertificate.documentReference");
		Util.set(ensuringDoc, date, "guaranteeCertificate.docDate");
		ensuringDocs.add(ensuringDoc);
		
	}



	
	/**
	 * Builds the auto EPI structure from a TD: one main consignment with seals, office, kind and
	 * delivery operator address; one ware consignment with sender and recipient; declarant and
	 * carrier on the header; transports; guarantees; selected wares with documents, containers and
	 * payments; reload operations; calculation details. waresFrom holds the selected source wares;
	 * null means no wares are added. Each new ware goes into both the consignment and the header
	 * ware lists.
	 */
	private void epiFromTd(Instance to, Instance from, List<Instance> waresFrom){

		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		// The declaration date is today's date, not the source date.
		Util.set(to, Util.getCurrentDate(), "declarationDate");
		
		// EpiAutoWareMainConsignment
		Collection<Instance> wareMainCol = Util.getCollection(to, "wareMainConsignment");
		Instance wareMainConsignment = ctx.getTypeFactory().getType("EpiAutoWareMainConsignment").newInstance();
		Util.set(wareMainConsignment, Util.get(from, "sealNumber"), "stampDeviceId");
		Util.set(wareMainConsignment, Util.get(from, "sealQuantity"), "stampQuantity");
		Util.set(wareMainConsignment, Util.get(from, "destinationCustomsOffice.code"), "customOffice.code");
		Util.set(wareMainConsignment, Util.get(from, "destinationCustomsOffice.name"), "customOffice.name");
		Util.set(wareMainConsignment, "ТТ", "declarationKindCode"); 
		Util.set(wareMainConsignment, Util.get(from, "customsModeCodeMPO"), "goodsFeatureCode");
		String transitDirectionCode = (String)Util.get(from, "TransitDirectionCode");
		// A transit direction of ЭК leaves procedureCode unset; any other value, including null,
		// is copied.
		if (!"ЭК".equals(transitDirectionCode)){
			Util.set(wareMainConsignment, transitDirectionCode, "procedureCode");
		}
		convertCountry(from, wareMainConsignment, "deliveryOperatorCountry", "subjectCountry");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorRegion"), "subjectRegion");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorCity"), "subjectCity");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorStreetHouse"), "subjectStreet");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorHouse"), "subjectHouse");
		Util.set(wareMainConsignment, Util.get(from, "deliveryOperatorRoom"), "subjectRoom");
		
		wareMainCol.add(wareMainConsignment);
		// EpiAutoWareConsignment
		Collection<Instance> wareConsignmentCol = Util.getCollection(to, "wareConsignment");
		Instance wareConsignment = ctx.getTypeFactory().getType("EpiAutoWareConsignment").newInstance();
		Util.set(wareConsignment, (short)1, "sortIndex");
		setAddress(wareConsignment, from, "sender", "sender");
		// TDCommonTransit and TDCommonImport sources keep sender.uniqueNumber; other TD kinds put
		// sender.code into the unique number.
		if (Util.instanceOf(from, "TDCommonTransit") || Util.instanceOf(from, "TDCommonImport")){
			Util.set(wareConsignment, Util.get(from, "sender.uniqueNumber"), "sender.uniqueNumber");
		} else {
			Util.set(wareConsignment, Util.get(from, "sender.code"), "sender.uniqueNumber");
		}
		Util.set(wareConsignment, Util.get(from, "sender.name"), "sender.name");
		
		convertCountry(from, wareConsignment, "senderOrgRegCountryCode" , "senderCountry");

		setAddress(wareConsignment, from, "recipient", "recipient");
		// Only TDCommonImport keeps the recipient code; other kinds move recipient.uniqueNumber
		// into recipientForeign.
		if (Util.instanceOf(from, "TDCommonImport")){
			Util.set(wareConsignment, Util.get(from, "recipient.code"), "recipient.code");
		} else {
			Util.set(wareConsignment, Util.get(from, "recipient.uniqueNumber"), "recipientForeign.uniqueNumber");
		}
		Util.set(wareConsignment, Util.get(from, "recipient.name"), "recipient.name");
		convertCountry(from, wareConsignment, "recipientOrgRegCountryCode" , "recipientCountry");
		
		wareConsignmentCol.add(wareConsignment);
		
		// Declarant and carrier go on the header here, while epiRwFromTd puts the declarant on the
		// ware consignment.
		setAddress(to, from, "declarant", "declarant");
		
		Util.set(to, Util.get(from, "declarant.code"), "declarant.code");
		Util.set(to, Util.get(from, "declarant.name"), "declarant.name");
		Util.set(to, Util.get(from, "declarantForeign.uniqueNumber"), "declarantForeign.uniqueNumber");
		convertCountry(from, to, "declarantOrgRegCountryCode", "declarantCountry");
		
		setAddress(to, from, "carrier", "carrier");
		Util.set(to, Util.get(from, "carrier.code"), "carrier.code");
		Util.set(to, Util.get(from, "carrier.name"), "carrier.name");
		Util.set(to, Util.get(from, "carrierForeign.uniqueNumber"), "carrierForeign.uniqueNumber");
		convertCountry(from, to, "carrierOrgRegCountryCode", "carrierCountry");
		
		Util.set(to, Util.get(from, "containerIndicator"), "containerIndicator");
		
		// EpiAutoTransportMainDetails
		Collection<Instance> transportsFrom = Util.getCollection(from, "TDDATransportMeans");
		// Transports keep the source sortIndex; identifier and vin move from transportRecord to
		// transportDetails.
		if (transportsFrom != null){
			Collection<Instance> transportsTo = Util.getCollection(to, "transportDetails");
			for(Instance transportFrom : transportsFrom){
				Instance transportTo = ctx.getTypeFactory().getType("EpiAutoTransportMainDetails").newInstance();
				Util.set(transportTo, Util.get(transportFrom, "sortIndex"), "sortIndex");
				Util.set(transportTo, Util.get(transportFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				Util.set(transportTo, Util.get(transportFrom, "transportRecord.vin"), "transportDetails.vin");
				convertCountry(transportFrom, transportTo, "transportMeansNationality", "transportNationality");
				Util.set(transportTo, Util.get(transportFrom, "TypeTransportCode.code"), "transportType.code");
				Util.set(transportTo, Util.get(transportFrom, "MarkiTSCode.code"), "transportMark.code");
				Util.set(transportTo, Util.get(transportFrom, "MarkiTSCode.name"), "transportMark.name");
				transportsTo.add(transportTo);
			}
		}
		//EpiGuarantee
		Collection<Instance> guaranteesFrom = Util.getCollection(from, "TDGuarantee");
		if (guaranteesFrom != null){
			Collection<Instance> guaranteesTo = Util.getCollection(to, "guarantees");
			for(Instance guaranteeFrom : guaranteesFrom){
				Instance guaranteeTo = ctx.getTypeFactory().getType("EpiGuarantee").newInstance();
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "sortIndex"), "sortIndex");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "measure.code"), "measure.code");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocNumber"), "certificate");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocDate"), "dateDoc");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeAmount"), "cost");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeUNP"), "subjectCode");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "bank.code"), "bank.code");

				
				// The guarantee subject name comes from the source escortPerson field.
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "escortPerson"), "subjectName");
				guaranteesTo.add(guaranteeTo);
			}
		}
		//EpiAutoWare
		if (waresFrom != null){
			Collection<Instance> waresToFromDecl = Util.getCollection(to, "wares");
			Collection<Instance> waresToFromWareConsignment = Util.getCollection(wareConsignment, "wares");
			// Wares are renumbered from 1 in the order of waresFrom, ignoring the source
			// wareIndex.
			Short wareIndex = 1;
			for (Instance wareFrom : waresFrom){
				Instance wareTo = ctx.getTypeFactory().getType("EpiAutoWare").newInstance();
				Util.set(wareTo, Util.get(wareFrom, "nomenclature.code"), "nomenclature.code");
				Util.set(wareTo, Util.get(wareFrom, "isMilitaryProducts"), "isMilitaryProducts");
				Util.set(wareTo, wareIndex++, "wareIndex");
				// sortIndex restarts at 1 for each ware's extra description entries.
				Short sortIndex = 1;
				String descriptionFrom = (String)Util.get(wareFrom, "description");
				if (descriptionFrom != null){
					// text beyond the first 250 characters goes into extra description entries of up to 250 characters each
					if (descriptionFrom.length() > 250){
						Util.set(wareTo, descriptionFrom.substring(0, 250), "description");
						Collection<Instance> wareDescriptions = Util.getCollection(wareTo, "descriptions");
						descriptionFrom = descriptionFrom.substring(250);
						// For a 600-character text the main field gets 250, then entries of 250
						// and 100 with sortIndex 1 and 2; a 500-character text skips the loop and
						// ends with one extra entry of 250.
						while(descriptionFrom.length() > 250){
							Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
							Util.set(d, descriptionFrom.substring(0, 250), "description");
							Util.set(d, sortIndex++, "sortIndex");
							wareDescriptions.add(d);
							descriptionFrom = descriptionFrom.substring(250);
						}
						Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
						Util.set(d, descriptionFrom.substring(0, descriptionFrom.length()), "description");
						Util.set(d, sortIndex++, "sortIndex");
						wareDescriptions.add(d);
					} else {
						Util.set(wareTo, descriptionFrom, "description");
					}
				}

				Util.set(wareTo, Util.get(wareFrom, "pakageQuantity"), "placeQuantity");
				Util.set(wareTo, Util.get(wareFrom, "pakageCode.code"), "pakageCode.code");
				Util.set(wareTo, Util.get(wareFrom, "unitAmount"), "unitAmount");
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.code"), "unitAdd.code");
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.short"), "unitAdd.short");
				Util.set(wareTo, Util.get(wareFrom, "quantity"), "quantity");
				Util.set(wareTo, Util.get(wareFrom, "unit.code"), "unit.code");
				Util.set(wareTo, Util.get(wareFrom, "unit.short"), "unit.short");

				Util.set(wareTo, Util.get(wareFrom, "exciseQuantity"), "exciseQuantity");
				Util.set(wareTo, Util.get(wareFrom, "unitExcise.code"), "unitExcise.code");
				Util.set(wareTo, Util.get(wareFrom, "unitExcise.short"), "unitExcise.short");

				Util.set(wareTo, Util.get(wareFrom, "dueQuantity"), "dueQuantity");
				Util.set(wareTo, Util.get(wareFrom, "unitDue.code"), "unitDue.code");
				Util.set(wareTo, Util.get(wareFrom, "unitDue.short"), "unitDue.short");

				Util.set(wareTo, Util.get(wareFrom, "grossWeight"), "grossWeight");
				Util.set(wareTo, Util.get(wareFrom, "invoiceCost"), "invoiceCost");
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.code"), "currencyCode.code");
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.alpha3"), "currencyCode.alpha3");
				Util.set(wareTo, Util.get(wareFrom, "customCost"), "customCost");
				Util.set(wareTo, Util.get(wareFrom, "contractCurrency.alpha3"), "contractCurrency.alpha3");
				Util.set(wareTo, Util.get(wareFrom, "contractSum"), "contractSum");
				
				//EpiPrecedingDocuments
				Collection<Instance> precedingDocumentsFrom = Util.getCollection(wareFrom, "TDPrecedingDocument");
				if (precedingDocumentsFrom != null){
					Collection<Instance> precedingDocumentsTo = Util.getCollection(wareTo, "precedingDocuments");
					for (Instance docFrom : precedingDocumentsFrom){
						Instance docTo = ctx.getTypeFactory().getType("EpiPrecedingDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentNumber"), "precedingDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentDate"), "precedingDocumentDate");
						precedingDocumentsTo.add(docTo);
					}
				}
				
				
				Collection<Instance> presentedDocumentsFrom = Util.getCollection(wareFrom, "TDPresentedDocument");
				if (presentedDocumentsFrom != null){
					Collection<Instance> presentedDocumentsTo = Util.getCollection(wareTo, "additionalDocuments");
					for (Instance docFrom : presentedDocumentsFrom){
						Instance docTo = ctx.getTypeFactory().getType("EpiAdditionalDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
						Util.set(docTo, Util.get(docFrom, "prDocumentNumber"), "prDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "prDocumentDate"), "prDocumentDate");
						presentedDocumentsTo.add(docTo);
					}
				}
				
				Collection<Instance> containersFrom = Util.getCollection(wareFrom, "TDContainerNumber");
				if (containersFrom != null){
					Collection<Instance> containersTo = Util.getCollection(wareTo, "containers");
					for (Instance containerFrom : containersFrom){
						Instance containerTo = ctx.getTypeFactory().getType("EpiWareContainer").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						Util.set(containerTo, Util.get(containerFrom, "containerIdentificaror"), "containerIdentificaror");
						containersTo.add(containerTo);
					}
				}
				
				Collection<Instance> paymentsFrom = Util.getCollection(wareFrom, "payments");
				if (paymentsFrom != null){
					Collection<Instance> paymentsTo = Util.getCollection(wareTo, "payments");
					for (Instance payFrom : paymentsFrom){
						Instance payTo = ctx.getTypeFactory().getType("EpiCustomPaymentsCalculation").newInstance();
						Util.set(payTo, Util.get(payFrom, "sortIndex"), "sortIndex");
						Util.set(payTo, Util.get(payFrom, "groupPayment"), "groupPayment");
						Util.set(payTo, Util.get(payFrom, "specificType"), "specificType");
						Util.set(payTo, Util.get(payFrom, "currency.code"), "currency.code");
						Util.set(payTo, Util.get(payFrom, "mode.code"), "mode.code");
						Util.set(payTo, Util.get(payFrom, "basis"), "basis");
						Util.set(payTo, Util.get(payFrom, "rate"), "rate");
						Util.set(payTo, Util.get(payFrom, "unit"), "unit");
						Util.set(payTo, Util.get(payFrom, "paymentSum"), "paymentSum");
						Util.set(payTo, Util.get(payFrom, "PaymentCurrencyCode.code"), "PaymentCurrencyCode.code");
						Util.set(payTo, Util.get(payFrom, "featureCode.code"), "featureCode.code");
						paymentsTo.add(payTo);
					}
				}
				
				// The same instance is added to the consignment's and the header's ware lists.
				waresToFromWareConsignment.add(wareTo);
				waresToFromDecl.add(wareTo);
			}
		}
		
		//EpiAutoCargoOperation
		Collection<Instance> reloadsFrom = Util.getCollection(from, "TDReloadTransport");
		if (reloadsFrom != null){
			// Reload operations go under the main consignment, not under the header.
			Collection<Instance> reloadsTo = Util.getCollection(wareMainConsignment, "cargoOperation");
			for (Instance reloadFrom : reloadsFrom){
				Instance reloadTo = ctx.getTypeFactory().getType("EpiAutoCargoOperation").newInstance();
				Util.set(reloadTo, Util.get(reloadFrom, "sortIndex"), "sortIndex");
				convertCountry(reloadFrom, reloadTo, "ReloadTransportNationality", "country");
				Util.set(reloadTo, Util.get(reloadFrom, "containerIndicator"), "containerIndicator");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadCustomsOffice.code"), "customOffice.code");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadCustomsOffice.name"), "customOffice.name");
				Util.set(reloadTo, Util.get(reloadFrom, "reloadPlace"), "place");
				
				Collection<Instance> reloadContainersFrom = Util.getCollection(reloadFrom, "TDReloadContainerNumber");
				if (reloadContainersFrom != null){
					Collection<Instance> reloadContainersTo = Util.getCollection(reloadTo, "containers");
					for (Instance containerFrom : reloadContainersFrom){
						Instance containerTo = ctx.getTypeFactory().getType("EpiAutoCargoContainers").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						// The container identifier must be an Integer here and is stored as text;
						// null leaves containerNumber unset.
						if (Util.get(containerFrom, "containerIdentificaror") != null){
							Util.set(containerTo, ((Integer)Util.get(containerFrom, "containerIdentificaror")).toString(), "containerNumber");
						}
						reloadContainersTo.add(containerTo);
					}
				}
				
				Collection<Instance> reloadTransportsFrom = Util.getCollection(reloadFrom, "TDReloadTransportMeans");
				if (reloadTransportsFrom != null){
					Collection<Instance> reloadTransportsTo = Util.getCollection(reloadTo, "transportDetails");
					for (Instance transportFrom : reloadTransportsFrom){
						Instance transportTo = ctx.getTypeFactory().getType("EpiAutoCargoTransportDetails").newInstance();
						Util.set(transportTo, Util.get(transportFrom, "sortIndex"), "sortIndex");
						Util.set(transportTo, Util.get(transportFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
						convertCountry(transportFrom, transportTo, "transportMeansNationality", "country");
						Util.set(transportTo, Util.get(transportFrom, "TypeTransportCode.code"), "type.code");
						reloadTransportsTo.add(transportTo);
					}
				}
				reloadsTo.add(reloadTo);
			}
		}  
		
		// Calculation details are copied one to one in source order, keeping sortIndex.
		Collection<Instance> calculationDetalisFrom = Util.getCollection(from, "calculationDetalis");
		if (calculationDetalisFrom != null){
			Collection<Instance> calculationDetalisTo = Util.getCollection(to, "calculationDetalis");
			for(Instance calculationFrom : calculationDetalisFrom){
				Instance calculationTo = ctx.getTypeFactory().getType("EpiCustomsPayments").newInstance();
				Util.set(calculationTo, Util.get(calculationFrom, "sortIndex"), "sortIndex");
				Util.set(calculationTo, Util.get(calculationFrom, "payment.code"), "payment.code");
				Util.set(calculationTo, Util.get(calculationFrom, "sum"), "sum");
				Util.set(calculationTo, Util.get(calculationFrom, "currency.code"), "currency.code");
				Util.set(calculationTo, Util.get(calculationFrom, "currencyRate.currency"), "currencyRate.currency");
				Util.set(calculationTo, Util.get(calculationFrom, "numberDoc"), "numberDoc");
				Util.set(calculationTo, Util.get(calculationFrom, "docDate"), "docDate");
				Util.set(calculationTo, Util.get(calculationFrom, "mode.code"), "mode.code");
				calculationDetalisTo.add(calculationTo);
			}
		}

	}
	

	
	
	
	/**
	 * Преобразование ТД в ЖД декларацию
	 */
	private void epiRwFromTd(Instance to, Instance from, List<Instance> waresFrom) {
		
		//Номер выходящей декларации
		Util.set(to, Util.get(from, "outNumber"), "outNumber");
		
		//Дата таможенной декларации
		Util.set(to, Util.getCurrentDate(), "declarationDate");
		
		//Признак того, что декларация подписана должностным лицом уполномоченного экономического оператора-резидента(ОО)
		Util.set(to, "ОО", "electronicDocSign");
		
		//***Декларант***
		//Наименование декларанта
		Util.set(to, "ОРГАНИЗАЦИЯ \"ОБРАЗЕЦ\"", "declarant.name");
		//УНП декларанта
		Util.set(to, "190000000", "declarant.code");
		//Код страны по классификатору стран мира шаблон A
		Util.set(to, "BY", "declarantCountry.alpha2");
		//Код страны по классификатору стран мира шаблон N
		Util.set(to, "112", "declarantCountry.code");
		//Наименование страны по классификатору стран мира
		Util.set(to, "БЕЛАРУСЬ", "declarantCountry.short");
		//Город
		Util.set(to, "МИНСК", "declarant.city");
		//Улица и здание
		Util.set(to, "УЛ. ПРИМЕРНАЯ", "declarant.streetHouse");
		//Дом
		Util.set(to, "1", "declarant.house");
		
		//***Юридическое лицо, выполняющее функции таможенного представителя***
		//Номер лицензии
		Util.set(to, "ТА-0000/0000000", "customAgent.licenseNumber");
		//УНП таможенного представителя
		Util.set(to, "190000000", "customAgent.uniqueCode");
		
		//Признак контейнера
		Util.set(to, Util.get(from, "containerIndicator"), "containerIndicator");
		//Вид транспорта
		Util.set(to, Util.get(from, "BorderTransport.code"), "transportKind.code");
		
		//Транспортные средства ТД на границе
		Collection<Instance> transportFrom = Util.getCollection(from, "TDBorderTransportMeans");
		// Builds the railway EPI structure from a TD with a fixed declarant and customs agent.
		// Border transports are added first and keep their source sortIndex, so the DA transports
		// below can be numbered after them.
		if (transportFrom != null && !transportFrom.isEmpty()) {
			
			Collection<Instance> mainTransport = Util.getCollection(to, "transportDetails");
			for(Instance transport : transportFrom) {
				
				Instance transportTo = ctx.getTypeFactory().getType("EpiRailwayTransportMainDetails").newInstance();
				//Идентификатор транспортного средства
				Util.set(transportTo, Util.get(transport, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				//Гос. принадлежность
				convertCountry(transport, transportTo, "transportMeansNationality", "transportNationality");
				//Тип транспортного средства
				Util.set(transportTo, Util.get(transport, "TypeTransportCode.code"), "transportType.code");
				//Порядковый номер
				Util.set(transportTo, Util.get(transport, "sortIndex"), "sortIndex");
				mainTransport.add(transportTo);
			}
		}
		
		//Прочие транспортные средства ТД, нумеруются вслед за уже добавленными
		Collection<Instance> daTransportFrom = Util.getCollection(from, "TDDATransportMeans");
		// Each DA transport is numbered size plus one at its turn, so after two border transports
		// they get 3, 4 and so on, whatever their source sortIndex.
		if (daTransportFrom != null && !daTransportFrom.isEmpty()) {
			
			Collection<Instance> mainTransport = Util.getCollection(to, "transportDetails");
			for(Instance transport : daTransportFrom) {
				
				Instance transportTo = ctx.getTypeFactory().getType("EpiRailwayTransportMainDetails").newInstance();
				//Идентификатор транспортного средства
				Util.set(transportTo, Util.get(transport, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
				//Гос. принадлежность
				convertCountry(transport, transportTo, "transportMeansNationality", "transportNationality");
				//Тип транспортного средства
				Util.set(transportTo, Util.get(transport, "TypeTransportCode.code"), "transportType.code");
				//Порядковый номер
				Util.set(transportTo, (short)(mainTransport.size()+1), "sortIndex");
				mainTransport.add(transportTo);
			}
		}
		//Партия товаров
		
		Collection<Instance> wareConsignments = Util.getCollection(to, "wareConsignment");
		// One ware consignment gathers wares, documents, participants, reloads and guarantees; it
		// is added to the header only after all of them are set.
		Instance wareConsignment = ctx.getTypeFactory().getType("EpiRailwayWareConsignment").newInstance();
		Util.set(wareConsignment, (short)1, "sortIndex");
		
		
		if (waresFrom != null && !waresFrom.isEmpty()) {
			
			//Транспортный документ берётся из первого представленного документа первого товара
			Instance firstWare = waresFrom.iterator().next();
			// The first ware of waresFrom and its first presented document provide the transport
			// document, so the order of the selected list decides which document is used.
			Collection<Instance> docs = Util.getCollection(firstWare, "TDPresentedDocument");
			if ( docs != null && !docs.isEmpty() ) {
				
				Instance firstDoc = docs.iterator().next();
				//Код вида документа
				Util.set(wareConsignment, Util.get(firstDoc, "PrDocumentModeCode.code"), "transportDocument.code");
				//Регистрационный номер таможенного документа
				Util.set(wareConsignment, Util.get(firstDoc, "prDocumentNumber"), "customDocRegNumber");
				//Дата документа
				Util.set(wareConsignment, Util.get(firstDoc, "prDocumentDate"), "transportDocumentDate");
			}
			
			
			//Количество товаров
			Util.set(wareConsignment, waresFrom.size(), "goodsQuantity");
		
		
			// goodsQuantity counts the selected wares; each new ware instance is added to both the
			// consignment and the header lists.
			Collection<Instance> waresToFromDecl = Util.getCollection(to, "wares");
			Collection<Instance> waresToFromWareConsignment = Util.getCollection(wareConsignment, "wares");
			
			BigDecimal sumGrossWeight = new BigDecimal(0);
			Short wareIndex = 1;
			for(Instance wareFrom : waresFrom) {
				
				// Weights are summed from their decimal text, so values add without binary error;
				// null weights are skipped.
				Double val = (Double)Util.get(wareFrom, "grossWeight");
				if ( val != null )
					sumGrossWeight = sumGrossWeight.add(new BigDecimal("" + val));
			
			
				Instance wareTo = ctx.getTypeFactory().getType("EpiRailwayWare").newInstance();
				//Порядковый номер
				Util.set(wareTo, wareIndex++, "wareIndex");
				//Код(номер) товара
				Util.set(wareTo, Util.get(wareFrom, "nomenclature.code"), "nomenclature.code");
				//Признак товаров военного назначения
				Util.set(wareTo, Util.get(wareFrom, "isMilitaryProducts"), "isMilitaryProducts");
				
				 //Описание товара, длинное описание делится на части по 250 символов
				Short sortIndex = 1;
				String descriptionFrom = (String)Util.get(wareFrom, "description");
				
				if (descriptionFrom != null) {
					
					if ( descriptionFrom.length() > 250 ) {
						
						Util.set(wareTo, descriptionFrom.substring(0, 250), "description");
						
						Collection<Instance> wareDescriptions = Util.getCollection(wareTo, "descriptions");
						descriptionFrom = descriptionFrom.substring(250);
						
						// Same splitting as epiFromTd: 250 characters in the main field, then
						// 250-character entries numbered from 1, the last piece always added.
						while ( descriptionFrom.length() > 250 ) {
							
							Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
							Util.set(d, descriptionFrom.substring(0, 250), "description");
							Util.set(d, sortIndex++, "sortIndex");
							wareDescriptions.add(d);
							descriptionFrom = descriptionFrom.substring(250);
						}
						Instance d = ctx.getTypeFactory().getType("EpiWareDescription").newInstance();
						Util.set(d, descriptionFrom.substring(0, descriptionFrom.length()), "description");
						Util.set(d, sortIndex++, "sortIndex");
						wareDescriptions.add(d);
					
					}
					else 
						Util.set(wareTo, descriptionFrom, "description");	
				}
				
				//Количество мест
				Util.set(wareTo, Util.get(wareFrom, "pakageQuantity"), "placeQuantity");
				//Код вида упаковки места
				Util.set(wareTo, Util.get(wareFrom, "pakageCode.code"), "pakageCode.code");
				//Количество товара в дополнительной единице измерения
				Util.set(wareTo, Util.get(wareFrom, "unitAmount"), "unitAmount");
				//Код единицы измерения товаров
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.code"), "unitAdd.code");
				//Краткое наименование единицы измерения
				Util.set(wareTo, Util.get(wareFrom, "unitAdd.short"), "unitAdd.short");
				//Вес брутто
				Util.set(wareTo, Util.get(wareFrom, "grossWeight"), "grossWeight");
				//фактурная стоимость. 
				Util.set(wareTo, Util.get(wareFrom, "invoiceCost"), "invoiceCost");
				//Код валюты фактурной стоимости
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.code"), "currencyCode.code");
				//Код валюты фактурной стоимости в альфа-3
				Util.set(wareTo, Util.get(wareFrom, "currencyCode.alpha3"), "currencyCode.alpha3");
				//Код валюты контракта в альфа-3
				Util.set(wareTo, Util.get(wareFrom, "contractCurrency.alpha3"), "contractCurrency.alpha3");
				//Стоимость контракта
				Util.set(wareTo, Util.get(wareFrom, "contractSum"), "contractSum");
				
				//Предшествующие документы
				Collection<Instance> precedingDocumentsFrom = Util.getCollection(wareFrom, "TDPrecedingDocument");
				if (precedingDocumentsFrom != null) {
					
					Collection<Instance> precedingDocumentsTo = Util.getCollection(wareTo, "precedingDocuments");
					
					for(Instance docFrom : precedingDocumentsFrom) {
						
						Instance docTo = ctx.getTypeFactory().getType("EpiPrecedingDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentNumber"), "precedingDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "precedingDocumentDate"), "precedingDocumentDate");
						precedingDocumentsTo.add(docTo);
					}
				}
				
				//Представляемые документы
				Collection<Instance> presentedDocumentsFrom = Util.getCollection(wareFrom, "TDPresentedDocument");
				if (presentedDocumentsFrom != null) {
					
					Collection<Instance> presentedDocumentsTo = Util.getCollection(wareTo, "additionalDocuments");
					
					for(Instance docFrom : presentedDocumentsFrom) {
						
						Instance docTo = ctx.getTypeFactory().getType("EpiAdditionalDocuments").newInstance();
						Util.set(docTo, Util.get(docFrom, "sortIndex"), "sortIndex");
						Util.set(docTo, Util.get(docFrom, "PrDocumentModeCode.code"), "PrDocumentModeCode.code");
						Util.set(docTo, Util.get(docFrom, "prDocumentNumber"), "prDocumentNumber");
						Util.set(docTo, Util.get(docFrom, "prDocumentDate"), "prDocumentDate");
						presentedDocumentsTo.add(docTo);
					}
				}
				
				//Контейнеры
				Collection<Instance> containersFrom = Util.getCollection(wareFrom, "TDContainerNumber");
				if (containersFrom != null) {
					
					Collection<Instance> containersTo = Util.getCollection(wareTo, "containers");
					
					for(Instance containerFrom : containersFrom) {
						
						Instance containerTo = ctx.getTypeFactory().getType("EpiWareContainer").newInstance();
						Util.set(containerTo, Util.get(containerFrom, "sortIndex"), "sortIndex");
						Util.set(containerTo, Util.get(containerFrom, "containerIdentificaror"), "containerIdentificaror");
						containersTo.add(containerTo);
					}
				}
				
				waresToFromWareConsignment.add(wareTo);
				waresToFromDecl.add(wareTo);
			}
			
			// The total weight is written only when above zero, so wares without weights leave it
			// unset.
			if (sumGrossWeight.compareTo(BigDecimal.ZERO) > 0)
				//Общий вес товаров
				Util.set(wareConsignment, sumGrossWeight.doubleValue(), "grossWeight");
		}
		
		
		//Вид таможенной декларации
		Util.set(wareConsignment, "ТТ", "declarationKindCode");
	
		//Признак характеристики товара
		Util.set(wareConsignment, Util.get(from, "customsModeCodeMPO"), "goodsFeatureCode");
		
		//Код возможной процедуры транзита
		String transitDirectionCode = (String)Util.get(from, "TransitDirectionCode");
		// ЭК leaves procedureCode unset, as in epiFromTd.
		if (!"ЭК".equals(transitDirectionCode))
			Util.set(wareConsignment, transitDirectionCode, "procedureCode");
		// The source placeCount becomes the consignment's placeQuantity.
		Util.set(wareConsignment, Util.get(from, "placeCount"), "placeQuantity");
		
		convertCountry(from, wareConsignment, "DispatchCountry", "departureCountry");
		convertCountry(from, wareConsignment, "DestinationCountry", "destinationCountry");
		
		//Общая стоимость товаров
		Util.set(wareConsignment, Util.get(from, "totalCost"), "totalCost");
		
		//Код валюты в альфа-3
		Util.set(wareConsignment, Util.get(from, "currency.alpha3"), "currency.alpha3");
		//Код валюты
		Util.set(wareConsignment, Util.get(from, "currency.code"), "currency.code");
		
		//Отправитель
		setAddress(wareConsignment, from, "sender", "sender");
		
		// The sender unique number comes from sender.code except for TDCommonTransit and
		// TDCommonImport, which keep sender.uniqueNumber.
		if ( !Util.instanceOf(from, "TDCommonTransit") && !Util.instanceOf(from, "TDCommonImport") )
			Util.set(wareConsignment, Util.get(from, "sender.code"), "sender.uniqueNumber");
		else
			Util.set(wareConsignment, Util.get(from, "sender.uniqueNumber"), "sender.uniqueNumber");
		
		Util.set(wareConsignment, Util.get(from, "sender.name"), "sender.name");
		convertCountry(from, wareConsignment, "senderOrgRegCountryCode", "senderCountry");
		
		//Получатель
		setAddress(wareConsignment, from, "recipient", "recipient");
		if ( Util.instanceOf(from, "TDCommonImport") )
			Util.set(wareConsignment, Util.get(from, "recipient.code"), "recipient.code");
		else
			Util.set(wareConsignment, Util.get(from, "recipient.uniqueNumber"), "recipientForeign.uniqueNumber");
				
		Util.set(wareConsignment, Util.get(from, "recipient.name"), "recipient.name");
		convertCountry(from, wareConsignment, "recipientOrgRegCountryCode", "recipientCountry");
		
		//Признак совпадения транспорта транзита
		Util.set(wareConsignment, true, "transitTransportEqualIndicator");

		//Таможенный орган завершения таможенных процедур транзита
		Util.set(wareConsignment, Util.get(from, "deliveryCustomsOffice.code"), "customOffice.code");
		// transitTransportEqualIndicator was set to true just above, which makes tdtsFromEpi read
		// transports from the header transportDetails filled earlier when it later converts such a
		// railway declaration.
		Util.set(wareConsignment, Util.get(from, "deliveryCustomsOffice.name"), "customOffice.name");
		
		//Номер таможенной зоны
		Util.set(wareConsignment, Util.get(from, "deliveryNumberCustomsZone"), "customControlZone");
		
		//Количество документов к декларации
		if ( Util.get(from, "specificationCount") != null)
			Util.set(wareConsignment, ((Short)Util.get(from, "specificationCount")).intValue(), "documentsQuantity");
		//Количество листов в документах
		if ( Util.get(from, "specListCount") != null)
			Util.set(wareConsignment, ((Short)Util.get(from, "specListCount")).intValue(), "documentPageQuantity");
		
		//Страна
		convertCountry(from, wareConsignment, "deliveryOperatorCountry","subjectCountry");
		//Наименование области
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorRegion"), "subjectRegion");
		//Наименование города
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorCity"), "subjectCity");
		//Наименование улицы
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorStreetHouse"), "subjectStreet");
		//Дом
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorHouse"), "subjectHouse");
		//Номер офиса
		Util.set(wareConsignment, Util.get(from, "deliveryOperatorRoom"), "subjectRoom");
		
		//Перегрузки
		Collection<Instance> reloadsFrom = Util.getCollection(from, "TDReloadTransport");
		if (reloadsFrom != null && !reloadsFrom.isEmpty()) {
			
			Collection<Instance> cargoTo = Util.getCollection(wareConsignment, "cargoOperation");
			
			for(Instance reload : reloadsFrom) {
				
				// Reload operations go under the ware consignment, with their own containers and
				// transports.
				Instance cargo = ctx.getTypeFactory().getType("EpiRailwayCargoOperation").newInstance();
				//Порядковый номер
				Util.set(cargo, Util.get(reload, "sortIndex"), "sortIndex");
				//Признак контейнера
				Util.set(cargo, Util.get(reload, "containerIndicator"), "containerIndicator");
				//Таможенный орган перевалки
				Util.set(cargo, Util.get(reload, "reloadCustomsOffice.code"), "customOffice.code");
				Util.set(cargo, Util.get(reload, "reloadCustomsOffice.name"), "customOffice.name");
				//Гос. принадлежность транспорта
				convertCountry(reload, cargo, "ReloadTransportNationality", "country");
				
				
				Collection<Instance> containersFrom = Util.getCollection(reload, "TDReloadContainerNumber");
				if( containersFrom != null && !containersFrom.isEmpty() ) {
					
					Collection<Instance> containersTo = Util.getCollection(cargo, "containers");
					for(Instance containerFrom : containersFrom) {
						
						Instance container = ctx.getTypeFactory().getType("EpiRailwayCargoContainers").newInstance();
						//Порядковый номер
						Util.set(container, Util.get(containerFrom, "sortIndex"), "sortIndex");
						
						// The container identifier must be an Integer and is stored as text; null
						// leaves the number unset.
						if (Util.get(containerFrom, "containerIdentificaror") != null)
							Util.set(container, ((Integer)Util.get(containerFrom, "containerIdentificaror")).toString(), "containerNumber");
						containersTo.add(container);
					}
				}
				
				Collection<Instance> transportsFrom = Util.getCollection(reload, "TDReloadTransportMeans");
				if( transportsFrom != null && !transportsFrom.isEmpty() ) {
					
					Collection<Instance>transportsTo = Util.getCollection(cargo, "transportDetails"); 
					for(Instance transpFrom : transportsFrom) {
						
						Instance transport = ctx.getTypeFactory().getType("EpiRailwayCargoTransportDetails").newInstance();
						//Порядковый номер
						Util.set(transport, Util.get(transpFrom, "sortIndex"), "sortIndex");
						//Идентификатор транспортного средства
						Util.set(transport, Util.get(transpFrom, "transportRecord.transportIdentifier"), "transportDetails.transportIdentifier");
						//Тип транспортного средства
						Util.set(transport, Util.get(transpFrom, "TypeTransportCode.code"), "type.code");
						//Гос. принадлежность
						convertCountry(transpFrom, transport, "transportMeansNationality", "country");
						transportsTo.add(transport);
					}
				}
				cargoTo.add(cargo);
			}
		}
		
		//Гарантии
		Collection<Instance> guaranteesFrom = Util.getCollection(from, "TDGuarantee");
		// Guarantees are copied onto the consignment with the same mapping as in epiFromTd.
		if (guaranteesFrom != null) {
			
			Collection<Instance> guaranteesTo = Util.getCollection(wareConsignment, "guarantees");
			
			for(Instance guaranteeFrom : guaranteesFrom) {
				
				Instance guaranteeTo = ctx.getTypeFactory().getType("EpiGuarantee").newInstance();
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "sortIndex"), "sortIndex");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "measure.code"), "measure.code");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocNumber"), "certificate");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "DocDate"), "dateDoc");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeAmount"), "cost");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "guaranteeUNP"), "subjectCode");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "bank.code"), "bank.code");
				Util.set(guaranteeTo, Util.get(guaranteeFrom, "escortPerson"), "subjectName");
				guaranteesTo.add(guaranteeTo);
			}
		}
		
		//Декларант
		setAddress(wareConsignment, from, "declarant", "declarant");
		Util.set(wareConsignment, Util.get(from, "declarant.code"), "declarant.code");
		Util.set(wareConsignment, Util.get(from, "declarant.name"), "declarant.name");
		Util.set(wareConsignment, Util.get(from, "declarantForeign.uniqueNumber"), "declarantForeign.uniqueNumber");
		convertCountry(from, wareConsignment, "declarantOrgRegCountryCode","declarantCountry");
		
		//Признак совпадения между перевозчиком и декларантом
		Util.set(wareConsignment, true, "carrierDeclarantEqualFlag");
		
			
		// The consignment is added after all its parts are set. carrierDeclarantEqualFlag was set
		// to true just above, so tdtsFromEpi takes sender data from the declarant for such a
		// declaration.
		wareConsignments.add(wareConsignment);
		
		
		//Перевозчик
		setAddress(to, from, "carrier", "carrier");
		// The carrier stays on the header.
		Util.set(to, Util.get(from, "carrier.code"), "carrier.code");
		Util.set(to, Util.get(from, "carrier.name"), "carrier.name");
		Util.set(to, Util.get(from, "carrierForeign.uniqueNumber"), "carrierForeign.uniqueNumber");
		convertCountry(from, to, "carrierOrgRegCountryCode", "carrierCountry");
	
	}
	


	
	/** 
	 * ДТ --> ВДТ
	 * @param vdt - ВДТ
	 * @param dt - ДТ
	 * @param waresDt - коллекция товаров ДТ
	 * @throws Exception
	 */
	private void vdtFromDT(Instance vdt, Instance dt, List<Instance> waresDt) throws Exception{ // конвертация из ДТ в ВДТ
		// DeclData
		defaultSet(vdt);
		// Builds a VDT from a DT and its selected wares. The uniqueKey written by defaultSet
		// supplies the outNumber from its characters 20 to 31, so it must be at least 32
		// characters long or substring throws StringIndexOutOfBoundsException.
		String uniqueKey = (String) Util.get(vdt, "uniqueKey");
		Util.set(vdt, uniqueKey.substring(20, 32), "outNumber");

		// Only an exact DTEDIm40 source type gets ЭД; subtypes and all other types get ОО.
		if (ctx.getTypeFactory().getType("DTEDIm40").equals(dt.getType())) {
			Util.set(vdt,"ЭД","electronicDocumentSign");
		} else {
			Util.set(vdt,"ОО","electronicDocumentSign");
		}
		// DeclarationHeader
		convertDefendantsDeclarationFromDT(vdt, dt, "sender", "sender");

		if (waresDt != null) {
			// totalSheetCount is (n + 1) / 3 + 1 with integer division for n selected wares: 0 or
			// 1 ware gives 1, 2 to 4 give 2, 5 gives 3.
			Util.set(vdt, new Short((short)((waresDt.size()+1) / 3 + 1)), "totalSheetCount");
		} else {
			Util.set(vdt, null, "totalSheetCount");
		}

		// A true flag only sets the flag; null or false sets it to false and copies the recipient.
		if ( (Util.get(dt,"recipientDeclarantEqualFlag") != null) && ( ((Boolean) (Util.get(dt,"recipientDeclarantEqualFlag"))).booleanValue() == true )) {
			Util.set(vdt,true,"recipientDeclarantEqualFlag");
		}
		else {
			Util.set(vdt,false,"recipientDeclarantEqualFlag");
			convertDefendantsDeclarationFromDT(vdt, dt, "recipient", "recipient");
		}
		convertDefendantsDeclarationFromDT(vdt, dt, "declarant", "declarant");
		convertCountry(dt, vdt, "DispatchCountry", "dispatchCountry");
		convertCountry(dt, vdt, "DestinationCountry", "destinationCountry");
		// DeclarationAddit
		convertCurrencyValue(dt, vdt, "currency", "currencyCode");
		convertCost(dt, vdt, "totalCost", "invoiceCost");
		Collection dtWareLocations = (Collection) Util.get(dt,"DTWareLocation");
		// Only the first DT ware location is used; the collection must not be null.
		if (! dtWareLocations.isEmpty()){
			Iterator it = dtWareLocations.iterator();
			if (it.hasNext()){
				Instance dtWareLocation = (Instance) it.next();
				Util.set(vdt, Util.get(dtWareLocation,"informationType.code"), "goodsLocation.code");
				Util.set(vdt,Util.get(dtWareLocation,"customsOffice.code"),"customsOffice.code");
				Util.set(vdt,Util.get(dtWareLocation,"location.licenseNumber"),"location.licenseNumber");
				Util.set(vdt,Util.get(dtWareLocation,"locationName"),"locationName");
			}
		}
		Collection waresVdt;
		short wareIndex = 1;
		if (waresDt != null) {
			waresVdt = (Collection) Util.get(vdt, "wares");
			BigDecimal weigth = new BigDecimal(0);
			for (Instance wareDt: waresDt) {
				Instance wareVdt = ctx.getTypeFactory().getType("VDTWare").newInstance();
				Util.set(wareVdt, Util.get(wareDt,"description"),"description");
				Collection wareDtDescriptions = (Collection) Util.get(wareDt, "DTWareDescription");
				// Description entries keep their sortIndex; the main description is copied without
				// a length limit.
				if (!wareDtDescriptions.isEmpty()) {
					Collection wareVdtDescriptions = (Collection) Util.get(wareVdt, "VDTWareDescription");
					for (Iterator i = wareDtDescriptions.iterator();i.hasNext();) {
						Instance wareDtDescription = (Instance) i.next();
						Instance wareVdtDescription = ctx.getTypeFactory().getType("VDTWareDescription").newInstance();
						Util.set(wareVdtDescription, Util.get(wareDtDescription,"description"),"description");
						Util.set(wareVdtDescription, Util.get(wareDtDescription,"sortIndex"),"sortIndex");
						wareVdtDescriptions.add(wareVdtDescription);
					}
				}
				Collection wareDtGroupInformations = (Collection) Util.get(wareDt, "DTWareGroupInformation");
				if (!wareDtGroupInformations.isEmpty()) {
					Collection wareVdtDescriptions = (Collection) Util.get(wareVdt, "VDTWareGroup");
					// Group entries are renumbered from 1; goodsStandard is cut to 40 characters
					// and each group also receives the ware's nomenclature code.
					Short  sortIndex = 1;
					for (Iterator i = wareDtGroupInformations.iterator();i.hasNext();) {
						Instance wareDtGroupInformation = (Instance) i.next();
						Instance wareVdtGroupInformation = ctx.getTypeFactory().getType("VDTWareGroup").newInstance();
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"description"),"description");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"manufacturer"),"manufacturer");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"tradeMark"),"tradeMarkName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsMark"),"productMarkName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsModel"),"productModelName");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"serialNumber"),"productId");
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsSort"),"productSortName");
						if (Util.get(wareDtGroupInformation,"goodsStandard") != null){
							if (((String) Util.get(wareDtGroupInformation,"goodsStandard")).length() > 40)
								Util.set(wareVdtGroupInformation, ((String) Util.get(wareDtGroupInformation,"goodsStandard")).substring(0,40),"productStandard");
							else Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"goodsStandard"),"productStandard");
						}
						Util.set(wareVdtGroupInformation, Util.get(wareDtGroupInformation,"dateIssue"),"manufactureDate");
						Util.set(wareVdtGroupInformation, Util.get(wareDt,"nomenclature.code"),"nomenclature.code");
						Util.set(wareVdtGroupInformation, sortIndex,"sortIndex");
						wareVdtDescriptions.add(wareVdtGroupInformation);
						sortIndex++;						
					}					
				}
				Collection dtIntellectualPropertys = (Collection) Util.get(wareDt, "DTWareIPO");
				if (!dtIntellectualPropertys.isEmpty()) {
					Collection vdtIntellectualPropertys = (Collection) Util.get(wareVdt, "VDTIntellectualProperty");
					for (Iterator i = dtIntellectualPropertys.iterator();i.hasNext();) {
						Instance dtIntellectualProperty = (Instance) i.next();
						Instance vdtIntellectualProperty = ctx.getTypeFactory().getType("VDTIntellectualProperty").newInstance();
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"ipoRegistryType"),"registryCode");
						convertCountry(dtIntellectualProperty, vdtIntellectualProperty, "ipoCountryCode", "country");
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"ipoRegistrationNumber"),"ipObjectId");
						Util.set(vdtIntellectualProperty, Util.get(dtIntellectualProperty,"sortIndex"),"sortIndex");
						vdtIntellectualPropertys.add(vdtIntellectualProperty);						
					}
				}				
				Util.set(wareVdt, wareIndex++, "wareIndex");
				Util.set(wareVdt, Util.get(wareDt,"nomenclature.code"),"nomenclature.code");
				convertCountry(wareDt, wareVdt, "country", "country");
				// country.short is set from a classifier lookup by code on the current date; when
				// there is no unique match an empty string replaces what convertCountry copied.
				String countryShort = setCountryShortByCode(ctx, (String)Util.get(wareVdt,"country.code"));
				Util.set(wareVdt, countryShort, "country.short");
				Util.set(wareVdt, Util.get(wareDt,"grossWeight"),"grossWeightQuantity");
				Util.set(wareVdt, Util.get(wareDt,"unitAmount"),"goodsMeasure");					
				Util.set(wareVdt, Util.get(wareDt,"unitAdd.code"),"unitAdd.code");
				Util.set(wareVdt, Util.get(wareDt,"unitAdd.short"),"unitAdd.short");
				Util.set(wareVdt, Util.get(wareDt,"invoiceCost"),"valueAmount");

				// The ware currency comes from the VDT header set by convertCurrencyValue above,
				// not from the DT ware.
				Util.set(wareVdt, Util.get(vdt,"currencyCode.code"),"currency.code");
				Util.set(wareVdt, Util.get(vdt,"currencyCode.alpha3"),"currency.alpha3");

				Collection dtPresentedDocs = (Collection) Util.get(wareDt,"DTPresentedDocument");
				if (!dtPresentedDocs.isEmpty()){
					// Presented and preceding documents have their own counters starting at 1 for
					// each ware.
					Short presentedSortIndex = 1;
					Short precedingSortIndex = 1;
					for (Iterator i=dtPresentedDocs.iterator(); i.hasNext();){
						Instance dtPresentedDoc = (Instance) i.next();
						String dts1ContractNumber = (String) Util.get(dtPresentedDoc,"prDocumentNumber");
						String[] docNumbers = null;
						if (dts1ContractNumber != null)
							docNumbers = dts1ContractNumber.split("/");
						// A 09013 document becomes a preceding document named ТРАНЗИТНАЯ
						// ДЕКЛАРАЦИЯ. Its number split on "/" gives the customs code from part 0
						// when at most 8 characters and the document id from part 2 when at most
						// 7, so "12345678/ddMMyy/1234567" fills both. With fewer than three parts,
						// the customs code may be set before the index error is printed.
						if ("09013".equals(Util.get(dtPresentedDoc,"PrDocumentModeCode.code"))){
							Collection vdtPrecedingDocs = (Collection) Util.get(wareVdt,"VDTPrecedingDoc");
							Instance vdtPrecedingDoc = ctx.getTypeFactory().getType("VDTPrecedingDoc").newInstance();							
							Util.set(vdtPrecedingDoc,Util.get(dtPresentedDoc,"PrDocumentModeCode.code"),"docKindCode.code");
							Util.set(vdtPrecedingDoc,"ТРАНЗИТНАЯ ДЕКЛАРАЦИЯ","docName");
							Util.set(vdtPrecedingDoc,Util.get(dtPresentedDoc,"prDocumentDate"),"regNumDate");
							if (docNumbers != null){
								try {
									if (docNumbers[0].length() <= 8)
										Util.set(vdtPrecedingDoc,docNumbers[0],"regNumCustomsCode");
									if (docNumbers[2].length() <= 7)
										Util.set(vdtPrecedingDoc,docNumbers[2],"regNumDocId");
								} catch (Exception e){
									e.printStackTrace();
								}
							}
							Util.set(vdtPrecedingDoc,precedingSortIndex,"sortIndex");
							precedingSortIndex++;
							vdtPrecedingDocs.add(vdtPrecedingDoc);
						}
						else {
							Collection vdtPresentedDocs = (Collection) Util.get(wareVdt,"VDTPresentedDoc");
							Instance vdtPresentedDoc = ctx.getTypeFactory().getType("VDTPresentedDoc").newInstance();							
							Util.set(vdtPresentedDoc,Util.get(dtPresentedDoc,"PrDocumentModeCode.code"),"docKindCode.code");
							Util.set(vdtPresentedDoc,dts1ContractNumber,"docId");
							Util.set(vdtPresentedDoc,Util.get(dtPresentedDoc,"prDocumentDate"),"docCreationDate");
							if(Util.get(dtPresentedDoc,"providingIndicationMark") != null){
								// providingIndicationMark must be an Integer and is stored as its
								// decimal text.
								int presentingCode = (Integer)Util.get(dtPresentedDoc,"providingIndicationMark");
								Util.set(vdtPresentedDoc,Integer.toString(presentingCode),"docPresentingCode");
							}							
							Util.set(vdtPresentedDoc,presentedSortIndex,"sortIndex");
							presentedSortIndex++;
							vdtPresentedDocs.add(vdtPresentedDoc);
						}							
					}
				}
				waresVdt.add(wareVdt);
				// Weights are summed through Double.toString text into a BigDecimal; null weights
				// are skipped.
				if (Util.get(wareDt,"grossWeight") != null)
				weigth = weigth.add(new BigDecimal(((Double)Util.get(wareDt,"grossWeight")).toString()));
			}
			// grossWeight is written as 0.0 when no selected ware has a weight.
			Util.set(vdt, weigth.doubleValue(), "grossWeight");
		}
		// Guarantees map payment way, amount, number, date and sortIndex; the currency is set to a
		// fixed code whatever the DT guarantee holds.
		Collection dtGuarantees = (Collection) Util.get(dt, "DTGuarantee");
		if (!dtGuarantees.isEmpty()) {
			Collection vdtGuarantees = (Collection) Util.get(vdt, "guaranties");
			for (Iterator i = dtGuarantees.iterator();i.hasNext();) {
				Instance dtGuarantee = (Instance) i.next();
				Instance vdtGuarantee = ctx.getTypeFactory().getType("VDTGuarantee").newInstance();

				Util.set(vdtGuarantee, Util.get(dtGuarantee, "PaymentWay.code"), "paymentWay.code");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeAmount"), "amount");
				Util.set(vdtGuarantee, "BYN", "currency.alpha3");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeDocumentNumber"), "docNumber");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "guaranteeDocumentDate"), "docDate");
				Util.set(vdtGuarantee, Util.get(dtGuarantee, "sortIndex"), "sortIndex");

				vdtGuarantees.add(vdtGuarantee);
			}
		}
		Util.set(vdt,Util.get(dt,"fillerDTCertificateNumber.licenseNumber"),"fillerBrokerRegNum.licenseNumber");

		Util.set(vdt,Util.get(dt,"fillerDTContractNumber"),"fillerContractDocId");
		Util.set(vdt,Util.get(dt,"fillerDTContractDate"),"fillerContractDocDate");
		// Filler contacts go from DTContactListFiller to VDTContactListFiller, renumbered from 1.
		convertContactList(dt,vdt,"Filler","DTContactList","VDTContactList");
		Util.set(vdt, Util.get(dt,"filler.surname"), "filler.surname");
		Util.set(vdt, Util.get(dt,"filler.name"), "filler.name");
		Util.set(vdt, Util.get(dt,"filler.middleName"), "filler.middleName");
		Util.set(vdt, Util.get(dt,"filler.position"), "filler.position");
		Util.set(vdt, Util.get(dt,"filler.number"), "filler.number");
		Util.set(vdt, Util.get(dt,"filler.dateOfGrant"), "filler.dateOfGrant");
		Util.set(vdt, Util.get(dt,"filler.prDocNumber"), "filler.prDocNumber");
		Util.set(vdt, Util.get(dt,"filler.prDocDate"), "filler.prDocDate");
		Util.set(vdt, Util.get(dt,"filler.prDocDateOff"), "filler.prDocDateOff");

		// Both customs modes are fixed values, not copied from the DT.
		Util.set(vdt,"40","mainCustomsMode.code");
		Util.set(vdt,"00","precCustomsMode.code");
	}
	
	/**
	 * 
	 * @param vdt - ВДТ
	 * @param dt - ДТ
	 * @param nameTo - имя компонента в ВДТ
	 * @param nameFrom - имя компонента в ДТ
	 */
	private void convertDefendantsDeclarationFromDT(Instance vdt,Instance dt, String nameTo, String nameFrom) { // конвертация фигурантов из модели ДТ в модель ВДТ
		// Copies one participant from a DT into a VDT, DCC1 or DTS2 target. Country fields change
		// suffix from OrgRegCountryCode to OrgRegCountry; for the sender the code comes from
		// uniqueNumber cut to 9 characters, for others from code. Contact lists are copied only
		// for the target names listed below, and the sender's contacts are skipped for DCC1 and
		// DTS2 targets.
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.alpha2"), nameTo+"OrgRegCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.short"), nameTo+"OrgRegCountry.short");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgRegCountryCode.code"), nameTo+"OrgRegCountry.code");
		Util.set(vdt, Util.get(dt, nameFrom+".name"), nameTo+".name");
		if(nameFrom.equals("sender")){
			if (Util.get(dt,nameFrom+".uniqueNumber") != null) {
				String uniqueNumber = (String) Util.get(dt,nameFrom+".uniqueNumber");
				// A 12-character uniqueNumber keeps its first 9 characters; shorter ones are kept
				// whole, and a null one writes nothing.
				Util.set(vdt, uniqueNumber.substring(0,uniqueNumber.length() >= 9 ? 9 : uniqueNumber.length()), nameTo+".code");
			}
		}
		else{
			Util.set(vdt, Util.get(dt, nameFrom+".code"), nameTo+".code");	
		}
		// The plain, IdCard and Branch addresses go through setAddress, whose street mapping
		// depends on the target type.
		setAddress(vdt,dt,nameTo,nameFrom);
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.code"), nameTo+"IdCardRegCountry.code");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.alpha2"), nameTo+"IdCardRegCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCardRegCountry.short"), nameTo+"IdCardRegCountry.short");

		Util.set(vdt, Util.get(dt,nameFrom+"IdentityCard.code"), nameTo+"IdentityCard.code");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.number"), nameTo+"IdCard.number");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.dateOfGrant"), nameTo+"IdCard.dateOfGrant");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.FIO"), nameTo+"IdCard.FIO");
		Util.set(vdt, Util.get(dt,nameFrom+"IdCard.numberRB"), nameTo+"IdCard.numberRB");
		setAddress(vdt,dt,nameTo,nameFrom,"IdCard");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.code"), nameTo+"OrgBranchCountry.code");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.alpha2"), nameTo+"OrgBranchCountry.alpha2");
		Util.set(vdt, Util.get(dt,nameFrom+"OrgBranchCountry.short"), nameTo+"OrgBranchCountry.short");
		// The contact list target depends on the target type name; for other names no contacts are
		// copied.
		if(((vdt.getName().equals("ImportDcc1Declaration")) || (vdt.getName().equals("ElecImportDcc1Declaration"))) && !(nameFrom.equals("sender")))
			convertContactList(dt,vdt,nameFrom,"DTContactList","Dcc1ContactList");
		else if(vdt.getName().equals("ImportDts2Declaration") && !(nameFrom.equals("sender")))
			convertContactList(dt,vdt,nameFrom,"DTContactList","Dts2ContactList");
		else if(vdt.getName().equals("VDTDeclaration"))
			convertContactList(dt,vdt,nameFrom,"DTContactList","VDTContactList");
		Util.set(vdt,Util.get(dt, nameFrom+"Branch.name"),nameTo+"Branch.name");	

		// The branch code follows the same rule as the main code: the sender's branch uniqueNumber
		// is cut to 9 characters, others copy the branch code.
		if(nameFrom.equals("sender")){
			if (Util.get(dt,nameFrom+"Branch.uniqueNumber") != null) {
				String uniqueNumber = (String) Util.get(dt,nameFrom+"Branch.uniqueNumber");
				Util.set(vdt, uniqueNumber.substring(0,uniqueNumber.length() >= 9 ? 9 : uniqueNumber.length()), nameTo+"Branch.code");
			}
		}
		else{
			Util.set(vdt,Util.get(dt,nameFrom+"Branch.code"),nameTo+"Branch.code");	
		}
		setAddress(vdt,dt,nameTo,nameFrom,"Branch");			
	}

	/**
	 * Класс для конвертации деклараций нужного вида в декларации другого вида
	 */


	/**
	 * Конвертация данных о владельце декларации при конвертации ВДТ в ДТ
	 * 
	 * @param to - получаемый компонент
	 * @param from - компонент, из которого конвертируем
	 * @param nameTo - имя получаемого компонента
	 * @param nameFrom - имя компонента, из которого конвертируем
	 */
	private void convertDefendantsDeclarationFromVDT(Instance to, Instance from, String nameTo, String nameFrom) {
		// Страна регистрации организации
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.alpha2"), nameTo + "OrgRegCountryCode.alpha2");
		// Reverse of the DT-to-VDT participant mapping: country fields gain the Code suffix, and
		// the DT sender stores the VDT code as uniqueNumber. ID card series and number are glued
		// with a space into one number of at most 25 characters, and the VDT contacts of the
		// participant go to the matching DT contact list.
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.short"), nameTo + "OrgRegCountryCode.short");
		Util.set(to, Util.get(from, nameFrom + "OrgRegCountry.code"), nameTo + "OrgRegCountryCode.code");

		// Организация
		Util.set(to, Util.get(from, nameFrom + ".name"), nameTo + ".name");
		// Если отправитель (значит поле считается по-другому)
		if ("sender".equals(nameTo)) {
			// For the sender the VDT code goes into uniqueNumber without any cut.
			Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".uniqueNumber");
		} else {
			Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".code");
		}
		setAddress(to, from, nameTo, nameFrom);

		// Страна регистрации документа, удостоверяющего личность
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.code"), nameTo + "IdCardRegCountry.code");
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.alpha2"), nameTo + "IdCardRegCountry.alpha2");
		Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.short"), nameTo + "IdCardRegCountry.short");
		// Документ, удостоверяющий личность
		Util.set(to, Util.get(from, nameFrom + "IdentityCard.code"), nameTo + "IdentityCard.code");
		// Series and number are joined by glueTogether with a space and written with a limit of
		// 25.
		Object seriesNumber = glueTogether(from, nameFrom, " ", "IdCard.series", "IdCard.number");
		Util.setStringFromVDT(to, seriesNumber, nameTo + "IdCard.number", 25);
		Util.set(to, Util.get(from, nameFrom + "IdCard.dateOfGrant"), nameTo + "IdCard.dateOfGrant");
		Util.set(to, Util.get(from, nameFrom + "IdCard.FIO"), nameTo + "IdCard.FIO");
		Util.set(to, Util.get(from, nameFrom + "IdCard.numberRB"), nameTo + "IdCard.numberRB");
		setAddress(to, from, nameTo, nameFrom, "IdCard");
		// Страна регистрации подразделения организации
		Util.setStringFromVDT(to, Util.get(from, nameFrom + "OrgBranchCountry.code"), nameTo + "OrgBranchCountry.code", 120);
		Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.alpha2"), nameTo + "OrgBranchCountry.alpha2");
		Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.short"), nameTo + "OrgBranchCountry.short");
		// Контакты
		convertContactList(from, to, nameFrom, "VDTContactList", "DTContactList");
		// Подразделение организации
		Util.set(to, Util.get(from, nameFrom + "Branch.name"), nameTo + "Branch.name");
		if ("sender".equals(nameTo)) {
			Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.uniqueNumber");
		} else {
			Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.code");
		}
		setAddress(to, from, nameTo, nameFrom, "Branch");
	}

	/**
	 * заполнение полей, относящихся к адресу (при конвертации разных видов)
	 * 
	 * @param nameTo имя получаемого объекта
	 * @param nameFrom имя исходного объекта
	 * @param to экземпляр получаемого объекта
	 * @param from исходный экземпляр
	 */
	private void setAddress(Instance to, Instance from, String nameTo, String nameFrom) {
		// Регион
		Util.set(to, Util.get(from, nameFrom + ".region"), nameTo + ".region");
		// Город
		Util.set(to, Util.get(from, nameFrom + ".city"), nameTo + ".city");

		// Если конвертируем в ВДТ
		if (to.getType().equals(ctx.getTypeFactory().getType("VDTDeclaration"))) {
			// Region and city are always copied. For the street, an exact VDTDeclaration target
			// maps streetHouse to street, a VDT source or subtype maps street back to streetHouse,
			// the listed target names copy streetHouse directly, and any other target gets no
			// street; house and room are copied in every case.
			Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".street");
		} else if (Util.instanceOf(from, "VDTDeclaration")) {// если конвертируем ВДТ в DT
			Util.set(to, Util.get(from, nameFrom + ".street"), nameTo + ".streetHouse");
		} else if (to.getName().equals("ImportDcc1Declaration")
				|| to.getName().equals("ImportDts2Declaration")
				|| to.getName().equals("EpiAutoWareConsignment")
				|| to.getName().equals("EpiAutoDeclaration")
				|| to.getName().equals("EpiRailwayWareConsignment")
				|| to.getName().equals("EpiRailwayDeclaration")
				) {// если получаемый тип один из перечисленных
			Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".streetHouse");
		}
		// Дом
		Util.set(to, Util.get(from, nameFrom + ".house"), nameTo + ".house");
		// Помещение
		Util.set(to, Util.get(from, nameFrom + ".room"), nameTo + ".room");
	}

	/**
	 * заполнение полей, относящихся к адресу (при конвертации разных видов)
	 * 
	 * @param nameTo имя получаемого объекта
	 * @param nameFrom имя исходного объекта
	 * @param to экземпляр получаемого объекта
	 * @param from исходный экземпляр
	 * @param nameAdd добавка к имени типа (например, IdCard или Branch)
	 */
	private void setAddress(Instance to, Instance from, String nameTo, String nameFrom, String nameAdd) {
		// nameAdd is appended to both names, so "IdCard" turns "declarant" into the prefix
		// "declarantIdCard", and the region path becomes "declarantIdCard.region".
		setAddress(to, from, nameTo + nameAdd, nameFrom + nameAdd);
	}

	/**
	 * Конвертация списка контактов (при конвертации ВДТ в ДТ)
	 * 
	 * @param from - компонент, из которого конвертируем
	 * @param to - получаемый компонент
	 * @param typeContact - имя компонента, контакты которого конвертируем
	 * @param fromType - префикс имени исходного списка контактов
	 * @param toType - префикс имени и типа получаемого списка контактов
	 */
	private void convertContactList(Instance from, Instance to, String typeContact, String fromType, String toType) {
		// The first letter of typeContact is made upper case to build both collection names, so
		// "filler" with DTContactList and VDTContactList reads DTContactListFiller and writes
		// VDTContactListFiller; the target collection name is also the type of each new entry.
		// Entries are renumbered from 1. A null or empty typeContact does nothing.
		if (!StringUtil.isNullOrEmpty(typeContact)) {
			typeContact = typeContact.substring(0, 1).toUpperCase() + typeContact.substring(1);

			Collection<Instance> contacts = Util.getCollection(from, fromType + typeContact);
			// The target collection is read before the source null check and must exist whenever
			// the source has contacts.
			Collection<Instance> phones = Util.getCollection(to, toType + typeContact);

			if (contacts != null) {
				Iterator<Instance> iter = contacts.iterator();
				Short sortIndex = 1;
				while (iter.hasNext()) {
					Instance contact = (Instance) iter.next();
					Instance phone = ctx.getTypeFactory().getType(toType + typeContact).newInstance();

					Util.set(phone, Util.get(contact, "code"), "code");
					Util.set(phone, Util.get(contact, "contact"), "contact");
					Util.set(phone, Util.get(contact, "name"), "name");
					Util.set(phone, sortIndex, "sortIndex");
					sortIndex++;
					phones.add(phone);
				}
			}
		}
	}

	/**
	 * Метод по "склеиванию" данных конвертируемой декларации
	 * 
	 * @param from конвертируемая декларация
	 * @param nameFrom имя типа конвертируемой декларации
	 * @param delimiter разделитель между склеиваемыми полями
	 * @param fields поля, которые нужно склеить
	 * @return склеенное значение
	 */
	private Object glueTogether(Instance from, String nameFrom, String delimiter, String... fields) {
		// Appends each non-null field of nameFrom followed by the delimiter, then tests the
		// second-to-last character against \W and, when it matches, drops the last two characters.
		// With no non-null field the empty string is returned.
		StringBuilder glueData = new StringBuilder("");
		int lastIndex = 2;// сколько символов отрезается с конца
		for (String field : fields) {
			String data = (String) Util.get(from, nameFrom + field);
			if (data != null) {
				glueData.append(data).append(delimiter);
			}
		}
		String result = glueData.toString();
		if (!"".equals(result)) {
			String lastSymbol = Character.toString(result.charAt(result.length() - 2)) ;
			Pattern p = Pattern.compile("\\W");
			Matcher m = p.matcher(lastSymbol );

			if (m.matches()) {
				result = result.substring(0, glueData.length() - lastIndex);
			}
		}
		return result;
	}

	/**
	 * Метод по конвертации параметров, соответствующих классификатору кодов стран
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param componentNameFrom имя компонента, считываемого для конвертации
	 * @param componentNameTo имя компонента, задаваемого для конвертации
	 */
	private void convertCountry(Instance from, Instance to, String componentNameFrom, String componentNameTo) {
		// The attribute names of CountryTSClassifier drive the copy, so any attribute added to
		// that type is copied too. Each value is cast to String, so every such attribute must be
		// textual; a null source value is skipped and leaves that target attribute untouched.
		Attribute[] attributes = ctx.getTypeFactory().getType("CountryTSClassifier").getAttributes();
		List<String> countryTSClassifierAttributesName = new ArrayList<>(attributes.length);

		for (Attribute attr : attributes) {
			countryTSClassifierAttributesName.add(attr.getName());
		}

		for (String attrName : countryTSClassifierAttributesName) {
			String pathFrom = componentNameFrom + "." + attrName;
			String pathTo = componentNameTo + "." + attrName;
			String data = (String) Util.get(from, pathFrom);
			if (data == null) {
				continue;
			}
			Util.set(to, Util.get(from, pathFrom), pathTo);
		}
	}

	/**
	 * Метод по конвертации стоимости (double/decimal)
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param propertyNameFrom параметр, считываемый для конвертации
	 * @param propertyNameTo параметр, задаваемый для конвертации
	 */
	private void convertCost(Instance from, Instance to, String propertyNameFrom, String propertyNameTo) {
		// Copies a Double cost through a BigDecimal built from the double; a null source leaves
		// the target untouched.
		Double d = (Double) Util.get(from, propertyNameFrom);
		if (d != null) {
			BigDecimal cost = new BigDecimal(d);
			Util.set(to, cost.doubleValue(), propertyNameTo);
		}
	}

	/**
	 * Метод по конвертации параметров, соответствующих классификатору валют
	 * 
	 * @param from исходный компонент
	 * @param to компонент, в который конвертируем
	 * @param componentNameFrom имя компонента, считываемого для конвертации
	 * @param componentNameTo имя компонента, задаваемого для конвертации
	 */
	private void convertCurrencyValue(Instance from, Instance to, String componentNameFrom, String componentNameTo) {
		// Same scheme as convertCountry, driven by the attribute names of CurrencyClassifier, with
		// the same String cast and null skip.
		Attribute[] attributes = ctx.getTypeFactory().getType("CurrencyClassifier").getAttributes();
		List<String> currencyClassifierAttributesName = new ArrayList<>(attributes.length);

		for (Attribute attr : attributes) {
			currencyClassifierAttributesName.add(attr.getName());
		}

		for (String attrName : currencyClassifierAttributesName) {
			String pathFrom = componentNameFrom + "." + attrName;
			String pathTo = componentNameTo + "." + attrName;
			String data = (String) Util.get(from, pathFrom);
			if (data == null) {
				continue;
			}
			Util.set(to, Util.get(from, pathFrom), pathTo);
		}
	}

	/**
	 * конвертирование гарантий
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom имя множества гарантий из
	 * @param setNameTo имя множества гарантий в
	 * @param guaranteeType тип для добавления гарантии
	 */
	private void convertGuarantees(Instance from, Instance to, String setNameFrom, String setNameTo,
			String guaranteeType) {
		// Creates one guaranteeType entry per source guarantee, with payment way, amount, document
		// number and date; sortIndex is not set here, and a null source set adds nothing.
		Collection<Instance> guaranteesVDT = Util.getCollection(from, setNameFrom);
		Collection<Instance> guaranteesDT = Util.getCollection(to, setNameTo);

		if (guaranteesVDT != null) {
			Iterator<Instance> iter = guaranteesVDT.iterator();
			ctx.getTypeFactory().getType(guaranteeType).getAttributes();
			while (iter.hasNext()) {
				Instance guarantee = (Instance) iter.next();
				Instance guaranteeDT = ctx.getTypeFactory().getType(guaranteeType).newInstance();

				Util.set(guaranteeDT, Util.get(guarantee, "paymentWay.code"), "PaymentWay.code");
				Util.set(guaranteeDT, Util.get(guarantee, "amount"), "guaranteeAmount");
				Util.set(guaranteeDT, Util.get(guarantee, "docNumber"), "guaranteeDocumentNumber");
				Util.set(guaranteeDT, Util.get(guarantee, "docDate"), "guaranteeDocumentDate");

				guaranteesDT.add(guaranteeDT);
			}
		}

	}

	/**
	 * конвертирование кода валюты
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 */
	private void convertCurrencyCode(Instance from, Instance to) {
		// Writes the fixed currency code only when the source has a declaration date; the date's
		// value is not used.
		Date dateCreation = (Date) Util.get(from, "declarationDate");
		if (dateCreation != null) {//если дата создания декларации не нулл.
			Util.set(to, "BYN", "CustCostCurrencyCode.alpha3");
		}
	}

	/**
	 * конвертирование места нахождения товара
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom имя исходного множества
	 * @param setNameTo имя множества мест нахождения товара
	 * @param goodsPlaceType тип для добавления места нахождения товара
	 */
	private void convertGoodsPlace(Instance from, Instance to, String setNameFrom, String setNameTo,
			String goodsPlaceType) {
		// Always adds one location entry to the target set, limiting the customs office to 8
		// characters and the license number to 15, even when all source fields are null.
		Collection<Instance> goodsPlacesDT = Util.getCollection(to, setNameTo);
		Instance goodsPlaceDT = ctx.getTypeFactory().getType(goodsPlaceType).newInstance();

		Util.set(goodsPlaceDT, Util.get(from, "goodsLocation.code"), "informationType.code");
		Util.setStringFromVDT(goodsPlaceDT, Util.get(from, "customsOffice.code"), "customsOffice.code", 8);
		Util.setStringFromVDT(goodsPlaceDT, Util.get(from, "location.licenseNumber"), "location.licenseNumber", 15);
		Util.set(goodsPlaceDT, Util.get(from, "locationName"), "locationName");
		goodsPlacesDT.add(goodsPlaceDT);
	}

	/**
	 * конвертирование данных о таможенных представителях
	 * 
	 * @param from компонент из которого конвертируем
	 * @param to компонент в который конвертируем
	 * @param setNameFrom не используется
	 * @param setNameTo не используется
	 * @param goodsPlaceType не используется
	 */

	private void customRepresentative(Instance from, Instance to, String setNameFrom, String setNameTo,
			String goodsPlaceType) {

		// Copies filler data from a VDT to a DT. Series and number are glued with no delimiter
		// into filler.number with a limit of 25, and contacts go to DTContactListFiller.
		Util.set(to, Util.get(from, "fillerBrokerRegNum.licenseNumber"), "fillerDTCertificateNumber.licenseNumber");
		Util.set(to, Util.get(from, "fillerContractDocId"), "fillerDTContractNumber");
		Util.set(to, Util.get(from, "fillerContractDocDate"), "fillerDTContractDate");
		convertContactList(from, to, "filler", "VDTContactList", "DTContactList");
		Util.set(to, Util.get(from, "filler.surname"), "filler.surname");
		Util.set(to, Util.get(from, "filler.name"), "filler.name");
		Util.set(to, Util.get(from, "filler.middleName"), "filler.middleName");
		Util.set(to, Util.get(from, "filler.position"), "filler.position");
		Util.set(to, Util.get(from, "fillerSignDoc.code"), "fillerIdentityCard.code");
		Util.setStringFromVDT(to, glueTogether(from, "filler", "", ".series", ".number"), "filler.number",
				25);
		Util.set(to, Util.get(from, "filler.dateOfGrant"), "filler.dateOfGrant");
		Util.set(to, Util.get(from, "filler.prDocNumber"), "filler.prDocNumber");
		Util.set(to, Util.get(from, "filler.prDocDate"), "filler.prDocDate");
		Util.set(to, Util.get(from, "filler.prDocDateOff"), "filler.prDocDateOff");
	}

	/**
	 * конвертирование данных о результатах интеллектуальной деятельности
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества объектов интеллектуальной собственности
	 * @param setNameDT имя получаемого множества объектов интеллектуальной собственности
	 * @param intellectualPropertyType тип для добавления объекта интеллектуальной собственности
	 */

	private void convertIntellectualProperty(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT, String intellectualPropertyType) {

		// Entries are renumbered from 1 in source order; registry code and object id move to
		// ipoRegistryType and ipoRegistrationNumber, and the country goes through convertCountry.
		Collection<Instance> intellectualPropVDT = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> intellectualPropDT = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (intellectualPropVDT != null) {
			for (Instance intelPropVDT : intellectualPropVDT) {
				Instance intelPropDT = ctx.getTypeFactory().getType(intellectualPropertyType).newInstance();
				Util.set(intelPropDT, Util.get(intelPropVDT, "registryCode"), "ipoRegistryType");
				convertCountry(intelPropVDT, intelPropDT, "country", "ipoCountryCode");
				Util.set(intelPropDT, Util.get(intelPropVDT, "ipObjectId"), "ipoRegistrationNumber");
				Util.set(intelPropDT, sortIndex, "sortIndex");
				sortIndex++;
				intellectualPropDT.add(intelPropDT);
			}
		}
	}

	/**
	 * конвертирование данных о группах товаров
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества групп товаров
	 * @param setNameDT имя получаемого множества групп товаров
	 * @param wareGroupType тип для добавления группы товаров
	 */
	private void convertWareGroup(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT,
			String wareGroupType) {
		// Entries are renumbered from 1; text fields get limits of 150 for manufacturer and
		// trademark and 50 for mark, model and sort, while description, serial number, standard
		// and date are copied without a limit.
		Collection<Instance> wareGroupVDTCol = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> wareGroupDTCol = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (wareGroupVDTCol != null) {
			for (Instance wareGroupVDT : wareGroupVDTCol) {
				Instance wareGroupDT = ctx.getTypeFactory().getType(wareGroupType).newInstance();

				Util.set(wareGroupDT, Util.get(wareGroupVDT, "description"), "description");
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "manufacturer"), "manufacturer", 150);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "tradeMarkName"), "tradeMark", 150);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productMarkName"), "goodsMark", 50);
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productModelName"), "goodsModel", 50);
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "productId"), "serialNumber");
				Util.setStringFromVDT(wareGroupDT, Util.get(wareGroupVDT, "productSortName"), "goodsSort", 50);
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "productStandard"), "goodsStandard");
				Util.set(wareGroupDT, Util.get(wareGroupVDT, "manufactureDate"), "dateIssue");
				Util.set(wareGroupDT, sortIndex, "sortIndex");
				sortIndex++;
				wareGroupDTCol.add(wareGroupDT);
			}
		}
	}

	/**
	 * конвертирование предоставляемых документов
	 * 
	 * @param wareVDT товар, из которого конвертируем
	 * @param wareDT товар, в который конвертируем
	 * @param setNameVDT имя исходного множества документов
	 * @param setNameDT имя получаемого множества документов
	 * @param presDocType тип для добавления документа
	 */
	private void convertPresentedDocs(Instance wareVDT, Instance wareDT, String setNameVDT, String setNameDT, String presDocType) {
		// Each VDT document becomes a DT presented document numbered from 1; the kind code is
		// limited to 5 characters and the name to 250. docPresentingCode is parsed as an integer;
		// text that does not parse is printed to standard error and the mark stays unset.
		Collection<Instance> presDocsVDTCol = Util.getCollection(wareVDT, setNameVDT);
		Collection<Instance> presDocsDTCol = Util.getCollection(wareDT, setNameDT);
		Short sortIndex = 1;

		if (presDocsVDTCol != null) {
			for (Instance presDocVDT : presDocsVDTCol) {
				Instance presDocDT = ctx.getTypeFactory().getType(presDocType).newInstance();

				Util.setStringFromVDT(presDocDT, Util.get(presDocVDT, "docKindCode.code"), "PrDocumentModeCode.code", 5);
				Util.setStringFromVDT(presDocDT, Util.get(presDocVDT, "docName"), "prDocumentName", 250);
				Util.set(presDocDT, Util.get(presDocVDT, "docId"), "prDocumentNumber");
				Util.set(presDocDT, Util.get(presDocVDT, "docCreationDate"), "prDocumentDate");
				Util.set(presDocDT, Util.get(presDocVDT, "docStartDate"), "prDocumentDateOn");
				Util.set(presDocDT, Util.get(presDocVDT, "docEndDate"), "prDocumentDateOff");
				Util.set(presDocDT, Util.get(presDocVDT, "docEndDate"), "prDocumentDateOff");
				String indicationMark = (String) Util.get(presDocVDT, "docPresentingCode");
				if (indicationMark != null) {
					try {
						Integer mark = Integer.parseInt(indicationMark);
						Util.set(presDocDT, mark, "providingIndicationMark");
					} catch (NumberFormatException e) {
						System.err.print(e);
					}
				}
				Util.set(presDocDT, sortIndex, "sortIndex");
				sortIndex++;
				presDocsDTCol.add(presDocDT);
			}
		}
	}



    // Преобразование предшествующих документов из ВДТ в ГТД
    private void convertPrecendingDocs(Instance wareVDT, Instance wareDT, Instance from, String setNameVDT,
            String setNameDT, String preceDocType) {
        // Сбор приложенных документов
    	Collection<Instance> preceDocsVDTCol = Util.getCollection(wareVDT, setNameVDT);   // ВДТ PrecedingDocument
        // Always adds one preceding document with sortIndex 1 and mode 09037, named after the
        // source regNumA or a fixed text. VDT preceding documents of kind 09013 are then added as
        // DT presented documents, numbered after those already on the ware: with two present, the
        // first new one gets 3.
        Collection<Instance> preceDocsDTCol = Util.getCollection(wareDT, setNameDT);
        Collection<Instance> presDocsDTCol = Util.getCollection(wareDT, "DTPresentedDocument");
        // Создание заголовка таблицы 2 - ПП - "Номер ЗВТ"
        Short sortIndex = (short)1;
        Instance preceDocDT = ctx.getTypeFactory().getType(preceDocType).newInstance();
        if (Util.get(from, "regNumA") != null) {
        	Util.set(preceDocDT, Util.get(from, "regNumA"), "precedingDocumentName");
        } else {
            Util.set(preceDocDT, "Рег. номер ЗВТ", "precedingDocumentName");
        }
        Util.set(preceDocDT, "09037", "modeCode.code");
        Util.set(preceDocDT, sortIndex, "sortIndex");
        preceDocsDTCol.add(preceDocDT);         
        // Создание строк связанных документов таблицы 3 - ИПРД
        Integer sortIndexPresDocs= presDocsDTCol.size()+1;  // если в таблице 3 уже существуют остальные виды документов
        if (preceDocsVDTCol!=null) {
            for (Instance preceDocVDT : preceDocsVDTCol) {
                // расщепление номера документа
                String splitDocNum = vdtSplitDocNum(preceDocVDT);
            	// The split number is built for every VDT document, but only 09013 documents use
            	// it, with the number limited to 50 characters.
            	if ("09013".equals(Util.get(preceDocVDT, "docKindCode.code"))) {
                    Instance presDocDT = ctx.getTypeFactory().getType("DTPresentedDocument").newInstance();
                    Util.setStringFromVDT(presDocDT, Util.get(preceDocVDT, "docKindCode.code"), "PrDocumentModeCode.code", 5);
                    Util.setStringFromVDT(presDocDT, Util.get(preceDocVDT, "docName"), "prDocumentName", 250);
                    Util.setStringFromVDT(presDocDT, splitDocNum, "prDocumentNumber", 50);
                    Util.set(presDocDT, Util.get(preceDocVDT, "regNumDate"), "prDocumentDate");
                    // providingIndicationMark starts at 0 for these added documents.
                    Util.set(presDocDT, 0, "providingIndicationMark"); // изначально 0
                    Util.set(presDocDT, sortIndexPresDocs.shortValue(), "sortIndex");
                    sortIndexPresDocs++;
                    presDocsDTCol.add(presDocDT);
            	}
            }
        }
    }
    // Расщепление номера декларации ВДТ
    private String vdtSplitDocNum(Instance preceDocVDT) {
        // Joins customs code, ddMMyy date and document id with "/", a slash written only after a
        // present part, then appends EPIId with no separator. With all parts present the result is
        // CODE/ddMMyy/ID; a missing date gives CODE/ID, and nothing present gives an empty string.
        StringBuilder sb = new StringBuilder();
        // код таможни /
    	String s1 = (String)Util.get(preceDocVDT, "regNumCustomsCode");
    	if (s1 != null) {
            sb.append(s1).append("/");
        }
        // дата регистрации декларации /
        String s2 = getDate((Date)Util.get(preceDocVDT, "regNumDate"));
        if (s2 != null) {
            sb.append(s2).append("/");
        }
        // номер документа
        String s3 = (String)Util.get(preceDocVDT, "regNumDocId");
        if (s3 != null) {
        	sb.append(s3);
        }
        // код ЭПИ
        String s4 = (String)Util.get(preceDocVDT, "EPIId");
        if (s4 != null) {
        	sb.append(s4);
        }
        return sb.toString();
    }
    // дата в формате "ddMMyy"
    private String getDate(Date date) {
        // Formats a date as ddMMyy with a new formatter on each call; null in gives null out.
        String result = null;
        if (date != null) {
            SimpleDateFormat newDateFormat = new SimpleDateFormat("ddMMyy");
        	result = newDateFormat.format(date);
        }
        return result;
    }

    // Переброска данных между сведениями о лице, обязавшемся уплатить таможенные платежи, и сведениями о декларанте
    private void convertDefendantsDeclaration(Instance to, Instance from, String nameFrom, String nameTo) {
        // адрес
        Util.set(to, Util.get(from, nameFrom + ".name"), nameTo + ".name");
        // Copies one participant block field by field under the same suffixes, so it fits types
        // whose attribute names match after the prefix. Null source values are handed to Util.set
        // too, unlike convertCountry, which skips them.
        Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".code");
        Util.set(to, Util.get(from, nameFrom + ".postalCode"), nameTo + ".postalCode");
        Util.set(to, Util.get(from, nameFrom + ".region"), nameTo + ".region");
        Util.set(to, Util.get(from, nameFrom + ".city"), nameTo + ".city");
        Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".streetHouse");
        Util.set(to, Util.get(from, nameFrom + ".house"), nameTo + ".house");
        Util.set(to, Util.get(from, nameFrom + ".room"), nameTo + ".room");
        // OrgRegCountry - страна регистрации организации
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.alpha2"), nameTo + "OrgRegCountryCode.alpha2");
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.short"), nameTo + "OrgRegCountryCode.short");
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.code"), nameTo + "OrgRegCountryCode.code");
        // IdCard - сведения из документа, удостоверяющего личность
        Util.set(to, Util.get(from, nameFrom + "IdentityCard.code"), nameTo + "IdentityCard.code");
        Util.set(to, Util.get(from, nameFrom + "IdCard.number"), nameTo + "IdCard.number");
        Util.set(to, Util.get(from, nameFrom + "IdCard.numberRB"), nameTo + "IdCard.numberRB");
        Util.set(to, Util.get(from, nameFrom + "IdCard.dateOfGrant"), nameTo + "IdCard.dateOfGrant");
        Util.set(to, Util.get(from, nameFrom + "IdCard.FIO"), nameTo + "IdCard.FIO");
        Util.set(to, Util.get(from, nameFrom + "IdCard.postalCode"), nameTo + "IdCard.postalCode");
        Util.set(to, Util.get(from, nameFrom + "IdCard.region"), nameTo + "IdCard.region");
        Util.set(to, Util.get(from, nameFrom + "IdCard.city"), nameTo + "IdCard.city");
        Util.set(to, Util.get(from, nameFrom + "IdCard.streetHouse"), nameTo + "IdCard.streetHouse");
        // IdCardRegCountry - страна регистрации
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.code"), nameTo + "IdCardRegCountry.code");
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.alpha2"), nameTo + "IdCardRegCountry.alpha2");
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.short"), nameTo + "IdCardRegCountry.short");
        // Branch - филиал
        Util.set(to, Util.get(from, nameFrom + "Branch.name"), nameTo + "Branch.name");
        Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.code");
        Util.set(to, Util.get(from, nameFrom + "Branch.postalCode"), nameTo + "Branch.postalCode");
        Util.set(to, Util.get(from, nameFrom + "Branch.region"), nameTo + "Branch.region");
        Util.set(to, Util.get(from, nameFrom + "Branch.city"), nameTo + "Branch.city");
        Util.set(to, Util.get(from, nameFrom + "Branch.streetHouse"), nameTo + "Branch.streetHouse");
        // OrgBranchCountry - страна филиала
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.code"), nameTo + "OrgBranchCountry.code");
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.alpha2"), nameTo + "OrgBranchCountry.alpha2");
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.short"), nameTo + "OrgBranchCountry.short");
    }


    
    /**
     * Completes a DCC1 target from a DT: key, user, settings and DCC1 number, today as
     * CurrencyDate, delivery terms, filler card, recipient, sender and declarant, invoice
     * documents of all source wares without duplicates, delivery customs from the selected wares,
     * and per-ware costs when rate and ratio are non-zero. Unlike most converters it does not set
     * the current date through defaultSet.
     */
    private void dcc1(Instance to, Instance from, String idxList) throws Exception{        
        SetUniqueKey.set(to);
        SetUserID.set(to, this.user.getInstance());
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetDcc1Number.set(to, map);
        Util.set(to, Util.getCurrentDate(), "CurrencyDate");
        // declarationDate comes from the source's default currency date and also drives the
        // default currency.
        Date declarationDate = CurrencyUtil.getDefaultCurrencyDate(from);
        Util.set(to, declarationDate, "declarationDate");
        if (Util.isEmptyOrNull(to, "CurrencyCode.alpha3"))
            SetDefaultCurrency.set(to, declarationDate);
        // Delivery terms are added only when the target type has a Dcc1DeliveryTerms attribute and
        // the source has a terms code; one entry is made, with sortIndex 1.
        if (Util.isAvailable(to.getType(),"Dcc1DeliveryTerms") && Util.get(from,"deliveryTerms.code") != null) {
            Collection<Instance> deliveryTerms = (Collection<Instance>)Util.get(to, "Dcc1DeliveryTerms");
            PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1DeliveryTerms");
            Instance in = (Instance)pt.newInstance();
            Short sortIndex = Short.valueOf((short)1);
            Util.set(in, Util.get(from, "deliveryTerms.code"), "deliveryTerms.code");
            Util.set(in, Util.get(from, "deliveryPlace"), "DeliveryPlace");
            Util.set(in, sortIndex, "sortIndex");
            deliveryTerms.add(in);
        } 
        
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
        String fillerIdentityCardCode = (String)Util.get(from, "fillerIdentityCard.code");
        if (fillerIdentityCardCode != null) {
            Util.set(to, fillerIdentityCardCode, "fillerIdentityCard.code");            
            // The card name comes from a DocTypeRBClassifier lookup on the current date; when
            // there is no unique match the name is an empty string.
            Util.set(to, setFillerIdentyCardCode(this.ctx, fillerIdentityCardCode), "fillerIdentityCard.name");
        }
        Util.set(to, Util.get(from, "filler.number"), "filler.number");      

        // Under ИМ with both recipient and payer equal to the declarant, declarant fields fill the
        // recipient; any other case, including null flags, copies the DT recipient.
        if ("ИМ".equals(Util.get(from, "customsProcedure"))) {
            if (Util.get(from, "recipientDeclarantEqualFlag") != null && Util.get(from, "payerDeclarantEqualFlag") != null) {
                if (((Boolean)Util.get(from, "recipientDeclarantEqualFlag")).booleanValue() && ((Boolean)Util.get(from, "payerDeclarantEqualFlag")).booleanValue()) {
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "recipientOrgRegCountryCode.code");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "recipientOrgRegCountryCode.alpha2");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), "recipientOrgRegCountryCode.short");
                    Util.set(to, Util.get(from, "declarant.code"), "recipient.code");
                    Util.set(to, Util.get(from, "declarant.name"), "recipient.name");
                    Util.set(to, Util.get(from, "declarant.postalCode"), "recipient.postalCode");
                    Util.set(to, Util.get(from, "declarant.region"), "recipient.region");
                    Util.set(to, Util.get(from, "declarant.city"), "recipient.city");
                    Util.set(to, Util.get(from, "declarant.streetHouse"), "recipient.streetHouse");
                    Util.set(to, Util.get(from, "declarant.house"), "recipient.house");
                    Util.set(to, Util.get(from, "declarant.room"), "recipient.room");
                } else
                    convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
            } else {
                convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
            } 
        } else {            		
            convertDefendantsDeclarationFromDT(to, from, "recipient", "recipient");
        }
        // The same rule applies to the sender under ЭК, using senderDeclarantEqualFlag with
        // payerDeclarantEqualFlag.
        if ("ЭК".equals(Util.get(from, "customsProcedure"))) {
            if (Util.get(from, "senderDeclarantEqualFlag") != null && Util.get(from, "payerDeclarantEqualFlag") != null) {
                if (((Boolean)Util.get(from, "senderDeclarantEqualFlag")).booleanValue() && ((Boolean)Util.get(from, "payerDeclarantEqualFlag")).booleanValue()) {
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.code"), "senderOrgRegCountryCode.code");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.alpha2"), "senderOrgRegCountryCode.alpha2");
                    Util.set(to, Util.get(from, "declarantOrgRegCountryCode.short"), "senderOrgRegCountryCode.short");
                    Util.set(to, Util.get(from, "declarant.code"), "sender.code");
                    Util.set(to, Util.get(from, "declarant.name"), "sender.name");
                    Util.set(to, Util.get(from, "declarant.postalCode"), "sender.postalCode");
                    Util.set(to, Util.get(from, "declarant.region"), "sender.region");
                    Util.set(to, Util.get(from, "declarant.city"), "sender.city");
                    Util.set(to, Util.get(from, "declarant.streetHouse"), "sender.streetHouse");
                    Util.set(to, Util.get(from, "declarant.house"), "sender.house");
                    Util.set(to, Util.get(from, "declarant.room"), "sender.room");
                } else
                    convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
            } else {
                convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
            } 
        }  else {
            convertDefendantsDeclarationFromDT(to, from, "sender", "sender");
        } 
        convertDefendantsDeclarationFromDT(to, from, "declarant", "declarant");
        Collection<Instance> wares = (Collection<Instance>)Util.get(from, "wares");
        // set4 tracks 04021 documents for Dcc1InvoiceDocuments numbered from 1; set5 tracks 03012
        // documents for Dcc1InvoiceDocuments1 numbered from 2; set5a lets a single 03011 document
        // take slot 1 of that second collection.
        List<String> set4 = new LinkedList<String>();
        List<String> set5 = new LinkedList<String>();
        List<String> set5a = new LinkedList<String>();
        Short sortIndex4 = Short.valueOf((short)1);
        Short sortIndex5 = Short.valueOf((short)2);
        Collection<Instance> dcc1g4 = (Collection<Instance>)Util.get(to, "Dcc1InvoiceDocuments");
        Collection<Instance> dcc1g5 = (Collection<Instance>)Util.get(to, "Dcc1InvoiceDocuments1");
        for (Instance w : wares) {
            Collection<Instance> docs = (Collection<Instance>)Util.get(w, "DTPresentedDocument");
            for (Instance d : docs){
                String code = (String)Util.get(d, "PrDocumentModeCode.code");
                String number = (String)Util.get(d, "prDocumentNumber");
                Date dateOf = (Date)Util.get(d, "prDocumentDate");
                if (dateOf != null) {
                    // The key is the number, four tildes and Date.toString, so the same number
                    // with different dates counts twice; a null number still forms a key,
                    // beginning with the text "null".
                    number = number+"~~~~"+dateOf.toString();
                }
                if ("04021".equals(code) && !set4.contains(number)){
                    set4.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, sortIndex4, "sortIndex");
                    sortIndex4 = Short.valueOf((short)(sortIndex4.shortValue()+1));
                    dcc1g4.add(in);
                }
                // Only the first 03011 document across all wares is added; later ones are ignored
                // even when their numbers differ.
                if ("03011".equals(code) && set5a.isEmpty()){
                    set5a.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments1");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, Short.valueOf((short)1), "sortIndex");
                    dcc1g5.add(in);
                }                
                if ("03012".equals(code) && !set5.contains(number)){
                    set5.add(number);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "Dcc1InvoiceDocuments1");
                    Instance in = (Instance)pt.newInstance();
                    Util.set(in, code, "PrDocumentModeCode.code");
                    Util.set(in, Util.get(d, "prDocumentNumber"), "PrDocumentNumber");
                    Util.set(in, Util.get(d, "prDocumentDate"), "PrDocumentDate");
                    Util.set(in, sortIndex5, "sortIndex");
                    sortIndex5 = Short.valueOf((short)(sortIndex5.shortValue()+1));
                    dcc1g5.add(in);
                }
            }
        }
                  

        // Delivery customs come from the selected wares of the raw "wind" text.
        defineDeliveryCustoms(to, from, idxList);
        
        BigDecimal currencyRate = Util.getBigDecimal(from, "currencyExchange.currency");
        BigDecimal currencyRatio = Util.getBigDecimal(from, "currencyRatio");
        
        BigDecimal currencyRateUSD = Util.getBigDecimal(from, "currencyExchangeUSD.currency");
        
        // Costs are recomputed only when rate and ratio are both non-null and non-zero, and then
        // for every target ware.
        if (!MathUtil.isNullOrZero(currencyRate) && !MathUtil.isNullOrZero(currencyRatio)) {
        	Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");        	
        	for (Instance wareTo : waresTo) {
        		BigDecimal invoiceCost = Util.getBigDecimal(wareTo, "invoiceCost");
        		// contractCost is invoiceCost × rate ÷ ratio, rounded half up to the source's
        		// default scale; 1000 × 3.2 ÷ 100 gives 32. The invoice cost is read from the
        		// target ware, as the copy left it.
        		BigDecimal contractCost = invoiceCost.multiply(currencyRate).divide(currencyRatio, CurrencyUtil.getDefaultCurrencyScale(from), BigDecimal.ROUND_HALF_UP);        		
        		Util.set(wareTo, contractCost.doubleValue(), "contractCost");
        		Util.set(wareTo, contractCost.doubleValue(), "totalRubCost");
        		
        		BigDecimal transportationCost = Util.getBigDecimal(wareTo, "transportationCost");
        		BigDecimal insuranceCost = Util.getBigDecimal(wareTo, "insuranceCost");
        		BigDecimal shipmentCost = Util.getBigDecimal(wareTo, "shipmentCost");
        		// totalBCost adds transport, insurance and shipment costs of the target ware;
        		// customsRubCost is contractCost plus that sum, so 32 plus costs of 500 gives 532.
        		BigDecimal totalBCost = transportationCost.add(insuranceCost).add(shipmentCost);
        		Util.set(wareTo, totalBCost.doubleValue(), "totalBCost");
        		BigDecimal customsRubCost = contractCost.add(totalBCost);
        		Util.set(wareTo, customsRubCost.doubleValue(), "customsRubCost");
        		
        		if (!MathUtil.isNullOrZero(currencyRateUSD)) {
    	    		// customsContractCost divides by the USD rate to two decimals, half up: 532 ÷
    	    		// 3.2 gives 166.25. A null or zero USD rate leaves it unset.
    	    		BigDecimal customsContractCost = customsRubCost.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
    	    		Util.set(wareTo, customsContractCost.doubleValue(), "customsContractCost");
    			}
        	}        	
        }
        convertContactList(from, to, "filler", "DTContactList", "Dcc1ContactList");
    }
    
    /**
     * Sets only key, user, settings and the DCC2 number; no date, participant or ware data is
     * touched.
     */
    private void dcc2(Instance to) throws Exception{
        SetUniqueKey.set(to);
        SetUserID.set(to, this.user.getInstance());
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetDcc2Number.set(to, map);
    }
        
    
    /**
     * Completes an FCCP target for the selected wares: corrected customs and statistical cost per
     * ware, header cost adjusted by the sum of the changes, payment types, a carried 1010 payment,
     * header and correction codes that depend on uKTS, and finally the cost method.
     */
    private void fccp(Instance to, Instance from, String idxList, String uKTS) throws Exception {
        defaultSet(to);       
        
        SetSettings.set(ctx.getTypeFactory(), this.user.getInstance(), this.request);
        @SuppressWarnings("unchecked")
        Map<String, String>  map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");        
        SetFccpNumber.set(to, map);
        
        // The selection is parsed again from the raw "wind" text, as in process.
        List<String> selectedWares = parseRange(idxList);
        Set<Short> set = collect(selectedWares);

        Collection<Instance> wares = (Collection<Instance>)Util.get(from, "wares");
        Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");

        // A target ware is consumed each time a selected source ware is met, so the two must match
        // one to one in the same order.
        Iterator<Instance> it = waresTo.iterator();
        
        BigDecimal delta = BigDecimal.ZERO;
        
        for (Instance w : wares) {
            if (set.contains(Util.get(w, "wareIndex"))) {
            	Instance wareTo = it.next();
                
                if ("1".equals(uKTS)) {
                	// With uKTS "1" the source statistic cost is kept in dtStatisticCostAdd before
                	// any recalculation.
                	Util.set(wareTo, Util.get(w, "statisticCost"), "dtStatisticCostAdd");
                }
            	if (isFill(w)) {
            		String fieldName = findSameUnit(w);
            		Double quantity = (Double)Util.get(w, fieldName);
            		
            		// A null or zero quantity skips the rest of the loop body for this ware,
            		// including the payment type copy below.
            		if (quantity == null || new Double(0).equals(quantity)) {
            			continue;
            		}
            		// res1 is corrected cost × corrected rate rounded half up to a whole number,
            		// and res is res1 × quantity ÷ corrected quantity rounded the same way: 100.5
            		// × 3 = 301.5 → 302, then 302 × 5 ÷ 10 = 151.
            		BigDecimal res1 = (new BigDecimal(((Double)Util.get(w, "corAssessedCost.cost")).doubleValue()*((Double)Util.get(w, "corCurrencyExchange.currency")).doubleValue())).setScale(0, BigDecimal.ROUND_HALF_UP);
                    BigDecimal res= (new BigDecimal(res1.doubleValue()*quantity.doubleValue()/((Double)Util.get(w, "corAssessedQuantity")).doubleValue())).setScale(0, BigDecimal.ROUND_HALF_UP);
                    // delta collects res minus the old customCost of each ware; a ware without an
                    // old cost leaves delta unchanged.
                    if (Util.get(w, "customCost") != null) {
                        delta = delta.add(res.subtract(new BigDecimal(new StringBuilder().append(Util.get(w, "customCost")).toString())));
                    }
                    
                    Util.set(wareTo, res.doubleValue(), "customCost");
                    
                    if (Util.get(from, "currencyExchangeUSD.currency") != null && !(new Double(0)).equals(Util.get(from, "currencyExchangeUSD.currency"))) {
                    	// statisticCost is res ÷ USD rate, two decimals half up: 151 ÷ 3.2 =
                    	// 47.1875 → 47.19.
                    	BigDecimal g46= (new BigDecimal(res.doubleValue()/((Double)Util.get(from, "currencyExchangeUSD.currency")).doubleValue())).setScale(2, BigDecimal.ROUND_HALF_UP);
                    	Util.set(wareTo, g46.doubleValue(), "statisticCost");
            		}
            	}
            	Collection<Instance> payments = (Collection<Instance>)Util.get(w, "payments");
            	Collection<Instance> paymentsTo = (Collection<Instance>)Util.get(wareTo, "payments");
            	Iterator<Instance> pIt = payments.iterator();
                Iterator<Instance> pItTo = paymentsTo.iterator();
            	// Payments are paired by position and stop at the shorter list; only specificType
            	// is copied.
            	while (pIt.hasNext() && pItTo.hasNext()) {
            		Util.set(pItTo.next(), Util.get(pIt.next(), "specificType"), "specificType");
            	}
            }
        }
        // The header customCost becomes the source header cost plus delta; for 1000 with one ware
        // going from 200 to 151 it becomes 951. Without a source header cost nothing is written.
        if (Util.get(from, "customCost") != null)
            Util.set(to, delta.add(new BigDecimal(new StringBuilder().append(Util.get(from, "customCost")).toString())).doubleValue(), "customCost");
        
        // The first 1010 payment of an unselected first ware is carried over to the first target ware
        if (wares.iterator().hasNext() && !set.contains(Util.get(wares.iterator().next(), "wareIndex")) && waresTo.size() > 0) {
        	Instance firstWare = wares.iterator().next();
            Instance firstWareTo = waresTo.iterator().next();
            
            Collection<Instance> payments = (Collection<Instance>)Util.get(firstWare, "payments");
            for (Instance pay : payments) {
            	String modeCode = (String)Util.get(pay, "mode.code");
            	if (modeCode != null && modeCode.equals("1010")) {
	            	Collection<Instance> paymentsTo = (Collection<Instance>)Util.get(firstWareTo, "payments");
	            	// The new payment points to its ware and declaration and takes the source
	            	// paymentSum as beforeSum.
	            	Instance pay1010 = ctx.getTypeFactory().getType("TcFccpPayment").newInstance();
	            	Util.set(pay1010, firstWareTo, "ware");
	            	Util.set(pay1010, to, "declaration");
	            	Util.set(pay1010, Util.get(pay, "mode.code"), "mode.code");
	            	Util.set(pay1010, Util.get(pay, "featureCode.code"), "featureCode.code");
	            	Util.set(pay1010, Util.get(pay, "paymentSum"), "beforeSum");
	            	
	            	// The ware's payments are replaced by a new list with the 1010 entry first and
	            	// the existing payments after it; only the first 1010 payment is carried.
	            	Collection<Instance> paymentsToRes = new ArrayList<Instance>();
	            	paymentsToRes.add(pay1010);
	            	paymentsToRes.addAll(paymentsTo);
	            	Util.set(firstWareTo, paymentsToRes, "payments");
	            	pay1010.store();
	            	break;
            	}
            }
        }
        
        // selectedWares counts the strings from parseRange, so "3-5" counts as three. With uKTS
        // "0" and exactly one index the header costs are cleared.
        if ("0".equals(uKTS) && selectedWares.size() == 1) {
        	Util.set(to, null, "customCost");
            Util.set(to, null, "dtCustomCost");
        } else if ("1".equals(uKTS)) {
        	Util.set(to, null, "customCost");
            Util.set(to, null, "dtCustomCost");
            Util.set(to, "0", "printPayments");
            // With uKTS "1" the source header cost is kept in dtCustomCostAdd only when more than
            // one target ware exists.
            if (waresTo.size() > 1) {
            	Util.set(to, Util.get(from, "customCost"), "dtCustomCostAdd");
            }
        }        
        
        // The two correction sets differ in reason 4, final code, cost method and statistic cost;
        // any other uKTS value leaves the wares untouched.
        for (Instance wareTo : waresTo) {
        	if ("0".equals(uKTS)) {
        		Util.set(wareTo, "1", "correction.code");
        		Util.set(wareTo, "0", "correctionReason1.code");
        		Util.set(wareTo, "0", "correctionReason2.code");
        		Util.set(wareTo, "0", "correctionReason3.code");
        		Util.set(wareTo, "9", "correctionReason4.code");
        		Util.set(wareTo, "3", "correctionFinal.code");
        	} else if ("1".equals(uKTS)) {
        		Util.set(wareTo, "1", "correction.code");
        		Util.set(wareTo, "0", "correctionReason1.code");
        		Util.set(wareTo, "0", "correctionReason2.code");
        		Util.set(wareTo, "0", "correctionReason3.code");
        		Util.set(wareTo, "0", "correctionReason4.code");
        		Util.set(wareTo, "1", "correctionFinal.code");
        		Util.set(wareTo, "0", "costMethod.code");
        		Util.set(wareTo, null, "statisticCost");
        	}
        }
        
                
        // FccpSetCostMethod runs last, after every cost and correction field is set.
        FccpSetCostMethod.set(to);        
    }     





	/**
	 * Completes a DTS-2 target from a DT. The String parameter rule hides the static ConvertRule
	 * field here; it holds the "method" request text, and "6" selects cost derivation from customs
	 * cost. Steps: key, user, settings, dates and currency; delivery terms; participants; sorted
	 * invoice documents; filler data; per selected ware section 1, 5 and 2 costs; then delivery
	 * customs and contacts.
	 */
	private void dts2(Instance in_dts2, Instance in_basis, String rule, String idxList) throws Exception {

		// Установка uniqueKey
		SetUniqueKey.set(in_dts2);
		// установка userId
		SetUserID.set(in_dts2, this.user.getInstance());		
		// установка settings
		SetSettings.set(ctx.getTypeFactory(), user.getInstance(),  request);
		
		//Установка currencyDate
		Util.set(in_dts2, Util.getCurrentDate(), "CurrencyDate");
		
		//Установка Даты валюты по умолчанию
		Date currencyDate = CurrencyUtil.getDefaultCurrencyDate(in_basis);
		// declarationDate is the source's default currency date, while CurrencyDate is today.
		Util.set(in_dts2, currencyDate, "declarationDate");
		
		//Установка валюты по умолчанию
		if (Util.isEmptyOrNull(in_dts2, "CurrencyCode.alpha3")) {			
			SetDefaultCurrency.set(in_dts2, currencyDate);
		}

		// условия поставки
		if (Util.isAvailable(in_dts2.getType(), "deliveryTerms") && Util.get(in_basis, "deliveryTerms.code") != null) {
			@SuppressWarnings("unchecked")
			Collection<Instance> deliveryTerms = (Collection<Instance>) Util.get(in_dts2, "deliveryTerms");
			PredictableType ctDeliveryTerms = (PredictableType) Util.getAttributeType(in_dts2.getType(), "deliveryTerms");
			Instance in = ctDeliveryTerms.newInstance();
			Short sortIndex = 1;
			Util.set(in, Util.get(in_basis, "deliveryTerms.code"), "deliveryTerms.code");
			Util.set(in, Util.get(in_basis, "deliveryPlace"), "DeliveryPlace");
			Util.set(in, sortIndex, "sortIndex");
			deliveryTerms.add(in);
		}
		
		// Сведения о физ.лице, заполнившем ДТ - вставляем сведения о физ.лице, заполнившем ДТС-2
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
		Util.set(in_dts2, Util.get(in_basis, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
		
		// вставка получателя и отправителя из декларанта или декларант и получатель (отправитель) - по признаку равенства полей
		if ("\u0418\u041c".equals(Util.get(in_basis, "customsProcedure"))) {
			if (Util.get(in_basis, "recipientDeclarantEqualFlag") != null
					&& Util.get(in_basis, "payerDeclarantEqualFlag") != null) {
				// The casts unbox both flags, which the check above has shown to be non-null.
				if ((boolean) Util.get(in_basis, "recipientDeclarantEqualFlag")
						&& (boolean) Util.get(in_basis, "payerDeclarantEqualFlag")) {
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.code"), "recipientOrgRegCountryCode.code");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.alpha2"), "recipientOrgRegCountryCode.alpha2");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.short"), "recipientOrgRegCountryCode.short");
					// адрес декларанта
					Util.set(in_dts2, Util.get(in_basis, "declarant.code"), "recipient.code");
					Util.set(in_dts2, Util.get(in_basis, "declarant.name"), "recipient.name");
					Util.set(in_dts2, Util.get(in_basis, "declarant.postalCode"), "recipient.postalCode");
					Util.set(in_dts2, Util.get(in_basis, "declarant.region"), "recipient.region");
					Util.set(in_dts2, Util.get(in_basis, "declarant.city"), "recipient.city");
					Util.set(in_dts2, Util.get(in_basis, "declarant.streetHouse"), "recipient.streetHouse");
					Util.set(in_dts2, Util.get(in_basis, "declarant.house"), "recipient.house");
					Util.set(in_dts2, Util.get(in_basis, "declarant.room"), "recipient.room");
				} else {
					convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
				}
			} else {
				convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
			}
		} else {
			convertDefendantsDeclarationFromDT(in_dts2, in_basis, "recipient", "recipient");
		}

		
		// The same rule applies to the sender for the second escaped procedure value, using
		// senderDeclarantEqualFlag.
		if ("\u042d\u041a".equals(Util.get(in_basis, "customsProcedure"))) {
			if(Util.get(in_basis, "senderDeclarantEqualFlag") != null
					&& Util.get(in_basis, "payerDeclarantEqualFlag") != null) {
				if((boolean) Util.get(in_basis, "senderDeclarantEqualFlag")
						&& (boolean) Util.get(in_basis, "payerDeclarantEqualFlag")){
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.code"), "senderOrgRegCountryCode.code");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.alpha2"), "senderOrgRegCountryCode.alpha2");
					Util.set(in_dts2, Util.get(in_basis, "declarantOrgRegCountryCode.short"), "senderOrgRegCountryCode.short");
					// адрес декларанта
					Util.set(in_dts2, Util.get(in_basis, "declarant.code"), "sender.code");
					Util.set(in_dts2, Util.get(in_basis, "declarant.name"), "sender.name");
					Util.set(in_dts2, Util.get(in_basis, "declarant.postalCode"), "sender.postalCode");
					Util.set(in_dts2, Util.get(in_basis, "declarant.region"), "sender.region");
					Util.set(in_dts2, Util.get(in_basis, "declarant.city"), "sender.city");
					Util.set(in_dts2, Util.get(in_basis, "declarant.streetHouse"), "sender.streetHouse");
					Util.set(in_dts2, Util.get(in_basis, "declarant.house"), "sender.house");
					Util.set(in_dts2, Util.get(in_basis, "declarant.room"), "sender.room");
				} else {
					convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
				}
			} else {
				convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
			}
		} else {
			convertDefendantsDeclarationFromDT(in_dts2, in_basis, "sender", "sender");
		}
		
		convertDefendantsDeclarationFromDT(in_dts2, in_basis, "declarant", "declarant");

		// собираем из декларации документы товаров и вписываем их в Основные и Дополнительные счета
		Collection<Instance> colSrc = (Collection<Instance>) Util.get(in_basis, "wares");
		
		PredictableType ctInvoiceDocuments = (PredictableType) Util.getAttributeType(in_dts2.getType(), "invoiceDocuments");
		PredictableType ctInvoiceDocuments2 = (PredictableType) Util.getAttributeType(in_dts2.getType(), "invoiceDocuments2");
		Collection<Instance> colDocumentsInvoice = (Collection<Instance>)Util.get(in_dts2, "invoiceDocuments");
		Collection<Instance> colDocumentsInvoice2 = (Collection<Instance>)Util.get(in_dts2, "invoiceDocuments2");
		List<String> listInvoice = new LinkedList<String>();
		List<String> listInvoice2 = new LinkedList<String>();
		for(Instance wares : colSrc) {
			Collection<Instance> colDocuments = (Collection<Instance>) Util.get(wares, "DTPresentedDocument");
			for(Instance documents : colDocuments) {
				String prDocumentModeCode = (String) Util.get(documents, "PrDocumentModeCode.code");
				if (prDocumentModeCode == null) {
					continue;
				}				
				// The dedup key is code, number and Date.toString joined; the same document on
				// several wares is listed once in each target list.
				String key = prDocumentModeCode + (String) Util.get(documents, "prDocumentNumber");
				Date prDocumentDate = (Date) Util.get(documents, "prDocumentDate");
				if (prDocumentDate != null) {
					key += prDocumentDate.toString();
				}				
				// String.contains on the joined text makes this a substring test, so the three
				// listed codes match, as does any code that is a substring of that text.
				if ("03011,03012,04021".contains(prDocumentModeCode) && !listInvoice.contains(key)) {
					listInvoice.add(key);
					Instance doc = ctInvoiceDocuments.newInstance();
					Util.set(doc, prDocumentModeCode, "PrDocumentModeCode.code");
					Util.set(doc, Util.get(documents,"prDocumentNumber"), "PrDocumentNumber");
					Util.set(doc, Util.get(documents,"prDocumentDate"), "PrDocumentDate");
					colDocumentsInvoice.add(doc);
				}
				// The second list uses the same substring test against the single code 09017.
				if ("09017".contains(prDocumentModeCode) && !listInvoice2.contains(key)) {
					listInvoice2.add(key);
					Instance doc = ctInvoiceDocuments2.newInstance();
					Util.set(doc, prDocumentModeCode, "PrDocumentModeCode.code");
					Util.set(doc, Util.get(documents,"prDocumentNumber"), "PrDocumentNumber");
					Util.set(doc, Util.get(documents,"prDocumentDate"), "PrDocumentDate");
					colDocumentsInvoice2.add(doc);
				}				
			}
		}
		// Both lists are sorted by code, then number, written back in that order and renumbered
		// from 1.
		String[] sortField = {"PrDocumentModeCode.code", "prDocumentNumber"};
		Comparator comparator = new AscInstanceComparator(sortField);
		List listInvoiceDocuments = new ArrayList(colDocumentsInvoice);
        Collections.sort(listInvoiceDocuments, comparator);        
        colDocumentsInvoice.clear();
        colDocumentsInvoice.addAll(listInvoiceDocuments);        	  
		short cntSortIndex = 0;
		for(Instance documentsInvoice : colDocumentsInvoice) {
			Util.set(documentsInvoice, new Short(++cntSortIndex), "sortIndex");
		}

		List listInvoiceDocuments2 = new ArrayList(colDocumentsInvoice2);
        Collections.sort(listInvoiceDocuments2, comparator);        
        colDocumentsInvoice2.clear();
        colDocumentsInvoice2.addAll(listInvoiceDocuments2);        	  
		cntSortIndex = 0;
		for(Instance documentsInvoice : colDocumentsInvoice2) {
			Util.set(documentsInvoice, new Short(++cntSortIndex), "sortIndex");
		}

		// вставляем сведения о физ.лице, заполнившем ДТС-2
				String fillerIdentityCardCode = (String) Util.get(in_basis, "fillerIdentityCard.code");
				if (fillerIdentityCardCode != null) {
					Util.set(in_dts2, fillerIdentityCardCode, "fillerIdentityCard.code");
					Util.set(in_dts2, setFillerIdentyCardCode(ctx, fillerIdentityCardCode), "fillerIdentityCard.name");
				}
				Util.set(in_dts2, Util.get(in_basis, "filler.number"), "filler.number");
		
		
		// курсы валют
		BigDecimal currencyRate = Util.getBigDecimal(in_basis, "currencyExchange.currency");
		BigDecimal currencyRatio = Util.getBigDecimal(in_basis, "currencyRatio");
		String currencyCode = (String) Util.get(in_basis, "currency.code");
		BigDecimal currencyRateUSD = Util.getBigDecimal(in_basis, "currencyExchangeUSD.currency");

		// The selection is parsed from the raw text for this loop and again inside
		// defineDeliveryCustoms.
		List<String> listIdx = parseRange(idxList);
		Set<Short> setIdx = collect(listIdx);
		Collection<Instance> colIn = (Collection<Instance>) Util.get(in_basis, "wares");
		Collection<Instance> colOut = (Collection<Instance>) Util.get(in_dts2, "wares");
		// A target ware is consumed for each selected source ware, so both must match one to one
		// in order.
		Iterator<Instance> iterOut = colOut.iterator();
		// Цикл по товарам в исходном объекте
		for (Instance inst : colIn) {
			// Если товар в исходном объекте не выбран - пропускаем
			if (!setIdx.contains(Util.get(inst, "wareIndex"))) {
				continue;
			}
						
			// Перейти к следующему товару в ДТС2
			Instance inst_out = iterOut.next();
			
			// Инвойсная цена
			BigDecimal iPrice = Util.getBigDecimal(inst, "invoiceCost");
			// Таможенная стоимость
			BigDecimal cPrice = Util.getBigDecimal(inst, "customCost");
			
			// Section 1 and section 5 costs are computed only with a non-zero rate and ratio.
			if (!MathUtil.isNullOrZero(currencyRate) && !MathUtil.isNullOrZero(currencyRatio)) {
				BigDecimal contractCost;
				// With rule "6" the invoice cost is derived back from the customs cost at the
				// scale of the currency code: 320 × 100 ÷ 3.2 = 10000. Contract, total and customs
				// costs equal the customs cost, and costs 14 to 16 are cleared.
				if("6".equals(rule)) {
					// Сумма 13 гр. выбранных товаров = Таможенная стоимость * «Курс валют к (АНУ/1ДТ)»/курс выбранной валюты
					contractCost = cPrice.multiply(currencyRatio).divide(currencyRate, CurrencyUtil.getCurrencyScale(currencyCode), BigDecimal.ROUND_HALF_UP);
					// «Инвойсная (контрактная) цена» = Сумма 13 гр. выбранных товаров
					Util.set(inst_out, contractCost.doubleValue(), "invoiceCost");

					// графа 13
					Util.set(inst_out, cPrice.doubleValue(), "contractCost");
					// Общая сумма, определ. на основе контрактной цены
					Util.set(inst_out, cPrice.doubleValue(), "totalRubCost");
					// графа 14
					Util.set(inst_out, null, "transportationCost");
					// графа 15
					Util.set(inst_out, null, "insuranceCost");
					// графа 16
					Util.set(inst_out, null, "shipmentCost");
					// Таможенная стоимость в руб
					Util.set(inst_out, cPrice.doubleValue(), "customsRubCost");
									
					//Таможенная стоимость в вал
					if (!MathUtil.isNullOrZero(currencyRateUSD)) {
						// Таможенная стоимость в валюте = Таможенная стоимость в руб/курс валюты для 18 гр
						contractCost = cPrice.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
						// The currency customs cost is the customs cost divided by the USD rate,
						// to two decimals half up.
						Util.set(inst_out, contractCost.doubleValue(), "customsContractCost");
					}
				} else {
					
					// Сумма 13 гр. выбранных товаров = «Инвойсная (контрактная) цена» * курс выбранной валюты/ «Курс валют АНУ», 
					contractCost = iPrice.multiply(currencyRate).divide(currencyRatio, CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
					// графа 13
					Util.set(inst_out, contractCost.doubleValue(), "contractCost");
					// Общая сумма, определ. на основе контрактной цены
					Util.set(inst_out, contractCost.doubleValue(), "totalRubCost");

					// Затраты на перевозку
					BigDecimal g14 = Util.getBigDecimal(inst_out, "transportationCost");
					// Затраты на страхование
					BigDecimal g15 = Util.getBigDecimal(inst_out, "insuranceCost");
					// Затраты на погрузку и выгрузку
					BigDecimal g16 = Util.getBigDecimal(inst_out, "shipmentCost");
					// Сумма затрат гр.14 - 16
					BigDecimal totalBCost = g14.add(g15).add(g16);
					// Otherwise contractCost is invoice × rate ÷ ratio at the default scale, and
					// customsRubCost adds the transport, insurance and shipment costs already on
					// the target ware: 32 with costs of 500 gives 532.
					Util.set(inst_out, totalBCost.doubleValue(), "totalBCost");
					// Таможенная стоимость в руб = Общая сумма, определ. на основе контрактной цены + затраты гр.14 - 16
					BigDecimal rubResult=contractCost.add(totalBCost);
					Util.set(inst_out, rubResult.doubleValue(), "customsRubCost");
					//Таможенная стоимость в вал
					if (!MathUtil.isNullOrZero(currencyRateUSD)) {
						// A null or zero USD rate leaves the currency cost unset.
						BigDecimal contractCost1 = rubResult.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, contractCost1.doubleValue(), "customsContractCost");
					}
				}
							
				//Таможенная стоимость в руб по 5 разделу = графа 14 + графа 15 + графа 16
				BigDecimal m5g14 = Util.getBigDecimal(inst_out, "m5g14");
				// The section 5 customs cost is the sum of m5g14 to m5g16 read from the target
				// ware.
				BigDecimal m5g15 = Util.getBigDecimal(inst_out, "m5g15");
				BigDecimal m5g16 = Util.getBigDecimal(inst_out, "m5g16");
				BigDecimal m5customsRubCost = m5g14.add(m5g15).add(m5g16);
				Util.set(inst_out, m5customsRubCost.doubleValue(), "m5customsRubCost");
				//Таможенная стоимость в вал по 5 разделу
				if (!MathUtil.isNullOrZero(currencyRateUSD)) {
					BigDecimal m5customsContractCost = m5customsRubCost.divide(currencyRateUSD, 2, BigDecimal.ROUND_HALF_UP);
					Util.set(inst_out, m5customsContractCost.doubleValue(), "m5customsContractCost");
				}
			}

			// скорректированная таможенная стоимость по 2 разделу
			if(isFill(inst)){
				// Section 2 needs every corrected field (isFill); findSameUnit picks the quantity
				// field whose unit matches the corrected unit.
				String nameUnit = findSameUnit(inst);
				Double fUnit = (Double) Util.get(inst, nameUnit);
				
				// Если количество в доп. единицах измерения заполнено и не равно нулю
				if (fUnit != null && !new Double(0d).equals(fUnit)) {
					// Скорректированная исчисленная величина таможенной стоимости = КорекТаможСтоимости * КорКурсВалюты
					BigDecimal g11 = new BigDecimal(((Double) Util.get(inst, "corAssessedCost.cost"))
							* ((Double) Util.get(inst, "corCurrencyExchange.currency"))).setScale(CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
					// m2g11 is corrected cost × corrected rate, rounded half up to the default
					// scale.
					Util.set(inst_out, g11.doubleValue(), "m2g11");
					
					// Quantities 17a and 17b with their units are written only when the found
					// quantity differs from the corrected quantity; otherwise the target keeps
					// whatever it had.
					if (!fUnit.equals(Util.get(inst, "corAssessedQuantity"))) {
						Util.set(inst_out, Util.get(inst, "corAssessedQuantity"), "m2g17a");
						Util.set(inst_out, fUnit, "m2g17b");
						
						Util.set(inst_out, Util.get(inst, "corUnit.code"), "m2g17aUnit.code");
						Util.set(inst_out, Util.get(inst, "corUnit.short"), "m2g17aUnit.short");
						
						// если не найдена единица измерения для количества товара в доп.единицах изм - ничего не заполняем
						if (!"".equals(findUnit(nameUnit))) {
							// если в доп.единице измерения поле "net" (объем или масса нетто) - "кг" заполняется всегда
							if ("net".equals(findUnit(nameUnit))) {
								// For netWeight, findUnit returns "net" and the unit is fixed to
								// the code and short name pair 166 and КГ; other fields copy code
								// and short of their own unit.
								Util.set(inst_out, "166", "m2g17bUnit.code");
								Util.set(inst_out, "КГ", "m2g17bUnit.short");
							} else {
								Util.set(inst_out, Util.get(inst, findUnit(nameUnit) + ".code"), "m2g17bUnit.code");
								Util.set(inst_out, Util.get(inst, findUnit(nameUnit) + ".short"), "m2g17bUnit.short");
							}
						}
					}
					
					// Сумма исчисленных сборов за таможенное оформление
					BigDecimal g13 = BigDecimal.ZERO;
					String[] fields13 = {"m2g12a", "m2g12b", "m2g12v", "m2g12g", "m2g12d"};
					// sumProperties never returns null, so the null checks below always pass.
					g13 = sumProperties(fields13, inst_out);
					
					// Сумма исчисленных таможенных пошлин, налогов, специальных, антидемпинговых, компенсационных пошлин, пеней
					BigDecimal g15 = BigDecimal.ZERO;
					String[] fields = {"m2g14a", "m2g14b", "m2g14v", "m2g14g", "m2g14d"};
					g15 = sumProperties(fields, inst_out);
					
					if (g13 != null) {
						g11 = g11.subtract(g13);
					}
					// m2g16 is m2g11 minus the five m2g12 fields plus the five m2g14 fields: 1000
					// − 50 + 200 = 1150.
					if (g15 != null) {
						g11 = g11.add(g15);
					}				
					// Общая сумма, подлежащая уплате в рублях = Скорректированная исчисленная величина таможенной стоимости + Сумма исчисленных таможенных пошлин, налогов, специальных, антидемпинговых, компенсационных пошлин, пеней - Сумма исчисленных сборов за таможенное оформление
					Util.set(inst_out, g11.doubleValue(), "m2g16");
					
					// With both quantities set and non-zero, m2customsRubCost is m2g16 × 17b ÷
					// 17a: 1150 × 4 ÷ 10 = 460. With both null it equals m2g16; with only one set
					// it stays unset.
					if (Util.get(inst_out, "m2g17a") != null && !new Double(0d).equals(Util.get(inst_out, "m2g17a")) &&
						Util.get(inst_out, "m2g17b") != null && !new Double(0d).equals(Util.get(inst_out, "m2g17b")) && Util.get(inst_out, "m2g16") != null) {
						// Таможенная стоимость в рублях = графа 16 * графа 17b / графа 17a
						BigDecimal m2customsRubCost = new BigDecimal(((Double) Util.get(inst_out, "m2g16")) * ((Double) Util.get(inst_out, "m2g17b")) /
								((Double) Util.get(inst_out, "m2g17a"))).setScale(CurrencyUtil.getDefaultCurrencyScale(in_basis), BigDecimal.ROUND_HALF_UP);
						Util.set(inst_out, m2customsRubCost.doubleValue(), "m2customsRubCost");
					} else {
						if(Util.get(inst_out, "m2g17a") == null && Util.get(inst_out, "m2g17b") == null && Util.get(inst_out, "m2g16") != null) {
							// Таможенная стоимость в рублях = графа 16 (если данные по графам 17a и 17b отсутствуют)
							Util.set(inst_out, Util.get(inst_out, "m2g16"), "m2customsRubCost");
						}
					}
					
					// The USD rate here is read from the DTS-2 target, while section 1 reads it
					// from the source.
					if (Util.get(in_dts2, "currencyExchangeUSD.currency") != null && !"".equals(Util.get(in_dts2, "currencyExchangeUSD.currency")) &&
							Util.get(inst_out, "m2customsRubCost") != null && !"".equals(Util.get(inst_out, "m2customsRubCost"))) {
						// Таможенная стоимость в валюте = Таможенная стоимость в рублях / Курс валюты для гр.18
						BigDecimal m2customsContrCost = new BigDecimal(((Double) Util.get(inst_out, "m2customsRubCost")) /
								((Double) Util.get(in_dts2, "currencyExchangeUSD.currency"))).setScale(2, BigDecimal.ROUND_HALF_UP);
						// Rounded to two decimals, half up.
						Util.set(inst_out, m2customsContrCost.doubleValue(), "m2customsContractCost");
					}					
				}
			}
		}

		// определение таможни доставки по выбранным товарам
		defineDeliveryCustoms(in_dts2, in_basis, idxList);
		
		// контакты лица, заполнившего декларацию
		convertContactList(in_basis, in_dts2, "filler", "DTContactList", "Dts2ContactList");
	}


    /**
     * Fills a UT target instance from the source instance
     *
     * @param to      target instance
     * @param from    source instance
     * @param idxList selected ware indexes
     * @throws Exception
     */
    private void ut(Instance to, Instance from, String idxList) throws Exception {
        // Completes a UT target: defaults, settings and registration number, clearing of declarant
        // data that does not fit the target kind, then for each selected ware the car data, the
        // engine volume as quantity, and net weight divided by 1000 as excise quantity.
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        SetRegistrationNumber.set(to, map);

        // очистка данных декларанта, не относящихся к ФЛ или ЮЛ
        if (Util.instanceOf(to, "DTUSFL") || Util.instanceOf(to, "DTEDUSFL")) {
            // For DTUSFL and DTEDUSFL targets the declarant's organisation, branch and country
            // fields are cleared.
            Util.set(to, (String) null, "declarant.name");
            Util.set(to, (String) null, "declarant.code");
            Util.set(to, (String) null, "declarant.postalCode");
            Util.set(to, (String) null, "declarant.region");
            Util.set(to, (String) null, "declarant.city");
            Util.set(to, (String) null, "declarant.streetHouse");

            Util.set(to, (String) null, "declarantOrgRegCountryCode.alpha2");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.short");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.code");


            Util.set(to, (String) null, "declarantBranch.name");
            Util.set(to, (String) null, "declarantBranch.code");
            Util.set(to, (String) null, "declarantBranch.postalCode");
            Util.set(to, (String) null, "declarantBranch.region");
            Util.set(to, (String) null, "declarantBranch.city");
            Util.set(to, (String) null, "declarantBranch.streetHouse");


            Util.set(to, (String) null, "declarantOrgBranchCountry.alpha2");
            Util.set(to, (String) null, "declarantOrgBranchCountry.short");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.code");
        } else if (Util.instanceOf(to, "DTUSUL") || Util.instanceOf(to, "DTEDUSUL")) {
            // For DTUSUL and DTEDUSUL targets only the identity card fields are cleared.
            Util.set(to, (String) null, "declarantIdentityCard.code");

            Util.set(to, (String) null, "declarantIdCard.number");
            Util.set(to, (String) null, "declarantIdCard.dateOfGrant");
            Util.set(to, (String) null, "declarantIdCard.FIO");
            Util.set(to, (String) null, "declarantIdCard.numberRB");
            Util.set(to, (String) null, "declarantIdCard.postalCode");
            Util.set(to, (String) null, "declarantIdCard.region");
            Util.set(to, (String) null, "declarantIdCard.city");
            Util.set(to, (String) null, "declarantIdCard.streetHouse");

            Util.set(to, (String) null, "declarantIdCardRegCountry.alpha2");
            Util.set(to, (String) null, "declarantIdCardRegCountry.short");
            Util.set(to, (String) null, "declarantIdCardRegCountry.code");
        }

        List<String> selectedWares = parseRange(idxList);
        Set<Short> set = collect(selectedWares);

        Collection<Instance> waresFrom = Util.get(from, "wares");
        Collection<Instance> waresTo = Util.get(to, "wares");
        // A target ware is consumed for each selected source ware, so both must match one to one
        // in order.
        Iterator<Instance> it = waresTo.iterator();
        for (Instance w : waresFrom)
            if (set.contains(Util.get(w, "wareIndex"))) {
                Instance wareTo = it.next();

                Collection<Instance> autoInfo = Util.get(w, "DTAutoInfo");
                // Only the first DTAutoInfo entry is used.
                if (autoInfo != null && autoInfo.size() > 0) {
                    Instance auto = autoInfo.iterator().next();

                    Util.set(wareTo, Util.get(auto, "model"), "utAutoModel");
                    Util.set(wareTo, Util.get(auto, "originalModel"), "utAutoMark");
                    Util.set(wareTo, Util.get(auto, "vin"), "utAutoVin");

                    // объём двигателя: из сведений об авто, иначе из первого количества в единице "111"
                    Double engineVolume = null;
                    // EngineVolumeQuanity must be an Integer; without it, the first of quantity,
                    // exciseQuantity, dueQuantity and unitAmount whose unit code is 111 is used,
                    // checked in that order.
                    Integer engineVolumeInt = (Integer) Util.get(auto, "EngineVolumeQuanity");
                    if (engineVolumeInt != null) {
                        engineVolume = engineVolumeInt.doubleValue();
                    } else if ("111".equals(Util.get(w, "unit.code"))) {
                        engineVolume = (Double) Util.get(w, "quantity");
                    } else if ("111".equals(Util.get(w, "unitExcise.code"))) {
                        engineVolume = (Double) Util.get(w, "exciseQuantity");
                    } else if ("111".equals(Util.get(w, "unitDue.code"))) {
                        engineVolume = (Double) Util.get(w, "dueQuantity");
                    } else if ("111".equals(Util.get(w, "unitAdd.code"))) {
                        engineVolume = (Double) Util.get(w, "unitAmount");
                    }

                    // A found volume replaces the target quantity and its unit with the code 111
                    // and short name СМ3; otherwise the quantity is left alone.
                    if (engineVolume != null) {
                        Util.set(wareTo, engineVolume, "quantity");
                        Util.set(wareTo, "111", "unit.code");
                        Util.set(wareTo, "СМ3", "unit.short");
                    }
                }

                Double weight = (Double) Util.get(w, "netWeight");
                if (weight != null) {
                    // Dividing by 1000 always gives a finite decimal, so divide needs no rounding
                    // mode: 1250.5 becomes 1.2505, written with unit code 117.
                    BigDecimal fullWeight = BigDecimal.valueOf(weight).divide(new BigDecimal("1000"));
                    Util.set(wareTo, fullWeight.doubleValue(), "exciseQuantity");
                    Util.set(wareTo, "117", "unitExcise.code");
                    Util.set(wareTo, "ТПМ", "unitExcise.short");
                }
            }
    }

    /**
     * Fills a KDT target instance from the source instance
     *
     * @param to        target instance
     * @param from      source instance
     * @param idxList   selected ware indexes
     * @param iidDocs   selected calculation detail ids
     * @param convertGB "1" to convert calculation details and ware payments
     */
    private void kdt(Instance to, Instance from, String idxList, String iidDocs, String convertGB) throws Exception {
        // Completes a KDT target. Selected calculation detail ids come from "iidDocs", which may
        // hold negative numbers, and ware indexes from "wind". Details are merged by payment code,
        // and each selected detail adds a reversing and a new payment document; with convertGB
        // "1", ware payment sums become beforeSum. The rate date comes from regNumA, and DT
        // sources also get their delay payment codes listed.
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        List<String> selectedDocs = parseRangeSigned(iidDocs);
        // collectLong drops tokens that are not whole numbers, keeping negatives.
        Set<Long> set = collectLong(selectedDocs);

        Date declarationDate = Util.get(to, "declarationDate");

        if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3"))
            SetDefaultCurrency.set(to, declarationDate);

        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");

        Util.set(to, Util.get(from, "filler.dateOfGrantOff"), "filler.dateOfGrantOff");
        Util.set(to, Util.get(from, "declarantRegistrationNumber"), "declarantRegistrationNumber");

        Util.set(to, Util.get(from, "declarantUeoCountry.alpha2"), "declarantUeoCountry.alpha2");
        Util.set(to, Util.get(from, "declarantUeoCountry.short"), "declarantUeoCountry.short");
        Util.set(to, Util.get(from, "declarantUeoCountry.code"), "declarantUeoCountry.code");

        // Details are processed when any id is selected or convertGB is "1"; otherwise the target
        // keeps what the copy gave it.
        if (set.size() > 0 || "1".equals(convertGB)) {
            Collection<Instance> cdFrom = Util.get(from, "calculationDetalis");
            Collection<Instance> cdTo = Util.get(to, "calculationDetalis");

            List<String> codeSet = new LinkedList<String>();
            Short sortIndex = (short) 1;

            for (Instance inFrom : cdFrom) {
                String code = Util.get(inFrom, "payment.code");
                if (code != null && !code.equals("")) {
                    Instance inTo = null;
                    // A code seen before is merged: the matching target entry is found by
                    // scanning, and sum and beforeSum each add the source sum at two decimals half
                    // up, so 10.005 plus 5 gives 15.01. Null sums count as zero.
                    if (codeSet.contains(code)) {
                        for (Iterator<Instance> it = cdTo.iterator(); it.hasNext();) {
                            inTo = it.next();
                            if (code.equals(Util.get(inTo, "payment.code"))) {
                                break;
                            }
                        }
                        Double sum = Util.get(inTo, "sum") == null ? 0 : (Double) Util.get(inTo, "sum");
                        Double beforeSum = Util.get(inTo, "beforeSum") == null ? 0 : (Double) Util.get(inTo, "beforeSum");
                        Double val = Util.get(inFrom, "sum") == null ? 0 : (Double) Util.get(inFrom, "sum");
                        BigDecimal resSum = new BigDecimal(sum+"").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal resBeforeSum = new BigDecimal(beforeSum+"").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
                        Util.set(inTo, resSum.doubleValue(), "sum");
                        Util.set(inTo, resBeforeSum.doubleValue(), "beforeSum");
                    } else {
                        // The first detail of a code creates the entry with equal sum and
                        // beforeSum, the currency on both, changedSum 0 and the next sortIndex.
                        codeSet.add(code);
                        PredictableType pt = (PredictableType) Util.getAttributeType(to.getType(), "calculationDetalis");
                        inTo = pt.newInstance();

                        Util.set(inTo, code, "payment.code");
                        Util.set(inTo, Util.get(inFrom, "sum"), "sum");
                        Util.set(inTo, Util.get(inFrom, "sum"), "beforeSum");
                        Util.set(inTo, Util.get(inFrom, "currency.code"), "beforeCurrency.code");
                        Util.set(inTo, Util.get(inFrom, "currency.code"), "currency.code");
                        Util.set(inTo, new Double(0.0), "changedSum");
                        Util.set(inTo, sortIndex, "sortIndex");
                        ++sortIndex;
                        cdTo.add(inTo);
                    }

                    // The match needs id() to equal one of the Long values in the set; the payment
                    // documents go to the entry for that code, merged or new.
                    if (set.contains(inFrom.id())) {
                        PredictableType pt = (PredictableType) Util.getAttributeType(inTo.getType(), "KDTPaymentDocument");
                        Instance docPrev = pt.newInstance();
                        Util.set(docPrev, Util.get(inFrom, "numberDoc"), "numberDoc");
                        Util.set(docPrev, Util.get(inFrom, "docDate"), "docDate");
                        Util.set(docPrev, Util.get(inFrom, "paymentDate"), "paymentDate");
                        Util.set(docPrev, Util.get(inFrom, "mode.code"), "mode.code");
                        if (Util.get(inFrom, "sum") != null) {
                            // The previous document carries the negated sum, so 40 becomes −40;
                            // the new document keeps the sum but has no number or date.
                            Util.set(docPrev, (((Double) Util.get(inFrom, "sum")) * -1.0), "sum");
                        }
                        Util.set(docPrev, Util.get(inFrom, "unp.code"), "unp.code");
                        Util.set(docPrev, Util.get(inFrom, "idNumberFL"), "idNumberFL");

                        Instance docNew = pt.newInstance();

                        Util.set(docNew, Util.get(inFrom, "paymentDate"), "paymentDate");
                        Util.set(docNew, Util.get(inFrom, "mode.code"), "mode.code");
                        Util.set(docNew, Util.get(inFrom, "sum"), "sum");
                        Util.set(docNew, Util.get(inFrom, "unp.code"), "unp.code");
                        Util.set(docNew, Util.get(inFrom, "idNumberFL"), "idNumberFL");

                        Collection<Instance> docs = (Collection<Instance>) Util.get(inTo, "KDTPaymentDocument");
                        // Numbering continues after existing documents: with none present the pair
                        // gets 1 and 2, with two present 3 and 4.
                        Short sortIndex1 = Short.valueOf((docs.size() + ""));

                        Util.set(docPrev, ++sortIndex1, "sortIndex");
                        Util.set(docNew, ++sortIndex1, "sortIndex");

                        docs.add(docPrev);
                        docs.add(docNew);
                    }
                }
            }
        }

        List<String> selectedWares = parseRange(idxList);
        Set<Short> waresSet = collect(selectedWares);
        // Ware payments are paired by position within each selected ware and stop at the shorter
        // list.
        if ("1".equals(convertGB)) {
            Collection<Instance> wares = Util.<Collection<Instance>>get(from, "wares");
            Collection<Instance> waresTo = Util.<Collection<Instance>>get(to, "wares");
            Iterator<Instance> it = waresTo.iterator();
            for (Instance w : wares)
                if (waresSet.contains(Util.get(w, "wareIndex"))) {
                    Instance wareTo = it.next();
                    Collection<Instance> payments = Util.<Collection<Instance>>get(w, "payments");
                    Collection<Instance> paymentsTo = Util.<Collection<Instance>>get(wareTo, "payments");
                    Iterator<Instance> pIt = payments.iterator();
                    Iterator<Instance> pItTo = paymentsTo.iterator();
                    while (pIt.hasNext() && pItTo.hasNext()) {
                        Double sum = Util.<Double>get(pIt.next(), "paymentSum");
                        Util.<Double>set(pItTo.next(), sum, "beforeSum");
                    }
                }
        }

        // дата применения курса берётся из второй части регистрационного номера (ddMMyy)
        if (Util.<String>get(from, "regNumA") != null && Util.<String>get(from, "regNumA").indexOf("/") > 0) {
            // regNumA needs a "/" after position 0 and the next "/" exactly 6 characters later;
            // for CODE/ddMMyy/NUM the middle part is parsed as ddMMyy into applyRateDate, and
            // parse failures are ignored.
            String res = Util.<String>get(from, "regNumA");
            res = res.substring(res.indexOf("/") + 1);
            if (res.indexOf("/") == 6) {
                res = res.substring(0, 6);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                    Util.set(to, sdf.parse(res), "applyRateDate");
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        // Delay payment codes are deduplicated, sorted as text and joined with commas: B, A, B
        // gives "A,B".
        if (Util.instanceOf(from, "DTDeclaration")) {
            Collection<Instance> dpFrom = Util.<Collection<Instance>>get(from, "DTDelayPayments");
            List<String> dpCodeSet = new LinkedList<String>();

            for (Instance dp : dpFrom) {
                String code = Util.<String>get(dp, "PaymentMode.code");
                if (code != null && !code.equals("") && !dpCodeSet.contains(code)) {
                    dpCodeSet.add(code);
                }
            }
            Collections.sort(dpCodeSet);

            Util.set(to, StringUtils.join(dpCodeSet, ','), "DelayPaymentsList");
        }

        // Filler contacts go to KDTContactListFiller, renumbered from 1.
        convertContactList(from, to, "filler", "DTContactList", "KDTContactList");
    }





    /**
     * Completes a KTS target much like fccp, but without the uKTS codes, with a finer rounding of
     * the corrected cost, with dutiesCost from the first 1010 rate, and, for DT sources,
     * calculation details merged into beforeSum, a delay payment list and a duties currency code.
     */
    private void kts(Instance to, Instance from, String idxList) throws Exception {
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
        // The date is read from the target's DTdeclarationDate and later also picks the duties
        // currency code.
        Date declarationDate = (Date)Util.get(to, "DTdeclarationDate");
        if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3")) SetDefaultCurrency.set(to, declarationDate);
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.code"), "DTfillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.alpha2"), "DTfillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.short"), "DTfillerIdentityCardCountry.short");
        Util.set(to, Util.get(from, "filler.dateOfGrantOff"), "filler.dateOfGrantOff");
        Util.set(to, Util.get(from, "declarantRegistrationNumber"), "declarantRegistrationNumber");
        Util.set(to, Util.get(from, "declarantUeoCountry.alpha2"), "declarantUeoCountry.alpha2");
        Util.set(to, Util.get(from, "declarantUeoCountry.short"), "declarantUeoCountry.short");
        Util.set(to, Util.get(from, "declarantUeoCountry.code"), "declarantUeoCountry.code");
        List<String> selectedWares = parseRange(idxList);
        Set<Short> selected = collect(selectedWares);
        Collection<Instance> wares = (Collection)Util.get(from, "wares");
        Collection<Instance> waresTo = (Collection)Util.get(to, "wares");
        Iterator<Instance> itTo = waresTo.iterator();
        BigDecimal delta = BigDecimal.ZERO;
        for (Instance ware: wares) {
            // A target ware is consumed for each selected source ware, so both must match one to
            // one in order.
            if (!selected.contains(Util.get(ware, "wareIndex"))) continue;
            Instance wareTo = itTo.next();
            if (isFill(ware)) {
                String fieldName = findSameUnit(ware);
                Double quantity = (Double)Util.get(ware, fieldName);
                // A null or zero quantity leaves the ware cost unchanged; no other step of this
                // loop is skipped.
                if ((quantity != null) && (!(new Double(0.0D).equals(quantity)))) {
                    BigDecimal res1 = new BigDecimal(((Double)Util.get(ware, "corAssessedCost.cost")).doubleValue() * ((Double)Util.get(ware, "corCurrencyExchange.currency")).doubleValue());
                    // The int 4 passed as rounding mode is BigDecimal.ROUND_HALF_UP. res is
                    // corrected cost × rate × quantity ÷ corrected quantity, divided at scale 6
                    // and then set to the default scale: 100.5 × 3 = 301.5, × 5 ÷ 10 = 150.75.
                    BigDecimal res = new BigDecimal(res1.doubleValue() * quantity.doubleValue()).divide(new BigDecimal(((Double)Util.get(ware, "corAssessedQuantity")).doubleValue()), 6, 4).setScale(CurrencyUtil.getDefaultCurrencyScale(from), 4);
                    if (Util.get(ware, "customCost") != null) {
                        delta = delta.add(res.subtract(new BigDecimal(Util.get(ware, "customCost") + "")));
                    }

                    Util.set(wareTo, res.doubleValue(), "customCost");
                    if ((Util.get(from, "currencyExchangeUSD.currency") != null) && (!(new Double(0.0D).equals(Util.get(from, "currencyExchangeUSD.currency"))))) {
                        //G46 = round (G42/ $9, 2)
                        BigDecimal G46Res = new BigDecimal(res.doubleValue() / ((Double)Util.get(from, "currencyExchangeUSD.currency")).doubleValue()).setScale(2, 4);
                        // statisticCost is res ÷ USD rate at two decimals, half up; a null or zero
                        // USD rate leaves it unset.
                        Util.set(wareTo, G46Res.doubleValue(), "statisticCost");
                    }

                }

            }
        }

        if (Util.get(from, "customCost") != null) {
            // The header cost becomes source header cost plus delta, as in fccp.
            Util.set(to, delta.add(new BigDecimal(Util.get(from, "customCost") + "")).doubleValue(), "customCost");
        }

        // the first source ware is not converted: carry its 1010 payment over to the first target ware
        if ((wares.iterator().hasNext()) && (!selected.contains(Util.get(wares.iterator().next(), "wareIndex"))) && (waresTo.size() > 0)) {
            // Only the first 1010 payment of the first source ware is carried, as a
            // KDTCustomPaymentsCalculation placed first in a new payments list of the first target
            // ware.
            Instance firstWare = wares.iterator().next();
            Instance firstWareTo = waresTo.iterator().next();
            Collection<Instance> payments = (Collection)Util.get(firstWare, "payments");
            Instance pay = null;
            for (Instance candidate: payments) {
                String modeCode = (String)Util.get(candidate, "mode.code");
                if (modeCode != null && modeCode.equals("1010")) {
                    pay = candidate;
                    break;
                }
            }
            if (pay != null) {
                Collection<Instance> paymentsTo = (Collection)Util.get(firstWareTo, "payments");
                Instance pay1010 = ctx.getTypeFactory().getType("KDTCustomPaymentsCalculation").newInstance();
                Util.set(pay1010, firstWareTo, "ware");
                Util.set(pay1010, to, "declaration");
                Util.set(pay1010, Util.get(pay, "mode.code"), "mode.code");
                Util.set(pay1010, Util.get(pay, "featureCode.code"), "featureCode.code");
                Util.set(pay1010, Util.get(pay, "paymentSum"), "beforeSum");

                Collection<Instance> res = new ArrayList<Instance>();
                res.add(pay1010);
                res.addAll(paymentsTo);
                Util.set(firstWareTo, res, "payments");
                pay1010.store();
            }
        }

        // the date part of the registration number (ddMMyy) gives the rate date
        if ((Util.get(from, "regNumA") != null) && (((String)Util.get(from, "regNumA")).indexOf("/") > 0)) {
            // The rate date is parsed from regNumA exactly as in kdt.
            String res = (String)Util.get(from, "regNumA");
            res = res.substring(res.indexOf("/") + 1);
            if (res.indexOf("/") == 6) {
                res = res.substring(0, 6);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                    Util.set(to, sdf.parse(res), "applyRateDate");
                } catch (Exception e) {
                }
            }
        }

        // dutiesCost takes the rate of the first 1010 payment with a rate on the first source
        // ware, whether or not that ware is selected.
        if (wares.iterator().hasNext()) {
            Instance firstWare = wares.iterator().next();
            Collection<Instance> payments = (Collection)Util.get(firstWare, "payments");
            for (Instance pay: payments) {
                String code = (String)Util.get(pay, "mode.code");
                Double rate = (Double)Util.get(pay, "rate");
                if (code != null && code.equals("1010") && rate != null) {
                    Util.set(to, rate, "dutiesCost");
                    break;
                }
            }
        }

        // For DT sources, calculation details are merged by code into beforeSum only; sum is not
        // set here.
        if (Util.instanceOf(from, "DTDeclaration")) {
            Collection<Instance> cdFrom = (Collection<Instance>)Util.get(from, "calculationDetalis");
            Collection<Instance> cdTo = (Collection<Instance>)Util.get(to, "calculationDetalis");
            List<String> codeSet = new LinkedList<String>();
            Short sortIndex = Short.valueOf((short)1);
            for (Instance detailFrom: cdFrom) {
                String code = (String)Util.get(detailFrom, "payment.code");
                if ((code == null) || (code.equals(""))) continue;
                Instance detailTo = null;
                if (!codeSet.contains(code)) {
                    codeSet.add(code);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "calculationDetalis");
                    detailTo = (Instance)pt.newInstance();
                    Util.set(detailTo, code, "payment.code");
                    Util.set(detailTo, Util.get(detailFrom, "sum"), "beforeSum");
                    Util.set(detailTo, Util.get(detailFrom, "currency.code"), "currency.code");
                    Util.set(detailTo, Util.get(detailFrom, "currency.code"), "beforeCurrency.code");
                    Util.set(detailTo, sortIndex, "sortIndex");
                    sortIndex = Short.valueOf((short)(sortIndex.shortValue() + 1));
                    cdTo.add(detailTo);
                } else {
                    for (Iterator<Instance> it1 = cdTo.iterator(); it1.hasNext(); ) {
                        detailTo = it1.next();
                        if (code.equals(Util.get(detailTo, "payment.code")))
                            break;
                    }
                    // A merged entry without beforeSum takes this sum; a null source sum adds
                    // nothing; otherwise MathUtil.add sums at the target's default scale.
                    if (Util.get(detailTo, "beforeSum") == null) {
                        Util.set(detailTo, Util.get(detailFrom, "sum"), "beforeSum");
                        continue;
                    }
                    if (Util.get(detailFrom, "sum") == null) continue;
                    Util.set(detailTo, MathUtil.add(new BigDecimal(Util.get(detailTo, "beforeSum") + ""), new BigDecimal(Util.get(detailFrom, "sum") + ""), CurrencyUtil.getDefaultCurrencyScale(to)).doubleValue(), "beforeSum");
                }
            }
            Collection<Instance> dpFrom = (Collection<Instance>)Util.get(from, "DTDelayPayments");
            List<String> dpCodeSet = new LinkedList<String>();
            for (Instance dp: dpFrom) {
                String code = (String)Util.get(dp, "PaymentMode.code");
                if ((code != null) && (!(code.equals(""))) && (!(dpCodeSet.contains(code))))
                    dpCodeSet.add(code);
            }
            Collections.sort(dpCodeSet);
            Util.set(to, StringUtils.join(dpCodeSet, ','), "DelayPaymentsList");
            // The duties currency code is looked up by the date read from DTdeclarationDate.
            Util.set(to, CurrencyUtil.getDigitCodeByDate(declarationDate), "dutiesCurrency.code");
        }
        convertContactList(from, to, "filler", "DTContactList", "KDTContactList");
    }

    /**
     * Sets the delivery customs code and name from the 09013 documents of the first selected ware
     * only; the method returns after that ware, and a ware without a document collection ends the
     * search. Numbers starting with 112 or 398 lose those three digits and need a 5-character
     * code; others need 8 characters before the first "/". A later matching document overwrites an
     * earlier one.
     */
    private void defineDeliveryCustoms(Instance to, Instance from, String idxList) {
        List<String> selectedWares = parseRange(idxList);
        Set<Short> selected = collect(selectedWares);
        Collection<Instance> waresFrom = (Collection)Util.get(from, "wares");
        for (Instance ware: waresFrom) {
            if (!selected.contains(Util.get(ware, "wareIndex")))
                continue;
            Collection<Instance> docs = (Collection)Util.get(ware, "DTPresentedDocument");
            if (docs == null) break;
            for (Instance doc: docs) {
                if (!Util.isEquals(doc, "PrDocumentModeCode.code", "09013")) continue;
                String number = (String)Util.get(doc, "prDocumentNumber");
                if (number == null) continue;
                // 47 is the char code of "/"; without a slash the whole number is the candidate.
                int slashPos = number.indexOf(47);
                String customsCode = "";
                if ((!(number.startsWith("112"))) && (!(number.startsWith("398")))) {
                    // "12345678/ddMMyy/1" gives 12345678; "11254321/..." starts with 112 and gives
                    // 54321; a candidate of the wrong length skips the document.
                    customsCode = number.substring(0, slashPos > -1 ? slashPos : number.length());
                    if (customsCode.length() != 8) continue;
                }
                else { customsCode = number.substring(3, slashPos > -1 ? slashPos : number.length());
                    if (customsCode.length() != 5) continue; }
                String customsName = getCustomsName(ware.getType(), customsCode);
                // An empty name from the lookup leaves the target untouched; a found name is cut
                // to 40 characters.
                if (!"".equals(customsName)) {
                    Util.set(to, customsCode, "deliveryCustomsCode");
                    Util.set(to, customsName.length() > 40 ? customsName.substring(0, 40) : customsName, "deliveryCustomsName");
                }
            }
            return;
        }
    }

    /**
     * Turns strings into a Set of Short, dropping any that Short.valueOf rejects, such as "a", "
     * 3" with a leading space, or 40000; null gives an empty set.
     */
    private Set<Short> collect(List<String> iid) {
        Set<Short> set = new HashSet<Short>();
        if (iid == null) return set;
        Iterator<String> iterator = iid.iterator(); while (iterator.hasNext()) { String id = iterator.next();
            try {
                set.add(Short.valueOf(id));
            }
            catch (NumberFormatException e)
            {
            }
        }

        return set;
    }

    /**
     * Same as collect but with Long, so "-2" and values beyond the Short range are kept.
     */
    private Set<Long> collectLong(List<String> iid) {
        Set<Long> set = new HashSet<Long>();
        if (iid == null) return set;
        Iterator<String> iterator = iid.iterator(); while (iterator.hasNext()) { String id = iterator.next();
            try {
                set.add(Long.valueOf(id));
            }
            catch (NumberFormatException e)
            {
            }
        }

        return set;
    }

    /**
     * True only when corrected cost, currency code, rate, quantity and unit are all present: cost
     * and rate non-zero, quantity above zero, codes non-empty. The casts need Double for numbers
     * and String for codes.
     */
    private boolean isFill(Instance ware)
    {
        if ((((Double)Util.get(ware, "corAssessedCost.cost") == null) || (new Double(0.0D).equals(Util.get(ware, "corAssessedCost.cost")))) || (((String)Util.get(ware, "corCurrency.code") == null) || ("".equals(Util.get(ware, "corCurrency.code")))) || (((Double)Util.get(ware, "corCurrencyExchange.currency") == null) || (new Double(0.0D).equals(Util.get(ware, "corCurrencyExchange.currency")))) || (((Double)Util.get(ware, "corAssessedQuantity") == null) || !((Double)Util.get(ware, "corAssessedQuantity") > new Double(0.0D))) || (((String)Util.get(ware, "corUnit.code") == null) || ("".equals(Util.get(ware, "corUnit.code")))))
        {
            return false;
        }
        return true;
    }

    /**
     * Names the ware field holding a quantity in the corrected unit, checking due, additional,
     * code 166 as netWeight, main and excise units in that order; the first match wins and no
     * match returns an empty string. corUnit.code must be non-null, which isFill ensures.
     */
    private String findSameUnit(Instance ware)
    {
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitDue.code"))) { return "dueQuantity"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitAdd.code"))) { return "unitAmount"; }
        if ("166".equals(Util.get(ware, "corUnit.code"))) { return "netWeight"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unit.code"))) { return "quantity"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitExcise.code"))) { return "exciseQuantity"; }
        return "";
    }

    /**
     * Adds the listed attributes as BigDecimal values built from toString, skipping nulls; all
     * nulls give zero, never null.
     */
    private BigDecimal sumProperties(String[] allProperties, Instance ware)
    {
        BigDecimal res = BigDecimal.ZERO;
        String[] properties = allProperties; int length = properties.length; for (int i = 0; i < length; ++i) { String property = properties[i];
            Object number = Util.get(ware, property);
            if (number != null) {
                res = res.add(new BigDecimal(number.toString()));
            }
        }
        return res;
    }

    /**
     * Maps a field name from findSameUnit to the prefix of its unit attributes; netWeight maps to
     * "net", which dts2 handles with fixed unit values, and any other name gives an empty string.
     */
    private String findUnit(String name)
    {
        if (name.equals("dueQuantity")) return "unitDue";
        if (name.equals("unitAmount")) return "unitAdd";
        if (name.equals("netWeight")) return "net";
        if (name.equals("quantity")) return "unit";
        if (name.equals("exciseQuantity")) return "unitExcise";
        return "";
    }

    /**
     * Queries AgentClassifier by license number with today as both bounds under the OnOff filter
     * and returns the name only for exactly one match; none or several give an empty string.
     */
    private String setOrgNameBylicenseNumber(Context ctx, String licenseNumber)
    {
        Type type = ctx.getTypeFactory().getType("AgentClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, licenseNumber, "licenseNumber");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    /**
     * Same lookup pattern on DocumentTypeClassifier by code, returning the name or an empty
     * string.
     */
    private String setDocNameByDocCode(Context ctx, String docCode)
    {
        Type type = ctx.getTypeFactory().getType("DocumentTypeClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, docCode, "code");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    /**
     * Same lookup pattern on DocTypeRBClassifier by code, returning the name or an empty string.
     */
    private String setFillerIdentyCardCode(Context ctx, String docCode)
    {
        Type type = ctx.getTypeFactory().getType("DocTypeRBClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, docCode, "code");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    /**
     * Same lookup pattern on CountryTSClassifier, returning the short name or an empty string.
     */
    private String setCountryShortByCode(Context ctx, String Code)
    {
        Type type = ctx.getTypeFactory().getType("CountryTSClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, Code, "code");
        Util.set(ex, null, "short");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String countryShort = (String)Util.get((Instance)col.iterator().next(), "short");
            return countryShort;
        }
        return "";
    }

    /**
     * Queries CommonBorderCustomsClassifier by code with today as both bounds under the
     * OnOffEquals filter; returns the name for exactly one match and an empty string otherwise.
     */
    private String getCustomsName(Type type, String code)
    {
        Date globalDate = Util.getCurrentDate();

        Instance ex = this.ctx.getTypeFactory().getType("CommonBorderCustomsClassifier").newInstance();
        Util.set(ex, code, "code");
        Util.set(ex, globalDate, "onDate");
        Util.set(ex, globalDate, "offDate");
        Collection<Instance> col = ((PredictableType)ex.getType()).filterByExample("OnOffEquals", ex).getInstances();

        if (col.size() == 1) {
            return (String)Util.get((Instance)col.iterator().next(), "name");
        }

        return "";
    }

    /**
     * Joins streetHouse, house and room of the prefix with single spaces, skipping null or empty
     * parts; "S", "7" and null give "S 7", and no parts give null.
     */
    private String joinAddress(Instance from, String prefix)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{".streetHouse", ".house", ".room"}) {
            Object value = Util.get(from, prefix + part);
            if (value != null && !"".equals(value.toString())) {
                if (sb.length() > 0) sb.append(" ");
                sb.append(value);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
